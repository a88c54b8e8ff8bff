package app.data.media;

import app.access.Logger;
import app.config.BaseTab;
import app.config.ConfigNode;
import app.config.Selector;
import app.info.base.BaseItem;
import app.info.base.TitledItem;
import app.info.base.WebContentItem;
import app.media.cache.RenderContext;
import app.media.items.Animation;
import app.media.items.DataSheet;
import app.media.items.Document;
import app.media.items.Image;
import app.media.items.Link;
import app.media.items.Media;
import app.media.items.MediaItem;
import app.media.items.Office;
import app.media.items.Video;
import app.plist.PListDict;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A chapter holding nested chapters and media items.
 */
public class Chapter extends WebContentItem
{
	private final List<Chapter>         chapters;

	private boolean                     autoplay;

	private boolean                     singleMedia;
	private final List<MediaItem>       mediaItems;

	/**
	 * Constructor parses custom .plist for a chapter map
	 *
	 * @param dict pListDict structure defining configuration for current object.
	 */
	private Chapter(PListDict dict, ConfigNode.OwnerRef ownerRef, BaseItem parent)
	{
		super(dict, ownerRef, parent, "Chapter", false, true);

		// Nested chapters are built recursively through the same factory. Entries without an index
		// title in the media language are left out silently.
		chapters = getModelList(dict, "chapters", factory(), ownerRef, this);

		autoplay = getBooleanValue(dict, "autoplay", false, true);

		// Process media
		PListDict mediaNode = getDictionary(dict, "media");
		// A "media" entry that is not a dictionary fails in getDictionary. An absent one leaves
		// the chapter without media items.
		if (mediaNode != null)
		{
			List<Media> mediaSections = new ArrayList<>();

			// The call order fixes the order of the groups in mediaSections, and so of the
			// multi-group item list. Data sheets always come last.
			addMediaGroup("animations", Animation.getFactory(), mediaNode, mediaSections, ownerRef, false);
			addMediaGroup("videos", Video.getFactory(), mediaNode, mediaSections, ownerRef, false);
			addMediaGroup("images", Image.getFactory(), mediaNode, mediaSections, ownerRef, false);
			addMediaGroup("documents", Document.getFactory(), mediaNode, mediaSections, ownerRef, false);
			addMediaGroup("office", Office.getFactory(), mediaNode, mediaSections, ownerRef, false);

			addMediaGroup("links", Link.getFactory(), mediaNode, mediaSections, ownerRef, false);

			// This flag is read from the chapter dictionary, not from the media dictionary.
			boolean isSingleDataSheetMode = getBooleanValue(dict, "single_data_sheet_mode", false, true);

			addMediaGroup("data_sheets", DataSheet.getFactory(), mediaNode, mediaSections, ownerRef, isSingleDataSheetMode);

			// Only non-empty groups are counted, since empty groups are never added. A media entry
			// with no items leaves zero groups and takes the multi-group branch with an empty
			// list.
			singleMedia = mediaSections.size() == 1;

			// If chapter includes only one category of media, then add those directly
			if (singleMedia)
			{
				// With exactly one group, this index selects that group.
				Media mediaGroup = mediaSections.get(mediaSections.size() - 1);

				// Use the group's items directly
				mediaItems = mediaGroup.getItems();

				// Items are reparented from the group to the chapter, because the group itself is
				// not kept among the children.
				for (BaseItem item : mediaItems)
					item.setParent(this);
			}
			else // With multiple media types, add the separate media groups
			{
				// Immutable copy of the groups.
				mediaItems = Collections.unmodifiableList(new ArrayList<>(mediaSections));
			}
		}
		else
			mediaItems = Collections.emptyList();
	}

	private void addMediaGroup(String groupKey, Selector<? extends MediaItem> factory, PListDict mediaNode, List<Media> mediaSections,
							   ConfigNode.OwnerRef ownerRef, boolean allowSwipeView)
	{
		// Items are created with the chapter as parent and reparented to their group below.
		List<? extends MediaItem> mediaItems = getModelList(mediaNode, groupKey, factory, ownerRef, this);
		List<MediaItem> mediaList = new ArrayList<>(mediaItems);	// need to avoid creating unmodifiable List
		// Empty groups are skipped so they don't count toward singleMedia.
		if (mediaList.size() > 0)
		{
			Media mediaSection = new Media(mediaList, ownerRef, this, allowSwipeView);
			mediaSections.add(mediaSection);

			// Define parent for all media items
			for (BaseItem mediaItem : mediaList)
				mediaItem.setParent(mediaSection);
		}
	}

	private static final Selector<Chapter> FACTORY = new Selector<Chapter>()
	{
       @Override
       public boolean matches(PListDict mapValues)
       {
		   return hasIndexTitle(mapValues);
       }

       @Override
       public Chapter select(PListDict mapValues, ConfigNode.OwnerRef ownerRef, BaseItem parent)
       {
		   return new Chapter(mapValues, ownerRef, parent);
       }
	   };

	/**
	 * Chapter shouldn't be created if no text to display for its index entry
	 *
	 * @param chapterValues the nested map with chapter values
	 * @return true if index is defined and contains title text
	 */
	private static boolean hasIndexTitle(PListDict chapterValues)
	{
		// A present "index" that is not a dictionary fails. The title must be a dictionary keyed
		// by language.
		PListDict index = getDictionaryOrNull(chapterValues, "index", null, true);
		// There is no "en" fallback here, so a chapter whose title exists only in another language
		// is rejected.
		return index != null && hasNonEmptyString(index, "title", Logger.getMediaLanguage());
	}

	/**
	 * Returns the selector used to generate Chapter instances. The Selector's matches method returns true if the root
	 * index defines a title
	 */
	public static Selector<Chapter> factory()
	{
		return FACTORY;
	}

	/**
	 * Attaches this chapter and all its subitems to the render context.
	 */
	@Override
	public void attach(RenderContext context)
	{
		super.attach(context);

		// Attach subitems
		for (Chapter chapter : chapters)
			chapter.attach(context);

		for (MediaItem mediaItem : mediaItems)
			mediaItem.attach(context);
	}

	@Override
	protected List<List<? extends BaseTab>> getChildren()
	{
		List<List<? extends BaseTab>> lists = new ArrayList<>();

		lists.add(chapters != null ? chapters : new ArrayList<>());
		lists.add(mediaItems != null ? mediaItems : new ArrayList<>());

		return lists;
	}

	@Override
	public void collectIds(Map<String, TitledItem> ids)
	{
		super.collectIds(ids);

		for (BaseItem child : mediaItems)
			child.collectIds(ids);

		for (BaseItem child : chapters)
			child.collectIds(ids);
	}

	@Override
	public <E extends BaseItem> List<E> getChildrenOfType(Class<E> objectType)
	{
		List<E> itemsOfType = new ArrayList<>();

		// Only direct children are searched, not the content of nested chapters. Chapters come
		// before media items.
		for (BaseItem child : chapters)
			if (objectType.isInstance(child))
			{
				@SuppressWarnings("unchecked")
				E instanceOfType = (E)child;
				itemsOfType.add(instanceOfType);
			}

		for (BaseItem child : mediaItems)
			if (objectType.isInstance(child))
			{
				@SuppressWarnings("unchecked")
				E instanceOfType = (E)child;
				itemsOfType.add(instanceOfType);
			}

		return Collections.unmodifiableList(itemsOfType);
	}

	public List<Chapter> getChapters()
	{
		return chapters;
	}

	/**
	 * Returns the mediaItems within this chapter
	 */
	public List<MediaItem> getMediaItems()
	{
		return mediaItems;
	}

	public boolean isAutoplay()
	{
		return autoplay;
	}

	public boolean isEmpty()
	{
		// When there are several media groups, this counts groups rather than items. A custom
		// title alone keeps the chapter from counting as empty.
		return chapters.size() + mediaItems.size() == 0 && !isCustomTitle();
	}
}

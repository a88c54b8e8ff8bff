/*
 * Builds the top of a chapter tree from a dictionary's "chapters" list and drops any chapter that
 * reports itself empty. If the root's own dictionary has a non-blank description in its index, or
 * a non-empty media array, the whole dictionary is wrapped as the only chapter of a new "chapters"
 * list. The root is then hidden, so that chapter stands in its place. attach, collectIds and
 * getChildrenOfType go through the chapters in order. The protected constructor gives subclasses a
 * root with no chapters.
 */
package app.info.chapters;

import app.access.Logger;
import app.config.ConfigNode.OwnerRef;
import app.config.BaseTab;
import app.config.DictHelper;
import app.data.media.Chapter;
import app.info.base.BaseItem;
import app.info.base.TitledItem;
import app.info.chapters.base.PageBase;
import app.media.cache.RenderContext;
import app.plist.PListArray;
import app.plist.PListDict;
import app.plist.PListNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChaptersRoot extends PageBase {

	public ChaptersRoot(PListDict dictionary, OwnerRef owner, BaseItem parent) {
		super(dictionary, owner, parent, "Chapters Root", true);
		boolean wrapAsChapter = hasDescriptionOrMedia(dictionary);
		this.useChaptersWrapper = wrapAsChapter;

		if (wrapAsChapter) {
			// Takes "id" out of a copy of the index so the wrapped chapter does not take the
			// root's id. The root's own dictionary is left unchanged.
			if (dictionary.get("index") != null) {
				HashMap<String, PListNode> values = new HashMap<>(dictionary.getValues());
				HashMap<String, PListNode> indexValues = new HashMap<>(((PListDict) values.get("index")).getValues());
				indexValues.remove("id");
				values.put("index", new PListDict(indexValues));
				dictionary = new PListDict(values);
			}
			// For example, {index:{...}, media:{...}} becomes {chapters:[{index:{...},
			// media:{...}}]}.
			PListArray list = new PListArray(Collections.singletonList(dictionary));
			Map<String, PListNode> values = Collections.<String, PListNode> singletonMap("chapters", list);
			dictionary = new PListDict(values);

		}
		List<Chapter> list = DictHelper.getModelList(dictionary, "chapters", Chapter.factory(), owner, this);
		// Removals are made on a copy so the loop over list is not disturbed.
		List<Chapter> nonEmpty = new ArrayList<>(list);
		for (Chapter ele : list) {
			if (ele.isEmpty()) {
				nonEmpty.remove(ele);
			}
		}
		this.chapters = nonEmpty;

	}

	protected ChaptersRoot(PListDict dictionary, OwnerRef owner, BaseItem parent, String defaultTitle,
			boolean useIndex) {
		super(dictionary, owner, parent, defaultTitle, useIndex);
		this.chapters = Collections.emptyList();
	}

	/**
	 * Returns true for description text that is not blank in the media language, or for any media
	 * value that is a non-empty array. A description of "  " with media {video: []} returns false.
	 */
	private boolean hasDescriptionOrMedia(PListDict dictionary) {
		PListDict index = DictHelper.getDictionary(dictionary, "index");
		Set<String> indexKeys = index.getKeys();
		Set<String> keys = dictionary.getKeys();
		boolean hasDescription = indexKeys.contains("description");
		boolean hasMedia = keys.contains("media");
		if (!hasDescription && !hasMedia) {
			return false;
		}
		if (hasDescription) {
			String text = DictHelper.getLocalizedText(index, "description", "", Logger.getMediaLanguage());
			if (text.trim().length() > 0) {
				return true;
			}
		}
		if (hasMedia) {
			PListDict media = DictHelper.getDictionary(dictionary, "media");
			Map<String, PListNode> values = media.getValues();
			if (values.size() > 0) {
				for (String key : values.keySet()) {
					PListNode value = values.get(key);
					if (value instanceof PListArray && ((PListArray) value).size() > 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void attach(RenderContext ctx) {
		super.attach(ctx);

		for (Chapter chapter : chapters) {
			chapter.attach(ctx);
		}
	}

	@Override
	protected List<List<? extends BaseTab>> getChildren() {
		List<List<? extends BaseTab>> result = new ArrayList<>();
		result.add(chapters == null ? new ArrayList<Chapter>() : chapters);
		return result;
	}

	@Override
	public void collectIds(Map<String, TitledItem> map) {
		super.collectIds(map);
		for (BaseItem chapter : chapters) {
			chapter.collectIds(map);
		}
	}

	@Override
	public <E extends BaseItem> List<E> getChildrenOfType(Class<E> cls) {
		List<E> tabs = new ArrayList<>();

		for (Chapter tab : chapters) {
			if (cls.isInstance(tab)) {
				tabs.add(cls.cast(tab));
			}
		}

		return Collections.unmodifiableList(tabs);
	}

	@Override
	public boolean isOfflineCapable() {
		// && binds tighter than ||, so this is true when chapters is null, or when it is empty and
		// the title is not custom. A root that has chapters returns false.
		return chapters == null || chapters.size() == 0 && !isCustomTitle();
	}

	public List<Chapter> getChapters() {
		return chapters;
	}

	public boolean startsWithChapter() {
		return useChaptersWrapper;
	}

	@Override
	public boolean isHidden() {
		// A wrapped root is hidden because its content lives in its single chapter.
		return useChaptersWrapper;
	}

	private boolean useChaptersWrapper;
	protected List<Chapter> chapters;
}

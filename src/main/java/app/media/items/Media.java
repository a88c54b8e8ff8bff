package app.media.items;

import app.config.BaseTab;
import app.config.ConfigNode.OwnerRef;
import app.info.base.BaseItem;
import app.info.base.TitledItem;
import app.media.cache.RenderContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A group of media items of one kind. It has no dictionary; its title is the block text named after
 * the group, e.g. "media/videos/title", else the group name ("Videos").
 */
public class Media extends MediaItem {

	private final List<MediaItem> items;

	public Media(List<MediaItem> items, OwnerRef owner, BaseItem parent, boolean allowSwipeView) {
		super(null, owner, parent, null, null, null);
		// allowSwipeView (a chapter's single_data_sheet_mode, for data sheets) is read nowhere.
		this.items = items;
		// Chapters add only groups with items.
		String group = items.get(0).getGroupName();
		String name = Character.toUpperCase(group.charAt(0)) + group.substring(1).replace('_', ' ');
		this.title = localize("media/" + group + "/title", name);
	}

	@Override
	public void attach(RenderContext ctx) {
		super.attach(ctx);

		for (MediaItem item : items) {
			item.attach(ctx);
		}
	}

	@Override
	protected List<List<? extends BaseTab>> getChildren() {
		List<List<? extends BaseTab>> result = new ArrayList<>();
		result.add(items);
		return result;
	}

	@Override
	public void collectIds(Map<String, TitledItem> map) {
		super.collectIds(map);
		for (BaseItem item : items) {
			item.collectIds(map);
		}
	}

	@Override
	public <E extends BaseItem> List<E> getChildrenOfType(Class<E> cls) {
		List<E> result = new ArrayList<>();

		for (MediaItem item : items) {
			if (cls.isInstance(item)) {
				result.add(cls.cast(item));
			}
		}

		return Collections.unmodifiableList(result);
	}

	@Override
	protected String getGroupName() {
		return "media";
	}

	public List<MediaItem> getItems() {
		return items;
	}
}

package app.media.items;

import app.config.ConfigNode.OwnerRef;
import app.config.Selector;
import app.info.base.BaseItem;
import app.item.action.ItemAction;
import app.item.action.TextAction;
import app.media.cache.ArchiveFormat;
import app.plist.PListDict;

/**
 * An office file of a chapter's "office", listed with the office files of its group.
 */
public class Office extends MediaItem {

	private Office(PListDict dictionary, OwnerRef owner, BaseItem parent) {
		super(dictionary, owner, parent, "Office", "file", ArchiveFormat.OFFICE);
	}

	@Override
	public ItemAction<?> createPager() {
		return new TextAction(getParent().getChildrenOfType(Office.class));
	}

	@Override
	protected String getGroupName() {
		return "office";
	}

	public String getPath() {
		return getFile();
	}

	public static Selector<Office> getFactory() {
		return FACTORY;
	}

	/**
	 * Every dictionary is accepted; an item without a file in the media language or "en" has none.
	 */
	private static final Selector<Office> FACTORY = new Selector<Office>() {
		@Override
		public boolean matches(PListDict dict) {
			return true;
		}

		@Override
		public Office select(PListDict dict, OwnerRef owner, BaseItem parent) {
			return new Office(dict, owner, parent);
		}
	};
}

package app.media.items;

import app.config.ConfigNode.OwnerRef;
import app.config.Selector;
import app.info.base.BaseItem;
import app.item.action.ItemAction;
import app.item.action.ListPageAction;
import app.plist.PListDict;

/**
 * A data sheet of a chapter's "data_sheets": a web page like a link, paged with the data sheets of
 * its group.
 */
public class DataSheet extends Link {

	private DataSheet(PListDict dictionary, OwnerRef owner, BaseItem parent) {
		super(dictionary, owner, parent, "Data Sheet");
	}

	@Override
	public ItemAction<?> createPager() {
		return new ListPageAction(getParent().getChildrenOfType(DataSheet.class));
	}

	@Override
	protected String getGroupName() {
		return "data_sheets";
	}

	public static Selector<DataSheet> getFactory() {
		return FACTORY;
	}

	/**
	 * Every dictionary is accepted; an item without a URL in the media language or "en" has none.
	 */
	private static final Selector<DataSheet> FACTORY = new Selector<DataSheet>() {
		@Override
		public boolean matches(PListDict dict) {
			return true;
		}

		@Override
		public DataSheet select(PListDict dict, OwnerRef owner, BaseItem parent) {
			return new DataSheet(dict, owner, parent);
		}
	};
}

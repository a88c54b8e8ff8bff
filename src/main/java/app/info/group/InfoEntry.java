/*
 * A leaf info item that can only be made through the Selector returned by factory. That selector
 * accepts every dictionary and builds an entry with the default title "Info". The entry reads its
 * keys directly from the dictionary, not from an index, and never expands.
 */
package app.info.group;

import app.config.ConfigNode.OwnerRef;
import app.config.Selector;
import app.info.base.BaseItem;
import app.plist.PListDict;

public class InfoEntry extends AbstractInfo {

	private InfoEntry(PListDict dictionary, OwnerRef owner, BaseItem parent) {
		super(dictionary, owner, parent, "Info", false, false);
	}

	@Override
	public boolean isExpandable() {
		return false;
	}

	public static Selector<InfoEntry> factory() {
		return FACTORY;
	}

	private static final Selector<InfoEntry> FACTORY = new Selector<InfoEntry>() {
		@Override
		public boolean matches(PListDict dict) {
			return InfoEntry.accepts(dict);
		}

		@Override
		public InfoEntry select(PListDict dict, OwnerRef owner, BaseItem parent) {
			return new InfoEntry(dict, owner, parent);
		}
	};

	private static boolean accepts(PListDict dict) {
		return true;
	}
}

/*
 * A chapters root that reads its dictionary directly, not its index, and that has no chapters.
 */
package app.info.chapters;

import app.config.ConfigNode.OwnerRef;
import app.info.base.BaseItem;
import app.plist.PListDict;

public class ChaptersRootHome extends ChaptersRoot {

	public ChaptersRootHome(PListDict dictionary, OwnerRef owner, BaseItem parent) {
		super(dictionary, owner, parent, "Chapters Root Home", false);
	}

}

/*
 * Pairs a test on a plist dict with building an item from it.
 */
package app.config;

import app.info.base.BaseItem;
import app.plist.PListDict;

public interface Selector<E extends BaseItem> {

	E select(PListDict source, ConfigNode.OwnerRef ownerRef, BaseItem parent);

	boolean matches(PListDict source);

}

/*
 * The base for info items read from a dictionary. Each subclass says whether it expands, and the
 * content it shows is the description read by the base item.
 */
package app.info.group;

import app.config.ConfigNode.OwnerRef;
import app.info.base.BaseItem;
import app.plist.PListDict;

public abstract class AbstractInfo extends BaseItem {

	protected AbstractInfo(PListDict dictionary, OwnerRef owner, BaseItem parent, String defaultTitle,
			boolean iconByResolution, boolean useIndex) {
		super(dictionary, owner, parent, defaultTitle, iconByResolution, useIndex);
	}

	public abstract boolean isExpandable();

	/**
	 * The HTML an info entry shows is its description.
	 */
	public String getContent() {
		return getDescription();
	}
}

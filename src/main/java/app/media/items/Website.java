package app.media.items;

import app.config.ConfigNode.OwnerRef;
import app.info.base.BaseItem;
import app.plist.PListDict;

/**
 * A web page given by its localized "url". Pages load from the web and are not cached.
 */
public abstract class Website extends MediaItem {

	protected Website(PListDict dictionary, OwnerRef owner, BaseItem parent, String defaultTitle) {
		super(dictionary, owner, parent, defaultTitle, "url", null);
	}

	public String getUrl() {
		return getFile();
	}
}

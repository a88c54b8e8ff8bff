package app.media.items;

import app.config.ConfigNode.OwnerRef;
import app.info.base.BaseItem;
import app.item.action.ChartAction;
import app.item.action.ItemAction;
import app.media.cache.ArchiveFormat;
import app.plist.PListDict;

/**
 * A playable item whose stream is its localized "file". It plays in a playlist of the movies of its
 * group.
 */
public abstract class Movie extends MediaItem {

	protected Movie(PListDict dictionary, OwnerRef owner, BaseItem parent, String defaultTitle) {
		super(dictionary, owner, parent, defaultTitle, "file", ArchiveFormat.VIDEO);
	}

	@Override
	public ItemAction<?> createPager() {
		return new ChartAction(getParent().getChildrenOfType(Movie.class));
	}

	/**
	 * The local path once cached, else the URL; null without a file.
	 */
	public String getActiveStream() {
		return getFile();
	}
}

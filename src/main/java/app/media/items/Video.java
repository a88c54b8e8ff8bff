package app.media.items;

import app.config.ConfigNode.OwnerRef;
import app.config.Selector;
import app.info.base.BaseItem;
import app.plist.PListDict;

/**
 * A video of a chapter's "videos".
 */
public class Video extends Movie {

	private Video(PListDict dictionary, OwnerRef owner, BaseItem parent) {
		super(dictionary, owner, parent, "Video");
	}

	@Override
	protected String getGroupName() {
		return "videos";
	}

	public static Selector<Video> getFactory() {
		return FACTORY;
	}

	/**
	 * Every dictionary is accepted; an item without a file in the media language or "en" has none.
	 */
	private static final Selector<Video> FACTORY = new Selector<Video>() {
		@Override
		public boolean matches(PListDict dict) {
			return true;
		}

		@Override
		public Video select(PListDict dict, OwnerRef owner, BaseItem parent) {
			return new Video(dict, owner, parent);
		}
	};
}

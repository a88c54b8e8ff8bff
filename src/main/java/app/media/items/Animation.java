package app.media.items;

import app.config.ConfigNode.OwnerRef;
import app.config.Selector;
import app.info.base.BaseItem;
import app.plist.PListDict;

/**
 * An animation of a chapter's "animations", played like a video.
 */
public class Animation extends Movie {

	private Animation(PListDict dictionary, OwnerRef owner, BaseItem parent) {
		super(dictionary, owner, parent, "Animation");
	}

	@Override
	protected String getGroupName() {
		return "animations";
	}

	public static Selector<Animation> getFactory() {
		return FACTORY;
	}

	/**
	 * Every dictionary is accepted; an item without a file in the media language or "en" has none.
	 */
	private static final Selector<Animation> FACTORY = new Selector<Animation>() {
		@Override
		public boolean matches(PListDict dict) {
			return true;
		}

		@Override
		public Animation select(PListDict dict, OwnerRef owner, BaseItem parent) {
			return new Animation(dict, owner, parent);
		}
	};
}

package app.media.items;

import app.config.ConfigNode.OwnerRef;
import app.config.Selector;
import app.info.base.BaseItem;
import app.item.action.DetailAction;
import app.item.action.ItemAction;
import app.media.cache.ArchiveFormat;
import app.plist.PListDict;

/**
 * An image of a chapter's "images", paged with the images of its group.
 */
public class Image extends MediaItem {

	private Image(PListDict dictionary, OwnerRef owner, BaseItem parent) {
		super(dictionary, owner, parent, "Image", "file", ArchiveFormat.IMAGE);
	}

	@Override
	public ItemAction<?> createPager() {
		return new DetailAction(getParent().getChildrenOfType(Image.class));
	}

	@Override
	protected String getGroupName() {
		return "images";
	}

	public String getPath() {
		return getFile();
	}

	/**
	 * True once the cache has replaced the URL with a local path.
	 */
	public boolean isPathChanged() {
		return isFileChanged();
	}

	public static Selector<Image> getFactory() {
		return FACTORY;
	}

	/**
	 * Every dictionary is accepted; an item without a file in the media language or "en" has none.
	 */
	private static final Selector<Image> FACTORY = new Selector<Image>() {
		@Override
		public boolean matches(PListDict dict) {
			return true;
		}

		@Override
		public Image select(PListDict dict, OwnerRef owner, BaseItem parent) {
			return new Image(dict, owner, parent);
		}
	};
}

package app.media.items;

import app.config.ConfigNode.OwnerRef;
import app.config.Selector;
import app.info.base.BaseItem;
import app.item.action.HelpPageAction;
import app.item.action.ItemAction;
import app.media.cache.ArchiveFormat;
import app.plist.PListDict;

/**
 * A (PDF) document of a chapter's "documents", listed with the documents of its group.
 */
public class Document extends MediaItem {

	private Document(PListDict dictionary, OwnerRef owner, BaseItem parent) {
		super(dictionary, owner, parent, "Document", "file", ArchiveFormat.DOCUMENT);
	}

	@Override
	public ItemAction<?> createPager() {
		return new HelpPageAction(getParent().getChildrenOfType(Document.class));
	}

	@Override
	protected String getGroupName() {
		return "documents";
	}

	public String getPath() {
		return getFile();
	}

	public static Selector<Document> getFactory() {
		return FACTORY;
	}

	/**
	 * Every dictionary is accepted; an item without a file in the media language or "en" has none.
	 */
	private static final Selector<Document> FACTORY = new Selector<Document>() {
		@Override
		public boolean matches(PListDict dict) {
			return true;
		}

		@Override
		public Document select(PListDict dict, OwnerRef owner, BaseItem parent) {
			return new Document(dict, owner, parent);
		}
	};
}

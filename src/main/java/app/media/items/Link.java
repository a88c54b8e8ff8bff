package app.media.items;

import app.config.ConfigNode.OwnerRef;
import app.config.Selector;
import app.info.base.BaseItem;
import app.item.action.ItemAction;
import app.item.action.ScheduleAction;
import app.plist.PListDict;

/**
 * A link of a chapter's "links", paged as web pages with the links of its group.
 */
public class Link extends Website {

	private Link(PListDict dictionary, OwnerRef owner, BaseItem parent) {
		this(dictionary, owner, parent, "Link");
	}

	protected Link(PListDict dictionary, OwnerRef owner, BaseItem parent, String defaultTitle) {
		super(dictionary, owner, parent, defaultTitle);
	}

	@Override
	public ItemAction<?> createPager() {
		return new ScheduleAction(getParent().getChildrenOfType(Link.class));
	}

	@Override
	protected String getGroupName() {
		return "links";
	}

	/**
	 * The wildcard lets DataSheet hide this with its own factory.
	 */
	public static Selector<? extends Link> getFactory() {
		return FACTORY;
	}

	/**
	 * Every dictionary is accepted; an item without a URL in the media language or "en" has none.
	 */
	private static final Selector<Link> FACTORY = new Selector<Link>() {
		@Override
		public boolean matches(PListDict dict) {
			return true;
		}

		@Override
		public Link select(PListDict dict, OwnerRef owner, BaseItem parent) {
			return new Link(dict, owner, parent);
		}
	};
}

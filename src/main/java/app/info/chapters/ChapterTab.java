/*
 * Groups several PageBase tabs under one page built without a dictionary. attach, collectIds and
 * getChildrenOfType each go through the tab list in order, passing down the same render context or
 * id map.
 */
package app.info.chapters;

import app.config.BaseTab;
import app.config.ConfigNode.OwnerRef;
import app.info.base.BaseItem;
import app.info.base.TitledItem;
import app.info.chapters.base.PageBase;
import app.media.cache.RenderContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ChapterTab extends PageBase {
	private final List<PageBase> tabs;

	public ChapterTab(List<PageBase> tabs, OwnerRef owner) {
		super(null, owner, null, "Tab", false);
		this.tabs = tabs;
	}

	@Override
	public void attach(RenderContext ctx) {
		super.attach(ctx);

		for (PageBase tab : tabs) {
			tab.attach(ctx);
		}
	}

	@Override
	protected List<List<? extends BaseTab>> getChildren() {
		List<List<? extends BaseTab>> result = new ArrayList<>();
		// A null tab list is reported as a single empty child list.
		result.add(tabs == null ? new ArrayList<PageBase>() : tabs);
		return result;
	}

	@Override
	public void collectIds(Map<String, TitledItem> map) {
		super.collectIds(map);
		for (PageBase tab : tabs) {
			tab.collectIds(map);
		}
	}

	@Override
	public <E extends BaseItem> List<E> getChildrenOfType(Class<E> cls) {
		List<E> result = new ArrayList<>();

		for (PageBase tab : this.tabs) {
			if (cls.isInstance(tab)) {
				result.add(cls.cast(tab));
			}
		}

		// Returns a read-only list of the matching tabs, in tab order.
		return Collections.unmodifiableList(result);
	}

	public List<PageBase> getTabs() {
		return tabs;
	}

}

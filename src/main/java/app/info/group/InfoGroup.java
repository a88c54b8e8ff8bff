/*
 * A non-expandable info item whose own fields come from its dictionary's index. Its children come
 * from the "entries" list, and each is built as an InfoEntry with this group as its parent. attach
 * and collectIds pass the render context or id map to the group first, then to each entry in
 * order.
 */
package app.info.group;

import app.config.ConfigNode.OwnerRef;
import app.config.DictHelper;
import app.info.base.BaseItem;
import app.info.base.TitledItem;
import app.media.cache.RenderContext;
import app.plist.PListDict;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class InfoGroup extends AbstractInfo {

	private final List<AbstractInfo> children;

	public InfoGroup(PListDict dictionary, OwnerRef owner, BaseItem parent) {
		super(dictionary, owner, parent, "Infos", false, true);

		// Each entry gets this group as its parent. The copy is wrapped read-only, so getEntries
		// callers cannot change it.
		List<? extends AbstractInfo> list = DictHelper.getModelList(dictionary, "entries", InfoEntry.factory(), owner, this);
		this.children = Collections.unmodifiableList(new ArrayList<AbstractInfo>(list));
	}

	@Override
	public void attach(RenderContext ctx) {
		super.attach(ctx);

		for (AbstractInfo item : children) {
			item.attach(ctx);
		}
	}

	@Override
	public void collectIds(Map<String, TitledItem> map) {
		super.collectIds(map);
		for (BaseItem ele : children) {
			ele.collectIds(map);
		}
	}

	@Override
	public boolean isExpandable() {
		return false;
	}

	public List<AbstractInfo> getEntries() {
		return children;
	}
}

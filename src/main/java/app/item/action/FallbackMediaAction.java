/*
 * Treats every item as a hidden page, so media with no website, description or background still
 * succeeds, with a null fragment.
 */
package app.item.action;

import app.info.base.BaseItem;
import app.info.chapters.base.PageBase;

import java.util.List;

public class FallbackMediaAction extends MediaAction {

    public FallbackMediaAction(List<PageBase> items) {
        super(items);
    }

    @Override
    protected boolean isHiddenPage(BaseItem item) {
        return true;
    }
}

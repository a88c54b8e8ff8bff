/*
 * Opens a MenuListFragment over all links, selects the dispatched link's page, and hands the
 * fragment to the sink; handling always succeeds once dispatch finds the link.
 */
package app.item.action;

import android.content.Context;

import app.media.items.Link;
import app.movie.list.MenuListFragment;

import java.util.List;

public class ScheduleAction extends ItemAction<Link> {

    public ScheduleAction(List<Link> items) {
        super(items);
    }

    @Override
    protected boolean handle(Context context, Link item, FragmentSink sink) {
        MenuListFragment fragment = new MenuListFragment();
        fragment.setItems(getItems());
        fragment.selectPage(getItems().indexOf(item), false);
        sink.accept(fragment);
        return true;
    }
}

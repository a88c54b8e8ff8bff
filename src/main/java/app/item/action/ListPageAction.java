/*
 * Opens a MenuListFragment over all data sheets with the dispatched sheet's page selected, then
 * hands it to the sink; once dispatch has found the item, handling always succeeds.
 */
package app.item.action;

import android.content.Context;

import app.media.items.DataSheet;
import app.movie.list.MenuListFragment;

import java.util.List;

public class ListPageAction extends ItemAction<DataSheet> {

    public ListPageAction(List<DataSheet> items) {
        super(items);
    }

    @Override
    protected boolean handle(Context context, DataSheet item, FragmentSink sink) {
        MenuListFragment fragment = new MenuListFragment();
        fragment.setItems(getItems());
        fragment.selectPage(getItems().indexOf(item), false);
        sink.accept(fragment);
        return true;
    }
}

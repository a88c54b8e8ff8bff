package app.item.action;

import android.content.Context;

import app.info.base.BaseItem;

import java.util.List;

/*
Abstraction of an action along a list of items.
*/
public abstract class ItemAction<E extends BaseItem> {

    private final List<E> items;

    public ItemAction(List<E> items) {
        this.items = items;
    }

    protected List<E> getItems() {
        return items;
    }

    protected abstract boolean handle(Context context, E item, FragmentSink sink);

    /*
    Returns true if the item specified in the call belongs to the items in this action and has been handled.
     */
    public final boolean dispatch(Context context, BaseItem item, FragmentSink sink) {
        // indexOf matches by equals. The list's own element, not the argument, goes to handle as
        // an E. An item not in the list returns false without calling handle.
        int index = getItems().indexOf(item);
        return index >= 0 && handle(context, getItems().get(index), sink);
    }

}

/*
 * Adapts a list of settings rows to a ListView, and each row builds its own view from a platform
 * list item layout. The adapter asks each row whether it is clickable in order to enable it. It
 * passes its wrapValues flag to every row it renders. The adapter itself never calls performClick
 * on a row; a click reaches a row only when other code calls that method on the item at the tapped
 * position.
 */
package app.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for a list of settings rows: headers, action rows showing a title and a value, and
 * toggles. Rows are built from the platform's list item layouts.
 */
public class SettingsAdapter extends ArrayAdapter<SettingsAdapter.ListItem> {

    public interface ItemClickListener {
        void onClick();
    }

    public interface ValueListener<T> {
        void onValueChanged(T value);
    }

    /**
     * Base of every row type: it holds the title and renders itself. Rows are clickable by
     * default, and their default click does nothing.
     */
    public abstract static class ListItem {
        protected final String title;

        protected ListItem(String title) {
            this.title = title;
        }

        public boolean isClickable() {
            return true;
        }

        public void performClick() { }

        /**
         * Package-private, so only the adapter's getView reaches it. Every call inflates a new
         * view; an older one is never reused.
         */
        abstract View getView(LayoutInflater inflater, ViewGroup parent, boolean wrapValues);
    }

    /** Section title; not clickable. */
    public static class HeaderItem extends ListItem {
        public HeaderItem(String title) {
            super(title);
        }

        @Override
        public boolean isClickable() {
            return false;
        }

        @Override
        View getView(LayoutInflater inflater, ViewGroup parent, boolean wrapValues) {
            // The cast relies on preference_category having a TextView at its root. Passing
            // attachToRoot false leaves attaching the view to the list.
            final TextView view = (TextView) inflater.inflate(android.R.layout.preference_category, parent, false);
            view.setText(title);
            return view;
        }
    }

    /** Title with a value below it; clickable when it has a listener. */
    public static class ActionItem extends ListItem {
        /**
         * Not final, so setValue can change it. getView reads it at render time, so a new value
         * shows only once the row is rendered again.
         */
        private String value;
        private final ItemClickListener listener;

        public ActionItem(String title, String value, ItemClickListener listener) {
            super(title);
            this.value = value;
            this.listener = listener;
        }

        public ActionItem(String title, String value) {
            this(title, value, null);
        }

        public ActionItem(String title, ItemClickListener listener) {
            this(title, null, listener);
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public boolean isClickable() {
            // An item built with only a value reports false here, and isEnabled passes that on, so
            // the list shows the row as disabled.
            return listener != null;
        }

        @Override
        public void performClick() {
            if (listener != null) { listener.onClick(); }
        }

        @Override
        View getView(LayoutInflater inflater, ViewGroup parent, boolean wrapValues) {
            final View view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            ((TextView) view.findViewById(android.R.id.text1)).setText(title);
            final TextView valueView = view.findViewById(android.R.id.text2);
            // A null value, as from the title-and-listener constructor, leaves the second line
            // empty.
            valueView.setText(value);
            // The value stays on one line unless the adapter was built with wrapValues, so by
            // default a long URL is cut short and the row does not grow.
            valueView.setSingleLine(!wrapValues);
            return view;
        }
    }

    /** Switch that keeps its state; a click flips it and reports the new state. */
    public static class ToggleItem extends ListItem {
        /**
         * The state lives in the item rather than in the view, so it outlasts each new view
         * getView inflates.
         */
        private boolean checked;
        private final ValueListener<Boolean> listener;

        public ToggleItem(String title, boolean checked, ValueListener<Boolean> listener) {
            super(title);
            this.checked = checked;
            this.listener = listener;
        }

        @Override
        public void performClick() {
            // The state flips before the listener is called, so the listener gets the new value: a
            // toggle built checked reports false on its first click.
            checked = !checked;
            listener.onValueChanged(checked);
        }

        @Override
        View getView(LayoutInflater inflater, ViewGroup parent, boolean wrapValues) {
            final CheckedTextView view = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            view.setText(title);
            view.setChecked(checked);
            return view;
        }
    }

    private final boolean wrapValues;

    /**
     * @param wrapValues true lets long values, such as URLs, wrap over several lines instead of
     * one.
     */
    public SettingsAdapter(Context context, List<ListItem> items, boolean wrapValues) {
        super(context, 0, items);
        this.wrapValues = wrapValues;
    }

    /**
     * Returning false makes the list ask isEnabled for each position, so headers and actions
     * without a listener stay disabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isClickable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every row view is built anew from its item.
        return getItem(position).getView(LayoutInflater.from(getContext()), parent, wrapValues);
    }
}

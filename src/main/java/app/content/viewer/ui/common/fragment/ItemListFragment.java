package app.content.viewer.ui.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.ui.settings.SettingsAdapter;
import app.ui.settings.SettingsAdapter.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List of settings rows built by buildItems when the view is created; a tap on a clickable row
 * performs it.
 */
public abstract class ItemListFragment extends BaseFragment {

    /** Rows in display order; null shows an empty list. */
    protected abstract List<ListItem> buildItems(Context context);

    /** Opens a fragment in the TitledFragment this list is stacked in. */
    protected void showFragment(BaseFragment fragment, String title, boolean withHistory) {
        final Fragment parent = getParentFragment();
        if (parent instanceof TitledFragment) {
            ((TitledFragment) parent).showFragment(fragment, title, withHistory);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        final List<ListItem> items = buildItems(context);
        final SettingsAdapter adapter = new SettingsAdapter(context, items != null ? items : new ArrayList<ListItem>(), false);
        final ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        // Headers are disabled rows, so only clickable rows arrive here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.getItem(position).performClick();
                adapter.notifyDataSetChanged();
            }
        });
        return listView;
    }
}

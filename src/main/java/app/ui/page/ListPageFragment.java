package app.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalvotro.libbaf.application.BBApplication;

import app.content.viewer.R;
import app.config.PlistConfig;
import app.info.group.AbstractInfo;
import app.info.group.InfoGroup;
import app.access.Logger;
import app.content.viewer.ui.common.fragment.BaseFragment;

public class ListPageFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Without a container, getContext() supplies the context. If there is still no context, the base
        // view is returned unchanged.
        Context context = container == null ? getContext() : container.getContext();
        if (context == null) {
            return root;
        }

        root = inflater.inflate(R.layout.fragment_list_page, container, false);
        ListView listView = root.findViewById(android.R.id.list);
        PlistConfig dataStore = BBApplication.get(context).getDataStore();
        if (dataStore == null) {
            return root;
        }

        InfoGroup info = dataStore.getInfos();
        // The adapter is backed by getEntries() of the data store as it is at view creation.
        listView.setAdapter(new ArrayAdapter<AbstractInfo>(context, R.layout.list_item_title, info.getEntries()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row view is inflated on every call, and each row shows only the child's
                // title.
                View view = inflater.inflate(R.layout.list_item_title, parent, false);
                TextView title = view.findViewById(R.id.title);
                title.setText(getItem(position).getTitle());
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(position);
            }
        });
        return root;
    }

    /**
     * The data store is read again on each click. The position indexes getEntries() and must
     * match the list the adapter was built from.
     */
    private void openItem(int position) {
        PlistConfig dataStore = BBApplication.get(getContext()).getDataStore();
        if (dataStore == null) {
            return;
        }
        InfoGroup info = dataStore.getInfos();
        AbstractInfo child = info.getEntries().get(position);
        Logger.logDebug(child.getContent());
        // Clicks on expandable children do nothing. Other children are reported to getParentFragment() only if it
        // implements OpenListener, with the source id.
        if (!child.isExpandable()) {
            Fragment parent = getParentFragment();
            if (parent instanceof OpenListener) {
                ((OpenListener)parent).open(child.getTitle(), child.getId());
            }
        }
    }

    /**
     * Implemented by the hosting fragment, such as ListPageHost.
     */
    interface OpenListener {
        void open(String title, String sourceId);
    }
}

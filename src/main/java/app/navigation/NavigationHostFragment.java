/*
 * Hosts three tab fragments (sidebar, storage settings, info pages) in one child container, each
 * tagged with its tabKeys entry. selectTab switches between them by hiding all of them and showing
 * one. The header shows the visible child's title and enables the select button from isSelectable,
 * and title changes arrive through onChildChanged. Sidebar clicks are passed to the activity when
 * it implements NavigationListener. A node with a default child instead opens that child in the
 * sidebar with AUTOPLAY. The root PageBase survives recreation as a data-store path saved in
 * onSaveInstanceState and resolved in onCreate, before onCreateView gives it to the new sidebar.
 */
package app.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalvotro.libbaf.application.BBApplication;

import app.content.viewer.R;
import app.content.viewer.ui.common.fragment.BaseFragment;
import app.content.viewer.ui.common.fragment.TitledFragment;
import app.config.PlistConfig;
import app.config.DictValue;
import app.info.base.TitledItem;
import app.info.chapters.base.PageBase;
import app.maintenance.StorageContainerFragment;
import app.sidebar.SidebarCallbacks;
import app.sidebar.SidebarFragment;
import app.sidebar.SidebarNode;
import app.ui.page.ListPageHost;

import java.util.ArrayList;
import java.util.List;

public class NavigationHostFragment extends BaseFragment
implements TitledFragment.FragmentListener, SidebarCallbacks {

    /**
     * Each constant maps to a tabKeys entry through the switch in tabKey.
     */
    private enum Tab { ROOT, SETTINGS, INFO }

    private static final String[] tabKeys = {
            "BB_NAV_ROOT",
            "BB_NAV_SETTINGS",
            "BB_NAV_INFOS"
    };

    private final List<ImageButton> tabButtons = new ArrayList<>();
    private ImageButton rootButton;
    private ImageButton settingsButton;
    private ImageButton infoButton;
    private ImageButton selectNodeButton;
    private TextView titleView;
    private SidebarNode rootNode;
    // The tab rootNode was built from; its source may differ (a home tab replaces a ChapterTab).
    private PageBase tabSource;
    /**
     * Null until the first selectTab, which is how onResume knows to pick ROOT.
     */
    private Tab currentTab;

    /**
     * A null tab yields a null key, and findFragment turns that into a null fragment. So
     * getCurrentFragment is null before any tab has been chosen.
     */
    private String tabKey(Tab tab) {
        if (tab == null) { return null; }
        switch (tab) {
            case ROOT:       return tabKeys[0];
            case SETTINGS:   return tabKeys[1];
            case INFO:       return tabKeys[2];
            default:         return null;
        }
    }

    /**
     * Null when the ROOT tag holds nothing or a non-sidebar fragment; tryOpenNode and setRootNode
     * then leave the sidebar alone.
     */
    private SidebarFragment getRootFragment() {
        final TitledFragment fragment = findFragment(Tab.ROOT);
        if (fragment instanceof SidebarFragment) {
            return (SidebarFragment) fragment;
        }
        return null;
    }

    private TitledFragment getCurrentFragment() {
        return findFragment(currentTab);
    }

    private TitledFragment findFragment(Tab tab) {
        final String key = tabKey(tab);
        if (key != null) {
            final FragmentManager fm = getChildFragmentManager();
            final Fragment raw = fm.findFragmentByTag(key);
            if (raw instanceof TitledFragment) {
                return (TitledFragment) raw;
            }
        }
        return null;
    }

    /**
     * Handler for the header's select button. It activates the visible child and, if that child is
     * the sidebar with a selected node, reports the node to the activity as
     * SIDEBAR_NODE_SELECTION.
     */
    private void selectCurrentNode() {
        final TitledFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.setActive(true);
            if (fragment instanceof SidebarFragment) {
                final SidebarNode node = ((SidebarFragment) fragment).getSelectedNode();
                if (node != null) {
                    final NavigationListener listener = getListener();
                    if (listener != null) {
                        listener.onNodeClicked(node, NavigationTrigger.SIDEBAR_NODE_SELECTION);
                    }
                }
            }
        }
    }

    /**
     * currentTab is set first so getCurrentFragment matches the chosen tab. All buttons are
     * cleared and all three tagged fragments are hidden, then only the chosen one is shown in the
     * same transaction, and the header is updated from it.
     */
    private void selectTab(Tab which) {
        currentTab = which;
        for (ImageButton btn : tabButtons) { btn.setSelected(false); }
        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction tr = fm.beginTransaction();
        for (String key : tabKeys) { tr.hide(fm.findFragmentByTag(key)); }
        switch (which) {
            case ROOT:     rootButton.setSelected(true); break;
            case SETTINGS: settingsButton.setSelected(true); break;
            case INFO:     infoButton.setSelected(true); break;
        }
        final TitledFragment active = findFragment(which);
        if (active != null) {
            tr.show(active);
            updateHeader(active);
        }
        tr.commit();
        // Runs the transaction at once, so the visibility change has taken effect when selectTab
        // returns.
        fm.executePendingTransactions();
    }

    private void setTitle(String title) {
        if (titleView == null) { return; }
        titleView.setText(title);
    }

    private void updateHeader(TitledFragment fragment) {
        setTitle(fragment.getTitle());
        selectNodeButton.setEnabled(fragment.isSelectable());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks ROOT only while no tab is set; later resumes keep the tab already chosen on this
        // instance.
        if (currentTab == null) { selectTab(Tab.ROOT); }
    }

    /**
     * Returns false with no tab change when there is no sidebar. On a successful match it switches
     * to ROOT so the selection is visible.
     */
    public boolean tryOpenNode(TitledItem item, NavigationTrigger trigger) {
        final SidebarFragment sidebar = getRootFragment();
        if (sidebar == null) { return false; }
        final boolean success = sidebar.selectMatching(item, trigger);
        if (success) { selectTab(Tab.ROOT); }
        return success;
    }

    public SidebarNode getRootNode() {
        return rootNode;
    }

    public NavigationListener getListener() {
        final FragmentActivity activity = getActivity();
        return (activity instanceof NavigationListener) ? (NavigationListener) activity : null;
    }

    /**
     * Keeps the raw PageBase for saving state and wraps it in a new SidebarNode. An existing
     * sidebar gets the node now; otherwise onCreateView passes rootNode when it creates the
     * sidebar.
     */
    public void setRootNode(PageBase node) {
        tabSource = node;
        rootNode = new SidebarNode(node);
        final SidebarFragment fragment = getRootFragment();
        if (fragment != null) { fragment.setRootNode(rootNode); }
    }

    @Override
    public void onChildChanged(TitledFragment fragment, int number, String title, String subtitle) {
        // Changes from children in hidden tabs leave the header alone.
        if (fragment == getCurrentFragment()) { updateHeader(fragment); }
    }

    @Override
    public void onChildAction(TitledFragment fragment, TitledFragment.Action action, String target) { }

    /**
     * Nothing happens without an activity listener, even for nodes with a default child. A node
     * with a default child is not reported itself; the default child's source is opened in the
     * sidebar with AUTOPLAY instead.
     */
    @Override
    public void onNodeClicked(SidebarNode node, NavigationTrigger trigger) {
        final NavigationListener listener = getListener();
        if (listener != null) {
            if (node.hasDefaultChild()) {
                final TitledItem item = node.getDefaultChild().getSource();
                tryOpenNode(item, NavigationTrigger.AUTOPLAY);
            } else {
                listener.onNodeClicked(node, trigger);
            }
        }
    }

    @Override
    public boolean shouldSelectNode(SidebarNode node, NavigationTrigger trigger) {
        final NavigationListener listener = getListener();
        return (listener != null) && listener.shouldSelectNode(node, trigger);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilds the root node from a stored path. If the path no longer resolves to a
        // PageBase, rootNode stays unchanged.
        if (savedInstanceState != null) {
            final String key = "tabSourceNodePath";
            final String path = savedInstanceState.getString(key);
            // The stored path is looked up in the data store, and only a PageBase result replaces
            // tabSource and rootNode.
            final PlistConfig plist = BBApplication.get(getActivity()).getDataStore();
            final DictValue item = plist.findByPath(path);
            if (item instanceof PageBase) {
                tabSource = (PageBase) item;
                rootNode = new SidebarNode((PageBase) item);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate through findByPath.
        final PlistConfig plist = BBApplication.get(getActivity()).getDataStore();
        outState.putString("tabSourceNodePath", plist.getPath(tabSource));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        final View view = inflater.inflate(R.layout.fragment_navigation_host, container, false);

        // headerbar
        view.findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NavigationListener listener = getListener();
                if (listener != null) { listener.onMenuClicked(); }
            }
        });
        // titleView and selectNodeButton are assigned here, and updateHeader uses both.
        titleView = view.findViewById(R.id.header_title);
        selectNodeButton = view.findViewById(R.id.select_node_button);
        selectNodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { selectCurrentNode(); }
        });

        // tabhost
        rootButton = view.findViewById(R.id.tab_root_button);
        tabButtons.add(rootButton);
        rootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { selectTab(Tab.ROOT); }
        });
        settingsButton = view.findViewById(R.id.tab_settings_button);
        tabButtons.add(settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { selectTab(Tab.SETTINGS); }
        });
        infoButton = view.findViewById(R.id.tab_info_button);
        tabButtons.add(infoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { selectTab(Tab.INFO); }
        });

        // All three tab fragments share one container under their keys. Which one is visible is
        // decided later in selectTab. Tabs restored from saved state give way to the new ones.
        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction tr = fm.beginTransaction();
        for (Fragment restored : fm.getFragments()) { tr.remove(restored); }
        final int target = R.id.tab_container;

        final SidebarFragment tab0 = new SidebarFragment();
        // rootNode may still be null here, or restored earlier from saved state.
        tab0.setRootNode(rootNode);
        tr.add(target, tab0, tabKeys[0]);
        // Each tab starts hidden; onResume or a tab button decides later which one shows.
        tr.hide(tab0);

        final StorageContainerFragment tab1 = new StorageContainerFragment();
        tr.add(target, tab1, tabKeys[1]);
        tr.hide(tab1);

        final ListPageHost tab2 = new ListPageHost();
        tr.add(target, tab2, tabKeys[2]);
        tr.hide(tab2);

        tr.commit();
        // Runs at once so the tags can be found by findFragment before onResume calls selectTab.
        fm.executePendingTransactions();

        return view;
    }

}

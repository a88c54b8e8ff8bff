/*
 * Main screen with a drawer that holds a navigation sidebar fragment, plus a details container
 * that holds the fragment for the selected item. Sidebar clicks (onNodeClicked), pager source
 * broadcasts (selectSource), opened web sources (onSourceOpened) and back presses all lead to the
 * sidebar, to the existing details fragment (showDetailsFor) or to a new one (showNode).
 * Navigations that succeed and are not history-back are pushed onto a HistoryStack that goBack
 * pops. The data store version recorded at creation and the theme are checked again in onResume,
 * and the activity is recreated when either has changed. The fragments are looked up by the tags
 * "sidebar" and "details", which must match the tags used when adding them.
 */
package app.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalvotro.libbaf.application.BBApplication;

import app.content.viewer.R;
import app.data.media.Chapter;
import app.config.PlistConfig;
import app.info.base.BaseItem;
import app.info.base.TitledItem;
import app.info.chapters.ChaptersRoot;
import app.info.chapters.base.PageBase;
import app.access.Logger;
import app.item.action.FragmentSink;
import app.item.action.ItemAction;
import app.ui.base.BaseActivity;
import app.media.pager.BackHandler;
import app.media.pager.SourceSelectable;
import app.media.pager.WebPageFragment;
import app.sidebar.HistoryStack;
import app.sidebar.SidebarNode;
import app.navigation.NavigationHostFragment;
import app.navigation.NavigationListener;
import app.navigation.NavigationTrigger;

import java.util.List;

public abstract class MainActivity extends BaseActivity implements NavigationListener, WebPageFragment.OnSourceOpenedListener {


    /**
     * The current entry is what onNodeClicked and navigateToSource compare against to avoid
     * showing the same thing twice.
     */
    private final HistoryStack history = new HistoryStack();
    /**
     * Recorded in onCreate and compared in onResume; while it is null no recreation is triggered
     * by version.
     */
    private String dataStoreVersion;
    private BroadcastReceiver sourceChangedReceiver;


    @Override
    protected void onDestroy() {
        unregisterReceiver(sourceChangedReceiver);
        super.onDestroy();
    }


    /**
     * The item builds its own ItemAction, which hands the fragment it produces to showDetails
     * through the sink. The title changes only when dispatch reports success. The method returns
     * false for a null item or an item with no pager.
     */
    private boolean showNode(final BaseItem item, final boolean animate) {
        if (item == null) { return false; }

        final ItemAction pager = item.createPager();
        if (pager == null) {
            return false;
        }

        final boolean success = pager.dispatch(this, item, new FragmentSink() {
            @Override
            public void accept(Fragment f) {
                showDetails(f, animate);
            }
        });
        if (success)
        {
            this.setTitle(item.getTitle());
        }
        return success;
    }


    /**
     * The return value lets onBackPressed treat closing the drawer as the whole back action.
     */
    private boolean closeDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawerLayout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }


    private boolean navigateToSource(TitledItem source, NavigationTrigger trigger) {
        // A request for the source at the top of history counts as done without reopening it,
        // except for history-back and reload, which must run again. canGoBack is checked before
        // getCurrent is used.
        if (trigger != NavigationTrigger.HISTORY_BACK && trigger != NavigationTrigger.RELOAD && history.canGoBack() && history.getCurrent().getNode().getSource().isSameAs(source)) {
            return true;
        }
        return getSidebar().tryOpenNode(source, trigger);
    }


    private void goBack() {
        if (history == null || !history.canGoBack()) {
            Toast.makeText(this, R.string.nothingToGoBack, Toast.LENGTH_SHORT).show();

            return;
        }
        // Navigating with HISTORY_BACK makes onNodeClicked skip its push, so going back does not
        // add a new entry.
        HistoryStack.Entry current = history.pop();
        if (current == null) { return; }

        navigateToSource(current.getNode().getSource(), NavigationTrigger.HISTORY_BACK);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in order: an open drawer first, then the details fragment's own
        // handling, and only then history.
        if (!closeDrawer() && !closeDetails()) {
            goBack();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before the layout is set, so the layout is inflated with it.
        BBApplication.get(this).applyTheme(this);
        BBApplication.get(this).applyTaskDescription(this);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Any positive left padding is replaced by 4 dp converted to pixels, for example 8 px at a
        // density of 2.0.
        int padding = toolbar.getPaddingLeft();
        if (padding > 0) {
            toolbar.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()), toolbar.getPaddingTop(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawerOpen, R.string.drawerClose);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        FragmentManager fm = getSupportFragmentManager();
        // An existing sidebar is removed and then added again by replace, so it ends up attached
        // to this layout's container.
        NavigationHostFragment fragment = (NavigationHostFragment) fm.findFragmentByTag("sidebar");
        if (fragment == null) {
            fragment = new NavigationHostFragment();
        } else {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
            fm.executePendingTransactions();
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.sidebarContainer, fragment, "sidebar");
        transaction.commit();
        // Running the transaction at once lets getSidebar find the fragment right away, which
        // showSourceNode below depends on.
        fm.executePendingTransactions();

        PlistConfig config = BBApplication.get(this).getDataStore();
        dataStoreVersion = config.getVersion();
        // The root tab is shown on first creation, and when the saved tab is not in a reloaded
        // data store; otherwise a restored instance keeps its current state.
        if (savedInstanceState == null || getSidebar().getRootNode() == null) {
            // The root tab comes from the data store whose version was just recorded.
            showSourceNode(config.getRootTab());
        }
        sourceChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver reads only the id; resolving it and navigating happen in
                // selectSource.
                String sourceId = intent.getStringExtra("sourceIdKey");
                MainActivity.this.selectSource(sourceId);
            }
        };
        // The action is a fixed string, so the sender must use exactly this name and the default
        // category.
        IntentFilter filter = new IntentFilter("BB_MEDIA_SOURCE_CHANGED_BROADCAST");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, sourceChangedReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    private void selectSource(String sourceId) {
        Logger.logDebug("pager moved to source id: " + sourceId);
        // An id missing from the data store is only logged, and nothing changes on screen.
        TitledItem source = BBApplication.get(this).getDataStore().getBlock(sourceId);
        if (source == null) {
            Logger.logDebug("no source id found for key: " + sourceId);
            return;
        }
        if (!navigateToSource(source, NavigationTrigger.PAGER_SELECTION)) {
            Logger.logDebug("could not display node for source id key: " + sourceId);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // An intent with the "recreate" extra rebuilds the activity instead of being passed on.
        if (intent.getBooleanExtra("recreate", false)) {
            this.recreate();
        } else {
            super.onNewIntent(intent);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A different data store version, or a changed theme, rebuilds the screen so that onCreate
        // reloads the root tab and layout.
        if (dataStoreVersion != null && !dataStoreVersion.equals(BBApplication.get(this).getDataStore().getVersion())) {
            this.recreate();
        } else if (BBApplication.get(this).hasThemeChanged(this)) {
            this.recreate();
        }
    }


    private void showDetails(Fragment details, boolean animate) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Animated requests use the custom fade-in; others use the standard fade transition.
        if (animate) {
            transaction.setCustomAnimations(R.anim.fade_in, 0);
        } else {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }

        // Any old details fragment is removed first, so passing null clears the container;
        // onNodeClicked uses this when no source is left.
        Fragment old = fm.findFragmentByTag("details");
        if (old != null) { transaction.remove(old); }
        if (details != null) { transaction.replace(R.id.detailsContainer, details, "details"); }

        transaction.commit();
    }


    /**
     * Resets history and makes the node of the new root its first entry.
     */
    private void showSourceNode(PageBase tab) {
        NavigationHostFragment sidebar = getSidebar();
        if (sidebar == null) {
            return;
        }

        // History restarts from the new root, so going back cannot return past it.
        history.clear();

        sidebar.setRootNode(tab);
        final SidebarNode node = sidebar.getRootNode();
        history.push(node);
        if (node != null) {
            BaseItem source = node.getSource();
            // a hidden chapter root shows its first chapter instead
            if (tab.isHidden() && tab instanceof ChaptersRoot) {
                final List<Chapter> chapters = ((ChaptersRoot)tab).getChapters();
                if (chapters != null && chapters.size() > 0) {
                    source = chapters.get(0);
                }
            }
            // The first display of a root is not animated.
            showNode(source, false);
        }
    }


    private NavigationHostFragment getSidebar() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("sidebar");
        // The result is null when no fragment has the tag or it has another type, so callers must
        // handle null.
        if (fragment instanceof NavigationHostFragment) {
            return (NavigationHostFragment) fragment;
        }
        return null;
    }


    private boolean closeDetails(){
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("details");
        // Only a details fragment that implements BackHandler can consume back; any other fragment
        // lets back fall through.
        if (fragment instanceof BackHandler) {
            return ((BackHandler)fragment).handleBack();
        }
        return false;
    }


    /**
     * Asks the details fragment already shown to switch to the source by id, without creating a
     * fragment. It returns false when there is no SourceSelectable fragment or that fragment
     * declines, so callers then fall back to showNode.
     */
    private boolean showDetailsFor(BaseItem source) {
        if (source == null) {
            return false;
        }

        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("details");

        if (fragment instanceof SourceSelectable) {
            return ((SourceSelectable)fragment).selectSource(source.getId(), true);
        }
        return false;
    }

    @Override
    public void onNodeClicked(final SidebarNode node, NavigationTrigger trigger) {
        boolean success = false;
        // For history-back the same-node check is skipped and no push follows, because the entry
        // is already in history.
        final boolean historyBack = trigger == NavigationTrigger.HISTORY_BACK;

        if (!historyBack){
            final HistoryStack.Entry entry = history.getCurrent();

            if (entry != null) {
                if (entry.getNode() == node) {
                    return; // item already displaying
                }
            }
        }

        BaseItem source = node.getDisplaySource();

        success = showDetailsFor(source);
        if (!success) {
            HistoryStack.Entry entry = history.getCurrent();

            // walk back through the history to the nearest entry with content
            if (historyBack && !source.hasContent()) {
                while (source != null && !source.hasContent()) {
                    entry =  history.getPrevious(entry);
                    source = entry == null ? null : entry.getNode().getSource();
                }
            }
            // With nothing left to show, the details are cleared, and this counts as success.
            if (source == null) {
                showDetails(null, true);
                success = true;
            }
            else {
                success = showDetailsFor(source);
                if (!success) {
                    // This fallback builds a new details fragment, animated because it answers a
                    // user action.
                    success = showNode(source, true);
                }
            }
        }

        // Only successful forward navigations are recorded, so failed clicks leave history
        // unchanged.
        if (success && !historyBack) {
            history.push(node);
        }

        // The drawer closes for visible nodes that have nothing to expand; autoplay never closes
        // it.
        boolean closeDrawer = (node.isLeaf() || !node.hasSubItems()) && node.isVisible();

        if (closeDrawer && trigger != NavigationTrigger.AUTOPLAY) {
            closeDrawer();
        }
    }

    @Override
    public void onSourceOpened(TitledItem source) {
        // The DEFAULT trigger lets navigateToSource skip a source that is already current.
        navigateToSource(source, NavigationTrigger.DEFAULT);
    }

    @Override
    public boolean shouldSelectNode(SidebarNode node, NavigationTrigger trigger) {
        // navigation is always allowed
        return true;
    }

    @Override
    public void onMenuClicked() {
        closeDrawer();
    }

}

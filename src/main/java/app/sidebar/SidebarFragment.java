/*
 * Runs a drill-down sidebar in which each level is a TreeListFragment listing one node's children,
 * shown with the node's title through the inherited showFragment. Row taps come back through
 * onNodeSelected. There, a parent fragment that implements SidebarCallbacks may approve the
 * selection, and each approved node with children opens a further level. selectMatching rebuilds
 * the levels along the path from the root to a given item. setRootNode is expected before the view
 * is created, because first creation shows the root node's level.
 */
package app.sidebar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.info.base.TitledItem;
import app.content.viewer.ui.common.fragment.BaseFragment;
import app.content.viewer.ui.common.fragment.TitledFragment;
import app.navigation.NavigationTrigger;

import java.util.List;

public class SidebarFragment extends TitledFragment implements TreeListFragment.NodeSelectListener {
    
    private SidebarNode rootNode;
    
    /**
     * Gives null unless the parent fragment implements SidebarCallbacks; callers then skip every
     * callback.
     */
    private SidebarCallbacks getListener() {
        Fragment parent = getParentFragment();
        return parent instanceof SidebarCallbacks ? (SidebarCallbacks) parent : null;
    }
    
    private void showNodeContent(SidebarNode n, boolean withHistory) {
        TreeListFragment frag = new TreeListFragment();
        frag.setSelectedNode(n);
        showFragment(frag, n.getTitle(), withHistory);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Only on first creation; when saved state exists, the root level is not shown again here.
        if (savedInstanceState == null) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            
            showNodeContent(rootNode, false);
        }
    }
    
    public boolean selectMatching(TitledItem item, NavigationTrigger trigger) {
        if (rootNode == null) {
            return false;
        }
        
        // The stack is cleared only once a path is found, so the lists shown stay otherwise.
        List<SidebarNode> nodes = rootNode.findPath(item);
        if (nodes.size() == 0) {
            return false;
        }
        clearStack();
        
        // Each path node is highlighted in the current top list, and a node with children then
        // gets its own level, where the next node is highlighted. Take the path [root, chapter A,
        // item B]: root's level is shown, A is highlighted there and its level is shown, and B is
        // highlighted without a new level because it has no sub items.
        for (SidebarNode n : nodes) {
            BaseFragment topFragment = getTopFragment();
            if (topFragment instanceof TreeListFragment) {
                TreeListFragment frag = (TreeListFragment) topFragment;
                frag.selectInList(n);
            }
            if (n.hasSubItems()) {
                showNodeContent(n, true);
            }
        }
        // The last path node is the item that matched, because collectPath appends the match and
        // puts its ancestors in front.
        SidebarNode picked = nodes.get(nodes.size() - 1);
        
        SidebarCallbacks listener = getListener();
        if (listener != null) {
            listener.onNodeClicked(picked, trigger);
        }
        return true;
    }
    
    /**
     * Gives the node whose children the top list shows, not the highlighted row, or null when the
     * top fragment is not a TreeListFragment.
     */
    public SidebarNode getSelectedNode() {
        BaseFragment topFragment = getTopFragment();
        if (topFragment instanceof TreeListFragment) {
            TreeListFragment frag = (TreeListFragment) topFragment;
            return frag.getSelectedNode();
        }
        return null;
    }
    
    public void setRootNode(SidebarNode rootNode) {
        this.rootNode = rootNode;
    }
    
    @Override
    public void onNodeSelected(SidebarNode picked) {
        SidebarCallbacks listener = getListener();
        if (listener == null) {
            return;
        }
        
        NavigationTrigger sidebarNodeSelection = NavigationTrigger.SIDEBAR_NODE_SELECTION;
        // A refused selection does nothing. An approved one opens a level first, and only for
        // nodes with children, then reports the click.
        if (listener.shouldSelectNode(picked, sidebarNodeSelection)) {
            if (picked.hasSubItems()) {
                showNodeContent(picked, true);
            }
            listener.onNodeClicked(picked, sidebarNodeSelection);
        }
    }
    
}

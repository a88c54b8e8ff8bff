/*
 * Shows one sidebar level: the children of selectedNode as rows of a ListView. selectedNode is
 * read once in onCreateView, so it must be set before the view exists. Tapping a row highlights it
 * and passes its node to the parent fragment, if that fragment implements NodeSelectListener.
 * selectInList highlights a row from code instead. NodeAdapter draws each row, using a bold title
 * for nodes with sub items and the theme's highlight color for the selected position.
 */
package app.sidebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.content.viewer.R;
import app.content.viewer.ui.common.fragment.BaseFragment;

import java.util.Collection;
import java.util.List;

public class TreeListFragment extends BaseFragment {
    
    private NodeAdapter adapter;
    private ListView listView;
    
    private SidebarNode selectedNode;
    
    interface NodeSelectListener {
        void onNodeSelected(SidebarNode picked);
    }
    
    /**
     * Selections go only to the parent fragment; without a listening parent they are dropped.
     */
    private void notifySelected(SidebarNode picked) {
        Fragment parent = getParentFragment();
        if (parent instanceof NodeSelectListener) {
            ((NodeSelectListener) parent).onNodeSelected(picked);
        }
    }
    
    SidebarNode getSelectedNode() {
        return selectedNode;
    }
    
    NodeAdapter getAdapter() {
        return adapter;
    }
    
    /**
     * Needs selectedNode with a child list and a created view, since it reads both. Rows are
     * matched by source, only the first match is used, and with no match the highlight stays as it
     * was.
     */
    void selectInList(SidebarNode node) {
        List<SidebarNode> selectedNodeChildren = selectedNode.getChildren();
        for (final SidebarNode item : selectedNodeChildren) {
            if (item.matchesSource(node)) {
                final int position = selectedNodeChildren.indexOf(item);
                getAdapter().setSelectedPosition(position);
                // Scrolling is posted to the list's message queue, so it runs after the work
                // currently in progress rather than during it.
                listView.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        listView.setSelection(position);
                    }
                });
                break;
            }
        }
    }
    
    void setSelectedNode(SidebarNode selectedNode) {
        this.selectedNode = selectedNode;
    }
    
    private static class NodeAdapter extends ArrayAdapter<SidebarNode> {
        
        private final int highlightColor;
        /**
         * -1 means no row is highlighted, since no adapter position is negative.
         */
        private int selectedPosition = -1;
        
        public NodeAdapter(Context context) {
            super(context, 0);
            
            // Reads highlightColor from the theme, falling back to light gray when the theme lacks
            // it; recycle releases the TypedArray afterwards.
            int[] attr = { R.attr.highlightColor };
            TypedArray a = getContext().obtainStyledAttributes(attr);
            highlightColor = a.getColor(0, Color.LTGRAY);
            a.recycle();
        }
        
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
        
        @Override
        public void addAll(Collection<? extends SidebarNode> collection) {
            // A leaf's null child list is ignored here, so its level shows an empty list instead
            // of failing.
            if (collection == null) {
                return;
            }
            super.addAll(collection);
        }
        
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            View v;
            // Row views are recycled, which is why the typeface and the background are set on both
            // branches below; a reused row would otherwise keep its previous item's look.
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.tree_item, null);
            }
            else {
                v = convertView;
            }
            
            SidebarNode item = getItem(position);
            ImageView itemIcon = v.findViewById(R.id.itemIcon);
            if (item.hasIcon()) {
                itemIcon.setImageDrawable(item.getIcon());
            }
            else {
                itemIcon.setVisibility(View.GONE);
            }
            
            TextView itemTitle = v.findViewById(R.id.itemTitle);
            itemTitle.setText(item.getTitle());
            if (item.hasSubItems()) {
                itemTitle.setTypeface(null, Typeface.BOLD);
            }
            else {
                itemTitle.setTypeface(null, Typeface.NORMAL);
            }
            
            // Only the row at selectedPosition gets the highlight; every other row is reset to
            // transparent.
            if (selectedPosition == position) {
                v.setBackgroundColor(highlightColor);
            }
            else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
            return v;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Without a container the context comes from getContext(); if that is null the list is never built
        // and listView stays null.
        Context context = container == null ? getContext() : container.getContext();
        if (context == null) {
            return root;
        }
        View layout = inflater.inflate(R.layout.tree_fragment, container, false);
        listView = layout.findViewById(android.R.id.list);
        adapter = new NodeAdapter(context);
        
        // Without a selected node the adapter stays empty and no click listener is attached.
        if (selectedNode != null) {
            adapter.addAll(selectedNode.getChildren());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final SidebarNode picked = adapter.getItem(position);
                    notifySelected(picked);
                    
                    // Redrawing the data set after moving selectedPosition clears the old row's
                    // highlight and paints the new one.
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        
        listView.setAdapter(adapter);
        return layout;
    }
}

package app.sidebar;

import java.util.ArrayList;
import java.util.List;

public class HistoryStack {
    
    private final List<Entry> entries;
    
    
    public HistoryStack() {
        entries = new ArrayList<>();
    }
    
    public static final class Entry {
        private final SidebarNode node;
        
        public Entry(SidebarNode node) {
            this.node = node;
        }
        
        public SidebarNode getNode() {
            return this.node;
        }
    }
    
    public void push(SidebarNode node) {
        // The first entry is the home entry
        if (entries.size() > 30) {
            // entries limit hit, remove oldest, except index 0 (home)
            entries.remove(1);
        }
        
        Entry entry = new Entry(node);
        entries.add(entry);
    }
    
    /**
     * Check if the Entry can go back to a previous entry
     * 
     * @return true if the current location is not the home location
     */
    public boolean canGoBack() {
        return entries.size() > 1;
    }
    
    /**
     * Remove all entries
     */
    public void clear() {
        entries.clear();
    }
    
    /**
     * Get the previously visited entry, or null if not found
     * 
     * @param entry The entry to get the previous entry
     * @return The previous Entry, when the supplied entry was the home entry, null is returned
     */
    public Entry getPrevious(Entry entry) {
        // Entry keeps Object identity equality, so only the same instance is found; unknown
        // entries and the home entry both give null.
        int index = entries.indexOf(entry);
        if (index <= 0) {
            return null;
        }
        return entries.get(index - 1);
    }
    
    public Entry getCurrent() {
        if (entries.size() == 0) {
            return null;
        }
        return entries.get(entries.size() - 1);
    }
    
    public Entry pop() {
        // The home entry is never popped, and an empty stack gives null.
        if (entries.size() <= 1) {
            return null;
        }
        entries.remove(entries.size() - 1);
        return getCurrent();
    }
}

/*
 * Builds a tree of sidebar nodes from content items by recursing in the constructor. The source
 * type decides the children: ChapterTab, ChaptersRoot, Chapter and Media each build a child list,
 * and any other source gets none and is a leaf. Child lists are unmodifiable once built. An
 * autoplay flag passes from a Chapter down to its media items, and it sets a default child.
 * findPath searches depth-first for the route from this node to a matching item.
 */
package app.sidebar;

import android.graphics.drawable.Drawable;

import app.data.media.Chapter;
import app.media.items.Media;
import app.media.items.MediaItem;
import app.info.base.BaseItem;
import app.info.base.TitledItem;
import app.info.chapters.base.PageBase;
import app.info.chapters.ChapterTab;
import app.info.chapters.ChaptersRoot;
import app.info.chapters.ChaptersRootHome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SidebarNode {
    
    private final BaseItem source;
    private List<SidebarNode> children;
    private SidebarNode defaultChild;
    
    public SidebarNode(BaseItem source) {
        this(source, false);
    }
    
    /**
     * autoplay is read only in the Media branch; among the constructor's own calls, only the
     * Chapter branch passes a value other than false.
     */
    private SidebarNode(BaseItem source, boolean autoplay) {
        
        if (source instanceof ChapterTab) {
            ChapterTab tab = ((ChapterTab) source);
            List<SidebarNode> nodes = new ArrayList<>();
            
            for (PageBase child : tab.getTabs()) {
                // The home tab is not listed as a child; it replaces source, so this node's title,
                // content and matching come from the home tab. When several home tabs exist, the
                // last one wins.
                if (child instanceof ChaptersRootHome) {
                    // the home tab becomes the source of this node
                    source = child;
                    continue;
                }
                SidebarNode node = new SidebarNode(child, false);
                
                nodes.add(node);
            }
            
            List<SidebarNode> immutableNodes = Collections.unmodifiableList(nodes);
            children = immutableNodes;
        }
        else if (source instanceof ChaptersRoot) {
            ChaptersRoot chaptersRoot = (ChaptersRoot) source;
            
            List<Chapter> topLevelChapters;
            List<MediaItem> topLevelMediaItems;
            
            // When the root starts with a chapter, the children are that first chapter's
            // sub-chapters and media items, and the chapter itself gets no node. Otherwise only
            // the root chapters are listed, with no media.
            if (chaptersRoot.startsWithChapter() && chaptersRoot.getChapters().size() > 0) {
                Chapter topChapter = chaptersRoot.getChapters().get(0);
                topLevelChapters = topChapter.getChapters();
                topLevelMediaItems = topChapter.getMediaItems();
            }
            else {
                topLevelChapters = chaptersRoot.getChapters();
                topLevelMediaItems = null;
            }
            
            List<SidebarNode> nodes = new ArrayList<>();
            
            for (Chapter child : topLevelChapters) {
                SidebarNode node = new SidebarNode(child, false);
                nodes.add(node);
            }
            
            if (topLevelMediaItems != null) {
                for (MediaItem child : topLevelMediaItems) {
                    SidebarNode node = new SidebarNode(child, false);
                    nodes.add(node);
                }
            }
            
            List<SidebarNode> immutableNodes = Collections.unmodifiableList(nodes);
            children = immutableNodes;
        }
        
        else if (source instanceof Chapter) {
            Chapter chapter = (Chapter) source;
            
            List<SidebarNode> nodes = new ArrayList<>();
            
            // Sub-chapters go in before media items, so a non-empty chapter's first child is a
            // sub-chapter whenever one exists.
            for (Chapter child : chapter.getChapters()) {
                SidebarNode node = new SidebarNode(child);
                nodes.add(node);
            }
            
            boolean chapterAutoplay = chapter.isAutoplay();
            for (MediaItem child : chapter.getMediaItems()) {
                SidebarNode node = new SidebarNode(child, chapterAutoplay);
                
                nodes.add(node);
            }
            
            List<SidebarNode> immutableNodes = Collections.unmodifiableList(nodes);
            children = immutableNodes;
            // For an autoplay chapter without sub-chapters whose first item is a Media holding
            // items X and Y, that Media was built with autoplay, so the default child becomes X's
            // node. A first child that is a sub-chapter or a plain item is used as is.
            if (chapterAutoplay && immutableNodes.size() > 0) {
                SidebarNode firstChild = children.get(0);
                if (firstChild.getSource() instanceof Media) {
                    firstChild = firstChild.getDefaultChild();
                }
                defaultChild = firstChild;
            }
        }
        
        else if (source instanceof Media) {
            Media media = (Media) source;
            
            List<SidebarNode> nodes = new ArrayList<>();
            
            for (MediaItem child : media.getItems()) {
                SidebarNode node = new SidebarNode(child);
                nodes.add(node);
            }
            
            List<SidebarNode> immutableNodes = Collections.unmodifiableList(nodes);
            children = immutableNodes;
            // True only when the Media was built as an item of an autoplay Chapter.
            if (autoplay && immutableNodes.size() > 0) {
                defaultChild = children.get(0);
            }
        }
        
        // Assigned last because the ChapterTab branch may have swapped source for the home tab.
        this.source = source;
    }
    
    /**
     * A match on this node adds it and stops any search below. Otherwise children are searched in
     * list order, and the first child path to match wins. On the way back up, each ancestor
     * inserts itself at index 0, so the result runs from the starting node to the match.
     */
    private boolean collectPath(TitledItem target, List<SidebarNode> result) {
        if (source.isSameAs(target)) {
            result.add(this);
            return true;
        }
        if (children == null) {
            return false;
        }
        for (SidebarNode child : children) {
            if (child.collectPath(target, result)) {
                result.add(0, this);
                return true;
            }
        }
        return false;
    }
    
    public SidebarNode getDefaultChild() {
        return defaultChild;
    }
    
    public boolean hasDefaultChild() {
        return defaultChild != null;
    }
    
    /**
     * @return True when the source has content
     */
    public boolean isVisible() {
        return source.hasContent();
    }
    
    /**
     * Always false, so the adapter hides the icon for every node and getIcon's null is never
     * drawn.
     */
    boolean hasIcon() {
        return false;
    }
    
    public BaseItem getSource() {
        return source;
    }
    
    /**
     * For a root that starts with a chapter, gives the first chapter whose contents were promoted
     * to this node's children.
     */
    public BaseItem getDisplaySource() {
        if (source instanceof ChaptersRoot) {
            ChaptersRoot root = (ChaptersRoot) source;
            
            if (root.startsWithChapter()) {
                return root.getChapters().get(0);
            }
        }
        
        return getSource();
    }
    
    /**
     * Gives an empty list when nothing in the subtree matches; otherwise the list starts with this
     * node.
     */
    List<SidebarNode> findPath(TitledItem target) {
        List<SidebarNode> result = new ArrayList<>();
        collectPath(target, result);
        return Collections.unmodifiableList(result);
    }
    
    List<SidebarNode> getChildren() {
        return children;
    }
    
    String getTitle() {
        return source.getTitle();
    }
    
    Drawable getIcon() {
        return null;
    }
    
    /**
     * False for leaves and for nodes whose child list is empty, such as a chapter with no chapters
     * or items.
     */
    public boolean hasSubItems() {
        return !isLeaf() && children.size() > 0;
    }
    
    /**
     * Means no child list was built, which happens only for sources outside the four handled
     * types.
     */
    public boolean isLeaf() {
        return children == null;
    }
    
    /**
     * Compares sources with isSameAs instead of comparing node objects, so a node from a
     * separately built tree can still match.
     */
    boolean matchesSource(SidebarNode other) {
        return source.isSameAs(other.getSource());
    }
    
}

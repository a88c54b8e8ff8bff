/*
 * Names nodes of the config tree by string paths and resolves such paths back to nodes. Each
 * segment is 'identity#position': the node's hashCode in hex, then its 1-based index across all
 * the child lists that its parent's getChildren returns. getPath builds a path by depth-first
 * search, and findByPath walks one down from the segment that matches this node.
 */
package app.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public abstract class BaseTab extends ConfigNode implements DictValue {

	private static class PathSegment {
		
		private final int identity;
		private final int position;
		
		private PathSegment(int identity, int position) {
			this.identity = identity;
			this.position = position;
		}

		public int getIdentity() {
			return identity;
		}

		public int getPosition() {
			return position;
		}
		
		public String toString() {
			return "{" + identity + "," + position + "}";
		}
				
	}
	
	public static class PathException extends IllegalArgumentException {

		private PathException(String message) {
			super(message);
		}
		
	}
	
	/**
	 * '#' and '/' are both delimiters, so tokens alternate between a hex identity and a decimal
	 * position: "1a#0/2b#3" yields {26,0} then {43,3}. An odd token count cannot pair up, so it
	 * fails.
	 */
	private static List<PathSegment> parsePath(final String path) {		
		StringTokenizer stz = new StringTokenizer(path, "#/");
		int count = stz.countTokens();
		if(count == 0) throw new PathException("empty path: " + path);
		if(count % 2 != 0) throw new PathException("malformed path: " + path);
		List<PathSegment> segments = new ArrayList<PathSegment>();		
		while(stz.hasMoreTokens()) {
			int identity = Integer.parseInt(stz.nextToken(), 16);
			int position = Integer.parseInt(stz.nextToken());
			segments.add(new PathSegment(identity, position));
		}
		return segments;
	}

	private int identity() {
		return hashCode();
	}
	
	private BaseTab resolve(final List<PathSegment> path,
			final int startSegment) {
        int remainder = (path.size() - startSegment);
		// No segments left means nothing below this node was named, so a path ending at this node
		// resolves to null.
		if(remainder == 0) return null;
        List<List<? extends BaseTab>> componentNodes = getChildren();
        PathSegment segment = path.get(startSegment);
        int offset = segment.getPosition();
        // Positions are 1-based across the concatenated lists. With lists of sizes 2 and 3,
        // position 4 skips the first list (offset 4 becomes 2) and picks index 1 of the second. A
        // matching position with a different identity drives offset to zero or below, so null
        // follows.
        for(List<? extends BaseTab> components : componentNodes) {
            if(offset > 0 && offset <= components.size()) {
                BaseTab currentComponent = components.get(offset - 1);
                if(currentComponent.identity() == segment.getIdentity()) {            	
                	if(remainder == 1) return currentComponent;
                	return currentComponent.resolve(path, startSegment + 1);
                }
            }
            offset -= components.size();
        }
		return null;
	}
	
	protected List<List<? extends BaseTab>> getChildren() {
		return Collections.emptyList();
	}
	
	public final DictValue findByPath(final String path) {
		if(path == null) return null;
		List<PathSegment> segments = parsePath(path);
		if(segments.size() == 0) return null;
		for(PathSegment segment : segments) {
			// Segments before the first one whose identity equals this node's are skipped, so a
			// path that starts at an ancestor still resolves from here.
			if(segment.getIdentity() == this.identity()) {
				int segmentIx = segments.indexOf(segment);
				int startSegment = segmentIx + 1;
				return resolve(segments, startSegment);
			}
		}
		return null;
	}

	/**
	 * The inverse of findByPath: this node's segment, then the segments down to node, or null
	 * when node is not below this one.
	 */
	public final String getPath(final DictValue node) {
		// The start node always takes position 0; findByPath finds it by identity, never by
		// position.
		return getPath(node, Integer.toString(identity(), 16) + "#0");
	}

	private String getPath(final DictValue node, final String path) {
		if(node == this) return path;
		int position = 0;
		for(List<? extends BaseTab> components : getChildren()) {
			for(BaseTab component : components) {
				// position is pre-incremented across all lists, so the numbering matches the
				// 1-based offsets that resolve subtracts.
				String found = component.getPath(node, path + "/" + Integer.toString(component.identity(), 16) + "#" + (++position));
				if(found != null) return found;
			}
		}
		return null;
	}

	
}

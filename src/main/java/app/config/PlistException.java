/*
 * Reports a structural problem in a property list and can name where it sits. fail always throws,
 * carrying the offending dict or array as target. locate then searches the parsed root for that
 * node, and describePath turns the result into a readable path.
 */
package app.config;

import app.access.StringUtils;
import app.plist.PListArray;
import app.plist.PListDict;
import app.plist.PListNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlistException extends RuntimeException {

	private List<String> path;
	private final Object target;
	
	private PlistException(String message, Object target) {
		super(message);
		this.target = target;
	}
	
	private static boolean findPath(Object node, Object target,
			List<String> path) {
		// Nodes are matched by identity. The path is appended while the recursion unwinds, so it
		// is built leaf-first and locate reverses it.
		if(node == target) return true;		
		if(node instanceof PListDict) {
			PListDict dict = (PListDict)node;
			for(String key : dict.getKeys()) {
				PListNode value = dict.get(key);
				if(value instanceof PListDict 
						|| value instanceof PListArray) {
					if(findPath(value, target, path)) {
						path.add("dict:" + key);
						return true;
					}
				}
			}						
		} else if(node instanceof PListArray) {
			List<PListNode> items = ((PListArray) node).getItems();
			int count = items.size();
			for(int i=0; i < count; i++) {
				PListNode value = items.get(i);				
				if(value instanceof PListDict 
						|| value instanceof PListArray) {
					if(findPath(value, target, path)) {
						path.add("array:" + i);
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void fail(final String message, final Object target) throws PlistException {		
		throw new PlistException(message, target);
	}

	public boolean locate(PListDict root) {
		if(target == null) return false;
		
		path = new ArrayList<String>();		
		boolean result = findPath(root, target, path);
		Collections.reverse(path);
		
		return result;
	}

	public String describePath() {
		// A target under root key 'tabs' at array index 2 gives 'plist>dict:tabs>array:2>?'. A
		// target that is root itself, that is not found, or that is absent gives 'plist'.
		if(path == null || path.size() == 0) return "plist";		
		return "plist>" + StringUtils.join(path, ">") + ">?";		
	}
	
}

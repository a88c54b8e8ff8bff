package app.plist;

/**
 * Abstract base for Apple plist nodes
 */
public abstract class PListNode
{

	/**
	 * Adds the node as a child under the given key.
	 */
	abstract void addChild ( PListNode child,
	                         String key )
		throws PListSaxException;


}

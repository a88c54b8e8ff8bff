package app.plist;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents a dictionary in a plist file. The formal contents
 * will only be valid for maps of strings to plist types, as the
 * real value is another PListNode.
 */
public class PListDict
extends PListNode
{

	private final Map<String, PListNode> entries;





	/**
	 * Used by the parser. The map stays mutable for addChild.
	 */
	PListDict ()
	{
		super ();

		entries = new HashMap<String, PListNode> ();
	}





	public PListDict ( final Map<String, ? extends PListNode> entries )
	{
		super ();

		// Wraps the given map without copying it: changes to the argument show through, and put
		// would fail.
		this.entries = Collections.unmodifiableMap ( entries );
	}





	private void put ( final PListNode node,
	                   final String key )
	{
		// A duplicate key replaces the earlier value, so the last one wins.
		entries.put ( key,
		              node );
	}





	/**
	 * Dictionaries must always have a key to be associated
	 * with the node being added. If a null key is provided
	 * then this is an error.
	 */
	@Override
	void addChild ( final PListNode child,
	                final String key )
		throws PListSaxException
	{
		if ( key == null )
		{
			throw ( new PListSaxException ( "NSDictionary missing key" ) );
		}

		put ( child,
		      key );
	}





	/** @return number of entries in this dict */
	public int size ()
	{
		return ( entries.size () );
	}





	/** @return the string only values in the dict */
	public Map<String, String> getStringValues ()
	{
		final Map<String, String> result;

		result = new HashMap<String, String> ();

		for ( Map.Entry<String, PListNode> entry : entries.entrySet () )
		{
			final PListNode node;

			node = entry.getValue ();

			// Entries that hold dicts or arrays are skipped.
			if ( node instanceof PListString )
			{
				final PListString s;

				s = (PListString)node;

				result.put ( entry.getKey (),
				             s.getValue () );
			}
		}

		return ( Collections.unmodifiableMap ( result ) );
	}





	/**
	 * Returns the set of directly contained keys in the
	 * dict. This is the contents of the keys and nothing
	 * else. Modification to the returned keys (removal
	 * in particular) are reflected in this dict.
	 *
	 * @return    the keys
	 */
	public Set<String> getKeys ()
	{
		// For a parser-built dict, removing a key removes its entry. For a dict built from a map,
		// removal throws.
		return ( entries.keySet () );
	}





	/** @return the contents of the dict (unmodifiable) */
	public Map<String, PListNode> getValues ()
	{
		return ( Collections.unmodifiableMap ( entries ) );
	}





	/** @return the dict only values in the dict */
	public Map<String, Map<String, String>> getNestedDicts ()
	{
		final Map<String, Map<String, String>> result;

		result = new HashMap<String, Map<String, String>> ();

		for ( Map.Entry<String, PListNode> entry : entries.entrySet () )
		{
			final PListNode node;

			node = entry.getValue ();

			// Keeps only the string entries of each nested dict. Deeper dicts and arrays are
			// dropped.
			if ( node instanceof PListDict )
			{
				final PListDict d;

				d = (PListDict)node;

				result.put ( entry.getKey (),
				             d.getStringValues () );
			}
		}

		return ( Collections.unmodifiableMap ( result ) );
	}





	/** @return the item identified by the key */
	public PListNode get ( final String key )
	{
		return ( entries.get ( key ) );
	}





	@Override
	public String toString ()
	{
		return ( entries.toString () );
	}


}

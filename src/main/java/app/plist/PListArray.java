package app.plist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents an array in a plist file. The formal contents
 * will only be valid for lists of plist types, as the real
 * value is another PListNode.
 */
public class PListArray
extends PListNode
{

	private final List<PListNode> items;





	/**
	 * Used by the parser; this list stays mutable so addChild can append to it.
	 */
	PListArray ()
	{
		super ();

		items = new ArrayList<PListNode> ();
	}





	/**
	 * Holds an unmodifiable copy, so later changes to the argument do not show, and addChild would
	 * throw UnsupportedOperationException.
	 */
	public PListArray ( final List<? extends PListNode> items )
	{
		super ();

		/*
		 * The items are copied and the copy is made
		 * unmodifiable.
		 */
		this.items = Collections.unmodifiableList ( new ArrayList<PListNode> ( items ) );
	}





	private void add ( final PListNode node )
	{
		items.add ( node );
	}





	@Override
	void addChild ( final PListNode child,
	                final String key )
		throws PListSaxException
	{
		if ( key != null )
		{
			// Array elements are positional, so a pending key means the plist is malformed.
			throw ( new PListSaxException ( "NSArray must not have key ('" + key + "')" ) );
		}

		add ( child );
	}





	/** @return number of elements in this array */
	public int size ()
	{
		return ( items.size () );
	}





	/** @return the contents of the array (unmodifiable) */
	public List<PListNode> getItems ()
	{
		// A read-only view; items added later still appear in it.
		return ( Collections.unmodifiableList ( items ) );
	}





	/** @return the item identified by idx */
	public PListNode getItem ( final int idx )
	{
		return ( items.get ( idx ) );
	}





	@Override
	public String toString ()
	{
		return ( items.toString () );
	}


}

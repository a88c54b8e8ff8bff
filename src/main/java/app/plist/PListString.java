/*
 * Leaf plist node holding one non-null string; it accepts no children.
 */
package app.plist;

/**
 * String node in an Apple plist
 */
public class PListString
extends PListNode
{

	private final String value;





	PListString ( final String value )
		throws PListSaxException
	{
		super ();

		// Null is refused here, so getValue and toString never return null.
		if ( value == null )
		{
			throw ( new PListSaxException ( "NSString cannot have 'null' value" ) );
		}

		this.value = value;
	}





	@Override
	void addChild ( final PListNode child,
	                final String key )
		throws PListSaxException
	{
		// A string node can hold no children, so every add fails.
		throw ( new PListSaxException ( "NSString cannot append object" ) );
	}





	public String getValue ()
	{
		return ( this.value );
	}





	@Override
	public String toString ()
	{
		return ( value );
	}


}

/*
 * Builds a PListNode tree from SAX events. startDocument pushes a synthetic root dict and sets the
 * pending key to "root". Each dict or array start attaches a new container under the pending key
 * to the node on top of the stack, then pushes it. Each string end adds a PListString to that top
 * node, and each dict or array end pops it. Character data is buffered until the next end tag, a
 * key end sets the pending key for the next element, and endDocument keeps the "root" entry as the
 * result.
 */
package app.plist;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser handler for plist files.
 */
class PListHandler
extends DefaultHandler
{

	/**
	 * Synthetic outer dict that receives the document's top container under the key "root"; it is
	 * never returned itself.
	 */
	private final PListDict rootDict;
	/**
	 * Names of open elements, so that each end tag must match the latest start tag.
	 */
	private final Stack<String> tagStack;
	private final Stack<PListNode> nodeStack;
	/**
	 * Text gathered since the last end tag, including whitespace between tags; it is cleared at
	 * every end tag.
	 */
	private final StringBuffer cdata;





	public PListHandler ()
	{
		super ();

		rootDict = new PListDict ();

		tagStack = new Stack<String> ();
		nodeStack = new Stack<PListNode> ();

		cdata = new StringBuffer ();
	}





	/**
	 * Assigned only in endDocument, so it stays null until a parse completes.
	 */
	private PListDict root;
	private String currentKey;





	/** @return The loaded property list */
	PListDict getRoot ()
	{
		return ( root );
	}





	@Override
	public void characters ( final char[] ch,
	                         final int start,
	                         final int length )
	{
		/*
		 * Hold the character data
		 */
		if ( length > 0 )
		{
			cdata.append ( ch,
			               start,
			               length );
		}
	}





	@Override
	public void endDocument ()
		throws PListSaxException
	{
		nodeStack.pop ();

		// Null if no container was ever added under "root"; a top-level array or string fails.
		final PListNode top = rootDict.get ( "root" );
		if ( top != null && !( top instanceof PListDict ) )
		{
			throw ( new PListSaxException ( "plist invalid: top level is not a dict" ) );
		}
		root = ( PListDict ) top;
	}





	@Override
	public void endElement ( final String namespaceUri,
	                         final String localName,
	                         final String qName )
		throws PListSaxException
	{
		final PListNode node;
		String localKey;

		final String tag;

		/*
		 * The closing tag must match the last opened one.
		 */
		tag = tagStack.pop ();
		if ( tag.equals ( qName ) == false )
		{
			throw ( new PListSaxException ( "plist invalid: expected '/" + tag + "' but found '/" + qName + "'" ) );
		}





		localKey = null;

		if ( qName.equals ( "key" ) )
		{
			final String key;

			if ( cdata.length () == 0 )
			{
				throw ( new PListSaxException ( "plist invalid key: empty" ) );
			}

			// Trimming removes whitespace gathered between tags, so a key made only of spaces is
			// rejected, and a string value's own edge spaces are dropped too.
			key = cdata.toString ().trim ();
			if ( key.length () == 0 )
			{
				throw ( new PListSaxException ( "plist invalid key: invalid chars" +
				                                " '" + cdata.toString () + "'" ) );
			}

			localKey = key;

		}
		else if ( qName.equals ( "string" ) )
		{

			final PListString ps;
			final String value;

			value = cdata.toString ().trim ();

			ps = new PListString ( value );
			node = nodeStack.peek ();
			// Inside a dict the string needs a preceding key, and inside an array it must have
			// none, because every other end tag clears the pending key.
			node.addChild ( ps,
					currentKey );
		}
		else if ( qName.equals ( "dict" ) || qName.equals ( "array" ) )
		{
			nodeStack.pop ();
		}

		currentKey = localKey;
		cdata.setLength ( 0 );
	}





	@Override
	public void startDocument ()
	{
		nodeStack.push ( rootDict );
		currentKey = "root";
	}





	@Override
	public void startElement ( final String namespaceUri,
	                           final String localName,
	                           final String qName,
	                           final Attributes attributes )
		throws PListSaxException
	{
		final PListNode node;

		/*
		 * Push onto the tag stack
		 */
		tagStack.push ( qName );

		/*
		 * Create a new node for the current tag
		 */
		if ( qName.equals ( "dict" ) )
		{

			node = new PListDict ();

		}
		else if ( qName.equals ( "array" ) )
		{

			node = new PListArray ();

		}
		else
		{
			if ( !qName.equals ( "plist" ) &&
			     !qName.equals ( "string" ) &&
			     !qName.equals ( "key" ) )
			{
				throw ( new PListSaxException ( "PList invalid tag: '" + qName + "'" ) );
			}

			// plist, string and key elements create no node here, so they still go on the tag
			// stack but never on the node stack.
			return;
		}

		nodeStack.peek ().addChild ( node,
		                             currentKey );

		nodeStack.push ( node );
		currentKey = null;
	}


}

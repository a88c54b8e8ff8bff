package app.plist;

import org.xml.sax.SAXException;

/**
 * Exception thrown when PListHandler encounters an error
 * during parsing.
 */
@SuppressWarnings ( "serial" )
class PListSaxException
extends SAXException
{

	// A SAXException, so the handler can throw it from SAX callbacks.
	public PListSaxException ( final String message )
	{
		super ( message );
	}


}

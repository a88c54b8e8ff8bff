package app.plist;

/**
 * Exception thrown when the PListParser encounters
 * an error during parsing.
 */
@SuppressWarnings ( "serial" )
public class PListException
extends Exception
{

	// Wraps configuration, SAX and I/O failures, and keeps the cause.
	public PListException ( final String msg,
	                        final Throwable cause )
	{
		super ( msg,
		        cause );
	}


}

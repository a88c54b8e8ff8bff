package app.plist;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parser for Apple plist files
 */
public class PListParser
{

	/**
	 * Parses a plist source from an input stream.
	 * The top level object will always be a PListDict.
	 *
	 * @param   source          the input stream
	 *
	 * @return  the root dict
	 */
	public static PListDict parse ( final InputStream source )
		throws PListException
	{
		// Comments are not kept.
		return ( parseStream ( source,
		                       false ) );
	}





	/**
	 * Parses a plist source from an input stream.
	 * The top level object will always be a PListDict.
	 *
	 * @param   source          the input stream
	 * @param   keepComments    currently ignored
	 *
	 * @return  the root dict
	 */
	public static PListDict parseStream ( final InputStream source,
	                                      final boolean keepComments )
		throws PListException
	{
		final SAXParserFactory factory;
		final SAXParser parser;

		final PListHandler handler;
		final XMLReader reader;

		try
		{
			factory = SAXParserFactory.newInstance ();
			parser = factory.newSAXParser ();

			reader = parser.getXMLReader ();

			handler = new PListHandler ();
			reader.setContentHandler ( handler );

			/*
			 * Never resolve external entities, replace them
			 * with empty content
			 */
			reader.setEntityResolver ( new EntityResolver ()
			{
				@Override
				public InputSource resolveEntity ( final String publicId,
				                                   final String systemId )
				{
					// Each external entity resolves to empty text, so nothing outside the stream
					// is read.
					return ( new InputSource ( new StringReader ( "" ) ) );
				}
			} );

			reader.parse ( new InputSource ( source ) );

			// Null when the document has no dict at the top level.
			return ( handler.getRoot () );
		}
		catch ( ParserConfigurationException e )
		{
			throw ( new PListException ( "sax parse error",
			                             e ) );
		}
		catch ( final SAXException e )
		{
			// The message of a PListSaxException thrown by the handler is carried into this
			// exception.
			throw ( new PListException ( "sax error: " + e.getMessage (),
			                             e ) );
		}
		catch ( final IOException e )
		{
			throw ( new PListException ( "sax parse io error",
			                             e ) );
		}
	}


}

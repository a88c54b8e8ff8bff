/*
 * Manages the content file "source.db" in the app's private files directory: it checks whether the
 * file exists, opens it, deletes it, and replaces it with the downloaded "temp.db". It also
 * compares a version against the application's data store.
 */
package app.storage;

import android.content.Context;

import com.jalvotro.libbaf.application.ApplicationBase;
import com.jalvotro.libbaf.application.BBApplication;

import app.access.Logger;
import app.config.PlistConfig;
import app.config.PlistException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class SourceDb
{

	public static void deleteSourceFile ()
	{
		final File source;

		source = ApplicationBase.getContext ().getFileStreamPath ( "source.db" );
		if ( source != null )
		{
			// A missing file makes delete return false, so nothing is logged.
			if ( source.delete () )
			{
				Logger.logDebug ( "xml structure deleted successfully" );
			}
		}
	}





	/**
	 * Drops the local content, so the next launch downloads it from the current URLs.
	 */
	public static void reset ()
	{
		deleteSourceFile ();
	}





	public static InputStream openSourceFile ()
	{
		try
		{
			return ( ApplicationBase.getContext ().openFileInput ( "source.db" ) );
		}
		catch ( FileNotFoundException e )
		{
			Logger.logStackTrace ( e );
			// Null signals a missing file, so callers must check for it before reading.
			return ( null );
		}
	}





	static String getStoredVersion ( final Context context )
	{
		final PlistConfig store;

		store = BBApplication.get ( context ).getDataStore ();
		if ( store == null )
		{
			return ( null );
		}

		return ( store.getVersion () );
	}





	public static String getTempFileName ()
	{
		return ( "temp.db" );
	}





	public static boolean hasSourceDb ( final Context context )
	{
		final File file;

		/*
		 * In demo mode the content is always treated as
		 * present.
		 */
		if ( BBApplication.get ( context ).isDemoMode () )
		{
			return ( true );
		}

		file = ApplicationBase.getContext ().getFileStreamPath ( "source.db" );
		if ( file == null )
		{
			return ( false );
		}

		// Only existence is checked; an empty or partial file still counts as present.
		return ( file.exists () );
	}





	static boolean isStoredVersion ( final Context context,
	                                 final String version )
	{
		final String storedVersion;

		storedVersion = getStoredVersion ( context );
		if ( storedVersion == null )
		{
			// A missing stored version never matches, and a null version argument never equals a
			// non-null stored string.
			return ( false );
		}

		return ( storedVersion.equals ( version ) );
	}





	/**
	 * Runs before the temp file is promoted; currently does nothing.
	 */
	static void clearPending ()
		throws PlistException
	{
	}





	static boolean promoteTempFile ()
	{
		final File temp;
		final File file;

		temp = ApplicationBase.getContext ().getFileStreamPath ( getTempFileName () );
		if ( temp == null )
		{
			return ( false );
		}

		// The old file is deleted before the rename, so if renameTo then fails, no source.db
		// remains and hasSourceDb reports false.
		deleteSourceFile ();

		file = ApplicationBase.getContext ().getFileStreamPath ( "source.db" );
		if ( file == null )
		{
			return ( false );
		}

		// A false result here becomes ERROR_STORAGE in the update flow.
		return ( temp.renameTo ( file ) );
	}


}

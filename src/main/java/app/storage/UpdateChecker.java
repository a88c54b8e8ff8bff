package app.storage;

import android.app.Activity;
import android.os.AsyncTask;

import com.jalvotro.libbaf.application.BBApplication;

import app.access.Logger;
import app.config.PlistConfig;
import app.config.PlistException;
import app.media.download.ContentFetcher;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Helper class for checking for and downloading database
 * updates.
 */
public final class UpdateChecker
{

	/**
	 * Performs a version check for an available update.
	 */
	public static void check ( final Activity activity,
	                           final CheckCallback callback )
	{
		// The check runs on a background thread, and the callback is invoked on that same thread,
		// not on the UI thread.
		new AsyncTask<Void, Void, Void> ()
		{
			@Override
			protected Void doInBackground ( final Void... voids )
			{
				performCheck ( activity,
				               callback );

				return ( null );
			}
		}.execute ();
	}





	/**
	 * Performs a version check for an available update.
	 */
	private static void performCheck ( final Activity activity,
	                                   final CheckCallback callback )
	{
		final ContentFetcher.ContentStatus fetchStatus;
		final ContentFetcher.ContentResult contentResult;

		final String serverVersion;
		final boolean library;
		CheckResult result;

		/*
		 * In demo mode an update is never required.
		 */
		if ( BBApplication.get ( activity ).isDemoMode () )
		{
			callback.onResult ( CheckResult.NO_UPDATE_REQUIRED );
			return;
		}

		/*
		 * Whether a local database exists decides the result
		 * when the server is unreachable or the versions match.
		 */
		library = SourceDb.hasSourceDb ( activity );

		contentResult = ContentFetcher.fetchVersion ( activity );
		fetchStatus = contentResult.status;
		switch ( fetchStatus )
		{

			case OK:
				try
				{
					/*
					 * Check the stored version against the
					 * new one, if available. If it is the
					 * same version then we don't need to
					 * continue with the download and
					 * replacement of the local database.
					 */
					if ( contentResult.content != null )
					{
						// Returns ERROR_INVALID_FORMAT when the fetched plist has no version,
						// instead of treating it as an update.
						serverVersion = PlistConfig.readVersion ( new ByteArrayInputStream ( contentResult.content.getBytes ( StandardCharsets.UTF_8 ) ) );
						if ( serverVersion == null )
						{
							callback.onResult ( CheckResult.ERROR_INVALID_FORMAT );
							return;
						}
					}
					else
					{
						/*
						 * Without content there is no version,
						 * which never matches the stored one.
						 */
						serverVersion = null;
					}

					// Without a local database, matching versions still report UPDATE_AVAILABLE.
					if ( library && SourceDb.isStoredVersion ( activity,
					                                           serverVersion ) == true )
					{
						result = CheckResult.NO_UPDATE_REQUIRED;
					}
					else
					{
						result = CheckResult.UPDATE_AVAILABLE;
					}

				}
				catch ( PlistException e )
				{
					Logger.logStackTrace ( e );
					result = CheckResult.ERROR_INVALID_FORMAT;
				}
				break;

			case INVALID_URL:
				result = CheckResult.ERROR_INVALID_URL;
				break;

			case ERROR_INTERNET:
			case ERROR_UNREACHABLE:
				/*
				 * Depending on the current status of the local
				 * library we might proceed
				 */
				result = ( library == false ? CheckResult.ERROR_UNREACHABLE_AND_LOCAL_MISSING : CheckResult.ERROR_UNREACHABLE_BUT_LOCAL_PRESENT );
				break;

			default:
				// Any fetch status not listed above is reported as ERROR_UNKNOWN.
				result = CheckResult.ERROR_UNKNOWN;
				break;

		}

		/*
		 * Pass the result to the callback.
		 */
		callback.onResult ( result );
	}





	/**
	 * Performs a content download and parsing of the
	 * new content.
	 */
	public static void update ( final Activity activity,
	                            final UpdateCallback callback )
	{
		// As with the check, performUpdate and its callback run on the background thread.
		new AsyncTask<Void, Void, Void> ()
		{
			@Override
			protected Void doInBackground ( final Void... voids )
			{
				performUpdate ( activity,
				                callback );

				return ( null );
			}
		}.execute ();
	}





	/**
	 * Performs a content download and parsing of the
	 * new content.
	 */
	private static void performUpdate ( final Activity activity,
	                                    final UpdateCallback callback )
	{
		final ContentFetcher.ContentStatus contentStatus;
		UpdateStatus status;

		// Fetches under the temp file name, so the current "source.db" stays untouched until the
		// promotion step.
		contentStatus = ContentFetcher.fetch ( activity,
		                                       SourceDb.getTempFileName () ).status;
		switch ( contentStatus )
		{

			case OK:
				try
				{
					// Must run before promotion. It is currently the only source of the
					// PlistException handled below.
					SourceDb.clearPending ();

					// ERROR_STORAGE covers a missing path as well as a failed rename.
					status = ( SourceDb.promoteTempFile () == true ? UpdateStatus.UPDATE_SUCCESSFUL : UpdateStatus.ERROR_STORAGE );
				}
				catch ( PlistException e )
				{
					Logger.logStackTrace ( e );
					status = UpdateStatus.ERROR_INVALID_FORMAT;
					break;
				}

				break;

			case INVALID_URL:
				status = UpdateStatus.ERROR_INVALID_URL;
				break;

			case ERROR_UNREACHABLE:
				status = UpdateStatus.ERROR_UNREACHABLE;
				break;

			default:
				status = UpdateStatus.ERROR_UNKNOWN;
				break;

		}

		// Every path ends here, so the callback is called exactly once.
		callback.onUpdateResult ( status );
	}





	/**
	 * Statuses returned in the callback for checking for
	 * an update
	 */
	public enum CheckResult
	{

		UPDATE_AVAILABLE,
		NO_UPDATE_REQUIRED,
		ERROR_INVALID_URL,
		ERROR_INVALID_FORMAT,
		ERROR_UNREACHABLE_AND_LOCAL_MISSING,
		ERROR_UNREACHABLE_BUT_LOCAL_PRESENT,
		ERROR_UNKNOWN

	}





	/**
	 * Statuses returned in the callback for performing
	 * the update
	 */
	public enum UpdateStatus
	{

		UPDATE_SUCCESSFUL,
		ERROR_INVALID_URL,
		ERROR_INVALID_FORMAT,
		ERROR_UNREACHABLE,
		ERROR_STORAGE,
		ERROR_UNKNOWN

	}





	/**
	 * Callback for update check result
	 */
	public interface CheckCallback
	{

		void onResult ( CheckResult result );

	}





	/**
	 * Callback for update download result
	 */
	public interface UpdateCallback
	{

		void onUpdateResult ( UpdateStatus status );

	}


}

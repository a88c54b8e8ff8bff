package app.access;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jalvotro.libbaf.application.BBApplication;

import java.io.File;
import java.util.Locale;

public final class Logger {
	/**
	 * Read once at class load from the build brand.
	 */
	private final static boolean isGenericBrand = Build.BRAND.contains("generic");

	/**
	 * Captured once at class load, so later changes to debug mode are not seen.
	 */
	private static final boolean debug = BBApplication.isDebugMode();
	private static String mediaLanguage;

	/**
	 * This method removes all files in the internal file directory.
	 *
	 * @param context Application context
	 */
	public static void clearAppFiles(final Context context) {
		// Deletes the files directory itself as well as its contents.
		deleteRecursive(BBApplication.get(context).getFilesDir());
	} //clearAppFiles()

	/**
	 * This method deletes all (sub)files recursively
	 *
	 * @param fileOrDirectory Use null to safely stop
	 * @return Success
	 */
	private static boolean deleteRecursive(final File fileOrDirectory) {
		if (fileOrDirectory == null)
			return false;

		// Children go first because a directory can only be deleted once it is empty. The first
		// failure stops the walk.
		if (fileOrDirectory.isDirectory())
			for (final File child : fileOrDirectory.listFiles())
				if (!deleteRecursive(child))
					return false;

		return fileOrDirectory.delete();
	} //deleteRecursive()

	public static String getNone() {
		return null;
	}

	public static String getMediaLanguage() {
		return mediaLanguage;
	}

	/**
	 * This method returns the image quality.
	 *
	 * @return Image quality
	 */
	public static String getImageQuality() {
		return "high_res";
	}

	public static boolean isGenericBrand() {
		return isGenericBrand;
	}

	public static boolean isLanguageSupported(final String language) {
		return true;
	}

	public static boolean isDisabled() {
		return false;
	}

	public static void logValue(final Object obj) {
		if (debug) {
			final String s;
			// A null value reaches logDebug as null and is printed as the placeholder.
			if (obj == null)
				s = null;
			else
				s = obj.toString();

			logDebug(s);
		}
	} //logValue()

	public static void logDebug(final String msg) {
		if (debug) {
			String s;
			if (msg == null || msg.length() == 0)
				s = "[no log message]";
			else
				s = msg;

			Log.d("BB --->", s);
		}
	} //logDebug()

	public static void logStackTrace(Throwable e) {
		if (debug) {
			e.printStackTrace();
		}
	}

	/**
	 * This method determines the current language settings of the media.
	 */
	public static void detectLanguage() {
		String lang = AppSettings.getMediaLanguage();
		final String sysLang = Locale.getDefault().getLanguage();

		logDebug("PREVIOUS LANGUAGE: " + lang);
		// The first run stores the system language, so later system changes do not alter the media
		// language.
		if (lang == null) {
			lang = sysLang;
			AppSettings.setMediaLanguage(lang);
		}

		String mediaLang;

		// An empty stored language falls back to "en". isLanguageSupported accepts every value.
		if (lang == null
				|| lang.equals("")
				|| !isLanguageSupported(lang)) {
			mediaLang = "en";
		} else {
			mediaLang = lang;
		}

		mediaLanguage = mediaLang;
		logDebug("MEDIA LANGUAGE: " + mediaLanguage
				+ " (" + lang + ")");
		logDebug("SYS LANGUAGE: " + sysLang);

	} //detectLanguage()

} //class

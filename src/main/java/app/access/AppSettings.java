package app.access;

import com.jalvotro.libbaf.application.ApplicationBase;

/**
 * Static accessors over the store from ApplicationBase.getPrefs. Every key carries the "aaf:"
 * prefix and must match between getter and setter.
 */
public class AppSettings {

	public static void clearCentered() {
		// Removing the key makes isCentered read false again, which lets AccessCheck use a
		// non-expiring access hash once more.
		getPrefs().remove("aaf:acentered");
	}

	public static boolean isCentered() {
		// The password dialog sets this after each attempt: true after a correct entry, false
		// after a wrong one.
		return getPrefs().getBoolean("aaf:acentered", false);
	}

	public static String getMediaLanguage() {
		// Null until set. detectLanguage treats null as the first run.
		return getPrefs().getString("aaf:mediaLanguage", null);
	}

	private static PrefsStore getPrefs() {
		return ApplicationBase.getPrefs();
	} //getPrefs()

	/**
	 * This method returns the sync state for applications.
	 *
	 * @return Sync state
	 */
	public static boolean isSyncApplications() {
		// All sync flags read false when never set.
		return getPrefs().getBoolean("aaf:syncapplications", false);
	} //isSyncApplications()

	/**
	 * This method returns the sync state for documents.
	 *
	 * @return Sync state
	 */
	public static boolean isSyncDocuments() {
		return getPrefs().getBoolean("aaf:syncdocuments", false);
	} //isSyncDocuments()

	/**
	 * This method returns the sync state for images.
	 *
	 * @return Sync state
	 */
	public static boolean isSyncImages() {
		return getPrefs().getBoolean("aaf:syncimages", false);
	} //isSyncImages()

	/**
	 * This method returns the sync state for office files.
	 *
	 * @return Sync state
	 */
	public static boolean isSyncOffice() {
		return getPrefs().getBoolean("aaf:syncoffice", false);
	} //isSyncOffice()

	/**
	 * This method returns the sync state for videos.
	 *
	 * @return Sync state
	 */
	public static boolean isSyncVideos() {
		return getPrefs().getBoolean("aaf:syncvideos", false);
	} //isSyncVideos()

	public static void setCentered(final boolean yes) {
		getPrefs().putBoolean("aaf:acentered", yes);
	}

	public static void setMediaLanguage(final String mediaLanguage) {
		// Passing null removes the stored language, so detectLanguage stores the system language
		// again.
		getPrefs().putString("aaf:mediaLanguage", mediaLanguage);
	}

	/**
	 * This method sets the sync state for applications.
	 *
	 * @param value
	 *            Sync state
	 */
	public static void setSyncApplications(final boolean value) {
		getPrefs().putBoolean("aaf:syncapplications", value);
	} //setSyncApplications()

	/**
	 * This method sets the sync state for documents.
	 *
	 * @param value
	 *            Sync state
	 */
	public static void setSyncDocuments(final boolean value) {
		getPrefs().putBoolean("aaf:syncdocuments", value);
	} //setSyncDocuments()

	/**
	 * This method sets the sync state for images.
	 *
	 * @param value
	 *            Sync state
	 */
	public static void setSyncImages(final boolean value) {
		getPrefs().putBoolean("aaf:syncimages", value);
	} //setSyncImages()

	/**
	 * This method sets the sync state for office files.
	 *
	 * @param value
	 *            Sync state
	 */
	public static void setSyncOffice(final boolean value) {
		getPrefs().putBoolean("aaf:syncoffice", value);
	} //setSyncOffice()

	/**
	 * This method sets the sync state for videos.
	 *
	 * @param value
	 *            Sync state
	 */
	public static void setSyncVideos(final boolean value) {
		getPrefs().putBoolean("aaf:syncvideos", value);
	} //setSyncVideos()

}

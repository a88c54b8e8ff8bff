package app.access;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class opens and accesses an Android shared preferences store.
 *
 */
public final class PrefsStore {
	private final SharedPreferences prefs;

	private PrefsStore(final Context context, final String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	} //PrefsStore()

	/**
	 * This method returns an instance for the specified context and name.
	 *
	 * @param context Application context
	 * @param name Preferences file name
	 * @return Instance of PrefsStore
	 */
	public static PrefsStore open(final Context context, final String name) {
		// Each call wraps a new object around the same named preferences file.
		return new PrefsStore(context, name);
	} //open()

	/**
	 * This method removes an item in the preferences
	 *
	 * @param key Item key
	 */
	public void remove(final String key) {
		// commit blocks until the change is written, and its result is ignored.
		edit().remove(key).commit();
	} //remove()

	/**
	 * This method returns an edit instance
	 *
	 * @return Preferences editor
	 */
	@SuppressLint("CommitPrefEdits")
	public SharedPreferences.Editor edit() {
		// The editor is returned uncommitted. Callers must commit or apply it, hence the lint
		// suppression.
		return getPrefs().edit();
	} //edit()

	/**
	 * This method returns the preferences
	 *
	 * @return Application preferences
	 */
	public SharedPreferences getPrefs() {
		return prefs;
	} //getPrefs()

	/**
	 * This method returns the string for the specified key.
	 *
	 * @param key Key to get
	 * @param defValue Default value
	 * @return String or default value if no value for key
	 */
	public String getString(final String key, final String defValue) {
		return getPrefs().getString(key, defValue);
	} //getString()

	/**
	 * This method returns the boolean for the specified key.
	 *
	 * @param key Key to get
	 * @param defValue Default value
	 * @return Boolean or default value if no value for key
	 */
	public boolean getBoolean(final String key, final boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	} //getBoolean()

	/**
	 * This method sets the string for the specified key.
	 *
	 * @param key Key to set
	 * @param value Value to set, null to delete entry
	 */
	@SuppressLint("CommitPrefEdits")
	public void putString(final String key, final String value) {
		final SharedPreferences.Editor e = edit();
		// Null removes the key, so later reads return the caller's default.
		if (value == null)
			e.remove(key);
		else
			e.putString(key, value);
		// Writes synchronously, and the success result is not checked.
		e.commit();
	} //putString()

	/**
	 * This method sets the boolean for the specified key.
	 *
	 * @param key Key to set
	 * @param value Value to set
	 */
	public void putBoolean(final String key, final boolean value) {
		// Same synchronous commit as putString, with the result ignored.
		edit().putBoolean(key, value)
		.commit();
	} //putBoolean()

} //class

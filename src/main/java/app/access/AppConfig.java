/*
 * Keeps the app's content URL, version URL, access hash and access-expiry flag in one shared
 * instance. parseConfig fills the fields from a property-list stream, then lets values already
 * saved in the private "config" preferences replace them, so values set earlier through the
 * setters win over the parsed file. Each setter updates its field and writes it to those
 * preferences at once. Until parseConfig or a setter runs, the strings are null and the flag is
 * false.
 */
package app.access;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvotro.libbaf.application.ApplicationBase;
import com.jalvotro.libbaf.application.BBApplication;

import app.config.DictHelper;
import app.config.PlistException;
import app.plist.PListDict;
import app.plist.PListException;
import app.plist.PListParser;

import java.io.InputStream;

public final class AppConfig extends DictHelper {

    private final SharedPreferences prefs;
    /**
     * Created eagerly when the class loads, so ApplicationBase.getContext() must already be usable
     * by the first getInstance call.
     */
    private static final AppConfig instance = new AppConfig();
    private String contentUrl, versionUrl, accessHash;
    private boolean accessExpires;

    private final static String BBCFG_KEY_CONTENT_URL = "BBCFG_KEY_CONTENT_URL";
    private final static String BBCFG_KEY_VERSION_URL = "BBCFG_KEY_VERSION_URL";
    private final static String BBCFG_KEY_ACCESS_HASH = "BBCFG_KEY_ACCESS_HASH";
    private final static String BBCFG_KEY_ACCESS_EXPIRES = "BBCFG_KEY_ACCESS_EXPIRES";

    private AppConfig() {
        prefs = BBApplication.get(ApplicationBase.getContext())
                .getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Each field's current value is the default, so a key that was never saved keeps the parsed
     * value instead of becoming null.
     */
    private void loadFromPrefs() {
        contentUrl = prefs.getString(BBCFG_KEY_CONTENT_URL, contentUrl);
        versionUrl = prefs.getString(BBCFG_KEY_VERSION_URL, versionUrl);
        accessHash = prefs.getString(BBCFG_KEY_ACCESS_HASH, accessHash);
        accessExpires = prefs.getBoolean(BBCFG_KEY_ACCESS_EXPIRES, accessExpires);
    }

    private void putString(final String key, final String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes to storage synchronously, so the value is saved by the time the setter
        // returns.
        editor.commit();
    }

    private void putBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean isAccessExpires() {
        return accessExpires;
    }

    public String getAccessHash() {
        return accessHash;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public boolean parseConfig(final InputStream stream) {
        boolean success = false;
        try {
            final PListDict dict = PListParser.parseStream(stream, false);
            contentUrl = getString(dict, "content_url");
            versionUrl = getString(dict, "version_url");
            accessHash = getOptionalString(dict, "access_hash", true);
            accessExpires = getBoolean(dict, "access_expires", false);

            Logger.logValue(dict);
            success = true;
            // Reached only after every parse step succeeded; on an exception, fields assigned
            // before the failing step keep their new values and saved preferences are not
            // reapplied.
            loadFromPrefs();
        } catch (final PlistException e) {
            Logger.logStackTrace(e);
        } catch (final PListException e) {
            Logger.logStackTrace(e);
        }
        return success;
    }

    public void setAccessExpires(final boolean value) {
        accessExpires = value;
        putBoolean(BBCFG_KEY_ACCESS_EXPIRES, value);
    }

    public void setAccessHash(final String value) {
        accessHash = value;
        putString(BBCFG_KEY_ACCESS_HASH, value);
    }

    public void setContentUrl(final String value) {
        contentUrl = value;
        putString(BBCFG_KEY_CONTENT_URL, value);
    }

    public void setUrls(final String folder, final String baseUrl) {
        // For folder "f" and base "b" this yields "b/f/struktur.xml.zip" and "b/f/version.xml",
        // and both are saved.
        setContentUrl(baseUrl + "/" + folder + "/struktur.xml.zip");
        setVersionUrl(baseUrl + "/" + folder + "/version.xml");
    }

    public void setVersionUrl(final String value) {
        versionUrl = value;
        putString(BBCFG_KEY_VERSION_URL, value);
    }

} //class

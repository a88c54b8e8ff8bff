package app.media.cache;

import android.content.Context;

import app.access.Logger;
import app.access.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Local cache of downloaded URLs. The files lie side by side in one directory of the app's files;
 * which URL is cached under which name there is kept in an index file next to that directory, so
 * it lasts across restarts and goes with the app's files.
 */
public class CacheManager {

    private static final String CACHE_DIR = "media";
    private static final String INDEX_FILE = "media_cache.properties";
    // Every change reloads and writes the index under this lock, so several instances agree.
    private static final Object LOCK = new Object();

    private final Context context;
    // URL -> file name in the cache directory
    private final Properties files = new Properties();

    public CacheManager(Context context) {
        this.context = context.getApplicationContext();
        synchronized (LOCK) {
            load();
        }
    }

    private static File getIndexFile(Context context) {
        return new File(context.getFilesDir(), INDEX_FILE);
    }

    private void load() {
        files.clear();
        File index = getIndexFile(context);
        if (!index.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(index)) {
            files.load(in);
        } catch (IOException e) {
            Logger.logStackTrace(e);
        }
    }

    private void save() {
        try (OutputStream out = new FileOutputStream(getIndexFile(context))) {
            files.store(out, null);
        } catch (IOException e) {
            Logger.logStackTrace(e);
        }
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * The extension of the URL's file name with its dot, or "" when it has none.
     */
    static String getExtension(String url) {
        String name = StringUtils.getFileName(StringUtils.stripQuery(url));
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }

    /**
     * The cached file or directory of the URL, or null when it is not cached.
     */
    File getFile(String url) {
        String name = getFileName(url);
        return name == null ? null : new File(getCacheDirectory(context), name);
    }

    public int getCount() {
        return files.size();
    }

    /**
     * The URL's file name in the cache directory (see getPrefix), or null when it is not cached.
     */
    public String getFileName(String url) {
        return files.getProperty(url);
    }

    public List<String> getCachedUrls() {
        return new ArrayList<>(files.stringPropertyNames());
    }

    /**
     * Records the file at localPath, which lies in the cache directory, as the copy of url.
     */
    public void registerFile(String localPath, String url) {
        synchronized (LOCK) {
            load();
            files.setProperty(url, new File(localPath).getName());
            save();
        }
    }

    /**
     * Forgets the cached URLs that are not among urls, the URLs the data store now holds.
     */
    public void beginSync(List<String> urls) {
        synchronized (LOCK) {
            load();
            files.keySet().retainAll(new HashSet<>(urls));
            save();
        }
    }

    /**
     * Deletes the files of the cache directory that no URL is cached under, such as unpacked
     * archives, files of forgotten URLs and partial downloads.
     */
    public void finishSync(Context context) {
        synchronized (LOCK) {
            load();
            Set<Object> kept = new HashSet<>(files.values());
            File[] children = new File(getCacheDirectory(context)).listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                if (!kept.contains(child.getName())) {
                    delete(child);
                }
            }
        }
    }

    /**
     * Deletes every file of the cache directory; false when one could not be deleted.
     */
    public boolean clearFiles() {
        boolean cleared = true;
        File[] children = new File(getCacheDirectory(context)).listFiles();
        if (children != null) {
            for (File child : children) {
                cleared &= delete(child);
            }
        }
        return cleared;
    }

    /**
     * Forgets every cached URL.
     */
    public void reset(Context context) {
        synchronized (LOCK) {
            files.clear();
            getIndexFile(context).delete();
        }
    }

    /**
     * What goes before a name from getFileName to give the file's absolute path.
     */
    public static String getPrefix(Context context) {
        return getCacheDirectory(context) + File.separator;
    }

    /**
     * A path in the cache directory named after the URL, keeping the extension of its file.
     */
    public static String buildCachePath(Context context, String url) {
        String name = UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString();
        return getPrefix(context) + name + getExtension(url);
    }

    /**
     * The absolute path of the cache directory, which is created when missing.
     */
    public static String getCacheDirectory(Context context) {
        File dir = new File(context.getFilesDir(), CACHE_DIR);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

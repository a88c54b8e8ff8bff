package app.media.cache;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Counts the URLs of the visited entries that are cached (used) and not yet cached (free), and
 * the number and size of the cached files.
 */
public class CacheSizeCounter extends CacheWorker {

    private final Set<String> used = new HashSet<>();
    private final Set<String> free = new HashSet<>();
    private int fileCount;
    private long bytes;

    public CacheSizeCounter(CacheManager cache) {
        super(cache);
    }

    // An unpacked archive counts with every file inside it.
    private void count(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                count(child);
            }
        } else if (file.isFile()) {
            ++fileCount;
            bytes += file.length();
        }
    }

    @Override
    public void onEntry(CacheEntry entry, SyncMode mode, ArchiveFormat format) {
        if (!entry.hasUrl()) {
            return;
        }
        String url = entry.getUrl();
        File file = getCache().getFile(url);
        if (file == null) {
            free.add(url);
        } else if (used.add(url)) {
            count(file);
        }
    }

    public int getUsedCount() {
        return used.size();
    }

    public int getFreeCount() {
        return free.size();
    }

    /**
     * Whole megabytes, rounded up, so a cache with any content never shows 0.
     */
    public int getSizeMb() {
        long mb = 1024 * 1024;
        return (int) ((bytes + mb - 1) / mb);
    }

    public int getFileCount() {
        return fileCount;
    }
}

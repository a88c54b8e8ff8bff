/*
 * Visitor that points each entry with a non-blank URL at its cached file, using the prefix plus
 * the cache's file name. Entries for which getFileName returns null are left unchanged.
 */
package app.media.cache;

import android.content.Context;

public class LocalPathResolver extends CacheWorker {

    private final String prefix;

    public LocalPathResolver(Context context, CacheManager cache) {
        super(cache);

        this.prefix = CacheManager.getPrefix(context);
    }

    @Override
    public void onEntry(CacheEntry entry, SyncMode mode, ArchiveFormat format) {
        if (!entry.hasUrl()) {
            return;
        }
        String url = entry.getUrl();
        String name = getCache().getFileName(url);
        if (name == null) {
            return;
        }

        entry.setLocalPath(prefix + name);
    }
}

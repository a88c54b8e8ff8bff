/*
 * Funnels both registration calls into onEntry, so subclasses such as the size counter treat
 * registered and synced entries alike.
 */
package app.media.cache;

/**
 * A render context that passes every entry to onEntry.
 */
public abstract class CacheEntryVisitor implements RenderContext {

    /**
     * Receives the mode and format unchanged from either call.
     */
    public abstract void onEntry(CacheEntry entry, SyncMode mode, ArchiveFormat format);

    @Override
    public void registerEntry(CacheEntry entry, SyncMode mode, ArchiveFormat format) {
        onEntry(entry, mode, format);
    }

    @Override
    public void sync(CacheEntry entry, SyncMode mode, ArchiveFormat format) {
        onEntry(entry, mode, format);
    }
}

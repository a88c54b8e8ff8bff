package app.media.cache;

/**
 * What config nodes hand their cacheable URLs to when they are attached.
 */
public interface RenderContext {

    void registerEntry(CacheEntry entry, SyncMode mode, ArchiveFormat format);

    /**
     * Like registerEntry, for an entry whose local path the caller reads right after.
     */
    void sync(CacheEntry entry, SyncMode mode, ArchiveFormat format);
}

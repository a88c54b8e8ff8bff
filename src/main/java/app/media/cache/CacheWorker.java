/*
 * Base for cache-entry visitors that need the CacheManager; the constructor rejects null, so
 * getCache never returns null.
 */
package app.media.cache;

public abstract class CacheWorker extends CacheEntryVisitor {

    private final CacheManager cache;

    protected CacheWorker(CacheManager cache) {
        if (cache == null) {
            throw new IllegalArgumentException("media cache is invalid");
        }
        this.cache = cache;
    }

    protected CacheManager getCache() {
        return cache;
    }
}

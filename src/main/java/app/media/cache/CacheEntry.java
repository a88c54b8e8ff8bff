/*
 * Entry with a name and URL that can be given a local path; hasUrl requires a non-blank URL.
 */
package app.media.cache;

public abstract class CacheEntry {

    public abstract String getName();

    public abstract String getUrl();

    public final boolean hasUrl() {
        String url = getUrl();
        return (url != null && url.trim().length() > 0);
    }

    public abstract void setLocalPath(String path);
}

/*
 * Whether an entry's caching is optional or required; media items register theirs as optional.
 */
package app.media.cache;

public enum SyncMode {
    SYNC_OPTIONAL,
    SYNC_REQUIRED
}

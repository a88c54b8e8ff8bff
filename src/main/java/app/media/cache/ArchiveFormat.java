/*
 * Cache formats that media items pass with each registered entry.
 */
package app.media.cache;

public enum ArchiveFormat {
    DEFAULT,
    ZIP,
    VIDEO,
    DOCUMENT,
    OFFICE,
    IMAGE
}

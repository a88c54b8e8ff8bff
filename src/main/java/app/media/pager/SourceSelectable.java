/*
 * Lets a screen be asked to show a source, given its id.
 */
package app.media.pager;

public interface SourceSelectable {
   boolean selectSource(String sourceId, boolean animated);
}

/*
 * Lets a screen consume a back press; true means it handled it.
 */
package app.media.pager;

public interface BackHandler {
   boolean handleBack();
}

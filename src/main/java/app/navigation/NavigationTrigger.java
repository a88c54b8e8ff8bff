/*
 * Reasons sent with a navigation, such as sidebar selection or autoplay.
 */
package app.navigation;

public enum NavigationTrigger {

    DEFAULT,
    RELOAD,
    SIDEBAR_HOME_SELECTION,
    SIDEBAR_NODE_SELECTION,
    PAGER_SELECTION,
    AUTOPLAY,
    HISTORY_BACK,

}

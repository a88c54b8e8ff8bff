/*
 * Callbacks the host activity implements to get menu clicks and node clicks, and to allow or
 * refuse node selection.
 */
package app.navigation;

import app.sidebar.SidebarNode;

public interface NavigationListener {

    void onMenuClicked();

    void onNodeClicked(SidebarNode node, NavigationTrigger trigger);

    boolean shouldSelectNode(SidebarNode node, NavigationTrigger trigger);

}

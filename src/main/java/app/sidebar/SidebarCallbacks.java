/*
 * Lets a parent fragment approve sidebar node selections and receive node clicks, each with its
 * navigation trigger.
 */
package app.sidebar;

import app.navigation.NavigationTrigger;

public interface SidebarCallbacks {
    
    boolean shouldSelectNode(SidebarNode node, NavigationTrigger triggerSource);
    
    void onNodeClicked(SidebarNode node, NavigationTrigger triggerSource);
}

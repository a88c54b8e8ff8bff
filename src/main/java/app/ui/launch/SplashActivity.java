/*
 * Declares no members of its own, so it behaves exactly as MaintenanceActivity.
 */
package app.ui.launch;

import app.maintenance.MaintenanceActivity;

public class SplashActivity extends MaintenanceActivity {
}

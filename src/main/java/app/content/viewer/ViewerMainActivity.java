/*
 * Empty main-screen subclass that the app config returns for the main role.
 */
package app.content.viewer;

import app.ui.main.MainActivity;

public class ViewerMainActivity extends MainActivity
{
}

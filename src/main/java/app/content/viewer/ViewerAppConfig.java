/*
 * Tells the framework which activity class fills each role, returning the declared base classes
 * except for the main screen.
 */
package app.content.viewer;

import com.jalvotro.libbaf.application.AppConfig;

import app.maintenance.MaintenanceActivity;
import app.ui.download.DownloadActivity;
import app.ui.launch.LaunchActivity;
import app.ui.launch.SplashActivity;
import app.ui.main.MainActivity;

/**
 * The activities of this app.
 */
public class ViewerAppConfig extends AppConfig
{
	@Override
	public Class<? extends LaunchActivity> getLaunchActivity()
	{
		return LaunchActivity.class;
	}

	@Override
	public Class<? extends SplashActivity> getSplashActivity()
	{
		return SplashActivity.class;
	}

	@Override
	public Class<? extends MainActivity> getMainActivity()
	{
		// The only role here that returns a subclass rather than the declared base class.
		return ViewerMainActivity.class;
	}

	@Override
	public Class<? extends MaintenanceActivity> getMaintenanceActivity()
	{
		return MaintenanceActivity.class;
	}

	@Override
	public Class<? extends DownloadActivity> getDownloadActivity()
	{
		return DownloadActivity.class;
	}
}

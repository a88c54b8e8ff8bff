/*
 * Lets each app name the concrete launch, splash, main, maintenance and download activity classes,
 * so shared code can start them by class; BBApplication.relaunchMain uses getLaunchActivity.
 */
package com.jalvotro.libbaf.application;

import app.ui.download.DownloadActivity;
import app.ui.launch.LaunchActivity;
import app.ui.launch.SplashActivity;
import app.ui.main.MainActivity;
import app.maintenance.MaintenanceActivity;

public abstract class AppConfig
{
	public abstract Class<? extends LaunchActivity> getLaunchActivity();

	public abstract Class<? extends SplashActivity> getSplashActivity();

	public abstract Class<? extends MainActivity> getMainActivity();

	public abstract Class<? extends MaintenanceActivity> getMaintenanceActivity();

	public abstract Class<? extends DownloadActivity> getDownloadActivity();
}

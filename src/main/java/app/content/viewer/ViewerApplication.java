package app.content.viewer;

import com.jalvotro.libbaf.application.AppConfig;
import com.jalvotro.libbaf.application.BBApplication;

import app.media.sync.MediaSyncService;

/**
 * The application the manifest names.
 */
public class ViewerApplication extends BBApplication
{
	@Override
	protected AppConfig createConfig()
	{
		return new ViewerAppConfig();
	}

	@Override
	public Class<? extends MediaSyncService> getSyncServiceClass()
	{
		return ViewerSyncService.class;
	}

	/** The small icon of the sync notification. */
	@Override
	public int getSyncNotificationIcon()
	{
		return R.drawable.ic_sync_notification;
	}
}

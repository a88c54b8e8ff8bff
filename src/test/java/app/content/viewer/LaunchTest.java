package app.content.viewer;

import org.junit.Test;

import app.ui.main.MainActivity;

import static org.junit.Assert.assertNotNull;

public class LaunchTest extends AppRun
{
	@Test
	public void firstLaunchDownloadsContentAndOpensMainScreen()
	{
		MainActivity main=follow(launch().get());
		assertNotNull(main.findViewById(Ids.drawerLayout));
	}
}

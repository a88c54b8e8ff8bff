/*
 * Robolectric tests of the launch screen's decision between downloading content, reusing local
 * content and showing an error. Local content lives in "source.db" in the app's files directory;
 * tests change its timestamp or contents, or switch server and language through AppConfig, and
 * launch again. The checks cover the first download, skipping the download when the server version
 * matches, downloading a newer version, an unreadable local file, and an unreachable server or no
 * network, with and without local content.
 */
package app.content.viewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.jalvotro.libbaf.application.BBApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.access.AppConfig;
import app.ui.launch.LaunchActivity;
import app.ui.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppRun
{
	@Test
	public void firstLaunchDownloadsContentAndOpensMainScreen()
	{
		MainActivity main=follow(launch().get());
		assertNotNull(main.findViewById(R.id.drawerLayout));
		print("tree: "+rows(main));
	}

	@Test
	public void sameVersionOpensWithoutDownloadNewerVersionDownloadsAgain()
	{
		follow(launch().get());
		File source=RuntimeEnvironment.getApplication().getFileStreamPath("source.db");
		// A marked timestamp shows whether the next launch rewrote the file.
		source.setLastModified(1000);
		follow(launch().get());
		// A rewrite would have replaced the mtime of 1000.
		assertEquals("same server version: no download", 1000, source.lastModified());

		// "en2" serves version "2", which the data store reports after this launch.
		AppConfig.getInstance().setUrls("en2", SERVER);
		follow(launch().get());
		assertEquals("2", BBApplication.get(RuntimeEnvironment.getApplication()).getDataStore().getVersion());
	}

	@Test
	public void unreadableLocalContentIsReadAgainOnResume() throws Exception
	{
		follow(launch().get());
		// A truncated plist that cannot be parsed stands in for the local content.
		Files.write(RuntimeEnvironment.getApplication().getFileStreamPath("source.db").toPath(), "<plist><dict>".getBytes(StandardCharsets.UTF_8));
		ActivityController<LaunchActivity> c=launch();
		assertEquals("Update error", String.valueOf(shadowOf((AlertDialog)showingDialog()).getTitle()));
		showingDialog().dismiss();
		// Resuming makes the launch screen try again; the file is still broken, so it must stop at
		// the error again.
		c.pause().resume();
		// Waits for either outcome so that the test also catches a wrong start of the main screen.
		waitFor("the launch screen to go on", ()->shadowOf(c.get()).peekNextStartedActivity()!=null || showingDialog()!=null);
		assertNull("no main screen without its data", shadowOf(c.get()).peekNextStartedActivity());
		assertEquals("Update error", String.valueOf(shadowOf((AlertDialog)showingDialog()).getTitle()));
	}

	@Test
	public void unreachableServerAsksRetryWithoutLocalContentElseGoesOn() throws Exception
	{
		// No local content yet and no server: the launch screen has nothing to go on with.
		AppConfig.getInstance().setUrls("en", closedPort());
		LaunchActivity launch=launch().get();
		AlertDialog error=(AlertDialog)showingDialog();
		assertEquals("Update error", String.valueOf(shadowOf(error).getTitle()));
		assertNull("nothing started", shadowOf(launch).peekNextStartedActivity());

		// The server is restored before Retry so that the retried download succeeds.
		AppConfig.getInstance().setUrls("en", SERVER);
		error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor("Retry to download and go on", ()->shadowOf(launch).peekNextStartedActivity()!=null);
		follow(launch);

		// Local content now exists, so an unreachable server no longer blocks the main screen.
		AppConfig.getInstance().setUrls("en", closedPort());
		follow(launch().get());

		// offline, with local content, it goes on too
		ConnectivityManager network=(ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(network).setActiveNetworkInfo(null);
		follow(launch().get());
	}
}

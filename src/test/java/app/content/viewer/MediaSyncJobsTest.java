/*
 * Robolectric tests of the storage list, the media sync and the cache file provider, driven
 * through the screens as a user would drive them. Helpers open the settings tab's About row, fake
 * free space with ShadowStatFs, and start the sync service by hand from the intent the app asked
 * to start, marking it running in the ActivityManager shadow before the DownloadActivity is built
 * from its own intent. breakCatalogue rewrites one URL in the local catalogue and relaunches, so
 * that a single file is missing or arrives slowly. Results are checked through dialogs, progress
 * bars, notifications and a CacheManager that reads the cache afterwards.
 */
package app.content.viewer;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalvotro.libbaf.application.BBApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import app.access.AppSettings;
import app.media.cache.CacheManager;
import app.ui.download.DownloadActivity;
import app.ui.launch.LaunchActivity;
import app.ui.main.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 (storage list), 9 (media sync) and 11 (cache file provider), run as the user runs them. */
public class MediaSyncJobsTest extends AppRun
{
	static Application app()
	{
		// The application object that Robolectric builds for each test.
		return RuntimeEnvironment.getApplication();
	}

	static String text(int id)
	{
		// Strings are read from resources so assertions follow the app's texts.
		return app().getString(id);
	}

	/** Free space on the data partition as StorageInfo reads it. */
	static void freeMb(int mb)
	{
		// ShadowStatFs uses 4096-byte blocks, so mb*256 blocks equal mb MiB; for example,
		// freeMb(500) registers 128000 free and available blocks out of 1000000.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, mb*256, mb*256);
	}

	/** Settings tab, then its About row: the storage list. */
	static ListView storageList(MainActivity main)
	{
		// Opens the settings tab and taps its About row, which shows the storage list.
		main.findViewById(R.id.tab_settings_button).performClick();
		tap(list(main), text(R.string.about));
		return list(main);
	}

	static View row(ListView list, String title)
	{
		// Column 0 holds row titles; their index picks the adapter position, and a null
		// convertView makes getView build a fresh row. An unknown title gives index -1.
		return list.getAdapter().getView(column(list, 0).indexOf(title), null, list);
	}

	/** Waits for an alert dialog with the given title and returns it. */
	static AlertDialog alert(int title)
	{
		// Earlier dialogs may still be showing, so the wait also matches the title, not just any
		// AlertDialog.
		waitFor("dialog "+text(title), ()->showingDialog() instanceof AlertDialog
				&& text(title).equals(String.valueOf(shadowOf((AlertDialog)showingDialog()).getTitle())));
		AlertDialog d=(AlertDialog)showingDialog();
		print("dialog: "+shadowOf(d).getTitle()+" / "+shadowOf(d).getMessage());
		return d;
	}

	static void setServiceRunning(Intent service)
	{
		// The app can ask ActivityManager which services are running; this fakes the answer.
		ActivityManager.RunningServiceInfo info=new ActivityManager.RunningServiceInfo();
		// A null service clears the list below, so the sync looks stopped.
		info.service=service==null ? null : service.getComponent();
		shadowOf((ActivityManager)app().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(service==null ? Collections.emptyList() : Collections.singletonList(info));
	}

	/** Starts the service the app asked for, as the system would. */
	static ViewerSyncService startService()
	{
		// Robolectric records a started service but does not run it, so the test takes the intent
		// here.
		Intent service=shadowOf(app()).getNextStartedService();
		assertNotNull("sync service started", service);
		assertEquals(ViewerSyncService.class.getName(), service.getComponent().getClassName());
		// The service is marked running before it is created, as it would be on a device.
		setServiceRunning(service);
		// Creates the service and delivers one start command with flags 0 and start id 1.
		return Robolectric.buildService(ViewerSyncService.class, service).create().startCommand(0, 1).get();
	}

	/** Storage list, "Sync files", the service, and the download screen it opened. */
	static ActivityController<DownloadActivity> startSync(MainActivity main)
	{
		// 500 MiB free passes the space check made on tapping "Sync files".
		freeMb(500);
		tap(storageList(main), text(R.string.sync_files));
		waitFor("the download screen", ()->shadowOf(main).peekNextStartedActivity()!=null);
		startService();
		// The download screen is built from the intent the main screen started and taken to the
		// resumed state.
		ActivityController<DownloadActivity> c=Robolectric.buildActivity(DownloadActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		idle();
		return c;
	}

	/** Points one URL of the local catalogue elsewhere (only this test's files), then relaunches. */
	static MainActivity breakCatalogue(String url, String to) throws Exception
	{
		// A first launch makes sure "source.db" exists before it is edited.
		follow(launch().get());
		File db=app().getFileStreamPath("source.db");
		String xml=new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8);
		// Without the URL, the replace would change nothing and the test would run on an intact
		// catalogue.
		assertTrue(xml.contains(url));
		Files.write(db.toPath(), xml.replace(url, to).getBytes(StandardCharsets.UTF_8));
		// The relaunch reads the edited catalogue.
		return follow(launch().get());
	}

	static int progress(DownloadActivity d, int id)
	{
		// The progress dialog is found by its tag; the id picks its main (all files) or sub
		// (current file) bar.
		DialogFragment f=(DialogFragment)d.getSupportFragmentManager().findFragmentByTag("download_progress");
		return ((ProgressBar)f.getDialog().findViewById(id)).getProgress();
	}

	@Test
	public void storageListCountsSyncsAndClears()
	{
		MainActivity main=follow(launch().get());
		ListView list=storageList(main);
		// Nothing is cached before the first sync.
		assertEquals("0", value(list, text(R.string.file_count)));
		// a type switch is stored in the settings: unchecking videos leaves them out of the sync
		tap(list, text(R.string.sync_videos));
		assertTrue(AppSettings.isSyncVideos());

		// 10 MiB is too little for the pending media, so the sync stops at an error dialog.
		freeMb(10);
		tap(list, text(R.string.sync_files));
		assertEquals(text(R.string.not_enough_space), String.valueOf(shadowOf(alert(R.string.sync_error_title)).getMessage()));
		showingDialog().dismiss();
		tap(list, text(R.string.sync_files));
		freeMb(500);
		tap(list, text(R.string.sync_files));
		waitFor("the download screen", ()->shadowOf(main).peekNextStartedActivity()!=null);
		assertEquals(DownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		ViewerSyncService service=startService();
		// The sync ends when the service stops itself.
		waitFor("the sync", ()->shadowOf(service).isStoppedBySelf());
		// The running-service list is cleared so the next screens see no sync in progress.
		setServiceRunning(null);

		MainActivity relaunched=follow(launch().get());
		list=storageList(relaunched);
		// background, 2 images, pdf, docx, xlsx and the unpacked site; no videos
		assertEquals("7", value(list, text(R.string.file_count)));
		assertEquals("1", value(list, text(R.string.storage_size)));
		assertFalse(((CheckedTextView)row(list, text(R.string.sync_videos))).isChecked());
		assertTrue(((CheckedTextView)row(list, text(R.string.sync_images))).isChecked());
		for(String name: new File(CacheManager.getCacheDirectory(app())).list()){assertFalse(name, name.endsWith(".mp4"));}
		tap(list, text(R.string.sync_files));
		// Every pending file is cached now, so a second sync has nothing to do.
		assertEquals(text(R.string.nothing_to_sync), String.valueOf(shadowOf(alert(R.string.sync_error_title)).getMessage()));
		showingDialog().dismiss();

		tap(list, text(R.string.clear_storage));
		// The positive button confirms clearing.
		alert(R.string.clear_storage).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("storage cleared", ()->showingDialog() instanceof AlertDialog
				&& text(R.string.clear_storage_done).equals(String.valueOf(shadowOf((AlertDialog)showingDialog()).getMessage())));
		((AlertDialog)showingDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(LaunchActivity.class.getName(), shadowOf(relaunched).getNextStartedActivity().getComponent().getClassName());
		// Both the cache directory and CacheManager's count are empty after clearing.
		assertEquals(0, new File(CacheManager.getCacheDirectory(app())).list().length);
		assertEquals(0, new CacheManager(app()).getCount());
	}

	@Test
	public void syncDownloadsPendingFilesAndReportsTheFailedOne() throws Exception
	{
		// The server has no "missing.pdf", so exactly one of the 11 files fails.
		MainActivity main=breakCatalogue(MEDIA+"document.pdf", MEDIA+"missing.pdf");
		DownloadActivity d=startSync(main).get();
		AlertDialog result=alert(R.string.successTitle);
		// The message appends the error count to the finished text, as "1 " plus the singular
		// word.
		assertEquals(text(R.string.downloadFinished)+"\n1 "+text(R.string.errorSingular)+".", String.valueOf(shadowOf(result).getMessage()));
		// the last progress broadcasts may come after the result: main shows 10 or 11 of 11 files
		assertTrue(progress(d, R.id.main_progress)>=90);
		assertTrue(((TextView)((DialogFragment)d.getSupportFragmentManager().findFragmentByTag("download_progress"))
				.getDialog().findViewById(R.id.main_text)).getText().toString().endsWith(" "+text(R.string.countSeparator)+" 11"));
		// every file but the missing one is cached, the zip unpacked in place of the archive
		CacheManager cache=new CacheManager(app());
		// 11 files minus the missing one leaves 10 entries.
		assertEquals(10, cache.getCount());
		assertNull(cache.getFileName(MEDIA+"missing.pdf"));
		// The cached name of the zip is a directory that holds the unpacked "index.html".
		assertTrue(new File(CacheManager.getPrefix(app())+cache.getFileName(MEDIA+"site.zip"), "index.html").isFile());
		// The cached video must equal the stub server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/content-server/media/video1.mp4").toPath()),
				Files.readAllBytes(new File(CacheManager.getPrefix(app())+cache.getFileName(MEDIA+"video1.mp4")).toPath()));

		result.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(LaunchActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	/** A server that answers with a long body, one byte at a time, until the client goes away. */
	static ServerSocket slowServer() throws Exception
	{
		// Port 0 picks a free port; the socket binds to loopback only, with a backlog of 5.
		ServerSocket server=new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread t=new Thread(()->{
			while(!server.isClosed())
			{
				try(Socket s=server.accept())
				{
					InputStream in=s.getInputStream();
					// "last" keeps the last four bytes read; after "\r\n\r\n" it equals
					// 0x0d0a0d0a, the end of the request headers.
					int last=0;
					for(int c; (c=in.read())!=-1; )
					{
						last=(last<<8|c);
						if(last==0x0d0a0d0a){break;}
					}
					OutputStream out=s.getOutputStream();
					// The declared 400 bytes make the client expect a long body.
					out.write("HTTP/1.0 200 OK\r\nContent-Length: 400\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					// At 50 ms per byte the body takes about 20 seconds, and it stops early once
					// the server socket is closed.
					for(int i=0; i<400 && !server.isClosed(); i++){out.write('x'); out.flush(); Thread.sleep(50);}
				}
				catch(Exception e){/* client gone */}
			}
		});
		// A daemon thread cannot keep the test JVM alive.
		t.setDaemon(true);
		t.start();
		return server;
	}

	@Test
	public void syncCancelDiskFullAndBackgroundNotification() throws Exception
	{
		// Closing the server at the end of this block ends the answer loop.
		try(ServerSocket slow=slowServer())
		{
			MainActivity main=breakCatalogue(MEDIA+"document.pdf", "http://127.0.0.1:"+slow.getLocalPort()+"/document.pdf");
			ActivityController<DownloadActivity> screen=startSync(main);
			// The sub bar rises above 0 only once the slow file is downloading.
			waitFor("the slow file in progress", ()->progress(screen.get(), R.id.sub_progress)>0);
			DownloadActivity d=screen.recreate().get(); // turned while the file downloads
			// Recreation must not add a second progress dialog.
			assertEquals("one progress dialog", 1, d.getSupportFragmentManager().getFragments().size());
			int before=progress(d, R.id.sub_progress);
			// Rising progress shows the recreated screen still gets updates, and below 100 the
			// file is still in progress when cancelled.
			waitFor("the slow file in progress", ()->progress(d, R.id.sub_progress)>before && progress(d, R.id.sub_progress)<100);
			DialogFragment f=(DialogFragment)d.getSupportFragmentManager().findFragmentByTag("download_progress");
			((AlertDialog)f.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Cancelling ends in the failure dialog.
			AlertDialog result=alert(R.string.failureTitle);
			assertTrue(String.valueOf(shadowOf(result).getMessage()).startsWith(text(R.string.failureMessage)));
			setServiceRunning(null);
			result.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			idle();
			assertEquals(LaunchActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		}

		// the app went to the background; the device is full before the first file
		MainActivity main=follow(launch().get());
		// The app is marked as in the background before the sync starts.
		BBApplication.get(app()).onEnterBackground();
		// Enough space passes the check made on the list.
		freeMb(500);
		tap(storageList(main), text(R.string.sync_files));
		waitFor("the download screen", ()->shadowOf(main).peekNextStartedActivity()!=null);
		// Space runs out between the tap and the service start, so the service meets a full disk
		// before the first file.
		freeMb(10);
		startService();
		follow(main);
		assertEquals(text(R.string.diskFullMessage), String.valueOf(shadowOf(alert(R.string.defaultTitle)).getMessage()));
		NotificationManager nm=(NotificationManager)app().getSystemService(Context.NOTIFICATION_SERVICE);
		// In the background the end of the sync is also posted as a single notification.
		assertEquals(1, shadowOf(nm).size());
		assertEquals(text(R.string.sync_finished_notification), String.valueOf(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText()));
	}

	@Test
	public void providerServesCachedFileReadOnlyWithItemTitle() throws Exception
	{
		MainActivity main=follow(launch().get());
		startSync(main);
		alert(R.string.successTitle);
		// The cached file name is the last segment of the provider URI.
		String name=new CacheManager(app()).getFileName(MEDIA+"document.pdf");
		// as ShareFragment builds it: provider URI, item id, file name
		Uri uri=Uri.parse(BBApplication.get(app()).getProviderUri()+"document1/"+name);
		// The provider is reached through the ContentResolver, as another app would reach it.
		ContentResolver resolver=app().getContentResolver();
		try(Cursor c=resolver.query(uri, null, null, null, null))
		{
			assertTrue(c.moveToFirst());
			// The display name is the item title "Manual", not the cached file name.
			assertEquals("Manual", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		}
		assertEquals("application/pdf", resolver.getType(uri));
		// asked for read and write, the file comes read-only (the descriptor is closed through the stream:
		// closing it as ParcelFileDescriptor needs java.io opened to reflection)
		ParcelFileDescriptor fd=resolver.openFileDescriptor(uri, "rw");
		// The stub server's copy is the reference for the bytes served.
		byte[] served=Files.readAllBytes(new File("stubs/content-server/media/document.pdf").toPath());
		byte[] read=new byte[served.length];
		try(FileInputStream in=new FileInputStream(fd.getFileDescriptor()))
		{
			// The whole file arrives in one read.
			assertEquals(served.length, in.read(read));
			assertArrayEquals(served, read);
			// A write on the descriptor must throw, since the file is opened read-only.
			try{new FileOutputStream(fd.getFileDescriptor()).write(1); fail("file opened writable");}
			catch(java.io.IOException expected){/* read-only */}
		}
		try
		{
			// "..%2F" decodes to "../", a path leading out of the cache to "source.db", which the
			// provider refuses with IllegalArgumentException.
			resolver.openFileDescriptor(Uri.parse(BBApplication.get(app()).getProviderUri()+"document1/..%2Fsource.db"), "r");
			fail("a path outside the cache was served");
		}
		catch(IllegalArgumentException expected){/* refused */}
	}
}

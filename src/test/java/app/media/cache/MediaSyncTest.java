/*
 * Tests MediaSync, which collects entries through onEntry and downloads those still pending when
 * run is called, reporting through a ProgressListener. The entry helper makes a CacheEntry whose
 * name and URL are the same string. The run helper keeps the summaries that carry text and returns
 * the first one. The first test checks which entries count as pending and how the cache list
 * changes. The second checks that run returns only after its download thread has ended, including
 * when the calling thread is interrupted.
 */
package app.media.cache;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.content.viewer.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** MediaSync's pending list: the enabled types plus DEFAULT, without cached or empty URLs. */
public class MediaSyncTest extends AppRun
{
	/**
	 * setLocalPath does nothing, so results are read back from CacheManager, not from the entry.
	 */
	static CacheEntry entry(final String url)
	{
		return new CacheEntry()
		{
			@Override public String getName(){return url;}
			@Override public String getUrl(){return url;}
			@Override public void setLocalPath(String path){}
		};
	}

	/** Runs the sync and gives its first progress summary that names the file count. */
	static String run(MediaSync sync)
	{
		final List<String> totals=new ArrayList<>();
		assertTrue(sync.run(new ProgressListener()
		{
			// Summaries with null text are skipped; if none carried text, totals.get(0) throws and
			// the test fails.
			@Override public void onSummary(float done, String text){if(text!=null){totals.add(text);}}
			@Override public void onProgress(float done, String text, long bytes){}
		}));
		return totals.get(0);
	}

	@Test
	public void pendingListFollowsTypesAndCache()
	{
		// Gives the data directory 1000000 blocks, 128000 of them free and available, so MediaSync
		// sees free space there.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 128000, 128000);
		Context context=RuntimeEnvironment.getApplication();
		CacheManager cache=new CacheManager(context);

		// With only IMAGE enabled, image1 (IMAGE) and background (DEFAULT) are pending. video1 is
		// a disabled type, and the null and empty URLs are dropped, so the summary ends in " of
		// 2".
		MediaSync images=new MediaSync(cache, EnumSet.of(ArchiveFormat.IMAGE));
		images.onEntry(entry(MEDIA+"image1.png"), SyncMode.SYNC_OPTIONAL, ArchiveFormat.IMAGE);
		images.onEntry(entry(MEDIA+"background.png"), SyncMode.SYNC_REQUIRED, ArchiveFormat.DEFAULT);
		images.onEntry(entry(MEDIA+"video1.mp4"), SyncMode.SYNC_OPTIONAL, ArchiveFormat.VIDEO);
		images.onEntry(entry(null), SyncMode.SYNC_REQUIRED, ArchiveFormat.DEFAULT);
		images.onEntry(entry(""), SyncMode.SYNC_REQUIRED, ArchiveFormat.DEFAULT);
		assertTrue(images.hasPending());
		assertTrue(run(images).endsWith(" of 2"));
		assertEquals(2, images.getDoneCount());
		assertEquals(new HashSet<>(Arrays.asList(MEDIA+"image1.png", MEDIA+"background.png")), new HashSet<>(cache.getCachedUrls()));
		// After a successful run nothing stays pending.
		assertFalse(images.hasPending());

		// DEFAULT enabled takes every type; a cached URL the data store no longer names is forgotten
		File background=new File(CacheManager.getPrefix(context)+cache.getFileName(MEDIA+"background.png"));
		// This sync names only image1 and video1. image1 is already cached, so only video1
		// downloads (" of 1"), and background, which is no longer named, leaves both the list and
		// the disk.
		MediaSync all=new MediaSync(cache, EnumSet.of(ArchiveFormat.DEFAULT));
		all.onEntry(entry(MEDIA+"image1.png"), SyncMode.SYNC_OPTIONAL, ArchiveFormat.IMAGE);
		all.onEntry(entry(MEDIA+"video1.mp4"), SyncMode.SYNC_OPTIONAL, ArchiveFormat.VIDEO);
		assertTrue(run(all).endsWith(" of 1"));
		// A fresh CacheManager reads the same list, so the change does not live only in the first
		// instance.
		assertEquals(new HashSet<>(Arrays.asList(MEDIA+"image1.png", MEDIA+"video1.mp4")), new HashSet<>(new CacheManager(context).getCachedUrls()));
		assertFalse(background.exists());
	}

	@Test
	public void runEndsOnlyAfterItsDownloadHasEnded() throws Exception
	{
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 128000, 128000);
		Context context=RuntimeEnvironment.getApplication();
		// the last file's report, slow on the download thread, is done before run returns
		final Thread runner=Thread.currentThread();
		final AtomicBoolean reported=new AtomicBoolean();
		MediaSync one=new MediaSync(new CacheManager(context), EnumSet.of(ArchiveFormat.DEFAULT));
		one.onEntry(entry(MEDIA+"image2.png"), SyncMode.SYNC_OPTIONAL, ArchiveFormat.IMAGE);
		assertTrue(one.run(new ProgressListener()
		{
			@Override public void onSummary(float done, String text)
			{
				// Calls on the test thread and partial summaries return at once. Only the final
				// summary (done 1) on another thread sleeps 600 ms, so reported is true only if
				// run waited for that thread.
				if(Thread.currentThread()==runner || done<1){return;}
				try{Thread.sleep(600);}catch(InterruptedException e){throw new RuntimeException(e);}
				reported.set(true);
			}
			@Override public void onProgress(float done, String text, long bytes){}
		}));
		assertTrue(reported.get());

		// an interrupted run cancels its download and waits for it: a cancel, not a success
		final List<Runnable> held=new CopyOnWriteArrayList<>();
		// AsyncTask work goes into held instead of running, so the download cannot start until the
		// test runs it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		final MediaSync two=new MediaSync(new CacheManager(context), EnumSet.of(ArchiveFormat.DEFAULT));
		two.onEntry(entry(MEDIA+"video2.mp4"), SyncMode.SYNC_OPTIONAL, ArchiveFormat.VIDEO);
		final AtomicBoolean success=new AtomicBoolean(true);
		Thread thread=new Thread(()->success.set(two.run(new ProgressListener()
		{
			@Override public void onSummary(float done, String text){}
			@Override public void onProgress(float done, String text, long bytes){}
		})));
		thread.start();
		// Waits up to 100 × 20 ms = 2 s for the download task to be queued.
		for(int i=0; i<100 && held.isEmpty(); i++){Thread.sleep(20);}
		// The interrupt arrives while the task is held. run must cancel and still wait, so the
		// thread is expected to be alive after 500 ms.
		thread.interrupt();
		thread.join(500);
		assertTrue("still waiting for the download", thread.isAlive());
		// The executor is restored before the held tasks run, so any work they start runs
		// normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		thread.join(5000);
		// The cancelled run returns false, and video2 is not in the cache list.
		assertFalse(success.get());
		assertFalse(new CacheManager(context).getCachedUrls().contains(MEDIA+"video2.mp4"));
	}
}

/*
 * Drives the app from launch through the tree to each kind of content and checks what the details
 * pane shows: web pages, HTML text, images, video playlists, documents opened in other apps, and
 * links between pages. Each test follows the launcher into MainActivity, taps rows by title, and
 * reads fragment views and Robolectric shadows to see the loaded URLs and started intents. The
 * expected titles and URLs come from the catalogue served at SERVER.
 */
package app.content.viewer;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalvotro.libbaf.application.BBApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import app.media.cache.ArchiveFormat;
import app.media.cache.CacheManager;
import app.media.cache.MediaSync;
import app.media.cache.ProgressListener;
import app.movie.list.MenuListFragment;
import app.movie.list.MovieListFragment;
import app.movie.player.PlayerFragment;
import app.sidebar.SidebarNode;
import app.ui.main.MainActivity;
import app.viewer.HtmlFragment;
import app.viewer.ImageFragment;
import app.viewer.ZoomableWebFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 6: content pages, media and cross links, opened from the tree as a user taps. */
public class ContentJobsTest extends AppRun
{
	/**
	 * Reads the title from the node's source item rather than from the row's view.
	 */
	static String row(ListView list, int i)
	{
		return ((SidebarNode)list.getItemAtPosition(i)).getSource().getTitle();
	}

	/** The title of the row the tree's list highlights, or null. */
	static String highlighted(MainActivity main)
	{
		// A row counts as highlighted when its background color is not transparent. The cast
		// requires every row's background to be a ColorDrawable.
		ListView list=host(main, 0).getTopFragment().getView().findViewById(android.R.id.list);
		for(int i=0; i<list.getCount(); i++)
		{
			if(((ColorDrawable)list.getAdapter().getView(i, null, list).getBackground()).getColor()!=Color.TRANSPARENT){return row(list, i);}
		}
		return null;
	}

	static List<Fragment> pages(Fragment pager)
	{
		// The pager's pages are its child fragments, so only the pages it has created so far are
		// listed.
		return pager.getChildFragmentManager().getFragments();
	}

	static String text(Fragment f, int id)
	{
		return String.valueOf(((TextView)f.getView().findViewById(id)).getText());
	}

	@Test
	public void contentPagesShowWebsiteHtmlAndBackground()
	{
		MainActivity main=follow(launch().get());
		tap(main, "Products");
		// Overview is a website item; before any sync it loads from the server's URL, with zoom
		// controls on.
		WebView web=((ZoomableWebFragment)tap(main, "Overview")).getView().findViewById(R.id.web_view);
		assertEquals(SERVER+"/media/site/index.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getBuiltInZoomControls());

		TextView html=(TextView)((HtmlFragment)tap(main, "Introduction")).getView();
		assertTrue(html.getText().toString().contains("A long description."));

		ImageView image=(ImageView)((ImageFragment)tap(main, "Details")).getView();
		waitFor("the background to download", ()->image.getDrawable()!=null);
		// A file name in the cache shows the background was stored there, not just displayed.
		assertTrue(new CacheManager(main).getFileName(SERVER+"/media/image2.png")!=null);

		// once the zip is synced, the website opens at its local index
		ShadowStatFs.registerStats(Environment.getDataDirectory().getPath(), 100000, 100000, 100000);
		// The sync is limited to ZIP archives. The StatFs figures registered just before supply
		// the data directory's space to anything that queries it during the sync.
		MediaSync sync=new MediaSync(new CacheManager(main), EnumSet.of(ArchiveFormat.ZIP));
		BBApplication.get(main).getDataStore().attach(sync);
		// The listener ignores all progress; the test only needs run to return true.
		assertTrue(sync.run(new ProgressListener()
		{
			public void onSummary(float p, String text){}
			public void onProgress(float p, String text, long bytes){}
		}));
		// A fresh launch builds new screens, so the website item is opened again now that the
		// archive is in the cache.
		main=follow(launch().get());
		tap(main, "Products");
		web=((ZoomableWebFragment)tap(main, "Overview")).getView().findViewById(R.id.web_view);
		String local=shadowOf(web).getLastLoadedUrl();
		assertTrue(local, local.startsWith("file://") && local.endsWith("/index.html") && new File(local.substring(7)).isFile());
	}

	@Test
	public void videosPlayAsPlaylist()
	{
		MainActivity main=follow(launch().get());
		tap(main, "Products");
		// the chapter autoplays its first video
		PlayerFragment player=(PlayerFragment)tap(main, "Videos");
		// Tapping Videos shows the player with its playlist.
		VideoView video=player.getView().findViewById(R.id.video_view);
		ListView playlist=player.getView().findViewById(R.id.playlist);
		// Playlist entries are plain strings numbered from 1.
		assertEquals("1. Video 1", playlist.getItemAtPosition(0));
		assertEquals("2. Video 2", playlist.getItemAtPosition(1));
		assertEquals(SERVER+"/media/video1.mp4", shadowOf(video).getVideoURIString());
		assertEquals("Video 1", text(player, R.id.title_text));

		// the end of a video plays the next one; a row plays its video
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		// The completion callback is invoked by hand, and idling lets the player switch to the
		// next video before the checks run.
		idle();
		assertEquals(SERVER+"/media/video2.mp4", shadowOf(video).getVideoURIString());
		assertEquals("Video 2", text(player, R.id.title_text));
		// A null view is enough; position 0 plays the first video again.
		playlist.performItemClick(null, 0, 0);
		idle();
		assertEquals(SERVER+"/media/video1.mp4", shadowOf(video).getVideoURIString());

		// in a chapter without autoplay the tapped video plays, and its row is highlighted
		main=follow(launch().get());
		tap(main, "Service");
		tap(main, "Animations");
		// Tapping a video row opens the player at that video, so the second animation plays first.
		player=(PlayerFragment)tap(main, "Animation 2");
		video=player.getView().findViewById(R.id.video_view);
		assertEquals(SERVER+"/media/animation2.mp4", shadowOf(video).getVideoURIString());
		// The tree marks the playing video's row.
		assertEquals("Animation 2", highlighted(main));
	}

	@Test
	public void imagesPageInPager()
	{
		MainActivity main=follow(launch().get());
		tap(main, "Products");
		tap(main, "Images");
		// Tapping the second image opens the pager at index 1 of the group's two images.
		MovieListFragment pager=(MovieListFragment)tap(main, "Image 2");
		ViewPager view=pager.getView().findViewById(R.id.view_pager);
		assertEquals(2, view.getAdapter().getCount());
		assertEquals(1, view.getCurrentItem());
		// Every page's ImageView must get a drawable, which means both files were fetched.
		waitFor("both images to download", ()->pages(pager).stream().allMatch(p->((ImageView)p.getView()).getDrawable()!=null));
		assertTrue(new CacheManager(main).getFileName(SERVER+"/media/image1.png")!=null);
	}

	@Test
	public void documentsAndOfficeFilesOpenThroughTheCacheProvider() throws Exception
	{
		MainActivity main=follow(launch().get());
		// A viewer activity with a filter for application/pdf lets the PDF resolve to an app. No
		// filter is added for the office type, which the last check relies on.
		ComponentName viewer=new ComponentName("org.viewer", "org.viewer.View");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter=new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/pdf");
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		tap(main, "Products");
		tap(main, "Documents");
		// Documents is tapped twice because that title appears at two successive levels of the
		// tree.
		tap(main, "Documents");
		Fragment share=pages(tap(main, "Manual")).get(0);
		assertEquals("Manual", text(share, R.id.title_text));
		// Cancel in the download dialog stops the download and nothing opens (the download waits for it)
		List<Runnable> held=new ArrayList<>();
		// Holding the executor's runnables keeps the download from starting, so Cancel is pressed
		// first.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		share.getView().findViewById(R.id.share_button).performClick();
		idle();
		((AlertDialog)showingDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The normal executor is restored before the held tasks run, so any tasks they start run
		// normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held download runs only after the cancel; nothing may open.
		held.forEach(Runnable::run);
		idle();
		assertNull(showingDialog());
		assertNull(shadowOf(main).getNextStartedActivity());
		// leaving the page while its download runs: the download ends quietly
		held.clear();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		share.getView().findViewById(R.id.share_button).performClick();
		idle();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Back leaves the page while its download is still held.
		back(main);
		held.forEach(Runnable::run);
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		tap(main, "Documents");
		tap(main, "Documents");
		// The tree is walked again to reopen Manual with a fresh page.
		share=pages(tap(main, "Manual")).get(0);

		share.getView().findViewById(R.id.share_button).performClick();
		// With the normal executor the download runs on its own thread, and waitFor polls until an
		// activity starts.
		waitFor("the document to download and open", ()->shadowOf(main).peekNextStartedActivity()!=null);
		Intent open=shadowOf(main).getNextStartedActivity();
		// The file is handed out as a content URI of the app's provider, with its PDF type.
		assertEquals("content://app.content.viewer.provider/document1/document1.pdf", open.getDataString());
		assertEquals("application/pdf", open.getType());

		// an office file with no app for its type tells so
		back(main);
		// Office files are in the same Documents chapter, one level below.
		tap(main, "Documents");
		tap(main, "Office files");
		share=pages(tap(main, "Letter")).get(0);
		share.getView().findViewById(R.id.share_button).performClick();
		idle();
		// No app matches the office file's type, so nothing starts and a dialog is shown instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(showingDialog()!=null);
	}

	@Test
	public void linksAndDataSheetsPageAsWebPagesWithMenu()
	{
		MainActivity main=follow(launch().get());
		tap(main, "Service");
		tap(main, "Links");
		tap(main, "Links");
		MenuListFragment pager=(MenuListFragment)tap(main, "Link 2");
		assertEquals(1, ((ViewPager)pager.getView().findViewById(R.id.view_pager)).getCurrentItem());
		// Reload must be handled by the menu. Only the shown page's WebView records a reload,
		// which is how that page is found among the pager's pages.
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_reload));
		idle();
		WebView shown=null;
		for(Fragment page: pages(pager))
		{
			WebView web=page.getView().findViewById(R.id.web_view);
			if(shadowOf(web).getReloadInvocations()>0){shown=web;}
		}
		assertEquals(SERVER+"/media/link2.html", shadowOf(shown).getLastLoadedUrl());
		// the user has followed a link in the page, then steps back and forward through the menu
		shadowOf(shown).pushEntryToHistory(SERVER+"/media/link2.html");
		shadowOf(shown).pushEntryToHistory(SERVER+"/media/datasheet.html");
		// Back and forward each reach the shown WebView exactly once.
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_back));
		idle();
		assertEquals(1, shadowOf(shown).getGoBackInvocations());
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_forward));
		idle();
		assertEquals(1, shadowOf(shown).getGoForwardInvocations());

		back(main);
		tap(main, "Links");
		tap(main, "Data sheets");
		pager=(MenuListFragment)tap(main, "Data sheet");
		// The data sheet is the single page of its pager.
		WebView sheet=pages(pager).get(0).getView().findViewById(R.id.web_view);
		assertEquals(SERVER+"/media/datasheet.html", shadowOf(sheet).getLastLoadedUrl());
	}

	@Test
	public void pageLinksOpenItemsAndPagerSwipesSelectTheTreeNode()
	{
		MainActivity main=follow(launch().get());
		tap(main, "Service");
		tap(main, "Links");
		tap(main, "Links");
		WebView page=pages(tap(main, "Link 1")).get(0).getView().findViewById(R.id.web_view);
		// a link to an entry that the tree does not hold leaves the tree as it is
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bbaafp://info.imprint"));
		idle();
		assertEquals(Arrays.asList("Link 1", "Link 2"), rows(main));
		// a tap on the page's link to bbaafp://image2
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bbaafp://image2"));
		idle();
		// The link opened an image pager at Image 2, index 1, and the tree now shows and
		// highlights that row.
		Fragment details=main.getSupportFragmentManager().findFragmentByTag("details");
		ViewPager pager=((MovieListFragment)details).getView().findViewById(R.id.view_pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Image 2", highlighted(main));

		// Swiping to page 0 moves the tree's highlight to Image 1.
		pager.setCurrentItem(0);
		idle();
		assertEquals("Image 1", highlighted(main));
	}
}

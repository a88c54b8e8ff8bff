/*
 * Robolectric tests that drive the main screen's drawer the way a user does: each test launches
 * the app, follows it to MainActivity, then taps rows by title, presses Back or header buttons and
 * checks titles, row lists, dialogs, toasts and started activities. The tree test checks the order
 * Back follows: it closes an open drawer first, then steps back inside a web page that has its own
 * history, and only then steps through the app's history. The settings and info tests read values
 * from the tab lists and check the update check's outcomes and the language change, both of which
 * end in a relaunch. Tests share server and language through the AppConfig singleton, which the
 * @After method restores.
 */
package app.content.viewer;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.access.AppConfig;
import app.access.AppSettings;
import app.maintenance.StorageListFragment;
import app.ui.launch.LaunchActivity;
import app.ui.main.MainActivity;
import app.viewer.HtmlFragment;
import app.viewer.ZoomableWebFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's drawer: the tree with history (job 3), the settings tab (job 7), the info tab (job 10). */
public class DrawerTabsTest extends AppRun
{
	/**
	 * Runs after every test, even a failing one, so a test that pointed the app at "en2" or at a
	 * closed port cannot change the next test's launch.
	 */
	@After
	public void resetUrls()
	{
		// "en" on SERVER is the configuration the other tests expect when they launch.
		AppConfig.getInstance().setUrls("en", SERVER);
	}

	@Test
	public void treeShowsNodesKeepsHistoryAndBackStepsBack()
	{
		// The launch screen runs first; follow turns it into the main screen it opens once content
		// is ready.
		MainActivity main=follow(launch().get());
		openDrawer(main);
		assertEquals(Arrays.asList("Products", "Service", "About"), rows(main));
		tap(main, "Products");
		assertEquals("Products", header(main));
		assertEquals(Arrays.asList("Overview", "Videos", "Images", "Documents"), rows(main));
		tap(main, "Overview");
		assertTrue(details(main) instanceof ZoomableWebFragment);
		assertEquals(Arrays.asList("Introduction", "Details"), rows(main));
		tap(main, "Introduction");
		settle(main);
		assertFalse("a leaf closes the drawer", drawer(main).isDrawerOpen(GravityCompat.START));
		assertEquals("Introduction", main.getTitle());
		assertTrue(details(main) instanceof HtmlFragment);

		openDrawer(main);
		// The drawer is open again here, so this Back must only close it and leave the title
		// alone.
		back(main);
		assertFalse("Back closes the drawer first", drawer(main).isDrawerOpen(GravityCompat.START));
		assertEquals("Introduction", main.getTitle());
		back(main);
		assertEquals("Overview", main.getTitle());
		back(main); // Products has no content of its own: the nearest earlier entry with content shows
		// The title comes from the restored history entry, while the tree stays on Products'
		// children.
		assertEquals("Home", main.getTitle());
		assertEquals(Arrays.asList("Overview", "Videos", "Images", "Documents"), rows(main));
		back(main);
		assertEquals(Arrays.asList("Products", "Service", "About"), rows(main));
		// No toast yet: the earlier Back presses all had something to step back to.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		back(main);
		// With history used up, Back shows a toast instead of leaving the screen.
		assertEquals("Nothing to go back to", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesDrawerThenStepsBackInThePageThenInHistory()
	{
		MainActivity main=follow(launch().get());
		openDrawer(main);
		tap(main, "Products");
		tap(main, "Overview");
		// The web view inside the ZoomableWebFragment, whose shadow history is filled in by hand
		// below.
		WebView page=details(main).getView().findViewById(R.id.web_view);
		// Two entries give the page one step it can go back.
		shadowOf(page).pushEntryToHistory(SERVER+"/media/site/index.html");
		shadowOf(page).pushEntryToHistory(SERVER+"/media/link.html"); // a link followed in the page
		back(main);
		assertFalse(drawer(main).isDrawerOpen(GravityCompat.START));
		// The first Back only closes the drawer, so the page has not been asked to go back.
		assertEquals(0, shadowOf(page).getGoBackInvocations());
		back(main);
		assertEquals("the page steps back, history stays", 1, shadowOf(page).getGoBackInvocations());
		assertEquals("Overview", main.getTitle());
		// With one entry left the page can no longer go back, so this Back falls through to the
		// app history.
		back(main);
		assertEquals("Home", main.getTitle());
		assertEquals(Arrays.asList("Overview", "Videos", "Images", "Documents"), rows(main));
		// The tree sits below its root here, so the header button is enabled.
		assertTrue(main.findViewById(R.id.select_node_button).isEnabled());
		main.findViewById(R.id.select_node_button).performClick(); // the header button steps up the tree
		assertEquals(Arrays.asList("Products", "Service", "About"), rows(main));
	}

	@Test
	public void settingsTabShowsVersionLanguageCacheAboutAndLicenses()
	{
		MainActivity main=follow(launch().get());
		main.findViewById(R.id.tab_settings_button).performClick();
		assertEquals("Settings", header(main));
		// Before any sync, all 11 media files count as not cached and none as cached.
		assertEquals("1", value(list(main), "Content version"));
		assertEquals("11", value(list(main), "Media not cached"));
		assertEquals("0", value(list(main), "Media cached"));
		assertEquals("1.0", value(list(main), "App Version"));
		assertEquals("dev", value(list(main), "App Release"));

		tap(main, "Check for updates");
		// The update check finishes later than the tap, so the test waits for its dialog.
		waitFor("the update check", ()->showingDialog()!=null);
		assertEquals("The content is up to date. No update required.", shadowOf((AlertDialog)showingDialog()).getMessage().toString());
		showingDialog().dismiss();

		tap(main, "Licenses");
		// getNextStartedActivity also removes the intent, so later checks see only newer starts.
		assertEquals(OssLicensesMenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		tap(main, "About");
		assertEquals("About", header(main));
		// Host index 1 holds the settings tab; About pushes the storage list onto it.
		assertTrue(host(main, 1).getTopFragment() instanceof StorageListFragment);
		main.findViewById(R.id.select_node_button).performClick(); // the header button steps back in the tab
		assertEquals("Settings", header(main));

		tap(main, "Language");
		AlertDialog languages=(AlertDialog)showingDialog();
		assertEquals(Arrays.asList("English", "German"), items(languages));
		// Item 1 is "German", which stores the media language "de".
		shadowOf(languages).clickOnItem(1);
		idle();
		assertEquals("de", AppSettings.getMediaLanguage());
		((AlertDialog)showingDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The neutral button relaunches from the launch screen and finishes the main screen.
		idle();
		assertEquals(LaunchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateCheckOffersRelaunchOrReportsFailure() throws Exception
	{
		MainActivity main=follow(launch().get());
		main.findViewById(R.id.tab_settings_button).performClick();

		// Nothing answers at a closed port, so the check reports failure rather than a version.
		AppConfig.getInstance().setUrls("en", closedPort());
		tap(main, "Check for updates");
		waitFor("the update check", ()->showingDialog()!=null);
		assertEquals("The update check failed.", shadowOf((AlertDialog)showingDialog()).getMessage().toString());
		showingDialog().dismiss();

		// "en2" serves a newer content version, so the check offers a relaunch to update.
		AppConfig.getInstance().setUrls("en2", SERVER);
		tap(main, "Check for updates");
		waitFor("the update check", ()->showingDialog()!=null);
		((AlertDialog)showingDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LaunchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void infoTabListsEntriesAndShowsTheirPages()
	{
		MainActivity main=follow(launch().get());
		main.findViewById(R.id.tab_info_button).performClick();
		assertEquals("Infos", header(main));
		assertEquals(Arrays.asList("Imprint", "Privacy"), rows(main));
		tap(main, "Privacy");
		assertEquals("Privacy", header(main));
		// Host index 2 holds the info tab; the page is filled through loadDataWithBaseURL, so its
		// data is read from there.
		WebView page=host(main, 2).getTopFragment().getView().findViewById(R.id.web_view);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("No data is collected."));
	}

	// --- acting on the screen ---

	static String header(MainActivity main)
	{
		// The header title view shows the current node or the tab's name.
		return ((TextView)main.findViewById(R.id.header_title)).getText().toString();
	}

	static List<String> items(AlertDialog d)
	{
		// Items are copied to Strings so the list compares equal to a plain List<String>.
		List<String> out=new ArrayList<>();
		for(CharSequence c: shadowOf(d).getItems()){out.add(c.toString());}
		return out;
	}
}

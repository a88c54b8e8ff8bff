package app.content.viewer;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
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
	@After
	public void resetUrls()
	{
		AppConfig.getInstance().setUrls("en", SERVER);
	}

	@Test
	public void treeShowsNodesKeepsHistoryAndBackStepsBack()
	{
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
		back(main);
		assertFalse("Back closes the drawer first", drawer(main).isDrawerOpen(GravityCompat.START));
		assertEquals("Introduction", main.getTitle());
		back(main);
		assertEquals("Overview", main.getTitle());
		back(main); // Products has no content of its own: the nearest earlier entry with content shows
		assertEquals("Home", main.getTitle());
		assertEquals(Arrays.asList("Overview", "Videos", "Images", "Documents"), rows(main));
		back(main);
		assertEquals(Arrays.asList("Products", "Service", "About"), rows(main));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		back(main);
		assertEquals("Nothing to go back to", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesDrawerThenStepsBackInThePageThenInHistory()
	{
		MainActivity main=follow(launch().get());
		openDrawer(main);
		tap(main, "Products");
		tap(main, "Overview");
		WebView page=details(main).getView().findViewById(Ids.web_view);
		shadowOf(page).pushEntryToHistory(SERVER+"/media/site/index.html");
		shadowOf(page).pushEntryToHistory(SERVER+"/media/link.html"); // a link followed in the page
		back(main);
		assertFalse(drawer(main).isDrawerOpen(GravityCompat.START));
		assertEquals(0, shadowOf(page).getGoBackInvocations());
		back(main);
		assertEquals("the page steps back, history stays", 1, shadowOf(page).getGoBackInvocations());
		assertEquals("Overview", main.getTitle());
		back(main);
		assertEquals("Home", main.getTitle());
	}

	@Test
	public void settingsTabShowsVersionLanguageCacheAboutAndLicenses()
	{
		MainActivity main=follow(launch().get());
		main.findViewById(Ids.tab_settings_button).performClick();
		assertEquals("Settings", header(main));
		assertEquals("1", value(main, "Content version"));
		assertEquals("11", value(main, "Media not cached"));
		assertEquals("0", value(main, "Media cached"));
		assertEquals("1.0", value(main, "App Version"));
		assertEquals("dev", value(main, "App Release"));

		tap(main, "Check for updates");
		waitFor("the update check", ()->showingDialog()!=null);
		assertEquals("The content is up to date. No update required.", shadowOf((AlertDialog)showingDialog()).getMessage().toString());
		showingDialog().dismiss();

		tap(main, "Licenses");
		assertEquals(OssLicensesMenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		tap(main, "About");
		assertEquals("About", header(main));
		assertTrue(host(main, 1).getTopFragment() instanceof StorageListFragment);
		main.findViewById(Ids.select_node_button).performClick(); // the header button steps back in the tab
		assertEquals("Settings", header(main));

		tap(main, "Language");
		AlertDialog languages=(AlertDialog)showingDialog();
		assertEquals(Arrays.asList("English", "German"), items(languages));
		shadowOf(languages).clickOnItem(1);
		idle();
		assertEquals("de", AppSettings.getMediaLanguage());
		((AlertDialog)showingDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(LaunchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateCheckOffersRelaunchOrReportsFailure() throws Exception
	{
		MainActivity main=follow(launch().get());
		main.findViewById(Ids.tab_settings_button).performClick();

		int closed;
		try(ServerSocket s=new ServerSocket(0)){closed=s.getLocalPort();}
		AppConfig.getInstance().setUrls("en", "http://127.0.0.1:"+closed);
		tap(main, "Check for updates");
		waitFor("the update check", ()->showingDialog()!=null);
		assertEquals("The update check failed.", shadowOf((AlertDialog)showingDialog()).getMessage().toString());
		showingDialog().dismiss();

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
		main.findViewById(Ids.tab_info_button).performClick();
		assertEquals("Infos", header(main));
		assertEquals(Arrays.asList("Imprint", "Privacy"), rows(main));
		tap(main, "Privacy");
		assertEquals("Privacy", header(main));
		WebView page=host(main, 2).getTopFragment().getView().findViewById(Ids.web_view);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("No data is collected."));
	}

	// --- acting on the screen ---

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static DrawerLayout drawer(MainActivity main)
	{
		return main.findViewById(Ids.drawerLayout);
	}

	/** Runs the drawer's slide to its end: Robolectric draws no frames, so the scroll is stepped here. */
	static void settle(MainActivity main)
	{
		for(int i=0; i<40; i++)
		{
			drawer(main).computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static void openDrawer(MainActivity main)
	{
		Toolbar toolbar=main.findViewById(Ids.toolbar);
		for(int i=0; i<toolbar.getChildCount(); i++)
		{
			if(toolbar.getChildAt(i) instanceof android.widget.ImageButton){toolbar.getChildAt(i).performClick();}
		}
		settle(main);
		assertTrue(drawer(main).isDrawerOpen(GravityCompat.START));
	}

	static void back(MainActivity main)
	{
		main.onBackPressed();
		settle(main);
	}

	static androidx.fragment.app.Fragment details(MainActivity main)
	{
		idle();
		return main.getSupportFragmentManager().findFragmentByTag("details");
	}

	static app.content.viewer.ui.common.fragment.TitledFragment host(MainActivity main, int tab)
	{
		androidx.fragment.app.Fragment nav=main.getSupportFragmentManager().findFragmentByTag("sidebar");
		return (app.content.viewer.ui.common.fragment.TitledFragment)nav.getChildFragmentManager()
				.findFragmentByTag(new String[]{"BB_NAV_ROOT", "BB_NAV_SETTINGS", "BB_NAV_INFOS"}[tab]);
	}

	static String header(MainActivity main)
	{
		return ((TextView)main.findViewById(Ids.header_title)).getText().toString();
	}

	/** The list the current tab shows. */
	static ListView list(MainActivity main)
	{
		for(int tab=0; tab<3; tab++)
		{
			if(host(main, tab).isVisible()){return find((ViewGroup)host(main, tab).getTopFragment().getView());}
		}
		throw new AssertionError("no tab shown");
	}

	private static ListView find(View v)
	{
		if(v instanceof ListView){return (ListView)v;}
		for(int i=0; v instanceof ViewGroup && i<((ViewGroup)v).getChildCount(); i++)
		{
			ListView l=find(((ViewGroup)v).getChildAt(i));
			if(l!=null){return l;}
		}
		return null;
	}

	private static List<String> texts(View v, List<String> out)
	{
		if(v instanceof TextView){out.add(((TextView)v).getText().toString());}
		for(int i=0; v instanceof ViewGroup && i<((ViewGroup)v).getChildCount(); i++){texts(((ViewGroup)v).getChildAt(i), out);}
		return out;
	}

	private static List<String> row(ListView l, int i)
	{
		return texts(l.getAdapter().getView(i, null, l), new ArrayList<>());
	}

	/** The first text of each row. */
	static List<String> rows(MainActivity main)
	{
		ListView l=list(main);
		List<String> out=new ArrayList<>();
		for(int i=0; i<l.getAdapter().getCount(); i++){out.add(row(l, i).get(0));}
		return out;
	}

	static String value(MainActivity main, String title)
	{
		ListView l=list(main);
		return row(l, rows(main).indexOf(title)).get(1);
	}

	static void tap(MainActivity main, String title)
	{
		ListView l=list(main);
		int i=rows(main).indexOf(title);
		assertTrue("row "+title, i>=0);
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		idle();
	}

	static List<String> items(AlertDialog d)
	{
		List<String> out=new ArrayList<>();
		for(CharSequence c: shadowOf(d).getItems()){out.add(c.toString());}
		return out;
	}
}

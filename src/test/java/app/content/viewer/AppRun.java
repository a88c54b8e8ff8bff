package app.content.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.access.AppConfig;
import app.content.viewer.ui.common.fragment.TitledFragment;
import app.ui.launch.LaunchActivity;
import app.ui.main.MainActivity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user starts it: the launcher activity under Robolectric, against the content
 * server stand-in in stubs/content-server, served by Python's static file server on 127.0.0.1:8765.
 * Each screen reached is printed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun
{
	public static final String SERVER="http://127.0.0.1:8765";
	public static final String MEDIA=SERVER+"/media/";
	private static Process server;

	@Before
	public void pointAtServer() throws Exception
	{
		startServer();
		AppConfig.getInstance().setUrls("en", SERVER);
		AppConfig.getInstance().setAccessHash(null);
		AppConfig.getInstance().setAccessExpires(false);
	}

	static synchronized void startServer() throws Exception
	{
		if(server!=null && server.isAlive() || answers()){return;}
		server=new ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1", "--directory",
				new File("stubs/content-server").getAbsolutePath()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		final Process started=server;
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		for(int i=0; i<100 && !answers(); i++){Thread.sleep(100);}
		assertTrue("content server stand-in started", answers());
	}

	private static boolean answers()
	{
		try(Socket s=new Socket("127.0.0.1", 8765)){return true;}
		catch(java.io.IOException e){return false;}
	}

	/** A base URL on 127.0.0.1 whose port nothing listens on. */
	public static String closedPort() throws Exception
	{
		try(ServerSocket s=new ServerSocket(0))
		{
			return "http://127.0.0.1:"+s.getLocalPort();
		}
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; background tasks run on their own threads. */
	public static void waitFor(String what, BooleanSupplier condition)
	{
		long end=System.currentTimeMillis()+20000;
		while(System.currentTimeMillis()<end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean()){return;}
			try{Thread.sleep(20);}catch(InterruptedException e){throw new RuntimeException(e);}
		}
		fail("timed out waiting for "+what);
	}

	/** The dialog showing now, or null. */
	public static Dialog showingDialog()
	{
		Dialog d=ShadowDialog.getLatestDialog();
		return d!=null && d.isShowing() ? d : null;
	}

	public static String dialogText(Dialog d, int id)
	{
		TextView v=d.findViewById(id);
		return v==null ? null : String.valueOf(v.getText());
	}

	/** Starts the launcher activity and waits until it starts another screen or shows a dialog. */
	public static ActivityController<LaunchActivity> launch()
	{
		ActivityController<LaunchActivity> c=Robolectric.buildActivity(LaunchActivity.class).setup();
		print("screen: launch, version "+((TextView)c.get().findViewById(R.id.version)).getText());
		waitFor("the launch screen to go on", ()->shadowOf(c.get()).peekNextStartedActivity()!=null || showingDialog()!=null);
		Dialog d=showingDialog();
		if(d!=null)
		{
			print("dialog: "+(d instanceof AlertDialog ? shadowOf((AlertDialog)d).getTitle() : "")+" / "+dialogText(d, android.R.id.message));
		}
		return c;
	}

	/** Follows the activity that the given one started, and returns it created, started and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from)
	{
		Intent next=shadowOf(from).getNextStartedActivity();
		assertTrue("a screen was started", next!=null);
		try
		{
			Class<T> type=(Class<T>)Class.forName(next.getComponent().getClassName());
			T a=Robolectric.buildActivity(type, next).setup().get();
			idle();
			print("screen: "+type.getSimpleName()+" \""+a.getTitle()+"\"");
			return a;
		}
		catch(ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	public static void print(String line)
	{
		System.out.println(line);
	}

	// --- acting on the main screen ---

	public static DrawerLayout drawer(MainActivity main)
	{
		return main.findViewById(R.id.drawerLayout);
	}

	/** Runs the drawer's slide to its end: Robolectric draws no frames, so the scroll is stepped here. */
	public static void settle(MainActivity main)
	{
		for(int i=0; i<40; i++)
		{
			drawer(main).computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	public static void openDrawer(MainActivity main)
	{
		Toolbar toolbar=main.findViewById(R.id.toolbar);
		for(int i=0; i<toolbar.getChildCount(); i++)
		{
			if(toolbar.getChildAt(i) instanceof android.widget.ImageButton){toolbar.getChildAt(i).performClick();}
		}
		settle(main);
		assertTrue(drawer(main).isDrawerOpen(GravityCompat.START));
	}

	public static void back(MainActivity main)
	{
		main.onBackPressed();
		settle(main);
	}

	/** The details pane's fragment. */
	public static Fragment details(MainActivity main)
	{
		idle();
		return main.getSupportFragmentManager().findFragmentByTag("details");
	}

	/** The drawer's tab: 0 the tree, 1 settings, 2 infos. */
	public static TitledFragment host(MainActivity main, int tab)
	{
		Fragment nav=main.getSupportFragmentManager().findFragmentByTag("sidebar");
		return (TitledFragment)nav.getChildFragmentManager()
				.findFragmentByTag(new String[]{"BB_NAV_ROOT", "BB_NAV_SETTINGS", "BB_NAV_INFOS"}[tab]);
	}

	/** The list the current tab shows. */
	public static ListView list(MainActivity main)
	{
		for(int tab=0; tab<3; tab++)
		{
			if(host(main, tab).isVisible()){return find(host(main, tab).getTopFragment().getView(), ListView.class);}
		}
		throw new AssertionError("no tab shown");
	}

	/** The titles of the rows the current tab shows. */
	public static List<String> rows(MainActivity main)
	{
		return column(list(main), 0);
	}

	/** Taps the row titled so in the current tab and returns the details pane's fragment. */
	public static Fragment tap(MainActivity main, String title)
	{
		tap(list(main), title);
		return details(main);
	}

	// --- views and lists ---

	/** The first view of the type in the tree under v, or null. */
	public static <T extends View> T find(View v, Class<T> type)
	{
		if(type.isInstance(v)){return type.cast(v);}
		for(int i=0; v instanceof ViewGroup && i<((ViewGroup)v).getChildCount(); i++)
		{
			T found=find(((ViewGroup)v).getChildAt(i), type);
			if(found!=null){return found;}
		}
		return null;
	}

	private static List<String> texts(View v, List<String> out)
	{
		if(v instanceof TextView){out.add(((TextView)v).getText().toString());}
		for(int i=0; v instanceof ViewGroup && i<((ViewGroup)v).getChildCount(); i++){texts(((ViewGroup)v).getChildAt(i), out);}
		return out;
	}

	/** Column 0: the rows' titles (their first texts); 1: their values; null where a row has none. */
	public static List<String> column(ListView list, int column)
	{
		List<String> out=new ArrayList<>();
		for(int i=0; i<list.getAdapter().getCount(); i++)
		{
			List<String> row=texts(list.getAdapter().getView(i, null, list), new ArrayList<>());
			out.add(column<row.size() ? row.get(column) : null);
		}
		return out;
	}

	public static String value(ListView list, String title)
	{
		return column(list, 1).get(column(list, 0).indexOf(title));
	}

	public static void tap(ListView list, String title)
	{
		int i=column(list, 0).indexOf(title);
		assertTrue("row "+title, i>=0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle();
	}
}

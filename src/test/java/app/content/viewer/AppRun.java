package app.content.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import app.access.AppConfig;
import app.ui.launch.LaunchActivity;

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
		print("screen: launch, version "+((TextView)c.get().findViewById(Ids.version)).getText());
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
			shadowOf(Looper.getMainLooper()).idle();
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
}

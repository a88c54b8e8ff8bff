package app.maintenance;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvotro.libbaf.application.BBApplication;
import com.jalvotro.libbaf.application.ThemedApplication.ThemeOption;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.access.AccessCheck;
import app.access.AppConfig;
import app.content.viewer.AppRun;
import app.ui.launch.LaunchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The maintenance screen (job 12). Outside debug mode it closes as soon as it resumes, so its rows
 * are used between onCreate and onResume.
 */
public class MaintenanceScreenTest extends AppRun
{
	private static final String[] ROWS={"DATA SOURCE", "Set Default URLs by ID", "Load Demo URLs", "Version URL", "Content URL",
			"CONTENT CONTROL", "Access Code", "Access Code Expires", "APPEARANCE", "UI Style"};

	@After
	public void resetConfig()
	{
		AppConfig.getInstance().setUrls("en", SERVER);
		AppConfig.getInstance().setAccessHash(null);
		AppConfig.getInstance().setAccessExpires(false);
	}

	@Test
	public void rowsChangeSettingsAndApplyRelaunches() throws Exception
	{
		assertTrue("closes on resume outside debug mode",
				Robolectric.buildActivity(MaintenanceActivity.class).setup().get().isFinishing());

		MaintenanceActivity m=Robolectric.buildActivity(MaintenanceActivity.class).create().start().get();
		assertEquals(Arrays.asList(ROWS), column(m, 0));

		tap(m, "Set Default URLs by ID");
		enter("demo");
		assertEquals("demo", value(m, "Set Default URLs by ID"));
		assertTrue(AppConfig.getInstance().getContentUrl().startsWith("https://appcms.extranet.example"));
		assertTrue(AppConfig.getInstance().getVersionUrl().contains("demo"));

		tap(m, "Load Demo URLs");
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("http://127.0.0.1:8765/en2/struktur.xml.zip", AppConfig.getInstance().getContentUrl());
		assertEquals("http://127.0.0.1:8765/en2/version.xml", AppConfig.getInstance().getVersionUrl());

		tap(m, "Version URL");
		enter(SERVER+"/en/version.xml");
		assertEquals(SERVER+"/en/version.xml", value(m, "Version URL"));

		tap(m, "Access Code");
		enter("1234");
		assertEquals(AccessCheck.sha256("1234"), AppConfig.getInstance().getAccessHash());
		assertEquals("VALUE SET (HIDDEN)", value(m, "Access Code"));

		tap(m, "Access Code Expires");
		shadowOf(dialog()).clickOnItem(0); // Yes
		assertTrue(AppConfig.getInstance().isAccessExpires());

		tap(m, "UI Style");
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(ThemeOption.BB_GREEN, BBApplication.get(m).getCurrentTheme());

		File kept=new File(m.getFilesDir(), "source.db");
		assertTrue(kept.createNewFile());
		shadowOf(m).clickMenuItem(0); // Apply Changes
		assertFalse("app files cleared", kept.exists());
		assertEquals(LaunchActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertTrue(m.isFinishing());
	}

	@Test
	public void emptyIdOrUrlIsRefusedAndUnchangedScreenJustCloses()
	{
		MaintenanceActivity m=Robolectric.buildActivity(MaintenanceActivity.class).create().start().get();
		String content=AppConfig.getInstance().getContentUrl();

		tap(m, "Set Default URLs by ID");
		enter("  ");
		assertEquals("The value entered is not a valid App ID. Please try again.", message());
		assertEquals("XXX", value(m, "Set Default URLs by ID"));

		tap(m, "Content URL");
		enter("");
		assertEquals("The value entered is not a valid URL. Please try again.", message());
		assertEquals(content, AppConfig.getInstance().getContentUrl());

		shadowOf(m).clickMenuItem(0);
		assertNull("nothing changed: no relaunch", shadowOf(m).getNextStartedActivity());
		assertTrue(m.isFinishing());
	}

	// --- acting on the screen ---

	private static AlertDialog dialog()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog)showingDialog();
	}

	private static String message()
	{
		return shadowOf(dialog()).getMessage().toString();
	}

	private static void enter(String text)
	{
		AlertDialog d=dialog();
		((EditText)shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> texts(View v, List<String> out)
	{
		if(v instanceof TextView){out.add(((TextView)v).getText().toString());}
		for(int i=0; v instanceof ViewGroup && i<((ViewGroup)v).getChildCount(); i++){texts(((ViewGroup)v).getChildAt(i), out);}
		return out;
	}

	/** Column 0: the rows' titles; 1: their values. */
	private static List<String> column(MaintenanceActivity m, int column)
	{
		ListView l=m.findViewById(android.R.id.list);
		List<String> out=new ArrayList<>();
		for(int i=0; i<l.getAdapter().getCount(); i++)
		{
			List<String> row=texts(l.getAdapter().getView(i, null, l), new ArrayList<>());
			out.add(column<row.size() ? row.get(column) : null);
		}
		return out;
	}

	private static String value(MaintenanceActivity m, String title)
	{
		return column(m, 1).get(column(m, 0).indexOf(title));
	}

	private static void tap(MaintenanceActivity m, String title)
	{
		ListView l=m.findViewById(android.R.id.list);
		int i=column(m, 0).indexOf(title);
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
	}
}

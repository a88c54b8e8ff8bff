/*
 * Drives MaintenanceActivity through its list rows and dialogs with AppRun's helpers, and checks
 * what each row writes to the AppConfig singleton and to the app theme. Most activities are built
 * with create().start() only, because the screen finishes once it resumes outside debug mode. The
 * dialog, message and enter helpers act on whatever dialog is showing after the looper idles. The
 * @After method puts the shared configuration back to the server URLs with no access code, so
 * later tests start from that state.
 */
package app.maintenance;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvotro.libbaf.application.BBApplication;
import com.jalvotro.libbaf.application.ThemedApplication.ThemeOption;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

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
	/**
	 * The expected first column of the list in order; section headers such as "DATA SOURCE" are
	 * rows of the list too.
	 */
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
		// setup() runs the activity through onResume, so this one has already finished by the time
		// it is checked.
		assertTrue("closes on resume outside debug mode",
				Robolectric.buildActivity(MaintenanceActivity.class).setup().get().isFinishing());

		MaintenanceActivity m=Robolectric.buildActivity(MaintenanceActivity.class).create().start().get();
		assertEquals(Arrays.asList(ROWS), column(list(m), 0));

		tap(list(m), "Set Default URLs by ID");
		// Entering the ID "demo" sets both URLs at once: the content URL gets a fixed host, and
		// the version URL includes the ID.
		enter("demo");
		assertEquals("demo", value(list(m), "Set Default URLs by ID"));
		assertTrue(AppConfig.getInstance().getContentUrl().startsWith("https://appcms.extranet.example"));
		assertTrue(AppConfig.getInstance().getVersionUrl().contains("demo"));

		tap(list(m), "Load Demo URLs");
		// Item 0 of the demo list sets both URLs to the local host on port 8765 under en2.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("http://127.0.0.1:8765/en2/struktur.xml.zip", AppConfig.getInstance().getContentUrl());
		assertEquals("http://127.0.0.1:8765/en2/version.xml", AppConfig.getInstance().getVersionUrl());

		tap(list(m), "Version URL");
		enter(SERVER+"/en/version.xml");
		assertEquals(SERVER+"/en/version.xml", value(list(m), "Version URL"));

		tap(list(m), "Access Code");
		enter("1234");
		// The code is stored only as its SHA-256 hash, and the row shows placeholder text instead
		// of the value.
		assertEquals(AccessCheck.sha256("1234"), AppConfig.getInstance().getAccessHash());
		assertEquals("VALUE SET (HIDDEN)", value(list(m), "Access Code"));

		tap(list(m), "Access Code Expires");
		shadowOf(dialog()).clickOnItem(0); // Yes
		assertTrue(AppConfig.getInstance().isAccessExpires());

		tap(list(m), "UI Style");
		// Item index 1 of the style list selects BB_GREEN.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(ThemeOption.BB_GREEN, BBApplication.get(m).getCurrentTheme());

		// A file placed in the files folder shows whether Apply Changes clears app files after a
		// change, before it starts LaunchActivity and finishes.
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

		tap(list(m), "Set Default URLs by ID");
		// Whitespace alone counts as no ID: an error message is shown and the row keeps its "XXX"
		// value.
		enter("  ");
		assertEquals("The value entered is not a valid App ID. Please try again.", message());
		assertEquals("XXX", value(list(m), "Set Default URLs by ID"));

		tap(list(m), "Content URL");
		enter("");
		assertEquals("The value entered is not a valid URL. Please try again.", message());
		assertEquals(content, AppConfig.getInstance().getContentUrl());

		// Every entry was refused, so nothing changed, and Apply Changes only finishes without
		// starting any activity.
		shadowOf(m).clickMenuItem(0);
		assertNull("nothing changed: no relaunch", shadowOf(m).getNextStartedActivity());
		assertTrue(m.isFinishing());
	}

	// --- acting on the screen ---

	private static AlertDialog dialog()
	{
		// Idling first lets a dialog that was posted by the last click show before it is fetched.
		idle();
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
		// The positive button confirms the text. The idle that follows lets the row value or the
		// error dialog update before the caller checks them.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static ListView list(MaintenanceActivity m)
	{
		// The list is found by the platform id android.R.id.list.
		return m.findViewById(android.R.id.list);
	}
}

/*
 * Tests the access code prompt at launch. A hash of the code is set in the shared config, the
 * launcher shows a password dialog, and the entered code decides whether the main screen starts.
 * The config is a singleton, so clearCode resets the hash and the expiry after each test.
 */
package app.content.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;

import app.access.AccessCheck;
import app.access.AppConfig;
import app.ui.launch.LaunchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccessCodeTest extends AppRun
{
	@After
	public void clearCode()
	{
		AppConfig.getInstance().setAccessHash(null);
		AppConfig.getInstance().setAccessExpires(false);
	}

	@Test
	public void wrongCodeAsksAgainRightCodeOpensAndIsNotAskedAgain()
	{
		// The config is given the SHA-256 of the code, not the code itself; 4711 is the right code
		// in both tests.
		AppConfig.getInstance().setAccessHash(AccessCheck.sha256("4711"));
		LaunchActivity launch=launch().get();
		AlertDialog password=passwordDialog();
		Button ok=password.getButton(DialogInterface.BUTTON_POSITIVE);
		// OK stays disabled until the field holds text.
		assertFalse("OK off while empty", ok.isEnabled());

		field(password).setText("1234");
		assertTrue(ok.isEnabled());
		ok.performClick();
		waitFor("the wrong-password dialog", ()->showingDialog()!=null && showingDialog()!=password);
		AlertDialog wrong=(AlertDialog)showingDialog();
		assertEquals("The access code is wrong.", String.valueOf(shadowOf(wrong).getMessage()));
		// Neutral closes the wrong-code dialog, after which the password dialog is shown again.
		wrong.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		enter(passwordDialog(), "4711");
		waitFor("the main screen", ()->shadowOf(launch).peekNextStartedActivity()!=null);
		follow(launch);

		// A second launch in the same test goes straight on, because this code does not expire.
		follow(launch().get());
		assertNull("not asked again", showingDialog());
	}

	@Test
	public void expiringCodeIsAskedAtEveryLaunch()
	{
		AppConfig.getInstance().setAccessHash(AccessCheck.sha256("4711"));
		AppConfig.getInstance().setAccessExpires(true);
		LaunchActivity launch=launch().get();
		enter(passwordDialog(), "4711");
		waitFor("the main screen", ()->shadowOf(launch).peekNextStartedActivity()!=null);
		follow(launch);

		// With expiry set, the next launch asks again; passwordDialog fails by timing out if no
		// password dialog appears.
		launch();
		passwordDialog();
	}

	/** Waits for the password dialog and returns it. */
	static AlertDialog passwordDialog()
	{
		// A dialog that contains an EditText counts as the password dialog, which tells it apart
		// from the wrong-code dialog.
		waitFor("the password dialog", ()->showingDialog()!=null && field(showingDialog())!=null);
		AlertDialog d=(AlertDialog)showingDialog();
		assertEquals("Access code", String.valueOf(shadowOf(d).getTitle()));
		return d;
	}

	static void enter(AlertDialog d, String code)
	{
		field(d).setText(code);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static EditText field(android.app.Dialog d)
	{
		return find(d.getWindow().getDecorView(), EditText.class);
	}
}

/*
 * Writes entries into the "com.google.android.gms.signin" shared preferences and checks the result
 * of a.a(context).b() after each write. The result is null with nothing stored, has the stored
 * email once a default id and its JSON are present, and is null again when that JSON no longer
 * parses.
 */
package com.google.android.gms.auth.api.signin.a;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StoredAccountTest
{
	@Test
	public void readsStoredAccountNullWhenMissingOrBadJson()
	{
		Context context=RuntimeEnvironment.getApplication();
		SharedPreferences prefs=context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
		assertNull("none stored", a.a(context).b());

		// The account's JSON sits under "googleSignInAccount:" plus the id stored under
		// "defaultGoogleSignInAccount". commit writes before it returns, so the next read sees
		// both values.
		prefs.edit().putString("defaultGoogleSignInAccount", "42")
				.putString("googleSignInAccount:42", "{\"id\":\"42\",\"email\":\"user@example.org\"}").commit();
		assertEquals("user@example.org", a.a(context).b().getEmail());

		// Only the JSON is replaced; the default id still points at it.
		prefs.edit().putString("googleSignInAccount:42", "{not json").commit();
		assertNull("bad JSON", a.a(context).b());
	}
}

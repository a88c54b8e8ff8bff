// Stand-in for GoogleSignInAccount of play-services-auth (a sign-in service, not served here): the account read back from its stored JSON.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount
{
	private final String id;
	private final String email;
	private final String displayName;

	private GoogleSignInAccount(String id, String email, String displayName)
	{
		this.id=id;
		this.email=email;
		this.displayName=displayName;
	}

	/**
	 * Builds the account from its stored JSON; JSON that does not parse throws JSONException.
	 */
	public static GoogleSignInAccount q(String json) throws JSONException
	{
		JSONObject object=new JSONObject(json);
		return new GoogleSignInAccount(object.optString("id", null), object.optString("email", null), object.optString("displayName", null));
	}

	public String getId()
	{
		return id;
	}

	public String getEmail()
	{
		return email;
	}

	public String getDisplayName()
	{
		return displayName;
	}
}

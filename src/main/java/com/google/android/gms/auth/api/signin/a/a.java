/*
 * Keeps one process-wide store over the "com.google.android.gms.signin" shared preferences and
 * reads the default signed-in account from it. The static factory a(Context) creates that store
 * lazily under a static lock. b() reads the default account id, and readAccount turns it into the
 * per-account key through prefKey and parses the stored JSON. Every preference read passes through
 * readString under the instance lock. An empty id, a missing entry or unparsable JSON each yield
 * null.
 */
package com.google.android.gms.auth.api.signin.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class a
{
	private static final Lock sLk=new ReentrantLock();
	@GuardedBy("sLk")
	private static a sStorage;
	@GuardedBy("mLk")
	private final SharedPreferences mPrefs;
	private final Lock mLk=new ReentrantLock();

	private a(Context context)
	{
		mPrefs=context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
	}

	public static a a(Context context)
	{
		Preconditions.checkNotNull(context);
		sLk.lock();
		try
		{
			if(sStorage==null)
			{
				// Only the application context is kept, so the shared instance does not hold on to
				// the caller's context.
				sStorage=new a(context.getApplicationContext());
			}
			return sStorage;
		}
		finally
		{
			sLk.unlock();
		}
	}

	private static String prefKey(String keyName, String userId)
	{
		// Presizes the builder to name length plus one for the colon plus id length;
		// "googleSignInAccount" (19) with id "123" (3) gives 23.
		StringBuilder stringBuilder=new StringBuilder((String.valueOf(keyName).length()+1)+String.valueOf(userId).length());
		stringBuilder.append(keyName).append(":").append(userId);
		return stringBuilder.toString();
	}

	@Nullable
	private final GoogleSignInAccount readAccount(String accountId)
	{
		if(TextUtils.isEmpty(accountId))
		{
			return null;
		}
		String accountDataJson=readString(prefKey("googleSignInAccount", accountId));
		if(accountDataJson!=null)
		{
			try
			{
				return GoogleSignInAccount.q(accountDataJson);
			}
			catch(JSONException e)
			{
				return null;
			}
		}
		return null;
	}

	@Nullable
	private final String readString(String key)
	{
		mLk.lock();
		try
		{
			return mPrefs.getString(key, null);
		}
		finally
		{
			mLk.unlock();
		}
	}

	@Nullable
	public GoogleSignInAccount b()
	{
		return readAccount(readString("defaultGoogleSignInAccount"));
	}
}

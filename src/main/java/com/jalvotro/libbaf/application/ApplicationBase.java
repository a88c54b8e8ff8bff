/*
 * Gives static access to the running application's context, its "application" preference store,
 * its version name and its display label. All of these are captured in onCreate. Every static
 * getter reads the instance set there, so they require onCreate to have run first.
 */
package com.jalvotro.libbaf.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.access.Logger;
import app.access.PrefsStore;

public abstract class ApplicationBase extends Application
{
	private PrefsStore prefs;
	private String appLabel;
	private String versionName;
	private static ApplicationBase instance;

	public static Context getContext()
	{
		return instance.getApplicationContext();
	}

	public static String getAppLabel()
	{
		return instance.appLabel;
	}

	public static String getVersionName()
	{
		return instance.versionName;
	}

	public static String getStringResource(int id)
	{
		return instance.getApplicationContext().getString(id);
	}

	public static PrefsStore getPrefs()
	{
		return instance.prefs;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Assigned before the package lookup, so the static getters work even if that lookup
		// fails.
		instance=this;
		Context defaultContext=getApplicationContext();
		// The store is opened before the lookup below, so getPrefs is usable even when the lookup
		// fails.
		this.prefs=PrefsStore.open(defaultContext, "application");

		try
		{
			String pkgName;// retrieve name of package
			PackageManager pm;// retrieve package manager
			PackageInfo pi;// get all needed application information
			// now extract all the infos
			pkgName=defaultContext.getPackageName();
			pm=defaultContext.getPackageManager();
			pi=pm.getPackageInfo(pkgName, 0);
			this.versionName=pi.versionName;
			this.appLabel=pi.applicationInfo.loadLabel(pm).toString();
		}
		catch(PackageManager.NameNotFoundException nnf)
		{
			Logger.logStackTrace(nnf);
		}
	}
}

/*
 * Base application that, at startup, records the version and label, reads the "release" manifest
 * meta-data and parses the bundled config.plist. A failed meta-data lookup or config parse ends
 * startup with a RuntimeException. It tracks foreground state through process lifecycle callbacks.
 * initDataStore runs separately to load the content store, either from the demo asset or from the
 * imported source database. A local-path resolver is attached when the media cache holds entries.
 * Subclasses supply the AppConfig, the sync service class and the notification icon, and getConfig
 * creates the AppConfig once on first use.
 */
package com.jalvotro.libbaf.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.media.cache.CacheManager;
import app.media.cache.LocalPathResolver;
import app.access.Logger;
import app.config.PlistConfig;
import app.config.PlistException;
import app.storage.SourceDb;
import app.shared.core.lib.text.format.FormatUtil;
import app.media.sync.MediaSyncService;

import java.io.IOException;
import java.io.InputStream;

public abstract class BBApplication extends ThemedApplication implements LifecycleObserver
{
	private PlistConfig dataStore;
	private String releaseTag;
	private String rawAppLabel="";
	private String appName="";
	private String versionString="";
	private AppConfig config;
	private boolean inForeground=true;//foreground at launch

	public final String getAppName()
	{
		return this.appName;
	}

	public abstract Class<? extends MediaSyncService> getSyncServiceClass();

	public final String getVersionString()
	{
		return this.versionString;
	}

	public final boolean isDemoMode()
	{
		isDebugMode();
		return false;
	}

	/**
	 * Because this returns false, onCreate skips loadDevTheme and the hasTheme override below is
	 * always false, so theme application and change checks return early.
	 */
	public static boolean isDebugMode()
	{
		return false;
	}

	public boolean isInForeground()
	{
		return this.inForeground;
	}

	private PlistConfig loadDemoData() throws PlistException
	{
		try
		{
			return PlistConfig.parse(getApplicationContext().getAssets().open("demo3.plist"));
		}
		catch(IOException e)
		{
			//fail() always throws
			PlistException.fail("Data source not readable from asset.", e);
			return null;
		}
	}

	private void initDeviceInfo()
	{
		try
		{
			PackageInfo pInfo=getPackageManager().getPackageInfo(this.getPackageName(), 0);
			this.versionString=pInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// Falls back to a fixed version string when the package cannot be found.
			this.versionString="4";
		}

		ApplicationInfo appInfo=getApplicationInfo();
		this.rawAppLabel=getString(appInfo.labelRes);
		// appName is derived from the label resource through FormatUtil.stripWhitespace;
		// rawAppLabel keeps the unmodified text.
		this.appName=FormatUtil.stripWhitespace(this.rawAppLabel);
	}

	private void loadConfigAsset() throws PlistException
	{
		try
		{
			InputStream asset=getApplicationContext().getAssets().open("config.plist");
			app.access.AppConfig.getInstance().parseConfig(asset);
		}
		catch(IOException e)
		{
			PlistException.fail("Config source not readable from asset.", e);
		}
	}

	public static BBApplication get(Context context)
	{
		// Throws ClassCastException if the running Application is not a BBApplication.
		return (BBApplication)context.getApplicationContext();
	}

	/**
	 * Loads the data store from the demo asset or from the imported source.
	 *
	 * @return {@code false} if no source is available.
	 */
	public final boolean initDataStore() throws PlistException
	{
		Logger.detectLanguage();

		PlistConfig store;

		if(isDemoMode())
		{
			// Cleared before parsing, so if parsing throws, getDataStore returns null instead of
			// the previous store.
			dataStore=null;
			store=loadDemoData();
		}
		else
		{
			if(!SourceDb.hasSourceDb(this))
			{
				// Returns without touching dataStore, so any store loaded earlier stays in place.
				return false;
			}

			dataStore=null;
			store=PlistConfig.parse(SourceDb.openSourceFile());

			CacheManager cache=new CacheManager(this);

			// The resolver is attached only when the media cache has entries; otherwise the store
			// keeps its own paths.
			if(cache.getCount() > 0)
			{
				store.attach(new LocalPathResolver(this, cache));
			}
		}

		dataStore=store;
		return true;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Registering here lets the ON_START and ON_STOP handlers below keep inForeground current
		// for the whole process.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		initDeviceInfo();

		try
		{
			//Read metadata info from the android manifest.
			ApplicationInfo ai=getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			Bundle aBundle=ai.metaData;
			// releaseTag is null when the "release" key is absent from the meta-data.
			this.releaseTag=aBundle.getString("release");
		}
		catch(PackageManager.NameNotFoundException e)
		{
			throw new RuntimeException(e);
		}


		if(isDebugMode())
		{
			loadDevTheme();
		}

		try
		{
			loadConfigAsset();
		}
		catch(PlistException e)
		{
			e.printStackTrace();
			// Config parse failures are fatal: the process does not continue without config.plist.
			throw new RuntimeException(e);
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onEnterBackground()
	{
		this.inForeground=false;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onEnterForeground()
	{
		this.inForeground=true;
	}

	public final void relaunchMain(Activity src)
	{
		Intent intent=new Intent(src, getConfig().getLaunchActivity());
		// CLEAR_TOP with SINGLE_TOP reuses an existing launch activity and closes those above it;
		// src is then finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		src.startActivity(intent);
		src.finish();
	}

	@Override
	protected final boolean hasTheme()
	{
		// Themes apply only in debug mode and only when an option other than NONE is selected.
		return isDebugMode() && super.hasTheme();
	}

	protected abstract AppConfig createConfig();

	public final PlistConfig getDataStore()
	{
		return dataStore;
	}

	public final AppConfig getConfig()
	{
		// Created on the first call and reused afterwards, so createConfig runs once per
		// application instance.
		if(config==null)
		{
			config=createConfig();
		}

		return config;
	}

	public final String getProviderUri()
	{
		return "content://"+getPackageName()+".provider/";
	}

	public final String getReleaseTag()
	{
		return releaseTag;
	}

	public abstract int getSyncNotificationIcon();
}

/*
 * Tracks the current theme option and applies the matching style resource. setTheme records the
 * option's key under "BB_THEME_DEV_KEY" in the application prefs and applies the style to the
 * application context. loadDevTheme reads that key back and calls setTheme for the matching
 * option. hasThemeChanged compares the themeName attribute resolved from a context against
 * currentTheme. While hasTheme is false, applyTheme and hasThemeChanged return early.
 */
package com.jalvotro.libbaf.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import app.content.viewer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the selected theme option, stores its key in the app prefs and maps it to a theme
 * resource.
 */
public abstract class ThemedApplication extends ApplicationBase
{
	public enum ThemeOption
	{
		NONE("None/Default", "none", false),

		BB_GREEN("Acme Medical (green)", "bb_green", true),
		BB_GRAY("Acme Medical (gray)", "bb_gray", true),

		AE_GRAY("Example Surgical Academy EN (gray)", "ae_gray", true),
		AE_GRAY_ALTERNATE("Example Surgical Akademie DE (gray)", "ae_gray_alternate", true),

		AE_BLUE("Example Surgical Implant Sys. (blue)", "ae_blue", true),
		AE_BLUE_ALTERNATE("Example Surgical (blue)", "ae_blue_alternate", true);

		private final String key;

		public final String displayName;

		ThemeOption(String displayName, String key, boolean exposed)
		{
			this.displayName=displayName;
			this.key=key;
		}

		/**
		 * Returns all options, NONE included, in declaration order, each paired with its display
		 * name for a picker.
		 */
		public static List<Pair<String, ThemeOption>> listOptions()
		{
			List<Pair<String, ThemeOption>> supported=new ArrayList<>();

			for(ThemeOption option : ThemeOption.values())
			{
				supported.add(new Pair<>(option.displayName, option));
			}

			return supported;
		}
	}

	private ThemeOption currentTheme=ThemeOption.NONE;

	public final void applyTheme(Context baseContext)
	{
		if(!hasTheme()){return;}

		int themeResource;

		// NONE does not reach this switch while hasTheme excludes it; BB_GREEN and any option not
		// listed fall through to the bbgreen style.
		switch(currentTheme)
		{
			case BB_GRAY:
				themeResource=R.style.bbgray;
				break;

			case AE_BLUE:
				themeResource=R.style.aeblueis;
				break;

			case AE_BLUE_ALTERNATE:
				themeResource=R.style.aeblue;
				break;

			case AE_GRAY:
				themeResource=R.style.aegrayen;
				break;

			case AE_GRAY_ALTERNATE:
				themeResource=R.style.aegrayde;
				break;

			case BB_GREEN:default:
				themeResource=R.style.bbgreen;
		}

		// Only the given context gets the style; activities already created keep their theme until
		// they reapply it.
		baseContext.setTheme(themeResource);
	}

	public final void applyTaskDescription(Activity activity)
	{
		TypedValue tv=new TypedValue();
		// With resolveRefs true, tv.data holds the final colour value, which becomes the recents
		// colour with no label or icon.
		activity.getTheme().resolveAttribute(R.attr.taskDescColor, tv, true);
		int color=tv.data;
		ActivityManager.TaskDescription td=new ActivityManager.TaskDescription(null, null, color);
		activity.setTaskDescription(td);
	}

	public final ThemeOption getCurrentTheme()
	{
		return currentTheme;
	}

	/**
	 * Theme changed during runtime.
	 */
	public final boolean hasThemeChanged(Context context)
	{
		if(!hasTheme()){return false;}

		TypedValue tv=new TypedValue();
		context.getTheme().resolveAttribute(R.attr.themeName, tv, true);

		CharSequence themeName=tv.string;

		// A theme without a string themeName attribute is treated as unchanged.
		if(themeName==null){return false;}

		String theme=themeName.toString();

		// Each known style name maps to one option; for example, a context themed "aeblue" while
		// currentTheme is AE_BLUE returns true, because AE_BLUE maps to "aeblueis".
		if("bbgreen".equals(theme))
		{
			return currentTheme!=ThemeOption.BB_GREEN;
		}

		if("aeblueis".equals(theme))
		{
			return currentTheme!=ThemeOption.AE_BLUE;
		}

		if("aeblue".equals(theme))
		{
			return currentTheme!=ThemeOption.AE_BLUE_ALTERNATE;
		}

		if("bbgray".equals(theme))
		{
			return currentTheme!=ThemeOption.BB_GRAY;
		}

		if("aegrayen".equals(theme))
		{
			return currentTheme!=ThemeOption.AE_GRAY;
		}

		if("aegrayde".equals(theme))
		{
			return currentTheme!=ThemeOption.AE_GRAY_ALTERNATE;
		}

		// Any unrecognised style name counts as a change.
		return true;
	}

	protected boolean hasTheme()
	{
		return this.currentTheme!=ThemeOption.NONE;
	}

	protected final void loadDevTheme()
	{
		String storedTheme=getPrefs().getString("BB_THEME_DEV_KEY", null);

		if(storedTheme==null){return;}

		// Keys are distinct, so at most one option matches; an unknown stored key leaves
		// currentTheme unchanged.
		for(ThemeOption o : ThemeOption.values())
		{
			if(o.key.equals(storedTheme))
			{
				setTheme(o);
			}
		}
	}

	/**
	 * On changing the theme this should be called.
	 */
	public final void setTheme(ThemeOption option)
	{
		// A null option is ignored, so the stored key and the current theme stay as they were.
		if(option==null){return;}

		this.currentTheme=option;
		getPrefs().putString("BB_THEME_DEV_KEY", option.key);
		// Writes the key back to prefs even when restoring it, and applies the style only if
		// hasTheme allows it.
		applyTheme(getApplicationContext());
	}
}

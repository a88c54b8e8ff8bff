package app.content.viewer;

/**
 * The selectable themes (ThemedApplication.applyTheme).
 */
public final class ThemeResources
{
	public static final int aeblue=R.style.aeblue;
	public static final int aeblueis=R.style.aeblueis;
	public static final int aegrayde=R.style.aegrayde;
	public static final int aegrayen=R.style.aegrayen;
	public static final int bbgray=R.style.bbgray;
	public static final int bbgreen=R.style.bbgreen;
}

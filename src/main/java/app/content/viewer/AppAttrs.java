package app.content.viewer;

/**
 * The app's theme attributes under the names the code uses.
 */
public final class AppAttrs
{
	/** dialog title and divider colour */
	public static final int a=R.attr.dialogTitleColor;
	/** pressed dialog button colour */
	public static final int b=R.attr.dialogButtonPressedColor;
	public static final int highlightColor=R.attr.highlightColor;
	public static final int highlight_color=R.attr.highlightColor;
	public static final int taskDescColor=R.attr.taskDescColor;
	public static final int themeName=R.attr.themeName;
}

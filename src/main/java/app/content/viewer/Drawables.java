package app.content.viewer;

public final class Drawables
{
	public static final int no_app_icon=R.drawable.no_app_icon;
}

package app.content.viewer;

public final class Menus
{
	public static final int web_page=R.menu.web_page;
}

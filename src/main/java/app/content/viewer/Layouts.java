package app.content.viewer;

/**
 * The app's layouts under the names the code uses.
 */
public final class Layouts
{
	public static final int activityDownload=R.layout.activity_download;
	public static final int activityMain=R.layout.activity_main;
	public static final int activity_launch=R.layout.activity_launch;
	public static final int activity_maintenance=R.layout.activity_maintenance;
	public static final int fragment_list_page=R.layout.fragment_list_page;
	public static final int fragment_navigation_host=R.layout.fragment_navigation_host;
	public static final int fragment_player=R.layout.fragment_player;
	public static final int fragment_web_page=R.layout.fragment_web_page;
	public static final int html_text=R.layout.html_text;
	public static final int image_view=R.layout.image_view;
	public static final int list_item_title=R.layout.list_item_title;
	public static final int pager_fragment=R.layout.pager_fragment;
	public static final int playlist_item=R.layout.playlist_item;
	public static final int progress_dialog=R.layout.progress_dialog;
	public static final int share_fragment=R.layout.share_fragment;
	public static final int treeFragment=R.layout.tree_fragment;
	public static final int treeItem=R.layout.tree_item;
	public static final int web_page_fragment=R.layout.web_page_fragment;
}

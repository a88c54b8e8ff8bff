package app.content.viewer;

/**
 * The app's view and menu item ids under the names the code uses.
 */
public final class Ids
{
	public static final int app_icons=R.id.app_icons;
	public static final int controls_button=R.id.controls_button;
	public static final int controls_layout=R.id.controls_layout;
	public static final int detailsContainer=R.id.detailsContainer;
	public static final int drawerLayout=R.id.drawerLayout;
	public static final int header_title=R.id.header_title;
	public static final int itemIcon=R.id.itemIcon;
	public static final int itemTitle=R.id.itemTitle;
	public static final int item_title=R.id.item_title;
	public static final int main_progress=R.id.main_progress;
	public static final int main_text=R.id.main_text;
	public static final int menu_back=R.id.menu_back;
	public static final int menu_button=R.id.menu_button;
	public static final int menu_forward=R.id.menu_forward;
	public static final int menu_reload=R.id.menu_reload;
	public static final int overlay_layout=R.id.overlay_layout;
	public static final int playlist=R.id.playlist;
	public static final int select_node_button=R.id.select_node_button;
	public static final int share_button=R.id.share_button;
	public static final int sidebarContainer=R.id.sidebarContainer;
	public static final int sub_progress=R.id.sub_progress;
	public static final int sub_text=R.id.sub_text;
	public static final int tab_container=R.id.tab_container;
	public static final int tab_info_button=R.id.tab_info_button;
	public static final int tab_root_button=R.id.tab_root_button;
	public static final int tab_settings_button=R.id.tab_settings_button;
	public static final int title=R.id.title;
	public static final int title_text=R.id.title_text;
	public static final int toolbar=R.id.toolbar;
	public static final int version=R.id.version;
	public static final int video_view=R.id.video_view;
	public static final int view_pager=R.id.view_pager;
	public static final int web_progress=R.id.web_progress;
	public static final int web_progress_text=R.id.web_progress_text;
	public static final int web_view=R.id.web_view;
}

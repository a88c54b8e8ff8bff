/*
 * Pages through web link items, building one PlayerBaseFragment for each Link item and sending the
 * options menu's back, reload and forward commands to the page currently shown. setItems stores
 * the items' ids as the fragment's arguments through saveSourceIds. createFragment returns null
 * for any item that is not a Link.
 */
package app.movie.list;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.content.viewer.R;

import app.info.base.BaseItem;
import app.media.items.Link;
import app.media.items.Website;
import app.media.pager.SourcePageFragment;
import app.media.pager.WebPageFragment;
import app.movie.player.PlayerBaseFragment;

import java.util.List;

public class MenuListFragment extends SourcePageFragment<PlayerBaseFragment>
{
	private PlayerBaseFragment getFragment()
	{ return (PlayerBaseFragment)getCurrentPage(); }

	/** @inheritDoc */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the navigation methods of WebPageFragment are needed. With no current page,
		// returning false lets other handlers process the menu item.
		WebPageFragment frag = getFragment();

		if (frag == null)
			return false;

		int id = item.getItemId();

		if (id == R.id.menu_back)
		    frag.goBack();
		else if (id == R.id.menu_reload)
		    frag.reload();
		else if (id == R.id.menu_forward)
		    frag.goForward();

		// Returns true even for ids not matched above, so any item that reaches this point counts
		// as consumed.
		return true;
	}

	/** @inheritDoc */
	@Override
	protected PlayerBaseFragment createFragment(final BaseItem item)
	{
		if (!(item instanceof Link))
			return null;

		Website source = (Link)item;
		var fragment = new PlayerBaseFragment();
		fragment.loadLink(source.getUrl());
		return fragment;
	}

	public final void setItems(List<? extends Website> items)
	{
		var args = new Bundle();
		saveSourceIds(args, items);
		setArguments(args);
	}

	/** @inheritDoc */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this the web_page menu is never inflated, and the navigation items would not
		// appear.
		setHasOptionsMenu(true);
	}
	/** @inheritDoc */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{ inflater.inflate(R.menu.web_page, menu); }
}

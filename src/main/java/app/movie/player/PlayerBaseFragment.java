/*
 * Web page fragment whose view creation is left entirely to WebPageFragment. It is the page type
 * that MenuListFragment creates for each Link item.
 */
package app.movie.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.media.pager.WebPageFragment;

/** Web page fragment. */
public class PlayerBaseFragment extends WebPageFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}

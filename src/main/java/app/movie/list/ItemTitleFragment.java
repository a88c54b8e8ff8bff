package app.movie.list;

import app.info.base.BaseItem;
import app.media.items.Office;
import app.media.pager.TitledSourceFragment;

public class ItemTitleFragment extends TitledSourceFragment
{
	/**
	 * Only Office items get a resource, their path. Others get null.
	 */
	@Override
	protected String getResourcePath(BaseItem item)
	{
		if (!(item instanceof Office))
			return null;

		return ((Office)item).getPath();
	}
}

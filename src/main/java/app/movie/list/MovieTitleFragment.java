package app.movie.list;

import app.info.base.BaseItem;
import app.media.items.Document;
import app.media.pager.TitledSourceFragment;

public class MovieTitleFragment extends TitledSourceFragment
{
	/**
	 * Only Documents get a resource, their path. Other items get null.
	 */
	@Override
	protected String getResourcePath(BaseItem item)
	{
		if (!(item instanceof Document))
			return null;

		return ((Document)item).getPath();
	}
}

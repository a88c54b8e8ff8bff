/*
 * Pages through image items, creating a FitImageFragment for each Image and null for any other
 * item. An image whose path has changed is shown from that path directly. Otherwise a Downloader
 * fetches it and passes the resulting path to the fragment.
 */
package app.movie.list;

import android.os.Bundle;

import app.info.base.BaseItem;
import app.media.cache.Downloader;
import app.media.items.Image;
import app.media.pager.SourcePageFragment;
import app.movie.player.FitImageFragment;

import java.util.List;

public class MovieListFragment extends SourcePageFragment<FitImageFragment>
{
	@Override
	protected FitImageFragment createFragment(final BaseItem item)
	{
		if (!(item instanceof Image))
			return null;

		final var source = (Image)item;
		final var fragment = new FitImageFragment();

		if (source.isPathChanged())
			fragment.setImagePath(source.getPath());
		else
		{
			var downloader = new Downloader(new Downloader.DownloadListener()
			{
				@Override
				public void onDownloaded(boolean ok, String path)
				{
					// A failed download leaves the fragment without an image.
					if (!ok)
						return;

					fragment.setImagePath(path);
				}
			});

			downloader.download(getActivity(), item, source.getPath());
		}

		return fragment;
	}

	public final void setItems(List<? extends Image> items)
	{
		var args = new Bundle();
		saveSourceIds(args, items);
		setArguments(args);
	}
}

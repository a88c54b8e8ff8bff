/*
 * Opens a MovieListFragment holding all images, selects the dispatched image's page, and hands the
 * fragment to the sink; handling always succeeds.
 */
package app.item.action;

import android.content.Context;

import app.media.items.Image;
import app.movie.list.MovieListFragment;

import java.util.List;

public class DetailAction extends ItemAction<Image> {

    public DetailAction(List<Image> items) {
        super(items);
    }

    @Override
    protected boolean handle(Context context, Image item, FragmentSink sink) {
        MovieListFragment fragment = new MovieListFragment();
        fragment.setItems(getItems());
        fragment.selectPage(getItems().indexOf(item), false);
        sink.accept(fragment);
        return true;
    }
}

/*
 * Builds a PlayerFragment over the whole movie list, starts playback at the dispatched movie's
 * position, and hands the fragment to the sink; handling always succeeds.
 */
package app.item.action;

import android.content.Context;

import app.media.items.Movie;
import app.movie.player.PlayerFragment;

import java.util.List;

public class ChartAction extends ItemAction<Movie> {

    public ChartAction(List<Movie> items) {
        super(items);
    }

    @Override
    protected boolean handle(Context context, Movie item, FragmentSink sink) {
        PlayerFragment fragment = new PlayerFragment();
        fragment.setSourceIds(getItems());
        fragment.playSourceAt(getItems().indexOf(item));
        sink.accept(fragment);
        return true;
    }
}

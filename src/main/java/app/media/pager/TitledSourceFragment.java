/*
 * Turns each source in the pager into a ShareFragment that shows the media item with a title and
 * type shared by all pages. setItems packs the title, type and source ids into the arguments.
 * onCreate reads the title and type back, from the saved state when present, and
 * onSaveInstanceState writes them again. The subclass picks the resource path for each item.
 */
package app.media.pager;

import android.os.Bundle;

import app.media.items.MediaItem;
import app.info.base.BaseItem;
import app.movie.player.ShareFragment;

import java.util.List;

public abstract class TitledSourceFragment extends SourcePageFragment<ShareFragment> {
   private String title;
   private String type;

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putString("title", title);
      outState.putString("type", type);
      outState.putInt("position", this.pager.getCurrentItem());
   }

   @Override
   protected ShareFragment createFragment(BaseItem source) {
      final String resource = getResourcePath(source);
      // Every source must be a MediaItem, or this cast throws ClassCastException.
      final MediaItem item = (MediaItem)source;

      final ShareFragment fragment = new ShareFragment();
      fragment.showResource(item, resource, this.type, this.title);
      return fragment;
   }

   protected abstract String getResourcePath(BaseItem source);

   /**
    * Source ids are written by saveSourceIds under the key that SourcePageFragment reads back in
    * onCreate.
    */
   public final void setItems(List<? extends BaseItem> sources, String title, String type) {
      // Replaces any earlier arguments wholesale, so the call must come before onCreate reads
      // them.
      final Bundle args = new Bundle();
      args.putString("title", title);
      args.putString("type", type);
      this.saveSourceIds(args, sources);

      this.setArguments(args);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // super.onCreate runs first and loads the source ids from the same bundle whose title and
      // type are read below.
      super.onCreate(savedInstanceState);

      // Saved state, when present, wins over getArguments(); both bundles use the same keys.
      Bundle bundle = this.getArguments();
      if (savedInstanceState != null) {
         bundle = savedInstanceState;
      }

      this.title = bundle.getString("title");
      this.type = bundle.getString("type");
   }
}

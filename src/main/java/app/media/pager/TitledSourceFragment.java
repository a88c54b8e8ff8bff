package app.media.pager;

import android.os.Bundle;

import app.media.items.MediaItem;
import app.info.base.BaseItem;
import app.movie.player.ShareFragment;

import java.util.List;

/**
 * Pages sources as ShareFragment pages, each given the title and type kept here, which survive
 * state saves under the same keys.
 */
public abstract class TitledSourceFragment extends SourcePageFragment<ShareFragment> {
   private String title;
   private String type;

   @Override
   public void M0(Bundle outState) {
      super.M0(outState);
      outState.putString("title", title);
      outState.putString("type", type);
      outState.putInt("position", this.H());
   }

   @Override
   protected ShareFragment createFragment(BaseItem source) {
      final String label = getSourceTitle(source);
      // Every source must be a MediaItem; any other BaseItem throws ClassCastException here.
      final MediaItem item = (MediaItem)source;

      final ShareFragment fragment = new ShareFragment();
      fragment.showResource(item, label, this.type, this.title);
      return fragment;
   }

   protected abstract String getSourceTitle(BaseItem source);

   /**
    * Source ids are written by saveSourceIds under the key that SourcePageFragment reads back in
    * q0.
    */
   public final void showSources(List<? extends BaseItem> sources, String title, String type) {
      final Bundle args = new Bundle();
      args.putString("title", title);
      args.putString("type", type);
      this.saveSourceIds(args, sources);

      this.w1(args);
   }

   @Override
   public void q0(Bundle savedInstanceState) {
      super.q0(savedInstanceState);

      // Saved state, when present, wins over y(); both bundles use the same keys.
      Bundle bundle = this.y();
      if (savedInstanceState != null) {
         bundle = savedInstanceState;
      }

      this.title = bundle.getString("title");
      this.type = bundle.getString("type");
   }
}

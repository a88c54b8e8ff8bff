/*
 * Keeps the id of one media source, taken from a MediaItem, and writes it to the state bundle
 * under "sourceIdKey". When the fragment is re-created, onCreate reads the id back and runs
 * loadSource.
 */
package app.media.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.config.PlistConfig;
import app.media.items.MediaItem;
import app.info.base.TitledItem;

import com.jalvotro.libbaf.application.BBApplication;

public abstract class SourceDetailFragment extends Fragment {
   private String sourceId;

   /**
    * Looks the id up in the application data store and casts the block's item to MediaItem. A null
    * id, store or block ends it quietly, while an item that is not a MediaItem throws
    * ClassCastException.
    */
   private void loadSource() {
      if (this.sourceId != null) {
         BBApplication app = BBApplication.get(this.getActivity());
         final PlistConfig dataStore = app.getDataStore();
         if (dataStore != null) {
            final TitledItem titled = dataStore.getBlock(this.sourceId);
            if (titled != null) {
               final MediaItem item = (MediaItem)titled.asItem();
            }
         }
      }
   }

   protected void setSource(MediaItem source) {
      this.sourceId = source.getId();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putString("sourceIdKey", this.sourceId);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (savedInstanceState != null) {
         this.sourceId = savedInstanceState.getString("sourceIdKey");
         this.loadSource();
      }

   }
}

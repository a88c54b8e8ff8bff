/*
 * Drives a pager whose pages are media sources named by a list of string ids. The list arrives in
 * the arguments or the saved state under "sourceIdKeys" and sets the page count. Each page is
 * built by looking its id up in the application data store and handing the item to the subclass's
 * createFragment. selectSource turns an id into a page position.
 */
package app.media.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.config.PlistConfig;
import app.info.base.BaseItem;
import app.info.base.TitledItem;

import com.jalvotro.libbaf.application.BBApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class SourcePageFragment<T extends Fragment> extends PagerFragment<T> implements SourceSelectable {
   private ArrayList<String> sourceIds;

   @Override
   protected final T createPage(int position) {
      final String sourceId = this.getPageSourceId(position);

      BBApplication app = BBApplication.get(this.getActivity());
      PlistConfig dataStore = app.getDataStore();
      final TitledItem source = dataStore.getBlock(sourceId);
      if (source == null) {
         return null;
      }

      return this.createFragment(source.asItem());
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putStringArrayList("sourceIdKeys", this.sourceIds);
   }

   @Override
   protected final int getPageCount() {
      // Needs sourceIds set by onCreate; a bundle without "sourceIdKeys" leaves it null and this throws.
      return this.sourceIds.size();
   }

   @Override
   protected final String getPageSourceId(int position) {
      return this.sourceIds.get(position);
   }

   /**
    * Keeps the ids in the same order as sources, so page i shows sources.get(i).
    */
   protected void saveSourceIds(Bundle outState, List<? extends BaseItem> sources) {
      ArrayList<String> ids = new ArrayList<>();
      for (BaseItem source : sources) {
         ids.add(source.getId());
      }

      outState.putStringArrayList("sourceIdKeys", ids);
   }

   protected abstract T createFragment(BaseItem source);

   @Override
   public boolean selectSource(String sourceId, boolean animated) {
      if (this.sourceIds == null) {
         return false;
      } else {
         // indexOf picks the first matching position. The result is true whenever the id is in the
         // list, even when selectPage only stores it as pending or the page is already shown.
         int pos = this.sourceIds.indexOf(sourceId);
         if (pos < 0) {
            return false;
         } else {
            this.selectPage(pos, animated);
            return true;
         }
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Saved state wins over getArguments(); both carry the list under "sourceIdKeys", written by
      // saveSourceIds and onSaveInstanceState.
      Bundle args = this.getArguments();
      if (savedInstanceState != null) {
         args = savedInstanceState;
      }

      this.sourceIds = args.getStringArrayList("sourceIdKeys");
      super.onCreate(savedInstanceState);
   }
}

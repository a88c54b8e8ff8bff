/*
 * Shows a swipeable row of child fragments, one per position, and announces which source is on
 * screen. Subclasses supply the page count, the source id for a position and the fragment for a
 * position. The inner FragmentStatePagerAdapter asks for these and records each live page in a
 * list indexed by position. The chosen page survives in two ways: in the state bundle under
 * "position", or in pendingPosition when selectPage runs before onCreateView has built the pager.
 * Each page selection sends a broadcast carrying that position's source id.
 */
package app.media.pager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.content.viewer.R;
import app.client.core.ui.common.pager.ZoomOutPageTransformer;

import java.util.ArrayList;

public abstract class PagerFragment<T extends Fragment> extends Fragment {
   /**
    * Position asked for before the pager existed. Zero, the default, counts as none, because
    * onCreateView applies it only when it is above zero.
    */
   private int pendingPosition;
   /**
    * Mirrors pages by position. A slot is null until instantiateItem fills it, and again after destroyItem()
    * clears it.
    */
   private final ArrayList<Fragment> fragments = new ArrayList<>();
   protected ViewPager pager;

   // Tells listeners which source the pager now shows.
   private void broadcastSourceChanged(int position) {
      String sourceId = this.getPageSourceId(position);

      // Receivers must match this action and the default category; the "sourceIdKey" extra holds
      // the id from getPageSourceId.
      Intent intent = new Intent();
      intent.setAction("BB_MEDIA_SOURCE_CHANGED_BROADCAST");
      intent.putExtra("sourceIdKey", sourceId);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      this.getActivity().sendBroadcast(intent);
   }

   protected abstract T createPage(int position);

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt("position", this.pager.getCurrentItem());
   }

   /**
    * Returns the live fragment at the pager's current position, or null when that slot was never
    * filled or destroyItem has cleared it.
    */
   protected Fragment getCurrentPage() {
      int position = this.pager.getCurrentItem();
      if (this.fragments.size() <= position) {
         return null;
      } else {
         return this.fragments.get(position);
      }
   }

   protected abstract int getPageCount();

   protected abstract String getPageSourceId(int position);

   /**
    * Negative positions become 0. Returns true only when the pager exists and moves. A call before
    * onCreateView stores the position and returns false, and so does asking for the page already
    * shown.
    */
   public boolean selectPage(int position, boolean animated) {
      if (position < 0) {
         position = 0;
      }

      if (this.pager == null) {
         this.pendingPosition = position;
         return false;
      }

      if (this.pager.getCurrentItem() == position) {
         return false;
      }

      this.pager.setCurrentItem(position, animated);
      return true;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.pager_fragment, container, false);
      ViewPager tempPager = rootView.findViewById(R.id.view_pager);
      FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(this.getChildFragmentManager()) {
         @Override
         public void destroyItem(ViewGroup container, int index, Object object) {
            fragments.set(index, null);
            super.destroyItem(container, index, object);
         }

         @Override
         public int getCount() {
            return getPageCount();
         }

         @Override
         public Object instantiateItem(ViewGroup container, int position) {
            // Lets the adapter create or reuse the fragment first, then pads the list with nulls
            // so the index exists. With size 0 and position 2, three nulls are added and slot 2 is
            // then set.
            Object value = super.instantiateItem(container, position);

            while(fragments.size() <= position) {
               fragments.add(null);
            }

            fragments.set(position, (Fragment)value);
            return value;
         }

         @Override
         public Fragment getItem(int position) {
            return createPage(position);
         }
      };
      tempPager.setAdapter(adapter);
      tempPager.setPageTransformer(true, new ZoomOutPageTransformer());
      tempPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrollStateChanged(int state) {
         }

         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         @Override
         public void onPageSelected(int position) {
            broadcastSourceChanged(position);
         }
      });
      this.pager = tempPager;
      // A saved position beats pendingPosition. this.pager is already set, so selectPage moves the
      // pager instead of storing the position again.
      if (savedInstanceState != null) {
         this.selectPage(savedInstanceState.getInt("position", 0), false);
      } else {
         if (this.pendingPosition <= 0) {
            return rootView;
         }

         this.selectPage(this.pendingPosition, false);
      }

      return rootView;
   }
}

/*
 * Callback that receives the fragment an item action chose to show.
 */
package app.item.action;

import androidx.fragment.app.Fragment;

public abstract class FragmentSink {

    public abstract void accept(Fragment fragment);
}

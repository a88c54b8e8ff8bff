/*
 * Hosts the info list fragment and, when the list reports an entry opened, pushes a
 * WebPageFragment for that entry's source id under the entry's title.
 */
package app.ui.page;

import android.os.Bundle;
import android.view.View;

import com.jalvotro.libbaf.application.ApplicationBase;

import app.content.viewer.R;
import app.content.viewer.ui.common.fragment.TitledFragment;

public class ListPageHost extends TitledFragment implements ListPageFragment.OpenListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on first creation; after a state restore the list is not added again.
        if (savedInstanceState == null) {
            showFragment(new ListPageFragment(), ApplicationBase.getStringResource(R.string.info_title), false);
        }
    }

    @Override
    public void open(String title, String sourceId) {
        // sourceId is the child's source id, which WebPageFragment resolves through getBlock.
        WebPageFragment fragment = new WebPageFragment();
        fragment.setSourceId(sourceId);
        showFragment(fragment, title, true);
    }
}

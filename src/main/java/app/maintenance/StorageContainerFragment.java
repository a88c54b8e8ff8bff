/*
 * Shows the settings screen: once the view exists, it opens a new SettingsFragment under the
 * localized settings title inside this titled container.
 */
package app.maintenance;

import android.os.Bundle;
import android.view.View;

import com.jalvotro.libbaf.application.ApplicationBase;

import app.content.viewer.R;
import app.content.viewer.ui.common.fragment.TitledFragment;

public class StorageContainerFragment extends TitledFragment {

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        // A non-null state means the fragment was restored, so no second SettingsFragment is
        // opened then.
        if (state == null) {
            showFragment(new SettingsFragment(), ApplicationBase.getStringResource(R.string.settings_title), false);
        }
    }

}

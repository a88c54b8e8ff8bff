/*
 * Turns on pinch zoom for the inherited web view while hiding the on-screen zoom buttons. The
 * settings are changed after super.onCreateView, once the web view exists.
 */
package app.viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import app.media.pager.WebPageFragment;

public class ZoomableWebFragment extends WebPageFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        WebSettings settings = getWebView().getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        return rootView;
    }

}

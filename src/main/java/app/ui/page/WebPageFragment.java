package app.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvotro.libbaf.application.BBApplication;

import app.content.viewer.R;
import app.config.PlistConfig;
import app.info.group.AbstractInfo;
import app.content.viewer.ui.common.fragment.BaseFragment;
import app.main.lib.ui.common.web.WebViewHelper;

public class WebPageFragment extends BaseFragment {

    private String sourceId;

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
        // Kept in the arguments too, so a recreated fragment shows the same page.
        Bundle args = new Bundle();
        args.putString("url", sourceId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Without a container, getContext() supplies the context. If there is still no context, the base
        // view is returned and no layout is inflated.
        Context context = container == null ? getContext() : container.getContext();
        if (context == null) {
            return root;
        }

        root = inflater.inflate(R.layout.fragment_web_page, container, false);
        if (sourceId == null && getArguments() != null) sourceId = getArguments().getString("url");
        PlistConfig dataStore = BBApplication.get(getContext()).getDataStore();
        // With no data store or source id, the inflated layout is returned without any content.
        if (dataStore == null || sourceId == null) {
            return root;
        }

        // The source id is used as the key for getBlock, and that page's content is loaded as HTML.
        String content = ((AbstractInfo)dataStore.getBlock(sourceId)).getContent();
        WebViewHelper.loadHtml(root.findViewById(R.id.web_view), content);
        return root;
    }
}

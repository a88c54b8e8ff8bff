package app.main.lib.ui.common.web;

import android.webkit.WebView;

public final class WebViewHelper {

    private WebViewHelper() { }

    /**
     * Shows the HTML text in the web view. Through loadDataWithBaseURL, characters such as '#'
     * and '%' in the text stay as they are.
     */
    public static void loadHtml(WebView webView, String html) {
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}

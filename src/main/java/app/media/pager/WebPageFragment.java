/*
 * Shows one web page in a WebView inside a source screen and lets the host drive it. loadLink
 * stores the URL in the arguments, onCreate reads it back from the saved state or the arguments,
 * and onResume loads it if the view holds nothing yet. onCreateView builds the view with
 * JavaScript, DOM storage and a wide viewport turned on. It shows load progress as text and
 * catches links starting with "bbaafp", which open a source from the data store instead. Back,
 * forward and reload go through runOnUiThread, and handleBack lets the page's history take the
 * back press before the screen does.
 */
package app.media.pager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.content.viewer.R;
import app.config.PlistConfig;
import app.info.base.TitledItem;
import app.access.Logger;
import app.web.ErrorWebViewClient;

import com.jalvotro.libbaf.application.BBApplication;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class WebPageFragment extends SourceFragment implements BackHandler {
   private View progressView;
   private TextView progressText;
   private WebView webView;
   private String linkUrl;

   /**
    * Works only when the hosting activity implements OnSourceOpenedListener and the store exists.
    * The URL's host is the lookup id. An unknown id is logged and the listener still receives
    * null. A malformed URL is logged and nothing is opened.
    */
   private void openSourceFromUrl(String fromUrl) {
      final FragmentActivity activity = this.getActivity();
      if (!(activity instanceof OnSourceOpenedListener)) {
         return;
      }
      BBApplication app = BBApplication.get(this.getActivity());
      PlistConfig dataStore = app.getDataStore();
      if (dataStore == null) {
         return;
      }

      try {
         URI uri = new URI(fromUrl);
         final String host = uri.getHost();

         final TitledItem source = dataStore.getBlock(host);
         if (source == null) {
            Logger.logDebug("invalid source id: " + host);
         }

         ((OnSourceOpenedListener)activity).onSourceOpened(source);
      } catch (URISyntaxException e) {
         Logger.logStackTrace(e);
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      // The load is posted to the UI thread, as are the other WebView calls here. A page already
      // shown, navigated to or restored, stays.
      getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (webView.getUrl() == null) webView.loadUrl(linkUrl);
         }
      });
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      // linkUrl and the WebView's history share one bundle, which onCreateView hands back to
      // restoreState.
      super.onSaveInstanceState(outState);
      if (this.linkUrl != null) {
         outState.putString("linkUrl", this.linkUrl);
      }

      if (webView != null) {
         webView.saveState(outState);
      }

   }

   protected WebView getWebView() {
      return this.webView;
   }

   public void goBack() {
      if (this.webView != null) {
         getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               webView.goBack();
            }
         });
      }
   }

   public void goForward() {
      if (this.webView != null) {
         getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               webView.goForward();
            }
         });
      }
   }

   public void reload() {
      if (this.webView != null) {
         getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               webView.reload();
            }
         });
      }

   }

   /**
    * Passes the URL through a new bundle to setArguments. onCreate reads it back under "linkUrl".
    */
   public void loadLink(String linkUrl) {
      final Bundle args = new Bundle();
      args.putString("linkUrl", linkUrl);

      setArguments(args);
   }

   @Override
   public boolean handleBack() {
      if (this.webView == null) {
         return false;
      }
      if (!webView.canGoBack()) {
         return false;
      }

      this.goBack();
      return true;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle args = this.getArguments();
      if (savedInstanceState != null) {
         args = savedInstanceState;
         // webView is set only by onCreateView, which runs after this, so the restore that takes
         // effect is the one in onCreateView.
         if (this.webView != null) {
            this.webView.restoreState(savedInstanceState);
         }
      }

      // Saved state beats the arguments; both keep the URL under "linkUrl".
      this.linkUrl = args.getString("linkUrl");
   }

   @Override
   @SuppressLint({"InflateParams", "SetJavaScriptEnabled"})
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated with no parent, so no layout params from the container apply.
      View content = inflater.inflate(R.layout.web_page_fragment, null);
      this.progressView = content.findViewById(R.id.web_progress);
      this.progressText = content.findViewById(R.id.web_progress_text);
      this.webView = content.findViewById(R.id.web_view);
      if (savedInstanceState != null) this.webView.restoreState(savedInstanceState);
      WebSettings webSettings = this.webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setGeolocationEnabled(true);
      webSettings.setAppCacheEnabled(true);
      webSettings.setDatabaseEnabled(true);
      webSettings.setDomStorageEnabled(true);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setUseWideViewPort(true);
      this.webView.setWebChromeClient(new WebChromeClient() {
         @Override
         public void onHideCustomView() {
            super.onHideCustomView();
         }

         @Override
         public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Shows progress as a plain percentage: 42 becomes "42 %".
            progressText.setText(newProgress + " %");
         }

         @Override
         public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Full-screen custom views are dismissed at once by telling the callback they are
            // hidden.
            if (callback != null) {
               callback.onCustomViewHidden();
            }
         }
      });
      this.webView.setOnLongClickListener(new View.OnLongClickListener() {
         @Override
         public boolean onLongClick(View v) {
            // Returning true consumes every long press, so the WebView's own long-press handling
            // does not run.
            return true;
         }
      });
      this.webView.setWebViewClient(new ErrorWebViewClient(this.getActivity(), this.progressView) {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Source links carry the source id as their host.
            if (url.startsWith("bbaafp")) {
               openSourceFromUrl(url);
               // true stops the WebView from loading the URL itself; false lets it load normally.
               return true;
            } else {
               return false;
            }
         }
      });
      return content;
   }

   /**
    * Implemented by the host activity to receive the source that a "bbaafp" link names; the source
    * may be null.
    */
   public interface OnSourceOpenedListener {
      void onSourceOpened(TitledItem source);
   }
}

/*
 * Shows a loading view while a WebView page loads and hides it when loading finishes. When the
 * main page fails, it hides the view and shows an error toast. All view changes are posted to the
 * WebView rather than made in the callback. loadingView may be null, and then only the toast
 * appears.
 */
package app.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.content.viewer.R;
import app.access.Logger;

public abstract class ErrorWebViewClient extends WebViewClient {

	private final Context context;
	private final View loadingView;
	
	public ErrorWebViewClient(Context context, View loadingView) {
		this.context = context;
		this.loadingView = loadingView;
	}
	
	/**
	 * Shared by both main-frame error callbacks; errorCode goes only into the log line, never into
	 * the toast.
	 */
	private void showError(WebView view, String url, int errorCode) {
		Logger.logDebug("URL error: " + url + "(" + errorCode + ")");
		view.post(new Runnable() {
			public void run() {
				if(loadingView != null) {
					loadingView.setVisibility(View.INVISIBLE);
				}
				Toast.makeText(context, R.string.loadError, Toast.LENGTH_LONG).show();				
			}
		});
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if(loadingView != null) {			
			// Posting queues the change on the WebView's message queue, so it takes effect after
			// this callback returns.
			view.post(new Runnable() {
				public void run() {
					loadingView.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (loadingView != null) {
			view.post(new Runnable() {
				public void run() {
					loadingView.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request,
			WebResourceError error) {
		super.onReceivedError(view, request, error);		
		// This callback also fires for failed subresources; only the page itself counts.
		if (request.isForMainFrame()) showError(view, request.getUrl().toString(), error.getErrorCode());
	}
	
	@Override		    
	public void onReceivedHttpError (WebView view,
			WebResourceRequest request,	WebResourceResponse errorResponse) {
		super.onReceivedHttpError(view, request, errorResponse);    	
		// The HTTP status is logged in the errorCode slot, so that number is either a status such
		// as 404 or a WebViewClient error constant. A failed subresource, such as a favicon, is not
		// reported.
		if (request.isForMainFrame()) showError(view, request.getUrl().toString(), errorResponse.getStatusCode());
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		Logger.logDebug("SSL error: (" + error.getUrl() + ")");
		// Only logs; the default WebViewClient handling then cancels the load, and no toast is
		// shown for it.
		super.onReceivedSslError(view, handler, error);
	}
}

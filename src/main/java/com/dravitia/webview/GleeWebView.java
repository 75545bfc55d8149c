package com.dravitia.webview;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A web page over the game, such as the web payment page.
 */
public class GleeWebView {
    private static Activity mActivity;
    private static WebView mWebView;
    private static final Map<String, String> mHeaders = new HashMap<String, String>();

    public static void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * Headers are kept for every page loaded after this call.
     */
    public static void addHeader(String key, String value) {
        // The map is read when a posted load runs on the UI thread, not when updateURL is called.
        mHeaders.put(key, value);
    }

    public static void addWebView(final int x, final int y, final int w, final int h) {
        // Lua calls this from the GL thread; the view is built on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView = new WebView(mActivity);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebViewClient(new WebViewClient());
                // w and h are in pixels; passing the display's size makes the page cover the whole
                // game.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                params.leftMargin = x;
                params.topMargin = y;
                mActivity.addContentView(mWebView, params);
            }
        });
    }

    public static void updateURL(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs after addWebView's task when both are posted in that order, since the UI
                // thread runs them in turn.
                mWebView.loadUrl(url, mHeaders);
            }
        });
    }

    /**
     * Removes the page, if one is open; the activity calls this on the Back key.
     *
     * @return whether a page was open
     */
    public static boolean removeWebView() {
        // False means no page is open, so the caller deals with Back in its own way.
        if (mWebView == null) {
            return false;
        }
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
        // Cleared so the next Back returns false and the next addWebView starts a new page.
        mWebView = null;
        return true;
    }
}

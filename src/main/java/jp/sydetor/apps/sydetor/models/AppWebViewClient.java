package jp.sydetor.apps.sydetor.models;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every page, links included, inside the app's WebView.
 */
public class AppWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}

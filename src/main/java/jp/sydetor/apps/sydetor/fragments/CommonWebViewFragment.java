/*
 * Shows one URL in a WebView with JavaScript and pinch zoom enabled. onCreateView builds and
 * configures the view. onActivityCreated either loads the URL from the arguments on first creation
 * or restores the history that onSaveInstanceState wrote, and onDestroy stops and destroys the
 * WebView. canGoBack and getWebView let the host drive back navigation.
 */
package jp.sydetor.apps.sydetor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.models.AppWebViewClient;

public class CommonWebViewFragment extends Fragment {

    private static final String KEY_URL = "webview_url";

    private Context mContext;
    private WebView mWebView;

    public CommonWebViewFragment() {
    }

    public static CommonWebViewFragment newInstance(String aUrl) {
        CommonWebViewFragment commonWebViewFragment = new CommonWebViewFragment();

        Bundle arg = new Bundle();
        arg.putString(KEY_URL, aUrl);
        commonWebViewFragment.setArguments(arg);

        return commonWebViewFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.common_webview, container, false);
        mWebView = rootView.findViewById(R.id.webview);

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // Pinch zoom stays on, while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Together with the wide viewport, pages lay out at their viewport width and open zoomed
        // out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        return rootView;
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance is kept across configuration changes, but its view is still
        // rebuilt by onCreateView.
        setRetainInstance(true);

        mContext = getActivity().getApplicationContext();
        String url = getArguments().getString(KEY_URL);

        mWebView.setWebViewClient(new AppWebViewClient());

        // A restore brings back the page history saved in onSaveInstanceState instead of reloading
        // the original URL.
        if (savedInstanceState == null) {
            mWebView.loadUrl(url);
        } else {
            mWebView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mWebView.stopLoading();
        mWebView.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mWebView.saveState(outState);
    }
}

/*
 * Hides the progress bar it was given once a page finishes loading; nothing here shows it again.
 */
package com.calravel.component;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Hides the given progress bar once the page has loaded.
 */
public class CustomWebViewClient extends WebViewClient {
    private final ProgressBar mProgressBar;

    public CustomWebViewClient(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // GONE also frees the bar's space in the layout.
        mProgressBar.setVisibility(View.GONE);
    }
}

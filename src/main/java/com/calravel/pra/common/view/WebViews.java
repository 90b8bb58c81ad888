package com.calravel.pra.common.view;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calravel.App;

public class WebViews {
    /**
     * Appends the app's own user agent part to the WebView's, so pages see both.
     */
    public static void setupUserAgent(WebView webView) {
        final WebSettings settings = webView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString() + " " + App.getUserAgentAppFlavor());
    }
}

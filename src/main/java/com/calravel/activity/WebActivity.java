/*
 * Opens a Uri passed as a Parcelable extra. Normally it shows the page in an in-app WebView under
 * the given title, with an up button in the action bar. When the boolean browser extra is true, it
 * hands the Uri to whatever app handles ACTION_VIEW and finishes at once.
 */
package com.calravel.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.calravel.app.BaseActivity;

/**
 * Shows a web page under a title. With the "browser" extra set, the page goes to the system's
 * browser instead.
 */
public class WebActivity extends BaseActivity {

    private static final String EXTRA_URL = "urlKey";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_BROWSER = "browser";

    public static void startActivity(Context context, Uri uri, String title) {
        context.startActivity(new Intent(context, WebActivity.class)
                .putExtra(EXTRA_URL, uri)
                .putExtra(EXTRA_TITLE, title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        Uri uri = getIntent().getParcelableExtra(EXTRA_URL);
        // Defaults to false, and startActivity never sets it, so intents built there always show
        // the page in the WebView.
        if (getIntent().getBooleanExtra(EXTRA_BROWSER, false)) {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            finish();
            return;
        }
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(uri.toString());
    }
}

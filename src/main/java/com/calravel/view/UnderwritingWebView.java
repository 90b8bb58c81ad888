package com.calravel.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calravel.component.UnderwritingManager;
import com.calravel.model.rbm.data.Underwriting;
import com.calravel.model.rbm.data.VisualAd;
import com.calravel.utils.LogUtils;

import java.util.Collections;
import java.util.List;

/**
 * Shows an underwriting's banner: its image, which opens the sponsor's link in the browser when
 * tapped.
 */
public class UnderwritingWebView extends WebView {
    private static final String TAG = UnderwritingWebView.class.getSimpleName();

    private Underwriting mUnderwriting;
    private String mPosition;

    public UnderwritingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            // The String form is the one every API level calls.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(TAG, "Underwriting " + mUnderwriting.getUnderwritingId() + " opened from " + mPosition);
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
    }

    /**
     * @param position where the banner is shown, e.g. a layout's name
     */
    public void setUnderwriting(Underwriting underwriting, String position) {
        setUnderwriting(underwriting, position, false);
    }

    /**
     * Shows the underwriting's banner, or nothing for null. The banner shown is reloaded only when
     * forceRefresh is set.
     */
    public void setUnderwriting(Underwriting underwriting, String position, boolean forceRefresh) {
        mPosition = position;
        if (underwriting == mUnderwriting && !forceRefresh) {
            return;
        }
        mUnderwriting = underwriting;
        final List<VisualAd> banners = underwriting == null
                ? Collections.<VisualAd>emptyList()
                : underwriting.findVisualAdsByStyle(UnderwritingManager.BANNER);
        if (banners.isEmpty()) {
            loadUrl("about:blank");
            return;
        }
        final VisualAd ad = banners.get(0);
        final String html = "<html><body style=\"margin:0\"><a href=\"" + TextUtils.htmlEncode(ad.getClickUrl())
                + "\"><img style=\"width:100%\" src=\"" + TextUtils.htmlEncode(ad.getImageUrl()) + "\"/></a></body></html>";
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}

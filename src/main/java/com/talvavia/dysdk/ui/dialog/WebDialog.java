/*
 * Shows url in a full-height WebView dialog. The dialog's width follows the anchor view's width
 * when that is positive, and otherwise fills the window.
 */
package com.talvavia.dysdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页弹窗 (服务条款, 隐私政策): a WebView loading url, as wide as the anchor view when it has a
 * width.
 */
public class WebDialog extends Dialog {

    private final View anchor;
    private final String url;

    public WebDialog(Context context, View anchor, String url) {
        super(context);
        this.anchor = anchor;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(getContext());
        // 页面内的链接留在本窗口打开
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // getWidth is 0 for a view not yet laid out, so a null anchor and an unmeasured anchor
        // both fall back to MATCH_PARENT. An anchor 720 px wide gives a dialog 720 px wide.
        int width = anchor == null ? 0 : anchor.getWidth();
        getWindow().setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.loadUrl(url);
    }
}

/*
 * Opens a web page in its own activity. start packs the title and URL into the intent, and
 * onCreate sets the title and loads the URL into a full-screen WebView.
 */
package com.belbevo.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbevo.sdk.core.AppContext;

/**
 * 用 WebView 打开一个网页 (如用户协议), 标题显示在标题栏.
 */
public class CommonWebActivity extends Activity {
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";

    // flag: 调用方都传 false, 这里不用
    public static void start(Context context, String title, String url, boolean flag) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        AppContext.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(KEY_TITLE));
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(KEY_URL);
        // Without a URL the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}

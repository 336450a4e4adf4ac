/*
 * Loads the page from the "url" intent extra into a WebView, using settings from the overridable
 * initSettings. Link navigation stays inside the WebView, and the page title is mirrored into the
 * header. The back key walks the page history before it leaves the activity.
 */
package com.dradevo.find.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradevo.find.R;

/**
 * Shows the page given in the "url" extra under the shared header. Links open in the same
 * WebView, and the page title becomes the header title.
 */
public class WebviewActivity extends BaseActivity {
    private static final String TAG = "WebviewActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        getHeader().setVisibility(View.VISIBLE);

        webView = findViewById(R.id.web_view);
        // Settings are applied before loadUrl, so the first page already runs with them.
        initSettings(webView.getSettings());
        // A plain WebViewClient keeps clicked links inside this WebView rather than handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The header title follows the title of each page as it loads.
                setTitle(title);
            }
        });

        String url = getIntent().getStringExtra("url");
        Log.d(TAG, "onCreate: url=" + url);
        webView.loadUrl(url);
    }

    /**
     * Runs before the page is loaded. Subclasses that need more settings call super first.
     */
    protected void initSettings(WebSettings settings) {
        // JavaScript is the only setting here; subclasses add theirs after calling super.
        settings.setJavaScriptEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

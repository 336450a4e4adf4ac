/*
 * Reuses WebviewActivity's page loading, title and back handling, and only adds DOM storage to the
 * WebView settings.
 */
package com.dradevo.find.activity;

import android.webkit.WebSettings;

/**
 * The online customer-service chat page. Same as WebviewActivity, with DOM storage on, which the
 * chat page needs.
 */
public class AgentWebviewActivity extends WebviewActivity {
    private static final String TAG = "AgentWebviewActivity";

    @Override
    protected void initSettings(WebSettings settings) {
        // Calling super first keeps JavaScript enabled before DOM storage is added.
        super.initSettings(settings);
        settings.setDomStorageEnabled(true);
    }
}

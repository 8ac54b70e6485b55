/*
 * Shows the full privacy statement from an HTML file bundled in the app's assets in a WebView,
 * with the system bars visible; the back button closes it with RESULT_CANCELED.
 */
package com.allelin.hiarengine.health.demo;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PrivacyStatementDetailActivity extends FullScreenActivity {
    @Override
    public boolean isImmersiveMode() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_statement_detail);

        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndFinish();
            }
        });

        WebView webView = findViewById(R.id.web_privacy_statement);
        WebSettings settings = webView.getSettings();
        // Single-column layout keeps the content in one column no wider than the view, and the
        // built-in zoom controls are turned off.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setBuiltInZoomControls(false);
        webView.loadUrl("file:///android_asset/web/privacy_policy.html");
    }
}

package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;

public class HelpActivity extends ActionBarHomeActivity {
    private SharedPreferences prefs;
    private String helpPath = "";
    private WebView webView;
    private WebSettings settings;
    private String extractionPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set; here it runs even before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(getIntent().getStringExtra("helpPageName"), toolbar);
        webView = (WebView) findViewById(R.id.webview_help);
        // Color 0 is fully transparent, so the layout behind the page shows through.
        webView.setBackgroundColor(0);
        settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Activity.MODE_PRIVATE);
        extractionPath = prefs.getString("extractionPath", "");
        // No separator is added, so extractionPath must end with one. With no stored
        // extractionPath, only the bare file name is loaded.
        helpPath = extractionPath + getIntent().getStringExtra("helpFileName");
        webView.loadUrl("file://" + helpPath);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            Analytics.getInstance(HelpActivity.this);
            Analytics.getInstance(HelpActivity.this);
            Analytics.logEvent("Help Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            Analytics.getInstance(HelpActivity.this);
            Analytics.getInstance(HelpActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}

package com.alrofen.sniperrifle;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

/**
 * Shows the asset page named by the Intent's extra "file", such as help.html.
 */
public class StoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WebView webView = new WebView(this);
        // The WebView itself is the content view, so tests find it as the first child of
        // android.R.id.content.
        setContentView(webView);
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("file"));
    }
}

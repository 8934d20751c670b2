/*
 * Shows a page bundled in the app's assets in a WebView and closes when the back control is
 * tapped. The WebView is looked up only after setContentView, because it comes from that inflated
 * layout.
 */
package com.belrerex.android.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.belrerex.android.R;
import com.belrerex.android.core.BaseActivity;

/**
 * 关于微观
 */
public class AboutWG_Activity extends BaseActivity {

    private WebView web_about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutwg_layout);
        web_about = (WebView) findViewById(R.id.web_about);
        web_about.loadUrl("file:///android_asset/about.html");
        findViewById(R.id.about_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }
}

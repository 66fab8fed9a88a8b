/*
 * Inflates activity_infos, sends the about page to analytics on every resume, and wraps its base
 * context for Calligraphy fonts.
 */
package com.dalsanex.android.mpm.guidedutri.activity;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.utils.Analytics;
import com.dalsanex.android.mpm.guidedutri.utils.GaConstant;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Page "à propos": affiche dans une WebView l'URL reçue sous "html".
 */
public class InfosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infos);

        ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("html"));
    }

    @Override
    protected void onResume() {
        // Sent from onResume rather than onCreate, so a page view is counted again each time the
        // screen returns to the foreground.
        super.onResume();
        //Analytics
        Analytics.sendPage(this, GaConstant.PAGE_A_PROPOS);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before the activity uses it, so fonts declared in the inflated
        // layouts are applied.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

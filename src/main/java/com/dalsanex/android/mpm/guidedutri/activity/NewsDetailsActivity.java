package com.dalsanex.android.mpm.guidedutri.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.fragment.NewsDetailsFragment;
import com.dalsanex.android.mpm.guidedutri.utils.Analytics;
import com.dalsanex.android.mpm.guidedutri.utils.GaConstant;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NewsDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hosts a NewsDetailsFragment in the container of activity_news_details, sends the article
        // page view to analytics on every resume, and wraps its base context for Calligraphy
        // fonts.
        setContentView(R.layout.activity_news_details);

        // Skipped after recreation, because the restored fragment keeps the arguments it was first
        // given.
        if (savedInstanceState == null) {
            // The article id comes as the intent's extra and is handed on as the fragment's arguments.
            NewsDetailsFragment fragment = new NewsDetailsFragment();
            // getExtras returns null when the intent carries none, and the fragment then has no
            // arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Analytics
        Analytics.sendPage(this, GaConstant.PAGE_ACTU_ARTICLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

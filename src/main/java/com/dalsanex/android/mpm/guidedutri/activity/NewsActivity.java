/*
 * Hosts a NewsFragment in the container of activity_news, sends the news-list page view to
 * analytics on every resume, and wraps its base context so Calligraphy fonts apply.
 */
package com.dalsanex.android.mpm.guidedutri.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.fragment.NewsFragment;
import com.dalsanex.android.mpm.guidedutri.utils.Analytics;
import com.dalsanex.android.mpm.guidedutri.utils.GaConstant;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the earlier NewsFragment, and adding another would put a second copy in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new NewsFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Analytics
        Analytics.sendPage(this, GaConstant.PAGE_ACTU_LIST);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

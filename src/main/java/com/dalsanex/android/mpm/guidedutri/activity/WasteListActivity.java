/*
 * Hosts WasteListFragment in its container, logs an analytics page on every resume, and wraps its
 * context so Calligraphy can apply custom fonts.
 */
package com.dalsanex.android.mpm.guidedutri.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.fragment.WasteListFragment;
import com.dalsanex.android.mpm.guidedutri.utils.Analytics;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WasteListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waste_list);

        // After recreation the fragment manager restores the existing fragment, so adding one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new WasteListFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        // Sent in onResume rather than onCreate, so each return to the screen counts as another
        // view.
        super.onResume();
        //Analytics
        Analytics.sendPage(this, "gdt-dechets-liste");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

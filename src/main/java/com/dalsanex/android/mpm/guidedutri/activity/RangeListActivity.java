/*
 * Shows the list of waste categories, held in a RangeListFragment, under a search bar that
 * suggests wastes as the user types. The search bar works as on the home screen: each change to
 * the text queues a 2-second debounced analytics event and starts a new AutoCompleteAsyncTask on
 * the shared database, and picking a suggestion opens that waste's details. The action bar title
 * is redrawn in a Merriweather font.
 */
package com.dalsanex.android.mpm.guidedutri.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.appcompat.app.AppCompatActivity;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.dalsanex.android.mpm.guidedutri.Model.Waste;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.fragment.RangeListFragment;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;
import com.dalsanex.android.mpm.guidedutri.utils.Analytics;
import com.dalsanex.android.mpm.guidedutri.utils.AutoCompleteAsyncTask;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class RangeListActivity extends AppCompatActivity {

    private DatabaseMpm databaseMpm;
    private FloatingSearchView mFloatingSearchView;
    private AutoCompleteAsyncTask autoCompleteAt;
    /**
     * Latest search text; it is the query passed to the auto-complete task.
     */
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_range_list);

        // Created before initFloatingSearchView, since every text change posts to it.
        analyticsSearchHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Analytics.sendEvent(RangeListActivity.this, "Basic-event", "clic", String.format("recherche-%s", (String) msg.obj));
                return true;
            }
        });

        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one, so adding again would stack two lists.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new RangeListFragment())
                    .commit();
        }
        databaseMpm = DatabaseMpm.getInstance(this);

        // Wraps the whole title in a typeface span, so the action bar draws it in the bundled
        // font.
        SpannableStringBuilder SS = new SpannableStringBuilder();
        SS.append(getTitle());
        SS.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/Merriweather-Regular.ttf")), 0, SS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(SS);
            getSupportActionBar().setElevation(0);
        }
        initFloatingSearchView();

    }

    private void initFloatingSearchView() {
        mFloatingSearchView = (FloatingSearchView) findViewById(R.id.floating_search_view);
        CalligraphyUtils.applyFontToTextView(mFloatingSearchView.findViewById(R.id.search_bar_text), TypefaceUtils.load(getResources().getAssets(), "fonts/Merriweather-LightItalic.ttf"));
        mFloatingSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                // Send analytics after 2s
                analyticsSearchHandler.removeMessages(1);
                Message message = new Message();
                message.what = 1;
                message.obj = newQuery;
                analyticsSearchHandler.sendMessageDelayed(message, 2000);
                // Clearing a non-empty query only clears suggestions; every other change cancels
                // the running task and starts a new search.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    mFloatingSearchView.clearSuggestions();
                    text = newQuery;
                } else {
                    //this shows the top left circular progress
                    mFloatingSearchView.showProgress();
                    text = newQuery;
                    if (autoCompleteAt != null) {
                        autoCompleteAt.cancel(true);
                    }
                    // A new task per change, since an AsyncTask can only run once.
                    autoCompleteAt = new AutoCompleteAsyncTask(databaseMpm, getApplicationContext(), mFloatingSearchView);
                    autoCompleteAt.execute(text);
                }
            }
        });

        mFloatingSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // Suggestions are Waste objects; the details screen gets a waste_id only when one
                // was picked.
                Waste waste = (Waste) searchSuggestion;
                Intent intent = new Intent(RangeListActivity.this, WasteDetailsActivity.class);
                if (waste != null) {
                    intent.putExtra("waste_id", waste.getId());
                }
                startActivity(intent);
            }

            @Override
            public void onSearchAction(String s) {

            }

        });


        mFloatingSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                // Focus empties the text and shows an empty suggestion list.
                mFloatingSearchView.clearQuery();
                mFloatingSearchView.swapSuggestions(new ArrayList<Waste>());
            }

            @Override
            public void onFocusCleared() {
                mFloatingSearchView.clearQuery();
            }
        });

    }

    /**
     * Created in onCreate; holds the pending search analytics event.
     */
    Handler analyticsSearchHandler = null;

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.sendPage(this, "gdt-gamme-liste");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy font attributes apply here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

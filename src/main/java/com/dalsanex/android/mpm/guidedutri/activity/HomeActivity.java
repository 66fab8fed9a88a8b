/*
 * Runs the app's home screen: a one-time or monthly refresh of the waste guide, a search bar with
 * auto-complete, an auto-scrolling image carousel and buttons to the other screens.
 * checkUpdateWaste chains two web requests, GetWastes then GetActions, and records the refresh in
 * shared preferences and the database only after both succeed. Search text goes both to a 2-second
 * debounced analytics handler and to a fresh AutoCompleteAsyncTask that fills the suggestions. The
 * carousel timer is a Runnable that re-posts itself every 5 seconds on handler; page drags and
 * onPause/onResume stop and restart it, and isPaused and isDragging decide when it may be
 * re-posted.
 */
package com.dalsanex.android.mpm.guidedutri.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.dalsanex.android.mpm.guidedutri.Model.Waste;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.adapter.ImageAdapter;
import com.dalsanex.android.mpm.guidedutri.request.RequestListener;
import com.dalsanex.android.mpm.guidedutri.request.ResponseObject;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;
import com.dalsanex.android.mpm.guidedutri.utils.Analytics;
import com.dalsanex.android.mpm.guidedutri.utils.AutoCompleteAsyncTask;
import com.dalsanex.android.mpm.guidedutri.utils.Utils;
import com.dalsanex.android.mpm.guidedutri.web.GetActions;
import com.dalsanex.android.mpm.guidedutri.web.GetWastes;
import com.dalsanex.android.mpm.guidedutri.widget.HcnxViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private DatabaseMpm databaseMpm;
    private HcnxViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    /**
     * Index of the carousel page; set from the random start page, the timer step and
     * onPageSelected.
     */
    private int currentPage;
    /**
     * True between onPause and onResume; stops a finished drag from restarting the timer while
     * paused.
     */
    private boolean isPaused;
    /**
     * True from the start of a user drag until the pager is idle again, so only a drag's end
     * re-posts the timer.
     */
    private boolean isDragging;
    /**
     * Runs the carousel timer; onPause sets it to null and onResume creates a new one, so every
     * use checks for null.
     */
    private Handler handler;
    /**
     * Carousel step, created in initCarousel and reused by every re-post.
     */
    Runnable mUpdate;
    private FloatingSearchView mFloatingSearchView;
    /**
     * Auto-complete task currently running; cancelled before a new one starts so an older query's
     * results are not shown.
     */
    private AutoCompleteAsyncTask autoCompleteAt;
    private CharSequence text;
    /**
     * Non-cancelable dialog shown while the guide downloads; any request result and onDestroy
     * dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.color_primary_dark));
        }
        // Runs before setContentView, so the update dialog can appear as the screen first shows.
        checkUpdateWaste();
        setContentView(R.layout.activity_home);
        // Must exist before initFloatingSearchView, because the query listener uses it on every
        // keystroke.
        analyticsSearchHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Analytics.sendEvent(HomeActivity.this, "Basic-event", "clic", String.format("recherche-%s", (String) msg.obj));
                return true;
            }
        });

        // Must be set before initFloatingSearchView, which passes it to every auto-complete task.
        databaseMpm = DatabaseMpm.getInstance(this);
        initFloatingSearchView();
        initGraphicalComponent();
        initCarousel();
        findViewById(R.id.gdt_button).setOnClickListener(this);
        findViewById(R.id.actu_button).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
    }

    /**
     * Decides whether to download the guide: always on first launch when online, otherwise when
     * the stored timestamp is over 2629800 seconds old. With the default timestamp of 0 the age is
     * the whole epoch time, so a refresh always runs. Nothing is saved on failure, so a failed
     * first launch keeps firstLaunch true and tries again next time.
     */
    private void checkUpdateWaste() {

        // Taken before the requests start, so the saved timestamp marks when the refresh began, in
        // seconds.
        final long now = System.currentTimeMillis() / 1000;
        if (getFirstLaunch()) {
            if (Utils.isOnline(this)) {

                // The arguments make the dialog indeterminate and not cancelable, so the user
                // waits until a request finishes.
                progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_update_guide), true, false);
                progressDialog.show();

                new GetWastes(HomeActivity.this, new RequestListener() {
                    @Override
                    public void onRequestCompleted(ResponseObject responseObject) {
                        // Actions load only after wastes succeed; a waste failure skips this
                        // request entirely.
                        new GetActions(HomeActivity.this, new RequestListener() {
                            @Override
                            public void onRequestCompleted(ResponseObject responseObject) {
                                // Timestamp, database date and first-launch flag are written only
                                // here, after both requests succeeded.
                                setUpdateTimestamp(now);
                                saveUpdateDate();
                                setFirstLaunch();
                                // Skips dismissing while the activity is finishing; onDestroy
                                // handles that case.
                                if (progressDialog != null && !isFinishing()) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onRequestFailed(ResponseObject responseObject) {
                                if (progressDialog != null && !isFinishing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });

                    }

                    @Override
                    public void onRequestFailed(ResponseObject responseObject) {
                        if (progressDialog != null && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        } else {
            // Refresh the guide when the last update is older than about a month (in seconds)
            if (now - getUpdateTimestamp() > 2629800 && Utils.isOnline(this)) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_update_guide), true, false);
                progressDialog.show();
                new GetWastes(HomeActivity.this, new RequestListener() {
                    @Override
                    public void onRequestCompleted(ResponseObject responseObject) {
                        new GetActions(HomeActivity.this, new RequestListener() {
                            @Override
                            public void onRequestCompleted(ResponseObject responseObject) {
                                setUpdateTimestamp(now);
                                saveUpdateDate();
                                setFirstLaunch();
                                if (progressDialog != null && !isFinishing()) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onRequestFailed(ResponseObject responseObject) {
                                if (progressDialog != null && !isFinishing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });

                    }

                    @Override
                    public void onRequestFailed(ResponseObject responseObject) {
                        if (progressDialog != null && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }

        }
    }

    /**
     * Wires the search bar: typing starts auto-complete and debounced analytics, picking a
     * suggestion opens its details, and gaining focus resets the query.
     */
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
                // Only a change from non-empty to empty counts as clearing; an empty query that
                // stays empty takes the else branch and runs a search.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    if (autoCompleteAt != null) {
                        autoCompleteAt.cancel(true);
                    }
                    mFloatingSearchView.hideProgress();
                    mFloatingSearchView.clearSuggestions();
                    text = newQuery;
                } else {
                    //this shows the top left circular progress
                    mFloatingSearchView.showProgress();
                    text = newQuery;
                    if (autoCompleteAt != null) {
                        autoCompleteAt.cancel(true);
                    }
                    // A new task each time, since an AsyncTask runs once; it is given the search
                    // view to fill with suggestions.
                    autoCompleteAt = new AutoCompleteAsyncTask(databaseMpm, getApplicationContext(), mFloatingSearchView);
                    autoCompleteAt.execute(text.toString());
                }

            }
        });

        mFloatingSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // Suggestions come from the auto-complete task as Waste objects; with a null
                // suggestion the details screen opens without a waste_id extra.
                Waste waste = (Waste) searchSuggestion;
                Intent intent = new Intent(HomeActivity.this, WasteDetailsActivity.class);
                if (waste != null) {
                    intent.putExtra("waste_id", waste.getId());
                }
                startActivity(intent);
            }

            @Override
            public void onSearchAction(String s) {

            }

        });
        mFloatingSearchView.setOnSuggestionsListHeightChanged(new FloatingSearchView.OnSuggestionsListHeightChanged() {
            @Override
            public void onSuggestionsListHeightChanged(float newHeight) {

            }
        });

        mFloatingSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                // Focus clears the text and shows an empty list instead of old suggestions.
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
     * Makes the pager full screen width with a fixed ratio: width 1080 px gives height (int)(1080
     * / 1.41843971631) = 761 px.
     */
    private void initGraphicalComponent() {
        mViewPager = (HcnxViewPager) findViewById(R.id.pager);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
        rp.width = Utils.getWidth(this);
        rp.height = (int) (Utils.getWidth(this) / 1.41843971631);
        mViewPager.setLayoutParams(rp);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
    }

    private void initCarousel() {

        Random rand = new Random();
        // Random start page from 0 to 6.
        int startPage = rand.nextInt(7);

        ImageAdapter mAdapter = new ImageAdapter(this);
        mAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only page 6 reacts to a click; other positions do nothing.
                switch (position) {
                    case 6:
                        Analytics.sendEvent(HomeActivity.this, "Basic-event", "clic", "caroussel-eaq");
                        // Launches the app if it is installed; if not, opens its store page with
                        // the market scheme, and falls back to the web store URL when no app
                        // handles that scheme.
                        boolean appRunning = openApp(HomeActivity.this, "com.dalsanex.mpmservices");
                        if (!appRunning) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.dalsanex.mpmservices")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.dalsanex.mpmservices")));
                            }
                        }
                        break;
                }
            }
        });
        mViewPager.setAdapter(mAdapter);
        mIndicator.setCentered(true);

        mIndicator.setFillColor(getResources().getColor(R.color.color_primary));
        mIndicator.setStrokeColor(getResources().getColor(R.color.green_transparent));
        mIndicator.setPageColor(getResources().getColor(R.color.green_transparent));

        // Sets dot radius by screen density; 400 dpi and above keeps 15, because each later branch
        // needs a density below 400.
        if(getScreenDensity() >= DisplayMetrics.DENSITY_400) {
            mIndicator.setRadius(15);
            mIndicator.setStrokeWidth(0);
        }

        if(getScreenDensity() >= DisplayMetrics.DENSITY_XHIGH && getScreenDensity() < DisplayMetrics.DENSITY_400) {
            mIndicator.setRadius(10);
            mIndicator.setStrokeWidth(0);
        }

        else if(getScreenDensity() >= DisplayMetrics.DENSITY_HIGH && getScreenDensity() < DisplayMetrics.DENSITY_XHIGH) {
            mIndicator.setRadius(7);
            mIndicator.setStrokeWidth(0);
        }

        else if(getScreenDensity() >= DisplayMetrics.DENSITY_MEDIUM && getScreenDensity() < DisplayMetrics.DENSITY_HIGH) {
            mIndicator.setRadius(5);
            mIndicator.setStrokeWidth(0);
        }

        else if(getScreenDensity() < DisplayMetrics.DENSITY_MEDIUM) {
            mIndicator.setRadius(3);
            mIndicator.setStrokeWidth(0);
        }


        // Links the indicator to the pager and shows the random start page.
        mIndicator.setViewPager(mViewPager, startPage);
        currentPage = startPage;
        handler = new Handler();
        mUpdate = new Runnable() {
            public void run() {
                // Moves one page past the page being shown, then re-posts itself, so the carousel
                // advances every 5 seconds until the callback is removed.
                currentPage = (mViewPager.getCurrentItem() + 1);
                mViewPager.setCurrentItem(currentPage++, true);
                handler.postDelayed(this, 5000);
            }
        };
        // First tick; onResume does not post again because handler is already non-null then.
        handler.postDelayed(mUpdate, 5000);

        final ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener();
        mIndicator.setOnPageChangeListener(onPageChangeListener);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A user drag stops the timer; when the pager settles it is restarted with a full
                // 5-second delay, unless the screen is paused.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isDragging = true;
                    if (handler != null) {
                        handler.removeCallbacks(mUpdate);
                    }
                } else if (state == ViewPager.SCROLL_STATE_IDLE && isDragging) {
                    isDragging = false;
                    if (handler != null && !isPaused) {
                        handler.postDelayed(mUpdate, 5000);
                    }
                }
            }
        });
    }

    /**
     * Defaults to true when no value has been stored yet.
     */
    private Boolean getFirstLaunch() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        return settings.getBoolean("firstLaunch", true);
    }

    private long getUpdateTimestamp() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        return settings.getLong("timestamp", 0);
    }


    /**
     * Stores the refresh time in the database as day-month-year hour:minute:second, in the French
     * locale.
     */
    private void saveUpdateDate() {
        if (databaseMpm != null) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.FRANCE);
            String date = sdf.format(c.getTime());
            databaseMpm.insertUpdateDate(date);
        }
    }

    private void setFirstLaunch() {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean("firstLaunch", false);
        editor.apply();
    }

    /**
     * Returns false when the package has no launch intent, such as when it is not installed;
     * otherwise starts it and returns true.
     */
    public static boolean openApp(Context context, String packageName) {
        final PackageManager manager = context.getPackageManager();
        final Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            return false;
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(i);
        return true;
    }

    private int getScreenDensity() {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    private void setUpdateTimestamp(long timestamp) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timestamp", timestamp);
        editor.apply();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still open from a request that had not finished.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Stops the carousel timer and sets handler to null; onResume starts it again. isPaused keeps
     * the end of a drag from re-posting the timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        if (handler != null) {
            handler.removeCallbacks(mUpdate);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Rebuilds the handler removed in onPause and restarts the timer; on the first resume
        // handler already exists, so the tick is not posted twice.
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(mUpdate, 5000);
        }
        Analytics.sendPage(this, "homepage");
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.gdt_button:
                i = new Intent(this, RangeListActivity.class);
                startActivity(i);
                break;
            case R.id.actu_button:
                i = new Intent(this, NewsActivity.class);
                startActivity(i);
                break;
            case R.id.about:
                i = new Intent(this, InfosActivity.class);
                // The info screen reads the page to show from the "html" extra, here a bundled
                // asset.
                i.putExtra("html", "file:///android_asset/informations.html");
                startActivity(i);
                break;
            default:
                break;
        }
    }


    /**
     * Set in onCreate; the query listener queues delayed search analytics events with what = 1.
     */
    Handler analyticsSearchHandler = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy font attributes apply to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

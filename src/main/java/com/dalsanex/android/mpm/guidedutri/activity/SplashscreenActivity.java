/*
 * Shows a randomly chosen pair of splash images, then opens HomeActivity no sooner than three
 * seconds after creation, passing on any extras. onCreate records the start time and loads the
 * images. The inherited version check later calls startApp, which turns the elapsed time into the
 * remaining delay and either launches at once or posts the launch.
 */
package com.dalsanex.android.mpm.guidedutri.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.utils.Analytics;

import java.util.Calendar;
import java.util.Random;

/**
 * SplashscreenActivity est en charge d'afficher pendant 3 secondes l'image splashscreen dans l'application
 */
public class SplashscreenActivity extends SynchroneUpdateActivity {

    /**
     * Minimum time, in milliseconds, that the splash stays visible before HomeActivity opens.
     */
    private static final int SPLASH_TIME_OUT = 3000;
    /**
     * Set in onCreate and read by startApp, so startApp relies on onCreate having run first.
     */
    private Calendar start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        start = Calendar.getInstance();
        setContentView(R.layout.activity_splashscreen);

        //Analytics
        Analytics.sendPage(this, "splashscreen");

        ImageView backgroundImageView = (ImageView) findViewById(R.id.background_imageView);
        ImageView textImageView = (ImageView) findViewById(R.id.text_imageView);

        // Yields 0 to 5. A 0 falls to the default branch and keeps set 1, so each of the six pairs
        // is equally likely.
        int r = new Random().nextInt(6);

        int imageBackgroundId = R.drawable.splashscreen1_bg;
        int imageId = R.drawable.splashscreen1_text;

        switch (r) {
            case 1:
                imageBackgroundId = R.drawable.splashscreen2_bg;
                imageId = R.drawable.splashscreen2_text;
                break;
            case 2:
                imageBackgroundId = R.drawable.splashscreen3_bg;
                imageId = R.drawable.splashscreen3_text;
                break;
            case 3:
                imageBackgroundId = R.drawable.splashscreen4_bg;
                imageId = R.drawable.splashscreen4_text;
                break;
            case 4:
                imageBackgroundId = R.drawable.splashscreen5_bg;
                imageId = R.drawable.splashscreen5_text;
                break;
            case 5:
                imageBackgroundId = R.drawable.splashscreen6_bg;
                imageId = R.drawable.splashscreen6_text;
                break;
            default:
                break;
        }

        textImageView.setImageResource(imageId);
        // The background is loaded through Glide by resource URI so it can be center-cropped and
        // cached; the text image is set directly.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + imageBackgroundId);
        try {
            Glide.with(this)
                    .load(uri)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(backgroundImageView);
        } catch (Exception e) {
            // On failure the text image is still shown and the background stays as the layout
            // defines it.
            e.printStackTrace();
        }
    }

    @Override
    public void startApp() {

        // Remaining wait: startApp called 1200 ms after onCreate gives 3000 - 1200 = 1800 ms,
        // while a call at 3500 ms gives -500, so HomeActivity opens at once.
        int diff = (int) (SPLASH_TIME_OUT - (Calendar.getInstance().getTimeInMillis() - start.getTimeInMillis()));
        if (diff <= 0) {
            Intent i = new Intent(SplashscreenActivity.this, HomeActivity.class);
            if (getIntent().getExtras() != null) {
                i.putExtras(getIntent().getExtras());
            }
            startActivity(i);
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Skips the launch if the screen is already finishing, for example after back
                    // was pressed during the wait.
                    if (!isFinishing()) {
                        Intent i = new Intent(SplashscreenActivity.this, HomeActivity.class);
                        if (getIntent().getExtras() != null) {
                            i.putExtras(getIntent().getExtras());
                        }
                        startActivity(i);
                    }
                    // In this branch the splash finishes itself; in the immediate branch the
                    // parent's onStop finishes it once HomeActivity covers it.
                    finish();
                }
            }, diff);
        }
    }

    @Override
    public void onBackPressed() {
        // The parent's onBackPressed is empty, so finish() is what actually closes the splash on
        // back.
        super.onBackPressed();
        finish();
    }
}

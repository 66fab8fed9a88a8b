/*
 * Checks remote configuration for a newer app version each time the screen resumes. It then shows
 * a blocking mandatory-update prompt, offers an optional update once per version, or hands control
 * to the subclass through startApp. onPostResume waits 200 ms, fetches from Firebase Remote Config
 * and calls verifyVersion whether or not the fetch succeeded. verifyVersion and onPause share
 * updateDialog and dismiss it before replacing it or pausing.
 */
package com.dalsanex.android.mpm.guidedutri.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dalsanex.android.mpm.guidedutri.R;

/**
 * Subclasses implement startApp, which runs only when no update dialog is needed or when the user
 * defers an optional update.
 */
public abstract class SynchroneUpdateActivity extends AppCompatActivity {
    private AlertDialog updateDialog = null;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .build();
                mFirebaseRemoteConfig.setConfigSettings(configSettings);

                // A cache expiration of zero seconds requests values from the server instead of
                // reusing previously fetched ones.
                mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // If the user left meanwhile, onStop has finished the screen: no dialog
                        // is shown and the app is not started.
                        if (isFinishing()) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            // Makes the fetched values visible to getDouble and getString. On
                            // failure, verifyVersion still runs on the values already active or on
                            // the defaults.
                            mFirebaseRemoteConfig.activateFetched();

                            verifyVersion();
                        } else {
                            verifyVersion();
                        }
                    }
                });
            }
        }, 200);


    }


    public abstract void startApp();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing here means that once another activity or app covers this screen, it is
        // destroyed rather than kept to return to.
        finish();
    }

    public void verifyVersion() {
        // on verifie que la version mandatory est supérieure à la version actuelle installée
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        // Remote values are read as doubles and truncated, so 30060.9 becomes 30060. A key with no
        // value or default reads as 0, which fails both checks below and leads straight to
        // startApp.
        Integer versionMandatory = (int) (mFirebaseRemoteConfig.getDouble(getString(R.string.mandatory_version)));
        Integer versionAvailable = (int) (mFirebaseRemoteConfig.getDouble(getString(R.string.available_version)));

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        Integer lastUpdatePopupVersion = settings.getInt("LastUpdatePopupVersion", 0);
        // The mandatory branch is tested first and wins over the optional one. Its dialog cannot
        // be cancelled and has no path to startApp, so the user can only go to the store.
        if (versionMandatory > 30058) {
            String message = mFirebaseRemoteConfig.getString(getString(R.string.mandatory_message));
            updateDialog = new AlertDialog.Builder(this)
                    .setTitle("Mise à jour de l'application")
                    .setMessage(Html.fromHtml(message))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Tries the store app first and falls back to the web store page
                                // when no activity handles the market scheme.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalsanex.android.mpm.guidedutri")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalsanex.android.mpm.guidedutri")));
                            }
                        }
                    })
                    .show();
        } else if (versionAvailable > 30058 && !lastUpdatePopupVersion.equals(versionAvailable)) {

            // la popup de mise à jour facultative n'est affichée qu'une fois par version
            SharedPreferences.Editor editor = settings.edit();
            // Stored before the dialog appears. With 30060 available and 0 stored, the user is
            // prompted and 30060 is saved, so the next check with 30060 goes to startApp.
            editor.putInt("LastUpdatePopupVersion", versionAvailable);
            editor.apply();

            String message = mFirebaseRemoteConfig.getString(getString(R.string.available_message));
            updateDialog = new AlertDialog.Builder(this)
                    .setTitle("Mise à jour de l'application")
                    .setMessage(Html.fromHtml(message))
                    .setCancelable(false)
                    .setNegativeButton("Plus tard", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deferring continues into the app; the dialog closes itself after
                            // this click.
                            startApp();
                        }
                    })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalsanex.android.mpm.guidedutri")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalsanex.android.mpm.guidedutri")));
                            }
                            // Ends the whole process once the store has been opened.
                            System.exit(0);
                        }
                    })
                    .show();
        } else {
            startApp();
        }
    }

    @Override
    protected void onPause() {
        // Dismissed so the dialog does not outlive the paused window; the next onPostResume runs a
        // new check and builds it again.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // bouton retour désactivé
    }
}

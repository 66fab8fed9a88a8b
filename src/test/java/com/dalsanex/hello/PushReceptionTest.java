/*
 * Tests push reception in two steps. Data maps are fed to HNPushListenerService, and the test
 * reads the notification it posts under id 1. Then RedirectionActivity is opened with an HNPush,
 * serialised with toString, in EXTRA_DATA, and the test checks the intent it starts for each
 * redirect type. handled registers a fake resolver so a target counts as openable. A target no app
 * opens starts the app and then ErrorActivity.
 */
package com.dalsanex.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.dalsanex.android.mpm.guidedutri.AppTestCase;
import com.dalsanex.android.mpm.guidedutri.R;
import com.dalsanex.android.mpm.guidedutri.activity.SplashscreenActivity;
import com.dalsanex.hello.reception.ErrorActivity;
import com.dalsanex.hello.reception.HNPush;
import com.dalsanex.hello.reception.HNPushListenerService;
import com.dalsanex.hello.reception.RedirectionActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A push received, its notification, and where opening it leads. */
@RunWith(RobolectricTestRunner.class)
public class PushReceptionTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Notification id 1 is read back, and null means nothing was posted.
     */
    private Notification receive(Map<String, String> data) {
        // A fresh service is set up for each message.
        Robolectric.setupService(HNPushListenerService.class).onMessageReceived(new RemoteMessage(data));
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void pushBecomesANotificationOpeningRedirection() {
        // "sms" and "email" arrive as JSON strings inside the data map, and "3" selects the SMS
        // redirect.
        Notification notification = receive(Map.of("cpg_id", "42", "message", "Collecte demain", "redirect", "3",
                "sms", "{\"shortcode\":\"36180\",\"keyword\":\"TRI\",\"link_hn_id\":true}",
                "email", "{\"to\":\"a@b.example\",\"object\":\"Objet\"}"));
        // With no "title" key, the title is "Guide du tri"; the next test sets one.
        assertEquals("Guide du tri", shadowOf(notification).getContentTitle());
        assertEquals("Collecte demain", shadowOf(notification).getContentText());
        assertEquals(R.drawable.ic_notif, notification.getSmallIcon().getResId());
        // The PendingIntent's saved intent targets RedirectionActivity and carries the parsed push
        // as a string.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RedirectionActivity.class.getName(), open.getComponent().getClassName());
        HNPush push = HNPush.fromString(open.getStringExtra(HNPushListenerService.EXTRA_DATA));
        assertEquals(HNPushListenerService.PushRedirectType.REDIRECT_SMS, push.redirect);
        assertEquals("36180", push.smsShortCode);
        assertEquals("TRI", push.smsKeyWord);
        assertTrue(push.smsLinkHnId);
        assertEquals("a@b.example", push.emailRecipient);
        assertEquals("Objet", push.emailObject);
    }

    @Test
    public void pushWithoutCampaignIsDroppedAndUnknownRedirectLaunchesTheApp() {
        // A message with no cpg_id posts no notification.
        assertNull(receive(Map.of("message", "sans campagne")));
        // 17 is no known redirect code, so the push falls back to LAUNCH_APP.
        Notification notification = receive(Map.of("cpg_id", "1", "title", "Titre", "redirect", "17"));
        assertEquals("Titre", shadowOf(notification).getContentTitle());
        HNPush push = HNPush.fromString(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(HNPushListenerService.EXTRA_DATA));
        assertEquals(HNPushListenerService.PushRedirectType.LAUNCH_APP, push.redirect);
    }

    @Test
    public void missingIconDrawableFallsBackToTheAppIcon() {
        // Makes the icon meta-data name a drawable that does not exist, so the small icon must
        // fall back to the application's icon.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.dalsanex.highnotif.default_ic_notif", "missing");
        Notification notification = receive(Map.of("cpg_id", "3", "message", "Collecte"));
        assertEquals(app.getApplicationInfo().icon, notification.getSmallIcon().getResId());
    }

    /**
     * Only create is run; the activity must start its target and finish at once. Each call takes
     * one intent from the application's queue.
     */
    private Intent open(HNPush push) {
        Intent intent = new Intent(app, RedirectionActivity.class).putExtra(HNPushListenerService.EXTRA_DATA, push.toString());
        RedirectionActivity activity = Robolectric.buildActivity(RedirectionActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Builds a push with just a campaign id and a redirect type; each test sets the fields its
     * type reads.
     */
    private HNPush push(HNPushListenerService.PushRedirectType redirect) {
        HNPush push = new HNPush();
        push.cpgId = "1";
        push.redirect = redirect;
        return push;
    }

    /** Some app on the device handles this intent. */
    private void handled(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        // Without this the package manager resolves nothing, and redirection takes the target as
        // one no app can open.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void redirectionOpensEachKindOfTarget() {
        HNPush launch = push(HNPushListenerService.PushRedirectType.LAUNCH_APP);
        launch.data = "promo";
        Intent started = open(launch);
        // LAUNCH_APP starts the splash screen and passes the push's data on in EXTRA_DATA.
        assertEquals(SplashscreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("promo", started.getStringExtra(HNPushListenerService.EXTRA_DATA));

        // With smsLinkHnId set, the stored id is appended to the keyword after a space, which
        // gives "TRI hn-9".
        app.getSharedPreferences("Hello", Context.MODE_PRIVATE).edit().putString("hn_id", "hn-9").commit();
        handled(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:36180")));
        HNPush sms = push(HNPushListenerService.PushRedirectType.REDIRECT_SMS);
        sms.smsShortCode = "36180";
        sms.smsKeyWord = "TRI";
        sms.smsLinkHnId = true;
        assertEquals("TRI hn-9", open(sms).getStringExtra("sms_body"));

        // The registered mailto carries the subject and the URL-encoded body, "Un message"
        // becoming "Un%20message", as redirection builds them from the email fields.
        handled(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:a@b.example?subject=Objet&body=Un%20message")));
        HNPush email = push(HNPushListenerService.PushRedirectType.REDIRECT_EMAIL);
        email.emailRecipient = "a@b.example";
        email.emailObject = "Objet";
        email.emailMessage = "Un message";
        assertEquals(Intent.ACTION_SENDTO, open(email).getAction());

        handled(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sorting-guide.example/")));
        HNPush web = push(HNPushListenerService.PushRedirectType.REDIRECT_WEB);
        web.webUrl = "https://www.sorting-guide.example/";
        assertEquals("https://www.sorting-guide.example/", open(web).getDataString());
    }

    @Test
    public void targetNobodyOpensShowsTheAppThenTheError() {
        // No app is registered for this scheme, so the target cannot be opened.
        HNPush scheme = push(HNPushListenerService.PushRedirectType.REDIRECT_URL_SCHEME);
        scheme.urlScheme = "unknownapp://open";
        // the last started comes first: the error dialog over the app
        Intent error = open(scheme);
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        // The splash screen was started before the error, so it comes out of the queue second.
        assertEquals(SplashscreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs what the neutral button posted; the error screen must then finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Turns each incoming data message into an HNPush and posts a notification whose tap opens
 * RedirectionActivity with the push, as JSON, in EXTRA_DATA. Plain keys are copied directly, the
 * sms and email keys carry nested JSON objects, and redirect carries an ordinal of
 * PushRedirectType. Only pushes that have a cpg_id produce a notification; buildNotification adds
 * the icon and title fallbacks taken from manifest meta-data.
 */
package com.dalsanex.hello.reception;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HNPushListenerService extends FirebaseMessagingService {
	/**
	 * Extra key reused for two payloads: the serialized push sent to RedirectionActivity, and
	 * push.data sent on to the launched app.
	 */
	public static final String EXTRA_DATA = "com.dalsanex.hello.extra_data";
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		
		Map<String, String> rm = remoteMessage.getData();
		
		HNPush push = new HNPush();
		push.type = rm.get("type");
		push.cpgId = rm.get("cpg_id");
		push.message = rm.get("message");
		push.data = rm.get("data");
		push.title = rm.get("title");
		push.urlScheme = rm.get("urlsch");
		push.webUrl = rm.get("web");
		
		// If the value is not valid JSON, the stack trace is printed and every sms field stays
		// unset; once parsing succeeds, optString yields an empty string for a missing key rather
		// than null.
		String sms = rm.get("sms");
		if(sms != null)
		{
			try 
			{
				JSONObject smsJson = new JSONObject(sms);

				push.smsShortCode = smsJson.optString("shortcode");
				push.smsKeyWord = smsJson.optString("keyword");
				push.smsLinkHnId = smsJson.optBoolean("link_hn_id");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		String email = rm.get("email");
		if(email != null)
		{
			try 
			{
				JSONObject emailJson = new JSONObject(email);

				push.emailRecipient = emailJson.optString("to");
				push.emailObject = emailJson.optString("object");
				push.emailMessage = emailJson.optString("message");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		// The value is read as an enum ordinal, so "3" gives REDIRECT_SMS; without the key the
		// push just opens the app.
		String redirect = rm.get("redirect");
		if(redirect != null)
		{
			push.redirect = PushRedirectType.fromOrdinal(Integer.parseInt(redirect));
		}
		else 
		{
			push.redirect = PushRedirectType.LAUNCH_APP;
		}
		
		handlePush(push);
	}

	private NotificationCompat.Builder buildNotification(HNPush push, Intent intent)
	{
		// Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras
		// are replaced by those of the newest push.
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


		// The app's icon, unless the manifest's meta-data names a drawable that exists.
		int smallIconResourceId = getApplicationInfo().icon;
		try {
			ApplicationInfo ai = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if(bundle != null)
			{
				// getInt gives 0 when the value is a string, so a nonzero result means an integer
				// resource reference, which is rejected with an error log and the app icon is
				// kept.
				if(bundle.getInt("com.dalsanex.highnotif.default_ic_notif") != 0)
				{
					Log.e("HNPushIntentService", "value for key \"com.dalsanex.highnotif.default_ic_notif\" must be the name of the drawable without extension, like 'ic_notif'");
				}
				else
				{
					String resName = bundle.getString("com.dalsanex.highnotif.default_ic_notif");
					if(resName != null)
					{
						// The meta-data holds a drawable name such as ic_notif, which is resolved
						// here; 0 means no drawable has that name.
						int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
						if(resId != 0)
						{
							smallIconResourceId = resId;
						}
						else 
						{
							Log.e("HNPushIntentService", "value for key \"com.dalsanex.highnotif.default_ic_notif\" must be the name of the drawable without extension, like 'ic_notif'");
						}
					}
				}
				
			}
			
			// A push without a title falls back to the default title in meta-data, which may
			// itself be absent.
			if(push.title == null && bundle != null)
			{
				push.title = bundle.getString("com.dalsanex.highnotif.default_title_notif"); 
			} 
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		long when = System.currentTimeMillis();

		
		NotificationCompat.Builder mNotifyBuilder;

		mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext());
		// An id of 0 would mean no icon, so setSmallIcon is skipped.
		if(smallIconResourceId != 0)
			mNotifyBuilder.setSmallIcon(smallIconResourceId);
		
		if(push.message != null)
		{
			mNotifyBuilder.setTicker(push.message);
			
			mNotifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(push.message));
			mNotifyBuilder.setContentText(push.message);
		}
		
		if(push.title != null)
		mNotifyBuilder.setContentTitle(push.title);
		
		mNotifyBuilder.setWhen(when)
		.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
		.setLights(0xFF0C9CD5, 100, 100)
		.setContentIntent(pIntent)
		.setAutoCancel(true);

		return mNotifyBuilder;

	}
	
	public void handlePush(HNPush push)
	{
		if(push.cpgId != null)
		{
			Intent intent = new Intent(this, RedirectionActivity.class);
			intent.putExtra(EXTRA_DATA, push.toString());
			
			// A fixed id, so each new push replaces the notification shown before it.
			int notifId = 1;
			
			NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notif = buildNotification(push, intent).build();
			mNotificationManager.notify(notifId, notif);
		}
	}

	public enum PushRedirectType{
		LAUNCH_APP,
		REDIRECT,
		REDIRECT_URL_SCHEME,
		REDIRECT_SMS,
		REDIRECT_EMAIL,
		REDIRECT_WEB;
		
		/**
		 * Maps an ordinal back to a constant: 3 gives REDIRECT_SMS, while 6 or higher is past the
		 * last constant and gives LAUNCH_APP.
		 */
		public static PushRedirectType fromOrdinal(int value)
		{
			PushRedirectType[] values = PushRedirectType.values();
			if(values.length > value)
				return values[value];
			else 
				return LAUNCH_APP;
		}
	}
}

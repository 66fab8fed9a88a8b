/*
 * Opened from the push notification, this activity rebuilds the HNPush from its JSON extra and
 * picks a target from the redirect type: the app itself, an SMS or email draft, a URL scheme, or a
 * web page. It checks that some activity can handle the chosen intent and starts it. Otherwise it
 * opens the app with ErrorActivity on top. It then finishes, so it shows no screen of its own.
 */
package com.dalsanex.hello.reception;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanex.hello.configuration.Hello;

import java.util.List;

public class RedirectionActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HNPush push = HNPush.fromString(getIntent().getStringExtra(HNPushListenerService.EXTRA_DATA));
		handlePush(push);
	}

	public void handlePush(HNPush push)
	{
		if(push.cpgId != null)
		{

			Intent intent = null;
			// A case that lacks its required fields leaves intent null, which sends it to the
			// fallback below.
			switch (push.redirect) 
			{
			case LAUNCH_APP:
				intent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
				intent.putExtra(HNPushListenerService.EXTRA_DATA, push.data);
				break;

			case REDIRECT:
				intent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
				intent.putExtra(HNPushListenerService.EXTRA_DATA, push.data);
				break;

			case REDIRECT_SMS:
				if(push.smsKeyWord != null && push.smsShortCode != null)
				{
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("sms:"+push.smsShortCode));


					// With the flag set, keyword KW and id 42 give the body "KW 42".
					if(push.smsLinkHnId)
					{
						intent.putExtra("sms_body", push.smsKeyWord+" "+Hello.getHnId(getApplicationContext()));
					}
					else 
					{
						intent.putExtra("sms_body", push.smsKeyWord);
					}
				}
				break;

			case REDIRECT_EMAIL:
				if(push.emailRecipient != null )
				{
					intent = new Intent(Intent.ACTION_SENDTO);

					String mailUri = "mailto:"+push.emailRecipient;
					// The first query parameter gets "?" and any after it "&", so an email with
					// only a body still gets a valid "?body=" query.
					String uriLinker = "?";
					if(push.emailObject != null)
					{
						mailUri+=uriLinker+"subject="+Uri.encode(push.emailObject);
						uriLinker = "&";
					}

					if(push.emailMessage != null)
					{
						mailUri+=uriLinker+"body="+Uri.encode(push.emailMessage);
					}
					intent.setData(Uri.parse(mailUri));
				}
				break;

			case REDIRECT_URL_SCHEME:
				if(push.urlScheme != null )
				{
					Uri webpage = Uri.parse(push.urlScheme);
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(webpage);
				}
				break;

			case REDIRECT_WEB:
				if(push.webUrl != null )
				{
					Uri webpage = Uri.parse(push.webUrl);
					intent = new Intent(Intent.ACTION_VIEW, webpage);
				}
				break;

			default:
				break;
			}

			// queryIntentActivities with MATCH_DEFAULT_ONLY lists activities able to take the
			// intent; an empty list means starting it would find no handler.
			boolean isIntentSafe = false;
			if(intent != null)
			{
				List<ResolveInfo> resolve = getPackageManager().queryIntentActivities(intent,
				        PackageManager.MATCH_DEFAULT_ONLY);
				isIntentSafe = resolve.size() > 0;
			}
			
			if(intent != null && isIntentSafe)
			{
				startActivity(intent);
			}
            else 
            {
				// The app starts first so that ErrorActivity's dialog appears over it.
				startActivity(getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()));
            	startActivity(new Intent(this, ErrorActivity.class));
            }
			// Finishing in every branch that has a cpg_id keeps this activity off the back stack.
			finish();
		}
	}
}

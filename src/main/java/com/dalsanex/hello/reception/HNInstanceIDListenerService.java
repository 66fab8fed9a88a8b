/*
 * Forwards each instance ID token refresh to the Hello singleton, which handles the new token.
 */
package com.dalsanex.hello.reception;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dalsanex.hello.configuration.Hello;

public class HNInstanceIDListenerService extends FirebaseInstanceIdService {
 
    public HNInstanceIDListenerService() {
    }
 
    @Override
    public void onTokenRefresh() {
  
        // Get updated InstanceID token.
        Hello.getInstance(getApplicationContext()).refreshToken();
    }
}

/* Stand-in for Glide (not served here): only the members the app calls. */
package com.bumptech.glide;

import android.app.Activity;

public class Glide {
    public static RequestManager with(Activity activity) {
        return new RequestManager();
    }
}

/* Stand-in for Glide (not served here): only the members the app calls. */
package com.bumptech.glide;

import android.net.Uri;

public class RequestManager {
    public DrawableRequestBuilder load(Uri uri) {
        return new DrawableRequestBuilder(uri);
    }
}

/* Stand-in for Glide (not served here): only the members the app calls. */
package com.bumptech.glide;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** Puts the image the Uri names into the view, cropped to fill it when centerCrop was asked. */
public class DrawableRequestBuilder {
    private final Uri uri;
    private boolean centerCrop;

    DrawableRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    public DrawableRequestBuilder centerCrop() {
        centerCrop = true;
        return this;
    }

    public DrawableRequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public void into(ImageView view) {
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        view.setImageURI(uri);
    }
}

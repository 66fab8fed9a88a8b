/* Stand-in for Glide (not served here): only the members the app calls. */
package com.bumptech.glide.load.engine;

public enum DiskCacheStrategy {
    ALL, NONE, SOURCE, RESULT
}

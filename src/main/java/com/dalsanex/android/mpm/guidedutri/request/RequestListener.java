/*
 * Callbacks that receive a request's ResponseObject, one for success and one for failure.
 */
package com.dalsanex.android.mpm.guidedutri.request;

public interface RequestListener {
    void onRequestCompleted(ResponseObject response);

    void onRequestFailed(ResponseObject response);
}

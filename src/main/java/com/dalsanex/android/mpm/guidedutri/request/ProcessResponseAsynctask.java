/*
 * Runs a request's processResponse on a background thread, then passes the result to the listener
 * on the main thread. A ResponseObject with a null exception goes to onRequestCompleted; any other
 * goes to onRequestFailed. WebserviceBaseRequest.onCompleted creates and starts this task and
 * keeps a reference so that cancel() can stop it.
 */
package com.dalsanex.android.mpm.guidedutri.request;

import android.os.AsyncTask;

class ProcessResponseAsynctask<ResponseType> extends AsyncTask<ResponseType, Void, ResponseObject> {
    WebserviceBaseRequest<ResponseType> mRequest;
    private final RequestListener mListener;

    public ProcessResponseAsynctask(WebserviceBaseRequest<ResponseType> request, RequestListener listener) {
        mListener = listener;
        mRequest = request;
    }

    @Override
    protected ResponseObject doInBackground(ResponseType... params) {
        // Only the first parameter is processed; onCompleted passes exactly one response.
        return mRequest.processResponse(params[0]);
    }

    @Override
    protected void onPostExecute(ResponseObject result) {
        if (mListener != null) {
            // processResponse must return a non-null ResponseObject, since its exception field is
            // read here.
            if (result.exception == null) {
                mListener.onRequestCompleted(result);
            } else {
                mListener.onRequestFailed(result);
            }

        }
        super.onPostExecute(result);
    }

}

package com.dalsanex.android.mpm.guidedutri.request;

import android.content.Context;

import com.koushikdutta.async.future.FutureCallback;

import java.util.concurrent.Future;

/**
 * Requête au webservice
 *
 */
public abstract class WebserviceBaseRequest<ResponseType> implements FutureCallback<ResponseType> {

    private RequestListener mListener;
    private ProcessResponseAsynctask<ResponseType> task;
    protected Context mContext;
    protected Future<ResponseType> mFuture;

    /**
     * Retourne l'id associé à la requête
     *
     * @return id
     */
    public abstract int getRequestId();

    /**
     * Traite la réponse qui a été préalablement récupéré par la méthode de requête
     *
     * @param response
     * @return ResponseObject
     */
    public abstract ResponseObject processResponse(ResponseType response);

    public WebserviceBaseRequest(Context context, RequestListener listener) {

        mContext = context;
        mListener = listener;
    }

    /**
     * Errors go to the listener directly on the calling thread; successful results are parsed in a
     * separate task.
     */
    @Override
    public void onCompleted(Exception e, ResponseType result) {
        if (e != null) {
            if (mListener != null) {
                // A failure response carries no data, only the exception and the request id.
                ResponseObject response = new ResponseObject();
                response.exception = e;
                response.requestId = getRequestId();
                mListener.onRequestFailed(response);
            }
        } else {
            // Only the latest task is kept, so cancel() reaches only the last one started.
            task = new ProcessResponseAsynctask<>(this, mListener);
            task.execute(result);
        }
    }

    /**
     * Interrompt la requêtes et annule l'AsyncTask qui traite la réponse
     */
    public void cancel() {
        if (mFuture != null) {
            // A finished future is not cancelled; subclasses must set mFuture for cancel() to stop
            // the request.
            if (!mFuture.isDone()) {
                mFuture.cancel(true);
            }
        }

        if (task != null) {
            task.cancel(true);
        }

    }


}

package com.dalsanex.hello.callbacks;

/**
 * Result of a registration or channel change: success, the hn id the backend gave back and the
 * HTTP status (-1 when no answer was read).
 */
public interface HelloCallback {
    void onRequestFinished(boolean success, String hnId, int code);
}

/* Stand-in for Google Play services (not on this machine): only the members the app calls. */
package com.google.android.gms.tasks;

/** A task that has already completed; a listener added to it is called at once. */
public class Task<TResult> {
    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}

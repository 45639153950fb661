// Stand-in for Google Play services tasks (not served here): the listener the app passes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}

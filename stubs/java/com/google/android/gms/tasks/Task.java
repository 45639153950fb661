// Stand-in for Google Play services tasks (not served here): a task already ended, whose
// listeners are called on the main thread as the real one does.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T m_Result;
    private final Exception m_Exception;

    public Task(T result, Exception exception) {
        m_Result = result;
        m_Exception = exception;
    }

    public boolean isSuccessful() { return m_Exception == null; }

    public T getResult() { return m_Result; }

    public Exception getException() { return m_Exception; }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { listener.onComplete(Task.this); }
        });
        return this;
    }
}

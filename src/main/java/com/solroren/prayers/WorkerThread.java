/*
 * Runs messages on a dedicated background HandlerThread that the constructor starts, handing each
 * one to the overridable onHandleMessage hook.
 */
package com.solroren.prayers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler on its own HandlerThread that passes each message to onHandleMessage before the
 * default Handler processing.
 */
public abstract class WorkerThread extends Handler {
    public WorkerThread(String name, int nPriority) {
        super(startLooper(name, nPriority));
    }

    /**
     * The thread is started before getLooper, which waits until the new thread has prepared its
     * Looper and returns null for a thread that is not alive.
     */
    private static Looper startLooper(String name, int nPriority) {
        HandlerThread handlerThread = new HandlerThread(name, nPriority);
        handlerThread.start();
        return handlerThread.getLooper();
    }

    @Override
    public void handleMessage(Message msg)
    {
        onHandleMessage(msg);
        super.handleMessage(msg);
    }

    /**
     * Runs the action on a new plain thread, not on this handler's looper thread, and returns it
     * already started.
     */
    public Thread startNormalWorker(final Runnable action) {
        Thread result = new Thread(action);
        result.start();
        return result;
    }

    public void onHandleMessage(Message msg) {
    }
}

/*
 * Forwards each result sent to this ResultReceiver to one Receiver that can be replaced at any
 * time. The Handler passed to the constructor decides which thread onReceiveResult runs on.
 */
package com.lannolor.beveryware.universe;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver that hands what a download service sends on to its Receiver, on the handler's
 * thread.
 */
public class DownloadResultReceiver extends ResultReceiver {

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Receiver receiver;

    public DownloadResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // With no Receiver set, or after setReceiver(null), a result is dropped rather than
        // queued, so anything sent before the Receiver is attached is lost.
        if (receiver != null)
            receiver.onReceiveResult(resultCode, resultData);
    }
}

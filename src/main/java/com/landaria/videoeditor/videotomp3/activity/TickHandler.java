/*
 * Calls the listener about every 100 ms between start() and stop(). start() ticks at once by
 * calling handleMessage directly. Each tick removes any pending message 0 before queuing the next
 * one, so at most one is queued and repeated start() calls do not speed it up.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.os.Handler;
import android.os.Message;

class TickHandler extends Handler {

    private boolean running = false;

    private TickListener listener;

    public void start() {
        running = true;
        handleMessage(new Message());
    }

    void stop() {
        running = false;
        removeMessages(0);
    }

    void setListener(TickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            removeMessages(0);
            if (running) {
                // The next tick is queued before the listener runs, so a listener that throws does
                // not stop the ticking.
                sendMessageDelayed(obtainMessage(0), 100);
                listener.onTick();
            }
        } catch (Throwable ignored) {}
    }

    public interface TickListener {
        void onTick();
    }
}

/*
 * Each listener serves one load. The latch starts at one, so the first outcome releases waiters
 * and later calls leave the latch as it is. Only success records anything; an error leaves loaded
 * false and result null.
 */
package app.waterfall;

import com.unity3d.mediation.errors.AdapterLoadError;

import java.util.concurrent.CountDownLatch;

/**
 * Receives the outcome of one adapter load; the latch is released when the load ends either way.
 */
public class LoadListener {
    public final long timeoutMillis;
    public final CountDownLatch latch = new CountDownLatch(1);
    public volatile boolean loaded;
    public volatile Adapter result;

    public LoadListener(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void onAdapterLoaded(Adapter adapter) {
        // result is written before loaded and the countdown, so a thread released by the latch
        // that sees loaded true also sees the adapter.
        result = adapter;
        loaded = true;
        latch.countDown();
    }

    public void onAdapterLoadError(AdapterLoadError error, String description) {
        latch.countDown();
    }
}

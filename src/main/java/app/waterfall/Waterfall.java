package app.waterfall;

import android.os.SystemClock;
import android.text.TextUtils;

import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.logger.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.tracking.EventReporter;

/**
 * Ad waterfall executor.
 * <p>
 * Mechanism relies on waterfall line items; each line item wraps configuration of an ad unit from an ad network.
 * All line items share a waterfall-specific time budget for loading content from their respective ad network.
 * The waterfall runs as a task on the given executor service.
 *
 * @see LineItem
 * @see LineItemCallback
 * @see LineItemLoadListener
 */
public class Waterfall {
    /**
     * Time budget in milliseconds that all line items in this waterfall share.
     */
    public long timeoutMillis;

    /**
     * Thread pool for running the waterfall.
     */
    public ExecutorService executor;

    /**
     * Container object for a collection of waterfall line items.
     */
    public LineItems lineItems;

    /**
     * Error reporter for waterfall-related events.
     */
    public EventReporter eventTracker;

    /**
     * Task running the current waterfall.
     */
    public Future<?> loadTask;
    public AdapterFactory adapterFactory;

    public long lastRequestTime = 0;

    public final String auctionId;
    public final String gameId;
    public final String placementId;

    /**
     * Instantiate a waterfall with support from a thread pool executor service.
     *
     * @param lineItems      line items to load in order
     * @param adapterFactory waterfall adapter instance factory
     * @param executor       thread pool service for the waterfall
     * @param timeoutMillis  time budget for line items loaders
     */
    public Waterfall(LineItems lineItems, AdapterFactory adapterFactory, ExecutorService executor, long timeoutMillis, EventReporter eventTracker, String gameId, String placementId, String auctionId) {
        this.lineItems = lineItems;
        this.adapterFactory = adapterFactory;
        this.timeoutMillis = timeoutMillis;
        this.executor = executor;
        this.eventTracker = eventTracker;
        this.gameId = gameId;
        this.placementId = placementId;
        this.auctionId = auctionId;
    }

    /**
     * Start waterfall execution.
     * Method submits a serial executor service task to the intended thread pool.
     * This method does not assume ownership of the thread pool service.
     *
     * @param callback load listener callback
     */
    public void startWaterfall(LineItemCallback<Adapter> callback) {
        // Each call submits a new task and replaces loadTask with it.
        loadTask = executor.submit(() -> {
            runWaterfall(callback);
        });
    }

    /**
     * Tries line items in list order and stops at the first fill. An empty list reports the start
     * and then NO_FILL. A timeout, a load with no ad, a missing adapter or any exception moves on
     * to the next item. An interrupt while waiting fails the current item and stops the waterfall.
     */
    private void runWaterfall(LineItemCallback<Adapter> callback) {

        // established for reporting
        int total = lineItems.items.size();

        // report start of executing waterfall
        eventTracker.reportWaterfallStarted(placementId, gameId, auctionId, lineItems.id, total);

        // iterate list of line items
        for (int index = 0; index < total; index++) {
            boolean filled = false;

            // line item at the current position
            LineItem item = lineItems.items.get(index);

            try {
                callback.onLineItemRequested(item.networkName, item.adUnitId, item.usageType);

                // find a matching adapter from line item
                Adapter adapter = getAdapter(item);

                // report loading error with null adapter
                if (adapter == null) {
                    // The error carries whatever lastRequestTime holds from an earlier item, which
                    // is 0 after a reported load error.
                    String join = TextUtils.join(", ", item.adapterClassNames);
                    eventTracker.reportLineItemError(placementId, gameId, auctionId, item.adUnitId, AdapterLoadError.ADAPTER_NOT_FOUND, "No valid adapter from list " + join + " was found!", lastRequestTime);
                    Logger.severe("No valid adapter from list " + join + " was found!");
                    callback.onLineItemFailed(item.networkName, item.adUnitId, item.usageType);
                    continue;
                }

                // start loading line item
                LineItemLoadListener waiter = new LineItemLoadListener(this, timeoutMillis, item);
                // Set just before load; the listener keeps its own request time for its load errors.
                lastRequestTime = SystemClock.elapsedRealtime();
                adapter.load(waiter, item.adapterParams);
                boolean result = false;

                // check line item loading result
                try {
                    // True only if the listener's latch was released within timeoutMillis; whether
                    // an ad arrived is then read from waiter.loaded. An interrupt cancels the task,
                    // is handled like a timeout and ends the waterfall.
                    result = waiter.latch.await(waiter.timeoutMillis, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // latch exception means the waterfall service thread was interrupted
                    Logger.severe("Waterfall service thread was interrupted: ", e);

                    // cancel current waterfall task
                    loadTask.cancel(true);

                    // treat as a load failure
                    result = false;
                }

                // finished waiting with timeout
                // could still have an undefined outcome
                if (!result) {
                    // latency performance exceeded
                    callback.onLineItemFailed(item.networkName, item.adUnitId, item.usageType);

                    // report failure with load time analytics
                    waiter.onAdapterLoadError(AdapterLoadError.WATERFALL_LOAD_TIMEOUT, "Line item: " + item.adapterClassNames.toString() + " with values " + item.adapterParams.toString() + " failed to load because of timeout.");

                    // a cancelled waterfall starts no more line items
                    if (loadTask.isCancelled()) {
                        return;
                    }

                    // continue with the next line item
                    continue;
                } else {
                    // user callback on successful line item load
                    if (waiter.loaded) {
                        // filled is set only after onLoadSuccess returns. If onLoadSuccess throws,
                        // the catch below treats the item as failed.
                        callback.onLoadSuccess(waiter.result, item.networkName, item.adUnitId, item, item.usageType);
                        filled = true;
                    } else {
                        // load finished without an ad
                        Logger.info("Line item: " + item.adapterClassNames.toString() + " with values " + item.adapterParams.toString() + " failed to load.");
                        callback.onLineItemFailed(item.networkName, item.adUnitId, item.usageType);
                        continue;
                    }
                }
            } catch (Exception e) {
                callback.onLineItemFailed(item.networkName, item.adUnitId, item.usageType);
                Logger.severe(e);
            }
            if (filled) {
                // The reported position is 1-based: a fill by the first line item reports 1.
                eventTracker.reportLineItemFilled(placementId, gameId, auctionId, lineItems.id, total, index + 1);
                return;
            }
        }

        callback.onLoadError(LoadError.NO_FILL, "No line item filled!");
    }

    /**
     * Returns the first adapter the factory can create, trying names in list order. The four
     * caught reflection exceptions are logged and skipped; any other exception reaches
     * runWaterfall's catch. Returns null for an empty list or when every name fails.
     */
    public Adapter getAdapter(LineItem lineItem) {
        // iterate ad network adapter names
        for (String adapterName : lineItem.adapterClassNames) {
            // find an adapter instance
            try {
                return adapterFactory.create(adapterName);
            } catch (ClassCastException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                Logger.fine("AdapterFactory.create(" + adapterName + ") failed with exception " + e.getMessage());
            }
        }
        // found no valid ad network adapter instance
        return null;
    }
}

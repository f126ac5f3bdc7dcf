package app.waterfall;

import android.os.SystemClock;

import com.unity3d.mediation.errors.AdapterLoadError;

/**
 * Waterfall ad network loader wrapper class to compare load performance with waterfall's time budget.
 *
 * @see LoadListener
 */
public class LineItemLoadListener extends LoadListener {
    public final Waterfall waterfall;
    public final LineItem lineItem;
    public final long requestTime = SystemClock.elapsedRealtime();

    /**
     * Instantiate a ad network loader callback to measure elapsed time and to facilitate the waterfall execution.
     */
    public LineItemLoadListener(Waterfall waterfall, long timeoutMillis, LineItem lineItem) {
        super(timeoutMillis);
        this.waterfall = waterfall;
        this.lineItem = lineItem;
    }

    /**
     * Reports the error with this line item's request time, then clears the waterfall's
     * lastRequestTime, so a later missing adapter reports 0.
     */
    @Override
    public void onAdapterLoadError(AdapterLoadError error, String description) {
        super.onAdapterLoadError(error, description);
        // report line item error event
        waterfall.eventTracker.reportLineItemError(waterfall.placementId, waterfall.gameId, waterfall.auctionId, lineItem.adUnitId, error, description, requestTime);
        waterfall.lastRequestTime = 0L;
    }
}

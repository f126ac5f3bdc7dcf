/*
 * Replaces every EventReporter method without calling super, so nothing is logged and each call
 * adds one short line to reports. Lines keep only the fields the tests compare. For example, a
 * token failure for auction-1 on APPLOVIN with tokenError "no token" becomes "token auction-1
 * APPLOVIN no token".
 */
package app;

import com.unity3d.mediation.errors.AdapterLoadError;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.instantiation.proto.model.ProtocolCommon.AdNetwork;
import app.tracking.EventReporter;

/** Keeps each report as one line, so tests can check what was reported. */
public class RecordingReporter extends EventReporter {
    /**
     * LinkedBlockingQueue is unbounded and thread-safe, so OkHttp callback threads can add lines
     * while the test thread waits with a timed poll.
     */
    public final BlockingQueue<String> reports = new LinkedBlockingQueue<>();

    @Override
    public void reportTokenFailure(String auctionId, String requestId, AdNetwork adNetwork, String adapterInfo,
        String tokenError) {
        reports.add("token " + auctionId + " " + adNetwork + " " + tokenError);
    }

    @Override
    public void reportParseFailure(String auctionId, String requestId) {
        reports.add("parse " + auctionId + " " + requestId);
    }

    @Override
    public void reportRequestFailure(String auctionId, String requestId, String url, int code) {
        // For initialize, the auction slot carries the instantiation id, as in "request
        // instantiation-1 500".
        reports.add("request " + auctionId + " " + code);
    }

    @Override
    public void reportError(String gameId, String adUnitId, String id, int code) {
        reports.add("error " + adUnitId + " " + id + " " + code);
    }

    @Override
    public void reportLineItemError(String placementId, String gameId, String auctionId, String adUnitId,
        AdapterLoadError error, String description, long requestTime) {
        // The description and requestTime are dropped, so elapsed time never affects a comparison.
        reports.add("line item " + adUnitId + " " + error);
    }

    @Override
    public void reportWaterfallStarted(String placementId, String gameId, String auctionId, String waterfallId,
        int total) {
        reports.add("started " + waterfallId + " " + total);
    }

    @Override
    public void reportLineItemFilled(String placementId, String gameId, String auctionId, String waterfallId,
        int total, int position) {
        reports.add("filled " + waterfallId + " " + position + " of " + total);
    }
}

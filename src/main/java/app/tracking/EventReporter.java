/*
 * Turns each failure or waterfall step into one message on the shared mediation Logger: failures
 * at SEVERE, waterfall start and fill at INFO. The methods only build strings and log them. None
 * is final, so a subclass such as RecordingReporter can capture reports instead of logging them.
 */
package app.tracking;

import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.logger.Logger;

import app.instantiation.ServiceFactory;
import app.instantiation.proto.model.ProtocolCommon.AdNetwork;

/**
 * Reports errors and waterfall progress, one log line each.
 */
public class EventReporter {
    /**
     * Every identifying field goes into the line, so a missing token can be traced to one auction,
     * request, network and adapter.
     */
    public void reportTokenFailure(String auctionId, String requestId, AdNetwork adNetwork,
        String adapterInfo, String tokenError) {
        Logger.severe("Token failure: auctionId " + auctionId + " requestId " + requestId + " adNetwork "
            + adNetwork + " adapter " + adapterInfo + " error " + tokenError);
    }

    public void reportParseFailure(String auctionId, String requestId) {
        Logger.severe("Parse failure: auctionId " + auctionId + " requestId " + requestId);
    }

    /**
     * code is the HTTP status; the tests expect 0 when no HTTP answer came at all.
     */
    public void reportRequestFailure(String auctionId, String requestId, String url, int code) {
        Logger.severe("Request failure: auctionId " + auctionId + " requestId " + requestId + " url " + url
            + " code " + code);
    }

    public void reportError(String gameId, String adUnitId, String id, int code) {
        Logger.severe("Tracking error: gameId " + gameId + " adUnitId " + adUnitId + " id " + id + " code " + code);
    }

    /**
     * The elapsed figure comes from ServiceFactory.elapsedSince(requestTime), so requestTime must
     * be in the form that method expects; the log labels the result in ms.
     */
    public void reportLineItemError(String placementId, String gameId, String auctionId, String adUnitId,
        AdapterLoadError error, String description, long requestTime) {
        Logger.severe("Line item error: placementId " + placementId + " gameId " + gameId + " auctionId " + auctionId
            + " adUnitId " + adUnitId + " error " + error + " " + description + " after "
            + ServiceFactory.elapsedSince(requestTime) + " ms");
    }

    public void reportWaterfallStarted(String placementId, String gameId, String auctionId, String waterfallId,
        int total) {
        Logger.info("Waterfall started: placementId " + placementId + " gameId " + gameId + " auctionId " + auctionId
            + " waterfallId " + waterfallId + " line items " + total);
    }

    /**
     * The line reads "position p of total", for example position 2 of 5; the caller decides
     * whether position counts from 0 or 1.
     */
    public void reportLineItemFilled(String placementId, String gameId, String auctionId, String waterfallId,
        int total, int position) {
        Logger.info("Line item filled: placementId " + placementId + " gameId " + gameId + " auctionId " + auctionId
            + " waterfallId " + waterfallId + " position " + position + " of " + total);
    }
}

/*
 * Receives a waterfall's progress for each line item, typed by the loaded result: each request, a
 * success with the result and the line item, a failure, and a final load error.
 */
package app.waterfall;

import com.unity3d.mediation.errors.LoadError;

import app.instantiation.protocol.common.ProtocolCommon.LineItemUsageType;

public interface LineItemCallback<T> {

    void onLineItemRequested(String networkName, String adUnitId, LineItemUsageType usage);

    void onLoadSuccess(T result, String networkName, String adUnitId, LineItem lineItem, LineItemUsageType usage);

    void onLineItemFailed(String networkName, String adUnitId, LineItemUsageType usage);

    void onLoadError(LoadError error,
                     String description);
}

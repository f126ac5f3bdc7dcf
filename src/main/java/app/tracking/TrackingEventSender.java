/*
 * Turns SDK lifecycle calls for initialization, ad units, line items and waterfalls into tracking
 * events, and posts each event to a path under one base URL. Every TrackingService method picks a
 * fixed action constant and hands off to one of four send methods. Each send method builds the
 * event with a fresh random event id, the current timestamp, the Android platform, the configured
 * game id and the SDK version. It then gives the event to the HttpClientFactory along with a
 * callback. The callback logs the outcome and passes transport failures or non-2xx responses to
 * the EventReporter. All fields are final and set once in the constructor; the class keeps no
 * other state.
 */
package app.tracking;

import com.unity3d.mediation.logger.Logger;

import java.util.UUID;

import app.device.DeviceInfoProvider;
import app.instantiation.AppConfig;
import app.instantiation.ServiceFactory;
import app.instantiation.protocol.common.ProtocolCommon.LineItemUsageType;
import app.tracking.protocol.schema.EventActions.AdUnitAction;
import app.tracking.protocol.schema.EventActions.InitializationAction;
import app.tracking.protocol.schema.EventActions.LineItemAction;
import app.tracking.protocol.schema.EventActions.WaterfallAction;
import app.tracking.protocol.schema.enums.Platform;
import app.tracking.protocol.schema.enums.UsageType;
import app.tracking.protocol.schema.events.AdUnitEvent;
import app.tracking.protocol.schema.events.InitializationEvent;
import app.tracking.protocol.schema.events.LineItemEvent;
import app.tracking.protocol.schema.events.WaterfallEvent;
import okhttp3.Response;

/**
 * Reports Tracking Events to the tracking server.
 */
public class TrackingEventSender implements TrackingService {
    /**
     * The root URL that each send method puts in front of its fixed path. Because every path
     * starts with '/', a custom value that ends in '/' produces a doubled slash.
     */
    public final String baseUrl;
    /**
     * Receives every built event together with its target URL, and reports the outcome through a
     * ResponseCallback.
     */
    public final HttpClientFactory requestSender;
    /**
     * Told about each delivery that fails, with the HTTP status code or with 404 when no response
     * arrived.
     */
    public final EventReporter errorHandler;
    /**
     * Supplies the gameId written to each event's game id field; the gameId parameters of the
     * methods fill the app id field instead.
     */
    public final AppConfig sdkConfig;
    /**
     * Supplies the SDK version stamped on every event.
     */
    public final DeviceInfoProvider sdkInfo;

    /**
     * Constructor.
     *
     * @param trackingUrl Custom tracking URL; null or empty string for default tracking URL.
     * @param sdkConfig Contains properties of the SDK instance (i. e. gameId).
     * @param requestSender Use this object for sending tracking event HTTP requests.
     * @param errorHandler Object for handling tracking event errors.
     * @param sdkInfo Contains properties of the SDK instance (i. e. version).
     */
    public TrackingEventSender(final String trackingUrl,
                               final AppConfig sdkConfig,
                               final HttpClientFactory requestSender,
                               final EventReporter errorHandler,
                               final DeviceInfoProvider sdkInfo) {
        // A null or an empty trackingUrl both fall back to the built-in endpoint; any other
        // string, even one of only spaces, is used as given.
        this.baseUrl = (trackingUrl == null || trackingUrl.isEmpty()) ? "https://tracking-service.example" : trackingUrl;
        this.sdkConfig = sdkConfig;
        this.requestSender = requestSender;
        this.errorHandler = errorHandler;
        this.sdkInfo = sdkInfo;
    }

    /**
     * Builds and posts a waterfall event. The context's getId() fills the event's id field, while
     * its getAuctionId() fills the event's waterfall id field.
     */
    public final void sendWaterfallEvent(final WaterfallAction eventType,
                                         final EventContext waterfall,
                                         final String gameId,
                                         final String adUnitId,
                                         final String instanceId) {

        final String postUrl = baseUrl + "/api/v1/waterfallevent";
        // Read once so that the event and both log messages carry the same id.
        final String waterfallId = waterfall.getId();
        // Each build draws a new random UUID as the event id, so two sends of the same action are
        // separate events; the timestamp is taken when the event is built, not when it is
        // delivered.
        final WaterfallEvent event = WaterfallEvent.newBuilder()
                .setPlatform(Platform.PLATFORM_ANDROID)
                .setTimestamp(ServiceFactory.currentTimestamp())
                .setEventId(UUID.randomUUID().toString())
                .setGameId(sdkConfig.gameId)
                .setAppId(gameId)
                .setAdUnitId(adUnitId)
                .setEventType(eventType)
                .setPosition(waterfall.getPosition())
                .setId(waterfallId)
                .setWaterfallId(waterfall.getAuctionId())
                .setSdkVersion(sdkInfo.getSdkVersion())
                .setInstanceId(instanceId)
                .build();

        // The anonymous callback captures the method's parameters; which of its two methods the
        // sender calls decides whether an error is reported.
        requestSender.send(event, postUrl, new HttpClientFactory.ResponseCallback() {

            @Override
            public void onFailure() {
                Logger.fine("Failed to send Waterfall Tracking Event: " + waterfallId + " adUnitId: " + adUnitId + " eventType: "
                        + eventType.name());
                // No HTTP status exists on this path, so 404 is passed as the code; the
                // EventReporter cannot tell this apart from a real 404 response.
                errorHandler.reportError(gameId, adUnitId, waterfall.getId(), 404);
            }

            @Override
            public void onResponse(final Response response) {
                Logger.fine("Waterfall Tracking Event: " + waterfallId + " adUnitId: " + adUnitId + " eventType: " + eventType.name());
                // isSuccessful holds only for codes 200 to 299, so a 302 or a 500, for example, is
                // reported with that actual code.
                if (!response.isSuccessful()) {
                    errorHandler.reportError(gameId, adUnitId, waterfall.getId(), response.code());
                }
                // The response is closed on every path, success or not, which releases the OkHttp
                // body and connection; leaving it open would leak them.
                response.close();
            }
        });
    }

    /**
     * Builds and posts a line item event. Two ids travel separately: the auctionId parameter fills
     * the event's auction id, while lineItem.getAuctionId() fills the waterfall id and
     * lineItem.getId() fills the line item id.
     */
    public final void sendLineItemEvent(final String auctionId,
                                        final String adNetworkId,
                                        final LineItemAction eventType,
                                        final EventContext lineItem,
                                        final String gameId,
                                        final String adUnitId,
                                        final String instanceId,
                                        final LineItemUsageType usageType) {

        final String postUrl = baseUrl + "/api/v1/lineitemevent";
        final String lineItemId = lineItem.getId();
        // UNKNOWN is kept for every ordinal other than 1 or 2.
        UsageType eventUsage = UsageType.USAGE_TYPE_UNKNOWN;
        // The mapping goes by enum position, not by constant name: ordinal 1 becomes TRADITIONAL
        // and ordinal 2 becomes HEADER_BIDDER. Reordering or inserting constants in
        // LineItemUsageType therefore changes the reported type. A null usageType throws
        // NullPointerException here, before anything is sent.
        switch (usageType.ordinal()) {
            case 1:
                eventUsage = UsageType.USAGE_TYPE_TRADITIONAL;
                break;
            case 2:
                eventUsage = UsageType.USAGE_TYPE_HEADER_BIDDER;
                break;
            default:
                break;
        }
        // Like the waterfall event, this gets a fresh UUID and timestamp. The usage field holds
        // the mapped eventUsage, not the incoming LineItemUsageType.
        final LineItemEvent event = LineItemEvent.newBuilder()
                .setPlatform(Platform.PLATFORM_ANDROID)
                .setTimestamp(ServiceFactory.currentTimestamp())
                .setEventId(UUID.randomUUID().toString())
                .setGameId(sdkConfig.gameId)
                .setAppId(gameId)
                .setAdUnitId(adUnitId)
                .setAuctionId(auctionId)
                .setAdNetworkId(adNetworkId)
                .setEventType(eventType)
                .setPosition(lineItem.getPosition())
                .setLineItemId(lineItemId)
                .setWaterfallId(lineItem.getAuctionId())
                .setSdkVersion(sdkInfo.getSdkVersion())
                .setInstanceId(instanceId)
                .setUsageType(eventUsage)
                .build();

        requestSender.send(event, postUrl, new HttpClientFactory.ResponseCallback() {

            @Override
            public void onFailure() {
                Logger.fine("Failed to send Line Item Tracking Event: " + lineItemId + " adUnitId: " + adUnitId + " adNetworkId: "
                        + adNetworkId + " eventType: " + eventType.name());
                // Uses the same 404 convention as the waterfall sender when no response was
                // received.
                errorHandler.reportError(gameId, adUnitId, lineItem.getId(), 404);
            }

            @Override
            public void onResponse(final Response response) {
                Logger.fine("Line Item Tracking Event: " + lineItemId + " adUnitId: " + adUnitId + " adNetworkId: "
                        + adNetworkId + " eventType: " + eventType.name());
                if (!response.isSuccessful()) {
                    errorHandler.reportError(gameId, adUnitId, lineItem.getId(), response.code());
                }
                // Closing here on both branches releases the response whatever its status was.
                response.close();
            }
        });
    }

    /**
     * Builds and posts an ad unit event. The auction id is the last argument, and the event
     * carries no line item or waterfall fields.
     */
    public final void sendAdUnitEvent(final String gameId,
                                      final String adUnitId,
                                      final AdUnitAction eventType,
                                      final String auctionId) {

        final String postUrl = baseUrl + "/api/v1/adunitevent";
        final AdUnitEvent event = AdUnitEvent.newBuilder()
                .setAppId(gameId)
                .setPlatform(Platform.PLATFORM_ANDROID)
                .setAdUnitId(adUnitId)
                .setEventType(eventType)
                .setEventId(UUID.randomUUID().toString())
                .setTimestamp(ServiceFactory.currentTimestamp())
                .setGameId(sdkConfig.gameId)
                .setSdkVersion(sdkInfo.getSdkVersion())
                .setAuctionId(auctionId)
                .build();

        requestSender.send(event, postUrl, new HttpClientFactory.ResponseCallback() {

            @Override
            public void onFailure() {
                Logger.fine("Failed to send Ad Unit Tracking Event with adUnitId: " + adUnitId + ", eventType: " + eventType.name());
                // Every ad unit failure reports the same constant as the third argument; only
                // gameId, adUnitId and the code vary.
                errorHandler.reportError(gameId, adUnitId, "00000000-0000-0000-0000-000000000000", 404);
            }

            @Override
            public void onResponse(final Response response) {
                Logger.fine("Ad Unit Tracking Event with adUnitId: " + adUnitId + ", eventType: " + eventType.name());
                if (!response.isSuccessful()) {
                    errorHandler.reportError(gameId, adUnitId, "00000000-0000-0000-0000-000000000000", response.code());
                }
                response.close();
            }
        });
    }

    /**
     * Builds and posts an initialization event that holds only the app id, the action and the
     * fields common to all events.
     */
    public final void sendInitializationEvent(final String gameId,
                                              final InitializationAction eventType) {

        final String postUrl = baseUrl + "/api/v1/initializationevent";
        final InitializationEvent event = InitializationEvent.newBuilder()
                .setAppId(gameId)
                .setPlatform(Platform.PLATFORM_ANDROID)
                .setEventType(eventType)
                .setEventId(UUID.randomUUID().toString())
                .setTimestamp(ServiceFactory.currentTimestamp())
                .setGameId(sdkConfig.gameId)
                .setSdkVersion(sdkInfo.getSdkVersion())
                .build();

        requestSender.send(event, postUrl, new HttpClientFactory.ResponseCallback() {

            @Override
            public void onFailure() {
                Logger.fine("Failed to send App Tracking Event with appId: " + gameId + ", eventType: " + eventType.name());
                // Both id arguments are the same constant, so initialization error reports differ
                // only in gameId and status code.
                errorHandler.reportError(gameId, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", 404);
            }

            @Override
            public void onResponse(final Response response) {
                Logger.fine("App Tracking Event with appId: " + gameId + ", eventType: " + eventType.name());
                if (!response.isSuccessful()) {
                    errorHandler.reportError(gameId, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", response.code());
                }
                response.close();
            }
        });
    }

    /**
     * Each lifecycle method below only picks its action constant and hands off to a send method;
     * none of them keeps state or depends on the order of calls.
     */
    @Override
    public void initializeCalled(final String gameId) {
        sendInitializationEvent(gameId, InitializationAction.INITIALIZATION_ACTION_INITIALIZE_CALLED);
    }

    @Override
    public void initializeSucceeded(final String gameId) {
        sendInitializationEvent(gameId, InitializationAction.INITIALIZATION_ACTION_INITIALIZE_SUCCESS);
    }

    @Override
    public void initializeFailed(final String gameId) {
        sendInitializationEvent(gameId, InitializationAction.INITIALIZATION_ACTION_INITIALIZE_FAILED);
    }

    /**
     * The interface names this third parameter instanceId, but this implementation passes it on as
     * the event's auction id; the same holds for the four ad unit methods.
     */
    @Override
    public void adUnitLoadCalled(final String gameId, final String adUnitId, final String auctionId) {
        sendAdUnitEvent(gameId, adUnitId, AdUnitAction.AD_UNIT_ACTION_LOAD_CALLED, auctionId);
    }

    @Override
    public void adUnitShowCalled(final String gameId, final String adUnitId, final String auctionId) {
        sendAdUnitEvent(gameId, adUnitId, AdUnitAction.AD_UNIT_ACTION_SHOW_CALLED, auctionId);
    }

    @Override
    public void adUnitConfigurationRequested(final String gameId, final String adUnitId, final String auctionId) {
        sendAdUnitEvent(gameId, adUnitId, AdUnitAction.AD_UNIT_ACTION_CONFIGURATION_REQUESTED, auctionId);
    }

    @Override
    public void adUnitConfigurationRequestSucceeded(final String gameId, final String adUnitId, final String auctionId) {
        sendAdUnitEvent(gameId, adUnitId, AdUnitAction.AD_UNIT_ACTION_CONFIGURATION_REQUEST_SUCCESS, auctionId);
    }

    @Override
    public void adUnitConfigurationRequestFailed(final String gameId, final String adUnitId, final String auctionId) {
        sendAdUnitEvent(gameId, adUnitId, AdUnitAction.AD_UNIT_ACTION_CONFIGURATION_REQUEST_FAILED, auctionId);
    }

    /**
     * The line item methods pass all seven arguments on unchanged and differ only in the
     * LineItemAction they supply.
     */
    @Override
    public void lineItemAdReceived(final String auctionId, final String adNetworkId, final EventContext lineItem, final String gameId, final String adUnitId, final String instanceId, final LineItemUsageType usage) {
        sendLineItemEvent(auctionId, adNetworkId, LineItemAction.LINE_ITEM_ACTION_AD_RECEIVED, lineItem, gameId, adUnitId, instanceId, usage);
    }

    @Override
    public void lineItemAdRequested(final String auctionId, final String adNetworkId, final EventContext lineItem, final String gameId, final String adUnitId, final String instanceId, final LineItemUsageType usage) {
        sendLineItemEvent(auctionId, adNetworkId, LineItemAction.LINE_ITEM_ACTION_AD_REQUESTED, lineItem, gameId, adUnitId, instanceId, usage);
    }

    @Override
    public void lineItemAdRequestFailed(final String auctionId, final String adNetworkId, final EventContext lineItem, final String gameId, final String adUnitId, final String instanceId, final LineItemUsageType usage) {
        sendLineItemEvent(auctionId, adNetworkId, LineItemAction.LINE_ITEM_ACTION_AD_REQUEST_FAILED, lineItem, gameId, adUnitId, instanceId, usage);
    }

    /**
     * From this class, waterfalls send only request and failure actions; no waterfall success
     * action is sent.
     */
    @Override
    public void waterfallAdRequested(final EventContext waterfall, final String gameId, final String adUnitId, final String instanceId) {
        sendWaterfallEvent(WaterfallAction.WATERFALL_ACTION_AD_REQUESTED, waterfall, gameId, adUnitId, instanceId);
    }

    @Override
    public void waterfallAdRequestFailed(final EventContext waterfall, final String gameId, final String adUnitId, final String instanceId) {
        sendWaterfallEvent(WaterfallAction.WATERFALL_ACTION_AD_REQUEST_FAILED, waterfall, gameId, adUnitId, instanceId);
    }

    @Override
    public void lineItemAdShown(final String auctionId, final String adNetworkId, final EventContext lineItem, final String gameId, final String adUnitId, final String instanceId, final LineItemUsageType usage) {
        sendLineItemEvent(auctionId, adNetworkId, LineItemAction.LINE_ITEM_ACTION_AD_SHOWN, lineItem, gameId, adUnitId, instanceId, usage);
    }

    @Override
    public void lineItemClick(final String auctionId, final String adNetworkId, final EventContext lineItem, final String gameId, final String adUnitId, final String instanceId, final LineItemUsageType usage) {
        sendLineItemEvent(auctionId, adNetworkId, LineItemAction.LINE_ITEM_ACTION_CLICK, lineItem, gameId, adUnitId, instanceId, usage);
    }

    @Override
    public void lineItemImpression(final String auctionId, final String adNetworkId, final EventContext lineItem, final String gameId, final String adUnitId, final String instanceId, final LineItemUsageType usage) {
        sendLineItemEvent(auctionId, adNetworkId, LineItemAction.LINE_ITEM_ACTION_IMPRESSION, lineItem, gameId, adUnitId, instanceId, usage);
    }

    @Override
    public void lineItemComplete(final String auctionId, final String adNetworkId, final EventContext lineItem, final String gameId, final String adUnitId, final String instanceId, final LineItemUsageType usage) {
        sendLineItemEvent(auctionId, adNetworkId, LineItemAction.LINE_ITEM_ACTION_COMPLETE, lineItem, gameId, adUnitId, instanceId, usage);
    }
}

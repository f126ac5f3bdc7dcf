/*
 * Runs TrackingEventSender against a MockWebServer and decodes each posted event to check its
 * path, action, ids and usage type. It also checks that HTTP errors and failed sends reach
 * EventReporter.reportError. The base URL ends in /t, so events land at /t/api/v1/ followed by the
 * lowercase event name. Sends are asynchronous, so every read waits with a 5 second timeout.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.RecordingReporter;
import app.device.AndroidDeviceInfoProvider;
import app.instantiation.AppConfig;
import app.instantiation.protocol.common.ProtocolCommon.LineItemUsageType;
import app.tracking.protocol.schema.EventActions.AdUnitAction;
import app.tracking.protocol.schema.EventActions.InitializationAction;
import app.tracking.protocol.schema.EventActions.LineItemAction;
import app.tracking.protocol.schema.EventActions.WaterfallAction;
import app.tracking.protocol.schema.enums.UsageType;
import app.tracking.protocol.schema.events.AdUnitEvent;
import app.tracking.protocol.schema.events.InitializationEvent;
import app.tracking.protocol.schema.events.LineItemEvent;
import app.tracking.protocol.schema.events.WaterfallEvent;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class TrackingEventSenderTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final RecordingReporter reporter = new RecordingReporter();
    /**
     * Its id, position and auctionId are checked again on the decoded line item and waterfall
     * events.
     */
    private final EventContext context = new EventContext("item-1", 3, "auction-1");

    private TrackingEventSender sender() {
        // The device provider is built with a null context, and the events below are still sent.
        return new TrackingEventSender(server.url("/t").toString(), new AppConfig("game-1"), new HttpClient(),
            reporter, new AndroidDeviceInfoProvider(null));
    }

    @Test
    public void eachEventReachesItsPath() throws Exception {
        TrackingEventSender sender = sender();
        sender.initializeSucceeded("app-1");
        sender.adUnitShowCalled("app-1", "unit-1", "auction-1");
        sender.lineItemImpression("auction-1", "net-1", context, "app-1", "unit-1", "instance-1",
            LineItemUsageType.TRADITIONAL_USAGE_TYPE);
        sender.waterfallAdRequestFailed(context, "app-1", "unit-1", "instance-1");

        // The sends are queued, so they may arrive in any order.
        Map<String, byte[]> bodies = new HashMap<>();
        for (int i = 0; i < 4; i++) {
            RecordedRequest recorded = server.takeRequest(5, TimeUnit.SECONDS);
            // takeRequest returns null after 5 seconds without a request, and this line would then
            // throw NullPointerException.
            bodies.put(recorded.getPath(), recorded.getBody().readByteArray());
        }

        InitializationEvent initialization = InitializationEvent.parseFrom(bodies.get("/t/api/v1/initializationevent"));
        assertEquals(InitializationAction.INITIALIZATION_ACTION_INITIALIZE_SUCCESS, initialization.getEventType());
        assertEquals("app-1", initialization.getAppId());
        assertEquals("game-1", initialization.getGameId());

        AdUnitEvent adUnit = AdUnitEvent.parseFrom(bodies.get("/t/api/v1/adunitevent"));
        assertEquals(AdUnitAction.AD_UNIT_ACTION_SHOW_CALLED, adUnit.getEventType());
        assertEquals("auction-1", adUnit.getAuctionId());

        LineItemEvent lineItem = LineItemEvent.parseFrom(bodies.get("/t/api/v1/lineitemevent"));
        assertEquals(LineItemAction.LINE_ITEM_ACTION_IMPRESSION, lineItem.getEventType());
        // TRADITIONAL_USAGE_TYPE on the call becomes USAGE_TYPE_TRADITIONAL in the event.
        assertEquals(UsageType.USAGE_TYPE_TRADITIONAL, lineItem.getUsageType());
        assertEquals("item-1", lineItem.getLineItemId());
        assertEquals(3, lineItem.getPosition());
        // The sender fills in the SDK version itself; no call here passes one.
        assertEquals("0.0.13", lineItem.getSdkVersion());

        WaterfallEvent waterfall = WaterfallEvent.parseFrom(bodies.get("/t/api/v1/waterfallevent"));
        assertEquals(WaterfallAction.WATERFALL_ACTION_AD_REQUEST_FAILED, waterfall.getEventType());
        // The waterfall event's id comes from the context id, and its waterfall id from the
        // context auctionId.
        assertEquals("item-1", waterfall.getId());
        assertEquals("auction-1", waterfall.getWaterfallId());
    }

    @Test
    public void usageTypeFollowsTheLineItems() throws Exception {
        // HEADER_BIDDER_USAGE_TYPE must become USAGE_TYPE_HEADER_BIDDER; this single call is the
        // first request the server records.
        sender().lineItemClick("auction-1", "net-1", context, "app-1", "unit-1", "instance-1",
            LineItemUsageType.HEADER_BIDDER_USAGE_TYPE);
        LineItemEvent event = LineItemEvent.parseFrom(server.takeRequest(5, TimeUnit.SECONDS).getBody().readByteArray());
        assertEquals(UsageType.USAGE_TYPE_HEADER_BIDDER, event.getUsageType());
    }

    @Test
    public void rejectedAndFailedSendsAreReported() throws Exception {
        // A 503 is an HTTP answer, not a transport failure, yet it is still reported as an error
        // with the ad unit, the context id and the status.
        server.enqueue(new MockResponse().setResponseCode(503));
        sender().lineItemAdRequested("auction-1", "net-1", context, "app-1", "unit-1", "instance-1",
            LineItemUsageType.UNKNOWN_USAGE_TYPE);
        // The timed poll waits for the report that the queued send adds from an OkHttp thread.
        assertEquals("error unit-1 item-1 503", reporter.reports.poll(5, TimeUnit.SECONDS));

        server.shutdown();
        // adUnitLoadCalled takes no EventContext. With the server shut down, the expected report
        // carries the id and code written below.
        sender().adUnitLoadCalled("app-1", "unit-1", "auction-1");
        assertEquals("error unit-1 00000000-0000-0000-0000-000000000000 404",
            reporter.reports.poll(5, TimeUnit.SECONDS));
    }
}

/*
 * Drives the library end to end inside Robolectric against a local StandInServer. It reads device
 * info, posts initialize and a waterfall request, runs the returned line items as a Waterfall,
 * then sends four tracking events. Nothing is asserted and results are printed, so the test fails
 * only if a step throws. The instantiation service and the tracking sender share one HttpClient,
 * AppConfig and EventReporter, and both post to server.url(), so the server can count every
 * request at the end.
 */
package app;

import com.google.protobuf.TextFormat;
import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacyLaw;
import com.unity3d.mediation.errors.LoadError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import android.app.Activity;

import app.device.AndroidDeviceInfoProvider;
import app.device.DeviceInfo;
import app.instantiation.AppConfig;
import app.instantiation.BiddingAdNetwork;
import app.instantiation.HttpInstantiationService;
import app.instantiation.proto.model.ProtocolCommon.AdNetwork;
import app.instantiation.proto.model.messages.WaterfallResponse;
import app.instantiation.protocol.common.ProtocolCommon.LineItemUsageType;
import app.token.TokenProvider;
import app.tracking.EventContext;
import app.tracking.EventReporter;
import app.tracking.HttpClient;
import app.tracking.TrackingEventSender;
import app.waterfall.Adapter;
import app.waterfall.AdapterFactory;
import app.waterfall.LineItem;
import app.waterfall.LineItemCallback;
import app.waterfall.LineItems;
import app.waterfall.Waterfall;
import standin.StandInServer;

/**
 * Runs every job of the library against the stand-in server, as an app would, and prints the
 * results. Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer();
        // Runs the waterfall's work; finally shuts it down so a load that never ends cannot keep
        // the thread alive.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            HttpClient http = new HttpClient();
            AppConfig config = new AppConfig("game-1");
            EventReporter reporter = new EventReporter();
            HttpInstantiationService service = new HttpInstantiationService(server.url(), http, config,
                reporter, new TokenProvider("registration-token"));
            // Built on Robolectric's application, so device info and app version come from its
            // shadowed services.
            AndroidDeviceInfoProvider device = new AndroidDeviceInfoProvider(RuntimeEnvironment.getApplication());

            DeviceInfo info = device.getDeviceInfo();
            // getAppVersion takes an Activity; an unstarted one built by Robolectric is passed.
            Activity activity = Robolectric.buildActivity(Activity.class).get();
            System.out.println("device: " + info.manufacturer + " " + info.model + " API " + info.sdkVersion
                + " Android " + info.osVersion + " " + info.connectionType + ", app version "
                + device.getAppVersion(activity) + ", unity " + device.isUnityPresent() + ", sdk "
                + device.getSdkVersion());

            // Prints only the class name of the response; a failed initialize throws and ends the
            // run.
            System.out.println("initialize: " + service.initialize("instantiation-1").getClass().getSimpleName());

            ArrayList<BiddingAdNetwork> networks = new ArrayList<>();
            // Two bidders. The first carries a token and no error. The second has only a
            // tokenError, which the service reports through reportTokenFailure and sends with the
            // token unset.
            networks.add(new BiddingAdNetwork("standin.NoSuchAdapter", AdNetwork.ADMOB, Map.of("slot", "a"),
                "bid-token", null, "missing 1.0"));
            networks.add(new BiddingAdNetwork("standin.StandInAdapter", AdNetwork.APPLOVIN, Map.of("fill", "true"),
                null, "no token yet", "stand-in 1.0"));
            // testMode is null and consent covers only GDPR. The response is printed in protobuf's
            // short text form.
            WaterfallResponse response = service.requestWaterfall("auction-1", "request-1", null, networks,
                Map.of(DataPrivacyLaw.GDPR, ConsentStatus.GIVEN), info);
            System.out.println("waterfall: " + TextFormat.shortDebugString(response));

            List<LineItem> items = new ArrayList<>();
            // Copies each protobuf line item field by field into a LineItem.Builder. The auction
            // id comes from the response itself, not from the line item.
            for (WaterfallResponse.LineItem received : response.getLineItemsList()) {
                LineItem.Builder builder = new LineItem.Builder();
                builder.auctionId = response.getAuctionId();
                builder.networkName = received.getNetworkName();
                builder.adUnitId = received.getAdUnitId();
                builder.adapterClassNames.addAll(received.getAdapterClassNamesList());
                builder.adapterParams.putAll(received.getAdapterParamsMap());
                builder.timeoutMillis = received.getTimeoutMillis();
                builder.usageType = received.getUsageType();
                items.add(new LineItem(builder));
            }
            // The line items keep the response's order. The game and placement ids go to the
            // waterfall together with the reporter.
            Waterfall waterfall = new Waterfall(new LineItems(response.getWaterfallId(), items), new AdapterFactory(),
                executor, 1000L, reporter, "game-1", "placement-1", response.getAuctionId());
            CountDownLatch done = new CountDownLatch(1);
            // Success and onLoadError each release done, so the wait below ends on either outcome;
            // onLineItemFailed only prints and does not release it.
            waterfall.startWaterfall(new LineItemCallback<Adapter>() {
                @Override
                public void onLineItemRequested(String networkName, String adUnitId, LineItemUsageType usage) {
                    System.out.println("line item requested: " + networkName);
                }

                @Override
                public void onLoadSuccess(Adapter result, String networkName, String adUnitId, LineItem lineItem,
                    LineItemUsageType usage) {
                    System.out.println("filled by: " + networkName + " through " + result.getClass().getName());
                    done.countDown();
                }

                @Override
                public void onLineItemFailed(String networkName, String adUnitId, LineItemUsageType usage) {
                    System.out.println("line item failed: " + networkName);
                }

                @Override
                public void onLoadError(LoadError error, String description) {
                    System.out.println("no fill: " + error + " " + description);
                    done.countDown();
                }
            });
            // The await result is ignored: after 10 seconds without an outcome, the run goes on to
            // tracking anyway.
            done.await(10, TimeUnit.SECONDS);

            // Shares the server URL, config, client and reporter with the instantiation service,
            // so its events reach the same server.
            TrackingEventSender tracking = new TrackingEventSender(server.url(), config, http, reporter, device);
            // Position 2 and the waterfall id are copied into the line item and waterfall events
            // sent below.
            EventContext context = new EventContext(response.getWaterfallId(), 2, response.getAuctionId());
            tracking.initializeCalled("app-1");
            tracking.adUnitLoadCalled("app-1", "ad-unit-1", "auction-1");
            tracking.lineItemAdReceived("auction-1", "stand-in", context, "app-1", "ad-unit-1", "instance-1",
                LineItemUsageType.HEADER_BIDDER_USAGE_TYPE);
            tracking.waterfallAdRequested(context, "app-1", "ad-unit-1", "instance-1");

            // initialize, waterfall and the four tracking events
            int arrived = 0;
            // Each poll waits up to 10 seconds, and a null result ends the loop early, so the
            // printed count shows how many requests actually arrived.
            while (arrived < 6 && server.received.poll(10, TimeUnit.SECONDS) != null) {
                arrived++;
            }
            System.out.println("the stand-in received " + arrived + " of 6 requests");
        } finally {
            // Runs even when a step threw: interrupts any waterfall task still running, then stops
            // the server.
            executor.shutdownNow();
            server.stop();
        }
    }
}

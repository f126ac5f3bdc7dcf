/*
 * Runs HttpInstantiationService against a MockWebServer and decodes what it posts with the
 * protobuf parsers. The tests check paths, field mapping, consent conversion, failure reporting
 * and ServiceFactory's choice of implementation. All services share one RecordingReporter, so each
 * test reads reports in the order they were made, and a null poll shows there were no more.
 */
package app.instantiation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacyLaw;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import app.RecordingReporter;
import app.device.ConnectionType;
import app.device.DeviceInfo;
import app.instantiation.proto.model.ProtocolCommon.AdNetwork;
import app.instantiation.proto.model.ProtocolCommon.NetworkType;
import app.instantiation.proto.model.ProtocolCommon.PermissionStatus;
import app.instantiation.proto.model.ProtocolCommon.Platform;
import app.instantiation.proto.model.messages.InitializeRequest;
import app.instantiation.proto.model.messages.WaterfallRequest;
import app.instantiation.proto.model.messages.WaterfallResponse;
import app.token.TokenProvider;
import app.tracking.HttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class HttpInstantiationServiceTest {
    /**
     * As a JUnit rule, the server starts before each test and shuts down after it, so each test
     * gets a fresh queue of responses and recorded requests.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final RecordingReporter reporter = new RecordingReporter();
    /**
     * Fixed values, so the request's API level "35" and WiFi network type can be checked.
     */
    private final DeviceInfo device = new DeviceInfo("maker", "model", 35, "15", ConnectionType.WIFI);

    /**
     * The base URL ends in /v1, so the service posts to /v1/initialize and /v1/waterfall.
     */
    private HttpInstantiationService service(String registrationToken) {
        return new HttpInstantiationService(server.url("/v1").toString(), new HttpClient(), new AppConfig("game-1"),
            reporter, new TokenProvider(registrationToken));
    }

    /**
     * Sends raw bytes as the body, so a test can return a serialized protobuf or bytes that do not
     * parse.
     */
    private static MockResponse body(byte[] bytes) {
        return new MockResponse().setBody(new Buffer().write(bytes));
    }

    @Test
    public void initializePostsTheInstantiationId() throws Exception {
        // An empty 200 answer is enough, since this test only reads what was posted.
        server.enqueue(new MockResponse());
        service("token").initialize("instantiation-1");

        RecordedRequest recorded = server.takeRequest();
        assertEquals("/v1/initialize", recorded.getPath());
        InitializeRequest request = InitializeRequest.parseFrom(recorded.getBody().readByteArray());
        assertEquals("instantiation-1", request.getInstantiationId());
        assertEquals("game-1", request.getGameId());
        assertEquals(Platform.ANDROID, request.getPlatform());
    }

    @Test
    public void waterfallRequestCarriesWhatWasSet() throws Exception {
        // Only the waterfall id is set, so the returned response can be told apart from a default
        // one.
        server.enqueue(body(WaterfallResponse.newBuilder().setWaterfallId("waterfall-1").build().toByteArray()));
        ArrayList<BiddingAdNetwork> networks = new ArrayList<>();
        // net-1 has a token and no error; net-2 has no token and an error, so exactly one token
        // report should follow.
        networks.add(new BiddingAdNetwork("net-1", AdNetwork.ADMOB, Map.of("slot", "a"), "bid", null, "info"));
        networks.add(new BiddingAdNetwork("net-2", AdNetwork.APPLOVIN, Map.of(), null, "no token", "info"));
        Map<DataPrivacyLaw, ConsentStatus> consent =
            Map.of(DataPrivacyLaw.GDPR, ConsentStatus.GIVEN, DataPrivacyLaw.CCPA, ConsentStatus.REFUSED);

        WaterfallResponse response = service(null).requestWaterfall("auction-1", "request-1", "test", networks,
            consent, device);

        assertEquals("waterfall-1", response.getWaterfallId());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("/v1/waterfall", recorded.getPath());
        WaterfallRequest request = WaterfallRequest.parseFrom(recorded.getBody().readByteArray());
        assertEquals("auction-1", request.getAuctionId());
        assertEquals("request-1", request.getRequestId());
        assertEquals("test", request.getTestMode());
        assertEquals(PermissionStatus.PERMISSION_STATUS_GIVEN, request.getPrivacy().getConsent().getGdprStatus());
        assertEquals(PermissionStatus.PERMISSION_STATUS_REFUSED, request.getPrivacy().getConsent().getCcpaStatus());
        // The null registration token given to service(null) arrives as an unset field.
        assertEquals("", request.getPrivacy().getRegistrationToken());
        assertEquals(NetworkType.NETWORK_TYPE_WIFI, request.getDevice().getNetworkType());
        assertEquals("35", request.getDevice().getApiLevel());
        assertEquals("bid", request.getAdNetworks(0).getToken());
        assertEquals("a", request.getAdNetworks(0).getParametersMap().get("slot"));
        assertEquals(AdNetwork.APPLOVIN, request.getAdNetworks(1).getAdNetwork());
        // A network without a token is still sent, with its token field unset.
        assertEquals("", request.getAdNetworks(1).getToken());
        assertEquals("token auction-1 APPLOVIN no token", reporter.reports.poll());
        // A null poll confirms that net-1, which had a token, caused no report.
        assertNull(reporter.reports.poll());
    }

    @Test
    public void consentWithoutAStatusIsUnknown() {
        // A null status and NOT_DETERMINED both become UNKNOWN.
        assertEquals(PermissionStatus.PERMISSION_STATUS_UNKNOWN, service(null).toProtoConsent(null));
        assertEquals(PermissionStatus.PERMISSION_STATUS_UNKNOWN,
            service(null).toProtoConsent(ConsentStatus.NOT_DETERMINED));
    }

    @Test
    public void failuresAreReportedAndThrown() throws Exception {
        // A 500 answer ends initialize with an IOException and a request report carrying the
        // status; the instantiation id fills the auction slot.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        assertThrowsIOException(() -> service(null).initialize("instantiation-1"));
        assertEquals("request instantiation-1 500", reporter.reports.poll());

        // A body that does not parse as WaterfallResponse is reported as a parse failure and
        // thrown as IOException. The parse report also shows that a null network list did not stop
        // the request from being sent.
        server.enqueue(body(new byte[] {(byte) 0xFF}));
        assertThrowsIOException(() -> service("token").requestWaterfall("auction-1", "request-1", null, null,
            Map.of(), device));
        assertEquals("parse auction-1 request-1", reporter.reports.poll());

        // With the server down, no HTTP answer exists, so the reported code is 0.
        server.shutdown();
        assertThrowsIOException(() -> service(null).initialize("instantiation-1"));
        assertEquals("request instantiation-1 0", reporter.reports.poll());
    }

    private static void assertThrowsIOException(ThrowingRunnable call) {
        // Every failure thrown by the service has a message starting with "Request to", whatever
        // its cause.
        assertTrue(assertThrows(IOException.class, call).getMessage().startsWith("Request to "));
    }

    @Test
    public void factoryChoosesNoOpOrHttp() throws Exception {
        // true selects NoOpInstantiationService, whose waterfall answer is the default instance
        // even with null networks and no consent.
        InstantiationService noOp = ServiceFactory.createInstantiationService(new HttpClient(),
            new AppConfig("game-1"), reporter, true, new TokenProvider(null));
        assertTrue(noOp instanceof NoOpInstantiationService);
        assertEquals(WaterfallResponse.getDefaultInstance(),
            noOp.requestWaterfall("auction-1", "request-1", null, null, Map.of(), device));

        // false selects HttpInstantiationService; nothing is sent, because only the type is
        // checked.
        assertTrue(ServiceFactory.createInstantiationService(new HttpClient(), new AppConfig("game-1"), reporter,
            false, new TokenProvider(null)) instanceof HttpInstantiationService);
    }
}

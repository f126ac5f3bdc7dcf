/*
 * Builds protobuf requests for the "/waterfall" and "/initialize" endpoints under baseUrl, sends
 * them through the HttpClient cast from the factory, and parses the protobuf response body. A
 * waterfall request carries consent mapped from the privacy map, an optional registration token,
 * device details and one entry per bidding network. Parse and HTTP failures are reported to the
 * EventReporter and rethrown as IOException prefixed with the endpoint. A received response is
 * closed in finally.
 */
package app.instantiation;

import com.google.protobuf.InvalidProtocolBufferException;
import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacyLaw;
import com.unity3d.mediation.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Response;

import app.device.DeviceInfo;
import app.instantiation.proto.model.ProtocolCommon;
import app.instantiation.proto.model.messages.InitializeRequest;
import app.instantiation.proto.model.messages.InitializeResponse;
import app.instantiation.proto.model.messages.WaterfallRequest;
import app.instantiation.proto.model.messages.WaterfallResponse;
import app.token.TokenProvider;
import app.tracking.EventReporter;
import app.tracking.HttpClient;
import app.tracking.HttpClientFactory;

public class HttpInstantiationService implements InstantiationService {
    public final String baseUrl;
    /**
     * Both request methods cast this to HttpClient, so it must be one at runtime. Any other
     * factory throws ClassCastException, which is not caught as an IOException.
     */
    public final HttpClientFactory httpClient;
    public final AppConfig appConfig;
    public final EventReporter eventReporter;
    public final TokenProvider tokenProvider;

    public HttpInstantiationService(String baseUrl, HttpClientFactory httpClient,
        AppConfig appConfig, EventReporter eventReporter,
        TokenProvider tokenProvider) {
        this.baseUrl = baseUrl;
        this.httpClient = httpClient;
        this.appConfig = appConfig;
        this.eventReporter = eventReporter;
        this.tokenProvider = tokenProvider;
    }

    /**
     * Maps by ordinal position, not by name, so reordering the ConsentStatus constants changes
     * what is sent. Null, ordinal 0 and any ordinal above 2 all give UNKNOWN.
     */
    public final ProtocolCommon.PermissionStatus toProtoConsent(ConsentStatus status) {
        if (status == null) {
            return ProtocolCommon.PermissionStatus.PERMISSION_STATUS_UNKNOWN;
        }

        // Consent states by ordinal: 1 is given, 2 is refused, anything else is unknown
        switch (status.ordinal()) {
            case 1:
                return ProtocolCommon.PermissionStatus.PERMISSION_STATUS_GIVEN;
            case 2:
                return ProtocolCommon.PermissionStatus.PERMISSION_STATUS_REFUSED;
            default:
                return ProtocolCommon.PermissionStatus.PERMISSION_STATUS_UNKNOWN;
        }
    }

    @Override
    public WaterfallResponse requestWaterfall(String auctionId,
        String requestId, String testMode,
        ArrayList<BiddingAdNetwork> adNetworks,
        Map<DataPrivacyLaw, ConsentStatus> dataPrivacyConsent,
        DeviceInfo deviceInfo) throws IOException {

        String endpoint = baseUrl + "/waterfall";

        String networkError = "Request to " + endpoint + " failed due to ";

        WaterfallRequest.Builder requestBuilder = WaterfallRequest.newBuilder()
            .setAuctionId(auctionId)
            .setPlatform(ProtocolCommon.Platform.ANDROID)
            .setGameId(appConfig.gameId)
            .setSdkVersion("0.0.13");

        // A law missing from the map yields null here, which toProtoConsent turns into UNKNOWN.
        ConsentStatus ccpaConsent = dataPrivacyConsent.get(DataPrivacyLaw.CCPA);
        ConsentStatus gdprConsent = dataPrivacyConsent.get(DataPrivacyLaw.GDPR);

        WaterfallRequest.Privacy.Consent consent = WaterfallRequest.Privacy.Consent.newBuilder()
            .setCcpaStatus(toProtoConsent(ccpaConsent))
            .setGdprStatus(toProtoConsent(gdprConsent))
            .build();

        WaterfallRequest.Privacy.Builder privacyBuilder = WaterfallRequest.Privacy.newBuilder()
            .setConsent(consent);

        String registrationToken = tokenProvider.getRegistrationToken();

        // Generated protobuf setters reject null, so the token is set only when one exists.
        if (registrationToken != null) {
            privacyBuilder.setRegistrationToken(registrationToken);
        }

        requestBuilder.setPrivacy(privacyBuilder.build())
            .setRequestId(requestId);

        WaterfallRequest.Device.Builder deviceBuilder = WaterfallRequest.Device.newBuilder()
            .setManufacturer(deviceInfo.manufacturer)
            .setModel(deviceInfo.model)
            .setApiLevel(String.valueOf(deviceInfo.sdkVersion))
            .setOsVersion(deviceInfo.osVersion);

        // OTHER and any other value fall to NETWORK_TYPE_UNKNOWN. A null connectionType would
        // throw NullPointerException at this switch.
        switch (deviceInfo.connectionType) {
            case WIFI:
                deviceBuilder.setNetworkType(ProtocolCommon.NetworkType.NETWORK_TYPE_WIFI);
                break;
            case CELLULAR:
                deviceBuilder.setNetworkType(ProtocolCommon.NetworkType.NETWORK_TYPE_CELLULAR);
                break;
            default:
                deviceBuilder.setNetworkType(ProtocolCommon.NetworkType.NETWORK_TYPE_UNKNOWN);
                break;
        }

        requestBuilder.setDevice(deviceBuilder.build());

        // A null or empty test mode leaves the field unset.
        if (testMode != null && !testMode.isEmpty()) {
            requestBuilder.setTestMode(testMode);
        }

        // A null list adds no ad networks, and so does an empty one.
        if (adNetworks != null) {
            ArrayList<WaterfallRequest.AdNetwork> adNetworkRequests = new ArrayList<>();
            for (BiddingAdNetwork adNetwork : adNetworks) {
                WaterfallRequest.AdNetwork.Builder adRequestBuilder = WaterfallRequest.AdNetwork.newBuilder()
                    .setIdentifier(adNetwork.identifier)
                    .setAdNetwork(adNetwork.adNetwork);

                adRequestBuilder.putAllParameters(adNetwork.parameters);

                final String token = adNetwork.token;

                // A network without a token is reported and logged, but it is still added to the
                // request, just without a token.
                if (token == null || token.isEmpty()) {
                    eventReporter.reportTokenFailure(auctionId, requestId, adNetwork.adNetwork, adNetwork.adapterInfo,
                        adNetwork.tokenError);
                    Logger.severe("Unable to retrieve header bidding token for ad network: " +
                        adNetwork.adNetwork.name() + " " + adNetwork.tokenError);
                } else {
                    adRequestBuilder.setToken(token);
                }

                adNetworkRequests.add(adRequestBuilder.build());
            }
            requestBuilder.addAllAdNetworks(adNetworkRequests);
        }

        WaterfallRequest request = requestBuilder.build();

        Response response = null;

        try {
            response = ((HttpClient) httpClient).sendRequest(request, endpoint, 3, 10000L);

            // If an http error occurred, grab the errorMessage from the body if available
            if (response == null) {
                throw new IOException("Configuration http response was null.");
            } else if (!response.isSuccessful() && response.body() != null) {
                throw new IOException("Instantiation Service configuration request failed with http status " +
                    "code " + response.code() + " and server response: " + response.body().string());
            }

            return WaterfallResponse.parseFrom(response.body().bytes());
        } catch (InvalidProtocolBufferException pbe) {
            eventReporter.reportParseFailure(auctionId, requestId);
            throw new IOException(networkError + pbe);
        } catch (IOException ioe) {
            // Status 0 is reported when no response was received at all.
            if (response != null) {
                eventReporter.reportRequestFailure(auctionId, requestId, endpoint, response.code());
            } else {
                eventReporter.reportRequestFailure(auctionId, requestId, endpoint, 0);
            }

            throw new IOException(networkError + ioe);
        } finally {
            // Closing releases the connection, whether the body was read or an exception was
            // thrown.
            if (response != null) {
                response.close();
            }
        }
    }

    @Override
    public InitializeResponse initialize(String instantiationId) throws IOException {
        String endpoint = baseUrl + "/initialize";

        String networkError = "Request to " + endpoint + " failed due to ";

        InitializeRequest request = InitializeRequest.newBuilder()
            .setInstantiationId(instantiationId)
            .setPlatform(ProtocolCommon.Platform.ANDROID)
            .setGameId(appConfig.gameId)
            .setSdkVersion("0.0.13")
            .build();

        Response response = null;

        try {
            response = ((HttpClient) httpClient).sendRequest(request, endpoint, 3, 10000L);

            // If an http error occurred, grab the errorMessage from the body if available
            if (response == null) {
                throw new IOException("Configuration http response was null.");
            } else if (!response.isSuccessful() && response.body() != null) {
                throw new IOException("Instantiation Service initialization request failed with http status " +
                    "code " + response.code() + " and server response: " + response.body().string());
            }

            return InitializeResponse.parseFrom(response.body().bytes());
        } catch (InvalidProtocolBufferException pbe) {
            eventReporter.reportParseFailure(instantiationId, "00000000-0000-0000-0000-000000000000");
            throw new IOException(networkError + pbe);
        } catch (IOException ioe) {
            if (response != null) {
                eventReporter.reportRequestFailure(instantiationId, "00000000-0000-0000-0000-000000000000", endpoint,
                    response.code());
            } else {
                eventReporter.reportRequestFailure(instantiationId, "00000000-0000-0000-0000-000000000000", endpoint, 0);
            }

            throw new IOException(networkError + ioe);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}

/*
 * Implements InstantiationService without any network traffic and ignores every argument, nulls
 * included. Both calls return the protobuf default instance, so callers get a response with every
 * field unset and no line items. ServiceFactory.createInstantiationService returns this class when
 * its boolean flag is true.
 */
package app.instantiation;

import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacyLaw;

import java.util.ArrayList;
import java.util.Map;

import app.device.DeviceInfo;
import app.instantiation.proto.model.messages.InitializeResponse;
import app.instantiation.proto.model.messages.WaterfallResponse;

/**
 * Sends nothing and answers every call with an empty response.
 */
public class NoOpInstantiationService implements InstantiationService {
    @Override
    public WaterfallResponse requestWaterfall(String auctionId, String requestId,
        String testMode, ArrayList<BiddingAdNetwork> adNetworks,
        Map<DataPrivacyLaw, ConsentStatus> dataPrivacyConsent, DeviceInfo deviceInfo) {
        return WaterfallResponse.getDefaultInstance();
    }

    @Override
    public InitializeResponse initialize(String instantiationId) {
        return InitializeResponse.getDefaultInstance();
    }
}

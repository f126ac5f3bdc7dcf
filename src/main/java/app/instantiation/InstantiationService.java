/*
 * Contract for the instantiation backend. initialize sends an instantiation ID and returns the
 * server's InitializeResponse. requestWaterfall sends auction, privacy, device and bidding-network
 * details and returns a WaterfallResponse. Both signal failure with IOException.
 */
package app.instantiation;

import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacyLaw;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import app.device.DeviceInfo;
import app.instantiation.proto.model.messages.InitializeResponse;
import app.instantiation.proto.model.messages.WaterfallResponse;

public interface InstantiationService {
    WaterfallResponse requestWaterfall(String auctionId, String requestId,
        String testMode, ArrayList<BiddingAdNetwork> adNetworks,
        Map<DataPrivacyLaw, ConsentStatus> dataPrivacyConsent, DeviceInfo deviceInfo)
        throws IOException;
    InitializeResponse initialize(String instantiationId) throws IOException;
}

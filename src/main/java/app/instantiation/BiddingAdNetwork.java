/*
 * An immutable entry that HttpInstantiationService sends, in list order, as one ad network of a
 * waterfall request, with its identifier, network, parameters and token. When the token is
 * missing, the service sends the token field unset and passes tokenError to
 * EventReporter.reportTokenFailure. The parameters map is kept by reference, not copied.
 */
package app.instantiation;

import java.util.Map;

import app.instantiation.proto.model.ProtocolCommon.AdNetwork;

/**
 * A header bidding ad network sent in a waterfall request. token is null or empty when the
 * network gave none; tokenError then says why.
 */
public class BiddingAdNetwork {
    public final String identifier;
    public final AdNetwork adNetwork;
    public final Map<String, String> parameters;
    public final String token;
    public final String tokenError;
    public final String adapterInfo;

    public BiddingAdNetwork(String identifier, AdNetwork adNetwork, Map<String, String> parameters,
        String token, String tokenError, String adapterInfo) {
        this.identifier = identifier;
        this.adNetwork = adNetwork;
        this.parameters = parameters;
        this.token = token;
        this.tokenError = tokenError;
        this.adapterInfo = adapterInfo;
    }
}

package app.waterfall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.instantiation.protocol.common.ProtocolCommon.AdapterType;
import app.instantiation.protocol.common.ProtocolCommon.EventType;
import app.instantiation.protocol.common.ProtocolCommon.LineItemUsageType;

/**
 * Waterfall LineItem instance.
 * Contains the parameters of an ad network loader configuration.
 */
public class LineItem {

    /**
     * Auction identifier of the line item.
     */
    public final String auctionId;

    public final String networkName;

    public final String adUnitId;

    /**
     * Contains the name(s) of the adapter class for the identifier's network.
     */
    public final ArrayList<String> adapterClassNames;

    /**
     * Parameters passed to the adapter when loading.
     */
    public final Map<String, String> adapterParams;

    /**
     * Timeout of the ad request
     */
    public final long timeoutMillis;

    /**
     * Adapter type enum.
     *
     * @see AdapterType
     */
    public final AdapterType adapterType;

    /**
     * Instance id of the mediation SDK instance.
     */
    public final String instanceId;

    /**
     * Usage type of the line item.
     */
    public final LineItemUsageType usageType;
    public final EventType eventType;

    /**
     * Copies the builder's list and map, so changing the builder afterwards does not alter this
     * item. Builder.startTime is not carried over. A null list or map in the builder makes this
     * constructor throw.
     */
    public LineItem(Builder builder) {
        networkName = builder.networkName;
        adUnitId = builder.adUnitId;
        adapterClassNames = new ArrayList<>(builder.adapterClassNames);
        adapterParams = new HashMap<>(builder.adapterParams);
        timeoutMillis = builder.timeoutMillis;
        auctionId = builder.auctionId;
        adapterType = builder.adapterType;
        instanceId = builder.instanceId;
        eventType = builder.eventType;
        usageType = builder.usageType;
    }

    /**
     * Builder of a line item.
     */
    public static class Builder {
        /**
         * Defaults are empty strings, empty collections and UNKNOWN_USAGE_TYPE. adapterType and
         * eventType stay null unless set.
         */
        public String networkName = "";

        public String adUnitId = "";

        public ArrayList<String> adapterClassNames = new ArrayList<>();
        public Map<String, String> adapterParams = new HashMap<>();
        public long startTime;
        public long timeoutMillis;
        public String auctionId = "";
        public AdapterType adapterType;
        public String instanceId = "";
        public EventType eventType;
        public LineItemUsageType usageType = LineItemUsageType.UNKNOWN_USAGE_TYPE;
    }
}

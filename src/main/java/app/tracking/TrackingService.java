package app.tracking;

import app.instantiation.protocol.common.ProtocolCommon.LineItemUsageType;

/**
 * This class provides an interface for reporting Tracking Events to tracking server.
 */
public interface TrackingService {

    /**
     * initializeCalled
     * Reports that user has called a method to initialize SDK.
     *
     * @param gameId User's id for the game
     */
    void initializeCalled(String gameId);

    /**
     * initializeSucceeded
     * Reports that SDK init is successfully completed.
     *
     * @param gameId User's id for the game
     */
    void initializeSucceeded(String gameId);

    /**
     * initializeFailed
     * Reports that SDK init failed.
     *
     * @param gameId User's id for the game
     */
    void initializeFailed(String gameId);

    /**
     * adUnitLoadCalled
     * Reports when the load() method is called for an Ad Unit with the given adUnitId.
     *
     * @param gameId Publisher's id for the game.
     * @param adUnitId Id of the Ad Unit.
     * @param instanceId Id of the SDK instance.
     */
    void adUnitLoadCalled(String gameId, String adUnitId, String instanceId);

    /**
     * adUnitShowCalled
     * Reports when the show() method is called for an Ad Unit with the given adUnitId.
     *
     * @param gameId Publisher's id for the game.
     * @param adUnitId Id of the Ad Unit.
     * @param instanceId Id of the SDK instance.
     */
    void adUnitShowCalled(String gameId, String adUnitId, String instanceId);

    /**
     * adUnitConfigurationRequested
     * Reports that an Ad Unit Configuration has been requested.
     *
     * @param gameId Publisher's id for the game.
     * @param adUnitId Id of the Ad Unit.
     * @param instanceId Id of the SDK instance.
     */
    void adUnitConfigurationRequested(String gameId, String adUnitId, String instanceId);

    /**
     * adUnitConfigurationRequestSucceeded
     * Reports that an Ad Unit Configuration has been requested successfully.
     *
     * @param gameId Publisher's id for the game.
     * @param adUnitId Id of the Ad Unit.
     * @param instanceId Id of the SDK instance.
     */
    void adUnitConfigurationRequestSucceeded(String gameId, String adUnitId, String instanceId);

    /**
     * adUnitConfigurationRequestFailed
     * Reports that an Ad Unit Configuration has failed.
     *
     * @param gameId Publisher's id for the game.
     * @param adUnitId Id of the Ad Unit.
     * @param instanceId Id of the SDK instance.
     */
    void adUnitConfigurationRequestFailed(String gameId, String adUnitId, String instanceId);

    /**
     * lineItemAdReceived
     * Reports that a line item returned an ad when requested.
     *
     * @param auctionId Auction ID for the given load.
     * @param adNetworkId Id of the ad network.
     * @param lineItem Context of the line item.
     * @param gameId Publisher's id for the game.
     * @param adUnitId Id of the Ad Unit.
     * @param instanceId Id of the SDK instance.
     * @param usage Usage type of the line item.
     */
    void lineItemAdReceived(String auctionId, String adNetworkId, EventContext lineItem, String gameId, String adUnitId, String instanceId, LineItemUsageType usage);

    /**
     * lineItemAdRequested
     * Reports that an ad was requested from a line item.
     *
     * @param auctionId Auction ID for the given load.
     * @param adNetworkId Id of the ad network.
     * @param lineItem Context of the line item.
     * @param gameId Publisher's id for the game.
     * @param adUnitId Id of the Ad Unit.
     * @param instanceId Id of the SDK instance.
     * @param usage Usage type of the line item.
     */
    void lineItemAdRequested(String auctionId, String adNetworkId, EventContext lineItem, String gameId, String adUnitId, String instanceId, LineItemUsageType usage);

    /**
     * lineItemAdRequestFailed
     * Reports that an ad request to a line item failed.
     *
     * @param auctionId Auction ID for the given load.
     * @param adNetworkId Id of the ad network.
     * @param lineItem Context of the line item.
     * @param gameId Publisher's id for the game.
     * @param adUnitId Id of the Ad Unit.
     * @param instanceId Id of the SDK instance.
     * @param usage Usage type of the line item.
     */
    void lineItemAdRequestFailed(String auctionId, String adNetworkId, EventContext lineItem, String gameId, String adUnitId, String instanceId, LineItemUsageType usage);

    /**
     * waterfallAdRequested
     * Reports that an ad was requested from a waterfall.
     *
     * @param waterfall Context of the waterfall.
     * @param gameId Publisher's id for the game.
     * @param adUnitId Id of the Ad Unit.
     * @param instanceId Id of the SDK instance.
     */
    void waterfallAdRequested(EventContext waterfall, String gameId, String adUnitId, String instanceId);

    /**
     * waterfallAdRequestFailed
     * Reports that a waterfall did not return a successful ad.
     *
     * @param waterfall Context of the waterfall.
     * @param gameId Publisher's id for the game.
     * @param adUnitId Id of the Ad Unit.
     * @param instanceId Id of the SDK instance.
     */
    void waterfallAdRequestFailed(EventContext waterfall, String gameId, String adUnitId, String instanceId);

    /**
     * lineItemAdShown
     * Reports that the ad of a line item was shown.
     *
     * @param auctionId Auction ID for the given load.
     * @param adNetworkId Id of the ad network.
     * @param lineItem Context of the line item.
     * @param gameId Publisher's id for the game.
     * @param adUnitId Id of the Ad Unit.
     * @param instanceId Id of the SDK instance.
     * @param usage Usage type of the line item.
     */
    void lineItemAdShown(String auctionId, String adNetworkId, EventContext lineItem, String gameId, String adUnitId, String instanceId, LineItemUsageType usage);

    /**
     * lineItemClick
     * Reports that the ad of a line item was clicked.
     *
     * @param auctionId Auction ID for the given load.
     * @param adNetworkId Id of the ad network.
     * @param lineItem Context of the line item.
     * @param gameId Publisher's id for the game.
     * @param adUnitId Id of the Ad Unit.
     * @param instanceId Id of the SDK instance.
     * @param usage Usage type of the line item.
     */
    void lineItemClick(String auctionId, String adNetworkId, EventContext lineItem, String gameId, String adUnitId, String instanceId, LineItemUsageType usage);

    /**
     * lineItemImpression
     * Reports an impression of the ad of a line item.
     *
     * @param auctionId Auction ID for the given load.
     * @param adNetworkId Id of the ad network.
     * @param lineItem Context of the line item.
     * @param gameId Publisher's id for the game.
     * @param adUnitId Id of the Ad Unit.
     * @param instanceId Id of the SDK instance.
     * @param usage Usage type of the line item.
     */
    void lineItemImpression(String auctionId, String adNetworkId, EventContext lineItem, String gameId, String adUnitId, String instanceId, LineItemUsageType usage);

    /**
     * lineItemComplete
     * Reports that the ad of a line item was completed.
     *
     * @param auctionId Auction ID for the given load.
     * @param adNetworkId Id of the ad network.
     * @param lineItem Context of the line item.
     * @param gameId Publisher's id for the game.
     * @param adUnitId Id of the Ad Unit.
     * @param instanceId Id of the SDK instance.
     * @param usage Usage type of the line item.
     */
    void lineItemComplete(String auctionId, String adNetworkId, EventContext lineItem, String gameId, String adUnitId, String instanceId, LineItemUsageType usage);
}

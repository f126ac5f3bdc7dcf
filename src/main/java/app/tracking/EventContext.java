/*
 * Immutable values copied into tracking events. A line item event takes id and position as its
 * line item id and position. A waterfall event sends id as its id and auctionId as its waterfall
 * id.
 */
package app.tracking;

/**
 * Identifies the waterfall or line item that a tracking event is about.
 */
public class EventContext {
    public final String id;
    public final int position;
    public final String auctionId;

    public EventContext(String id, int position, String auctionId) {
        this.id = id;
        this.position = position;
        this.auctionId = auctionId;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getAuctionId() {
        return auctionId;
    }
}

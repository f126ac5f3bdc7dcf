/*
 * Pairs a waterfall id with its line item list, which is kept by reference; Example builds it from
 * the waterfall response.
 */
package app.waterfall;

import java.util.List;

/**
 * The line items of one waterfall, in the order they are tried.
 */
public class LineItems {
    public final String id;
    public final List<LineItem> items;

    public LineItems(String id, List<LineItem> items) {
        this.id = id;
        this.items = items;
    }
}

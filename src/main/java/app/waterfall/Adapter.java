/*
 * AdapterFactory builds implementations by reflection, so each needs a public no-argument
 * constructor.
 */
package app.waterfall;

import java.util.Map;

/**
 * An ad network adapter. It loads an ad with the line item's params and tells the listener how
 * the load ended.
 */
public interface Adapter {
    void load(LoadListener listener, Map<String, String> params);
}

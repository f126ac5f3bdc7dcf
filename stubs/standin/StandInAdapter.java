/*
 * Stand-in for an ad network adapter, which is outside code. It fills when its params hold
 * fill=true; otherwise it never answers, so the waterfall's time budget runs out.
 */
package standin;

import java.util.Map;

import app.waterfall.Adapter;
import app.waterfall.LoadListener;

public class StandInAdapter implements Adapter {
    @Override
    public void load(LoadListener listener, Map<String, String> params) {
        if ("true".equals(params.get("fill"))) {
            listener.onAdapterLoaded(this);
        }
    }
}

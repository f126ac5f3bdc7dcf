/*
 * Asynchronous send contract implemented by HttpClient: send returns at once, and the outcome
 * later reaches the callback, possibly on another thread.
 */
package app.tracking;

import com.google.protobuf.MessageLite;

import okhttp3.Response;

/**
 * Posts protobuf messages without blocking the caller.
 */
public interface HttpClientFactory {
    /**
     * Exactly one of the two methods is called for each send.
     */
    interface ResponseCallback {
        void onFailure();
        void onResponse(Response response);
    }

    void send(MessageLite message, String url, ResponseCallback callback);
}

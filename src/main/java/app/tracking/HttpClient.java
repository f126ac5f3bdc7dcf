/*
 * Serializes a protobuf message into a POST body and runs it on one shared OkHttpClient. send
 * queues the call and hands the outcome to a ResponseCallback on an OkHttp thread. sendRequest
 * blocks the calling thread and retries only transport failures.
 */
package app.tracking;

import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts protobuf messages with OkHttp, either queued with a callback or blocking with retries.
 */
public class HttpClient implements HttpClientFactory {
    public static final MediaType PROTOBUF = MediaType.get("application/x-protobuf");

    /**
     * All calls go through this one client, so they reuse one connection pool and dispatcher.
     */
    public final OkHttpClient client = new OkHttpClient();

    /**
     * Request.Builder parses the URL here and throws IllegalArgumentException for a malformed one,
     * before any call starts.
     */
    public final Request post(MessageLite message, String url) {
        return new Request.Builder()
            .url(url)
            .post(RequestBody.create(message.toByteArray(), PROTOBUF))
            .build();
    }

    @Override
    public void send(MessageLite message, String url, final ResponseCallback callback) {
        client.newCall(post(message, url)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException is dropped; the callback learns only that no response came.
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Every HTTP status, 500 included, lands here. The callback owns the open response
                // and must close it.
                callback.onResponse(response);
            }
        });
    }

    /**
     * Blocking POST. A transport failure is tried again up to attempts times in all, each try
     * bounded by timeoutMillis; the last failure is thrown. Any HTTP answer is returned as it is.
     */
    public Response sendRequest(MessageLite message, String url, int attempts, long timeoutMillis)
        throws IOException {
        // newBuilder shares client's pool and dispatcher. callTimeout bounds each try as a whole,
        // so three failing tries of 1000 ms can block for about three seconds.
        OkHttpClient timed = client.newBuilder().callTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build();
        // Thrown only when attempts is zero or negative, since the loop then never runs.
        IOException failure = new IOException("No attempt made to " + url);
        for (int attempt = 0; attempt < attempts; attempt++) {
            try {
                return timed.newCall(post(message, url)).execute();
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }
}

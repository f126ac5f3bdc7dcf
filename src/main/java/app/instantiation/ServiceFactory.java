/*
 * Picks the InstantiationService implementation and provides time helpers: a wall-clock protobuf
 * Timestamp, and elapsed durations measured with the boot-relative SystemClock.elapsedRealtime.
 */
package app.instantiation;

import android.os.SystemClock;

import com.google.protobuf.Timestamp;

import app.token.TokenProvider;
import app.tracking.EventReporter;
import app.tracking.HttpClientFactory;

public class ServiceFactory {
    public static InstantiationService createInstantiationService(HttpClientFactory httpFactory,
        AppConfig appConfig, EventReporter eventReporter, boolean noOp,
        TokenProvider tokenProvider) {
        // With noOp set, returns NoOpInstantiationService, and the factory, config, reporter and
        // token provider go unused.
        if (noOp) {
            return new NoOpInstantiationService();
        } else {
            return new HttpInstantiationService("https://api.service.example/v1", httpFactory, appConfig,
                eventReporter, tokenProvider);
        }
    }

    public static Timestamp currentTimestamp() {
        long millis = System.currentTimeMillis();
        long seconds = millis / 1000L;
        // Splits milliseconds into whole seconds and leftover nanoseconds. For example, 1234567 ms
        // gives 1234 s and 567 × 1000000 = 567000000 ns, which always fits in an int.
        int nanos = (int) ((millis - (seconds * 1000L)) * 1000000L);

        return Timestamp.newBuilder()
            .setSeconds(seconds)
            .setNanos(nanos)
            .build();
    }

    public static long elapsedSince(long startTime) {
        // A start time of 0 means timing never started and yields 0. Other values must come from
        // elapsedRealtime, not currentTimeMillis, or the difference is meaningless.
        if (startTime == 0L) {
            return 0L;
        } else {
            return SystemClock.elapsedRealtime() - startTime;
        }
    }

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}

/*
 * Runs a Waterfall over hand-built line items on a single-thread executor and checks two ordered
 * records: the callback outcomes collected in a queue, and the report strings RecordingReporter
 * collects. Each line item's adapter class and "fill" parameter pick its behaviour: StandInAdapter
 * fills on "true" and otherwise stays silent until the timeout; FailingAdapter errors at once; an
 * unknown class name is expected to be reported as ADAPTER_NOT_FOUND. Tests let the executor drain
 * before reading either queue, so every outcome is present when they compare.
 */
package app.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.LoadError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.RecordingReporter;
import app.instantiation.protocol.common.ProtocolCommon.LineItemUsageType;
import standin.StandInAdapter;

@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {
    /**
     * JUnit 4 makes a new instance per test, so each test gets its own executor, reporter and
     * queue; shutting this executor down and awaiting termination is how a test knows the
     * waterfall has finished.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final RecordingReporter reporter = new RecordingReporter();
    /**
     * Callbacks add from the executor thread while the test thread reads, hence a thread-safe
     * queue; copying it into an ArrayList keeps arrival order for the list comparison.
     */
    private final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();

    /** An adapter that answers every load with an error. */
    public static class FailingAdapter implements Adapter {
        @Override
        public void load(LoadListener listener, Map<String, String> params) {
            // Errors synchronously inside load with the timeout code, so the reporter expectations
            // show it the same way as a real timeout.
            listener.onAdapterLoadError(AdapterLoadError.WATERFALL_LOAD_TIMEOUT, "failed");
        }
    }

    @After
    public void stop() {
        // shutdownNow interrupts work still running, for example when an assertion failed before
        // the test drained the executor.
        executor.shutdownNow();
    }

    /**
     * Only StandInAdapter reads "fill"; FailingAdapter ignores its params.
     */
    private static LineItem item(String adUnitId, String adapterClass, String fill) {
        LineItem.Builder builder = new LineItem.Builder();
        builder.adUnitId = adUnitId;
        builder.adapterClassNames.add(adapterClass);
        builder.adapterParams.put("fill", fill);
        return new LineItem(builder);
    }

    private Waterfall start(long timeoutMillis, LineItem... items) {
        Waterfall waterfall = new Waterfall(new LineItems("waterfall-1", List.of(items)), new AdapterFactory(),
            executor, timeoutMillis, reporter, "game-1", "placement-1", "auction-1");
        // onLineItemRequested records nothing, so outcomes holds only results, one string per
        // callback.
        waterfall.startWaterfall(new LineItemCallback<Adapter>() {
            @Override
            public void onLineItemRequested(String networkName, String adUnitId, LineItemUsageType usage) {
            }

            @Override
            public void onLoadSuccess(Adapter result, String networkName, String adUnitId, LineItem lineItem,
                LineItemUsageType usage) {
                outcomes.add("filled " + adUnitId + " by " + result.getClass().getSimpleName());
            }

            @Override
            public void onLineItemFailed(String networkName, String adUnitId, LineItemUsageType usage) {
                outcomes.add("failed " + adUnitId);
            }

            @Override
            public void onLoadError(LoadError error, String description) {
                outcomes.add(error.toString());
            }
        });
        return waterfall;
    }

    /**
     * shutdown lets submitted work finish, and awaitTermination returns true only if it did within
     * 5 s, well past the 200 ms timeouts.
     */
    private void run(LineItem... items) throws InterruptedException {
        start(200L, items);
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void aMissingAdapterIsSkippedAndALaterItemFills() throws Exception {
        // Traced: unit-1's class can't be found, giving "failed unit-1"; unit-2 fills; unit-3
        // never appears in either record, so the waterfall stops at the first fill, reported as
        // item 2 of 3.
        run(item("unit-1", "no.such.Adapter", "true"),
            item("unit-2", StandInAdapter.class.getName(), "true"),
            item("unit-3", StandInAdapter.class.getName(), "true"));

        assertEquals(List.of("failed unit-1", "filled unit-2 by StandInAdapter"), new ArrayList<>(outcomes));
        assertEquals(List.of("started waterfall-1 3", "line item unit-1 ADAPTER_NOT_FOUND", "filled waterfall-1 2 of 3"),
            new ArrayList<>(reporter.reports));
    }

    @Test
    public void aTimeoutAndALoadErrorMoveOnToNoFill() throws Exception {
        // unit-1 never answers, so its 200 ms run out; unit-2 errors at once; only after both fail
        // does onLoadError give NO_FILL, and no extra report follows.
        run(item("unit-1", StandInAdapter.class.getName(), "false"),
            item("unit-2", FailingAdapter.class.getName(), "false"));

        assertEquals(List.of("failed unit-1", "failed unit-2", "NO_FILL"), new ArrayList<>(outcomes));
        assertEquals(List.of("started waterfall-1 2", "line item unit-1 WATERFALL_LOAD_TIMEOUT",
            "line item unit-2 WATERFALL_LOAD_TIMEOUT"), new ArrayList<>(reporter.reports));
    }

    @Test
    public void aCancelledWaterfallStartsNoMoreLineItems() throws Exception {
        // The 5000 ms timeout keeps unit-1 waiting long enough to cancel it mid-load.
        Waterfall waterfall = start(5000L, item("unit-1", StandInAdapter.class.getName(), "false"),
            item("unit-2", StandInAdapter.class.getName(), "true"));
        // Blocking until the start report arrives makes the cancel land after the waterfall began;
        // poll also removes that entry, which is why the final report list lacks it.
        assertEquals("started waterfall-1 2", reporter.reports.poll(5, TimeUnit.SECONDS));
        waterfall.loadTask.cancel(true);
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));

        // unit-2 would fill, so its absence shows the cancel stopped the waterfall rather than
        // moving it on.
        assertEquals(List.of("failed unit-1"), new ArrayList<>(outcomes));
        assertEquals(List.of("line item unit-1 WATERFALL_LOAD_TIMEOUT"), new ArrayList<>(reporter.reports));
    }
}

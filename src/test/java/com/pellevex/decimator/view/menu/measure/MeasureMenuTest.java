/*
 * Checks that the Measure menu's choices reach the card, and that the traces coming back behave to
 * match. It does this by hooking a java.util.logging handler onto the connection's logger. Setup
 * adds that handler before the window starts and removes it after the window closes. In between,
 * each transmitted line lands in _sent, and awaitSent polls that list. Tests drive the menu
 * through MenuUserClicks and then wait with await, either for a sent line or for a new trace
 * object (nextTrace). All tests share one window and its settings, so a test that changes spectral
 * inversion or hold mode sets it back at its end.
 */
package com.pellevex.decimator.view.menu.measure;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.view.menu.MenuUserClicks.buttonText;
import static com.pellevex.decimator.view.menu.MenuUserClicks.choose;
import static com.pellevex.decimator.view.menu.MenuUserClicks.click;
import static com.pellevex.decimator.view.menu.MenuUserClicks.enter;

import com.pellevex.decimator.AbstractWindowTest;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.DetectorMode;
import com.pellevex.decimator.model.settings.FftWindow;
import com.pellevex.decimator.model.settings.HoldMode;
import com.pellevex.decimator.model.settings.Optimization;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.SpectralInversion;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceModel;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.view.menu.frequency.FrequencyMenuListBuilder;
import com.pellevex.decimator.view.menu.span.SpanMenuListBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The Measure menu against the card stand-in. */
@Timeout(60)
class MeasureMenuTest extends AbstractWindowTest {

    /** The lines the connection sends to the card, as it logs them. */
    private final List<String> _sent = new CopyOnWriteArrayList<String>();
    /**
     * Handlers added to this named logger receive every record the connection logs under that
     * name.
     */
    private final Logger _connectionLog = Logger.getLogger("com.pellevex.decimator.controller.comm.Connection");
    /**
     * Keeps only transmit records and strips their prefix, so "CONNECTION TX: dithering:0" is
     * stored as "dithering:0". _sent is a CopyOnWriteArrayList, so awaitSent can stream it on the
     * test thread while the logging thread appends.
     */
    private final Handler _sentRecorder = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // String.valueOf turns a null message into "null", so startsWith never throws.
            String message = String.valueOf(record.getMessage());
            if (message.startsWith("CONNECTION TX: ")) {
                _sent.add(message.substring("CONNECTION TX: ".length()));
            }
        }

        // Nothing is buffered: each line goes straight into _sent.
        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /**
     * The handler goes on before super.startWindow, so lines sent during startup are recorded too.
     * The centre of 1550 MHz and span of 50 MHz give a sweep of 1525 to 1575 MHz, which the
     * spectral inversion test's 1555 MHz peak falls inside.
     */
    @BeforeAll
    @Override
    protected void startWindow() throws Exception {
        _connectionLog.addHandler(_sentRecorder);
        super.startWindow();
        enter(_window, FrequencyMenuListBuilder.CENTER_FREQUENCY, "1550", FrequencyUnit.MHZ);
        enter(_window, SpanMenuListBuilder.SPAN, "50", FrequencyUnit.MHZ);
    }

    /**
     * Removing the handler after the window closes captures shutdown traffic and leaves the named
     * logger without it for later test classes.
     */
    @AfterAll
    @Override
    protected void closeWindow() throws Exception {
        super.closeWindow();
        _connectionLog.removeHandler(_sentRecorder);
    }

    /**
     * Reads the trace model fresh on every call, so each await poll sees the current traces.
     */
    private TraceModel traces() {
        return _window.model().getTraceModel();
    }

    /** The next active trace after the given one. */
    private Trace nextTrace(Trace after) throws Exception {
        return await(() -> {
            Trace trace = traces().getActiveTraceModel().getTrace();
            return trace != after ? trace : null;
        });
    }

    /** Waits until a line starting with the prefix and holding the text is sent to the card. */
    private void awaitSent(String prefix, String text) throws Exception {
        await(() -> _sent.stream().anyMatch(line -> line.startsWith(prefix) && line.contains(text)) ? Boolean.TRUE : null);
    }

    private static double power(Trace trace, int index) {
        return trace.getTracePoint(index).getPower().getValue();
    }

    /**
     * Clearing first stops an earlier startCapture line from satisfying the wait. After 300 ms the
     * single capture's trace has had time to arrive. The same object still being active 600 ms
     * later shows no further capture ran. Two new traces after switching back to continuous show
     * capture resumed.
     */
    @Test
    void singleCaptureStopsAndContinuousResumes() throws Exception {
        _sent.clear();
        choose(_window, MeasureMenuListBuilder.CAPTURE_MODE, CaptureMode.SINGLE);
        awaitSent("startCapture", "");
        Thread.sleep(300);
        Trace single = traces().getActiveTraceModel().getTrace();
        Thread.sleep(600);
        assertSame(single, traces().getActiveTraceModel().getTrace());
        assertTrue(buttonText(_window, MeasureMenuListBuilder.CAPTURE_MODE).contains(CaptureMode.SINGLE.toString()));

        choose(_window, MeasureMenuListBuilder.CAPTURE_MODE, CaptureMode.CONTINUOUS);
        nextTrace(nextTrace(single));
    }

    @Test
    void fftWindowDetectorAndOptimizationReachTheCard() throws Exception {
        choose(_window, MeasureMenuListBuilder.FFT_WINDOW, FftWindow.FLATTOP);
        awaitSent("configRbwSpectrum:", ",Flattop,");
        choose(_window, MeasureMenuListBuilder.DETECTOR, DetectorMode.PEAK);
        awaitSent("getData:", ",Peak");
        choose(_window, MeasureMenuListBuilder.OPTIMIZATION, new Optimization(false));
        awaitSent("dithering:0", "");
        // Reads the actual settings rather than the desired ones, and returns TRUE only once
        // optimization there has become false.
        await(() -> ((Optimization) _window.model().getActualSettings().getSetting(SettingKey.OPTIMIZATION)).getValue() ? null : Boolean.TRUE);
        assertTrue(buttonText(_window, MeasureMenuListBuilder.FFT_WINDOW).contains(FftWindow.FLATTOP.toString()));
        assertTrue(buttonText(_window, MeasureMenuListBuilder.DETECTOR).contains(DetectorMode.PEAK.toString()));
    }

    /** Inverted, the carrier 5 MHz below the centre appears 5 MHz above it. */
    @Test
    void spectralInversionMirrorsTheSpectrum() throws Exception {
        choose(_window, MeasureMenuListBuilder.SPECTRAL_INVERSION, new SpectralInversion(true));
        // A null trace returns null, which keeps await polling until a trace exists.
        await(() -> {
            Trace trace = traces().getActiveTraceModel().getTrace();
            if (trace == null) {
                return null;
            }
            // Linear scan for the strongest point; the strict > keeps the earliest index on ties.
            int peak = 0;
            for (int i = 0; i < trace.getNumPoints(); i++) {
                peak = power(trace, i) > power(trace, peak) ? i : peak;
            }
            // The peak must sit within 1 MHz of 1555 MHz, the mirror of a carrier at 1545 MHz
            // about the 1550 MHz centre.
            return Math.abs(trace.getTracePoint(peak).getFrequency().getValueHz() - 1555e6) < 1e6 ? Boolean.TRUE : null;
        });
        // Turning inversion off again keeps the mirrored spectrum out of later tests.
        choose(_window, MeasureMenuListBuilder.SPECTRAL_INVERSION, new SpectralInversion(false));
    }

    /** Max hold only rises, min hold only falls, min/max keeps the trace between its envelopes; restart begins anew. */
    @Test
    void holdEnvelopes() throws Exception {
        // Every point of the later trace must be at least the earlier value. rose > 0 also demands
        // real movement, so a frozen trace cannot pass.
        choose(_window, MeasureMenuListBuilder.HOLD, HoldMode.MAX_HOLD);
        Trace first = nextTrace(nextTrace(null));
        Trace later = nextTrace(nextTrace(first));
        int rose = 0;
        for (int i = 0; i < first.getNumPoints(); i++) {
            assertTrue(power(later, i) >= power(first, i));
            rose += power(later, i) > power(first, i) ? 1 : 0;
        }
        assertTrue(rose > 0);

        // Restart drops the held trace: some points fall back.
        click(_window, MeasureMenuListBuilder.RESTART);
        // At least one point falling below the held values shows that restart dropped the
        // envelope.
        Trace restarted = nextTrace(nextTrace(later));
        int fell = 0;
        for (int i = 0; i < later.getNumPoints(); i++) {
            fell += power(restarted, i) < power(later, i) ? 1 : 0;
        }
        assertTrue(fell > 0);

        choose(_window, MeasureMenuListBuilder.HOLD, HoldMode.MIN_HOLD);
        first = nextTrace(nextTrace(null));
        later = nextTrace(nextTrace(first));
        for (int i = 0; i < first.getNumPoints(); i++) {
            assertTrue(power(later, i) <= power(first, i));
        }

        choose(_window, MeasureMenuListBuilder.HOLD, HoldMode.MIN_MAX_ACTIVE);
        // The min and max envelope traces are read just after the active trace, and each point
        // must lie between them.
        Trace active = nextTrace(nextTrace(nextTrace(null)));
        Trace min = traces().getMinTraceModel().getTrace(), max = traces().getMaxTraceModel().getTrace();
        for (int i = 0; i < active.getNumPoints(); i++) {
            assertTrue(power(min, i) <= power(active, i) && power(active, i) <= power(max, i));
        }
        // Back to normal so other tests see unheld traces.
        choose(_window, MeasureMenuListBuilder.HOLD, HoldMode.NORMAL);
    }
}

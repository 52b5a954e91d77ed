package com.pellevex.decimator;

import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.view.ui.DecimatorFrame;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * The window joined as DecimatorApp joins it with the card on its command line
 * ("IpAddress=127.0.0.1&Port=N"), against the card stand-in on a free local port; step by step, so a
 * test can take the connection down again (DecimatorApp ends the process instead).
 */
public class WindowFixture implements AutoCloseable {

    public final CardStandIn card = new CardStandIn(0);
    public final DecimatorMvcCreator creator = new DecimatorMvcCreator();
    public final DecimatorFrame frame = new DecimatorFrame();

    /** Starts the stand-in and the window, and waits until the window is connected. */
    public WindowFixture start() throws Exception {
        card.start();
        int port = card.getPort();
        creator.init("http://127.0.0.1/index.html?IpAddress=127.0.0.1&Port=" + port, port);
        // The frame is built only once the controller reports a connection.
        await(() -> creator.getDecimatorController().isConnected() ? Boolean.TRUE : null);
        SwingUtilities.invokeAndWait(() -> {
            // Swing components are initialised and shown on the event thread.
            frame.init(creator.getView(), new CardId("127.0.0.1", port));
            frame.setVisible(true);
        });
        return this;
    }

    /** Starts the stand-in and the window, and waits until the first sweep is drawn. */
    public WindowFixture startAndAwaitFirstTrace() throws Exception {
        start();
        await(() -> model().getTraceModel().getActiveTraceModel().getTrace());
        return this;
    }

    /**
     * Waits until the window runs as after a start: the start-up settings (sent 0.5 s after
     * connecting, then written to the desired settings) are through.
     */
    public WindowFixture awaitStartUpSettings() throws InterruptedException {
        // A fixed wait with no condition: 1.5 s covers the 0.5 s send plus the reply.
        Thread.sleep(1500);
        return this;
    }

    public Decimator controller() {
        return creator.getDecimatorController();
    }

    public DecimatorModel model() {
        return creator.getDecimatorModel();
    }

    public DecimatorPanel panel() {
        return creator.getView();
    }

    @Override
    public void close() throws Exception {
        // The window goes first, then the connection, then the card it talks to.
        SwingUtilities.invokeAndWait(frame::dispose);
        creator.destroy();
        card.close();
    }

    /** Runs the callable on the event thread and returns its result. */
    public static <T> T onEdt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Exceptions from the callable are carried out of the event thread and rethrown on
                // the caller's thread.
                result.set(callable.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Polls until the value is there; the test's timeout ends a wait that never succeeds. */
    public static <T> T await(Callable<T> value) throws Exception {
        T result;
        // null means not yet. Callers must be off the event thread: the sleep would freeze it, and
        // onEdt's invokeAndWait throws there.
        while ((result = value.call()) == null) {
            Thread.sleep(100);
        }
        return result;
    }

    /** Polls on the event thread until the condition holds; the test's timeout ends a wait that never does. */
    public static void awaitOnEdt(Callable<Boolean> condition) throws Exception {
        await(() -> onEdt(condition) ? Boolean.TRUE : null);
    }
}

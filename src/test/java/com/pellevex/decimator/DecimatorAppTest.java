/*
 * Starts the full window through WindowFixture against a CardStandIn and checks what a user sees:
 * the frame title, the connected icon and a drawn trace. Waits use WindowFixture.await, so a
 * condition that never holds ends at the 60 s class timeout.
 */
package com.pellevex.decimator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;
import static com.pellevex.decimator.view.menu.MenuUserClicks.find;
import static com.pellevex.decimator.view.menu.MenuUserClicks.gridPixels;

import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.view.screen.GridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Container;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** DecimatorApp's start with the card on its command line, against the card stand-in. */
@Timeout(60)
class DecimatorAppTest {

    @Test
    void startsConnectedAndDrawsTheCardsSpectrum() throws Exception {
        try (WindowFixture window = new WindowFixture().start()) {
            assertEquals("Decimator", window.frame.getTitle());
            DecimatorPanel panel = window.panel();
            DecimatorModel model = window.model();

            // Connected: the screen shows the green ball.
            await(() -> onEdt(() -> greenBall(panel)) ? Boolean.TRUE : null);

            // A sweep of the stand-in reaches the model and is drawn on the screen's grid.
            Trace trace = await(() -> model.getTraceModel().getActiveTraceModel().getTrace());
            // The model's trace has exactly as many points as the card sends.
            assertEquals(CardStandIn.SPECTRUM_POINTS, trace.getNumPoints());
            GridPanel grid = panel.getScreenPanel().getLayeredGridPanel().getGridPanel();
            int tracePixels = gridPixels(window, model.getTraceModel().getActiveTraceModel().getColor());
            // A line that spans the grid colours at least one pixel in most columns, so more than
            // half the grid width in trace-coloured pixels rules out a missing or stubby trace.
            assertTrue(tracePixels > grid.getWidth() / 2, "trace pixels: " + tracePixels);
        }
    }

    /**
     * Matches a JLabel whose ImageIcon description ends with the green ball path. String.valueOf
     * turns a null description into "null" instead of throwing.
     */
    private static boolean greenBall(Container container) {
        return find(container, JLabel.class, l -> l.getIcon() instanceof ImageIcon
            && String.valueOf(((ImageIcon) l.getIcon()).getDescription()).endsWith("/view/bullet_ball_glass_green.png")) != null;
    }
}

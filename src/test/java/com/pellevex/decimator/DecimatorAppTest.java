package com.pellevex.decimator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;

import com.pellevex.decimator.cardstandin.CardStandIn;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.view.screen.GridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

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
            assertEquals(CardStandIn.SPECTRUM_POINTS, trace.getNumPoints());
            int traceColor = model.getTraceModel().getActiveTraceModel().getColor().getRGB();
            GridPanel grid = panel.getScreenPanel().getLayeredGridPanel().getGridPanel();
            int tracePixels = onEdt(() -> {
                BufferedImage image = new BufferedImage(grid.getWidth(), grid.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = image.createGraphics();
                grid.paintToG2(g2d);
                int count = 0;
                for (int x = 0; x < image.getWidth(); x++) {
                    for (int y = 0; y < image.getHeight(); y++) {
                        count += (image.getRGB(x, y) == traceColor) ? 1 : 0;
                    }
                }
                return count;
            });
            assertTrue(tracePixels > grid.getWidth() / 2, "trace pixels: " + tracePixels);
        }
    }

    private static boolean greenBall(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel && ((JLabel) component).getIcon() instanceof ImageIcon) {
                String description = ((ImageIcon) ((JLabel) component).getIcon()).getDescription();
                if (description != null && description.endsWith("/view/bullet_ball_glass_green.png")) {
                    return true;
                }
            }
            if (component instanceof Container && greenBall((Container) component)) {
                return true;
            }
        }
        return false;
    }
}

package com.pellevex.decimator.view.screen.overview;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.frequency.CenterFrequencyEditPanel;
import com.pellevex.decimator.view.screen.MousePositionLabel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Transparent overlay that lets the user pick a new center frequency by clicking, resize the
 * selected span by dragging either edge, or move the whole span by dragging inside it. The span
 * edges arrive through setSpanRange and are held in both pixels and Hz.
 */
public class OverviewMousePanel extends JPanel implements SpanRange
{
    private static final long serialVersionUID = 1L;
    private static final Cursor EAST_CURSOR = new Cursor(Cursor.E_RESIZE_CURSOR);// East resize cursor
    private static final Cursor WEST_CURSOR = new Cursor(Cursor.W_RESIZE_CURSOR);// West resize cursor
    private static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);// Hand cursor
    private static final int CENTER_FREQ_Y_PIXEL = 12;
    private static final int SIDE_FREQ_Y_PIXEL = 30;
    private static final int BAR_Y_PIXEL = 20;
    private final DecimatorModel decimatorModel;
    private final Decimator decimator;
    private final SessionId sessionId;
    private double _startSelectedSpanX = 0;// X position of the left edge of the selected span
    private double _startSelectedFreqHz = 0;
    private double _endSelectedSpanX = 0;// X position of the right edge of the selected span
    private double _endSelectedFreqHz = 0;
    private boolean _dragging = false;// Go into dragging mode when left mouse button is pressed
    private long _dragX = 0;// Current mouse position while dragging (for drawing location indicator line)
    private boolean _moving = false;// true means we are in the "moving" mode of the dragging operation (moving the entire span region)
    private double _offsetMoveX = 0;// The transient x offset (relative to press location) for the entire span region.
    // This is used for temporary movement to preview as user moves the entire span region around.
    private final MousePositionLabel mousePositionFrequencyLabel;

    /**
     * Constructor.
     * 
     * @param decimatorModel
     *            Decimator model
     * @param decimator
     *            Decimator controller
     * @param sessionId
     *            Session ID
     * @param mousePositionFrequencyLabel
     *            Label for displaying the mouse position frequency
     */
    public OverviewMousePanel(DecimatorModel decimatorModel, Decimator decimator, SessionId sessionId,
                              MousePositionLabel mousePositionFrequencyLabel)
    {
        this.decimatorModel = decimatorModel;
        this.decimator = decimator;
        this.sessionId = sessionId;
        this.mousePositionFrequencyLabel = mousePositionFrequencyLabel;
        setOpaque(false);

        // Create mouse listener
        this.addMouseListener(new MouseAdapter()
        {
            /*
             * Handle mouse events.
             */
            @Override
            public void mouseClicked(MouseEvent mouseEvent)
            {
                // If left mouse click - then set center frequency at mouse location
                if (SwingUtilities.isLeftMouseButton(mouseEvent))
                {
                    Trace trace = decimatorModel.getTraceModel().getOverviewTraceModel().getTrace();

                    if (trace != null)
                    {
                        // Set the center frequency
                        CenterFrequency displayCfAtMouseLocation = OverviewLayeredPane.getCenterFrequencyAtMouseLocation(mouseEvent,
                                                                                                                          trace,
                                                                                                                          OverviewMousePanel.this,
                                                                                                                          decimatorModel);
                        decimator.setSetting(displayCfAtMouseLocation,
                                             decimator.getCurrentDesiredSettings(),
                                             sessionId);
                    }
                }
            }

            @Override
            public void mousePressed(MouseEvent mouseEvent)
            {
                if (SwingUtilities.isLeftMouseButton(mouseEvent))
                {
                    Cursor curCursor = OverviewMousePanel.this.getCursor();

                    // If east resize cursor, set dragging mode and set _dragX to mouse event
                    // x. Some drawing will happen while dragging.
                    if (curCursor.getName().equals(EAST_CURSOR.getName()))
                    {
                        _dragging = true;
                        _moving = false;// Not in move mode
                        _dragX = mouseEvent.getX();
                    }
                    // If west resize cursor, set dragging mode and set _dragX to mouse event
                    // x. Some drawing will happen while dragging.
                    else if (curCursor.getName().equals(WEST_CURSOR.getName()))
                    {
                        _dragging = true;
                        _moving = false;// Not in move mode
                        _dragX = mouseEvent.getX();
                    }

                    // This is a separate if rather than an else-if, but the cursor can only match
                    // one of the three, so only one branch ever runs. The hand cursor is the only
                    // one that turns on move mode.
                    if (curCursor.getName().equals(HAND_CURSOR.getName()))
                    {
                        _dragging = true;
                        _moving = true;// In move mode
                        _dragX = mouseEvent.getX();
                        // Remembers how far the press point lies from the left edge, so the
                        // previewed region keeps its width and position relative to the mouse. For
                        // example, with the left edge at x=100 and a press at x=130, the offset is
                        // 30, and dragging to x=200 previews the left edge at x=170.
                        _offsetMoveX = _dragX - _startSelectedSpanX;// offset from start location
                    }
                }
            }

            @Override
            public void mouseReleased(MouseEvent mouseEvent)
            {
                if (SwingUtilities.isLeftMouseButton(mouseEvent))
                {
                    // Take some action when the mouse is released
                    if (_dragging)
                    {
                        // If we are currently in moving mode, then we move the center frequency to current dragging location
                        if (_moving)
                        {
                            CenterFrequency displayCfAtLocation = getCenterFrequency();

                            if (displayCfAtLocation != null)
                            {
                                decimator.setSetting(displayCfAtLocation, decimator.getCurrentDesiredSettings(), sessionId);
                            }
                        }
                        else
                        {
                            Trace trace = decimatorModel.getTraceModel().getOverviewTraceModel().getTrace();

                            if (trace != null)
                            {
                                Frequency displayFrequency = OverviewLayeredPane.getFrequencyAtMouseLocation(mouseEvent,
                                                                                                             trace,
                                                                                                             OverviewMousePanel.this,
                                                                                                             decimatorModel);
                                // Get the value of frequency at the current mouse location
                                double currentFreqHz = displayFrequency.getValueHz();
                                // Holds the edge that stays fixed while the other is dragged.
                                // Dragging the start edge (east cursor) keeps the end frequency,
                                // and dragging the end edge (west cursor) keeps the start. The
                                // cursor is read before it is reset below, which is what makes
                                // this lookup work.
                                double anchorFreqHz = 0;
                                Cursor curCursor = OverviewMousePanel.this.getCursor();

                                if (curCursor.getName().equals(EAST_CURSOR.getName()))
                                {
                                    anchorFreqHz = _endSelectedFreqHz;
                                }
                                else if (curCursor.getName().equals(WEST_CURSOR.getName()))
                                {
                                    anchorFreqHz = _startSelectedFreqHz;
                                }

                                // The new span runs between the mouse frequency and the anchor, in
                                // either order. For example, a mouse at 90 MHz with the anchor at
                                // 100 MHz gives a 10 MHz span centered at 95 MHz. Releasing
                                // exactly on the anchor gives a zero span.
                                double spanHz = Math.abs(currentFreqHz - anchorFreqHz);
                                double centerFreqHz = 0;

                                if (currentFreqHz <= anchorFreqHz)
                                {
                                    centerFreqHz = currentFreqHz + 0.5 * spanHz;
                                }
                                else
                                {
                                    centerFreqHz = anchorFreqHz + 0.5 * spanHz;
                                }

                                // Both values are built in Hz and then converted to the unit shown
                                // at the mouse, so the requested settings are displayed in that
                                // unit.
                                CenterFrequency rawCf = new CenterFrequency(centerFreqHz, FrequencyUnit.HZ);
                                CenterFrequency displayCf = new CenterFrequency(rawCf, displayFrequency.getFrequencyUnit());
                                Span rawSpan = new Span(spanHz, FrequencyUnit.HZ);
                                Span displaySpan = new Span(rawSpan, displayFrequency.getFrequencyUnit());
                                // The center frequency and span are sent together in one
                                // setSettings call rather than as two separate changes.
                                ArrayList actualSettings = new ArrayList<>();
                                actualSettings.add(displayCf);
                                actualSettings.add(displaySpan);
                                decimator.setSettings(actualSettings, decimator.getCurrentDesiredSettings(), sessionId);
                            }
                        }
                    }

                    // The drag state is cleared on every left release, even when no drag was in
                    // progress, so the next press starts fresh and the resize cursor does not
                    // stick.
                    _moving = false;
                    _dragging = false;
                    _dragX = 0;
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }

            @Override
            public void mouseEntered(MouseEvent mouseEvent)
            {
                // nothing required
            }

            @Override
            public void mouseExited(MouseEvent mouseEvent)
            {
                // Blank out the mouse coordinate position
                mousePositionFrequencyLabel.setText("");
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent mouseEvent)
            {
                // nothing required
            }
        });

        // Create motion listener
        this.addMouseMotionListener(new MouseAdapter()
        {
            public void mouseMoved(MouseEvent mouseEvent)
            {
                Trace trace = decimatorModel.getTraceModel().getOverviewTraceModel().getTrace();

                if (trace != null)
                {
                    CenterFrequency displayCfAtMouseLocation = OverviewLayeredPane.getCenterFrequencyAtMouseLocation(mouseEvent,
                                                                                                                      trace,
                                                                                                                      OverviewMousePanel.this,
                                                                                                                      decimatorModel);
                    mousePositionFrequencyLabel.setFrequency(displayCfAtMouseLocation);
                    // Each edge can be grabbed within 2 pixels on either side. The start edge is
                    // tested first, so when the span is 4 pixels wide or less the east cursor
                    // takes priority over the west cursor.
                    double cursorRange = 2;
                    double startSpanXRange1 = _startSelectedSpanX - cursorRange;
                    double startSpanXRange2 = _startSelectedSpanX + cursorRange;
                    double endSpanXRange1 = _endSelectedSpanX - cursorRange;
                    double endSpanXRange2 = _endSelectedSpanX + cursorRange;
                    int mouseX = mouseEvent.getX();

                    if ((mouseX >= startSpanXRange1) && (mouseX <= startSpanXRange2))
                    {
                        OverviewMousePanel.this.setCursor(EAST_CURSOR);
                    }
                    else if ((mouseX >= endSpanXRange1) && (mouseX <= endSpanXRange2))
                    {
                        OverviewMousePanel.this.setCursor(WEST_CURSOR);
                    }
                    else if ((mouseX >= startSpanXRange1) && (mouseX <= endSpanXRange2))
                    {
                        OverviewMousePanel.this.setCursor(HAND_CURSOR);
                    }
                    else
                    {
                        OverviewMousePanel.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }

                    // If the mouse is in a dragging operation - force repaint each time mouse dragged
                    if (_dragging)
                    {
                        _dragX = mouseEvent.getX();
                        OverviewMousePanel.this.invalidate();
                        OverviewMousePanel.this.repaint();
                    }
                }
                else
                {
                    OverviewMousePanel.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }

            public void mouseDragged(MouseEvent mouseEvent)
            {
                // This performs a "dragging" of the edges
                if (SwingUtilities.isLeftMouseButton(mouseEvent))
                {
                    if (_dragging)
                    {
                        _dragX = mouseEvent.getX();
                        OverviewMousePanel.this.invalidate();
                        OverviewMousePanel.this.repaint();
                    }
                }
            }
        });
    }

    /**
     * Get the currently previewed center frequency based on current offset (mouse move location)
     */
    private CenterFrequency getCenterFrequency()
    {
        return getCenterFrequency(getLeftEdgePreview(), getRightEdgePreview());
    }

    /**
     * Get the center frequency midway between the given left and right x positions.
     */
    private CenterFrequency getCenterFrequency(double leftEdgePreview, double rightEdgePreview)
    {
        CenterFrequency displayCf = null;
        Trace trace = decimatorModel.getTraceModel().getOverviewTraceModel().getTrace();

        if (trace != null)
        {
            // The midpoint is truncated to a whole pixel before it is mapped to a frequency.
            int centerX = (int)(leftEdgePreview + (rightEdgePreview - leftEdgePreview) / 2);
            displayCf = OverviewLayeredPane.getCenterFrequencyAtXLocation(centerX, trace, OverviewMousePanel.this, decimatorModel);
            // The raw midpoint is adjusted by getValidCf against the actual settings and the
            // desired span, so the preview label and the value applied on release are the adjusted
            // center frequency.
            displayCf = CenterFrequencyEditPanel.getValidCf(decimatorModel.getActualSettings(),
                                                                 displayCf.getFrequencyUnit(),
                                                                 (Span)decimatorModel.getDesiredSettings().getSetting(SettingKey.SPAN),
                                                                 displayCf);
        }

        return displayCf;
    }

    /**
     * Get the previewed right edge for the span region if the entire span region were moved.
     */
    public double getRightEdgePreview()
    {
        // The previewed region keeps the width of the current selection and only shifts.
        return getLeftEdgePreview() + (_endSelectedSpanX - _startSelectedSpanX);
    }

    /**
     * Get the previewed left edge for the span region if the entire span region were moved.
     */
    public double getLeftEdgePreview()
    {
        // Depends on _offsetMoveX, which is set only when a move starts. Outside move mode the
        // result is not meaningful.
        return _dragX - (_offsetMoveX);
    }

    /**
     * Paint the actual mouse panel.
     */
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        // If dragging, show the current drag position
        if (_dragging)
        {
            Graphics2D g2 = (Graphics2D)g.create();
            g2.setPaint(Color.LIGHT_GRAY);
            BasicStroke bs = new BasicStroke(2.0f);
            g2.setStroke(bs);

            // Draw vertical lines down to the bottom of the panel
            int h = this.getHeight();

            // If we are in "move" mode, then draw the entire current previewed span location
            if (_moving)
            {
                // Draw the left edge explicitly
                double leftEdgePreview = getLeftEdgePreview();
                // The lines start at BAR_Y_PIXEL and run down to the bottom, leaving the area
                // above free for the center frequency label at CENTER_FREQ_Y_PIXEL.
                g2.draw(new Line2D.Double(leftEdgePreview, BAR_Y_PIXEL, leftEdgePreview, h - 1));

                // Draw the right edge explicitly
                double rightEdgePreview = getRightEdgePreview();
                g2.draw(new Line2D.Double(rightEdgePreview, BAR_Y_PIXEL, rightEdgePreview, h - 1));

                // Draw the center frequency label
                labelCenterFrequency(g2, leftEdgePreview, rightEdgePreview);
            }
            else
            {
                // Draw line at current mouse x position
                g2.draw(new Line2D.Double(_dragX, BAR_Y_PIXEL, _dragX, h - 1));
                Trace trace = decimatorModel.getTraceModel().getOverviewTraceModel().getTrace();

                if (trace != null)
                {
                    // Draw the frequency label at the current mouse position
                    CenterFrequency displayCf = OverviewLayeredPane.getCenterFrequencyAtXLocation((int)_dragX,
                                                                                                  trace,
                                                                                                  OverviewMousePanel.this,
                                                                                                  decimatorModel);

                    if (displayCf != null)
                    {
                        g2.drawString(displayCf.toDisplayString(displayCf.getFrequencyUnit()), (int)_dragX, SIDE_FREQ_Y_PIXEL);
                    }
                }

                // Represents the opposite fixed edge of the drawn line (anchoring point for where the drawn line started)
                double anchorX = 0;
                Cursor curCursor = this.getCursor();

                // In resize mode the fixed edge is redrawn so both ends of the new span are
                // visible. If neither resize cursor is set, anchorX stays at 0.
                if (curCursor.getName().equals(EAST_CURSOR.getName()))
                {
                    anchorX = _endSelectedSpanX;
                    g2.draw(new Line2D.Double(_endSelectedSpanX, BAR_Y_PIXEL, _endSelectedSpanX, h - 1));
                }
                else if (curCursor.getName().equals(WEST_CURSOR.getName()))
                {
                    anchorX = _startSelectedSpanX;
                    g2.draw(new Line2D.Double(_startSelectedSpanX, BAR_Y_PIXEL, _startSelectedSpanX, h - 1));
                }

                double leftX = Math.min(anchorX, _dragX);
                double rightX = Math.max(anchorX, _dragX);
                labelCenterFrequency(g2, leftX, rightX);
            }

            // The copy of the Graphics made for drawing the drag preview is disposed here.
            g2.dispose();
        }
    }

    protected void labelCenterFrequency(Graphics2D g2, double leftX, double rightX)
    {
        // Get CF and draw the label
        CenterFrequency displayCf = getCenterFrequency(leftX, rightX);

        if (displayCf != null)
        {
            String fs = "CF = " + displayCf.toDisplayString(displayCf.getFrequencyUnit());
            // Centers the text horizontally between the two edges by subtracting half its pixel
            // width.
            int x = (int)(leftX + 0.5 * (rightX - leftX) - 0.5 * SwingUtilities.computeStringWidth(g2.getFontMetrics(), fs));
            g2.drawString(fs, x, CENTER_FREQ_Y_PIXEL);
        }
    }

    public void paintIfChanges()
    {
    }

    @Override
    public void setSpanRange(double startSpanX, double startFreqHz, double endSpanX, double endFreqHz)
    {
        _startSelectedSpanX = startSpanX;
        _startSelectedFreqHz = startFreqHz;
        _endSelectedSpanX = endSpanX;
        _endSelectedFreqHz = endFreqHz;
    }
}

/*
 * Stacks three full-size overview panels in a layered pane: the CF/span selection band, the trace,
 * and the mouse panel. It forwards resize and change-driven repaint calls to each of them. The
 * mouse panel is built first because the selection panel takes it as its SpanRange and writes the
 * painted band bounds into it. The static helpers turn an x pixel position into a frequency by
 * linear interpolation between the trace's start and stop frequencies, then rebuild it in the unit
 * of the desired center-frequency setting.
 */
package com.pellevex.decimator.view.screen.overview;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.screen.MousePositionLabel;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public class OverviewLayeredPane extends JLayeredPane {
	private static final long serialVersionUID = -1L;

	/**
	 * JLayeredPane paints higher layer numbers above lower ones, so mouse feedback is drawn over
	 * the trace and the band sits under both.
	 */
	public static final Integer SELECTION_LAYER = new Integer(0); // bottom
	public static final Integer TRACE_LAYER = new Integer(1); // middle
	public static final Integer MOUSE_LAYER = new Integer(2); // top

	private OverviewCfSpanSelectionPanel _cfSpanSelectionPanel;
	private OverviewTracePanel _overviewBar;
	private OverviewMousePanel _overviewMousePanel;

	public OverviewLayeredPane(DecimatorModel decimatorModel,
			Decimator decimator, SessionId sessionId,
			MousePositionLabel mousePositionLabel) {
		this._overviewMousePanel = new OverviewMousePanel(decimatorModel,
				decimator, sessionId, mousePositionLabel);

		this._cfSpanSelectionPanel = new OverviewCfSpanSelectionPanel(
				decimatorModel, this._overviewMousePanel);
		add(this._cfSpanSelectionPanel, SELECTION_LAYER);

		this._overviewBar = new OverviewTracePanel(decimatorModel);
		add(this._overviewBar, TRACE_LAYER);

		add(this._overviewMousePanel, MOUSE_LAYER);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);

		// JLayeredPane has no layout manager by default, so each child is sized here to cover the
		// whole pane. Without this they would keep zero size and never show.
		this._cfSpanSelectionPanel.setBounds(0, 0, width, height);
		this._cfSpanSelectionPanel.invalidate();
		this._cfSpanSelectionPanel.revalidate();
		this._cfSpanSelectionPanel.repaint();

		this._overviewBar.setBounds(0, 0, width, height);
		this._overviewBar.invalidate();
		this._overviewBar.revalidate();
		this._overviewBar.repaint();

		this._overviewMousePanel.setBounds(0, 0, width, height);
		this._overviewMousePanel.invalidate();
		this._overviewMousePanel.revalidate();
		this._overviewMousePanel.repaint();
	}

	public void paintIfChanges() {
		// Each panel checks on its own whether its inputs changed, so calling this often repaints
		// only the panels that differ.
		this._cfSpanSelectionPanel.paintIfChanges();
		this._overviewBar.paintIfChanges();
		this._overviewMousePanel.paintIfChanges();
	}

	public static Frequency getFrequencyAtMouseLocation(MouseEvent event,
			Trace trace, JComponent source, DecimatorModel decimatorModel) {
		double clickedFrequencyHz = getClickedFrequencyHz(event, trace, source);

		FrequencyUnit preferredFrequencyUnit = getPreferredFrequencyUnit(decimatorModel);
		// The value is built in Hz and then rebuilt with the preferred unit, so it comes out in
		// the same unit as the center-frequency setting.
		Frequency frequency = new Frequency(clickedFrequencyHz,
				FrequencyUnit.HZ);
		frequency = new Frequency(frequency, preferredFrequencyUnit);

		return frequency;
	}

	public static CenterFrequency getCenterFrequencyAtMouseLocation(
			MouseEvent event, Trace trace, JComponent source,
			DecimatorModel decimatorModel) {
		double clickedFrequencyHz = getClickedFrequencyHz(event, trace, source);

		FrequencyUnit preferredFrequencyUnit = getPreferredFrequencyUnit(decimatorModel);
		CenterFrequency cf = new CenterFrequency(clickedFrequencyHz,
				FrequencyUnit.HZ);
		cf = new CenterFrequency(cf, preferredFrequencyUnit);

		return cf;
	}

	/**
	 * Same conversion as the mouse-event version, for an x position the caller already has.
	 */
	public static CenterFrequency getCenterFrequencyAtXLocation(int x,
			Trace trace, JComponent source, DecimatorModel decimatorModel) {
		double clickedFrequencyHz = getClickedFrequencyHz(x, trace, source);

		FrequencyUnit preferredFrequencyUnit = getPreferredFrequencyUnit(decimatorModel);
		CenterFrequency cf = new CenterFrequency(clickedFrequencyHz,
				FrequencyUnit.HZ);
		cf = new CenterFrequency(cf, preferredFrequencyUnit);

		return cf;
	}

	public static double getClickedFrequencyHz(MouseEvent event, Trace trace,
			JComponent source) {
		int x = event.getX();
		return getClickedFrequencyHz(x, trace, source);
	}

	public static double getClickedFrequencyHz(int x, Trace trace,
			JComponent source) {
		// The offset is x as a fraction of the component width. For example, x 250 on a
		// 1000-pixel-wide component with a trace from 0 to 1000 Hz gives 0.25, so 250 Hz. An x
		// beyond the width extrapolates past the stop frequency, and a zero width makes the offset
		// infinite or NaN.
		final double startFrequencyOffset = x / ((double) source.getWidth());
		final Frequency startFrequency = trace.getStartFrequencyCopy();
		final Frequency stopFrequency = trace.getStopFrequencyCopy();
		final double clickedFrequencyHz = startFrequency.getValueHz()
				+ (startFrequencyOffset * (stopFrequency.getValueHz() - startFrequency
						.getValueHz()));
		return clickedFrequencyHz;
	}

	public static FrequencyUnit getPreferredFrequencyUnit(
			DecimatorModel decimatorModel) {
		// The unit is taken from the desired center-frequency setting, so every frequency the
		// helpers return uses the unit the CF is currently set in.
		return ((CenterFrequency) decimatorModel.getDesiredSettings()
				.getSetting(SettingKey.CENTER_FREQUENCY)).getFrequencyUnit();
	}

}

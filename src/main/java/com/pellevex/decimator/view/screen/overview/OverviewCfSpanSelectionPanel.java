/*
 * Paints a bordered, non-opaque overlay with a blue band marking the desired center-frequency/span
 * window on the overview trace's frequency axis. Each paint recomputes the band's pixel and Hz
 * edges from the model's desired settings, pushes them into the shared SpanRange, and remembers
 * the CF/span pair it used. paintIfChanges compares that remembered pair with the current settings
 * and asks for a repaint only when they differ or nothing has been remembered yet.
 */
package com.pellevex.decimator.view.screen.overview;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.view.screen.GridPanel;
import com.pellevex.decimator.view.screen.PlotPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

public class OverviewCfSpanSelectionPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * These four fields hold the last band computed by computeStartAndEndX: x values are in panel
	 * pixels and frequencies are in Hz.
	 */
	private double _startSelectedSpanX = 0.0;
	private double _startSelectedFreqHz = 0.0;
	private double _endSelectedSpanX = 0.0;
	private double _endSelectedFreqHz = 0.0;
	private final DecimatorModel decimatorModel;
	private final SpanRange spanRange;
	/**
	 * Settings behind the last computed band. It stays null until a paint runs with a trace
	 * present, so until then paintIfChanges always repaints.
	 */
	private CfSpanPaintData _cfSpanPaintData;

	public OverviewCfSpanSelectionPanel(DecimatorModel decimatorModel,
			SpanRange spanRange) {
		this.decimatorModel = decimatorModel;
		this.spanRange = spanRange;

		this.setOpaque(false);
	}

	@Override
	public void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		paintToG2((Graphics2D) graphics);
	}

	public void paintToG2(Graphics2D g2) {
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		int width = this.getWidth();
		int height = this.getHeight();

		paintBorder(g2, width, height);

		Trace trace = this.decimatorModel.getTraceModel()
				.getOverviewTraceModel().getTrace();
		// With no overview trace there is no frequency axis to map onto, so only the border is
		// drawn and the stored CF/span pair is left unchanged.
		if (trace != null) {
			paintSelectedSpan(g2, width, height, trace.getStartFrequencyCopy(),
					trace.getStopFrequencyCopy());
		}

		g2.dispose();
	}

	public void paintBorder(Graphics2D g2, int width, int height) {
		g2.setPaint(GridPanel.DEFAULT_GRID_COLOR);
		// The lines end at width - 1 and height - 1 so the border falls on the last visible column
		// and row.
		g2.draw(new Line2D.Double(0, 0, width - 1, 0));
		g2.draw(new Line2D.Double(width - 1, 0, width - 1, height - 1));
		g2.draw(new Line2D.Double(width - 1, height - 1, 0, height - 1));
		g2.draw(new Line2D.Double(0, height - 1, 0, 0));
	}

	public void paintSelectedSpan(Graphics2D g2, int width, int height,
			Frequency startFrequency, Frequency stopFrequency) {
		computeStartAndEndX(width, startFrequency, stopFrequency);

		int startX = (int) _startSelectedSpanX;
		int endX = (int) _endSelectedSpanX;
		// The casts truncate. When both edges land on the same pixel, widening by one keeps a very
		// narrow span visible as a one-pixel band instead of an empty rectangle.
		if (startX == endX) {
			endX++;
		}

		g2.setPaint(Color.BLUE);

		g2.fill(new Rectangle2D.Double(startX, 0, endX - startX, height));
	}

	private void computeStartAndEndX(int width, Frequency startFrequency,
			Frequency stopFrequency) {

		CenterFrequency centerFrequency = (CenterFrequency) decimatorModel
				.getDesiredSettings().getSetting(SettingKey.CENTER_FREQUENCY);
		Span span = (Span) decimatorModel.getDesiredSettings().getSetting(
				SettingKey.SPAN);
		this._cfSpanPaintData = new CfSpanPaintData(centerFrequency, span);

		// The edges are CF minus and plus half the span. For example, CF 100 MHz with span 20 MHz
		// gives 90 MHz and 110 MHz, and each is then mapped to x against the trace's start and
		// stop frequencies over the panel width.
		this._startSelectedFreqHz = centerFrequency.getValueHz() - 0.5
				* span.getValueHz();
		this._startSelectedSpanX = PlotPainter.getXValue(
				this._startSelectedFreqHz, startFrequency.getValueHz(),
				stopFrequency.getValueHz(), width);

		this._endSelectedFreqHz = centerFrequency.getValueHz() + 0.5
				* span.getValueHz();
		this._endSelectedSpanX = PlotPainter.getXValue(
				this._endSelectedFreqHz, startFrequency.getValueHz(),
				stopFrequency.getValueHz(), width);

		// Publishes both the pixel and Hz bounds, so whatever shares this SpanRange sees the same
		// band that is about to be painted.
		this.spanRange.setSpanRange(this._startSelectedSpanX,
				this._startSelectedFreqHz, this._endSelectedSpanX,
				this._endSelectedFreqHz);
	}

	/**
	 * Reads the same two settings as computeStartAndEndX but changes no state, so it can be used
	 * purely for comparison.
	 */
	private CfSpanPaintData getCfSpanPaintData() {
		CenterFrequency centerFrequency = (CenterFrequency) decimatorModel
				.getDesiredSettings().getSetting(SettingKey.CENTER_FREQUENCY);
		Span span = (Span) decimatorModel.getDesiredSettings().getSetting(
				SettingKey.SPAN);
		return new CfSpanPaintData(centerFrequency, span);
	}

	public void paintIfChanges() {
		CfSpanPaintData cfSpanPaintData = getCfSpanPaintData();
		if ((this._cfSpanPaintData == null)
				|| !(this._cfSpanPaintData.equals(cfSpanPaintData))) {
			// CF and/or span has changed
			invalidate();
			repaint();
		}
	}

	private static class CfSpanPaintData {
		private final CenterFrequency cf;
		private final Span span;

		public CfSpanPaintData(CenterFrequency cf, Span span) {
			this.cf = cf;
			this.span = span;
		}

		@Override
		public int hashCode() {
			int prime = 31;
			int result = 1;
			result = prime * result + ((cf == null) ? 0 : cf.hashCode());
			result = prime * result + ((span == null) ? 0 : span.hashCode());
			return result;
		}

		/**
		 * Two null fields count as equal. Otherwise this relies on the equals of CenterFrequency
		 * and Span, and hashCode uses the same fields, so equal instances hash alike.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;

			CfSpanPaintData other = (CfSpanPaintData) obj;
			if (cf == null) {
				if (other.cf != null)
					return false;
			} else if (!cf.equals(other.cf))
				return false;
			if (span == null) {
				if (other.span != null)
					return false;
			} else if (!span.equals(other.span))
				return false;
			return true;
		}
	}

}

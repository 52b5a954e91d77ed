/*
 * Edits the span as a typed number plus a unit. When OK is pressed, the value becomes a Span that
 * setSpan limits to the card's reported range. setSpan keeps the centre frequency inside the
 * tunable band and adds an RBW chosen for the new span. The result is sent to the decimator before
 * being stored in the desired settings. setSpan is static and also serves QuickSpanEditPanel.
 */
package com.pellevex.decimator.view.menu.span;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.MaxCenterFrequency;
import com.pellevex.decimator.model.settings.MaxSpan;
import com.pellevex.decimator.model.settings.MinCenterFrequency;
import com.pellevex.decimator.model.settings.MinSpan;
import com.pellevex.decimator.model.settings.Ratio;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.RbwMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.FrequencyEditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class SpanEditPanel extends FrequencyEditPanel
{
	private static final long serialVersionUID = 8988936645515138564L;

	public SpanEditPanel(String display, final LayeredGridPanel layeredGridPanel, final Decimator decimator, final Settings desiredSettings, final Settings actualSettings, final SessionId sessionId)
	{
		super(display, layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId);
		
		_okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// getDouble yields null for input it cannot read; then nothing is sent and the
				// edit layer stays open.
				Double value = _desiredValue.getDouble();
				if(value != null)
				{
					FrequencyUnit units = (FrequencyUnit)_unitsComboBox.getSelectedItem();
					Span span = new Span(value.doubleValue(), units);
					setSpan(span, _decimator, _desiredSettings, actualSettings, _sessionId);
					_layeredGridPanel.hideEditLayer();
				}
			}
		});		
	}

	@Override
	public void init()
	{
		// Desired values
		Span span = (Span)_desiredSettings.getSetting(SettingKey.SPAN);
		_desiredValue.setText(span.toValueString(span.getFrequencyUnit()));
		_unitsComboBox.setSelectedItem(span.getFrequencyUnit());

		// Actual values
		Span actualSpan = (Span)_actualSettings.getSetting(SettingKey.SPAN);
		// The actual span is shown in the desired span's unit, so both fields read in the same
		// unit.
		_actualValue.setText(actualSpan.toValueString(span.getFrequencyUnit()));
		_actualUnits.setText(span.getFrequencyUnit().toString());
	}

	/**
	 * Limits come from actualSettings, while RBW mode and ratio come from desiredSettings.
	 */
	public static void setSpan(Span span, Decimator decimator, Settings desiredSettings, Settings actualSettings, SessionId sessionId)
	{		
		ArrayList settings = new ArrayList();

		MinCenterFrequency minCenterFrequency = (MinCenterFrequency)actualSettings.getSetting(SettingKey.MIN_CENTER_FREQUENCY);
		MaxCenterFrequency maxCenterFrequency = (MaxCenterFrequency)actualSettings.getSetting(SettingKey.MAX_CENTER_FREQUENCY);
		MinSpan minSpan = (MinSpan)actualSettings.getSetting(SettingKey.MIN_SPAN);
		MaxSpan maxSpan = (MaxSpan)actualSettings.getSetting(SettingKey.MAX_SPAN);

		// Band edges: lowest centre minus half the widest span, and highest centre plus half. For
		// example, centres 100 to 6000 MHz with a 100 MHz max span give 50 to 6050 MHz, so
		// maxSpanHz is 6000 MHz.
		double minFreqHz = minCenterFrequency.getValueHz() - maxSpan.getValueHz() / 2.0;
		double maxFreqHz = maxCenterFrequency.getValueHz() + maxSpan.getValueHz()  / 2.0;
		double maxSpanHz = maxFreqHz - minFreqHz;

		// The caller's unit is kept, so a clamped span is still expressed in the unit the user
		// chose.
		FrequencyUnit units = span.getFrequencyUnit();

		// Range check span
		if(span.getValueHz() < minSpan.getValueHz())
		{
			// Below the minimum, the span becomes the minimum, converted into the caller's unit.
			span = new Span(minSpan.getValue(units), units);
		}
		else if(span.getValueHz() > maxSpanHz)
		{
			// Above the band width, maxSpanHz is converted from Hz into the caller's unit.
			span = new Span(new Span(maxSpanHz, FrequencyUnit.HZ).getValue(units), units);
		}
		// The span is always the first entry; centre frequency and RBW are added only when needed.
		settings.add(span);

		// Range check center frequency. Center frequency may also need to change
		CenterFrequency centerFrequency = (CenterFrequency)actualSettings.getSetting(SettingKey.CENTER_FREQUENCY);
		// The current centre is taken from actual settings. If the window's lower edge falls below
		// minFreqHz, the centre moves up so the edge lands on it. For example, a 200 MHz span at a
		// 60 MHz centre with minFreqHz 50 MHz gives a new centre of 150 MHz.
		if(centerFrequency.getValueHz() - 0.5 * span.getValueHz() < minFreqHz)
		{
			double centerFreqHz = minFreqHz + 0.5 * span.getValueHz();
			CenterFrequency newFreq = new CenterFrequency(centerFreqHz, FrequencyUnit.HZ);
			settings.add(newFreq);
		}
		else if(centerFrequency.getValueHz() + 0.5 * span.getValueHz() > maxFreqHz)
		{
			double centerFreqHz = maxFreqHz - 0.5 * span.getValueHz();
			CenterFrequency newFreq = new CenterFrequency(centerFreqHz, FrequencyUnit.HZ);
			settings.add(newFreq);
		}

		// determine new RBW optimized for the new span
		RbwMode rbwMode = (RbwMode)desiredSettings.getSetting(SettingKey.RBW_MODE);
		Ratio ratio = (Ratio)desiredSettings.getSetting(SettingKey.RATIO);
		// A null result leaves the current RBW unchanged because nothing is added.
		Rbw rbw = DecimatorModel.getRbw(rbwMode, span, ratio);
		if(rbw != null)
		{
			settings.add(rbw);
		}

		// The decimator receives the list before the desired settings are updated with it.
		decimator.setSettings(settings, desiredSettings, sessionId);
		desiredSettings.setSettings(settings, true);
	}
}

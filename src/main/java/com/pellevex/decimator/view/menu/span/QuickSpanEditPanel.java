/*
 * Offers a fixed list of span presets in a combo box. commit turns the chosen label into a Span
 * and hands it to SpanEditPanel.setSpan. setSpan clamps the span, may move the centre frequency,
 * picks an RBW and sends the result.
 */
package com.pellevex.decimator.view.menu.span;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

public class QuickSpanEditPanel extends ComboBoxEditPanel
{
	private static final long serialVersionUID = 2181833175957863162L;
	private DecimatorModel _decimatorModel;
	private static final Span ONE_MHZ = new Span(1.0, FrequencyUnit.MHZ);

	public QuickSpanEditPanel(String display, Decimator decimator, DecimatorModel decimatorModel, Settings desiredSettings, Settings actualSettings, SessionId sessionId)
	{
		super(display, decimator, desiredSettings, actualSettings, sessionId);
		_decimatorModel = decimatorModel;
		
		// The blank first entry means "no choice"; commit does nothing while it is selected.
		_desiredCombobox.addItem("");
		_desiredCombobox.addItem("1 MHz");
		_desiredCombobox.addItem("10 MHz");
		_desiredCombobox.addItem("50 MHz");
		_desiredCombobox.addItem("100 MHz");
		_desiredCombobox.addItem("500 MHz");
		_desiredCombobox.addItem("1 GHz");
	}
	
	@Override
	public void init()
	{
	}

	@Override
	public void commit()
	{		
		// Every item added is a String, so the cast holds.
		String quickSpan = (String)_desiredCombobox.getSelectedItem();
		
		// Blank or whitespace-only selections are skipped, so nothing is sent.
		if(quickSpan.trim().length() > 0)
		{
			// Fallback of 1 MHz if the label matches none of the branches below.
			Span span = new Span(1.0, FrequencyUnit.MHZ);
			
			if(quickSpan.equals("1 MHz"))
			{
				span = new Span(1.0, FrequencyUnit.MHZ);
			}
			else if(quickSpan.equals("10 MHz"))
			{
				span = new Span(10.0, FrequencyUnit.MHZ);
			}
			else if(quickSpan.equals("50 MHz"))
			{
				span = new Span(50.0, FrequencyUnit.MHZ);
			}
			else if(quickSpan.equals("100 MHz"))
			{
				span = new Span(100.0, FrequencyUnit.MHZ);
			}
			else if(quickSpan.equals("500 MHz"))
			{
				span = new Span(500.0, FrequencyUnit.MHZ);
			}
			else if(quickSpan.equals("1 GHz"))
			{
				// "1 GHz" keeps GHz as its unit rather than becoming 1000 MHz. setSpan uses this
				// unit for any clamped value.
				span = new Span(1.0, FrequencyUnit.GHZ);
			}
			SpanEditPanel.setSpan(span, _decimator, _desiredSettings, _actualSettings, _sessionId);
		}
	}
}

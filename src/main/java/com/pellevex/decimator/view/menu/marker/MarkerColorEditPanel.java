package com.pellevex.decimator.view.menu.marker;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.ColorCfg;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerShape;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.trace.TraceColorEditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Marker color editor that reuses the trace color chooser but stores the chosen color on a single
 * marker.
 */
public class MarkerColorEditPanel extends TraceColorEditPanel
{
	private static final long serialVersionUID = -6040040803271222188L;
	private int _markerIndex = 0;
	
	////
	// Public Methods
	////
	public MarkerColorEditPanel(String title, LayeredGridPanel layeredGridPanel, Decimator decimator, DecimatorModel decimatorModel, Settings desiredSettings, Settings actualSettings, SessionId sessionId, ColorCfg colorCfg, int markerIndex)
	{
		super(title, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, colorCfg);
		_markerIndex = markerIndex;
		
		// The inherited OK listener is removed so pressing OK runs only the marker handling, not
		// the trace color handling as well.
		_okButton.removeActionListener(_actionListener);
		_okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Read the selected color
				Color selectedColor = _chooser.getColor();
				
				// Change the color setting
				_colorCfg.setColor(selectedColor);
				
				// Get the marker style and shape from the memory model to be changed
				MarkerMemoryModel markerMemoryModel = _decimatorModel.getMarkerModel().getMarkerMemoryModel(_markerIndex);
				// Style and shape are read from the model so the rebuilt image keeps the marker's
				// current look and only the color changes.
				MarkerStyle markerStyle = markerMemoryModel.getMarkerStyle();
				MarkerShape markerShape = markerMemoryModel.getMarkerShape();
				
				// Store the new color and updated image
				MarkerBuilder.storeMarkerColorAndImage(_decimatorModel, markerMemoryModel, markerStyle, selectedColor, markerShape);
				
				// Update the trace view to update the marker view
				_decimatorModel.fireTraceChanged();
				
				// Get rid of the edit popup
				_layeredGridPanel.hideEditLayer();
			}
		});
	}
}

package com.pellevex.decimator.view.menu.marker;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerShape;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

import java.awt.Color;

/**
 * This class is the marker style selected for a particular marker. It is one
 * of several features that make up the description off a particular marker.
 * As such, it is part of the marker menu. This class is responsible for
 * setting up the possible styles that could be selected and committing the
 * marker style value into the Decimator model.
 * 
 */
public class MarkerStyleEditPanel extends ComboBoxEditPanel {

	private static final long serialVersionUID = -3000192720390960391L;
	
	private DecimatorModel _decimatorModel;
	private int _markerIndex;

	public MarkerStyleEditPanel(String name, 
							Decimator decimator, 
							DecimatorModel decimatorModel,
							Settings panelSettings,
							Settings unitSettings,
							SessionId sessionId,
							int markerIndex) {
		super(name, decimator, panelSettings, unitSettings, sessionId);
		_decimatorModel = decimatorModel;
		_markerIndex = markerIndex;
        // The order added here is the order the styles appear in the list.
        _desiredCombobox.addItem(MarkerStyle.OFF);
        _desiredCombobox.addItem(MarkerStyle.NORMAL);
        _desiredCombobox.addItem(MarkerStyle.DELTA);
        _desiredCombobox.addItem(MarkerStyle.COPOL_CROSSPOL);
	}

	@Override
	public void init() {
		MarkerStyle style = _decimatorModel.getMarkerModel().
				getMarkerMemoryModel(_markerIndex).getMarkerStyle();
        // Detaching the commit listener keeps setSelectedItem from writing the same style back
        // into the model during init.
        removeCommitActionListener();
		_desiredCombobox.setSelectedItem(style);
        addCommitActionListener();
	}
	
	@Override
	public void commit() {
		MarkerStyle style = 
				(MarkerStyle)_desiredCombobox.getSelectedItem();
		setMarkerStyle(_decimatorModel, style, _markerIndex);
	}

	/**
	 * Sets the marker style in the Decimator model and updates the markers
	 * that display on the trace to reflect the indicated style.
	 * @param decimatorModel The Decimator model.
	 * @param markerStyle The marker style that is to be set on the marker
	 * identified by the input marker index. 
	 * @param markerIndex The marker index of the marker whose style is to
	 * be updated.
	 */
	public static void setMarkerStyle(DecimatorModel decimatorModel, 
					MarkerStyle markerStyle, int markerIndex) {
        // Static so the style can be applied by index without an edit panel; the model is updated
        // before the markers are rebuilt so the stored markers reflect the new style.
        MarkerMemoryModel markerMemoryModel = 
        		decimatorModel.getMarkerModel().getMarkerMemoryModel(markerIndex);
        markerMemoryModel.setMarkerStyle(markerStyle);
        Color color = markerMemoryModel.getColor();
        MarkerShape shape = markerMemoryModel.getMarkerShape();
        MarkerBuilder.storeMarkers(decimatorModel, markerMemoryModel, 
        		markerStyle, color, shape);
        // Notification comes after the markers are stored so the trace redraw sees them.
        decimatorModel.fireTraceChanged();
	}
}

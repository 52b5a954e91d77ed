package com.pellevex.decimator.view.menu.marker;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerTrace;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

/**
 * This class is the marker trace selected for a particular marker. It is one
 * of several features that make up the description off a particular marker.
 * As such, it is part of the marker menu. This class is responsible for
 * setting up the possible traces that could be selected and committing the
 * marker trace value into the Decimator model.
 * 
 */
public class MarkerTraceEditPanel extends ComboBoxEditPanel {

	private static final long serialVersionUID = 2181833175957863162L;
	
	private DecimatorModel _decimatorModel;
	private int _markerIndex;
    
	public MarkerTraceEditPanel(String name, 
							Decimator decimator, 
							DecimatorModel decimatorModel,
							Settings panelSettings,
							Settings unitSettings,
							SessionId sessionId,
							int markerIndex) {
		super(name, decimator, panelSettings, unitSettings, sessionId);
		_decimatorModel = decimatorModel;
		_markerIndex = markerIndex;
        _desiredCombobox.addItem(MarkerTrace.CURRENT);
        _desiredCombobox.addItem(MarkerTrace.CROSS_POL);
        _desiredCombobox.addItem(MarkerTrace.ONE);
        _desiredCombobox.addItem(MarkerTrace.TWO);
        _desiredCombobox.addItem(MarkerTrace.THREE);
        _desiredCombobox.addItem(MarkerTrace.FOUR);
	}

	@Override
	public void init() {
		MarkerTrace trace = _decimatorModel.getMarkerModel().
				getMarkerMemoryModel(_markerIndex).getMarkerTrace();
        // The listener is detached so that showing the stored trace does not commit it back and
        // fire a trace change.
        removeCommitActionListener();
		_desiredCombobox.setSelectedItem(trace);
        addCommitActionListener();
	}
	
	@Override
	public void commit() {
		MarkerTrace trace = 
					(MarkerTrace)_desiredCombobox.getSelectedItem();
		_decimatorModel.getMarkerModel().getMarkerMemoryModel(_markerIndex).
				setMarkerTrace(trace);
		// Unlike the shape and style panels, no marker image is rebuilt here; only the trace
		// selection changes before listeners are notified.
		_decimatorModel.fireTraceChanged();
	}
}

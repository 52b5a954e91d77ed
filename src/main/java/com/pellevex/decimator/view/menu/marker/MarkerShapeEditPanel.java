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
import java.awt.Dimension;

/**
 * This class is the marker shape selected for a particular marker. It is one
 * of several features that make up the description off a particular marker.
 * As such, it is part of the marker menu. This class is responsible for
 * setting up the possible shapes that could be selected and committing the
 * marker shape value into the Decimator model.
 * 
 */
public class MarkerShapeEditPanel extends ComboBoxEditPanel {

	private static final long serialVersionUID = -3457173907570128995L;
	
	private DecimatorModel _decimatorModel;
	private int _markerIndex;
    /**
     * The renderer is kept in a field so setColor can redraw the shape images after construction.
     */
    private MarkerShapeComboBoxRenderer _renderer = 
    					new MarkerShapeComboBoxRenderer();
    
	public MarkerShapeEditPanel(String name, 
							Decimator decimator, 
							DecimatorModel decimatorModel,
							Settings panelSettings,
							Settings unitSettings,
							SessionId sessionId,
							int markerIndex) {
		super(name, decimator, panelSettings, unitSettings, sessionId);
		_decimatorModel = decimatorModel;
		_markerIndex = markerIndex;
		// Fixed size for each entry of the shape list.
        _renderer.setPreferredSize(new Dimension(200, 25));
        _desiredCombobox.setRenderer(_renderer);
        // Ten rows shows all ten shapes added below without a scroll bar.
        _desiredCombobox.setMaximumRowCount(10);
        _desiredCombobox.addItem(MarkerShape.PLUS);
        _desiredCombobox.addItem(MarkerShape.X);
        _desiredCombobox.addItem(MarkerShape.DIAMOND);
        _desiredCombobox.addItem(MarkerShape.UP_FACING_TRIANGLE);
        _desiredCombobox.addItem(MarkerShape.DOWN_FACING_TRIANGLE);
        _desiredCombobox.addItem(MarkerShape.RIGHT_FACING_TRIANGLE);
        _desiredCombobox.addItem(MarkerShape.LEFT_FACING_TRIANGLE);
        _desiredCombobox.addItem(MarkerShape.CIRCLE);
        _desiredCombobox.addItem(MarkerShape.DO_NOT_ENTER);
        _desiredCombobox.addItem(MarkerShape.CIRCLE_PLUS);
	}
	
	public void setColor(Color color) {
        _renderer.setColor(color);
	}

	@Override
	public void init() {
		MarkerMemoryModel marker = _decimatorModel.getMarkerModel().
				getMarkerMemoryModel(_markerIndex);
		MarkerShape shape = marker.getMarkerShape();
        // The listener is removed while the selection is set from the model, so loading the stored
        // shape does not trigger a commit back into the model.
        removeCommitActionListener();
        _desiredCombobox.setSelectedItem(shape);
        addCommitActionListener();
	}
	
	@Override
	public void commit() {
		MarkerShape shape = (MarkerShape)_desiredCombobox.getSelectedItem();
		MarkerMemoryModel memoryMarkerModel = _decimatorModel.getMarkerModel().
				getMarkerMemoryModel(_markerIndex);
		// The shape is stored first so the marker image rebuilt below uses the new shape together
		// with the existing color and style.
		memoryMarkerModel.setMarkerShape(shape);
        Color color = memoryMarkerModel.getColor();
        MarkerStyle style = memoryMarkerModel.getMarkerStyle();
        MarkerBuilder.storeMarkerColorAndImage(_decimatorModel, 
				memoryMarkerModel, style, color, shape);
        // Fired last, after the marker image is stored, so listeners redraw with the updated
        // marker.
        _decimatorModel.fireTraceChanged();
	}
}

package com.pellevex.decimator.view.screen;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.view.frequencyline.FrequencyLineDrag;
import com.pellevex.decimator.view.markers.MarkerDrag;
import com.pellevex.decimator.view.refline.RefLineDrag;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * This class is the central piece of the system that handles
 * dragging and moving lines for the user.  A MouseListener and 
 * MouseMotionListener are added to the GridPanel, so the components
 * (such as markers) do not manage their own mouse listeners.  When
 * the user presses the mouse near a component, this class selects that
 * component and forwards the mouse drags to it.
 */
public class MouseDrag implements MouseListener, MouseMotionListener{
	private DecimatorPanel _decimatorPanel;
	private MarkerDrag _markerDrag = null;
	private FrequencyLineDrag _frequencyLineDrag = null;
	private RefLineDrag _refLineDrag = null;
	
	private MouseDragger _currentMouseDraggerImpl = null;
	
	
	/**
	 * Constructor that assigns the DecimatorPanel and DecimatorModel and 
	 * instantiates all dragging interfaces.
	 * 
	 * @param decimatorPanel The Decimator Panel upon which actions will be handled
	 * @param decimatorModel The Decimator Model for transferring data throughout the system
	 */
	public MouseDrag(DecimatorPanel decimatorPanel, DecimatorModel decimatorModel) {
		// Each dragger is built once and reused; mousePressed chooses among them every time.
		_markerDrag			= new MarkerDrag(decimatorPanel, decimatorModel);
		_frequencyLineDrag	= new FrequencyLineDrag(decimatorPanel, decimatorModel);
		_refLineDrag		= new RefLineDrag(decimatorPanel, decimatorModel);
		
		_decimatorPanel = decimatorPanel;
		// Listeners go on the grid panel, so points in every event are in grid panel coordinates.
		_decimatorPanel.getScreenPanel().getLayeredGridPanel().getGridPanel().addMouseListener(this);
		_decimatorPanel.getScreenPanel().getLayeredGridPanel().getGridPanel().addMouseMotionListener(this);
	}

	@Override
	public void mouseClicked(MouseEvent e) {		
		// Not used.
	}

	@Override
	public void mouseEntered(MouseEvent e) {		
		// Not used.
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// No longer over any grid panel.
		_decimatorPanel.getScreenPanel().updateMousePositionLabels(null);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Cleared first so a press far from every line leaves nothing selected and later drags are
		// ignored.
		_currentMouseDraggerImpl = null;
		Point point = e.getPoint();
		
		// Determine which line is closest to the mouse.
		double min = Double.MAX_VALUE;
		double markerShortestDistance = _markerDrag.getShortestDistance(point);
		double freqShortestDistance = _frequencyLineDrag.getShortestDistance(point);
		double refShortestDistance = _refLineDrag.getShortestDistance(point);		
		// When distances tie, the order of the checks below decides: marker wins over frequency
		// line, which wins over reference line.
		min = Math.min(Math.min(markerShortestDistance, freqShortestDistance), refShortestDistance);

		// If the mouse is close enough to that line, select it.
		if (min < _decimatorPanel.getScreenPanel().getWidth() / 20.0) {
			if (min == markerShortestDistance) {
				_currentMouseDraggerImpl = _markerDrag;
			}
			else if (min == freqShortestDistance) {
				_currentMouseDraggerImpl = _frequencyLineDrag;
			}
			else if (min == refShortestDistance) {
				_currentMouseDraggerImpl = _refLineDrag;
			}
			if (_currentMouseDraggerImpl != null) {
				_currentMouseDraggerImpl.startDrag();
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// If the system was dragging, stop it.
		if (_currentMouseDraggerImpl != null) {
			_currentMouseDraggerImpl.stopDrag();
		}
		// Cleared after every release so a drag without a fresh press moves nothing.
		_currentMouseDraggerImpl = null;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Drag the current object selected in the mouse pressed handler.
		if (_currentMouseDraggerImpl != null) {
			Point point = e.getPoint();
			_currentMouseDraggerImpl.drag(point);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// The user moved the mouse.  We can display the mouse position		
		Point point = e.getPoint();
		// Position labels are updated only on plain moves, not during drags.
		_decimatorPanel.getScreenPanel().updateMousePositionLabels(point);
	}
}

package com.pellevex.decimator.view.menu.marker;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.view.menu.DisplayMenuAction;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.event.ActionEvent;

/**
 * Menu action that shows a marker's display menu for one marker index.
 */
public class MarkerDisplayMenuAction extends DisplayMenuAction
{
	private static final long serialVersionUID = 4922223676433438190L;
	private DecimatorModel _decimatorModel = null;
	private int _markerIndex = 0;
	
	////
	// Public Methods
	////
	public MarkerDisplayMenuAction(DecimatorPanel decimatorPanel, MenuKey menuKey, DecimatorModel decimatorModel, int markerIndex)
	{
		super(decimatorPanel, menuKey);
		_decimatorModel = decimatorModel;
		_markerIndex = markerIndex;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Check to see if the marker is off.  If it is then there is a special case
		// where we need to turn on the marker with a normal style.
		if (_decimatorModel.getMarkerModel().getMarkerMemoryModel(_markerIndex).getMarkerStyle() == MarkerStyle.OFF)
		{
			// A marker that is off is switched to normal style before the menu is shown, so the
			// display menu always opens on an active marker.
			MarkerStyleEditPanel.setMarkerStyle(_decimatorModel, MarkerStyle.NORMAL, _markerIndex);
		}
				
		super.actionPerformed(e);
	}
}

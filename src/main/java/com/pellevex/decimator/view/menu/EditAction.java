/*
 * Opens a DisplayPanel as the edit dialog. First it ends any edit in progress, then prepares the
 * panel's color, content and focus, flags the screen panel as having an open editor, and shows the
 * panel on the layered grid's edit layer.
 */
package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditAction extends AbstractAction {
	private static final long serialVersionUID = -1046959101973751482L;
	private DecimatorPanel _decimatorPanel;
	private DisplayPanel _displayPanel;

	public EditAction(DecimatorPanel decimatorPanel, DisplayPanel displayPanel) {
		_decimatorPanel = decimatorPanel;
		_displayPanel = displayPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// stop any editing in progress
		_decimatorPanel.stopEditMode();
		
		_displayPanel.initializeColor();
		_displayPanel.init();
		// initializeFocus only queues its work, so the focus request runs after showEditLayer
		// below has made the panel visible.
		_displayPanel.initializeFocus();
		_decimatorPanel.getScreenPanel().setOpenedEditorDialog( true );
		_decimatorPanel.getScreenPanel().getLayeredGridPanel().showEditLayer( _displayPanel );
		_displayPanel.showVirtualKeyboardIfNecessary();
	}
	
	public DisplayPanel getDisplayPanel(){
		return _displayPanel;
	}
}

/*
 * A Swing action that, when fired, asks the given DecimatorPanel to display the menu for the
 * MenuKey fixed at construction.
 */
package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DisplayMenuAction extends AbstractAction {

	private static final long serialVersionUID = 4922223676433438190L;

	/**
	 * Protected, so subclasses can reach the panel and the key.
	 */
	protected DecimatorPanel _decimatorPanel;
	
	protected MenuKey _menuKey;
	
	public DisplayMenuAction(DecimatorPanel decimatorPanel, MenuKey menuKey) {

		_decimatorPanel = decimatorPanel;
		_menuKey = menuKey;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		
		_decimatorPanel.displayMenu(_menuKey);
	}
}

/*
 * Text field for edit dialogs that handles two keys itself: Escape hides the layered grid's edit
 * layer and Enter clicks the OK button. Every other key goes to the normal text-field handling.
 */
package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.event.KeyEvent;

import javax.swing.JButton;

public class EntryTextField extends ScrollableEntryTextField {
	private static final long serialVersionUID = 4166561835612481882L;
	protected LayeredGridPanel _layeredGridPanel;
	protected JButton _okButton;
	
	public EntryTextField( int cols, LayeredGridPanel layeredGridPanel, JButton okButton ) {
		super( cols );
		_layeredGridPanel = layeredGridPanel;
		_okButton = okButton;
	}
	
	@Override
	public void processKeyEvent( KeyEvent e ) {

		int keyCode = e.getKeyCode();
		int id = e.getID();

		// Escape and Enter are consumed for both pressed and released events but acted on only for
		// KEY_PRESSED, so one key press triggers one action. KEY_TYPED events carry VK_UNDEFINED
		// as their key code and go to super.
		if ( keyCode == KeyEvent.VK_ESCAPE ) {
			e.consume();
			if ( id == KeyEvent.KEY_PRESSED && _layeredGridPanel != null ) {
				_layeredGridPanel.hideEditLayer();
			}
		} else if ( keyCode == KeyEvent.VK_ENTER ) {
			e.consume();
			if ( id == KeyEvent.KEY_PRESSED && _okButton != null ) {
				_okButton.doClick();
			}
		} else {
			super.processKeyEvent( e );
		}
	}
}

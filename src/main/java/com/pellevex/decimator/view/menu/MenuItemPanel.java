package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLayeredPane;

public class MenuItemPanel extends JLayeredPane implements EditMode {
	private static final long serialVersionUID = 7000708224324859827L;
	/**
	 * Both layers are in one JLayeredPane, and the higher number paints on top, so the edit panel
	 * covers the button.
	 */
	private static final Integer BUTTON_LAYER = new Integer( 0 ); // Bottom most
	private static final Integer EDIT_LAYER = new Integer( 100 ); // Top most
	
	private MenuItemButton _menuItemButton; // always there
	private MenuItemEditPanel _menuItemEditPanel; // optional
	
	public MenuItemPanel(final MenuItemButton menuItemButton,  final MenuItemEditPanel menuItemEditPanel, final DecimatorPanel decimatorPanel ) {
		this(menuItemButton);
		_menuItemEditPanel = menuItemEditPanel; 
		// Links both ways so the edit panel can reach this panel, for example to hide itself.
		menuItemEditPanel.setMenuItemPanel( this );
		
		menuItemButton.addActionListener( new ActionListener(){

			@Override
			public void actionPerformed( ActionEvent e ) {
				// stop any editing in progress
				decimatorPanel.stopEditMode();

				// actions provided by the menuItemEditPanel
				menuItemEditPanel.init();
				// init runs before the panel is shown, postInit after, so focus requests reach a
				// visible component.
				showEditLayer();
				menuItemEditPanel.postInit(); // do stuff after visible -- like set focus
			}} );
	}
	
	public MenuItemPanel(MenuItemButton menuItemButton) {
		add( menuItemButton, BUTTON_LAYER );
		_menuItemButton = menuItemButton;

		// menu panel needs to know a desired height of a panel so it can lay it out
		setPreferredSize( new Dimension( 1, 50 ) );
	}
	
	public MenuItemButton getMenuItemButton(){
		return _menuItemButton;
	}
	
	public MenuItemEditPanel getMenuItemEditPanel(){
		return _menuItemEditPanel;
	}

	public void showEditLayer(){
		// Not opaque, so the alpha 250 green background is not painted by Swing's default fill.
		_menuItemEditPanel.setOpaque( false );
		Color transparentGreen = new Color( 0, 255, 0, 250 );
		_menuItemEditPanel.setBackground( transparentGreen);
		// The edit panel covers the whole item, the same as the button.
		_menuItemEditPanel.setBounds( 0, 0, getWidth(), getHeight() );
		add( _menuItemEditPanel, EDIT_LAYER );
		_menuItemEditPanel.setVisible( true );
		invalidate();
		revalidate();
		repaint();
	}
	
	public void hideEditLayer(){
		// Does nothing for panels built without an edit panel.
		if ( _menuItemEditPanel != null ) {
			remove( _menuItemEditPanel );
			invalidate();
			revalidate();
			repaint();
		}
	}
	
	@Override
	public void setBounds(int x, int y, int width, int height){
		// Read before super.setBounds so a size change can be detected.
		Rectangle bounds = getBounds(); // get the current bounds before resize
		
		// layout the MenuItemPanel
		super.setBounds(x, y, width, height);
		
		// layout the button
		_menuItemButton.setBounds(0, 0, width, height);
		// The button is repainted only when the size changes; a pure move skips that work.
		if (!(bounds.getWidth() == width && bounds.getHeight() == height)){
			_menuItemButton.invalidate();
			_menuItemButton.revalidate();
			_menuItemButton.repaint();
		}
		
		// layout the edit panel
		if (_menuItemEditPanel != null) {
			_menuItemEditPanel.setBounds( 0, 0, width, height );
			_menuItemEditPanel.invalidate();
			_menuItemEditPanel.revalidate();
			_menuItemEditPanel.repaint();
		}
	}

	@Override
    public void stopEditMode() {
		hideEditLayer();
    }
}

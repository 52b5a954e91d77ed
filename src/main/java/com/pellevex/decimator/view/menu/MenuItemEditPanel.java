package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base for the small editors that a MenuItemPanel shows over its button. Subclasses build their
 * own layout, including the "X" close label, in their constructors; the MenuItemPanel then links
 * itself with setMenuItemPanel and calls init before and postInit after showing the editor.
 */
public abstract class MenuItemEditPanel extends JPanel {
	private static final long serialVersionUID = -3047312806153529316L;

	protected Decimator _decimator;
	protected Settings _desiredSettings;
	protected Settings _actualSettings;
	protected SessionId _sessionId;
	protected MenuItemPanel _menuItemPanel;
	/**
	 * Subclasses usually replace it with the label they lay out; the close listener is added in
	 * setMenuItemPanel, after the subclass constructor, so it reaches the label actually shown.
	 */
	protected JLabel _xLabel = new JLabel( "X" );

	/**
	 * Added to the filler panels around the editor: it swallows their mouse events so a click on
	 * the frame does not reach the button underneath.
	 */
	protected MouseListener _consumeMouseListener = new MouseListener() {
		// Every kind of mouse event is consumed, including enter and exit, so the frame shows no
		// hover effect either.
		@Override
		public void mouseClicked( MouseEvent e ) {
			e.consume();
		}

		@Override
		public void mouseEntered( MouseEvent e ) {
			e.consume();
		}

		@Override
		public void mouseExited( MouseEvent e ) {
			e.consume();
		}

		@Override
		public void mousePressed( MouseEvent e ) {
			e.consume();
		}

		@Override
		public void mouseReleased( MouseEvent e ) {
			e.consume();
		}
	};

	/**
	 * The title becomes the component's name, not visible text.
	 */
	public MenuItemEditPanel( String title, Decimator decimator, Settings desiredSettings, Settings actualSettings, SessionId sessionId ) {
		_decimator = decimator;
		_desiredSettings = desiredSettings;
		_actualSettings = actualSettings;
		_sessionId = sessionId;

		setName( title );
	}

	/**
	 * Links the editor to the panel that shows it. Clicking "X" then hides the editor without
	 * calling commit.
	 */
	public void setMenuItemPanel( MenuItemPanel menuItemPanel ) {
		_menuItemPanel = menuItemPanel;

		// Each call adds one more listener to _xLabel, so the panel links itself once per editor;
		// _xLabel must already be the label laid out, or the listener goes on a label nobody sees.
		_xLabel.addMouseListener( new MouseListener() {
			@Override
			public void mouseClicked( MouseEvent e ) {
				// _menuItemPanel is read when clicked, so the panel linked last is the one hidden.
				_menuItemPanel.hideEditLayer();
			}

			@Override
			public void mouseEntered( MouseEvent e ) {
			}

			@Override
			public void mouseExited( MouseEvent e ) {
			}

			@Override
			public void mousePressed( MouseEvent e ) {
			}

			@Override
			public void mouseReleased( MouseEvent e ) {
			}
		} );
	}

	/**
	 * Called before the editor is shown: loads the current values into it.
	 */
	public abstract void init();

	/**
	 * Applies the value chosen in the editor.
	 */
	public abstract void commit();

	/**
	 * Called once the editor is visible, for example to request focus. Does nothing by default.
	 */
	public void postInit() {
	}
}

/*
 * Base class for the edit dialogs shown on the layered grid's edit layer. The constructor stores
 * the controller, both settings objects and the session, then builds a center panel with three
 * parts: a title strip, a clickable X that hides the edit layer, and an OK button. Subclasses fill
 * in init() and add their own rows to _centerPanel. Before the panel is shown, callers run
 * initializeColor, init and initializeFocus in that order, as EditAction does.
 */
package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public abstract class DisplayPanel extends JPanel {
	private static final long serialVersionUID = -1776878001836798604L;

	protected LayeredGridPanel _layeredGridPanel;
	protected GridBagLayout _gridBagLayout = new GridBagLayout();
	protected JPanel _centerPanel = new JPanel( new GridBagLayout() );
	protected Decimator _decimator;
	/**
	 * Only _desiredSettings is read in this class, for the color scheme; _actualSettings is only
	 * stored here.
	 */
	protected Settings _desiredSettings;
	protected Settings _actualSettings;
	protected SessionId _sessionId;
	protected JButton _okButton;
	protected JLabel _titleLabel = new JLabel();
	protected JLabel _xLabel = new JLabel( "X " );

	public DisplayPanel( String title, LayeredGridPanel layeredGridPanel, Decimator decimator, Settings desiredSettings, Settings actualSettings, SessionId sessionId ) {
		_layeredGridPanel = layeredGridPanel;
		_decimator = decimator;
		_desiredSettings = desiredSettings;
		_actualSettings = actualSettings;
		_sessionId = sessionId;

		setLayout( new GridBagLayout() );
		// layoutPanel runs inside the constructor, before any subclass constructor body, so
		// _okButton and _centerPanel already exist when subclasses such as EditPanel add their
		// rows.
		layoutPanel( title );
	}

	// Layouts up the panel
	protected void layoutPanel( String title ) {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		// Center Panel
		_centerPanel.setOpaque( true );
		_centerPanel.setForeground( Color.GREEN );
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.weightx = 1;
		// The cell has weight 1 on both axes and no fill, so the cell absorbs all spare space
		// while the center panel keeps its preferred size, pinned to the top-right corner.
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		add( _centerPanel, gridBagConstraints );

		// Title Label
		GridBagConstraints gridBagConstraintsTitle = new GridBagConstraints();
		_titleLabel.setText( title );
		_titleLabel.setOpaque( true );
		// An alpha of 100 out of 255 gives a green strip that is about 39% opaque over the center
		// panel background.
		_titleLabel.setBackground( new Color( 0, 255, 0, 100 ) );
		_titleLabel.setForeground( Color.WHITE );
		gridBagConstraintsTitle.gridx = 0;
		gridBagConstraintsTitle.gridy = 0;
		// The title spans columns 0 and 1, which leaves column 2 free for the X label. That column
		// lines up with the OK button below.
		gridBagConstraintsTitle.gridwidth = 2;
		gridBagConstraintsTitle.gridheight = 1;
		gridBagConstraintsTitle.fill = GridBagConstraints.HORIZONTAL;

		_centerPanel.add( _titleLabel, gridBagConstraintsTitle );

		// X Label
		_xLabel.setOpaque( true );
		_xLabel.setBackground( new Color( 0, 255, 0, 100 ) );
		_xLabel.setForeground( Color.WHITE );
		_xLabel.setHorizontalAlignment( SwingConstants.RIGHT );

		GridBagConstraints gridBagConstraintsXLabel = new GridBagConstraints();
		gridBagConstraintsXLabel.gridx = 2;
		gridBagConstraintsXLabel.gridy = 0;
		gridBagConstraintsXLabel.gridwidth = 1;
		gridBagConstraintsXLabel.gridheight = 1;
		gridBagConstraintsXLabel.fill = GridBagConstraints.BOTH;

		_centerPanel.add( _xLabel, gridBagConstraintsXLabel );
		// Only mouseClicked acts. A click on the X hides the edit layer without pressing OK, so
		// nothing the subclass applies on OK runs.
		_xLabel.addMouseListener( new MouseListener() {
			@Override
            public void mouseClicked( MouseEvent e ) {
	            _layeredGridPanel.hideEditLayer();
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

		// OK Button
		GridBagConstraints gridBagConstraintsOk = new GridBagConstraints();
		_okButton = new JButton( "OK" );
		gridBagConstraintsOk.gridx = 2;
		gridBagConstraintsOk.gridy = 3;
		gridBagConstraintsOk.gridwidth = 1;
		gridBagConstraintsOk.gridheight = 1;
		// Five pixels of bottom and right inset keep the OK button off the center panel's
		// lower-right edge.
		gridBagConstraintsOk.insets = new Insets( 0, 0, 5, 5 );
		gridBagConstraintsOk.anchor = GridBagConstraints.EAST;
		_centerPanel.add( _okButton, gridBagConstraintsOk );
	}

	// Sets the correct background color for the center panel
	public void initializeColor() {
		// The cast requires the value stored under COLOR_SCHEME to be a ColorScheme; any other
		// type throws ClassCastException here. The color comes from the desired settings, not the
		// actual ones.
		ColorScheme colorScheme = (ColorScheme) _desiredSettings.getSetting( SettingKey.COLOR_SCHEME );

		_centerPanel.setBackground( colorScheme.getDisplayPanelColor() );
	}

	public abstract void init();

	public void initializeFocus() {
		// invokeLater defers the focus request until events already queued have run, so it happens
		// after the caller has made the panel visible.
		SwingUtilities.invokeLater( new Runnable() {
			@Override
            public void run() {
				_okButton.requestFocus();
			}
		} );
	}

	/**
	 * The default does nothing; subclasses that need on-screen text entry override it.
	 */
	public void showVirtualKeyboardIfNecessary() {
		// default don't show
	};
}

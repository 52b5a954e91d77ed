package com.pellevex.decimator.view.screen;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.product.Feature;
import com.pellevex.decimator.view.menu.MenuButtonPosition;
import com.pellevex.decimator.view.menu.MenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.system.SystemMenuListBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This panel contains the menu with settings.  It contains the toolbar
 * with the title of the menu that is currently displayed.
 */
public class LayeredMenuPanel extends JLayeredPane {
	private static final long serialVersionUID = 5963962307169475393L;

	/**
	 * Layer numbers order painting in the pane: the glass panel on layer 5 always draws above the
	 * menu on layer 0.
	 */
	public static final Integer MENU_LAYER = new Integer(0);
	public static final Integer GLASS_PANE_LAYER = new Integer(5);
	
	// Components of the panel.
	private JPanel _menuPanel;
	private JPanel _menuToolbar;
	private GlassPanel _glassPanel;
	private JLabel _titleLabel;
	private JLabel _menuSpacerLabel;
	private JButton _helpButton;
	
	// Determines if the menu is locked.
	private boolean _locked = false;
	
	// Model
	private DecimatorModel _decimatorModel;
	
	/**
	 * Constructor
	 */
	public LayeredMenuPanel(DecimatorModel decimatorModel) {
		_decimatorModel = decimatorModel;
		
		// The menu panel is a single GridBag column; displayMenu rebuilds its contents each time a
		// menu is shown.
		_menuPanel = new JPanel();
		GridBagLayout gl = new GridBagLayout();
		_menuPanel.setLayout(gl);
		_menuPanel.setMinimumSize(new Dimension(190, 10));
		_menuPanel.setBackground(new Color(0, 0, 0));
		_menuPanel.setSize(new Dimension(190, 421));
		_menuPanel.setPreferredSize(new Dimension(190, 421));
		// The toolbar is built once here and re-added to the menu panel by every displayMenu call,
		// so it must exist before any menu is shown.
		layoutToolbar();
		add(_menuPanel, MENU_LAYER);
		this.setMinimumSize(new Dimension(190, 10));
		this.setBackground(new Color(0, 0, 0));
		this.setSize(new Dimension(190, 421));
		this.setPreferredSize(new Dimension(190, 421));
		
		// The glass panel is created once and only added to the pane while locked.
		_glassPanel = new GlassPanel();
	}
	
	/**
	 * Lay out the toolbar at the top of the menu.
	 */
	private void layoutToolbar() {
		_menuToolbar = new JPanel();
		_menuToolbar.setLayout(new BorderLayout());
		_titleLabel = new JLabel();
		
		Font font = _titleLabel.getFont();
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		// Bold is applied first because deriveFont with an attribute map keeps the family, style
		// and size of the font it is called on.
		font = new Font(font.getName(), Font.BOLD, font.getSize());
		font = font.deriveFont(attributes);
		_titleLabel.setFont(font);
					
		_titleLabel.setBackground(ColorScheme.NORMAL.getBackgroundColor());
		_titleLabel.setForeground(ColorScheme.NORMAL.getForegroundColor());
		_titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		_helpButton = new JButton();
		_helpButton.setPreferredSize(new Dimension(28, 28));
		_helpButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("com/pellevex/decimator/view/help.png")));
		_helpButton.setToolTipText("Help");
		_helpButton.setBackground(ColorScheme.NORMAL.getBackgroundColor());
		_helpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The help target is read from the desired settings each time the button is
				// pressed, so it follows whatever card id is current.
				CardId cardId = (CardId)_decimatorModel.getDesiredSettings().getSetting(SettingKey.CARD_ID);
				SystemMenuListBuilder.displayHelp(cardId.getIpAddress());
			}
		});

		_menuToolbar.add(_titleLabel, BorderLayout.CENTER);

		// The help button is still built when help is not supported; it is just never added, so
		// setColorScheme can still recolor it.
		if (Feature.supportsHelp()) {
			_menuToolbar.add(_helpButton, BorderLayout.EAST);
		}

		_menuToolbar.setBackground(ColorScheme.NORMAL.getBackgroundColor());
	}
	
	/**
	 * Displays the menu based on the menu key that was selected.
	 * 
	 * @param selectedMenuKey Selected Menu Key
	 * @param menuModel MenuModel
	 */
	@SuppressWarnings("unchecked")
	public void displayMenu(MenuKey selectedMenuKey, MenuModel menuModel) {
		// Retrieve the list of menu items for the specified menu key from the
		// MenuModel.
		
		ArrayList<MenuItemPanel> menuItemPanelList = (ArrayList<MenuItemPanel>)menuModel.get(selectedMenuKey);

		// Remove all components from the menu panel.
		_menuPanel.removeAll();
		
		// Rows start at 1 because every add uses row + 1; row 0 is never filled.
		int row = 0;
		
		// Set the title label of the menu to the menu key.
		_titleLabel.setText(selectedMenuKey.getDisplay());
		
		// Add the menu toolbar to the menu panel using GridBagConstraints.
		_menuPanel.add(_menuToolbar, new GridBagConstraints(0, row + 1, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTH, 
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		// After this, row is one less than the grid row last used, so the spacer at row ends up
		// sharing a grid row with the last top item, or with the toolbar when there are none.
		row++;
		
		// Add all MenuItemPanels to the menu panel using GridBagConstraints.
		// Include only those that will be positioned at the top of the
		// menu.  This is the default position for a MenuItemPanel.
		for (int i = 0; i < menuItemPanelList.size(); i++){
			MenuItemPanel	line	= menuItemPanelList.get(i);
			MenuItemButton	mib		= line.getMenuItemButton();
			if (mib.getMenuButtonPosition() == MenuButtonPosition.NORMAL){
				_menuPanel.add(line, new GridBagConstraints(0, row + 1, 1, 1,
						1.0, 0.0, GridBagConstraints.NORTH, 
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
				mib.updateText();
				// Pinning the minimum size to the preferred size stops GridBagLayout from
				// shrinking the item when the pane gets short.
				line.setMinimumSize(new Dimension(line.getPreferredSize().width, line.getPreferredSize().height));
				row++;
			}
		}
	
		_menuSpacerLabel = new JLabel();		
		// The spacer is the only component with weighty 1.0, so it takes all spare height and
		// pushes the bottom items to the foot of the menu.
		_menuPanel.add(_menuSpacerLabel, new GridBagConstraints(0, row, 1, 1,
				1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	
		// Add all MenuItemPanels to the menu panel using GridBagConstraints.
		// Include only those that will be positioned at the bottom of the
		// menu.
		
		for (int i = 0; i < menuItemPanelList.size(); i++) {
			MenuItemPanel line = menuItemPanelList.get(i);
			MenuItemButton mib = line.getMenuItemButton();
			if(mib.getMenuButtonPosition() == MenuButtonPosition.BOTTOM){
				// Row is bumped before the add here, unlike the top loop, so each bottom item goes
				// into the next free row after the spacer.
				row++;
				_menuPanel.add(line, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
						GridBagConstraints.SOUTH,
						GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
				mib.updateText();
			}
		}
		
		// Update and repaint the menu panel.
		_menuPanel.revalidate();
		_menuPanel.repaint();
	}
	
	/**
	 * When the panel is 'locked', the GlassPanel is displayed over the top of the menu.
	 * 
	 * @param text Message shown as the tool tip of the GlassPanel.
	 */
	public void locked(String text) {
		// Adding the glass panel only on the first lock keeps repeated calls from adding it again;
		// later calls just replace its tool tip.
		if (!_locked) {
			_locked = true;
			this.add(_glassPanel, GLASS_PANE_LAYER);
			// Bounds are set here because a JLayeredPane has no layout manager; afterwards
			// setBounds keeps them in step while locked.
			_glassPanel.setBounds(0, 0, getWidth(), getHeight());
		}
		_glassPanel.setText(text);
		this.revalidate();
		this.repaint();
	}
	
	/**
	 * Method removes the GlassPanel when the panel is unlocked.
	 */
	public void unlocked() {
		_locked = false;
		// Unlocking when not locked is harmless: remove does nothing for a component that is not a
		// child, and the text is cleared.
		this.remove(_glassPanel);
		_glassPanel.clearText();
		this.invalidate();
		this.revalidate();
		this.repaint();
	}
	
	/**
	 * Standard java setBounds method is overridden so that the
	 * menu panel, and the GlassPanel while locked, are resized
	 * together with this pane.
	 */
	public void setBounds(int x, int y, int width, int height) {
		Rectangle oldBounds = getBounds();
		super.setBounds(x, y, width, height);
		// The menu panel always fills the whole pane, since the layered pane does not lay out its
		// children.
		_menuPanel.setBounds(0, 0, width, height);
		// Non-short-circuit OR; both sides are plain comparisons so the result matches ||.
		// Relayout is done only when the size changed, not on a pure move.
		if ((oldBounds.getWidth() != width) | (oldBounds.getHeight() != height)) {
			_menuPanel.invalidate();
			_menuPanel.revalidate();
			_menuPanel.repaint();
		}
		// The glass panel is resized only while it is in the pane.
		if (_locked) {
			_glassPanel.setBounds(0, 0, width, height);
			_glassPanel.invalidate();
			_glassPanel.revalidate();
			_glassPanel.repaint();
		}
	}
	
	/**
	 * Method is used to set the menu panel colors based on the selected
	 * color scheme.
	 * 
	 * @param colorScheme Selected Color Scheme
	 */
	public void setColorScheme(ColorScheme colorScheme) {
		_titleLabel.setBackground(colorScheme.getBackgroundColor());
		_titleLabel.setForeground(colorScheme.getForegroundColor());
		_helpButton.setBackground(colorScheme.getBackgroundColor());
		_menuToolbar.setBackground(colorScheme.getBackgroundColor());
		_menuPanel.setBackground(colorScheme.getBackgroundColor());
	}
	
	/**
	 * This panel is overlaid on the LayeredMenuPanel during situations where the
	 * user cannot currently interact with the menu.
	 */
	private static class GlassPanel extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener {
		private static final long serialVersionUID = 1L;
		
		private JLabel _lockedOutLabel;
		
		/**
		 * Constructor
		 */
		public GlassPanel() {
			// Only the mouse listener is registered; the motion and wheel handlers are never
			// attached by this constructor.
			addMouseListener(this);
			this.setOpaque(false);
			this.setLayout(new BorderLayout());
			
			_lockedOutLabel = new JLabel();
			_lockedOutLabel.setOpaque(true);
			
			// Alpha 100 of 255 makes the grey overlay partly transparent so the menu stays visible
			// beneath it.
			Color lockedBackground = new Color(100, 100, 100, 100);
			_lockedOutLabel.setBackground(lockedBackground);
			_lockedOutLabel.setFont(_lockedOutLabel.getFont().deriveFont(Font.BOLD, _lockedOutLabel.getFont().getSize()));
			_lockedOutLabel.setForeground(Color.WHITE);
			add(_lockedOutLabel, BorderLayout.CENTER);
			
			setBackground(lockedBackground);
		}
		
		/**
		 * This method sets the tool tip text for the GlassPanel.
		 * 
		 * @param text Text of the Tool Tip
		 */
		public void setText(String text) {
			// The icon and the fixed label text are set on every call; only the tool tip carries
			// the given text.
			_lockedOutLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("com/pellevex/decimator/view/lock48.png")));
			_lockedOutLabel.setToolTipText(text);
			_lockedOutLabel.setText("Decimator locked.");
		}
		
		/**
		 * This method clears the text from the locked out label.
		 */
		public void clearText() {
			// Only the label text is cleared; the icon and tool tip stay until the next setText.
			_lockedOutLabel.setText("");
		}

		@Override
		public void mouseClicked(MouseEvent mouseevent) {
			mouseevent.consume();
		}

		@Override
		public void mousePressed(MouseEvent mouseevent) {
			mouseevent.consume();
		}

		@Override
		public void mouseReleased(MouseEvent mouseevent) {
			mouseevent.consume();
		}

		@Override
		public void mouseEntered(MouseEvent mouseevent) {
			mouseevent.consume();
		}

		@Override
		public void mouseExited(MouseEvent mouseevent) {
			mouseevent.consume();
		}

		@Override
		public void mouseDragged(MouseEvent mouseevent) {
			mouseevent.consume();
		}

		@Override
		public void mouseMoved(MouseEvent mouseevent) {
			mouseevent.consume();
		}

		@Override
		public void mouseWheelMoved(MouseWheelEvent mousewheelevent) {
			mousewheelevent.consume();
		}
	}
}

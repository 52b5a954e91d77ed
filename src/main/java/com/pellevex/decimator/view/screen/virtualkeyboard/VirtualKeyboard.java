/*
 * Pops up a screen-wide on-screen keyboard whose buttons type into whichever JTextComponent last
 * asked for it. Text fields opt in through addMouseListenerToJTextComponent: a click calls
 * showVirtualKeyboard, and losing focus to anything but the keyboard dialog hides it again. All
 * state is static: the target component, the one lazily built dialog and one CardLayout that
 * switches between uppercase, lowercase and special-character cards. Static listener classes read
 * and edit the target's text directly, so init must be called with the model before the
 * setting-checked show path can display anything.
 */
package com.pellevex.decimator.view.screen.virtualkeyboard;

import com.pellevex.decimator.DecimatorApp;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.VirtualKeyboardMode;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * The panel instance is only the dialog's content; the target component, dialog and card panel are
 * static, which lets the static nested listeners reach them without a reference to this panel.
 */
public class VirtualKeyboard extends JPanel {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The constant names, via toString, double as the card keys given to cardLayoutPanel, so every
	 * show call and every add call must use the same constant.
	 */
	private enum KeyboardType { UPPERCASE, LOWERCASE, SPECIAL };
	/**
	 * One layout and one card panel shared by the whole class; the constructor fills them, and
	 * showVirtualKeyboard and the Shift/Special/Chars listeners flip them.
	 */
	private static CardLayout cardLayout = new CardLayout();
	private static JPanel cardLayoutPanel = new JPanel(cardLayout);
	private static DecimatorModel decimatorModel = null;
	/**
	 * Shared by every registered text component; the cast holds because this adapter is only
	 * attached in addMouseListenerToJTextComponent, which receives a JTextComponent.
	 */
	private static MouseAdapter textComponentMouseAdapter = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			showVirtualKeyboard((JTextComponent)e.getComponent());
		}
	};
	/**
	 * Hides the keyboard when a registered text component loses focus, except when focus went into
	 * the keyboard dialog, so pressing a key does not close it.
	 */
	private static FocusAdapter textComponentFocusAdapter = new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent e) {
			boolean focusMovedToKeyboard = false;
			// Null when focus leaves for a component outside this application, and in that case
			// the keyboard is hidden.
			Component otherComponent = e.getOppositeComponent();
			if(otherComponent != null) { 
				Window window = SwingUtilities.getWindowAncestor(otherComponent);
				if(window != null) {
					if(window instanceof JDialog) {
						JDialog dialog = (JDialog)window;
						// Compares against the static dialog; while it is still null no window can
						// match and the keyboard is simply hidden (a no-op).
						if(dialog.equals(virtualKeyboardDlg)) {
							focusMovedToKeyboard = true;
						}
					}
				}
			}
			if(!focusMovedToKeyboard) {
				hideVirtualKeyboard();
			}
		};
	};
	/**
	 * Target of every key, selection and caret action; replaced by each show call and never
	 * cleared in the shown code, so each listener guards against null only for the time before the
	 * first show.
	 */
	private static JTextComponent focusJTextComponent = null;
	/**
	 * Built on the first show and then reused, so the keyboard panels are constructed only once.
	 */
	private static JDialog virtualKeyboardDlg = null;
	
	/**
	 * Stores the model used to read the VirtualKeyboardMode setting.
	 * @param decimatorModel
	 */
	public static void init(DecimatorModel decimatorModel) {
		VirtualKeyboard.decimatorModel = decimatorModel;
	}
	
	/**
	 * Shows the Virtual Keyboard if the VirtualKeyboardMode setting is on.
	 * NOTE: This is called as a result of a mouse click on a JTextComponent.
	 * 		 The VirtualKeyboardMode settings controls whether or not to display the keyboard.
	 * @param jTextComponent
	 */
	public static void showVirtualKeyboard(JTextComponent jTextComponent) {
		// Don't display if the user turned off display of the Virtual Keyboard
		focusJTextComponent = jTextComponent;
		// The target is recorded above even when nothing is shown, so keys already on screen will
		// type into this new component; without init the model is null and this path never shows
		// the keyboard.
		if(decimatorModel != null) {
			// The cast relies on the setting stored under VIRTUAL_KEYBOARD_MODE being a
			// VirtualKeyboardMode whose getValue returns a boolean.
			VirtualKeyboardMode virtualKeyboardMode = (VirtualKeyboardMode)decimatorModel.getDesiredSettings().getSetting(SettingKey.VIRTUAL_KEYBOARD_MODE);
			if(virtualKeyboardMode.getValue()) {
				showVirtualKeyboard();
			}			
		}
	}
	
	/**
	 * Displays the Virtual Keyboard regardless of the VirtualKeyboardMode setting.
	 * @param jTextComponent
	 */
	public static void forceShowVirtualKeyboard(JTextComponent jTextComponent) {
		// Same as the checked variant but skips the model entirely, so it works even before init.
		focusJTextComponent = jTextComponent;
		showVirtualKeyboard();
	}
	
	/**
	 * Shows the Virtual Keyboard without checking the VirtualKeyboardMode setting
	 */
	private static void showVirtualKeyboard() {
		// Lazy load (avoid creating the dialog if it isn't used)
		if(virtualKeyboardDlg == null) {
			virtualKeyboardDlg = createDialog();
		}
		// Fixed 300-pixel height spanning the full screen width; on a 1920x1080 screen the dialog
		// becomes 1920x300 at (0, 780), the bottom edge of the screen.
		int height = 300;
		// Preferred size and actual size are both set on each show, so any resize the user made is
		// undone the next time it opens.
		virtualKeyboardDlg.setPreferredSize(new Dimension((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth(), height));
		virtualKeyboardDlg.setSize(new Dimension((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth(), height));
		virtualKeyboardDlg.setLocation(0, (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() - height);
		
		// Always reset the keyboard to display uppercase when it is opened
		cardLayout.show(cardLayoutPanel, KeyboardType.UPPERCASE.toString());
		
		// Show the Virtual Keyboard
		virtualKeyboardDlg.setVisible(true);
	}
	
	/**
	 * Hides the Virtual Keyboard 
	 */
	private static void hideVirtualKeyboard() {
		// Safe to call before the dialog exists; it stays null and nothing happens.
		if(virtualKeyboardDlg != null) {
			virtualKeyboardDlg.setVisible(false);
		}
	}
	
	/**
	 * Creates the dialog that contains the Virtual Keyboard 
	 * @return the non-modal Virtual Keyboard dialog
	 */
	private static JDialog createDialog() {
		// The local shadows the static field; showVirtualKeyboard assigns the returned dialog to
		// the field.
		JDialog virtualKeyboardDlg = new JDialog();
		virtualKeyboardDlg.setTitle("Virtual Keyboard");
		// The icon is looked up through DecimatorApp's class loader as a classpath resource path,
		// not a file path.
		virtualKeyboardDlg.setIconImage(new ImageIcon(DecimatorApp.class.getClassLoader().getResource("com/pellevex/decimator/view/decimatorIcon.png")).getImage());
		// Non-modal so the window holding the text field keeps accepting clicks while the keyboard
		// is up.
		virtualKeyboardDlg.setModal(false);
		// The only place the panel is constructed, which is what keeps the static card panel from
		// getting duplicate cards.
		VirtualKeyboard virtualKeyboardPanel = new VirtualKeyboard();
		virtualKeyboardDlg.setContentPane(virtualKeyboardPanel); 
		return virtualKeyboardDlg;
	}
	
	/**
	 * Construct the virtual keyboard
	 */
	public VirtualKeyboard() {	
		// Create and initialize the JPanel
		setLayout(new GridBagLayout());
				
		// Add an uppercase JPanel to the card layout
		JPanel upperCasePanel = createUpperCasePanel();
		// The panel name becomes the card key used on the next line and by every cardLayout.show
		// call.
		upperCasePanel.setName(KeyboardType.UPPERCASE.toString());
		cardLayoutPanel.add(upperCasePanel, upperCasePanel.getName());
		
		// Add an lowercase JPanel to the card layout
		JPanel lowerCasePanel = createLowerCasePanel();
		lowerCasePanel.setName(KeyboardType.LOWERCASE.toString());
		cardLayoutPanel.add(lowerCasePanel, lowerCasePanel.getName());
		
		// Add an special characters JPanel to the card layout
		JPanel specialPanel = createSpecialPanel();
		specialPanel.setName(KeyboardType.SPECIAL.toString());
		cardLayoutPanel.add(specialPanel, specialPanel.getName());
		
		// Initially show the uppercase panel
		cardLayout.show(cardLayoutPanel, KeyboardType.UPPERCASE.toString());
		
		// One constraints object is reused for all three columns; fill, gridy, gridwidth and
		// weighty carry over, and only gridx, weightx and insets change per column.
		GridBagConstraints gbc = new GridBagConstraints();
		
		// Add the card layout panel
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weighty = 1.0;
		// Extra width is split 0.8 / 0.05 / 0.15 among letters, navigation pad and number pad; the
		// three weights total 1.0.
		gbc.weightx = 0.8;
		// A 15-pixel right inset separates the letter cards from the navigation pad; the
		// navigation pad uses the same gap and the number pad, last in the row, has none.
		gbc.insets = new Insets(0, 0, 0, 15);
		add(cardLayoutPanel, gbc);
				
		// Create and add the navigation pad JPanel
		JPanel navigationPadPanel = createNavigationPadPanel();
		gbc.gridx = 1;
		gbc.weightx = 0.05;
		gbc.insets = new Insets(0, 0, 0, 15);
		add(navigationPadPanel, gbc);
				
		// Create and add the number pad JPanel
		JPanel numberPadPanel = createNumberPadPanel();
		gbc.gridx = 2;
		gbc.weightx = 0.15;
		gbc.insets = new Insets(0, 0, 0, 0);
		add(numberPadPanel, gbc);
	}
	
	/**
	 * Four stacked rows of equal height, through GridLayout(4,1); the other two cards are built
	 * the same way so switching cards keeps the geometry.
	 */
	private JPanel createUpperCasePanel() {
		JPanel upperCasePanel = new JPanel();
		upperCasePanel.setLayout(new GridLayout(4, 1));
		
		// For each key, the first number plus the second gives the next key's first number (Q 0+1
		// = W 1), and the top row ends at 10, matching this RowPanel's first argument.
		RowPanel topRow = new RowPanel(10, 5);
		topRow.addComponent(createButtonWithDefaultActionListener("Q"), 0, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("W"), 1, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("E"), 2, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("R"), 3, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("T"), 4, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("Y"), 5, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("U"), 6, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("I"), 7, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("O"), 8, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("P"), 9, 1);
		upperCasePanel.add(topRow);
		
		// The home row starts at 1 rather than 0 and ends at 17+2 = 19, leaving it offset against
		// the shift row below.
		RowPanel homeRow = new RowPanel(20,5);
		homeRow.addComponent(createButtonWithDefaultActionListener("A"), 1, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("S"), 3, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("D"), 5, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("F"), 7, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("G"), 9, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("H"), 11, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("J"), 13, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("K"), 15, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("L"), 17, 2);
		upperCasePanel.add(homeRow);
		
		RowPanel shiftRow = new RowPanel(20,5);
		// Shift buttons use createButton, not the default listener, so they switch cards instead
		// of typing the word "Shift".
		JButton leftShiftButton = createButton("Shift");
		leftShiftButton.addActionListener(new ShowLowerCaseActionListener());
		shiftRow.addComponent(leftShiftButton, 0, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("Z"), 2, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("X"), 4, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("C"), 6, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("V"), 8, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("B"), 10, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("N"), 12, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("M"), 14, 2);
		JButton rightShiftButton = createButton("Shift");
		rightShiftButton.addActionListener(new ShowLowerCaseActionListener());
		// Wider right Shift: 16+4 = 20, so this row ends at the same total as its RowPanel's first
		// argument.
		shiftRow.addComponent(rightShiftButton, 16, 4);
		upperCasePanel.add(shiftRow);
		
		RowPanel bottomRow = new RowPanel(20,5);
		// Special jumps straight to the symbol card; the Shift state is not remembered.
		JButton toggleButton = createButton("Special");
		toggleButton.addActionListener(new ShowSpecialActionListener());
		bottomRow.addComponent(toggleButton, 0, 3);
		bottomRow.addComponent(createButtonWithDefaultActionListener(","), 3, 2);
		// The space key's label is a single blank, and that blank is what gets inserted; 5+13 = 18
		// hands off to the period key.
		bottomRow.addComponent(createButtonWithDefaultActionListener(" "), 5, 13);
		bottomRow.addComponent(createButtonWithDefaultActionListener("."), 18, 2);
		upperCasePanel.add(bottomRow);
		
		return upperCasePanel;
	}
	
	/**
	 * Mirrors the uppercase card key for key at the same positions, differing only in labels and
	 * in which card Shift leads to.
	 */
	private JPanel createLowerCasePanel() {
		JPanel lowerCasePanel = new JPanel();
		lowerCasePanel.setLayout(new GridLayout(4, 1));
		
		RowPanel topRow = new RowPanel(10, 5);
		topRow.addComponent(createButtonWithDefaultActionListener("q"), 0, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("w"), 1, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("e"), 2, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("r"), 3, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("t"), 4, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("y"), 5, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("u"), 6, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("i"), 7, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("o"), 8, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("p"), 9, 1);
		lowerCasePanel.add(topRow);
		
		RowPanel homeRow = new RowPanel(20,5);
		homeRow.addComponent(createButtonWithDefaultActionListener("a"), 1, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("s"), 3, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("d"), 5, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("f"), 7, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("g"), 9, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("h"), 11, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("j"), 13, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("k"), 15, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("l"), 17, 2);
		lowerCasePanel.add(homeRow);
		
		RowPanel shiftRow = new RowPanel(20,5);
		JButton leftShiftButton = createButton("Shift");
		// On this card Shift returns to uppercase, so the two Shift buttons toggle between the two
		// letter cards.
		leftShiftButton.addActionListener(new ShowUpperCaseActionListener());
		shiftRow.addComponent(leftShiftButton, 0, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("z"), 2, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("x"), 4, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("c"), 6, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("v"), 8, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("b"), 10, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("n"), 12, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("m"), 14, 2);
		JButton rightShiftButton = createButton("Shift");
		rightShiftButton.addActionListener(new ShowUpperCaseActionListener());
		shiftRow.addComponent(rightShiftButton, 16, 4);
		lowerCasePanel.add(shiftRow);
		
		RowPanel bottomRow = new RowPanel(20,5);
		JButton toggleButton = createButton("Special");
		toggleButton.addActionListener(new ShowSpecialActionListener());
		bottomRow.addComponent(toggleButton, 0, 3);
		// These three lowercase keys insert text, as the same keys do in the uppercase and special
		// panels.
		bottomRow.addComponent(createButtonWithDefaultActionListener(","), 3, 2);
		bottomRow.addComponent(createButtonWithDefaultActionListener(" "), 5, 13);
		bottomRow.addComponent(createButtonWithDefaultActionListener("."), 18, 2);
		lowerCasePanel.add(bottomRow);
		
		return lowerCasePanel;
	}
	
	/**
	 * The symbol card has no Shift key; its shift-position row holds ten symbol keys that tile 0
	 * to 20 in steps of 2.
	 */
	private JPanel createSpecialPanel() {
		JPanel specialPanel = new JPanel();
		specialPanel.setLayout(new GridLayout(4, 1));
		
		RowPanel topRow = new RowPanel(10, 5);
		topRow.addComponent(createButtonWithDefaultActionListener("~"), 0, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("`"), 1, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("!"), 2, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("@"), 3, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("#"), 4, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("$"), 5, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("%"), 6, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("^"), 7, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("&"), 8, 1);
		topRow.addComponent(createButtonWithDefaultActionListener("*"), 9, 1);
		specialPanel.add(topRow);
		
		RowPanel homeRow = new RowPanel(20,5);
		homeRow.addComponent(createButtonWithDefaultActionListener("("), 1, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener(")"), 3, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("{"), 5, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("}"), 7, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("["), 9, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("]"), 11, 2);
		// The Java escape yields a single backslash label, so one backslash is inserted.
		homeRow.addComponent(createButtonWithDefaultActionListener("\\"), 13, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("/"), 15, 2);
		homeRow.addComponent(createButtonWithDefaultActionListener("|"), 17, 2);
		specialPanel.add(homeRow);
		
		RowPanel shiftRow = new RowPanel(20,5);
		shiftRow.addComponent(createButtonWithDefaultActionListener("<"), 0, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener(">"), 2, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("-"), 4, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("_"), 6, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("+"), 8, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("="), 10, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener(":"), 12, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener(";"), 14, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("\""), 16, 2);
		shiftRow.addComponent(createButtonWithDefaultActionListener("'"), 18, 2);
		specialPanel.add(shiftRow);
		
		RowPanel bottomRow = new RowPanel(20,5);
		JButton toggleButton = createButton("Chars");
		// Chars always returns to the uppercase card, even if the lowercase card was showing
		// before Special.
		toggleButton.addActionListener(new ShowUpperCaseActionListener());
		bottomRow.addComponent(toggleButton, 0, 3);
		bottomRow.addComponent(createButtonWithDefaultActionListener(","), 3, 2);
		// The space bar is narrowed to 11 (5+11 = 16) to make room for the extra ? key, so the row
		// still ends at 20.
		bottomRow.addComponent(createButtonWithDefaultActionListener(" "), 5, 11);
		bottomRow.addComponent(createButtonWithDefaultActionListener("?"), 16, 2);
		bottomRow.addComponent(createButtonWithDefaultActionListener("."), 18, 2);
		specialPanel.add(bottomRow);
		
		return specialPanel;
	}
	
	/**
	 * Card switching acts on the shared static layout, so one instance of each listener class per
	 * button is enough and none holds state.
	 */
	private static class ShowUpperCaseActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			cardLayout.show(cardLayoutPanel, KeyboardType.UPPERCASE.toString());			
		}		
	}
	
	private static class ShowLowerCaseActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			cardLayout.show(cardLayoutPanel, KeyboardType.LOWERCASE.toString());			
		}	
	}
	
	private static class ShowSpecialActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			cardLayout.show(cardLayoutPanel, KeyboardType.SPECIAL.toString());			
		}	
	}
	
	private JPanel createNavigationPadPanel() {
		JPanel navigationPadPanel = new JPanel();
		// Buttons fill the 4x2 grid row by row in add order: Sel/Close, Del/Back, Home/End,
		// Left/Right.
		GridLayout navigationPadLayout = new GridLayout(4,2);
		navigationPadLayout.setHgap(5);
		navigationPadPanel.setLayout(navigationPadLayout);
		
		// The text label stays beside the icon; both come from createButton and the resource
		// image.
		JButton selectAllButton = createButton("Sel");
		selectAllButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("com/pellevex/decimator/view/screen/virtualkeyboard/selection.png")));
		selectAllButton.addActionListener(new SelectAllActionListener());
		navigationPadPanel.add(selectAllButton);
		
		// Closing only hides the dialog; the target component and current card stay as they are
		// until the next show resets the card to uppercase.
		JButton closeButton = createButton("Close");
		closeButton.setBackground(Color.RED);
		closeButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("com/pellevex/decimator/view/screen/virtualkeyboard/document_stop.png")));
		closeButton.addActionListener(new CloseDialogActionListener());
		navigationPadPanel.add(closeButton);
		
		JButton deleteButton = createButton("Del");
		deleteButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("com/pellevex/decimator/view/screen/virtualkeyboard/delete.png")));
		deleteButton.addActionListener(new DeleteActionListener());
		navigationPadPanel.add(deleteButton);
		
		JButton backSpaceButton = createButton("Back");
		backSpaceButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("com/pellevex/decimator/view/screen/virtualkeyboard/nav_left_red.png")));
		backSpaceButton.addActionListener(new BackSpaceActionListener());
		navigationPadPanel.add(backSpaceButton);
		
		JButton homeButton = createButton("Home");
		homeButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("com/pellevex/decimator/view/screen/virtualkeyboard/navigate_beginning.png")));
		homeButton.addActionListener(new HomeActionListener());
		navigationPadPanel.add(homeButton);
		
		JButton endButton = createButton("End");
		endButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("com/pellevex/decimator/view/screen/virtualkeyboard/navigate_end.png")));
		endButton.addActionListener(new EndActionListener());
		navigationPadPanel.add(endButton);
		
		JButton leftButton = createButton("Left");
		leftButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("com/pellevex/decimator/view/screen/virtualkeyboard/navigate_left.png")));
		leftButton.addActionListener(new PreviousActionListener());
		navigationPadPanel.add(leftButton);
		
		JButton rightButton = createButton("Right");
		rightButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("com/pellevex/decimator/view/screen/virtualkeyboard/navigate_right.png")));
		rightButton.addActionListener(new NextActionListener());
		navigationPadPanel.add(rightButton);
		
		return navigationPadPanel;
	}
	
	private static class CloseDialogActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			hideVirtualKeyboard();
		}
	}
	
	/**
	 * Selects all text in the target, after which the next key, Del or Back replaces or removes
	 * the whole selection.
	 */
	private static class SelectAllActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(focusJTextComponent != null) {
				focusJTextComponent.selectAll();				
			}			
		}		
	}
	
	private static class DeleteActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(focusJTextComponent != null) {
				// A non-null selected text means a non-empty selection; the text between selection
				// start and end is cut out by rebuilding the whole string.
				if(focusJTextComponent.getSelectedText() != null) {
					String selText = focusJTextComponent.getText();
					focusJTextComponent.setText(selText.substring(0, focusJTextComponent.getSelectionStart()) + selText.substring(focusJTextComponent.getSelectionEnd()));
				} else {
					// With no selection Del removes the character after the caret: "abcdef" with
					// caret 3 becomes "abc" + "ef" = "abcef", and the caret is put back at 3.
					String origText = focusJTextComponent.getText();
					int namePos = focusJTextComponent.getCaretPosition();
					// Caret at the end of the text has nothing after it, so nothing changes.
					if(namePos < origText.length()) {
						// Despite its name this holds the text left of the caret.
						String rightText = origText.substring(0, namePos);
						origText = rightText + origText.substring(namePos+1, origText.length());
						focusJTextComponent.setText(origText);
						// setText replaces the whole text, so the caret is restored explicitly to
						// stay where the user put it.
						focusJTextComponent.setCaretPosition(namePos);
					}
				}
			}
		}		
	}
	
	private static class BackSpaceActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(focusJTextComponent != null) {
				if(focusJTextComponent.getSelectedText() != null) {
					String selText = focusJTextComponent.getText();
					focusJTextComponent.setText(selText.substring(0, focusJTextComponent.getSelectionStart()) + selText.substring(focusJTextComponent.getSelectionEnd()));
				} else {
					// With no selection Back removes the character before the caret: "abcdef" with
					// caret 3 becomes "ab" + "def" = "abdef" with the caret moved to 2; at caret 0
					// nothing happens.
					int pos = focusJTextComponent.getCaretPosition();
					if(pos > 0) {
						String origText = focusJTextComponent.getText();
						String newText = origText.substring(0, pos-1);
						newText += origText.substring(pos, origText.length());
						focusJTextComponent.setText(newText);
						focusJTextComponent.setCaretPosition(pos-1);
					}
				}
			}			
		}
	}
	
	private static class HomeActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(focusJTextComponent != null) {
				// Moves the caret to the very start of the whole text, not the start of the
				// current line.
				focusJTextComponent.setCaretPosition(0);				
			}			
		}
	}
	
	private static class EndActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(focusJTextComponent != null) {
				// The text length is the last valid caret position, after the final character.
				focusJTextComponent.setCaretPosition(focusJTextComponent.getText().length());				
			}			
		}
	}
	
	private static class PreviousActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(focusJTextComponent != null) {
				// Steps one character left; at 0 the result is -1 and the caret is left alone.
				int pos = focusJTextComponent.getCaretPosition() - 1;
				if(pos >= 0) {
					focusJTextComponent.setCaretPosition(pos);									
				}
			}			
		}
	}
	
	private static class NextActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(focusJTextComponent != null) {
				int pos = focusJTextComponent.getCaretPosition() + 1;
				// Steps one character right but never past the text length; at the end the caret
				// stays put.
				if(pos <= focusJTextComponent.getText().length()) {
					focusJTextComponent.setCaretPosition(pos);									
				}
			}			
		}
	}
	
	private JPanel createNumberPadPanel() {
		// Create the number pad JPanel
		JPanel numberPadPanel = new JPanel();
		// Filled row by row in add order: 7 8 9 / 4 5 6 / 1 2 3 / 0 - . like a calculator keypad.
		GridLayout layoutDmm = new GridLayout(4,3);
		layoutDmm.setHgap(5);
		numberPadPanel.setLayout(layoutDmm);
		numberPadPanel.add(createButtonWithDefaultActionListener("7"));
		numberPadPanel.add(createButtonWithDefaultActionListener("8"));
		numberPadPanel.add(createButtonWithDefaultActionListener("9"));
		numberPadPanel.add(createButtonWithDefaultActionListener("4"));
		numberPadPanel.add(createButtonWithDefaultActionListener("5"));
		numberPadPanel.add(createButtonWithDefaultActionListener("6"));
		numberPadPanel.add(createButtonWithDefaultActionListener("1"));
		numberPadPanel.add(createButtonWithDefaultActionListener("2"));
		numberPadPanel.add(createButtonWithDefaultActionListener("3"));
		numberPadPanel.add(createButtonWithDefaultActionListener("0"));
		// These keys use the default listener too, so they insert "-" and "." exactly like the
		// letter-card keys.
		numberPadPanel.add(createButtonWithDefaultActionListener("-"));
		numberPadPanel.add(createButtonWithDefaultActionListener("."));
		return numberPadPanel;
	}
	
	private JButton createButton(String text) {
		JButton button = new JButton(text);
		// Keeps the look-and-feel's font family but forces bold at 14 points on every key, letter
		// and pad alike.
		button.setFont(new Font(button.getFont().getFamily(), Font.BOLD, 14));
		return button;
	}
	
	/**
	 * Buttons made here type their own label text; a label change therefore changes what gets
	 * inserted.
	 */
	private JButton createButtonWithDefaultActionListener(String text) {
		JButton button = createButton(text);
		button.addActionListener(new VirtualKeyboardActionListener());
		return button;
	}
	
	/**
	 * Inserts the pressed button's label into the target component.
	 */
	private static class VirtualKeyboardActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			try {
				if(focusJTextComponent != null) {
					// The cast holds because this listener is only attached in
					// createButtonWithDefaultActionListener, which passes it a JButton.
					JButton sourceButton = (JButton)e.getSource();
					String text = sourceButton.getText();
					// With a selection the label replaces it: "hello" with "ell" selected and key
					// X gives "h" + "X" + "o" = "hXo".
					if(focusJTextComponent.getSelectedText() != null) {
						// Replace the selected text
						String selText = focusJTextComponent.getText();
						focusJTextComponent.setText(selText.substring(0, focusJTextComponent.getSelectionStart()) + text + selText.substring(focusJTextComponent.getSelectionEnd()));
					} else {
						// Without a selection the label goes into the document at the caret,
						// leaving the rest of the text untouched instead of resetting it with
						// setText.
						focusJTextComponent.getDocument().insertString(focusJTextComponent.getCaretPosition(), text, null);
					}
				}
			} catch(BadLocationException ex) {
			}
		}
	}
	
	/**
	 * Registers the first text component found inside the file chooser; if none is found nothing
	 * is registered.
	 */
	public static void addMouseListenerToJFileChooser(JFileChooser jFileChooserFolder) {
		JTextComponent jTextComponent = findJTextComponent(jFileChooserFolder.getComponents());
		addMouseListenerToJTextComponent(jTextComponent);
	}
	
	/**
	 * Both shared adapters are attached: clicks open the keyboard and focus loss hides it.
	 */
	public static void addMouseListenerToJTextComponent(JTextComponent jTextComponent) {
		if(jTextComponent != null) {
			jTextComponent.addMouseListener(VirtualKeyboard.textComponentMouseAdapter);
			jTextComponent.addFocusListener(VirtualKeyboard.textComponentFocusAdapter);
		}
	}
	
	/**
	 * Depth-first search over the given components that returns the first JTextComponent found, or
	 * null; it only descends into JPanel children, so text components inside other container types
	 * are not found.
	 */
	public static JTextComponent findJTextComponent(Component[] components) {
		JTextComponent jTextComponent = null;
		for(Component component : components) {
			if(component instanceof JTextComponent) {
				jTextComponent = (JTextComponent)component;
				break;
			} else if(component instanceof JPanel) {
				JPanel panel = (JPanel)component;	
				JTextComponent ret = findJTextComponent(panel.getComponents());
				jTextComponent = ret != null ? (JTextComponent)ret : null;
				if(jTextComponent != null) {
					break;
				}
			}
		}
		
		return jTextComponent;
	}
}

/*
 * An edit overlay for a menu item that presents a combo box framed by semi-transparent green
 * margin panels, with an "X" label at the top right. Picking an entry calls commit() and then
 * hides the edit layer of the owning MenuItemPanel. Escape in the combo hides the layer without
 * committing. The commit listener is attached only in setMenuItemPanel, because it dereferences
 * _menuItemPanel. postInit opens the popup and then moves focus to the combo.
 */
package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class ComboBoxEditPanel extends MenuItemEditPanel {

    private static final long serialVersionUID = -1036593645264519990L;

    /**
     * Subclasses fill this combo with entries; any action event it fires while the commit listener
     * is attached commits and closes the overlay.
     */
    protected JComboBox _desiredCombobox;

    /**
     * commit runs before the layer is hidden, so the chosen value is applied while the panel is
     * still present.
     */
    private ActionListener _commitActionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            commit();

            // Needs _menuItemPanel to be set; this listener is added only after setMenuItemPanel
            // has stored it.
            MenuItemPanel mip = _menuItemPanel;
            mip.hideEditLayer();
        }
    };

    private KeyListener _escapeKeyListener = new KeyListener() {

        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {

            // Only Escape reacts; commit is skipped, so the edit is discarded.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {

                // Hide the edit panel
                MenuItemPanel mip = _menuItemPanel;
                mip.hideEditLayer();
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }
    };

    public ComboBoxEditPanel(String title, Decimator decimator, Settings settings, Settings menuItemSettings,
            SessionId sessionId) {

        super(title, decimator, settings, menuItemSettings, sessionId);

        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        // Make the background semi-transparent.
        setBackground(new Color(255, 255, 255, 150));
        // Opaque with an alpha of 150, so the panel paints its translucent white over what lies
        // beneath it.
        setOpaque(true);

        setForeground(Color.GREEN);

        // Leave a 5 pixel margin around the effective edit UI.

        GridBagConstraints gbcTop = new GridBagConstraints();

        JPanel topMarginPanel = new JPanel();
        topMarginPanel.setOpaque(true);
        topMarginPanel.setBackground(new Color(0, 255, 0, 100));
        topMarginPanel.setForeground(Color.WHITE);
        gbcTop.gridx = 0;
        gbcTop.gridy = 0;
        // The top strip spans grid columns 0 and 1, and the "X" label takes column 2 of the same
        // row.
        gbcTop.gridwidth = 2;
        gbcTop.gridheight = 1;
        gbcTop.weightx = 1;
        gbcTop.fill = GridBagConstraints.BOTH;

        // Each margin panel is registered with the inherited _consumeMouseListener.
        topMarginPanel.addMouseListener(_consumeMouseListener);

        add(topMarginPanel, gbcTop);

        GridBagConstraints gbcX = new GridBagConstraints();
        // _xLabel is an inherited field; it fills the top-right cell.
        _xLabel = new JLabel("X");
        _xLabel.setOpaque(true);
        _xLabel.setBackground(new Color(0, 255, 0, 100));
        _xLabel.setForeground(Color.WHITE);
        gbcX.gridx = 2;
        gbcX.gridy = 0;
        gbcX.gridwidth = 1;
        gbcX.gridheight = 1;
        gbcX.fill = GridBagConstraints.BOTH;

        add(_xLabel, gbcX);

        GridBagConstraints gbcLeft = new GridBagConstraints();

        JPanel leftMarginPanel = new JPanel();

        // Only the left margin has a preferred size (5 by 5); the other margins are sized by the
        // grid.
        leftMarginPanel.setPreferredSize(new Dimension(5, 5));
        leftMarginPanel.setOpaque(true);
        leftMarginPanel.setBackground(new Color(0, 255, 0, 100));
        leftMarginPanel.setForeground(Color.WHITE);
        gbcLeft.gridx = 0;
        gbcLeft.gridy = 1;
        gbcLeft.gridwidth = 1;
        gbcLeft.gridheight = 1;
        gbcLeft.fill = GridBagConstraints.BOTH;

        leftMarginPanel.addMouseListener(_consumeMouseListener);

        add(leftMarginPanel, gbcLeft);

        GridBagConstraints gbcCombo = new GridBagConstraints();

        _desiredCombobox = new JComboBox();

        gbcCombo.gridx = 1;
        gbcCombo.gridy = 1;
        gbcCombo.gridwidth = 1;
        gbcCombo.gridheight = 1;
        gbcCombo.insets = new Insets(0, 0, 0, 0);
        gbcCombo.fill = GridBagConstraints.BOTH;
        // The combo sits in the center cell (1,1), between the left and right margins.
        add(_desiredCombobox, gbcCombo);

        GridBagConstraints gbcRight = new GridBagConstraints();

        JPanel rightMarginPanel = new JPanel();
        rightMarginPanel.setOpaque(true);
        rightMarginPanel.setBackground(new Color(0, 255, 0, 100));
        rightMarginPanel.setForeground(Color.WHITE);
        gbcRight.gridx = 2;
        gbcRight.gridy = 1;
        gbcRight.gridwidth = 1;
        gbcRight.gridheight = 1;
        gbcRight.fill = GridBagConstraints.BOTH;

        rightMarginPanel.addMouseListener(_consumeMouseListener);

        add(rightMarginPanel, gbcRight);

        GridBagConstraints gbcBottom = new GridBagConstraints();

        JPanel bottomMarginPanel = new JPanel();

        bottomMarginPanel.setOpaque(true);
        bottomMarginPanel.setBackground(new Color(0, 255, 0, 100));
        bottomMarginPanel.setForeground(Color.WHITE);
        gbcBottom.gridx = 0;
        gbcBottom.gridy = 2;
        gbcBottom.gridwidth = 3;
        gbcBottom.gridheight = 1;
        // Both weights are 1, so the bottom strip across all three columns takes any spare space
        // and keeps the combo at its preferred size.
        gbcBottom.weightx = 1;
        gbcBottom.weighty = 1;
        gbcBottom.fill = GridBagConstraints.BOTH;

        bottomMarginPanel.addMouseListener(_consumeMouseListener);

        add(bottomMarginPanel, gbcBottom);

        _desiredCombobox.addKeyListener(_escapeKeyListener);
    }

    /**
     * JComboBox fires action events on programmatic selection changes too. Removing this listener
     * around such changes and adding it back afterwards keeps them from committing.
     */
    public void addCommitActionListener() {
        _desiredCombobox.addActionListener(_commitActionListener);
    }

    public void removeCommitActionListener() {
        _desiredCombobox.removeActionListener(_commitActionListener);
    }

    /**
     * The popup opens at once. Focus is requested through invokeLater so it runs after the current
     * event has been handled.
     */
    @Override
    public void postInit() {
        _desiredCombobox.setPopupVisible(true);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                _desiredCombobox.requestFocus();
            }
        });
    }

    /**
     * The commit listener is attached only here, once _menuItemPanel is valid; calling this twice
     * would register the listener twice.
     */
    @Override
    public void setMenuItemPanel(MenuItemPanel menuItemPanel) {
        super.setMenuItemPanel(menuItemPanel);
        addCommitActionListener();
    }

}

package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Adds a units selector and a label showing the current unit beside the edit controls the base
 * panel builds.
 */
public abstract class UnitEditPanel extends EditPanel {

  private static final long serialVersionUID = -449298093763096778L;

  protected JComboBox _unitsComboBox;
  protected JLabel _actualUnits;

  /**
   * @param name
   * @param layeredPanel
   * @param decimator
   * @param settings
   * @param otherSettings
   * @param sessionid
   */
  public UnitEditPanel(final String name, final LayeredGridPanel layeredPanel, Decimator decimator, Settings settings, Settings otherSettings, SessionId sessionid) {
    super(name, layeredPanel, decimator, settings, otherSettings, sessionid);

    /* Allocate constraint */
    GridBagConstraints c = new GridBagConstraints();

    /* Create units combo box */
    _unitsComboBox = new JComboBox();

    // Column 2 of the base panel's center grid; row 1 holds the selector and row 2 the
    // current-unit label.
    c.gridx = 2;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;

    _centerPanel.add(_unitsComboBox, c);

    /* Show what the current unit is */
    _actualUnits = new JLabel();
    _actualUnits.setOpaque(false);
    // Not opaque and with a fully transparent colour, so the label paints nothing over the panel
    // behind it.
    _actualUnits.setBackground(new Color(0, 0, 0, 0));
    _actualUnits.setHorizontalTextPosition(SwingConstants.LEFT);

    c.anchor = GridBagConstraints.WEST;
    c.gridx = 2;
    c.gridy = 2;
    c.gridwidth = 1;
    c.gridheight = 1;

    _centerPanel.add(_actualUnits, c);
  }
}

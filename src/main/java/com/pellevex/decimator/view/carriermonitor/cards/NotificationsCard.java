/*
 * Shows two check boxes that choose email and SNMP notification for a measurement, and turns their
 * state back into the two notification enums. When editing an existing measurement, each box
 * reflects its stored type; for a new one, both start checked.
 */
package com.pellevex.decimator.view.carriermonitor.cards;

import com.pellevex.decimator.model.carriermonitor.measurement.EmailNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.SnmpNotificationType;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class NotificationsCard extends JPanel {

    private static final long serialVersionUID = -3999933175676028786L;

    private JCheckBox emailCheckBox = new JCheckBox("Email on State Change");
    private JCheckBox snmpCheckBox = new JCheckBox("Send SNMP Trap (V2)");

    public NotificationsCard(Measurement measurement) {

        setLayout(new GridBagLayout());
        setOpaque(false);
        setBackground(new Color(0, 0, 0, 0));
        GridBagConstraints gbc = new GridBagConstraints();

        if (measurement != null) {
            // Only ON_STATE_CHANGE checks the box; any other stored type, NONE included, leaves it
            // unchecked.
            emailCheckBox.setSelected(measurement.getEmailNotificationType() == EmailNotificationType.ON_STATE_CHANGE);
        } else {
            emailCheckBox.setSelected(true);
        }
        emailCheckBox.setOpaque(false);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 0, 0, 5);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(emailCheckBox, gbc);

        if (measurement != null) {
            // Likewise, only ALWAYS checks the SNMP box.
            snmpCheckBox.setSelected(measurement.getSnmpNotificationType() == SnmpNotificationType.ALWAYS);
        } else {
            snmpCheckBox.setSelected(true);
        }
        snmpCheckBox.setOpaque(false);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 0, 0, 5);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(snmpCheckBox, gbc);

    }

    /**
     * Returns only NONE or ON_STATE_CHANGE, so any other stored email type read in the constructor
     * comes back as NONE; an unchecked box gives NONE.
     */
    public EmailNotificationType getEmailNotificationType() {
        EmailNotificationType type = EmailNotificationType.NONE;
        if (emailCheckBox.isSelected()) {
            type = EmailNotificationType.ON_STATE_CHANGE;
        }
        return type;
    }

    /**
     * Returns only NONE or ALWAYS, reading the SNMP box the same way.
     */
    public SnmpNotificationType getSnmpNotificationType() {
        SnmpNotificationType type = SnmpNotificationType.NONE;
        if (snmpCheckBox.isSelected()) {
            type = SnmpNotificationType.ALWAYS;
        }
        return type;
    }
}

package com.pellevex.decimator.view.menu.carriermonitor;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.carriermonitor.snmp.SnmpNotifier;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.snmp.SnmpModel;
import com.pellevex.decimator.model.carriermonitor.snmp.TrapDestination;
import com.pellevex.decimator.model.carriermonitor.snmp.TrapDestinations;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.menu.DisplayPanel;
import com.pellevex.decimator.view.menu.EntryTextField;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableModel;

/**
 * A panel class which manages all aspects of presentation and interactions for
 * editing the CarrierMonitor SNMP Settings. It extends the DisplayPanel class.
 *
 */
public class SnmpEditPanel extends DisplayPanel {

    /** The serial version uid */
    private static final long serialVersionUID = 7383128320320799874L;

    /**
     * The column indices for the table displaying the current Trap
     * Destinations.
     */
    private static final int IPADDRESS_COLUMN = 0;
    private static final int PORT_COLUMN = 1;
    private static final int COMMUNITY_COLUMN = 2;

    /** The check box for enabling or disabling SNMP Traps */
    private JCheckBox _masterSwitchCheckbox = new JCheckBox("Master Switch");

    /** The fields portion of the panel used for entry */
    private EntryTextField _trapDestinationHostIpAddressValue;
    private EntryTextField _trapDestinationPortValue;
    private EntryTextField _trapDestinationCommunityValue;

    /** A reference to the DecimatorModel */
    private DecimatorModel _decimatorModel;

    /** The main handling buttons */
    private JButton _addButton = new JButton("Add >");
    private JButton _modifyButton = new JButton("< Modify");
    private JButton _deleteButton = new JButton("Delete");

    /**
     * The table and table model objects for the current Trap Destination items
     */
    private DefaultTableModel _dtm = new DefaultTableModel();
    private JTable _trapDestinationTable = new JTable(_dtm);

    /** The Test Trap and Show MIB Buttons */
    private JButton _testButton = new JButton("Send Test");
    private JButton _showMibButton = new JButton("Show MIB");

    /** The panel to contain all the different components */
    private JPanel _panel = new JPanel(new GridBagLayout());

    /** Establish a logger for the class */
    protected static Logger _logger = DecimatorLogger
            .getLogger(SnmpEditPanel.class.getName());

    /**
     * Constructs a SnmpEditPanel.
     *
     * @param title The tile for the menu item/panel.
     * @param leftParent A reference to the left button panel.
     * @param parent A reference to the parent panel.
     * @param decimatorController A reference to the DecimatorController.
     * @param decimatorModel A reference to the DecimatorModel.
     * @param rootSessionID The root session id for the decimator display.
     */
    public SnmpEditPanel(String title, DecimatorPanel leftParent,
            LayeredGridPanel parent, Decimator decimatorController,
            DecimatorModel decimatorModel, SessionId rootSessionID) {
        super(title, parent, decimatorController, decimatorModel
                .getDesiredSettings(), decimatorModel.getActualSettings(),
                rootSessionID);

        // Save a reference to the model
        _decimatorModel = decimatorModel;

        // Setup the panel -----------------------------------------------------

        // Initialize
        GridBagConstraints gbc = new GridBagConstraints();

        // Title label
        gbc = new GridBagConstraints();
        // _titleLabel, _xLabel, _centerPanel, _okButton and _layeredGridPanel come from
        // DisplayPanel. _okButton must exist before the EntryTextFields are built, because each
        // field is given a reference to it.
        _titleLabel.setText(title);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 5;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        _centerPanel.add(_titleLabel, gbc);

        // X Label
        gbc = new GridBagConstraints();
        gbc.gridx = 5;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        _centerPanel.add(_xLabel, gbc);

        // Master Switch
        gbc = new GridBagConstraints();
        _masterSwitchCheckbox.setOpaque(true);
        // A fully transparent background combined with opaque=true lets the parent's background
        // show through while the component still takes part in painting.
        _masterSwitchCheckbox.setBackground(new Color(0, 0, 0, 0));
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 6;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        _centerPanel.add(_masterSwitchCheckbox, gbc);

        // Add the item listeners to the master switch check box
        _masterSwitchCheckbox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only the sub-panel holding the destination editor is hidden; the settings
                // themselves stay in the table and are still saved by OK.
                if (_masterSwitchCheckbox.isSelected()) {
                    _panel.setVisible(true);
                } else {
                    _panel.setVisible(false);
                }
                // Showing or hiding _panel changes the GridBag layout of _centerPanel, so it must
                // be laid out and repainted again for the change to show.
                _centerPanel.invalidate();
                _centerPanel.revalidate();
                _centerPanel.repaint();
            }

        });

        // Disable / Enable Panel
        _panel.setOpaque(true);
        _panel.setBackground(new Color(0, 0, 0, 0));
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 6;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        _centerPanel.add(_panel, gbc);

        // Setup the fields portion of the panel
        gbc = new GridBagConstraints();

        // Trap Destination
        JLabel trapDestinationLabel = new JLabel("Trap Destination");
        trapDestinationLabel.setOpaque(true);
        trapDestinationLabel.setBackground(new Color(0, 0, 0, 0));
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(10, 5, 0, 5);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        _panel.add(trapDestinationLabel, gbc);

        // Host IP Address
        JLabel ipAddressLabel = new JLabel("IP Address :");
        ipAddressLabel.setOpaque(true);
        ipAddressLabel.setBackground(new Color(0, 0, 0, 0));
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 0);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        _panel.add(ipAddressLabel, gbc);
        // EntryTextField for IP Address
        _trapDestinationHostIpAddressValue = new EntryTextField(12,
                parent, _okButton);
        VirtualKeyboard.addMouseListenerToJTextComponent(
                _trapDestinationHostIpAddressValue);
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 0);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        _panel.add(_trapDestinationHostIpAddressValue, gbc);

        // Port
        JLabel portLabel = new JLabel("Port :");
        portLabel.setOpaque(true);
        portLabel.setBackground(new Color(0, 0, 0, 0));
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 0);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        _panel.add(portLabel, gbc);
        // EntryTextField for Port
        _trapDestinationPortValue = new EntryTextField(12,
                parent, _okButton);
        VirtualKeyboard.addMouseListenerToJTextComponent(
                _trapDestinationPortValue);
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 0, 0);
        _panel.add(_trapDestinationPortValue, gbc);

        // Community String
        JLabel communityLabel = new JLabel("Community :");
        communityLabel.setOpaque(true);
        communityLabel.setBackground(new Color(0, 0, 0, 0));
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 0);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        _panel.add(communityLabel, gbc);
        // EntryTextField for Community String
        _trapDestinationCommunityValue = new EntryTextField(12,
                parent, _okButton);
        VirtualKeyboard.addMouseListenerToJTextComponent(
                _trapDestinationCommunityValue);
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 0, 0);
        _panel.add(_trapDestinationCommunityValue, gbc);

        // Add/Modify/Delete Buttons
        gbc.gridx = 2;
        // The buttons are placed in column 2, starting back at the IP Address row (two rows above
        // the Community row), so there is one button beside each entry field.
        gbc.gridy -= 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 0);
        gbc.anchor = GridBagConstraints.CENTER;
        _panel.add(_addButton, gbc);
        gbc.gridx = 2;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 0);
        gbc.anchor = GridBagConstraints.CENTER;
        _panel.add(_modifyButton, gbc);
        gbc.gridx = 2;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 0);
        gbc.anchor = GridBagConstraints.CENTER;
        _panel.add(_deleteButton, gbc);

        // Current Trap Destinations Table
        JScrollPane trapDestinationScrollPane = new JScrollPane(
                _trapDestinationTable);
        trapDestinationScrollPane.setPreferredSize(new Dimension (350, 50));
        gbc.gridx = 3;
        // Goes back to the IP Address row so that the table spans the same three rows as the entry
        // fields.
        gbc.gridy -= 2;
        gbc.gridwidth = 2;
        gbc.gridheight = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(5, 5, 0, 0);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        _panel.add(trapDestinationScrollPane, gbc);
        // Add the columns to the table's column model
        _dtm.addColumn("IP Address");
        _dtm.addColumn("Port");
        _dtm.addColumn("Community");

        // Test Button and Show MIB Buttons
        gbc.gridx = 3;
        // The Test and Show MIB buttons are placed below the table, which starts at the IP Address
        // row and is three rows tall.
        gbc.gridy += 4;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 5, 0);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        _panel.add(_testButton, gbc);
        gbc.gridx = 4;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 5, 5, 0);
        _panel.add(_showMibButton, gbc);

        // Hide the panel from view on initialization
        _panel.setVisible(false);

        // Add the action listener to the Show Mib Button
        _showMibButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                extractMibToFile();
            }

        });

        // Add the OK Button ---------------------------------------------------
        gbc.gridx = 4;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 5, 5, 0);
        _centerPanel.add(_okButton, gbc);

        // Add the Action Listener for the OK Button, which stores the edited
        // settings in the SNMP model and hides the edit layer.
        _okButton.addActionListener(new ActionListener(){

            // The table is the single source of truth for the saved destinations: a new
            // TrapDestinations is built from every row and replaces the model's list as a whole,
            // so rows deleted in the table are dropped from the model. Nothing is written to the
            // model until OK is pressed.
            @Override
            public void actionPerformed(ActionEvent e) {
                // Get the snmpModel
                SnmpModel model =
                        _decimatorModel.getCarrierMonitorModel().getSnmpModel();

                // Create an empty trap destinations object
                TrapDestinations destinations = new TrapDestinations();

                // Extract each entry from the table and construct the
                // data fields
                for (int i = 0; i < _dtm.getRowCount(); ++i) {
                    // Get the data of the row
                    String ipAddress = _dtm.getValueAt(i, IPADDRESS_COLUMN)
                            .toString();
                    // Rows come from init(), the Add button or direct edits in the table, which
                    // leave a String in the cell, so the port is parsed from its string form.
                    int port = Integer.valueOf(
                            _dtm.getValueAt(i, PORT_COLUMN).toString());
                    String community = _dtm.getValueAt(i, COMMUNITY_COLUMN)
                            .toString();

                    // Create a new trap destination object based on the data
                    destinations.add(new TrapDestination(ipAddress, port,
                            community));
                }

                // Write all of the data to the model
                model.setMasterSwitchEnabled(
                        _masterSwitchCheckbox.isSelected());
                model.setTrapDestinations(destinations);

                _layeredGridPanel.hideEditLayer();
            }

        });

        // Add the button listener to the 'Add' Button
        _addButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Get all the values from the editor fields
                String ipAddress = _trapDestinationHostIpAddressValue.getText();
                // The port field is read as a number and truncated to an int, so an entry of 162.9
                // is stored as 162. The add is not validated, so a duplicate or empty IP address
                // or community is accepted as is.
                int port = _trapDestinationPortValue.getDouble().intValue();
                String community = _trapDestinationCommunityValue.getText();

                // Add the entry to the table
                _dtm.addRow(new Object [] { ipAddress, port, community });

                enableDisable();
            }

        });

        // Add the button listener to the 'Modify' Button
        _modifyButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                int selectedRow = _trapDestinationTable.getSelectedRow();

                if (selectedRow != -1) {
                    // Get the values for the selected row
                    String ipAddress =
                            _dtm.getValueAt(selectedRow, IPADDRESS_COLUMN)
                                .toString();
                    String port = _dtm.getValueAt(selectedRow, PORT_COLUMN)
                                .toString();
                    String community =
                            _dtm.getValueAt(selectedRow, COMMUNITY_COLUMN)
                                .toString();

                    // Set them to the appropriate editor fields
                    _trapDestinationHostIpAddressValue.setText(ipAddress);
                    _trapDestinationPortValue.setText(port);
                    _trapDestinationCommunityValue.setText(community);

                    // Remove the row from the table
                    _dtm.removeRow(selectedRow);
                    // DefaultTableModel.removeRow already notifies listeners, so this second
                    // notification repeats the deletion event for the same index.
                    _dtm.fireTableRowsDeleted(selectedRow, selectedRow);

                    enableDisable();
                }
            }

        });

        // Add the button listener to the 'Delete' Button
        _deleteButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                int selectedRow = _trapDestinationTable.getSelectedRow();

                // Delete the row
                if (selectedRow != -1) {
                    // Remove the row from the table
                    _dtm.removeRow(selectedRow);
                    _dtm.fireTableRowsDeleted(selectedRow, selectedRow);

                    enableDisable();
                }
            }

        });

        // Add the button listener to the 'Send Test' Button
        _testButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                int selectedRow = _trapDestinationTable.getSelectedRow();

                // Send the test trap alert
                if (selectedRow != -1) {
                    // Get the values for the selected row
                    String ipAddress =
                            _dtm.getValueAt(selectedRow, IPADDRESS_COLUMN)
                                .toString();
                    // Parses the port from its string form instead of casting, so this works
                    // whatever numeric type the cell holds.
                    int port = Integer.valueOf(
                            _dtm.getValueAt(selectedRow, PORT_COLUMN)
                                .toString());
                    String community =
                            _dtm.getValueAt(selectedRow, COMMUNITY_COLUMN)
                                .toString();

                    // Create a new trap destination
                    final TrapDestination trapDestination =
                            new TrapDestination(ipAddress, port, community);

                    // The test trap is sent on a separate thread so that network I/O does not
                    // block the Swing event thread. The destination is built before the thread
                    // starts and captured as a final local, so later table edits do not affect it.
                    new Thread() {

                        @Override
                        public void run() {
                            // Send the test trap
                            SnmpNotifier.sendTestTrap(trapDestination);
                        }
                    }.start();
                }
            }

        });

        // Add the table selection listener
        _trapDestinationTable.setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        _trapDestinationTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Enable/Disable the buttons accordingly
                enableDisable();
            }

        });

        // Enable / Disable the appropriate buttons based on initial selection
        enableDisable();
    }

    /**
     * Called prior to the panel being shown to the user, this init() method
     * initializes the panel to show the current SNMP settings.
     */
    @Override
    public void init() {
        // Get the snmpModel
        SnmpModel model =
                _decimatorModel.getCarrierMonitorModel().getSnmpModel();

        // Set the master switch check box value
        _masterSwitchCheckbox.setSelected(model.isMasterSwitchEnabled());

        // Clear out all the entries of the fields
        _trapDestinationHostIpAddressValue.setText("");
        // The port field is reset to 162, the standard SNMP trap port, while the IP address and
        // community fields start empty.
        _trapDestinationPortValue.setText(String.valueOf(162));
        _trapDestinationCommunityValue.setText("");

        // Clear out all the rows of the table model
        while (_dtm.getRowCount() > 0) {
            _dtm.removeRow(0);
        }

        // Extract all of the relevant settings from the model and use them
        // to populate the table
        TrapDestinations destinations = model.getTrapDestinations();
        ArrayList<TrapDestination> trapDestinations =
                destinations.getTrapDestinations();
        Object [] objs = null;
        for (TrapDestination destination : trapDestinations) {
            objs = new Object[3];
            objs[IPADDRESS_COLUMN] = destination.getIpAddress();
            // The port is stored as the model's value.
            objs[PORT_COLUMN] = destination.getPort();
            objs[COMMUNITY_COLUMN] = destination.getCommunity();
            _dtm.addRow(objs);
        }
    }

    @Override
    public void initializeFocus() {
        // The focus request is deferred to the event queue so that it runs after the panel has
        // become visible; a focus request on a component that is not yet shown has no effect.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                _trapDestinationHostIpAddressValue.requestFocus();
                _trapDestinationHostIpAddressValue.selectAll();
            }

        });
    }

    /**
     * Enables or disables the Modify, Delete and Send Test buttons based on
     * whether a table row is selected.
     */
    private void enableDisable() {
        // Enable Disable Delete, Modify, and Test Buttons
        boolean enable =
                (_trapDestinationTable.getSelectedRowCount() > 0)
                ? true : false;
        _modifyButton.setEnabled(enable);
        _deleteButton.setEnabled(enable);
        _testButton.setEnabled(enable);
    }

    /**
     * Prompts the user for a filename to save the MIB as and extracts it to
     * the file.
     */
    private void extractMibToFile() {
        // Locate the bundled MIB resource
        URL in = DecimatorPanel.class.getClassLoader().getResource(
                "com/pellevex/decimator/view/menu/carriermonitor/"
                + "sed_mib_decimator.my");

        BufferedReader br = null;
        BufferedWriter bw = null;

        // Prompt the user for a save location
        File file = FileSystemView.getFileSystemView().getHomeDirectory();
        JFileChooser fc = new JFileChooser(file);
        VirtualKeyboard.addMouseListenerToJFileChooser(fc);
        fc.setDialogTitle("Save MIB to File");
        // If the dialog is cancelled or closed, nothing is written.
        int returnVal = fc.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
            // Make sure a file was selected
            if (file == null) {
                return;
            }

            // Write out the contents of the MIB file
            try {
                // The writer is opened first, so an existing file at the chosen path is truncated
                // even if reading the resource then fails.
                bw = new BufferedWriter(new FileWriter(file));
                br = new BufferedReader(new InputStreamReader(in.openStream()));

                // Get the line separator of the platform
                String lineSeparator = System.getProperty("line.separator");

                String s;
                // The file is copied line by line and rewritten with the platform's line
                // separator, so its line endings can differ from those in the bundled resource.
                while ((s = br.readLine()) != null) {
                    bw.write(s);
                    bw.write(lineSeparator);
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this,
                        "Failed to save.\nReason: " + e.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) { }
                }
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) { }
                }
            }
        }
    }

}

/*
 * Builds a new carrier monitor measurement from a name, the current desired settings and three
 * information cards. A combo box switches which card (analyses, notifications or state) occupies
 * row 3 of the center panel. The listener and `init` share `_cardShown` and `_cardMap`. On OK, the
 * name is checked for length and uniqueness and the span is checked against the max span. A
 * `Settings` built from the desired settings then gets the actual RBW and is combined with the
 * analysis card's bandwidth data and analysis list and the notification card's types into a
 * `Measurement` added to the measurement model. `init` clears the name, rebuilds the state card
 * and resets the analysis card before each showing.
 */
package com.pellevex.decimator.view.menu.carriermonitor;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.EmailNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.SnmpNotificationType;
import com.pellevex.decimator.model.settings.MaxSpan;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.carriermonitor.MeasurementCardName;
import com.pellevex.decimator.view.carriermonitor.MeasurementCardNameListCellRenderer;
import com.pellevex.decimator.view.carriermonitor.OverrideCarrierBandwidthData;
import com.pellevex.decimator.view.carriermonitor.cards.AnalysisCard;
import com.pellevex.decimator.view.carriermonitor.cards.AnalysisInputPanel;
import com.pellevex.decimator.view.carriermonitor.cards.CardBuilder;
import com.pellevex.decimator.view.carriermonitor.cards.NotificationsCard;
import com.pellevex.decimator.view.menu.DisplayPanel;
import com.pellevex.decimator.view.menu.EntryTextField;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class NewMeasurementEditPanel extends DisplayPanel
{
    private static final long serialVersionUID = 7383128320320799874L;

    /**
     * Desired setting input field.
     */
    protected EntryTextField _desiredValue;

    /**
     * Actual setting label.
     */
    protected JLabel _actualValue;

    /**
     * Decimator display panel.
     */
    private DecimatorPanel _decimatorPanel;
    
    /**
     * Decimator model.
     */
    private DecimatorModel _decimatorModel;
    
    /**
     * The currently displayed information card.
     */
    private JPanel _cardShown = null;
    
    /**
     * Analysis card.
     */
    private final AnalysisCard _analysisCard;
    
    /**
     * Notifications card.
     */
    private final NotificationsCard _notificationsCard;
    
    /**
     * State card.
     */
    private JPanel _stateCard;

    /**
     * Constants.
     */
    private static final String ANALYSES = MeasurementCardName.ANALYSES.toString();
    /**
     * These enum strings serve both as combo box items and as `_cardMap` keys, so the item from an
     * item event finds its card directly.
     */
    private static final String NOTIFICATIONS = MeasurementCardName.NOTIFICATIONS.toString();
    private static final String STATE = MeasurementCardName.STATE.toString();

    /**
     * Map from card names to information cards.
     */
    final HashMap <String, JPanel> _cardMap = new HashMap<String, JPanel>();
    
    /**
     * Card names.
     */
    private String[] _comboBoxItems = {ANALYSES, NOTIFICATIONS, STATE};
    
    /**
     * Information card selector.
     */
    private JComboBox _cb = new JComboBox(_comboBoxItems);

    /**
     * Creates an instance of NewMeasurementEditPanel.
     *
     * @param name Display name.
     * @param decimatorPanel Decimator control panel.
     * @param layeredGridPanel Panel to swap controls in and out of.
     * @param decimator Access to underlying Java classes.  Needed by parent class.
     * @param decimatorModel Model of Decimator state.
     * @param sessionId ID of session panel is a part of.
     */
    public NewMeasurementEditPanel(String name, DecimatorPanel decimatorPanel, LayeredGridPanel layeredGridPanel, Decimator decimator, DecimatorModel decimatorModel, SessionId sessionId)
    {
        super(name, layeredGridPanel, decimator, decimatorModel.getDesiredSettings(), decimatorModel.getActualSettings(), sessionId);

        // The custom renderer controls how the card names are drawn in the list.
        _cb.setRenderer(new MeasurementCardNameListCellRenderer());
        _decimatorPanel = decimatorPanel;
        _decimatorModel = decimatorModel;

        // Center panel config
        GridBagConstraints gbc = new GridBagConstraints();

        // Label
        JLabel desiredLabel = new JLabel("Name :");
        desiredLabel.setOpaque(true);
        desiredLabel.setBackground(new Color(0,0,0,0));
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        _centerPanel.add(desiredLabel, gbc);

        // Name value
        _desiredValue = new EntryTextField(15, layeredGridPanel, _okButton);
        VirtualKeyboard.addMouseListenerToJTextComponent(_desiredValue);
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        _centerPanel.add(_desiredValue, gbc);
        
        // List
        _cb.setEditable(false);

        // `JComboBox` fires a deselect event for the old item and then a select event for the new
        // one. This handler runs for both: going from analyses to state, it first re-adds the
        // analyses card, then swaps it for the state card. The last event decides which card stays
        // shown.
        _cb.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Remove displayed card.
                if(_cardShown != null)
                {
                    _centerPanel.remove(_cardShown);
                }

                // Determine which card to display.
                String itemSelected = (String) e.getItem();
                // Because `init` replaces the STATE entry, this lookup returns the newest state
                // card.
                JPanel card = _cardMap.get(itemSelected);

                // Display card.
                GridBagConstraints tmpGbc = new GridBagConstraints();
                tmpGbc.gridy = 3;
                tmpGbc.gridx = 0;
                tmpGbc.gridwidth = 3;
                tmpGbc.gridheight = 1;
                tmpGbc.insets = new Insets(5, 5, 5, 5);
                tmpGbc.anchor = GridBagConstraints.WEST;
                tmpGbc.fill = GridBagConstraints.BOTH;
                _centerPanel.add(card, tmpGbc);
                // The card is remembered so the next change can remove it before adding another in
                // the same cell.
                _cardShown = card;

                // Adding and removing children requires a relayout, and the repaint clears
                // whatever the removed card left behind.
                _centerPanel.invalidate();
                _centerPanel.revalidate();
                _centerPanel.repaint();
            }
        });


        // Combo box panel
        gbc.gridy++;
        // After the increment, `gridy` is 2, placing the combo box between the name row (1) and
        // the card row (3).
        gbc.gridx = 0;
        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        _centerPanel.add(_cb, gbc);

        // Information Cards
        _analysisCard = CardBuilder.buildAnalysesCard(decimatorModel, null);
        // The analyses and notifications cards are built once and reused across showings; only the
        // state card is rebuilt, in `init`.
        _notificationsCard = CardBuilder.buildNotificationsCard(null);
        _stateCard = CardBuilder.buildStateCard(decimatorModel, decimatorModel.getDesiredSettings());

        // Add cards to a map
        _cardMap.put(ANALYSES, _analysisCard);
        _cardMap.put(NOTIFICATIONS, _notificationsCard);
        _cardMap.put(STATE, _stateCard);

        // Display analysis card by default
        gbc.gridy = 3;
        gbc.gridx = 0;
        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        // The analysis card is added directly so a card is visible before any combo event.
        // Recording it in `_cardShown` lets the first switch remove it.
        _centerPanel.add(_analysisCard, gbc);
        _cardShown = _analysisCard;

        // Ok button
        GridBagConstraints tmp_gbc = new GridBagConstraints();
        tmp_gbc.gridx = 2;
        // The OK button sits right-aligned in row 4, column 2, below the card area.
        tmp_gbc.gridy = 4;
        tmp_gbc.gridwidth = 1;
        tmp_gbc.gridheight = 1;
        tmp_gbc.insets = new Insets(0, 0, 5, 5);
        tmp_gbc.anchor = GridBagConstraints.EAST;
        tmp_gbc.fill = GridBagConstraints.NONE;
        _centerPanel.add(_okButton, tmp_gbc);        

        _okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                String mname;
                // Trimming makes a name of only spaces count as empty.
                mname = _desiredValue.getText().trim();
                if(mname != null && mname.length() > 0)
                {
                    // Names of 1 to 254 characters, measured after trimming, pass this check.
                    if(mname.length() < 255)
                    {
                        // A name already known to the measurement model is rejected with an error
                        // on the field.
                        if(_decimatorModel.getCarrierMonitorModel().getMeasurementModel().measurementExists(mname) == false)
                        {
                            // Assume all is well until we find otherwise.
                            boolean proceed = true;

                            // Ensure measurement span does not exceed max span
                            Settings desiredSettings = _decimatorModel.getDesiredSettings();
                            Span span = (Span) desiredSettings.getSetting(SettingKey.SPAN);
                            MaxSpan maxSpan = (MaxSpan) desiredSettings.getSetting(SettingKey.MAX_SPAN);
                            // The comparison is in Hz and allows equality: a span exactly equal to
                            // the max span passes.
                            if(span.getValueHz() <= maxSpan.getValueHz())
                            {
                                // Desired measurement settings
                                Settings dmSettings = new Settings(desiredSettings);
                                
                                // Set RBW.
                                Rbw rbw =(Rbw) _decimatorModel.getActualSettings().getSetting(SettingKey.RBW); 
                                // The new `Settings`, built from the desired settings, takes its
                                // RBW from the actual settings, which are the values currently in
                                // effect.
                                dmSettings.setSetting(rbw, false);

                                // Get override carrier bandwidth data.
                                OverrideCarrierBandwidthData carrierBandwidth = _analysisCard.validateOverrideCarrierBandwidthData();
                                // Invalid override bandwidth data sets `proceed` to false. No
                                // measurement is added and the edit layer stays open.
                                proceed = carrierBandwidth.isValid();											

                                if(proceed == true)
                                {
                                    // Analysis data
                                    ArrayList analysisList = _analysisCard.getAnalysisList();

                                    // Get notifications selections
                                    EmailNotificationType enType = _notificationsCard.getEmailNotificationType();
                                    SnmpNotificationType snType = _notificationsCard.getSnmpNotificationType();

                                    // Create measurement.
                                    Measurement measurement = new Measurement(mname, dmSettings, carrierBandwidth.isOverrideSpan(), carrierBandwidth.getCarrierBandwidth(), analysisList, enType, snType);
                                    // The measurement bundles the name, settings, override flag
                                    // and bandwidth, the analysis list, and both notification
                                    // types.
                                    _decimatorModel.getCarrierMonitorModel().getMeasurementModel().addMeasurement(measurement);
                                }
                            }
                            else
                            {
                                // `proceed` was set to true and is only changed inside the span
                                // branch. So after this dialog closes, the check below still hides
                                // the edit layer.
                                JOptionPane.showMessageDialog(_decimatorPanel, "A measurement must have a span less than " + maxSpan.getValueMHz() + " " + maxSpan.getFrequencyUnit() + "."); 
                            }

                            // The edit layer closes after a measurement is added, or after the
                            // span dialog. It stays open only when the bandwidth data is invalid.
                            if(proceed == true)
                            {
                                _layeredGridPanel.hideEditLayer();
                            }
                        }
                        else
                        {
                            // Each `setError` in this chain leaves the panel open so the user can
                            // correct the name.
                            _desiredValue.setError("Measurement with that name already exists");
                        }
                    }
                    else
                    {
                        _desiredValue.setError("Measurement name must be less that 255 characters");
                    }
                }
                else
                {
                    _desiredValue.setError("Measurement needs to have a name");
                }
            }
        });
    }

    /**
     * Initialize panel.
     */
    public void init()
    {
        // Returns the name field to the valid state after any `setError` from an earlier attempt.
        _desiredValue.setValid();
        _desiredValue.setText("");

        // The state card is rebuilt from the desired settings as they stand when the panel opens.
        // It is stored back in the map so the combo listener shows this new card.
        _stateCard = CardBuilder.buildStateCard(_decimatorModel, _decimatorModel.getDesiredSettings());
        _cardMap.put(STATE, _stateCard);

        // Reset the analysis card
        _analysisCard.reset();

        // Start displaying the default labels in the analyses panels.
        for(AnalysisInputPanel analysisInputPanel : _analysisCard.getAnalysisPanelList())
        {
            // After the reset, each analysis input panel refreshes its default labels.
            analysisInputPanel.updateDefaultLabels();
        }

        // Display the analysis card 
        _cb.setSelectedItem(ANALYSES);
    }

    /**
     * Initialize focus.
     */
    public void initializeFocus()
    {
        // Deferred with `invokeLater` so focus and the virtual keyboard apply after the panel is
        // shown.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                _desiredValue.requestFocus();
                _desiredValue.selectAll();
                VirtualKeyboard.showVirtualKeyboard(_desiredValue);
            }
        });
    }
}

package com.pellevex.decimator.view.menu.trace;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.TraceMemoryModel;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.DisplayPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/**
 * Shows the current settings which were used to capture to data for the
 * memory trace.
 */
public class TraceSettingsDisplayPanel extends DisplayPanel
{
    /**
     * Read-only panel, so commit has nothing to apply.
     */
    private static final long serialVersionUID = 5315387657542095021L;

    /**
     * The label containing the settings required to capture the trace.
     */
    private JLabel _settingsLabel = new JLabel();

    /**
     * The DecimatorModel that holds all of the user maintained data for
     * this class.
     */
    private DecimatorModel _decimatorModel;

    /**
     * The index of the trace.
     */
    private int _traceIndex;

    /**
     * Shows the current settings which were used to capture to data for the
     * memory trace.
     * 
     * @param inTitle
     *      The title to be displayed on top of the menu.
     * @param inLayeredGridPanel
     *      The LayeredGridPanel to be used.
     * @param inDecimatorController
     *      The instance of the Decimator.
     * @param inDecimatorModel
     *      The model holding all of the data.
     * @param inCancelSettings
     *      The settings present upon launch of the HTML viewer. Any changes to
     *      the settings will be reverted to this.
     * @param inRevertSettings
     *      The settings present when the Cancel button was pressed. Any changes
     *      to the settings will be reverted to this.
     * @param inSessionId
     *      The unique ID for this session of the HTML viewer.
     * @param inTraceIndex
     *      The index of the trace.
     */
    @SuppressWarnings("serial")
    public TraceSettingsDisplayPanel(
        String inTitle,
        LayeredGridPanel inLayeredGridPanel,
        Decimator inDecimatorController,
        DecimatorModel inDecimatorModel,
        Settings inCancelSettings,
        Settings inRevertSettings,
        SessionId inSessionId,
        int inTraceIndex)
    {
        super(inTitle,
              inLayeredGridPanel,
              inDecimatorController,
              inCancelSettings,
              inRevertSettings,
              inSessionId);

        _decimatorModel = inDecimatorModel;
        _traceIndex = inTraceIndex;

        GridBagConstraints gbc = new GridBagConstraints();
        // A transparent background lets the layered grid show through behind the label.
        _settingsLabel.setOpaque(false);
        _settingsLabel.setBackground(new Color(0,0,0,0));
        gbc.insets = new Insets(5,5,5,5);
        gbc.gridx = 0;
        // Row 1 spans three columns, matching the other display panels so the content sits below
        // the parent's row 0.
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        gbc.gridheight = 2;
        _centerPanel.add(_settingsLabel, gbc);

        _okButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // OK only closes the layer, because nothing here is editable.
                    _layeredGridPanel.hideEditLayer();
                }
            });
    }

    /**
     * This method initializes the component.
     */
    public void init()
    {
        TraceMemoryModel traceMemoryModel =
                _decimatorModel.getTraceModel().getTraceMemoryModel(_traceIndex);
        Settings settings = traceMemoryModel.getSettings();

        // Settings are null until a capture has been stored in this memory slot.
        if(settings == null)
        {
            _settingsLabel.setText("No trace captured.");
        }
        else
        {
            // The text is HTML, which JLabel renders as a table.
            _settingsLabel.setText(settings.toHtmlTable());
        }
    }

    /**
     * The commit method is called to push the data maintained in this screen to
     * the rest of the 'system'.
     */
    public void commit()
    {
        // Nothing to commit.
    }
}

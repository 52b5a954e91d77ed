package com.pellevex.decimator.view.menu.trace;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.ColorCfg;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.DisplayPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

/**
 * The TraceColorEditPanel is responsible for the ability to change the
 * color of a trace.
 */
public class TraceColorEditPanel extends DisplayPanel
{
    private static final long serialVersionUID = 7490792851090783171L;

    /**
     * The JColorChooser used to change the color.
     */
    protected JColorChooser _chooser = new JColorChooser();

    /**
     * When the OK button is pressed this ActionListener is fired.
     */
    protected ActionListener _actionListener = new ActionListener()
    {
        // Only OK applies the colour. Closing the panel any other way leaves _colorCfg unchanged.
        public void actionPerformed(ActionEvent e)
        {
            Color color = _chooser.getColor();
            // This mutates the ColorCfg passed in, which is shared with the model's trace, so the
            // change takes effect before the event fires.
            _colorCfg.setColor(color);
            _decimatorModel.fireTraceChanged();
            _layeredGridPanel.hideEditLayer();
        }
    };

    /**
     * The DecimatorModel that holds all of the user maintained data for
     * this class.
     */
    protected DecimatorModel _decimatorModel = null;

    /**
     * The ColorCfg needing to be modified.
     */
    protected ColorCfg _colorCfg;
    
    /**
     * The TraceColorEditPanel is responsible for the ability to change
     * the color of a trace.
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
     * @param inColorCfg
     *      The color of the trace being changed.
     */
    public TraceColorEditPanel(
        String inTitle,
        LayeredGridPanel inLayeredGridPanel,
        Decimator inDecimatorController,
        DecimatorModel inDecimatorModel,
        Settings inCancelSettings,
        Settings inRevertSettings,
        SessionId inSessionId,
        ColorCfg inColorCfg)
    {
        super(inTitle,
              inLayeredGridPanel,
              inDecimatorController,
              inCancelSettings,
              inRevertSettings,
              inSessionId);

        _decimatorModel = inDecimatorModel;
        _colorCfg = inColorCfg;

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        gbc.gridheight = 2;
        gbc.insets = new Insets(5,5,5,5);
        gbc.fill = GridBagConstraints.BOTH;
        // Row 1, spanning three columns, places the chooser under whatever the parent puts in row
        // 0.
        _centerPanel.add(_chooser, gbc);

        _okButton.addActionListener(_actionListener);
    }

    /**
     * This method initializes the component.
     */
    public void init()
    {
        Color color = _colorCfg.getColor();
        // Each init reloads the stored colour, so a choice abandoned earlier does not carry over.
        _chooser.setColor(color);
    }
}

package com.pellevex.decimator.view.menu.trace;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.TraceCfg;
import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

/**
 * The TraceThicknessEditPanel allows the user to choose the thickness of
 * a single trace.
 */
public class TraceThicknessEditPanel extends ComboBoxEditPanel
{
    private static final long serialVersionUID = -3676939494833359067L;

    /**
     * The DecimatorModel that holds all of the user maintained data for
     * this class.
     */
    private DecimatorModel _decimatorModel;

    /**
     * The settings object containing the thickness of the trace.
     */
    private TraceCfg _traceCfg;
    
    /**
     * The TraceThicknessEditPanel allows the user to choose the thickness of
     * a single trace.
     * 
     * @param inTitle
     *      The title to be displayed in the border of the dialog.
     * @param inDecimatorController
     *      The instance of the Decimator.
     * @param inDecimatorModel
     *      The model holding the data.
     * @param inCancelSettings
     *      The settings present upon launch of the HTML viewer. Any changes to
     *      the settings will be reverted to this.
     * @param inRevertSettings
     *      The settings present when the Cancel button was pressed. Any changes
     *      to the settings will be reverted to this.
     * @param inSessionId
     *      The unique ID for this session of the HTML viewer.
     * @param inTraceCfg
     *      The TraceCfg containing the thickness of the trace.
     */
    public TraceThicknessEditPanel(
        String inTitle,
        Decimator inDecimatorController,
        DecimatorModel inDecimatorModel,
        Settings inCancelSettings,
        Settings inRevertSettings,
        SessionId inSessionId,
        TraceCfg inTraceCfg)
    {
        // The combo box is created by the parent, so items are added after this call.
        super(inTitle,
              inDecimatorController,
              inCancelSettings,
              inRevertSettings,
              inSessionId);

        _decimatorModel = inDecimatorModel;
        _traceCfg = inTraceCfg;

        // Five fixed thickness choices, shown in ascending order.
        _desiredCombobox.addItem(TraceThickness.ONE);
        _desiredCombobox.addItem(TraceThickness.TWO);
        _desiredCombobox.addItem(TraceThickness.THREE);
        _desiredCombobox.addItem(TraceThickness.FOUR);
        _desiredCombobox.addItem(TraceThickness.FIVE);
    }

    /**
     * This method initializes the component.
     */
    public void init()
    {
        // The thickness is read from the shared TraceCfg each time, so the panel always opens on
        // the current value.
        TraceThickness traceThickness = _traceCfg.getThickness();

        // We need to remove the ActionListener so we don't have the
        // Controller issue the value set with every change set.
        removeCommitActionListener();
        // Without detaching the listener, this programmatic selection would commit and fire a
        // trace change.
        _desiredCombobox.setSelectedItem(traceThickness);
        addCommitActionListener();
    }

    /**
     * The commit method is called to push the data maintained in this screen to
     * the rest of the 'system'.
     */
    public void commit()
    {
        TraceThickness traceThickness = 
            (TraceThickness) _desiredCombobox.getSelectedItem();

        // This writes into the TraceCfg shared with the model. The trace is redrawn only once
        // fireTraceChanged runs.
        _traceCfg.setThickness(traceThickness);

        _decimatorModel.fireTraceChanged();
    }
}

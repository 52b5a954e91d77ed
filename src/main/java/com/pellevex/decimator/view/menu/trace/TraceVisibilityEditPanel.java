package com.pellevex.decimator.view.menu.trace;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.TraceCfg;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

/**
 * The TraceVisibilityEditPanel allows the user to choose to hide or show
 * a single trace.
 */
public class TraceVisibilityEditPanel extends ComboBoxEditPanel
{
    private static final long serialVersionUID = 8013892582271249362L;

    /**
     * The DecimatorModel that holds all of the user maintained data for
     * this class.
     */
    private DecimatorModel _decimatorModel;

    /**
     * The settings object containing the visibility of the trace.
     */
    private TraceCfg _traceCfg;
    
    /**
     * The TraceVisibilityEditPanel allows the user to choose to hide or show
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
     *      The TraceCfg containing the visibility of the trace.
     */
    public TraceVisibilityEditPanel(
        String inTitle,
        Decimator inDecimatorController,
        DecimatorModel inDecimatorModel,
        Settings inCancelSettings,
        Settings inRevertSettings,
        SessionId inSessionId,
        TraceCfg inTraceCfg)
    {
        super(inTitle,
              inDecimatorController,
              inCancelSettings,
              inRevertSettings,
              inSessionId);

        _decimatorModel = inDecimatorModel;
        _traceCfg = inTraceCfg;

        // SHOW is added first, so it is the first entry in the list.
        _desiredCombobox.addItem(TraceVisibility.SHOW);
        _desiredCombobox.addItem(TraceVisibility.HIDE);
    }

    /**
     * This method initializes the component.
     */
    public void init()
    {
        TraceVisibility traceVisibility = _traceCfg.getVisible();

        // We need to remove the ActionListener so we don't have the
        // Controller issue the value set with every change set.
        removeCommitActionListener();
        // The listener is removed for the duration so that loading the value does not trigger
        // commit.
        _desiredCombobox.setSelectedItem(traceVisibility);
        addCommitActionListener();
    }

    /**
     * The commit method is called to push the data maintained in this screen to
     * the rest of the 'system'.
     */
    public void commit()
    {
        // The cast holds because the list holds only TraceVisibility values.
        TraceVisibility traceVisibility = 
            (TraceVisibility) _desiredCombobox.getSelectedItem();

        _traceCfg.setVisible(traceVisibility);

        // The TraceCfg is changed in place, so this event is what makes the display hide or show
        // the trace.
        _decimatorModel.fireTraceChanged();
    }
}

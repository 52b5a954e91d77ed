package com.pellevex.decimator.view.menu.trace;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.AmplitudeRendering;
import com.pellevex.decimator.model.trace.TraceMemoryModel;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

/**
 * The TraceAmplitudeRenderingEditPanel is responsible for controlling the
 * editing of the Amplitude Rendering of a single memory trace.
 */
public class TraceAmplitudeRenderingEditPanel extends ComboBoxEditPanel
{
    private static final long serialVersionUID = 9152049899352914819L;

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
     * The TraceAmplitudeRenderingEditPanel is responsible for controlling the
     * editing of the Amplitude Rendering of a single memory trace.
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
     */
    public TraceAmplitudeRenderingEditPanel(
        String inTitle,
        Decimator inDecimatorController,
        DecimatorModel inDecimatorModel,
        Settings inCancelSettings,
        Settings inRevertSettings,
        SessionId inSessionId,
        int inTraceIndex)
    {
        // The parent builds _desiredCombobox, so items can only be added after this call.
        super(inTitle,
              inDecimatorController,
              inCancelSettings,
              inRevertSettings,
              inSessionId);

        _decimatorModel = inDecimatorModel;
        _traceIndex = inTraceIndex;

        // The order added here is the order the user sees in the list.
        _desiredCombobox.addItem(AmplitudeRendering.OVERLAY);
        _desiredCombobox.addItem(AmplitudeRendering.TO_SCALE);
    }

    /**
     * This method initializes the component.
     */
    public void init()
    {
        // The index must be valid for the trace memory model. The reloader uses indexes 0 to 3.
        TraceMemoryModel traceMemoryModel =
                _decimatorModel.getTraceModel().getTraceMemoryModel(_traceIndex);
        AmplitudeRendering amplitudeRendering =
                traceMemoryModel.getAmplitudeRendering();

        // We need to remove the ActionListener so we don't have the
        // Controller issue the value set with every change set.
        removeCommitActionListener();
        // Setting the selection with the listener attached would commit the stored value back and
        // fire a change just from opening the panel.
        _desiredCombobox.setSelectedItem(amplitudeRendering);
        addCommitActionListener();
    }

    /**
     * The commit method is called to push the data maintained in this screen to
     * the rest of the 'system'.
     */
    public void commit()
    {
        // The cast holds because only AmplitudeRendering values are ever added to the combo box.
        AmplitudeRendering amplitudeRendering = 
            (AmplitudeRendering) _desiredCombobox.getSelectedItem();

        TraceMemoryModel traceMemoryModel =
            _decimatorModel.getTraceModel().getTraceMemoryModel(_traceIndex);
        traceMemoryModel.setAmplitudeRendering(amplitudeRendering);

        // The model is changed in place, so listeners only redraw when this event fires.
        _decimatorModel.fireTraceChanged();
    }
}

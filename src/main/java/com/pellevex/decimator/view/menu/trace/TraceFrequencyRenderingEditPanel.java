package com.pellevex.decimator.view.menu.trace;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.FrequencyRendering;
import com.pellevex.decimator.model.trace.TraceMemoryModel;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

/**
 * The TraceFrequencyRenderingEditPanel is responsible for controlling the
 * editing of the Frequency Rendering of a single memory trace.
 */
public class TraceFrequencyRenderingEditPanel extends ComboBoxEditPanel
{
    private static final long serialVersionUID = -3821030748369956388L;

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
     * The TraceFrequencyRenderingEditPanel is responsible for controlling the
     * editing of the Frequency Rendering of a single memory trace.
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
    public TraceFrequencyRenderingEditPanel(
        String inTitle,
        Decimator inDecimatorController,
        DecimatorModel inDecimatorModel,
        Settings inCancelSettings,
        Settings inRevertSettings,
        SessionId inSessionId,
        int inTraceIndex)
    {
        // _desiredCombobox exists only after the parent constructor, so items are added
        // afterwards.
        super(inTitle,
              inDecimatorController,
              inCancelSettings,
              inRevertSettings,
              inSessionId);

        _decimatorModel = inDecimatorModel;
        _traceIndex = inTraceIndex;

        // Three choices in fixed display order. A value stored in the model that is missing from
        // this list would not be selected.
        _desiredCombobox.addItem(FrequencyRendering.OVERLAY);
        _desiredCombobox.addItem(FrequencyRendering.ABSOLUTE);
        _desiredCombobox.addItem(FrequencyRendering.SHIFTED);
    }

    /**
     * This method initializes the component.
     */
    public void init()
    {
        TraceMemoryModel traceMemoryModel =
                _decimatorModel.getTraceModel().getTraceMemoryModel(_traceIndex);
        FrequencyRendering frequencyRendering =
            traceMemoryModel.getFrequencyRendering();

        // We need to remove the ActionListener so we don't have the
        // Controller issue the value set with every change set.
        removeCommitActionListener();
        // The commit listener is detached so that loading the current value does not call commit
        // and fire a trace change.
        _desiredCombobox.setSelectedItem(frequencyRendering);
        addCommitActionListener();
    }

    /**
     * The commit method is called to push the data maintained in this screen to
     * the rest of the 'system'.
     */
    public void commit()
    {
        // The cast holds because only FrequencyRendering values are added to this combo box.
        FrequencyRendering frequencyRendering = 
            (FrequencyRendering) _desiredCombobox.getSelectedItem();

        TraceMemoryModel traceMemoryModel =
            _decimatorModel.getTraceModel().getTraceMemoryModel(_traceIndex);
        traceMemoryModel.setFrequencyRendering(frequencyRendering);

        // Required because the memory model is mutated directly and views learn of it only through
        // this event.
        _decimatorModel.fireTraceChanged();
    }
}

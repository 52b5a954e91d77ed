/*
 * Edit panel that lets the user pick a reference line's trace thickness from a combo box of five
 * values. init loads the current thickness from the shared RefLineCfg into the combo, and commit
 * writes the chosen value back to that same object and asks the model to redraw the trace, without
 * going through the decimator.
 */
package com.pellevex.decimator.view.menu.amplitude;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.refline.RefLineCfg;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

public class RefLineThicknessEditPanel extends ComboBoxEditPanel
{
    private static final long serialVersionUID = -3676939494833359067L;
    private DecimatorModel _decimatorModel;
    private RefLineCfg _refLineCfg;

    public RefLineThicknessEditPanel(String name, Decimator decimator, DecimatorModel decimatorModel,
            Settings desiredSettings, Settings actualSettings, SessionId sessionId, RefLineCfg refLineCfg)
    {
        super(name, decimator, desiredSettings, actualSettings, sessionId);
        _decimatorModel = decimatorModel;
        _refLineCfg = refLineCfg;

        // configure possible values for the combo box.
        this._desiredCombobox.addItem(TraceThickness.ONE);
        this._desiredCombobox.addItem(TraceThickness.TWO);
        this._desiredCombobox.addItem(TraceThickness.THREE);
        this._desiredCombobox.addItem(TraceThickness.FOUR);
        this._desiredCombobox.addItem(TraceThickness.FIVE);        
    }

    public void init()
    {
        TraceThickness traceThickness = _refLineCfg.getThickness();
        // JComboBox.setSelectedItem fires action events, so the commit listener is detached while
        // the stored value is loaded; otherwise opening the panel would write the same value back
        // and fire a redundant trace change.
        removeCommitActionListener();
        this._desiredCombobox.setSelectedItem(traceThickness);
        addCommitActionListener();
    }

    public void commit()
    {
        TraceThickness desiredTraceThickness = (TraceThickness) this._desiredCombobox.getSelectedItem();
        _refLineCfg.setThickness(desiredTraceThickness);

        // show change in amplitude trace
        _decimatorModel.fireTraceChanged();
    }
}

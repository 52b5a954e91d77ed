/*
 * Edit panel for showing or hiding a reference line: init copies the RefLineCfg visibility into a
 * SHOW/HIDE combo box, and commit stores the selection back into that RefLineCfg and fires a trace
 * change so the amplitude trace repaints.
 */
package com.pellevex.decimator.view.menu.amplitude;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.refline.RefLineCfg;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

public class RefLineVisibilityEditPanel extends ComboBoxEditPanel
{
    private static final long serialVersionUID = 8013892582271249362L;
    private DecimatorModel _decimatorModel;
    private RefLineCfg _refLineCfg;
    
    public RefLineVisibilityEditPanel(String name, Decimator decimator, DecimatorModel decimatorModel,
            Settings desiredSettings, Settings actualSettings, SessionId sessionId, RefLineCfg refLineCfg)
    {
        super(name, decimator, desiredSettings, actualSettings, sessionId);
        _decimatorModel = decimatorModel;
        _refLineCfg = refLineCfg;

        // configure possible values for the combo box.
        this._desiredCombobox.addItem(TraceVisibility.SHOW);
        this._desiredCombobox.addItem(TraceVisibility.HIDE);
    }

    public void init()
    {
        TraceVisibility visible = _refLineCfg.getVisible();
        // The listener is removed around setSelectedItem because that call fires action events,
        // which would otherwise commit the unchanged value during init.
        removeCommitActionListener();
        this._desiredCombobox.setSelectedItem(visible);
        addCommitActionListener();
    }

    public void commit()
    {
        // The cast holds because only TraceVisibility items are added to this combo.
        TraceVisibility desiredVisible = (TraceVisibility) this._desiredCombobox.getSelectedItem();
        _refLineCfg.setVisible(desiredVisible);

        // show change in amplitude trace
        _decimatorModel.fireTraceChanged();
    }
}

/*
 * Lets the user pick the overview mode: Off, full span, or one of eight saved states. On commit,
 * Off is only stored as the desired setting. Full span is stored and sent to the Decimator along
 * with the current overview state. A numbered state is handled the same way, but only if its slot
 * in the overview state model holds settings; otherwise the choice is reverted and a dialog
 * reports it.
 */
package com.pellevex.decimator.view.menu.overview;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.OverviewMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.view.menu.ComboBoxEditPanel;

import javax.swing.JOptionPane;

public class OverviewModeEditPanel extends ComboBoxEditPanel
{
	private static final long serialVersionUID = 1L;

	private DecimatorModel _decimatorModel;

	public OverviewModeEditPanel(String name, Decimator decimator, Settings desiredSettings, Settings actualSettings, DecimatorModel decimatorModel, SessionId sessionId)
	{
		super(name, decimator, desiredSettings, actualSettings, sessionId);
		
		_decimatorModel = decimatorModel;

		_desiredCombobox.addItem(OverviewMode.OFF);
		_desiredCombobox.addItem(OverviewMode.ON_FULL_SPAN);
		_desiredCombobox.addItem(OverviewMode.ON_1);
		_desiredCombobox.addItem(OverviewMode.ON_2);
		_desiredCombobox.addItem(OverviewMode.ON_3);
		_desiredCombobox.addItem(OverviewMode.ON_4);
		_desiredCombobox.addItem(OverviewMode.ON_5);
		_desiredCombobox.addItem(OverviewMode.ON_6);
		_desiredCombobox.addItem(OverviewMode.ON_7);
		_desiredCombobox.addItem(OverviewMode.ON_8);
	}

	@Override
	public void init()
	{
		OverviewMode setting = (OverviewMode)_desiredSettings.getSetting(SettingKey.OVERVIEW_MODE);

		// The commit listener is detached while the combo is synced to the stored setting, so this
		// programmatic selection does not run commit; isOverviewModeSaved relies on that when it
		// calls init to revert.
		this.removeCommitActionListener();
		{
			_desiredCombobox.setSelectedItem(setting);
		}
		this.addCommitActionListener();
	}

	@Override
	public void commit()
	{
		// Any exception thrown while committing is caught and dropped, so the user sees no error
		// and steps already done stay done.
		try
		{
			OverviewMode overviewMode = (OverviewMode)_desiredCombobox.getSelectedItem();
			
			boolean allow = (overviewMode != OverviewMode.OFF);
			
			if (allow)
			{
				// Full span needs no saved slot; only ON_1 to ON_8 are checked.
				if (overviewMode != OverviewMode.ON_FULL_SPAN)
					allow = isOverviewModeSaved(overviewMode.getValue());
				
				if (allow)
				{
					_desiredSettings.setSetting(overviewMode, true);
					
					Settings desiredOverviewModeSettings = _decimatorModel.getCurrentOverviewState();
					
					if (overviewMode != OverviewMode.OFF)
						_decimator.setOverviewMode(overviewMode, desiredOverviewModeSettings, _sessionId);
				}
			}
			else
				_desiredSettings.setSetting(overviewMode, true);
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * Treats a null or empty slot as unsaved. The desired setting has not been changed yet at this
	 * point, so init puts the combo back on the previous mode before the edit layer is hidden. The
	 * message numbers from index + 1, so a slot at index 0 is shown as 1.
	 */
	private boolean isOverviewModeSaved(int index)
	{
		boolean saved = true;
		
		Settings settings = _decimatorModel.getOverviewStateModel().getSettings(index);
		if ((settings == null) || (settings.getSettings().size() == 0))
		{
			saved = false;
			this.init();
			_menuItemPanel.hideEditLayer();
			JOptionPane.showMessageDialog(
					this, 
					"Overview " + CurrentProduct.instance().getState() + " " + (index + 1) + " not saved.  Aborting.");
		}
		
		return saved;
	}
}

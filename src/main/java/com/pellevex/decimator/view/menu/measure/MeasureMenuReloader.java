package com.pellevex.decimator.view.menu.measure;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.DetectorMode;
import com.pellevex.decimator.model.settings.FftWindow;
import com.pellevex.decimator.model.settings.HoldMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.view.menu.DesiredActualMenuItemButton;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;

/**
 * Used by the Menu model to reload (show settings) the data for the Measure menu
 * (and its sub-menus).
 */
public class MeasureMenuReloader implements MenuReloader {
	
	/**
	 * The constructor.
	 */
	public MeasureMenuReloader() {
	}
	
	/**
	 * Reload the desired values from the application model and refresh the menu button's displayed settings.
	 * 
	 * @param menuModel The menu model that contains the menu item for this class.
	 * @param decimatorModel The central application model, which contains desired and actual settings objects.
	 */
	public void reload(MenuModel menuModel, DecimatorModel decimatorModel) {
		// The casts assume each key maps to its own settings type; a null value here would fail at
		// toString().
		CaptureMode captureMode = (CaptureMode) decimatorModel.getDesiredSettings().getSetting(SettingKey.CAPTURE_MODE);
		DesiredActualMenuItemButton captureModeMenuButton = (DesiredActualMenuItemButton) menuModel.getMenuItemPanel(MeasureMenuListBuilder.CAPTURE_MODE).getMenuItemButton();
		// The desired value is written into the actual-value text of the button.
		captureModeMenuButton.setActualValueText(captureMode.toString());
		
		// The window is fetched even when unsupported, but it is only dereferenced inside the
		// check below.
		FftWindow fftWindow = (FftWindow) decimatorModel.getDesiredSettings().getSetting(SettingKey.FFT_WINDOW);
		if (CurrentProduct.instance().supportsFFTWindow()) {
			// This lookup only succeeds for keys added by the builder, so it must stay behind the
			// same product check.
			DesiredActualMenuItemButton fftWindowMenuButton = (DesiredActualMenuItemButton) menuModel.getMenuItemPanel(MeasureMenuListBuilder.FFT_WINDOW).getMenuItemButton();
			fftWindowMenuButton.setActualValueText(fftWindow.toString());
		}
		
		// This mirrors the builder's detector check; without it the button lookup would find no
		// item.
		if (CurrentProduct.instance().supportsDetector()) {
			DetectorMode detectorMode = (DetectorMode) decimatorModel.getDesiredSettings().getSetting(SettingKey.DETECTOR_MODE);
			DesiredActualMenuItemButton detectorMenuButton = (DesiredActualMenuItemButton) menuModel.getMenuItemPanel(MeasureMenuListBuilder.DETECTOR).getMenuItemButton();
			detectorMenuButton.setActualValueText(detectorMode.toString());
		}
		
		HoldMode holdMode = (HoldMode) decimatorModel.getDesiredSettings().getSetting(SettingKey.HOLD_MODE);
		DesiredActualMenuItemButton holdMenuButton = (DesiredActualMenuItemButton) menuModel.getMenuItemPanel(MeasureMenuListBuilder.HOLD).getMenuItemButton();
		holdMenuButton.setActualValueText(holdMode.toString());
	}
	
}

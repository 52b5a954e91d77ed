package com.pellevex.decimator.view.menu.measure;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.view.menu.DesiredActualMenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuListBuilder;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * This class builds the data structures used to show the Measure menu and its
 * sub-menu choices.
 */
public class MeasureMenuListBuilder extends MenuListBuilder {
	
	/**
	 * These keys pair each Measure sub-menu with its parent display name; the reloader looks the
	 * buttons up by the same keys.
	 */
	public static final MenuKey MEASURE_BUTTON = new MenuKey("Measure", "Measure");
	public static final MenuKey CAPTURE_MODE = new MenuKey(MEASURE_BUTTON.getDisplay(), "Capture Mode");
	public static final MenuKey RESTART = new MenuKey(MEASURE_BUTTON.getDisplay(), "Restart");
	public static final MenuKey FFT_WINDOW = new MenuKey(MEASURE_BUTTON.getDisplay(), "FFT Window");
	public static final MenuKey SPECTRAL_INVERSION = new MenuKey(MEASURE_BUTTON.getDisplay(), "Spectral Inversion");
	public static final MenuKey OPTIMIZATION = new MenuKey(MEASURE_BUTTON.getDisplay(), "Optimization");
	public static final MenuKey DETECTOR = new MenuKey(MEASURE_BUTTON.getDisplay(), "Detector");
	public static final MenuKey HOLD = new MenuKey(MEASURE_BUTTON.getDisplay(), "Hold");
	
    /**
     * The constructor.
     * 
     * @param model The top level menu model that now contains a button for the Measure menu.
     */
	public MeasureMenuListBuilder(MenuModel model) {
		// The reloader passed here refreshes the button texts for the items created in create().
		super(model, MEASURE_BUTTON, new MeasureMenuReloader());
	}
	
	/**
	 * Create the menu items for the Measure menu.
	 * 
	 * @param decimatorPanel The main panel of the application.
	 * @param model This menu model that will contain all of the buttons of the Measure menu.
	 * @param layeredGridPanel The layered grid panel that will maintain the edit panels for each menu item.
	 * @param decimator An object that makes calls to the RSA7100 via its driver.
	 * @param decimatorModel The central application model object.
	 * @param desiredSettings A Settings object holding the desired settings for the RSA7100.
	 * @param actualSettings A Settings object holding the most recently read settings from the RSA7100.
	 * @param sessionId The session ID for accessing the RSA7100.
	 * @param cardId A card ID for accessing the RSA7100.
	 */
	public void create(DecimatorPanel decimatorPanel, MenuModel model, LayeredGridPanel layeredGridPanel,
			              Decimator decimator, DecimatorModel decimatorModel,
			              Settings desiredSettings, Settings actualSettings,
			              SessionId sessionId, CardId cardId) {
		// Capture Mode
		DesiredActualMenuItemButton captureModeMenuItemButton = new DesiredActualMenuItemButton(CAPTURE_MODE.getDisplay());
		// Every edit panel shares the same desired and actual settings objects and the same
		// session, so a commit is seen by the whole menu.
		CaptureModeEditPanel captureModeEditPanel = new CaptureModeEditPanel(CAPTURE_MODE.getDisplay(), decimator,
				                                                             desiredSettings, actualSettings, sessionId);
		MenuItemPanel captureModeMenuItemPanel = new MenuItemPanel(captureModeMenuItemButton, captureModeEditPanel, decimatorPanel);
		add(model, CAPTURE_MODE, captureModeMenuItemPanel);
		
		// Restart
		MenuItemButton restartMenuItemButton = new MenuItemButton(RESTART.getDisplay());
		// Restart has no edit panel; the button acts directly when pressed.
		MenuItemPanel restartMenuItemPanel = new MenuItemPanel(restartMenuItemButton);
		restartMenuItemButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The listener captures the create() arguments, so it always restarts through the
				// session and settings given here.
				MeasureMenuListBuilder.restart(decimatorPanel, decimator, decimatorModel,
						                       desiredSettings, sessionId);
			}
		});
		restartMenuItemButton.setToolTipText("Reacquire a fresh trace if Max Hold or Min Hold is on.");
		add(model, RESTART, restartMenuItemPanel);
		
		// FFT Window (if needed for this product)
		if (CurrentProduct.instance().supportsFFTWindow()) {
			DesiredActualMenuItemButton fftWindowMenuItemButton = new DesiredActualMenuItemButton(FFT_WINDOW.getDisplay());
			FftWindowEditPanel fftWindowEditPanel = new FftWindowEditPanel(FFT_WINDOW.getDisplay(), decimator,
					                                                       desiredSettings, actualSettings, sessionId);
			MenuItemPanel fftWindowMenuItemPanel = new MenuItemPanel(fftWindowMenuItemButton, fftWindowEditPanel, decimatorPanel);
			add(model, FFT_WINDOW, fftWindowMenuItemPanel);
		}
		
		// Spectral Inversion
		DesiredActualMenuItemButton spectralMenuItemButton = new DesiredActualMenuItemButton(SPECTRAL_INVERSION.getDisplay());
		SpectralInversionEditPanel spectralEditPanel = new SpectralInversionEditPanel(SPECTRAL_INVERSION.getDisplay(), decimator,
				                                                                      desiredSettings, actualSettings, sessionId);
		MenuItemPanel spectralMenuItemPanel = new MenuItemPanel(spectralMenuItemButton, spectralEditPanel, decimatorPanel);
		add(model, SPECTRAL_INVERSION, spectralMenuItemPanel);
		
		// Optimization (if needed for this product)
		if (CurrentProduct.instance().supportsOptimization()) {
			DesiredActualMenuItemButton optimizationMenuItemButton = new DesiredActualMenuItemButton(OPTIMIZATION.getDisplay());
			OptimizationEditPanel optimizationEditPanel = new OptimizationEditPanel(OPTIMIZATION.getDisplay(), decimator,
					                                                                desiredSettings, actualSettings, sessionId);
			MenuItemPanel optimizationMenuItemPanel = new MenuItemPanel(optimizationMenuItemButton, optimizationEditPanel, decimatorPanel);
			add(model, OPTIMIZATION, optimizationMenuItemPanel);
		}
		
		// Detector (if needed for this product)
		if (CurrentProduct.instance().supportsDetector()) {
			DesiredActualMenuItemButton detectorMenuItemButton = new DesiredActualMenuItemButton(DETECTOR.getDisplay());
			DetectorModeEditPanel detectorEditPanel = new DetectorModeEditPanel(DETECTOR.getDisplay(), decimator,
					                                                       desiredSettings, actualSettings, sessionId);
			MenuItemPanel detectorMenuItemPanel = new MenuItemPanel(detectorMenuItemButton, detectorEditPanel, decimatorPanel);
			add(model, DETECTOR, detectorMenuItemPanel);
		}
		
		// Hold
		DesiredActualMenuItemButton holdMenuItemButton = new DesiredActualMenuItemButton(HOLD.getDisplay());
		HoldModeEditPanel holdEditPanel = new HoldModeEditPanel(HOLD.getDisplay(), decimator,
				                                                       desiredSettings, actualSettings, sessionId);
		MenuItemPanel holdMenuItemPanel = new MenuItemPanel(holdMenuItemButton, holdEditPanel, decimatorPanel);
		add(model, HOLD, holdMenuItemPanel);
	}
	
	/**
	 * Handle restarting the processing of acquired data from an RSA7100.
	 * @param decimatorPanel The GUI element for the app.
	 * @param decimator Decimator object used to make calls to the RSA7100.
	 * @param decimatorModel Objects for the app.
	 * @param desiredSettings Settings object holding the desired settings.
	 * @param sessionId The session ID for making calls to the RSA7100.
	 */
	public static void restart(DecimatorPanel decimatorPanel, Decimator decimator,
			                    DecimatorModel decimatorModel, Settings desiredSettings,
			                    SessionId sessionId) {
		// Edit mode is ended first, so no open edit panel is left showing while the hold state is
		// reset.
		decimatorPanel.stopEditMode();
		// The hold mode is reset before resending, so the next trace starts fresh instead of
		// holding the old maximum or minimum.
		decimatorModel.resetHoldMode();
		// An empty change list resends the current desired settings unchanged, which makes the
		// device start its processing again.
		decimator.setSettings(new ArrayList<>(), desiredSettings, sessionId);		
	}
	
}

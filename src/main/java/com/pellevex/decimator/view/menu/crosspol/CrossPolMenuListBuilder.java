/*
 * Builds the Cross Pol menu. The constructor registers the top-level key CROSS_POL_BUTTON together
 * with a CrossPolMenuReloader. create then builds four items. For each one it pairs a
 * DesiredActualMenuItemButton with an edit panel inside a MenuItemPanel and adds it to the
 * MenuModel under its static MenuKey. Every edit panel receives the same Decimator, desired and
 * actual Settings and SessionId, so their commits write through those shared objects. The reloader
 * later looks an item up by the same static key, so the keys and the registrations here must stay
 * in step.
 */
package com.pellevex.decimator.view.menu.crosspol;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.DesiredActualMenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuListBuilder;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.system.SwitchPortEditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

public class CrossPolMenuListBuilder  extends MenuListBuilder{

	/**
	 * Top-level key for this menu. Its display text is the first argument of each of the four item
	 * keys below, which ties them to this menu.
	 */
	public static final MenuKey CROSS_POL_BUTTON = new MenuKey("Cross Pol", "Cross Pol");
	public static final MenuKey CROSS_POL_MODE = 				new MenuKey(CROSS_POL_BUTTON.getDisplay(), "Cross Pol Mode");
	public static final MenuKey SWITCH_PORT_DUPLICATE_FOR_CONVENIENCE =	new MenuKey(CROSS_POL_BUTTON.getDisplay(), "Switch Port");
	/**
	 * CrossPolMenuReloader looks up this item's button by this key, so changing it affects both
	 * classes.
	 */
	public static final MenuKey CROSS_POL_SWITCH_PORT =			new MenuKey(CROSS_POL_BUTTON.getDisplay(), "Cross Pol Switch Port");
	public static final MenuKey CROSS_POL_PEAK_MARKER_MODE = 			new MenuKey(CROSS_POL_BUTTON.getDisplay(), "Peak Marker Mode");
	
	public CrossPolMenuListBuilder(MenuModel model)
	{
		// Hands the MenuListBuilder base this menu's key along with the reloader that refreshes
		// the cross pol switch port text from the model.
		super(model, 
		      	CROSS_POL_BUTTON, 
		      	new CrossPolMenuReloader()); 
						
	}
	
	/**
	 * Each of the four blocks takes the same three steps. It creates a button labelled with the
	 * key's display text, creates the edit panel that applies the change, then wraps both in a
	 * MenuItemPanel and adds it to the model under that key. The items are added in this order:
	 * mode, switch port, cross pol switch port, peak marker mode.
	 */
	@Override
	public void create(DecimatorPanel decimatorPanel, 
	                   MenuModel model, 
	                   LayeredGridPanel layeredGridPanel, 
	                   Decimator decimator, 
	                   DecimatorModel decimatorModel, 
	                   Settings desiredSettings,
	                   Settings actualSettings, 
	                   SessionId sessionId,
	                   CardId cardId) 
	{

		//Cross Pol Mode
		DesiredActualMenuItemButton crossPolModeMenuItem = new DesiredActualMenuItemButton(CROSS_POL_MODE.getDisplay());
		// Only this panel receives decimatorModel, because its commit resets marker traces in the
		// model's MarkerModel when cross pol is turned off.
		CrossPolModeEditPanel crossPolModeEditPanel = new CrossPolModeEditPanel(CROSS_POL_MODE.getDisplay(), 
		                                                                        decimator, 
		                                                                        desiredSettings, 
		                                                                        actualSettings, 
		                                                                        decimatorModel, 
		                                                                        sessionId);
		MenuItemPanel crossPolModeMenuItemPanel = new MenuItemPanel(crossPolModeMenuItem, 
		                                                     crossPolModeEditPanel, 
		                                                     decimatorPanel);
		add(model, CROSS_POL_MODE, crossPolModeMenuItemPanel);
		
		//Switch Port
		DesiredActualMenuItemButton switchPortButton = new DesiredActualMenuItemButton(SWITCH_PORT_DUPLICATE_FOR_CONVENIENCE.getDisplay());
		// The final false flag sets this entry apart from the cross pol switch port panel below,
		// which is built with true.
		SwitchPortEditPanel switchPortEditPanel = new SwitchPortEditPanel(SWITCH_PORT_DUPLICATE_FOR_CONVENIENCE.getDisplay(), 
		                                                                  decimator, 
		                                                                  desiredSettings, 
		                                                                  actualSettings, 
		                                                                  sessionId,
		                                                                  false);
		MenuItemPanel switchPortMenuItemPanel = new MenuItemPanel(switchPortButton, 
		                                                      switchPortEditPanel, 
		                                                      decimatorPanel);
		add(model, SWITCH_PORT_DUPLICATE_FOR_CONVENIENCE, switchPortMenuItemPanel);
		
		//Cross Pol Switch Port
		DesiredActualMenuItemButton crossPolSwitchPortButton = new DesiredActualMenuItemButton(CROSS_POL_SWITCH_PORT.getDisplay());
		// Built with true, the same flag CrossPolMenuReloader passes to
		// SwitchPortEditPanel.getSwitchPortDisplayText when it refreshes this button's desired
		// text.
		SwitchPortEditPanel crossPolSwitchPortEditPanel = new SwitchPortEditPanel(CROSS_POL_SWITCH_PORT.getDisplay(), 
		                                                                          decimator,
		                                                                          desiredSettings,
		                                                                          actualSettings,
		                                                                          sessionId,
		                                                                          true);
		MenuItemPanel crossPolSwitchPortMenuItemPanel =  new MenuItemPanel(crossPolSwitchPortButton,
		                                                               crossPolSwitchPortEditPanel,
		                                                               decimatorPanel);
		// CrossPolMenuReloader.reload looks up the button under CROSS_POL_SWITCH_PORT in the same
		// MenuModel, so this registration has to be in place before a reload.
		add(model, CROSS_POL_SWITCH_PORT, crossPolSwitchPortMenuItemPanel);

		//Peak Marker Mode
		DesiredActualMenuItemButton peakMarkerModeButton = new DesiredActualMenuItemButton(CROSS_POL_PEAK_MARKER_MODE.getDisplay());
		// This panel does not get the DecimatorModel, and its commit writes only the desired
		// settings.
		CrossPolPeakMarkerModeEditPanel peakMarkerModeEditPanel = new CrossPolPeakMarkerModeEditPanel(CROSS_POL_PEAK_MARKER_MODE.getDisplay(), 
		                                                                        decimator, 
		                                                                        desiredSettings, 
		                                                                        actualSettings, 
		                                                                        sessionId);
		MenuItemPanel peakMarkerModeItemPanel = new MenuItemPanel(peakMarkerModeButton, 
		                                                     peakMarkerModeEditPanel, 
		                                                     decimatorPanel);
		add(model, CROSS_POL_PEAK_MARKER_MODE, peakMarkerModeItemPanel);
	}

}

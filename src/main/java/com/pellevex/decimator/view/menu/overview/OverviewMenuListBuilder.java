/*
 * Builds the Overview menu group: an overview-mode chooser, a Refresh button and eight saved-state
 * items, each registered in the MenuModel under its own MenuKey. The base builder receives the
 * group key and an OverviewMenuReloader, which later repaints the eight state buttons from the
 * model using these same public keys. Refresh and the mode chooser both end in
 * Decimator.setOverviewMode with the current overview state. Each state item manages one slot of
 * the overview state model through an OverviewStateEditPanel.
 */
package com.pellevex.decimator.view.menu.overview;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.OverviewMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.view.menu.DesiredActualMenuItemButton;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuListBuilder;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OverviewMenuListBuilder extends MenuListBuilder
{
	/**
	 * Group key for the whole menu; every key below passes this key's display text as its first
	 * argument, tying it to this group.
	 */
	public static final MenuKey OVERVIEW_BUTTON = new MenuKey("Overview", "Overview", "1");
	public static final MenuKey OVERVIEW_MODE = new MenuKey(OVERVIEW_BUTTON.getDisplay(), "Overview Mode");
	public static final MenuKey REFRESH = new MenuKey(OVERVIEW_BUTTON.getDisplay(), "Refresh");
	
	/**
	 * The eight state labels embed CurrentProduct.instance().getState(), evaluated once during
	 * class initialization, so the product must be resolvable before this class is first touched,
	 * and later changes to it do not rename the items. OverviewMenuReloader looks the state
	 * buttons up by these same keys.
	 */
	public static final MenuKey OVERVIEW_STATE_1 = new MenuKey(
			OVERVIEW_BUTTON.getDisplay(), "Overview " + CurrentProduct.instance().getState() + " 1");
	public static final MenuKey OVERVIEW_STATE_2 = new MenuKey(
			OVERVIEW_BUTTON.getDisplay(), "Overview " + CurrentProduct.instance().getState() + " 2");
	public static final MenuKey OVERVIEW_STATE_3 = new MenuKey(
			OVERVIEW_BUTTON.getDisplay(), "Overview " + CurrentProduct.instance().getState() + " 3");
	public static final MenuKey OVERVIEW_STATE_4 = new MenuKey(
			OVERVIEW_BUTTON.getDisplay(), "Overview " + CurrentProduct.instance().getState() + " 4");
	public static final MenuKey OVERVIEW_STATE_5 = new MenuKey(
			OVERVIEW_BUTTON.getDisplay(), "Overview " + CurrentProduct.instance().getState() + " 5");
	public static final MenuKey OVERVIEW_STATE_6 = new MenuKey(
			OVERVIEW_BUTTON.getDisplay(), "Overview " + CurrentProduct.instance().getState() + " 6");
	public static final MenuKey OVERVIEW_STATE_7 = new MenuKey(
			OVERVIEW_BUTTON.getDisplay(), "Overview " + CurrentProduct.instance().getState() + " 7");
	public static final MenuKey OVERVIEW_STATE_8 = new MenuKey(
			OVERVIEW_BUTTON.getDisplay(), "Overview " + CurrentProduct.instance().getState() + " 8");
	
	public OverviewMenuListBuilder(MenuModel menuModel)
	{
		// Hands the group key and a fresh reloader to the base class; the reloader refreshes the
		// state buttons' text, icon and tooltip from the model.
		super(menuModel, OVERVIEW_BUTTON, new OverviewMenuReloader());
	}
	
	@Override
	public void create(final DecimatorPanel decimatorPanel, MenuModel menuModel, LayeredGridPanel layeredGridPanel, final Decimator decimator, final DecimatorModel decimatorModel, Settings desiredSettings, Settings actualSettings, final SessionId sessionId, CardId cardId)
	{
		// Overview Mode
		DesiredActualMenuItemButton overviewModeMenuItemButton = new DesiredActualMenuItemButton(OVERVIEW_MODE.getDisplay());
		// The mode panel keeps decimatorModel so it can check that a chosen numbered state has
		// been saved before applying it.
		OverviewModeEditPanel overviewModeEditPanel = new OverviewModeEditPanel(OVERVIEW_MODE.getDisplay(), decimator, desiredSettings, actualSettings, decimatorModel, sessionId);
		MenuItemPanel overviewModeMenuItemPanel = new MenuItemPanel(overviewModeMenuItemButton, overviewModeEditPanel, decimatorPanel);
		add(menuModel, OVERVIEW_MODE, overviewModeMenuItemPanel);

		// Refresh
		MenuItemButton refreshMenuItemButton = new MenuItemButton(REFRESH.getDisplay());
		// Refresh has no edit panel; it acts straight from its click listener.
		MenuItemPanel refreshMenuItemPanel = new MenuItemPanel(refreshMenuItemButton);
		refreshMenuItemButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// Mode and state are read at click time, so Refresh resends whatever is currently
				// desired rather than a value fixed when the menu was built.
				OverviewMode om = (OverviewMode)decimatorModel.getDesiredSettings().getSetting(SettingKey.OVERVIEW_MODE);
				decimator.setOverviewMode(om, decimatorModel.getCurrentOverviewState(), sessionId);
			}
		});
		refreshMenuItemButton.setToolTipText("Reacquire a fresh trace.");
		add(menuModel, REFRESH, refreshMenuItemPanel);
		
		// Overview Settings States
		createOverviewStateMenuItem(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, OVERVIEW_STATE_1, OverviewMode.ON_1.getValue());
		createOverviewStateMenuItem(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, OVERVIEW_STATE_2, OverviewMode.ON_2.getValue());
		createOverviewStateMenuItem(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, OVERVIEW_STATE_3, OverviewMode.ON_3.getValue());
		createOverviewStateMenuItem(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, OVERVIEW_STATE_4, OverviewMode.ON_4.getValue());
		createOverviewStateMenuItem(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, OVERVIEW_STATE_5, OverviewMode.ON_5.getValue());
		createOverviewStateMenuItem(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, OVERVIEW_STATE_6, OverviewMode.ON_6.getValue());
		createOverviewStateMenuItem(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, OVERVIEW_STATE_7, OverviewMode.ON_7.getValue());
		createOverviewStateMenuItem(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, OVERVIEW_STATE_8, OverviewMode.ON_8.getValue());
	}
	
	private void createOverviewStateMenuItem(DecimatorPanel decimatorPanel, MenuModel menuModel, LayeredGridPanel layeredGridPanel, final Decimator decimator, final DecimatorModel decimatorModel, Settings desiredSettings, Settings actualSettings, SessionId sessionId, final MenuKey stateKey, int index)
	{
		DesiredMenuItemButton menuItemButton = new DesiredMenuItemButton(stateKey.getDisplay());
		// The button is passed into the edit panel so capture, clear and rename can update its
		// icon, tooltip and text directly.
		OverviewStateEditPanel stateEditPanel = new OverviewStateEditPanel(stateKey.getDisplay(), decimator, decimatorModel, desiredSettings, actualSettings, sessionId, index, menuItemButton, decimatorPanel, layeredGridPanel);
		MenuItemPanel menuItemPanel = new MenuItemPanel(menuItemButton, stateEditPanel, decimatorPanel);
		add(menuModel, stateKey, menuItemPanel);
	}
}

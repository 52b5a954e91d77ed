/*
 * Builds the state menu: ten numbered slot items under one state button. Each item pairs a menu
 * button with a StateEditPanel bound to a zero-based slot index. The MenuKey constants are shared
 * with StateMenuReloader, which goes to the superclass and refreshes the same ten buttons by the
 * same index mapping, so the two key-to-index tables must stay in step. create registers the items
 * in order from slot 1 to slot 10.
 */
package com.pellevex.decimator.view.menu.state;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuListBuilder;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

public class StateMenuListBuilder extends MenuListBuilder
{
	/**
	 * Parent key for the menu; both of its text arguments are the product's state label.
	 */
	public static final MenuKey STATE_BUTTON = new MenuKey( CurrentProduct.instance().getState(),
		CurrentProduct.instance().getState() );
	
	/**
	 * This must stay declared after STATE_BUTTON, because static fields are initialized in textual
	 * order and each slot key reads STATE_BUTTON.getDisplay() while it is built. Each slot key
	 * appends a space and its one-based number to the state label, so STATE_3 uses the label
	 * followed by " 3".
	 */
	public static final MenuKey STATE_1 = new MenuKey( STATE_BUTTON.getDisplay(),
		CurrentProduct.instance().getState() + " 1" );
	public static final MenuKey STATE_2 = new MenuKey( STATE_BUTTON.getDisplay(),
		CurrentProduct.instance().getState() + " 2" );
	public static final MenuKey STATE_3 = new MenuKey( STATE_BUTTON.getDisplay(),
		CurrentProduct.instance().getState() + " 3" );
	public static final MenuKey STATE_4 = new MenuKey( STATE_BUTTON.getDisplay(),
		CurrentProduct.instance().getState() + " 4" );
	public static final MenuKey STATE_5 = new MenuKey( STATE_BUTTON.getDisplay(),
		CurrentProduct.instance().getState() + " 5" );
	public static final MenuKey STATE_6 = new MenuKey( STATE_BUTTON.getDisplay(),
		CurrentProduct.instance().getState() + " 6" );
	public static final MenuKey STATE_7 = new MenuKey( STATE_BUTTON.getDisplay(),
		CurrentProduct.instance().getState() + " 7" );
	public static final MenuKey STATE_8 = new MenuKey( STATE_BUTTON.getDisplay(),
		CurrentProduct.instance().getState() + " 8" );
	public static final MenuKey STATE_9 = new MenuKey( STATE_BUTTON.getDisplay(),
		CurrentProduct.instance().getState() + " 9" );
	public static final MenuKey STATE_10 = new MenuKey( STATE_BUTTON.getDisplay(),
		CurrentProduct.instance().getState() + " 10" );

	public StateMenuListBuilder( MenuModel menuModel )
	{
		// Hands a new StateMenuReloader to the superclass alongside the parent key.
		super( menuModel, STATE_BUTTON, new StateMenuReloader() );
	}


	@Override
	public void create( DecimatorPanel decimatorPanel, MenuModel menuModel,
		LayeredGridPanel layeredGridPanel, Decimator decimator,
		DecimatorModel decimatorModel, Settings actualSettings,
		Settings desiredSettings, SessionId sessionId, CardId cardId )
	{
		// Display numbers are one-based and slot indexes zero-based: STATE_1 maps to index 0 and
		// STATE_10 to index 9.
		createStateMenuItem( decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel,
			actualSettings, desiredSettings, sessionId, STATE_1, 0 );
		createStateMenuItem( decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel,
			actualSettings, desiredSettings, sessionId, STATE_2, 1 );
		createStateMenuItem( decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel,
			actualSettings, desiredSettings, sessionId, STATE_3, 2 );
		createStateMenuItem( decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel,
			actualSettings, desiredSettings, sessionId, STATE_4, 3 );
		createStateMenuItem( decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel,
			actualSettings, desiredSettings, sessionId, STATE_5, 4 );
		createStateMenuItem( decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel,
			actualSettings, desiredSettings, sessionId, STATE_6, 5 );
		createStateMenuItem( decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel,
			actualSettings, desiredSettings, sessionId, STATE_7, 6 );
		createStateMenuItem( decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel,
			actualSettings, desiredSettings, sessionId, STATE_8, 7 );
		createStateMenuItem( decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel,
			actualSettings, desiredSettings, sessionId, STATE_9, 8 );
		createStateMenuItem( decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel,
			actualSettings, desiredSettings, sessionId, STATE_10, 9 );
	}
	
	private void createStateMenuItem( DecimatorPanel decimatorPanel, MenuModel menuModel,
		LayeredGridPanel layeredGridPanel, Decimator decimator, DecimatorModel decimatorModel,
		Settings actualSettings, Settings desiredSettings, SessionId sessionId,
		MenuKey stateMenuKey, int stateIndex )
	{
		// The same button instance goes to both the edit panel and the menu item, so actions in
		// the panel change the button the menu shows.
		DesiredMenuItemButton state1 = new DesiredMenuItemButton( stateMenuKey.getDisplay() );
		
		// The key's display text becomes the edit panel's key, and the rename panel inside it
		// appends " - Name" to that text.
		StateEditPanel stateEdit = new StateEditPanel( stateMenuKey.getDisplay(), decimator,
			decimatorModel, actualSettings, desiredSettings, sessionId, stateIndex, state1,
			decimatorPanel, layeredGridPanel );
		
		add( menuModel, stateMenuKey, new MenuItemPanel( state1, stateEdit, decimatorPanel ) );
	}
	
}

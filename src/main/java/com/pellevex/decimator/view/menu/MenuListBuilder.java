package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuListBuilder {
	private MenuKey _buttonMenuKey = null;
	
	public MenuListBuilder( MenuModel menuModel, MenuKey buttonKey, MenuReloader menuReloader ){
		// Registers an empty item list and its reloader under this menu's key; building a second
		// menu with the same key replaces the earlier list.
		menuModel.put( buttonKey, new ArrayList<MenuItemPanel>() );
		menuModel.addMenuReloader(buttonKey, menuReloader);
		
		_buttonMenuKey = buttonKey; // lets us know where to get the list of JButtons for this menu
	}
	
	/**
	 * The item is added to this builder's own menu list, while buttonKey only indexes the single
	 * panel for the reloader.
	 */
	public void add( MenuModel menuModel, MenuKey buttonKey, MenuItemPanel menuItemPanel ){
		// link the button up to this menu
		((List<MenuItemPanel>)menuModel.get( _buttonMenuKey )).add( menuItemPanel );
		// put button in map so MenuReloader find it
		menuModel.addMenuItemPanel( buttonKey, menuItemPanel );
		
	}
	
	public abstract void create(DecimatorPanel decimatorPanel, MenuModel menuModel, LayeredGridPanel layeredGridPanel, Decimator decimator, DecimatorModel decimatorModel, Settings desiredSettings, Settings actualSettings, SessionId sessionId, CardId viewCard );

}

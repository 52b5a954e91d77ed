/*
 * Refreshes the ten state-slot menu buttons from the state model, using the same keys and
 * zero-based indexes as StateMenuListBuilder. Each button shows the slot's name, or empty text. It
 * shows the gear icon with a settings tooltip only when settings are stored.
 */
package com.pellevex.decimator.view.menu.state;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;

import javax.swing.ImageIcon;

public class StateMenuReloader implements MenuReloader
{

	public void reload( MenuModel menuModel, DecimatorModel decimatorModel )
	{
		updateButton( menuModel, decimatorModel, 0, StateMenuListBuilder.STATE_1 );
		updateButton( menuModel, decimatorModel, 1, StateMenuListBuilder.STATE_2 );
		updateButton( menuModel, decimatorModel, 2, StateMenuListBuilder.STATE_3 );
		updateButton( menuModel, decimatorModel, 3, StateMenuListBuilder.STATE_4 );
		updateButton( menuModel, decimatorModel, 4, StateMenuListBuilder.STATE_5 );
		updateButton( menuModel, decimatorModel, 5, StateMenuListBuilder.STATE_6 );
		updateButton( menuModel, decimatorModel, 6, StateMenuListBuilder.STATE_7 );
		updateButton( menuModel, decimatorModel, 7, StateMenuListBuilder.STATE_8 );
		updateButton( menuModel, decimatorModel, 8, StateMenuListBuilder.STATE_9 );
		updateButton( menuModel, decimatorModel, 9, StateMenuListBuilder.STATE_10 );
	}
	
	private void updateButton( MenuModel menuModel, DecimatorModel decimatorModel, int stateIndex,
		MenuKey state1Key )
	{
		Settings settings = decimatorModel.getStateModel().getSettings( stateIndex );
		String stateName = decimatorModel.getStateModel().getStateName( stateIndex );

		// The cast requires that the builder registered a DesiredMenuItemButton under this key.
		DesiredMenuItemButton state1Button = (DesiredMenuItemButton) menuModel.getMenuItemButton(state1Key);
		// A null name becomes empty text, so an old name is not left on the button after a reload.
		if( stateName != null )
		{
			state1Button.setDesiredValueText(stateName);
		}
		else
		{
			state1Button.setDesiredValueText( "" );
		}
		
		// A captured slot gets the same icon and tooltip that StateEditPanel sets on capture; an
		// empty slot loses both.
		if( settings == null )
		{
			state1Button.setIcon( null );
			state1Button.setToolTipText( null );
		}
		else
		{
			state1Button.setIcon( new ImageIcon( getClass().getClassLoader().getResource( "com/pellevex/decimator/view/document_gear.png" ) ) );
			state1Button.setToolTipText( settings.toHtmlTable() );
		}
	}

}

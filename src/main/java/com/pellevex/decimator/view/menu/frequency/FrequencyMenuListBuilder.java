/*
 * Builds the Frequency menu: edit items for center, start and stop frequency, plus two
 * frequency-line items that each open their own submenu of visibility, frequency, color, thickness
 * and Back. The constructor gives the base class the root key and a FrequencyMenuReloader, which
 * later fills button values from the model using the static keys declared here. create registers
 * the top-level items through the inherited add. createFrequencyLineMenu stores a child list under
 * each line's key and registers each child panel under its own key, the same keys the reloader
 * looks buttons up by. Every edit panel built here shares the Decimator, both Settings objects and
 * the session id passed to create.
 */
package com.pellevex.decimator.view.menu.frequency;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.frequencyline.FrequencyLineCfg;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.menu.DesiredActualMenuItemButton;
import com.pellevex.decimator.view.menu.DesiredColorMenuItemButton;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.menu.DisplayMenuAction;
import com.pellevex.decimator.view.menu.EditAction;
import com.pellevex.decimator.view.menu.MenuButtonPosition;
import com.pellevex.decimator.view.menu.MenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuListBuilder;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.trace.TraceColorEditPanel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Any new frequency-line key also needs a matching reloadFrequencyLineCfg call in
 * FrequencyMenuReloader, since the reloader refers to these keys directly.
 */
public class FrequencyMenuListBuilder extends MenuListBuilder {
    
    private static Logger _logger = DecimatorLogger.getLogger(FrequencyMenuListBuilder.class.getName());
    
    // ----------------------------------------------------------------------
    // Constants...
    // ----------------------------------------------------------------------
    public final static MenuKey FREQUENCY_BUTTON = new MenuKey("Frequency", "Frequency");
    /**
     * Center, start and stop keys use the Frequency key's path as their parent, so they sit
     * directly in the Frequency menu.
     */
    public final static MenuKey CENTER_FREQUENCY = new MenuKey(FREQUENCY_BUTTON.getPath(), "Center Frequency");
    public final static MenuKey START_FREQUENCY = new MenuKey(FREQUENCY_BUTTON.getPath(), "Start Frequency");
    public final static MenuKey STOP_FREQUENCY = new MenuKey(FREQUENCY_BUTTON.getPath(), "Stop Frequency");
    
    /**
     * The line button keys also sit in the Frequency menu and carry an extra third argument.
     */
    public final static MenuKey LINE1_FREQUENCY_BUTTON = new MenuKey(FREQUENCY_BUTTON.getPath(), "Line 1 Frequency", "0");
    public final static MenuKey LINE1_FREQUENCY_VISIBLE = new MenuKey(LINE1_FREQUENCY_BUTTON.getDisplay(), "Visible");
    public final static MenuKey LINE1_FREQUENCY_FREQUENCY = new MenuKey(LINE1_FREQUENCY_BUTTON.getDisplay(), "Frequency");
    public final static MenuKey LINE1_FREQUENCY_COLOR = new MenuKey(LINE1_FREQUENCY_BUTTON.getDisplay(), "Color");
    public final static MenuKey LINE1_FREQUENCY_THICKNESS = new MenuKey(LINE1_FREQUENCY_BUTTON.getDisplay(), "Thickness");
    public final static MenuKey LINE1_FREQUENCY_BACK = new MenuKey(LINE1_FREQUENCY_BUTTON.getDisplay(), "Back");

    public final static MenuKey LINE2_FREQUENCY_BUTTON = new MenuKey(FREQUENCY_BUTTON.getPath(), "Line 2 Frequency", "0");
    public final static MenuKey LINE2_FREQUENCY_VISIBLE = new MenuKey(LINE2_FREQUENCY_BUTTON.getDisplay(), "Visible");
    public final static MenuKey LINE2_FREQUENCY_FREQUENCY = new MenuKey(LINE2_FREQUENCY_BUTTON.getDisplay(), "Frequency");
    public final static MenuKey LINE2_FREQUENCY_COLOR = new MenuKey(LINE2_FREQUENCY_BUTTON.getDisplay(), "Color");
    public final static MenuKey LINE2_FREQUENCY_THICKNESS = new MenuKey(LINE2_FREQUENCY_BUTTON.getDisplay(), "Thickness");
    public final static MenuKey LINE2_FREQUENCY_BACK = new MenuKey(LINE2_FREQUENCY_BUTTON.getDisplay(), "Back");

    // ----------------------------------------------------------------------
    // Constructor(s)...
    // ----------------------------------------------------------------------
    public FrequencyMenuListBuilder(MenuModel menuModel) {
        // The root key names the menu this builder fills, and the reloader is what refreshes its
        // buttons from the model afterwards.
        super(menuModel, FREQUENCY_BUTTON, new FrequencyMenuReloader());
    }

    // ----------------------------------------------------------------------
    // Methods that implement MenuListBuilder...
    // ----------------------------------------------------------------------
    @Override
    public void create(DecimatorPanel decimatorPanel, MenuModel menuModel, LayeredGridPanel layeredGridPanel, 
            Decimator decimator, DecimatorModel decimatorModel, Settings desiredSettings, Settings actualSettings,
            SessionId sessionId, CardId cardId) {
        
        // Create the Center Frequency menu...
        DesiredActualMenuItemButton centerFrequency = new DesiredActualMenuItemButton(CENTER_FREQUENCY.getDisplay());
        // The single-argument MenuItemPanel takes only the button, so the editor is attached
        // afterwards as the button's action.
        MenuItemPanel centerFrequencyItem = new MenuItemPanel(centerFrequency);
        // EditAction pairs the main panel with an edit panel that receives both desired and actual
        // settings, so the editor can show both values.
        centerFrequency.setAction(new EditAction(decimatorPanel, 
                new CenterFrequencyEditPanel(CENTER_FREQUENCY.getDisplay(), layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId)));
        // The inherited add registers the item under its key in the menu model.
        add(menuModel, CENTER_FREQUENCY, centerFrequencyItem);
        
        // Create the Start Frequency menu...
        DesiredActualMenuItemButton startFrequency = new DesiredActualMenuItemButton(START_FREQUENCY.getDisplay());
        MenuItemPanel startFrequencyItem = new MenuItemPanel(startFrequency);
        startFrequency.setAction(new EditAction(decimatorPanel, 
                new StartFrequencyEditPanel(START_FREQUENCY.getDisplay(), layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId)));
        add(menuModel, START_FREQUENCY, startFrequencyItem);
        
        // Create the Stop Frequency menu...
        DesiredActualMenuItemButton stopFrequency = new DesiredActualMenuItemButton(STOP_FREQUENCY.getDisplay());
        MenuItemPanel stopFrequencyItem = new MenuItemPanel(stopFrequency);
        stopFrequency.setAction(new EditAction(decimatorPanel, 
                new StopFrequencyEditPanel(STOP_FREQUENCY.getDisplay(), layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId)));
        add(menuModel, STOP_FREQUENCY, stopFrequencyItem);
        
        // Create the Frequency Line 1 menu...
        DesiredColorMenuItemButton line1Frequency = new DesiredColorMenuItemButton(LINE1_FREQUENCY_BUTTON.getDisplay());
        MenuItemPanel line1FrequencyPanel = new MenuItemPanel(line1Frequency);
        // Unlike the plain edit items, a line button opens its submenu through
        // FrequencyLineDisplayMenuAction, given the same key that createFrequencyLineMenu stores
        // the child list under.
        line1Frequency.setAction(new FrequencyLineDisplayMenuAction(decimatorPanel, LINE1_FREQUENCY_BUTTON, decimatorModel, 
                decimatorModel.getFrequencyLineModel().getFrequencyLine1Cfg()));
        add(menuModel, LINE1_FREQUENCY_BUTTON, line1FrequencyPanel);
        createFrequencyLineMenu(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId,
                decimatorModel.getFrequencyLineModel().getFrequencyLine1Cfg(), 
                LINE1_FREQUENCY_BUTTON, LINE1_FREQUENCY_VISIBLE, LINE1_FREQUENCY_FREQUENCY, LINE1_FREQUENCY_COLOR, LINE1_FREQUENCY_THICKNESS, LINE1_FREQUENCY_BACK);
        
        // Create the Frequency Line 2 menu...
        DesiredColorMenuItemButton line2Frequency = new DesiredColorMenuItemButton(LINE2_FREQUENCY_BUTTON.getDisplay());
        MenuItemPanel line2FrequencyPanel = new MenuItemPanel(line2Frequency);
        line2Frequency.setAction(new FrequencyLineDisplayMenuAction(decimatorPanel, LINE2_FREQUENCY_BUTTON, decimatorModel, 
                decimatorModel.getFrequencyLineModel().getFrequencyLine2Cfg()));
        add(menuModel, LINE2_FREQUENCY_BUTTON, line2FrequencyPanel);
        createFrequencyLineMenu(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId,
                decimatorModel.getFrequencyLineModel().getFrequencyLine2Cfg(), 
                LINE2_FREQUENCY_BUTTON, LINE2_FREQUENCY_VISIBLE, LINE2_FREQUENCY_FREQUENCY, LINE2_FREQUENCY_COLOR, LINE2_FREQUENCY_THICKNESS, LINE2_FREQUENCY_BACK);
    }
    
    /**
     * Each child item is both appended to the line's list, which fixes its order, and registered
     * by its own key for later lookups; Back is the one exception to registration.
     */
    private void createFrequencyLineMenu(DecimatorPanel decimatorPanel, MenuModel menuModel, LayeredGridPanel layeredGridPanel, 
            Decimator decimator, DecimatorModel decimatorModel, Settings desiredSettings, Settings actualSettings,
            SessionId sessionId, FrequencyLineCfg cfg, MenuKey display, MenuKey visibility, 
            MenuKey frequency, MenuKey color, MenuKey thickness, MenuKey back) {
        
        // Create the list that will hold all the child menu items...
        ArrayList menuList = new ArrayList();
        // The child list is keyed by the line button's key, matching the key handed to that line's
        // display action.
        menuModel.put(display, menuList);
        
        // Create Frequency Line visibility menu item...
        DesiredMenuItemButton visibilityButton = new DesiredMenuItemButton(visibility.getDisplay());
        FrequencyLineVisibilityEditPanel visibilityPanel = new FrequencyLineVisibilityEditPanel(visibility.getDisplay(), 
                decimator, decimatorModel, desiredSettings, actualSettings, sessionId, cfg);
        // Visibility uses the three-argument MenuItemPanel, which takes the edit panel and main
        // panel directly instead of an EditAction on the button.
        MenuItemPanel visibilityItem = new MenuItemPanel(visibilityButton, visibilityPanel, decimatorPanel);
        menuList.add(visibilityItem);
        // Registration under its own key is what lets FrequencyMenuReloader fetch this button and
        // write the visibility value into it.
        menuModel.addMenuItemPanel(visibility, visibilityItem);
        
        // Create Frequency Line frequency menu item...
        DesiredActualMenuItemButton frequencyButton = new DesiredActualMenuItemButton(frequency.getDisplay());
        MenuItemPanel frequencyPanel = new MenuItemPanel(frequencyButton);
        frequencyButton.setAction(new EditAction(decimatorPanel, 
                new FrequencyLineEditPanel(frequency.getDisplay(), layeredGridPanel, decimator, desiredSettings, actualSettings, cfg, decimatorModel, sessionId)));
        menuList.add(frequencyPanel);
        menuModel.addMenuItemPanel(frequency, frequencyPanel);
        
        // Create Frequency Line color menu item...
        DesiredColorMenuItemButton colorButton = new DesiredColorMenuItemButton(color.getDisplay());
        MenuItemPanel colorItem = new MenuItemPanel(colorButton);
        colorButton.setAction(new EditAction(decimatorPanel, 
                new TraceColorEditPanel(color.getDisplay(), layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, cfg)));
        menuList.add(colorItem);
        menuModel.addMenuItemPanel(color, colorItem);

        // Create Frequency Line thickness menu item...
        DesiredMenuItemButton thicknessButton = new DesiredMenuItemButton(thickness.getDisplay());
        FrequencyLineThicknessEditPanel thicknessPanel = new FrequencyLineThicknessEditPanel(thickness.getDisplay(), 
                decimator, decimatorModel, desiredSettings, actualSettings, sessionId, cfg);
        // Thickness is built like visibility, with its edit panel passed straight into the
        // MenuItemPanel.
        MenuItemPanel thicknessItem = new MenuItemPanel(thicknessButton, thicknessPanel, decimatorPanel);
        menuList.add(thicknessItem);
        menuModel.addMenuItemPanel(thickness, thicknessItem);
        
        // Create the Back...
        MenuItemButton backButton = new MenuItemButton(back.getDisplay());
        MenuItemPanel backItem = new MenuItemPanel(backButton);
        // Back goes in the bottom position and is the only child not registered with
        // addMenuItemPanel, so the reloader never touches it.
        backButton.setMenuButtonPosition(MenuButtonPosition.BOTTOM);
        // Back returns to the Frequency menu, the parent shared by both line submenus.
        backButton.setAction(new DisplayMenuAction(decimatorPanel, FREQUENCY_BUTTON));
        menuList.add(backItem);
    }
}

/*
 * Builds the Bandwidth menu's six items, each pairing a DesiredActualMenuItemButton with an editor
 * and registering it in the MenuModel under its MenuKey. Numeric settings use an EditAction set on
 * the button, while the two mode settings hand a combo-box edit panel straight to the
 * MenuItemPanel. Every editor shares the same decimator, desired and actual Settings and session
 * id, so edits in any of them act on the same state. The BandwidthMenuReloader passed to the
 * superclass later refreshes button texts through the same keys.
 */
package com.pellevex.decimator.view.menu.bandwidth;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.DesiredActualMenuItemButton;
import com.pellevex.decimator.view.menu.EditAction;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuListBuilder;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

public class BandwidthMenuListBuilder extends MenuListBuilder
{

    /**
     * Root key of this menu; most child keys below reuse its path so their items are filed under
     * the Bandwidth button.
     */
    public static final MenuKey BANDWDITH_BUTTON = new MenuKey("Bandwidth", "Bandwidth");

    public static final MenuKey RBW = new MenuKey(BANDWDITH_BUTTON.getPath(), "RBW");
    public static final MenuKey RBW_MODE = new MenuKey(BANDWDITH_BUTTON.getPath(), "RBW Mode");
    public static final MenuKey RATIO = new MenuKey(BANDWDITH_BUTTON.getPath(), "Ratio");
    public static final MenuKey VBW_MODE = new MenuKey(BANDWDITH_BUTTON.getPath(), "VBW Mode");
    public static final MenuKey AVERAGE = new MenuKey(BANDWDITH_BUTTON.getDisplay(), "Average");
    public static final MenuKey VBW = new MenuKey(BANDWDITH_BUTTON.getPath(), "VBW");

    /**
     * Passes BANDWDITH_BUTTON as the menu's root key and a new BandwidthMenuReloader, which reads
     * the AVERAGE and VBW_MODE items that create registers.
     */
    public BandwidthMenuListBuilder(MenuModel menuModel)
    {
        super(menuModel, BANDWDITH_BUTTON, new BandwidthMenuReloader());
    }

    /**
     * Must run before the reloader is used, since reload looks up panels added here. Each item
     * follows the same steps: a button labelled with the key's display text, an editor bound to
     * the shared settings and session, a MenuItemPanel, then add under the key.
     */
    public void create(DecimatorPanel decimatorPanel, MenuModel menuModel, LayeredGridPanel layeredGridPanel,
            Decimator decimator, DecimatorModel decimatorModel, Settings desiredSettings, Settings actualSettings,
            SessionId sessionId, CardId cardId)
    {

        // Create RBW Item
        DesiredActualMenuItemButton rbwButton = new DesiredActualMenuItemButton(RBW.getDisplay());
        RbwD3EditPanel rbwEditPanel = new RbwD3EditPanel(RBW.getDisplay(), layeredGridPanel, decimator, desiredSettings,
                actualSettings, sessionId);
        // EditAction ties the RBW edit panel to decimatorPanel; setAction below attaches it, so a
        // click on the button runs that action.
        EditAction rbwAction = new EditAction(decimatorPanel, rbwEditPanel);
        MenuItemPanel rbwItemPanel = new MenuItemPanel(rbwButton);
        rbwButton.setAction(rbwAction);
        add(menuModel, RBW, rbwItemPanel);

        // Create RBW Mode Item.
        DesiredActualMenuItemButton rbwModeButton = new DesiredActualMenuItemButton(RBW_MODE.getDisplay());
        RbwModeEditPanel rbwModeEditPanel = new RbwModeEditPanel(RBW_MODE.getDisplay(), decimator, desiredSettings,
                actualSettings, sessionId);
        // Mode items use a different constructor: the combo-box edit panel and decimatorPanel go
        // into the MenuItemPanel itself, and no EditAction is set on the button.
        MenuItemPanel rbwModeItemPanel = new MenuItemPanel(rbwModeButton, rbwModeEditPanel, decimatorPanel);
        rbwModeButton.setToolTipText("Auto : Set the Ratio, Manual : Set the RBW directly.");
        add(menuModel, RBW_MODE, rbwModeItemPanel);

        // Create Ratio Item
        DesiredActualMenuItemButton ratioButton = new DesiredActualMenuItemButton(RATIO.getDisplay());
        MenuItemPanel ratioItemPanel = new MenuItemPanel(ratioButton);
        // The Ratio edit panel is not kept in a local; only the EditAction holds it.
        EditAction ratioAction = new EditAction(decimatorPanel, new RatioEditPanel(RATIO.getDisplay(), layeredGridPanel,
                decimator, desiredSettings, actualSettings, sessionId));
        ratioButton.setAction(ratioAction);
        ratioButton.setToolTipText("Ratio of Span to RBW.");
        add(menuModel, RATIO, ratioItemPanel);

        // Create VBW Mode Item.
        DesiredActualMenuItemButton vbwModeButton = new DesiredActualMenuItemButton(VBW_MODE.getDisplay());

        VbwModeEditPanel vbwModeEditPanel = new VbwModeEditPanel(VBW_MODE.getDisplay(), decimator, desiredSettings,
                actualSettings, sessionId);
        MenuItemPanel vbwModeItemPanel = new MenuItemPanel(vbwModeButton, vbwModeEditPanel, decimatorPanel);
        vbwModeButton.setToolTipText("Average : Use Averaging with RBW, VBW : Set the VBW directly.");
        add(menuModel, VBW_MODE, vbwModeItemPanel);

        // Create Average Item
        DesiredActualMenuItemButton averageButton = new DesiredActualMenuItemButton(AVERAGE.getDisplay());
        MenuItemPanel averageItemPanel = new MenuItemPanel(averageButton);
        EditAction averageAction = new EditAction(decimatorPanel, new NumAveragesEditPanel(AVERAGE.getDisplay(),
                layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId));
        averageButton.setAction(averageAction);
        // The tooltip is built from the key's display text and gives the range 1 to 255 for the
        // number of averages.
        averageButton.setToolTipText("1 <= " + AVERAGE.getDisplay() + " <= 255");
        add(menuModel, AVERAGE, averageItemPanel);

        // Create VBW Item
        DesiredActualMenuItemButton vbwButton = new DesiredActualMenuItemButton(VBW.getDisplay());
        VbwEditPanel vbwEditPanel = new VbwEditPanel(VBW.getDisplay(), layeredGridPanel, decimator, desiredSettings,
                actualSettings, sessionId);
        EditAction vbwAction = new EditAction(decimatorPanel, vbwEditPanel);
        MenuItemPanel vbwItemPanel = new MenuItemPanel(vbwButton);
        vbwButton.setAction(vbwAction);
        add(menuModel, VBW, vbwItemPanel);

    }
}

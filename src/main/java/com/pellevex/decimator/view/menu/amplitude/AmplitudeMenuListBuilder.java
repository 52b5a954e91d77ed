/*
 * Builds the amplitude menu: Auto Yaxis, reference level and scale items, an attenuation pair only
 * when the product supports it, and four reference-line entries that each own a sub menu. Each
 * entry button gets an action built from the entry's key and its reference-line config. A private
 * helper then creates that sub menu's list, puts it into the MenuModel under the entry key and
 * registers each editable item by its own key. The two numbered lines use the power variant, which
 * adds a power entry, and the max and min lines use the plain variant. Every sub menu ends with a
 * Back button aimed at the amplitude key.
 */
package com.pellevex.decimator.view.menu.amplitude;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.refline.RefLineCfg;
import com.pellevex.decimator.model.refline.RefLinePowerCfg;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;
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

public class AmplitudeMenuListBuilder extends MenuListBuilder {

  /**
   * Root key; its getPath() is the first argument of every top-level item key below.
   */
  public static final MenuKey AMPLITUDE_BUTTON = new MenuKey("Amplitude", "Amplitude");

  public static final MenuKey AUTO_YAXIS = new MenuKey(AMPLITUDE_BUTTON.getPath(), "Auto Yaxis");
  public static final MenuKey REFERENCE_LEVEL = new MenuKey(AMPLITUDE_BUTTON.getPath(), "Reference Level");
  public static final MenuKey SCALE_PER_DIV = new MenuKey(AMPLITUDE_BUTTON.getPath(), "Scale/Div");
  public static final MenuKey AUTO_ATTEN = new MenuKey(AMPLITUDE_BUTTON.getPath(), "Auto Atten.");
  public static final MenuKey MANUAL_ATTEN = new MenuKey(AMPLITUDE_BUTTON.getPath(), "Manual Atten.");

  /**
   * Three-argument form; the keys inside this entry's sub menu take its getDisplay() as their
   * first argument rather than getPath().
   */
  public static final MenuKey LINE1_REF_BUTTON = new MenuKey(AMPLITUDE_BUTTON.getPath(), "Line 1 Ref", "0");
  /* POWER_VISIBLE */
  public static final MenuKey LINE1_REF_VISIBLE = new MenuKey(LINE1_REF_BUTTON.getDisplay(), "Visible"); 
  /* POWER_ENTRY */
  public static final MenuKey LINE1_REF_POWER = new MenuKey(LINE1_REF_BUTTON.getDisplay(), "Power");
  /* POWER_COLOR */
  public static final MenuKey LINE1_REF_COLOR = new MenuKey(LINE1_REF_BUTTON.getDisplay(), "Color");
  /* POWER_THICKNESS */
  public static final MenuKey LINE1_REF_THICKNESS = new MenuKey(LINE1_REF_BUTTON.getDisplay(), "Thickness");
  /**
   * Only goes into the sub menu list and is never registered by key, so
   * menuKeyExist(LINE1_REF_BACK) is false.
   */
  public static final MenuKey LINE1_REF_BACK = new MenuKey(LINE1_REF_BUTTON.getDisplay(), "Back");
  
  public static final MenuKey LINE2_REF_BUTTON = new MenuKey(AMPLITUDE_BUTTON.getPath(), "Line 2 Ref", "0");
  /* POWER_VISIBLE */
  public static final MenuKey LINE2_REF_VISIBLE = new MenuKey(LINE2_REF_BUTTON.getDisplay(), "Visible"); 
  /* POWER_ENTRY */
  public static final MenuKey LINE2_REF_POWER = new MenuKey(LINE2_REF_BUTTON.getDisplay(), "Power");
  /* POWER_COLOR */
  public static final MenuKey LINE2_REF_COLOR = new MenuKey(LINE2_REF_BUTTON.getDisplay(), "Color");
  /* POWER_THICKNESS */
  public static final MenuKey LINE2_REF_THICKNESS = new MenuKey(LINE2_REF_BUTTON.getDisplay(), "Thickness");
  public static final MenuKey LINE2_REF_BACK = new MenuKey(LINE2_REF_BUTTON.getDisplay(), "Back");

  /**
   * The max and min lines have no Power key, matching the five keys that createRefLineMenu takes.
   */
  public static final MenuKey MAX_REFLINE_BUTTON = new MenuKey(AMPLITUDE_BUTTON.getPath(), "Max Ref Line", "0");
  public static final MenuKey MAX_REFLINE_VISIBLE = new MenuKey(MAX_REFLINE_BUTTON.getDisplay(), "Visible"); 
  public static final MenuKey MAX_REFLINE_COLOR = new MenuKey(MAX_REFLINE_BUTTON.getDisplay(), "Color");
  public static final MenuKey MAX_REFLINE_THICKNESS = new MenuKey(MAX_REFLINE_BUTTON.getDisplay(), "Thickness");
  public static final MenuKey MAX_REFLINE_BACK = new MenuKey(MAX_REFLINE_BUTTON.getDisplay(), "Back");
  
  public static final MenuKey MIN_REFLINE_BUTTON = new MenuKey(AMPLITUDE_BUTTON.getPath(), "Min Ref Line", "0");
  public static final MenuKey MIN_REFLINE_VISIBLE = new MenuKey(MIN_REFLINE_BUTTON.getDisplay(), "Visible"); 
  public static final MenuKey MIN_REFLINE_COLOR = new MenuKey(MIN_REFLINE_BUTTON.getDisplay(), "Color");
  public static final MenuKey MIN_REFLINE_THICKNESS = new MenuKey(MIN_REFLINE_BUTTON.getDisplay(), "Thickness");
  public static final MenuKey MIN_REFLINE_BACK = new MenuKey(MIN_REFLINE_BUTTON.getDisplay(), "Back");

  /**
   * @param menuModel
   */
  public AmplitudeMenuListBuilder(MenuModel menuModel) {
    // Each builder gets its own AmplitudeMenuReloader instance along with the root key.
    super(menuModel, AMPLITUDE_BUTTON, new AmplitudeMenuReloader());
  }

  @Override
  public void create(DecimatorPanel panel, MenuModel menuModel, LayeredGridPanel layeredPanel, Decimator decimator, DecimatorModel decimatorModel, Settings settings, Settings otherSettings,
      SessionId sessionType, CardId cardid) {
    // Reused as a holder, but a fresh MenuItemPanel is built before each add, so no two keys share
    // a panel.
    MenuItemPanel menuItemPanel = null;

    DesiredActualMenuItemButton autoYaxis = new DesiredActualMenuItemButton(AUTO_YAXIS.getDisplay());
    AutoYaxisEditPanel autoYaxisEdit = new AutoYaxisEditPanel(AUTO_YAXIS.getDisplay(), decimator, settings, otherSettings, sessionType);

    // The three-argument panel pairs the button directly with its edit panel and the display
    // panel, unlike Reference Level, which wraps its editor in an EditAction on the button.
    menuItemPanel = new MenuItemPanel(autoYaxis, autoYaxisEdit, panel);

    add(menuModel, AUTO_YAXIS, menuItemPanel);

    DesiredActualMenuItemButton refLvl = new DesiredActualMenuItemButton(REFERENCE_LEVEL.getDisplay());

    // The one-argument panel carries no editor; editing is reached only through the button's
    // action set below.
    menuItemPanel = new MenuItemPanel(refLvl);

    /* That display will operate in edit mode */
    refLvl.setAction(new EditAction(panel, new ReferenceLevelEditPanel(REFERENCE_LEVEL.getDisplay(), layeredPanel, decimator, settings, otherSettings, sessionType)));

    add(menuModel, REFERENCE_LEVEL, menuItemPanel);

    DesiredActualMenuItemButton scaleDiv = new DesiredActualMenuItemButton(SCALE_PER_DIV.getDisplay());

    menuItemPanel = new MenuItemPanel(scaleDiv);

    /* That display will operate in edit mode */
    scaleDiv.setAction(new EditAction(panel, new DbPerDivEditPanel(SCALE_PER_DIV.getDisplay(), layeredPanel, decimator, settings, otherSettings, sessionType)));

    // Scale/Div follows the same one-argument panel plus EditAction pattern as Reference Level.
    add(menuModel, SCALE_PER_DIV, menuItemPanel);

    // When attenuation is unsupported, neither attenuation panel is created and nothing is added
    // under AUTO_ATTEN or MANUAL_ATTEN.
    if (CurrentProduct.instance().supportsAttenuation()) {
      DesiredActualMenuItemButton autoAtten = new DesiredActualMenuItemButton(AUTO_ATTEN.getDisplay());
      AutoAttenuationEditPanel autoAttenEdit = new AutoAttenuationEditPanel(AUTO_ATTEN.getDisplay(), decimator, settings, otherSettings, sessionType);

      menuItemPanel = new MenuItemPanel(autoAtten, autoAttenEdit, panel);

      add(menuModel, AUTO_ATTEN, menuItemPanel);

      DesiredActualMenuItemButton manualAtten = new DesiredActualMenuItemButton(MANUAL_ATTEN.getDisplay());
      ManualAttenuationEditPanel manualAttenuationEdit = new ManualAttenuationEditPanel(MANUAL_ATTEN.getDisplay(), decimator, settings, otherSettings, sessionType);

      menuItemPanel = new MenuItemPanel(manualAtten, manualAttenuationEdit, panel);

      add(menuModel, MANUAL_ATTEN, menuItemPanel);
    }

    // Entry buttons for reference lines use the colour button type, unlike the items above.
    DesiredColorMenuItemButton line1RefCfg = new DesiredColorMenuItemButton(LINE1_REF_BUTTON.getDisplay());

    menuItemPanel = new MenuItemPanel(line1RefCfg);

    /* Opens the reference line 1 sub menu */
    line1RefCfg.setAction(new RefLinePowerDisplayMenuAction(panel, LINE1_REF_BUTTON, decimatorModel, decimatorModel.getRefLineModel().getRefLine1Cfg()));

    // The entry is added before its sub menu is built; the sub menu list is then put under this
    // same key.
    add(menuModel, LINE1_REF_BUTTON, menuItemPanel);
    
    // getRefLine1Cfg() is fetched again here and handed to every editor in the sub menu.
    createRefLinePowerMenu(panel, menuModel, layeredPanel, decimator, 
        decimatorModel, settings, otherSettings, 
        sessionType, 
        decimatorModel.getRefLineModel().getRefLine1Cfg(),
        LINE1_REF_BUTTON, LINE1_REF_VISIBLE, 
        LINE1_REF_POWER, LINE1_REF_COLOR, 
        LINE1_REF_THICKNESS, LINE1_REF_BACK);
  
    DesiredColorMenuItemButton line2RefCfg = new DesiredColorMenuItemButton(LINE2_REF_BUTTON.getDisplay());

    menuItemPanel = new MenuItemPanel(line2RefCfg);

    /* Opens the reference line 2 sub menu */
    line2RefCfg.setAction(new RefLinePowerDisplayMenuAction(panel, LINE2_REF_BUTTON, decimatorModel, decimatorModel.getRefLineModel().getRefLine2Cfg()));

    add(menuModel, LINE2_REF_BUTTON, menuItemPanel);

    createRefLinePowerMenu(panel, menuModel, layeredPanel, decimator, 
        decimatorModel, settings, otherSettings, 
        sessionType, 
        decimatorModel.getRefLineModel().getRefLine2Cfg(),
        LINE2_REF_BUTTON, LINE2_REF_VISIBLE, 
        LINE2_REF_POWER, LINE2_REF_COLOR, 
        LINE2_REF_THICKNESS, LINE2_REF_BACK);

    
    // The max line uses RefLineDisplayMenuAction and getMaxRefLineCfg() instead of the power
    // variants used for the numbered lines.
    DesiredColorMenuItemButton maxRefLineCfg = new DesiredColorMenuItemButton(MAX_REFLINE_BUTTON.getDisplay());

    menuItemPanel = new MenuItemPanel(maxRefLineCfg);

    /* Opens the max reference line sub menu */
    maxRefLineCfg.setAction(new RefLineDisplayMenuAction(panel, MAX_REFLINE_BUTTON, decimatorModel, decimatorModel.getRefLineModel().getMaxRefLineCfg()));

    add(menuModel, MAX_REFLINE_BUTTON, menuItemPanel);

    // The plain variant takes no power key.
    createRefLineMenu(panel, menuModel, layeredPanel, decimator, 
        decimatorModel, settings, otherSettings, 
        sessionType, 
        decimatorModel.getRefLineModel().getMaxRefLineCfg(),
        MAX_REFLINE_BUTTON, MAX_REFLINE_VISIBLE, 
        MAX_REFLINE_COLOR, MAX_REFLINE_THICKNESS, MAX_REFLINE_BACK);

    // The min line mirrors the max line with its own keys and getMinRefLineCfg().
    DesiredColorMenuItemButton minRefLineCfg = new DesiredColorMenuItemButton(MIN_REFLINE_BUTTON.getDisplay());

    menuItemPanel = new MenuItemPanel(minRefLineCfg);

    /* Opens the min reference line sub menu */
    minRefLineCfg.setAction(new RefLineDisplayMenuAction(panel, MIN_REFLINE_BUTTON, decimatorModel, decimatorModel.getRefLineModel().getMinRefLineCfg()));

    add(menuModel, MIN_REFLINE_BUTTON, menuItemPanel);
    
    createRefLineMenu(panel, menuModel, layeredPanel, decimator, 
        decimatorModel, settings, otherSettings, 
        sessionType, 
        decimatorModel.getRefLineModel().getMinRefLineCfg(),
        MIN_REFLINE_BUTTON, MIN_REFLINE_VISIBLE, 
        MIN_REFLINE_COLOR, MIN_REFLINE_THICKNESS, MIN_REFLINE_BACK);
  }

  /**
   * Fills one sub menu list in the order Visible, Color, Thickness, Back. The list is put into the
   * model while still empty; because the map holds the list object itself, the items added
   * afterwards appear under refLineButton. Putting the list replaces any list already stored under
   * that key.
   */
  private void createRefLineMenu(DecimatorPanel panel, MenuModel menuModel, LayeredGridPanel layeredPanel, 
      Decimator decimator, DecimatorModel decimatorModel, 
      Settings settings, Settings otherSettings, 
      SessionId sessionType, 
      RefLineCfg refLineCfg,
      MenuKey refLineButton, MenuKey visibleKey, 
      MenuKey colorKey, MenuKey thicknessKey, MenuKey backKey) {

    MenuItemPanel menuItemPanel = null;

    ArrayList<MenuItemPanel> traceConfigMenuList = new ArrayList<MenuItemPanel>();
    
    menuModel.put(refLineButton, traceConfigMenuList);

    DesiredMenuItemButton visible = new DesiredMenuItemButton(visibleKey.getDisplay());
    RefLineVisibilityEditPanel refLineVisibilityEdit = new RefLineVisibilityEditPanel(visibleKey.getDisplay(), decimator, decimatorModel, settings, otherSettings, sessionType, refLineCfg);

    // The three-argument panel attaches the visibility editor directly.
    menuItemPanel = new MenuItemPanel(visible, refLineVisibilityEdit, panel);

    traceConfigMenuList.add(menuItemPanel);
    // Each editable item goes both into the list, so stopEditMode and setColorScheme reach it, and
    // into the per-item lookup, so getDesiredMenuItemButton(visibleKey) finds it.
    menuModel.addMenuItemPanel(visibleKey, menuItemPanel);

    DesiredColorMenuItemButton traceColor = new DesiredColorMenuItemButton(colorKey.getDisplay());

    // The colour item uses a one-argument panel, with its TraceColorEditPanel reached through an
    // EditAction on the button.
    menuItemPanel = new MenuItemPanel(traceColor);

    /* That display will operate in edit mode */
    traceColor.setAction(new EditAction(panel,
        new TraceColorEditPanel(colorKey.getDisplay(), layeredPanel, decimator,  decimatorModel, settings, otherSettings, sessionType, refLineCfg)));

    traceConfigMenuList.add(menuItemPanel);
    menuModel.addMenuItemPanel(colorKey, menuItemPanel);

    DesiredMenuItemButton refLineThickness = new DesiredMenuItemButton(thicknessKey.getDisplay());
    RefLineThicknessEditPanel refLineThicknessEdit = new RefLineThicknessEditPanel(thicknessKey.getDisplay(), decimator, decimatorModel, settings, otherSettings, sessionType, refLineCfg);

    // Thickness, like visibility, attaches its editor directly to the panel.
    menuItemPanel = new MenuItemPanel(refLineThickness, refLineThicknessEdit, panel);

    traceConfigMenuList.add(menuItemPanel);
    menuModel.addMenuItemPanel(thicknessKey, menuItemPanel);

    MenuItemButton backBtn = new MenuItemButton(backKey.getDisplay());

    menuItemPanel = new MenuItemPanel(backBtn);

    // Back is placed at the bottom position, apart from the items above it.
    backBtn.setMenuButtonPosition(MenuButtonPosition.BOTTOM);
    // The action targets AMPLITUDE_BUTTON in every sub menu, not refLineButton.
    backBtn.setAction(new DisplayMenuAction(panel, AMPLITUDE_BUTTON));

    // Added only to the list, never by key, so key lookups for backKey return null.
    traceConfigMenuList.add(menuItemPanel);
  }
  
  /**
   * Power variant of createRefLineMenu, with a five-item list in the order Visible, Power, Color,
   * Thickness, Back. The visibility and thickness editors are the power-specific classes and take
   * the RefLinePowerCfg. The list is put under refLineButton before it is filled, as in the plain
   * variant.
   */
  private void createRefLinePowerMenu(DecimatorPanel panel, MenuModel menuModel, LayeredGridPanel layeredPanel, 
      Decimator decimator, DecimatorModel decimatorModel, 
      Settings settings, Settings otherSettings, 
      SessionId sessionType, 
      RefLinePowerCfg refLineCfg,
      MenuKey refLineButton, MenuKey visibleKey, 
      MenuKey powerKey, MenuKey colorKey, MenuKey thicknessKey, MenuKey backKey) {
    
    MenuItemPanel menuItemPanel = null;

    ArrayList<MenuItemPanel> traceConfigMenuList = new ArrayList<MenuItemPanel>();
    
    menuModel.put(refLineButton, traceConfigMenuList);

    /* POWER_VISIBLE */
    DesiredMenuItemButton visible = new DesiredMenuItemButton(visibleKey.getDisplay());
    // The power-specific visibility editor takes the same argument order as the plain one.
    RefLinePowerVisibilityEditPanel refLineVisibilityEdit = new RefLinePowerVisibilityEditPanel(visibleKey.getDisplay(), decimator, decimatorModel, settings, otherSettings, sessionType, refLineCfg);

    menuItemPanel = new MenuItemPanel(visible, refLineVisibilityEdit, panel);

    traceConfigMenuList.add(menuItemPanel);
    // Registered by key so getDesiredMenuItemButton(visibleKey) can reach it.
    menuModel.addMenuItemPanel(visibleKey, menuItemPanel);
 
    /* POWER_ENTRY */
    DesiredActualMenuItemButton refLinePower = new DesiredActualMenuItemButton(powerKey.getDisplay());

    // The power entry shows its value with a DesiredActualMenuItemButton and edits through an
    // EditAction.
    menuItemPanel = new MenuItemPanel(refLinePower);

    /* That display will operate in edit mode */
    refLinePower.setAction(new EditAction(panel, new RefLinePowerEditPanel(powerKey.getDisplay(), layeredPanel, decimator, settings, otherSettings, refLineCfg, decimatorModel, sessionType)));

    traceConfigMenuList.add(menuItemPanel);
    // RefLinePowerEditPanel takes refLineCfg before decimatorModel, an order different from the
    // other editors here.
    menuModel.addMenuItemPanel(powerKey, menuItemPanel);
    
    /* POWER_COLOR */
    DesiredColorMenuItemButton traceColor = new DesiredColorMenuItemButton(colorKey.getDisplay());

    // As in the plain variant, the colour editor is reached only through the button's EditAction.
    menuItemPanel = new MenuItemPanel(traceColor);

    /* That display will operate in edit mode */
    traceColor.setAction(new EditAction(panel,
        new TraceColorEditPanel(colorKey.getDisplay(), layeredPanel, decimator,  decimatorModel, settings, otherSettings, sessionType, refLineCfg)));

    traceConfigMenuList.add(menuItemPanel);
    menuModel.addMenuItemPanel(colorKey, menuItemPanel);

    /* POWER_THICKNESS */
    DesiredMenuItemButton refLineThickness = new DesiredMenuItemButton(thicknessKey.getDisplay());
    RefLinePowerThicknessEditPanel refLineThicknessEdit = new RefLinePowerThicknessEditPanel(thicknessKey.getDisplay(), decimator, decimatorModel, settings, otherSettings, sessionType, refLineCfg);

    // Thickness attaches its power-specific editor directly to the panel.
    menuItemPanel = new MenuItemPanel(refLineThickness, refLineThicknessEdit, panel);

    traceConfigMenuList.add(menuItemPanel);
    menuModel.addMenuItemPanel(thicknessKey, menuItemPanel);

    MenuItemButton backBtn = new MenuItemButton(backKey.getDisplay());

    menuItemPanel = new MenuItemPanel(backBtn);

    backBtn.setMenuButtonPosition(MenuButtonPosition.BOTTOM);
    // As in the plain variant, Back targets the amplitude key.
    backBtn.setAction(new DisplayMenuAction(panel, AMPLITUDE_BUTTON));

    // Back is added to the list only, not registered by key.
    traceConfigMenuList.add(menuItemPanel);
  }
}

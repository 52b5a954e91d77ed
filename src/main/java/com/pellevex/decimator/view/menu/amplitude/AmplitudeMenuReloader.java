/*
 * Copies the current reference-line settings from the model into the amplitude menu's buttons so
 * that the menu shows the model's state. reload reads four reference-line configurations from the
 * RefLineModel: two power lines and the max and min lines. Each one goes to a helper along with
 * the menu keys of its top button and its visibility, color and thickness sub-items, and the power
 * helper also takes a power sub-item key. For each line the helpers set the swatch color, the
 * visibility and thickness text, and an icon that marks a line as shown. The power helper also
 * sets the power text.
 */
package com.pellevex.decimator.view.menu.amplitude;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.refline.RefLineCfg;
import com.pellevex.decimator.model.refline.RefLineModel;
import com.pellevex.decimator.model.refline.RefLinePowerCfg;
import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.view.menu.DesiredActualMenuItemButton;
import com.pellevex.decimator.view.menu.DesiredColorMenuItemButton;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;

import java.awt.Color;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Keeps no state of its own, so the same instance can reload any menu model against any decimator
 * model.
 */
public class AmplitudeMenuReloader implements MenuReloader {
   
   /**
    * Each line is paired with its own set of keys from AmplitudeMenuListBuilder, so passing
    * another line's key would put one line's values on another line's buttons.
    */
   public void reload(MenuModel menuModel, DecimatorModel decimatorModel) {
      RefLineModel refLineModel = decimatorModel.getRefLineModel();
      
      RefLinePowerCfg refLine1Cfg = refLineModel.getRefLine1Cfg();
      reloadRefLinePowerCfg( menuModel,
                             refLine1Cfg,
                             AmplitudeMenuListBuilder.LINE1_REF_BUTTON,
                             AmplitudeMenuListBuilder.LINE1_REF_VISIBLE,
                             AmplitudeMenuListBuilder.LINE1_REF_POWER,
                             AmplitudeMenuListBuilder.LINE1_REF_COLOR,
                             AmplitudeMenuListBuilder.LINE1_REF_THICKNESS );
      RefLinePowerCfg refLine2Cfg = refLineModel.getRefLine2Cfg();
      reloadRefLinePowerCfg( menuModel,
                             refLine2Cfg,
                             AmplitudeMenuListBuilder.LINE2_REF_BUTTON,
                             AmplitudeMenuListBuilder.LINE2_REF_VISIBLE,
                             AmplitudeMenuListBuilder.LINE2_REF_POWER,
                             AmplitudeMenuListBuilder.LINE2_REF_COLOR,
                             AmplitudeMenuListBuilder.LINE2_REF_THICKNESS );
      // The max and min lines have no power setting here, so they use the helper that fills only
      // visibility, color and thickness.
      RefLineCfg refLineMaxCfg = refLineModel.getMaxRefLineCfg();
      reloadRefLineCfg( menuModel,
                        refLineMaxCfg,
                        AmplitudeMenuListBuilder.MAX_REFLINE_BUTTON,
                        AmplitudeMenuListBuilder.MAX_REFLINE_VISIBLE,
                        AmplitudeMenuListBuilder.MAX_REFLINE_COLOR,
                        AmplitudeMenuListBuilder.MAX_REFLINE_THICKNESS );
      RefLineCfg refLineMinCfg = refLineModel.getMinRefLineCfg();
      reloadRefLineCfg( menuModel,
                        refLineMinCfg,
                        AmplitudeMenuListBuilder.MIN_REFLINE_BUTTON,
                        AmplitudeMenuListBuilder.MIN_REFLINE_VISIBLE,
                        AmplitudeMenuListBuilder.MIN_REFLINE_COLOR,
                        AmplitudeMenuListBuilder.MIN_REFLINE_THICKNESS );
   }
   
   /**
    * Sets five menu items for one power reference line: the top button and the color sub-item both
    * get the line's color, the visibility and thickness items get their enum text, and the power
    * item gets the power followed by " dBm".
    */
   private void reloadRefLinePowerCfg( MenuModel menuModel,
                                       RefLinePowerCfg refLinePowerCfg,
                                       MenuKey buttonMenuKey,
                                       MenuKey visibleSubMenuKey,
                                       MenuKey powerSubMenuKey,
                                       MenuKey colorSubMenuKey,
                                       MenuKey thicknessSubMenuKey) {
      Color color;
      Power power;
      TraceVisibility visible;
      visible = refLinePowerCfg.getVisible();
      color = refLinePowerCfg.getColor();
      DesiredColorMenuItemButton desiredColorMenuItemButton = menuModel.getDesiredColorMenuItemButton(buttonMenuKey);
      desiredColorMenuItemButton.setDesiredValue(color);
      // The visibility item shows the enum's toString text, such as that of SHOW or HIDE.
      DesiredMenuItemButton visibleDesiredMenuItemButton = menuModel.getDesiredMenuItemButton(visibleSubMenuKey);
      visibleDesiredMenuItemButton.setDesiredValueText(visible.toString());
      // A hidden line has the icon removed from both its top button and its visibility item. Any
      // other visibility value gives both items the same icon, so the icon marks which lines are
      // drawn.
      if (visible == TraceVisibility.HIDE) {
         desiredColorMenuItemButton.setIcon(null);
         visibleDesiredMenuItemButton.setIcon(null);
      }
      else {
         // The icon is looked up as a classpath resource through this class's loader, so the image
         // file must be packaged at that path.
         ClassLoader classLoader = getClass().getClassLoader();
         URL paperclipURL = classLoader.getResource("com/pellevex/decimator/view/paperclip.png");
         ImageIcon imageIcon = new ImageIcon(paperclipURL);
         desiredColorMenuItemButton.setIcon(imageIcon);
         visibleDesiredMenuItemButton.setIcon(imageIcon);
      }
      DesiredActualMenuItemButton powerMenuItemButton = menuModel.getDesiredActualMenuItemButton(powerSubMenuKey);
      power = refLinePowerCfg.getPower();
      // Example: if toOutputString gives "-20.0", the item reads "-20.0 dBm".
      powerMenuItemButton.setDesiredValueText(power.toOutputString() + " dBm");
      // The color sub-item is set to the same color as the top button, so the two show the same
      // swatch.
      DesiredColorMenuItemButton desiredColorSubMenuItemButton = menuModel.getDesiredColorMenuItemButton(colorSubMenuKey);
      desiredColorSubMenuItemButton.setDesiredValue(color);
      TraceThickness thickness = refLinePowerCfg.getThickness();
      menuModel.getDesiredMenuItemButton(thicknessSubMenuKey).setDesiredValueText(thickness.toString());
   }
   
   /**
    * Does the same work as reloadRefLinePowerCfg for a line that has no power value, so it sets
    * four menu items instead of five.
    */
   private void reloadRefLineCfg( MenuModel menuModel,
                                  RefLineCfg refLineCfg,
                                  MenuKey buttonMenuKey,
                                  MenuKey visibleSubMenuKey,
                                  MenuKey colorSubMenuKey,
                                  MenuKey thicknessSubMenuKey) {
      Color color;
      TraceVisibility visible;
      visible = refLineCfg.getVisible();
      color = refLineCfg.getColor();
      DesiredColorMenuItemButton desiredColorMenuItemButton = menuModel.getDesiredColorMenuItemButton(buttonMenuKey);
      desiredColorMenuItemButton.setDesiredValue(color);
      DesiredMenuItemButton visibleDesiredMenuItemButton = menuModel.getDesiredMenuItemButton(visibleSubMenuKey);
      visibleDesiredMenuItemButton.setDesiredValueText(visible.toString());
      // Follows the same icon rule as the power lines: HIDE clears the icon and any other value
      // shows it.
      if (visible == TraceVisibility.HIDE) {
         desiredColorMenuItemButton.setIcon(null);
         visibleDesiredMenuItemButton.setIcon(null);
      }
      else {
         ClassLoader classLoader = getClass().getClassLoader();
         URL paperclipURL = classLoader.getResource("com/pellevex/decimator/view/paperclip.png");
         ImageIcon imageIcon = new ImageIcon(paperclipURL);
         desiredColorMenuItemButton.setIcon(imageIcon);
         visibleDesiredMenuItemButton.setIcon(imageIcon);
      }
      DesiredColorMenuItemButton desiredColorSubMenuItemButton = menuModel.getDesiredColorMenuItemButton(colorSubMenuKey);
      desiredColorSubMenuItemButton.setDesiredValue(color);
      TraceThickness thickness = refLineCfg.getThickness();
      menuModel.getDesiredMenuItemButton(thicknessSubMenuKey).setDesiredValueText(thickness.toString());
   }

}

/*
 * Refreshes both frequency-line submenus and their parent buttons from the current
 * FrequencyLineCfg values in the model. reload fetches the FrequencyLineModel once and calls
 * reloadFrequencyLineCfg for each line with the keys declared in FrequencyMenuListBuilder. It
 * therefore relies on those buttons having been registered under the same keys. Each pass copies a
 * cfg's color, visibility, frequency and thickness into the desired-value display of the matching
 * buttons.
 */
package com.pellevex.decimator.view.menu.frequency;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.frequencyline.FrequencyLineCfg;
import com.pellevex.decimator.model.frequencyline.FrequencyLineModel;
import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.view.menu.DesiredActualMenuItemButton;
import com.pellevex.decimator.view.menu.DesiredColorMenuItemButton;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;

import java.awt.Color;

import javax.swing.ImageIcon;

public class FrequencyMenuReloader implements MenuReloader {

    // ----------------------------------------------------------------------
    // Constructor(s)...
    // ----------------------------------------------------------------------
    public FrequencyMenuReloader() {
        
    }

    // ----------------------------------------------------------------------
    // Methods that implement MenuReloader...
    // ----------------------------------------------------------------------
    @Override
    public void reload(MenuModel menuModel, DecimatorModel decimatorModel) {
        FrequencyLineModel frequencyLineModel = decimatorModel.getFrequencyLineModel();
        
        // Reload for frequency line 1...
        reloadFrequencyLineCfg(menuModel, 
                frequencyLineModel.getFrequencyLine1Cfg(), 
                FrequencyMenuListBuilder.LINE1_FREQUENCY_BUTTON, FrequencyMenuListBuilder.LINE1_FREQUENCY_VISIBLE, 
                FrequencyMenuListBuilder.LINE1_FREQUENCY_FREQUENCY, FrequencyMenuListBuilder.LINE1_FREQUENCY_COLOR, 
                FrequencyMenuListBuilder.LINE1_FREQUENCY_THICKNESS);
        
        // Reload for frequency line 2...
        reloadFrequencyLineCfg(menuModel, 
                frequencyLineModel.getFrequencyLine2Cfg(), 
                FrequencyMenuListBuilder.LINE2_FREQUENCY_BUTTON, FrequencyMenuListBuilder.LINE2_FREQUENCY_VISIBLE, 
                FrequencyMenuListBuilder.LINE2_FREQUENCY_FREQUENCY, FrequencyMenuListBuilder.LINE2_FREQUENCY_COLOR, 
                FrequencyMenuListBuilder.LINE2_FREQUENCY_THICKNESS);
    }
    
    /**
     * Reads visibility and color once up front because each is written to two buttons: the parent
     * line button and its submenu item.
     */
    private void reloadFrequencyLineCfg(MenuModel menuModel, FrequencyLineCfg cfg, MenuKey display, 
            MenuKey visibility, MenuKey frequency, MenuKey color, MenuKey thickness) {

        TraceVisibility traceVisibility = cfg.getVisible();
        Color traceColor = cfg.getColor();
        
        // Set the display button color and icon...
        DesiredColorMenuItemButton displayButton = menuModel.getDesiredColorMenuItemButton(display);
        // The parent line button shows the line's color, the same value written to the color item
        // below.
        displayButton.setDesiredValue(traceColor);
        
        // Set the visibility value and icon...
        DesiredMenuItemButton visibilityButton = menuModel.getDesiredMenuItemButton(visibility);
        visibilityButton.setDesiredValueText(traceVisibility.toString());
        // HIDE clears the icon on both the parent and the visibility button; any other visibility
        // value gives both the paperclip icon.
        if (traceVisibility == TraceVisibility.HIDE) {
            displayButton.setIcon(null);
            visibilityButton.setIcon(null);
        }
        else {
            // The icon is loaded from the class path by resource name, and a new ImageIcon is made
            // on every reload of a visible line.
            ImageIcon paperClip = new ImageIcon(getClass().getClassLoader().getResource("com/pellevex/decimator/view/paperclip.png"));
            displayButton.setIcon(paperClip);
            visibilityButton.setIcon(paperClip);
        }
        
        // Set the frequency value...
        DesiredActualMenuItemButton frequencyButton = menuModel.getDesiredActualMenuItemButton(frequency);
        Frequency traceFrequency = cfg.getFrequency();
        // The frequency is displayed in its own stored unit, so a line set in MHz reads in MHz.
        frequencyButton.setDesiredValueText(traceFrequency.toDisplayString(traceFrequency.getFrequencyUnit()));
        
        // Set the trace color...
        DesiredColorMenuItemButton colorButton = menuModel.getDesiredColorMenuItemButton(color);
        colorButton.setDesiredValue(traceColor);
        
        // Set the trace thickness...
        DesiredMenuItemButton thicknessButton = menuModel.getDesiredMenuItemButton(thickness);
        TraceThickness traceThickness = cfg.getThickness();
        // Thickness is shown through its toString, as visibility is above.
        thicknessButton.setDesiredValueText(traceThickness.toString());
    }
}

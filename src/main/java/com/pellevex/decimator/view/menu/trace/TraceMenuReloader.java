package com.pellevex.decimator.view.menu.trace;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.AmplitudeRendering;
import com.pellevex.decimator.model.trace.FrequencyRendering;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceCfg;
import com.pellevex.decimator.model.trace.TraceMemoryModel;
import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.view.menu.DesiredColorMenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemButton;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;

import java.awt.Color;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The TraceMenuReloader is responsible for reloading the values into the menu
 * system for the Trace Menu.
 */
public class TraceMenuReloader implements MenuReloader
{
    /**
     * The reload method is designed to reload the values in the Trace Menu panel
     * with the data found in the model.
     * 
     * @param inMenuModel
     *      The model containing all of the Menu entries.
     * @param inDecimatorModel
     *      The model containing the refresh values.
     */
    public void reload(MenuModel inMenuModel, DecimatorModel inDecimatorModel)
    {
        // The Active and Cross-Pol traces share one layout of menu items and differ only in their
        // keys and configuration.
        updateActiveCrossPolTraceMenus(inMenuModel,
                                       inDecimatorModel,
                                       TraceMenuListBuilder.ACTIVE,
                                       TraceMenuListBuilder.ACTIVE_VISIBLE,
                                       TraceMenuListBuilder.ACTIVE_COLOR,
                                       TraceMenuListBuilder.ACTIVE_THICKNESS,
                                       inDecimatorModel.getTraceModel().getActiveTraceModel());

        updateActiveCrossPolTraceMenus(inMenuModel,
                                       inDecimatorModel,
                                       TraceMenuListBuilder.CROSS_POL,
                                       TraceMenuListBuilder.CROSS_POL_VISIBLE,
                                       TraceMenuListBuilder.CROSS_POL_COLOR,
                                       TraceMenuListBuilder.CROSS_POL_THICKNESS,
                                       inDecimatorModel.getTraceModel().getCrossPolTraceModel());

        updateMemoryTraceMenus(inMenuModel, inDecimatorModel);
    }

    /**
     * The updateActiveCrossPolTraceMenus method is responsible for updating
     * a single entry in the menu system for the Active and CrossPol menus.
     * 
     * @param inMenuModel
     *      The model containing all of the Menu entries.
     * @param inDecimatorModel
     *      The model containing the refresh values.
     * @param inTraceListKey
     *      The key of the 'Active trace list' menu item, to be updated from
     *      this method.
     * @param inTraceVisibleKey
     *      The key of the 'Trace visibility' menu item, to be updated from
     *      this method. 
     * @param inTraceColorKey
     *      The key of the 'Trace color' menu item, to be updated from
     *      this method. 
     * @param inTraceThicknessKey
     *      The key of the 'Trace thickness' menu item, to be updated from
     *      this method.
     * @param inTraceCfg
     *      The configuration to be used in updating the menu entries. 
     */
    private void updateActiveCrossPolTraceMenus(
        MenuModel inMenuModel,
        DecimatorModel inDecimatorModel,
        MenuKey inTraceListKey,
        MenuKey inTraceVisibleKey,
        MenuKey inTraceColorKey,
        MenuKey inTraceThicknessKey,
        TraceCfg inTraceCfg)
    {
        // The same colour feeds both the trace list entry and the colour entry, so the two always
        // agree.
        Color color = inTraceCfg.getColor();

        DesiredColorMenuItemButton desiredColorMenuItemButton =
                inMenuModel.getDesiredColorMenuItemButton(inTraceListKey);
        desiredColorMenuItemButton.setDesiredValue(color);

        TraceVisibility traceVisibility = inTraceCfg.getVisible();

        // Visibility and thickness are shown as text through toString, so their display strings
        // come from those types.
        inMenuModel.getDesiredMenuItemButton(inTraceVisibleKey).setDesiredValueText(traceVisibility.toString());

        desiredColorMenuItemButton =
                inMenuModel.getDesiredColorMenuItemButton(inTraceColorKey);
        desiredColorMenuItemButton.setDesiredValue(color);

        TraceThickness traceThickness = inTraceCfg.getThickness();

        inMenuModel.getDesiredMenuItemButton(inTraceThicknessKey).setDesiredValueText(traceThickness.toString());
    }

    /**
     * The updateMemoryTraceMenus method is responsible for updating
     * the memory trace entries in the menu system.
     * 
     * @param inMenuModel
     *      The model containing all of the Menu entries.
     * @param inDecimatorModel
     *      The model containing the refresh values.
     */
    private void updateMemoryTraceMenus(
        MenuModel inMenuModel,
        DecimatorModel inDecimatorModel)
    {
        // We need to modify the memory trace menu items.
        for(int index = 0; index < 4; index++)
        {
            // Set the default keys.
            MenuKey traceKey = null;
            // Keys start as null so that an index with no matching case would fail at lookup.
            MenuKey captureKey = null;
            MenuKey visibleKey = null;
            MenuKey colorKey = null;
            MenuKey thicknessKey = null;
            MenuKey frequencyRenderingKey = null;
            MenuKey amplitudeRenderingKey = null;
            MenuKey detailsKey = null;

            // Reset the MenuKey based on Memory index.
            switch(index)
            {
            // Each case must name the keys of the same memory slot as index. A mismatch would show
            // one trace's data under another's menu.
            case 0:
                traceKey = TraceMenuListBuilder.TRACE_1;
                captureKey = TraceMenuListBuilder.STORAGE_TRACE_1_CAPTURE;
                visibleKey = TraceMenuListBuilder.STORAGE_TRACE_1_VISIBLE;
                colorKey = TraceMenuListBuilder.STORAGE_TRACE_1_COLOR;
                thicknessKey = TraceMenuListBuilder.STORAGE_TRACE_1_THICKNESS;
                frequencyRenderingKey = TraceMenuListBuilder.STORAGE_TRACE_1_FREQUENCY_RENDERING;
                amplitudeRenderingKey = TraceMenuListBuilder.STORAGE_TRACE_1_AMPLITUDE_RENDERING;
                detailsKey = TraceMenuListBuilder.STORAGE_TRACE_1_DETAILS;
                break;
            case 1:
                traceKey = TraceMenuListBuilder.TRACE_2;
                captureKey = TraceMenuListBuilder.STORAGE_TRACE_2_CAPTURE;
                visibleKey = TraceMenuListBuilder.STORAGE_TRACE_2_VISIBLE;
                colorKey = TraceMenuListBuilder.STORAGE_TRACE_2_COLOR;
                thicknessKey = TraceMenuListBuilder.STORAGE_TRACE_2_THICKNESS;
                frequencyRenderingKey = TraceMenuListBuilder.STORAGE_TRACE_2_FREQUENCY_RENDERING;
                amplitudeRenderingKey = TraceMenuListBuilder.STORAGE_TRACE_2_AMPLITUDE_RENDERING;
                detailsKey = TraceMenuListBuilder.STORAGE_TRACE_2_DETAILS;
                break;
            case 2:
                traceKey = TraceMenuListBuilder.TRACE_3;
                captureKey = TraceMenuListBuilder.STORAGE_TRACE_3_CAPTURE;
                visibleKey = TraceMenuListBuilder.STORAGE_TRACE_3_VISIBLE;
                colorKey = TraceMenuListBuilder.STORAGE_TRACE_3_COLOR;
                thicknessKey = TraceMenuListBuilder.STORAGE_TRACE_3_THICKNESS;
                frequencyRenderingKey = TraceMenuListBuilder.STORAGE_TRACE_3_FREQUENCY_RENDERING;
                amplitudeRenderingKey = TraceMenuListBuilder.STORAGE_TRACE_3_AMPLITUDE_RENDERING;
                detailsKey = TraceMenuListBuilder.STORAGE_TRACE_3_DETAILS;
                break;
            case 3:
                traceKey = TraceMenuListBuilder.TRACE_4;
                captureKey = TraceMenuListBuilder.STORAGE_TRACE_4_CAPTURE;
                visibleKey = TraceMenuListBuilder.STORAGE_TRACE_4_VISIBLE;
                colorKey = TraceMenuListBuilder.STORAGE_TRACE_4_COLOR;
                thicknessKey = TraceMenuListBuilder.STORAGE_TRACE_4_THICKNESS;
                frequencyRenderingKey = TraceMenuListBuilder.STORAGE_TRACE_4_FREQUENCY_RENDERING;
                amplitudeRenderingKey = TraceMenuListBuilder.STORAGE_TRACE_4_AMPLITUDE_RENDERING;
                detailsKey = TraceMenuListBuilder.STORAGE_TRACE_4_DETAILS;
                break;
            default:
                break;
            }

            // Get the trace cfg from the model.
            TraceMemoryModel traceMemoryModel =
                inDecimatorModel.getTraceModel().getTraceMemoryModel(index);

            // A null trace means nothing has been captured in this slot, and both icons are then
            // cleared.
            Trace trace = traceMemoryModel.getTrace();
            Color color = traceMemoryModel.getColor();
            DesiredColorMenuItemButton desiredColorMenuItemButton =
                inMenuModel.getDesiredColorMenuItemButton(traceKey);
            desiredColorMenuItemButton.setDesiredValue(color);

            MenuItemButton menuItemButton = inMenuModel.getMenuItemButton(captureKey);
            
            if(trace == null)
            {
                // No icon.
                desiredColorMenuItemButton.setIcon(null);
                menuItemButton.setIcon(null);
            }
            else
            {
                // Draw the icon.
                ClassLoader classLoader = getClass().getClassLoader();
                // The resource path is relative to the classpath root. If the image is absent,
                // imageURL is null.
                URL imageURL =
                    classLoader.getResource("com/pellevex/decimator/view/document_chart.png");
                ImageIcon icon = new ImageIcon(imageURL);

                desiredColorMenuItemButton.setIcon(icon);
                menuItemButton.setIcon(icon);
            }

            TraceVisibility traceVisibility = traceMemoryModel.getVisible();
            inMenuModel.getDesiredMenuItemButton(visibleKey).setDesiredValueText(traceVisibility.toString());

            desiredColorMenuItemButton = inMenuModel.getDesiredColorMenuItemButton(colorKey);
            desiredColorMenuItemButton.setDesiredValue(color);

            TraceThickness traceThickness = traceMemoryModel.getThickness();
            inMenuModel.getDesiredMenuItemButton(thicknessKey).setDesiredValueText(traceThickness.toString());

            FrequencyRendering frequencyRendering = traceMemoryModel.getFrequencyRendering();
            inMenuModel.getDesiredMenuItemButton(frequencyRenderingKey).setDesiredValueText(frequencyRendering.toString());

            AmplitudeRendering amplitudeRendering = traceMemoryModel.getAmplitudeRendering();
            inMenuModel.getDesiredMenuItemButton(amplitudeRenderingKey).setDesiredValueText(amplitudeRendering.toString());

            // Settings are null when no capture exists, so the details tooltip is cleared rather
            // than left stale from an earlier capture.
            Settings settings = traceMemoryModel.getSettings();
            MenuItemButton detailsButton = inMenuModel.getMenuItemButton(detailsKey);

            if(settings != null)
            {
                detailsButton.setToolTipText(settings.toHtmlTable());
            }
            else
            {
                detailsButton.setToolTipText(null);
            }
        }
    }
}

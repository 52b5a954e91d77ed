package com.pellevex.decimator.view.menu.trace;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceCfg;
import com.pellevex.decimator.model.trace.TraceMemoryModel;
import com.pellevex.decimator.model.trace.TraceModel;
import com.pellevex.decimator.model.types.SessionId;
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
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Builds the Trace menu and its submenus: the Active and Cross Pol traces, plus four storage
 * traces. Each storage trace's number in its key (1 to 4) maps to a zero-based memory index (0 to
 * 3).
 */
public class TraceMenuListBuilder extends MenuListBuilder {

    /**
     * The Trace menu button
     */
    public static final MenuKey TRACE_BUTTON = new MenuKey("Trace", "Trace", "0");

    /**
     * A menu key for using identify the Trace Active menu button
     */
    public static final MenuKey ACTIVE = new MenuKey(TRACE_BUTTON.getDisplay(), "Active");

    /**
     * A menu key for using identify the Cross Pol button
     */
    public static final MenuKey CROSS_POL = new MenuKey(TRACE_BUTTON.getDisplay(), "Cross Pol");

    /**
     * A menu key for using identify the Trace 1 button
     */
    public static final MenuKey TRACE_1 = new MenuKey(TRACE_BUTTON.getDisplay(), "Trace 1");

    /**
     * A menu key for using identify the Trace 2 button
     */
    public static final MenuKey TRACE_2 = new MenuKey(TRACE_BUTTON.getDisplay(), "Trace 2");

    /**
     * A menu key for using identify the Trace 3 button
     */
    public static final MenuKey TRACE_3 = new MenuKey(TRACE_BUTTON.getDisplay(), "Trace 3");

    /**
     * A menu key for using identify the Trace 4 button
     */
    public static final MenuKey TRACE_4 = new MenuKey(TRACE_BUTTON.getDisplay(), "Trace 4");




    /**
     * A menu key for using identify the Active button
     */
    public static final MenuKey ACTIVE_BUTTON = new MenuKey("Active", "Active");

    /**
     * A menu key for using identify the Active Visible
     */
    public static final MenuKey ACTIVE_VISIBLE = new MenuKey(ACTIVE_BUTTON.getDisplay(), "Visible");

    /**
     * A menu key for using identify the Active Color button
     */
    public static final MenuKey ACTIVE_COLOR = new MenuKey(ACTIVE_BUTTON.getDisplay(), "Color");

    /**
     * A menu key for using identify the Active Thickness button
     */
    public static final MenuKey ACTIVE_THICKNESS = new MenuKey(ACTIVE_BUTTON.getDisplay(), "Thickness");

    /**
     * A menu key for using identify the Active CSV Export button
     */
    public static final MenuKey ACTIVE_CSV_EXPORT = new MenuKey(ACTIVE_BUTTON.getDisplay(), "Export to CSV");

    /**
     * A menu key for using identify the Active Back button
     */
    public static final MenuKey ACTIVE_BACK = new MenuKey(ACTIVE_BUTTON.getDisplay(), "Back");




    /**
     * A menu key for using identify the Cross Pol button
     */
    public static final MenuKey CROSS_POL_BUTTON = new MenuKey("Cross Pol", "Cross Pol");

    /**
     * A menu key for using identify the Cross Pol Visible
     */
    public static final MenuKey CROSS_POL_VISIBLE = new MenuKey(CROSS_POL_BUTTON.getDisplay(), "Visible");

    /**
     * A menu key for using identify the Cross Pol Color button
     */
    public static final MenuKey CROSS_POL_COLOR = new MenuKey(CROSS_POL_BUTTON.getDisplay(), "Color");

    /**
     * A menu key for using identify the Cross Pol Thickness button
     */
    public static final MenuKey CROSS_POL_THICKNESS = new MenuKey(CROSS_POL_BUTTON.getDisplay(), "Thickness");

    /**
     * A menu key for using identify the Cross Pol CSV Export button
     */
    public static final MenuKey CROSS_POL_CSV_EXPORT = new MenuKey(CROSS_POL_BUTTON.getDisplay(), "Export to CSV");

    /**
     * A menu key for using identify the Cross Pol Back button
     */
    public static final MenuKey CROSS_POL_BACK = new MenuKey(CROSS_POL_BUTTON.getDisplay(), "Back");




    /**
     * The Trace1 menu button
     */
    public static final MenuKey STORAGE_TRACE_1 = new MenuKey("Trace1", "Trace1", "0");

    /**
     * A menu key for using identify the Capture button
     */
    public static final MenuKey STORAGE_TRACE_1_CAPTURE = new MenuKey(STORAGE_TRACE_1.getDisplay(), "Capture");

    /**
     * A menu key for using identify the Clear button
     */
    public static final MenuKey STORAGE_TRACE_1_CLEAR = new MenuKey(STORAGE_TRACE_1.getDisplay(), "Clear");

    /**
     * A menu key for using identify the Visible button (in trace 1)
     */
    public static final MenuKey STORAGE_TRACE_1_VISIBLE = new MenuKey(STORAGE_TRACE_1.getDisplay(), "Visible");

    /**
     * A menu key for using identify the Color button (in trace 1)
     */
    public static final MenuKey STORAGE_TRACE_1_COLOR = new MenuKey(STORAGE_TRACE_1.getDisplay(), "Color");

    /**
     * A menu key for using identify the Thickness button (in trace 1)
     */
    public static final MenuKey STORAGE_TRACE_1_THICKNESS = new MenuKey(STORAGE_TRACE_1.getDisplay(), "Thickness");

    /**
     * A menu key for using identify the Frequency Rendering button (in trace 1)
     */
    public static final MenuKey STORAGE_TRACE_1_FREQUENCY_RENDERING = new MenuKey(STORAGE_TRACE_1.getDisplay(), "Freq. Rendering");

    /**
     * A menu key for using identify the Amplitude Rendering button (in trace 1)
     */
    public static final MenuKey STORAGE_TRACE_1_AMPLITUDE_RENDERING = new MenuKey(STORAGE_TRACE_1.getDisplay(), "Ampl. Rendering");

    /**
     * A menu key for using identify the Export to CSV button (in trace 1)
     */
    public static final MenuKey STORAGE_TRACE_1_EXPORT_TO_CSV = new MenuKey(STORAGE_TRACE_1.getDisplay(), "Export CSV");

    /**
     * A menu key for using identify the Details button (in trace 1)
     */
    public static final MenuKey STORAGE_TRACE_1_DETAILS = new MenuKey(STORAGE_TRACE_1.getDisplay(), "Details");
    
    /**
     * A menu key for using identify the Back button (in trace 1)
     */
    public static final MenuKey STORAGE_TRACE_1_TRACE_BACK = new MenuKey(STORAGE_TRACE_1.getDisplay(), "Back");




    /**
     * The Trace2 menu button
     */
    public static final MenuKey STORAGE_TRACE_2 = new MenuKey("Trace2", "Trace2", "0");

    /**
     * A menu key for using identify the Capture button
     */
    public static final MenuKey STORAGE_TRACE_2_CAPTURE = new MenuKey(STORAGE_TRACE_2.getDisplay(), "Capture");

    /**
     * A menu key for using identify the Clear button
     */
    public static final MenuKey STORAGE_TRACE_2_CLEAR = new MenuKey(STORAGE_TRACE_2.getDisplay(), "Clear");

    /**
     * A menu key for using identify the Visible button (in trace 2)
     */
    public static final MenuKey STORAGE_TRACE_2_VISIBLE = new MenuKey(STORAGE_TRACE_2.getDisplay(), "Visible");

    /**
     * A menu key for using identify the Color button (in trace 2)
     */
    public static final MenuKey STORAGE_TRACE_2_COLOR = new MenuKey(STORAGE_TRACE_2.getDisplay(), "Color");

    /**
     * A menu key for using identify the Thickness button (in trace 2)
     */
    public static final MenuKey STORAGE_TRACE_2_THICKNESS = new MenuKey(STORAGE_TRACE_2.getDisplay(), "Thickness");

    /**
     * A menu key for using identify the Frequency Rendering button (in trace 2)
     */
    public static final MenuKey STORAGE_TRACE_2_FREQUENCY_RENDERING = new MenuKey(STORAGE_TRACE_2.getDisplay(), "Freq. Rendering");

    /**
     * A menu key for using identify the Amplitude Rendering button (in trace 2)
     */
    public static final MenuKey STORAGE_TRACE_2_AMPLITUDE_RENDERING = new MenuKey(STORAGE_TRACE_2.getDisplay(), "Ampl. Rendering");

    /**
     * A menu key for using identify the Export to CSV button (in trace 2)
     */
    public static final MenuKey STORAGE_TRACE_2_EXPORT_TO_CSV = new MenuKey(STORAGE_TRACE_2.getDisplay(), "Export CSV");

    /**
     * A menu key for using identify the Details button (in trace 2)
     */
    public static final MenuKey STORAGE_TRACE_2_DETAILS = new MenuKey(STORAGE_TRACE_2.getDisplay(), "Details");
    
    /**
     * A menu key for using identify the Back button (in trace 2)
     */
    public static final MenuKey STORAGE_TRACE_2_TRACE_BACK = new MenuKey(STORAGE_TRACE_2.getDisplay(), "Back");



   /**
     * The Trace3 menu button
     */
    public static final MenuKey STORAGE_TRACE_3 = new MenuKey("Trace3", "Trace3", "0");

    /**
     * A menu key for using identify the Capture button
     */
    public static final MenuKey STORAGE_TRACE_3_CAPTURE = new MenuKey(STORAGE_TRACE_3.getDisplay(), "Capture");

    /**
     * A menu key for using identify the Clear button
     */
    public static final MenuKey STORAGE_TRACE_3_CLEAR = new MenuKey(STORAGE_TRACE_3.getDisplay(), "Clear");

    /**
     * A menu key for using identify the Visible button (in trace 3)
     */
    public static final MenuKey STORAGE_TRACE_3_VISIBLE = new MenuKey(STORAGE_TRACE_3.getDisplay(), "Visible");

    /**
     * A menu key for using identify the Color button (in trace 3)
     */
    public static final MenuKey STORAGE_TRACE_3_COLOR = new MenuKey(STORAGE_TRACE_3.getDisplay(), "Color");

    /**
     * A menu key for using identify the thickness button (in trace 3)
     */
    public static final MenuKey STORAGE_TRACE_3_THICKNESS = new MenuKey(STORAGE_TRACE_3.getDisplay(), "Thickness");

    /**
     * A menu key for using identify the Frequency Rendering button (in trace 3)
     */
    public static final MenuKey STORAGE_TRACE_3_FREQUENCY_RENDERING = new MenuKey(STORAGE_TRACE_3.getDisplay(), "Freq. Rendering");

    /**
     * A menu key for using identify the Amplitude Rendering button (in trace 3)
     */
    public static final MenuKey STORAGE_TRACE_3_AMPLITUDE_RENDERING = new MenuKey(STORAGE_TRACE_3.getDisplay(), "Ampl. Rendering");

    /**
     * A menu key for using identify the Export to CSV button (in trace 3)
     */
    public static final MenuKey STORAGE_TRACE_3_EXPORT_TO_CSV = new MenuKey(STORAGE_TRACE_3.getDisplay(), "Export CSV");

    /**
     * A menu key for using identify the Details button (in trace 3)
     */
    public static final MenuKey STORAGE_TRACE_3_DETAILS = new MenuKey(STORAGE_TRACE_3.getDisplay(), "Details");
    
    /**
     * A menu key for using identify the Back button (in trace 3)
     */
    public static final MenuKey STORAGE_TRACE_3_TRACE_BACK = new MenuKey(STORAGE_TRACE_3.getDisplay(), "Back");



   /**
     * The Trace4 menu button
     */
    public static final MenuKey STORAGE_TRACE_4 = new MenuKey("Trace4", "Trace4", "0");

    /**
     * A menu key for using identify the Capture button
     */
    public static final MenuKey STORAGE_TRACE_4_CAPTURE = new MenuKey(STORAGE_TRACE_4.getDisplay(), "Capture");

    /**
     * A menu key for using identify the Clear button
     */
    public static final MenuKey STORAGE_TRACE_4_CLEAR = new MenuKey(STORAGE_TRACE_4.getDisplay(), "Clear");

    /**
     * A menu key for using identify the Visible button (in trace 4)
     */
    public static final MenuKey STORAGE_TRACE_4_VISIBLE = new MenuKey(STORAGE_TRACE_4.getDisplay(), "Visible");

    /**
     * A menu key for using identify the Color button (in trace 4)
     */
    public static final MenuKey STORAGE_TRACE_4_COLOR = new MenuKey(STORAGE_TRACE_4.getDisplay(), "Color");

    /**
     * A menu key for using identify the Thickness button (in trace 4)
     */
    public static final MenuKey STORAGE_TRACE_4_THICKNESS = new MenuKey(STORAGE_TRACE_4.getDisplay(), "Thickness");

    /**
     * A menu key for using identify the Frequency Rendering button (in trace 4)
     */
    public static final MenuKey STORAGE_TRACE_4_FREQUENCY_RENDERING = new MenuKey(STORAGE_TRACE_4.getDisplay(), "Freq. Rendering");

    /**
     * A menu key for using identify the Amplitude Rendering button (in trace 4)
     */
    public static final MenuKey STORAGE_TRACE_4_AMPLITUDE_RENDERING = new MenuKey(STORAGE_TRACE_4.getDisplay(), "Ampl. Rendering");

    /**
     * A menu key for using identify the Export to CSV button (in trace 4)
     */
    public static final MenuKey STORAGE_TRACE_4_EXPORT_TO_CSV = new MenuKey(STORAGE_TRACE_4.getDisplay(), "Export CSV");

    /**
     * A menu key for using identify the Details button (in trace 4)
     */
    public static final MenuKey STORAGE_TRACE_4_DETAILS = new MenuKey(STORAGE_TRACE_4.getDisplay(), "Details");
    
    /**
     * A menu key for using identify the Back button (in trace 4)
     */
    public static final MenuKey STORAGE_TRACE_4_TRACE_BACK = new MenuKey(STORAGE_TRACE_4.getDisplay(), "Back");




    public TraceMenuListBuilder(MenuModel model) {
        // The TraceMenuReloader is handed to the base builder along with TRACE_BUTTON, the key
        // this builder's top-level menu is filed under.
        super(model, TRACE_BUTTON, new TraceMenuReloader());
    }

    /**
     * Adds one button per trace to the Trace menu and builds the submenu that button opens. The
     * buttons are added in order: Active, Cross Pol, then Trace 1 to 4. That call order sets the
     * menu order.
     */
    @Override
    public void create(final DecimatorPanel decimatorPanel, final MenuModel model,
            final LayeredGridPanel gridPanel, final Decimator decimator, final DecimatorModel decimatorModel,
            final Settings desiredSettings, final Settings actualSettings, final SessionId sessionId, final CardId cardId) {

        //Trace Active button
        DesiredColorMenuItemButton tracesActiveMenuItemButton = new DesiredColorMenuItemButton(ACTIVE.getDisplay());
        MenuItemPanel activeMenuItemPanel = new MenuItemPanel(tracesActiveMenuItemButton);
        // The Active button opens the submenu that createActiveCrossPolMenu registers under
        // ACTIVE.
        tracesActiveMenuItemButton.setAction(new DisplayMenuAction(decimatorPanel, ACTIVE));
        add(model, ACTIVE, activeMenuItemPanel);

        TraceModel traceModel = decimatorModel.getTraceModel();
        // The TraceCfg fetched here is captured by the submenu's edit panels and export listener.
        // They therefore act on this object, not on whatever the model returns later.
        TraceCfg activeTraceCfg = traceModel.getActiveTraceModel();

        createActiveCrossPolMenu(decimatorPanel, model, gridPanel, decimator, decimatorModel,
                desiredSettings, actualSettings, sessionId, activeTraceCfg, ACTIVE, ACTIVE_VISIBLE,
                ACTIVE_COLOR, ACTIVE_THICKNESS, ACTIVE_CSV_EXPORT, ACTIVE_BACK);



        //Cross Pol button
        DesiredColorMenuItemButton crossPolMenuItemButton = new DesiredColorMenuItemButton(CROSS_POL.getDisplay());
        MenuItemPanel crossPolMenuItemPanel = new MenuItemPanel(crossPolMenuItemButton);
        // The Cross Pol button opens the submenu that createActiveCrossPolMenu registers under
        // CROSS_POL.
        crossPolMenuItemButton.setAction(new DisplayMenuAction(decimatorPanel, CROSS_POL));
        add(model, CROSS_POL, crossPolMenuItemPanel);

        TraceCfg crossPolTraceCfg = decimatorModel.getTraceModel().getCrossPolTraceModel();

        createActiveCrossPolMenu(decimatorPanel, model, gridPanel, decimator, decimatorModel,
                desiredSettings, actualSettings, sessionId, crossPolTraceCfg, CROSS_POL,
                CROSS_POL_VISIBLE, CROSS_POL_COLOR, CROSS_POL_THICKNESS, CROSS_POL_CSV_EXPORT,
                CROSS_POL_BACK);

        //Trace 1 button
        DesiredColorMenuItemButton trace1MenuItemButton = new DesiredColorMenuItemButton(TRACE_1.getDisplay());
        MenuItemPanel trace1MenuItemPanel = new MenuItemPanel(trace1MenuItemButton);
        // The button is registered under TRACE_1 but opens the STORAGE_TRACE_1 submenu. The
        // action's key must match the parentKey passed to createStorageTraceMenu below, or the
        // button opens nothing.
        trace1MenuItemButton.setAction(new DisplayMenuAction(decimatorPanel, STORAGE_TRACE_1));
        add(model, TRACE_1, trace1MenuItemPanel);

        // Index 0 selects the first trace memory slot. It must stay in step with STORAGE_TRACE_1.
        createStorageTraceMenu(0, STORAGE_TRACE_1,
                STORAGE_TRACE_1_CAPTURE,
                STORAGE_TRACE_1_CLEAR,
                STORAGE_TRACE_1_VISIBLE,
                STORAGE_TRACE_1_COLOR,
                STORAGE_TRACE_1_THICKNESS,
                STORAGE_TRACE_1_FREQUENCY_RENDERING,
                STORAGE_TRACE_1_AMPLITUDE_RENDERING,
                STORAGE_TRACE_1_EXPORT_TO_CSV,
                STORAGE_TRACE_1_DETAILS,
                STORAGE_TRACE_1_TRACE_BACK,
                decimatorPanel, model, gridPanel, decimator, decimatorModel, desiredSettings, actualSettings,
                sessionId);

        //Trace 2 button
        DesiredColorMenuItemButton trace2MenuItemButton = new DesiredColorMenuItemButton(TRACE_2.getDisplay());
        MenuItemPanel trace2MenuItemPanel = new MenuItemPanel(trace2MenuItemButton);
        // Opens the STORAGE_TRACE_2 submenu, which is built with memory index 1.
        trace2MenuItemButton.setAction(new DisplayMenuAction(decimatorPanel, STORAGE_TRACE_2));
        add(model, TRACE_2, trace2MenuItemPanel);

        createStorageTraceMenu(1, STORAGE_TRACE_2,
                STORAGE_TRACE_2_CAPTURE,
                STORAGE_TRACE_2_CLEAR,
                STORAGE_TRACE_2_VISIBLE,
                STORAGE_TRACE_2_COLOR,
                STORAGE_TRACE_2_THICKNESS,
                STORAGE_TRACE_2_FREQUENCY_RENDERING,
                STORAGE_TRACE_2_AMPLITUDE_RENDERING,
                STORAGE_TRACE_2_EXPORT_TO_CSV,
                STORAGE_TRACE_2_DETAILS,
                STORAGE_TRACE_2_TRACE_BACK,
                decimatorPanel, model, gridPanel, decimator, decimatorModel, desiredSettings, actualSettings,
                sessionId);

        //Trace 3 button
        DesiredColorMenuItemButton trace3MenuItemButton = new DesiredColorMenuItemButton(TRACE_3.getDisplay());
        MenuItemPanel trace3MenuItemPanel = new MenuItemPanel(trace3MenuItemButton);
        // Opens the STORAGE_TRACE_3 submenu, which is built with memory index 2.
        trace3MenuItemButton.setAction(new DisplayMenuAction(decimatorPanel, STORAGE_TRACE_3));
        add(model, TRACE_3, trace3MenuItemPanel);

        createStorageTraceMenu(2, STORAGE_TRACE_3,
                STORAGE_TRACE_3_CAPTURE,
                STORAGE_TRACE_3_CLEAR,
                STORAGE_TRACE_3_VISIBLE,
                STORAGE_TRACE_3_COLOR,
                STORAGE_TRACE_3_THICKNESS,
                STORAGE_TRACE_3_FREQUENCY_RENDERING,
                STORAGE_TRACE_3_AMPLITUDE_RENDERING,
                STORAGE_TRACE_3_EXPORT_TO_CSV,
                STORAGE_TRACE_3_DETAILS,
                STORAGE_TRACE_3_TRACE_BACK,
                decimatorPanel, model, gridPanel, decimator, decimatorModel, desiredSettings, actualSettings,
                sessionId);

        //Trace 4 button
        DesiredColorMenuItemButton trace4MenuItemButton = new DesiredColorMenuItemButton(TRACE_4.getDisplay());
        MenuItemPanel trace4MenuItemPanel = new MenuItemPanel(trace4MenuItemButton);
        // Opens the STORAGE_TRACE_4 submenu, which is built with memory index 3.
        trace4MenuItemButton.setAction(new DisplayMenuAction(decimatorPanel, STORAGE_TRACE_4));
        add(model, TRACE_4, trace4MenuItemPanel);

        createStorageTraceMenu(3, STORAGE_TRACE_4,
                STORAGE_TRACE_4_CAPTURE,
                STORAGE_TRACE_4_CLEAR,
                STORAGE_TRACE_4_VISIBLE,
                STORAGE_TRACE_4_COLOR,
                STORAGE_TRACE_4_THICKNESS,
                STORAGE_TRACE_4_FREQUENCY_RENDERING,
                STORAGE_TRACE_4_AMPLITUDE_RENDERING,
                STORAGE_TRACE_4_EXPORT_TO_CSV,
                STORAGE_TRACE_4_DETAILS,
                STORAGE_TRACE_4_TRACE_BACK,
                decimatorPanel, model, gridPanel, decimator, decimatorModel, desiredSettings, actualSettings,
                sessionId);
    }

    /**
     * Creates the active and cross-pol trace menu
     */
    private void createActiveCrossPolMenu(final DecimatorPanel decimatorPanel, final MenuModel model,
            final LayeredGridPanel gridPanel, final Decimator decimator, final DecimatorModel decimatorModel,
            final Settings desiredSettings, final Settings actualSettings, final SessionId sessionId,
            final TraceCfg traceCfg, MenuKey parentKey, MenuKey visibleKey, MenuKey colorKey, MenuKey thicknessKey,
            MenuKey csvExportKey, MenuKey backKey) {
        // Buttons are appended in display order: Visible, Color, Thickness, Export, then Back.
        ArrayList<MenuItemPanel> submenuList = new ArrayList<MenuItemPanel>();
        // The list is registered first and filled afterwards. Every panel added below therefore
        // lands in the list the model holds.
        model.put(parentKey, submenuList);

        // visible
        DesiredMenuItemButton visibleMenuItemButton = new DesiredMenuItemButton(visibleKey.getDisplay());
        TraceVisibilityEditPanel traceVisibilityEditPanel = new TraceVisibilityEditPanel(visibleKey.getDisplay(),
                decimator, decimatorModel, desiredSettings, actualSettings, sessionId, traceCfg);
        // Passing the edit panel and decimatorPanel makes this item open an inline editor. The
        // Color item instead uses an EditAction.
        MenuItemPanel visibleMenuItemPanel = new MenuItemPanel(visibleMenuItemButton, traceVisibilityEditPanel, decimatorPanel);
        submenuList.add(visibleMenuItemPanel);
        model.addMenuItemPanel(visibleKey, visibleMenuItemPanel);
        
        // Color
        DesiredColorMenuItemButton colorMenuItemButton = new DesiredColorMenuItemButton(colorKey.getDisplay());
        MenuItemPanel colorMenuItemPanel = new MenuItemPanel(colorMenuItemButton);
        colorMenuItemButton.setAction(new EditAction(decimatorPanel, new TraceColorEditPanel(colorKey.getDisplay(),
                gridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, traceCfg)));
        submenuList.add(colorMenuItemPanel);
        model.addMenuItemPanel(colorKey, colorMenuItemPanel);

        //Thickness
        DesiredMenuItemButton thicknessMenuItemButton = new DesiredMenuItemButton(
                thicknessKey.getDisplay());
        TraceThicknessEditPanel traceThicknessEditPanel = new TraceThicknessEditPanel(thicknessKey.getDisplay(), decimator,
                decimatorModel, desiredSettings, actualSettings, sessionId, traceCfg);
        MenuItemPanel thicknessMenuItemPanel = new MenuItemPanel(thicknessMenuItemButton, traceThicknessEditPanel,
                decimatorPanel);
        submenuList.add(thicknessMenuItemPanel);
        model.addMenuItemPanel(thicknessKey, thicknessMenuItemPanel);

        //Export CSV
        final MenuItemButton csvExportMenuItemButton = new MenuItemButton(csvExportKey.getDisplay());
        MenuItemPanel csvExportMenuItemPanel = new MenuItemPanel(csvExportMenuItemButton);
        // A plain listener is used rather than an action, because export is a one-shot command and
        // not a menu to display.
        csvExportMenuItemButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Any open edit is ended before the export starts.
                decimatorPanel.stopEditMode();

                // The trace is read when the button is clicked, not when the menu is built. The
                // export therefore holds the trace current at that moment.
                Trace trace = traceCfg.getTrace();

                SaveTraceCsvSwingWorker saveCsvSwingWorker = new SaveTraceCsvSwingWorker();
                // The clicked button is passed to the worker along with the trace.
                saveCsvSwingWorker.uiBefore(csvExportMenuItemButton, trace);
            }
        });

        submenuList.add(csvExportMenuItemPanel);
        model.addMenuItemPanel(csvExportKey, csvExportMenuItemPanel);

        //Back
        MenuItemButton backMenuItemButton = new MenuItemButton(backKey.getDisplay());
        MenuItemPanel backMenuItemPanel = new MenuItemPanel(backMenuItemButton);
        // Back is placed at the bottom position, apart from the other items.
        backMenuItemButton.setMenuButtonPosition(MenuButtonPosition.BOTTOM);
        // Back returns to the top-level Trace menu.
        backMenuItemButton.setAction(new DisplayMenuAction(decimatorPanel, TRACE_BUTTON));
        // Back is only put in the submenu list. It is never registered through addMenuItemPanel,
        // so it has no lookup by backKey.
        submenuList.add(backMenuItemPanel);
    }

    /**
     * Creates a Storage Trace menu
     */
    private static void createStorageTraceMenu(final int index, MenuKey parentKey, MenuKey captureKey, MenuKey clearKey,
            MenuKey visibleKey, MenuKey colorKey, MenuKey thicknessKey, MenuKey freqRenderingKey, MenuKey amplRenderingKey,
            MenuKey csvExportKey, MenuKey detailsKey, MenuKey backKey, final DecimatorPanel decimatorPanel, MenuModel model, LayeredGridPanel gridPanel, final Decimator decimator,
            final DecimatorModel decimatorModel, final Settings desiredSettings, final Settings actualSettings,
            final SessionId sessionId) {
        // Items are appended in display order: Capture, Clear, Visible, Color, Thickness, Freq.
        // Rendering, Ampl. Rendering, Export, Details, then Back.
        ArrayList<MenuItemPanel> submenuList = new ArrayList<MenuItemPanel>();
        // The list is registered before it is filled, so later additions show up in the model's
        // list.
        model.put(parentKey, submenuList);

        // Capture
        final MenuItemButton captureMenuItemButton = new MenuItemButton(captureKey.getDisplay());
        MenuItemPanel captureMenuItemPanel = new MenuItemPanel(captureMenuItemButton);
        // Capture stores a copy of the active trace in memory slot index, together with the
        // settings in force at that moment.
        captureMenuItemButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// Any open edit is ended before capturing.
            	decimatorPanel.stopEditMode();
            	// The desired settings are read from decimatorModel when clicked, not from the
            	// desiredSettings parameter captured at build time.
            	Settings settings = decimatorModel.getDesiredSettings();
            	// The settings are copied so that later changes to the desired settings do not
            	// alter the captured record.
            	Settings captureSettings = new Settings(settings);

            	// Capture the actual rbw rather than the desired one
            	Rbw rbw = (Rbw) decimatorModel.getActualSettings().getSetting(SettingKey.RBW);
            	// Only the RBW is taken from the actual settings. Every other value in the capture
            	// comes from the desired settings.
            	captureSettings.setSetting(rbw, false);
            	
            	TraceModel traceModel = decimatorModel.getTraceModel();
            	// The active trace is read at click time, so the capture reflects what is
            	// currently shown.
            	Trace activeTrace = traceModel.getActiveTraceModel().getTrace();
            	
            	// Make a copy the active trace for the captured trace
            	Trace trace = new Trace(activeTrace);
            	
                // Store the trace
                TraceMemoryModel storageTraceModel = traceModel.getTraceMemoryModel(index);
                // The trace and the settings are both written to the slot before any listener is
                // notified.
                storageTraceModel.setTrace(trace);
                
                // Also capture the current settings
                storageTraceModel.setSettings(captureSettings);
                
                // Listeners are notified once, after the slot holds both the new trace and its
                // settings.
                decimatorModel.fireTraceChanged();
            }
        });

        submenuList.add(captureMenuItemPanel);
        model.addMenuItemPanel(captureKey, captureMenuItemPanel);

        // Clear
        final MenuItemButton clearMenuItemButton = new MenuItemButton(clearKey.getDisplay());
        MenuItemPanel clearMenuItemPanel = new MenuItemPanel(clearMenuItemButton);
        // Clear empties the stored trace of slot index. The slot's settings are left as they were.
        clearMenuItemButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
            	// Any open edit is ended before clearing.
            	decimatorPanel.stopEditMode();
            	TraceModel traceModel = decimatorModel.getTraceModel();
            	TraceMemoryModel storageTraceModel = traceModel.getTraceMemoryModel(index);
            	
            	// Remove the stored trace
            	storageTraceModel.setTrace(null);
            	
            	// Listeners are notified so that the cleared slot is redrawn.
            	decimatorModel.fireTraceChanged();
            }
        });

        submenuList.add(clearMenuItemPanel);
        model.addMenuItemPanel(clearKey, clearMenuItemPanel);

        // Visible
        DesiredMenuItemButton visibleMenuItemButton = new DesiredMenuItemButton(visibleKey.getDisplay());
        TraceVisibilityEditPanel traceVisibilityEditPanel = new TraceVisibilityEditPanel(visibleKey.getDisplay(),
                decimator, decimatorModel, desiredSettings, actualSettings, sessionId,
                decimatorModel.getTraceModel().getTraceMemoryModel(index));
        MenuItemPanel visibleMenuItemPanel = new MenuItemPanel(visibleMenuItemButton, traceVisibilityEditPanel, decimatorPanel);
        submenuList.add(visibleMenuItemPanel);
        model.addMenuItemPanel(visibleKey, visibleMenuItemPanel);
        
        // Color
        DesiredColorMenuItemButton colorMenuItemButton = new DesiredColorMenuItemButton(colorKey.getDisplay());
        MenuItemPanel colorMenuItemPanel = new MenuItemPanel(colorMenuItemButton);
        colorMenuItemButton.setAction(new EditAction(decimatorPanel, new TraceColorEditPanel(colorKey.getDisplay(),
                gridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId,
                decimatorModel.getTraceModel().getTraceMemoryModel(index))));
        submenuList.add(colorMenuItemPanel);
        model.addMenuItemPanel(colorKey, colorMenuItemPanel);

        //Thickness
        DesiredMenuItemButton thicknessMenuItemButton = new DesiredMenuItemButton(
                thicknessKey.getDisplay());
        TraceThicknessEditPanel traceThicknessEditPanel = new TraceThicknessEditPanel(thicknessKey.getDisplay(),
        		decimator, decimatorModel, desiredSettings, actualSettings, sessionId,
                decimatorModel.getTraceModel().getTraceMemoryModel(index));
        MenuItemPanel thicknessMenuItemPanel = new MenuItemPanel(thicknessMenuItemButton, traceThicknessEditPanel,
                decimatorPanel);
        submenuList.add(thicknessMenuItemPanel);
        model.addMenuItemPanel(thicknessKey, thicknessMenuItemPanel);
 
        //Freq Rendering
        DesiredMenuItemButton freqRenderingButton = new DesiredMenuItemButton(
                freqRenderingKey.getDisplay());
        // The rendering panels receive the slot index rather than the TraceMemoryModel object.
        TraceFrequencyRenderingEditPanel freqRenderingEditPanel = new TraceFrequencyRenderingEditPanel(
                freqRenderingKey.getDisplay(), decimator, decimatorModel, desiredSettings, actualSettings, sessionId, index);
        MenuItemPanel freqRenderingMenuItemPanel = new MenuItemPanel(freqRenderingButton,
                freqRenderingEditPanel, decimatorPanel);
        submenuList.add(freqRenderingMenuItemPanel);
        model.addMenuItemPanel(freqRenderingKey, freqRenderingMenuItemPanel);

        //Ampl Rendering
        DesiredMenuItemButton amplRenderingButton = new DesiredMenuItemButton(
                amplRenderingKey.getDisplay());
        // Like the frequency rendering panel, this panel takes the index and not the slot object.
        TraceAmplitudeRenderingEditPanel amplRenderingEditPanel = new TraceAmplitudeRenderingEditPanel(
                amplRenderingKey.getDisplay(), decimator, decimatorModel, desiredSettings, actualSettings, sessionId, index);
        MenuItemPanel amplRenderingMenuItemPanel = new MenuItemPanel(amplRenderingButton,
                amplRenderingEditPanel, decimatorPanel);
        submenuList.add(amplRenderingMenuItemPanel);
        model.addMenuItemPanel(amplRenderingKey, amplRenderingMenuItemPanel);

        //Export CSV
        final MenuItemButton csvExportMenuItemButton = new MenuItemButton(csvExportKey.getDisplay());
        MenuItemPanel csvExportMenuItemPanel = new MenuItemPanel(csvExportMenuItemButton);
        csvExportMenuItemButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Any open edit is ended before the export starts.
                decimatorPanel.stopEditMode();

                // The slot's trace is read at click time. After a Clear it is whatever the slot
                // then holds, which may be null.
                Trace trace = decimatorModel.getTraceModel().getTraceMemoryModel(index).getTrace();
                
                SaveTraceCsvSwingWorker saveCsvSwingWorker = new SaveTraceCsvSwingWorker();
                saveCsvSwingWorker.uiBefore(csvExportMenuItemButton, trace);
            }
        });
        submenuList.add(csvExportMenuItemPanel);
        model.addMenuItemPanel(csvExportKey, csvExportMenuItemPanel);

        //Details
        MenuItemButton detailsMenuItemButton = new MenuItemButton(detailsKey.getDisplay());
        MenuItemPanel detailsMenuItemPanel = new MenuItemPanel(detailsMenuItemButton);
        // The details panel receives the index of the slot whose settings it shows.
        detailsMenuItemButton.setAction(new EditAction(decimatorPanel, new TraceSettingsDisplayPanel(detailsKey.getDisplay(),
        		gridPanel, decimator, decimatorModel, desiredSettings, actualSettings,
                sessionId, index)));
        submenuList.add(detailsMenuItemPanel);
        model.addMenuItemPanel(detailsKey, detailsMenuItemPanel);
        
        //Back
        MenuItemButton backMenuItemButton = new MenuItemButton(backKey.getDisplay());
        MenuItemPanel backMenuItemPanel = new MenuItemPanel(backMenuItemButton);
        // Back is placed at the bottom position, apart from the other items.
        backMenuItemButton.setMenuButtonPosition(MenuButtonPosition.BOTTOM);
        // Back returns to the top-level Trace menu.
        backMenuItemButton.setAction(new DisplayMenuAction(decimatorPanel, TRACE_BUTTON));
        // Back is only put in the submenu list. It is never registered through addMenuItemPanel.
        submenuList.add(backMenuItemPanel);
    }
}

/*
 * Builds the Carrier Monitor menu. create makes a button for each setting, wraps it in a
 * MenuItemPanel, gives it an action and registers it in the MenuModel under a key whose first part
 * is the Carrier Monitor display text. Most setting buttons open an edit panel through EditAction.
 * Each available analysis gets a button that switches to its own submenu of parameter editors,
 * which ends with a Back button. The Command Line Wizard button runs the wizard with a directory
 * chooser kept in a field, and the Carrier Watch button is locked or unlocked from the current
 * product's license check through static helpers that can run again later.
 */
package com.pellevex.decimator.view.menu.carriermonitor;

import com.pellevex.decimator.CarrierMonitoring;
import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.view.menu.DesiredActualMenuItemButton;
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
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileSystemView;

public class CarrierMonitorMenuListBuilder extends MenuListBuilder {
    /**
     * Root key of this menu, built with the three-argument constructor; every other key below
     * reuses its display text as its first part.
     */
    public static final MenuKey CARRIER_MONITOR_BUTTON = new MenuKey("Carrier Monitor", "Carrier Monitor", "1");
    public static final MenuKey NEW = new MenuKey(CARRIER_MONITOR_BUTTON.getDisplay(), "New Measurement");
    public static final MenuKey MEASUREMENT_DELAY = new MenuKey(CARRIER_MONITOR_BUTTON.getDisplay(), "Measurement Delay");
    public static final MenuKey LOG_DIR = new MenuKey(CARRIER_MONITOR_BUTTON.getDisplay(), "Log Directory");
    public static final MenuKey LOG_FILE_LIFESPAN = new MenuKey(CARRIER_MONITOR_BUTTON.getDisplay(), "Log File Lifespan");
    public static final MenuKey EMAIL = new MenuKey(CARRIER_MONITOR_BUTTON.getDisplay(), "Email");
    public static final MenuKey SNMP = new MenuKey(CARRIER_MONITOR_BUTTON.getDisplay(), "SNMP");
    public static final MenuKey COMMAND_LINE_WIZARD = new MenuKey(CARRIER_MONITOR_BUTTON.getDisplay(), "Command Line Wizard");
    public static final MenuKey SHOW_CARRIER_WATCH = new MenuKey(CARRIER_MONITOR_BUTTON.getDisplay(), "Carrier Watch");

    /**
     * Built by create and read by the wizard button's listener, so a single chooser serves every
     * click on that button until create runs again.
     */
    private JFileChooser _commandLineWizardFileChooser = null;

    /**
     * Registers under the root key with a reloader whose reload does nothing, so entries built by
     * create are not refreshed by a reload.
     */
    public CarrierMonitorMenuListBuilder(MenuModel menuModel) {
        super(menuModel, CARRIER_MONITOR_BUTTON, new CarrierMonitorMenuReloader());
    }

    /**
     * Registers entries in this order: New, Measurement Delay, Log Directory, Log File Lifespan,
     * Email, SNMP, one entry per available analysis, Command Line Wizard, then Carrier Watch. Each
     * edit panel is constructed here, once per create call, and handed to its EditAction, so the
     * same panel instance serves every click on its button.
     */
    @Override
    public void create(final DecimatorPanel decimatorPanel,
                       MenuModel menuModel,
                       LayeredGridPanel screenPanel,
                       Decimator decimator,
                       DecimatorModel decimatorModel,
                       Settings projectSettings,
                       Settings localSettings,
                       SessionId sessionId,
                       CardId cardId) {
        // New
        MenuItemButton newButton = new MenuItemButton(NEW.getDisplay());
        MenuItemPanel showNewPanel = new MenuItemPanel(newButton);
        // New gets a plain MenuItemButton rather than a desired/actual button, unlike the setting
        // entries that follow.
        newButton.setAction(new EditAction(
                decimatorPanel,
                new NewMeasurementEditPanel(
                        NEW.getDisplay(),
                        decimatorPanel,
                        screenPanel,
                        decimator,
                        decimatorModel,
                        sessionId
                )
        ));
        add(menuModel, NEW, showNewPanel);

        // Measurement Delay
        DesiredActualMenuItemButton measurementDelayButton = new DesiredActualMenuItemButton(MEASUREMENT_DELAY.getDisplay());
        MenuItemPanel measurementDelayPanel = new MenuItemPanel(measurementDelayButton);
        measurementDelayButton.setAction(new EditAction(
                decimatorPanel,
                new MeasurementDelayEditPanel(
                        MEASUREMENT_DELAY.getDisplay(),
                        screenPanel,
                        decimator,
                        decimatorModel,
                        sessionId
                )
        ));
        measurementDelayButton.setToolTipText("Time to wait between measurements.");
        add(menuModel, MEASUREMENT_DELAY, measurementDelayPanel);

        // Log Dir
        DesiredActualMenuItemButton logDirButton = new DesiredActualMenuItemButton(LOG_DIR.getDisplay());
        MenuItemPanel logDirPanel = new MenuItemPanel(logDirButton);
        logDirButton.setAction(new EditAction(
                decimatorPanel,
                new LogDirectoryEditPanel(
                        LOG_DIR.getDisplay(),
                        screenPanel,
                        decimator,
                        decimatorModel,
                        sessionId
                )
        ));
        logDirButton.setToolTipText("Directory to log traces and analyses results to.");
        add(menuModel, LOG_DIR, logDirPanel);

        // Log File Lifespan
        DesiredMenuItemButton logFileLifespanButton = new DesiredMenuItemButton(LOG_FILE_LIFESPAN.getDisplay());
        MenuItemPanel logFileLifespanPanel = new MenuItemPanel(logFileLifespanButton);
        logFileLifespanButton.setAction(new EditAction(
                decimatorPanel,
                new LogFileLifespanEditPanel(
                        LOG_FILE_LIFESPAN.getDisplay(),
                        decimatorPanel,
                        screenPanel,
                        decimator,
                        decimatorModel,
                        projectSettings,
                        localSettings,
                        sessionId
                )
        ));
        // The tooltip text comes from the public static helper, so the same wording is available
        // outside this method.
        logFileLifespanButton.setToolTipText(getLogFileLifespanTooltip());
        add(menuModel, LOG_FILE_LIFESPAN, logFileLifespanPanel);

        // Email
        DesiredActualMenuItemButton emailButton = new DesiredActualMenuItemButton(EMAIL.getDisplay());
        MenuItemPanel emailPanel = new MenuItemPanel(emailButton);
        emailButton.setAction(new EditAction(
                decimatorPanel,
                new EmailEditPanel(
                        EMAIL.getDisplay(),
                        decimatorPanel,
                        screenPanel,
                        decimator,
                        decimatorModel,
                        sessionId
                )
        ));
        emailButton.setToolTipText("Email notification configuration.");
        add(menuModel, EMAIL, emailPanel);

        // SNMP
        DesiredActualMenuItemButton snmpButton = new DesiredActualMenuItemButton(SNMP.getDisplay());
        MenuItemPanel snmpPanel = new MenuItemPanel(snmpButton);
        snmpButton.setAction(new EditAction(
                decimatorPanel,
                new SnmpEditPanel(
                        SNMP.getDisplay(),
                        decimatorPanel,
                        screenPanel,
                        decimator,
                        decimatorModel,
                        sessionId
                )
        ));
        snmpButton.setToolTipText("SNMP Trap configuration.");
        add(menuModel, SNMP, snmpPanel);

        // One button per analysis
        {
            // The analyses are read once, when the menu is created; an empty list adds no analysis
            // entries and no submenus.
            List<Analysis> analysisList = decimatorModel.getCarrierMonitorModel().getAvailableAnalyses();

            for (Analysis analysis : analysisList) {
                DesiredActualMenuItemButton analysisButton = new DesiredActualMenuItemButton(analysis.getName());
                MenuItemPanel analysisButtonPanel = new MenuItemPanel(analysisButton);
                // Each analysis gets a key made from the root display text and the analysis name;
                // this key names both the analysis button in this menu and the submenu that button
                // shows.
                MenuKey analysisMenuKey = new MenuKey(CARRIER_MONITOR_BUTTON.getDisplay(), analysis.getName());
                // DisplayMenuAction switches to the menu stored under analysisMenuKey instead of
                // opening an editor.
                analysisButton.setAction(new DisplayMenuAction(decimatorPanel, analysisMenuKey));
                add(menuModel, analysisMenuKey, analysisButtonPanel);

                // The list is registered under the analysis key before it is filled; the parameter
                // loop and the Back step below add to this same list object.
                ArrayList<MenuItemPanel> analysisPanelList = new ArrayList<>();
                menuModel.put(analysisMenuKey, analysisPanelList);

                // For an analysis with two parameters, the submenu list ends up with three panels:
                // the two parameter editors in the order getAnalysisParameters returns them, then
                // Back.
                for (AnalysisParameter parameter : analysis.getAnalysisParameters()) {
                    DesiredActualMenuItemButton parameterButton = new DesiredActualMenuItemButton(parameter.getParameterName());
                    MenuItemPanel menuItemPanel = new MenuItemPanel(parameterButton);
                    // Each parameter editor receives the AnalysisParameter object itself along
                    // with both settings objects, rather than the DecimatorModel that the
                    // top-level edit panels get.
                    parameterButton.setAction(new EditAction(
                            decimatorPanel,
                            new AnalysisParameterEditPanel(
                                    parameter.getParameterName(),
                                    screenPanel,
                                    decimator,
                                    projectSettings,
                                    localSettings,
                                    parameter,
                                    sessionId
                            )
                    ));
                    analysisPanelList.add(menuItemPanel);

                    // Each parameter panel is also registered on its own, under a key whose first
                    // part joins the root display text and the analysis name with " - ", e.g.
                    // "Carrier Monitor - A" for an analysis named A.
                    menuModel.addMenuItemPanel(
                            new MenuKey(CARRIER_MONITOR_BUTTON.getDisplay() + " - " + analysis.getName(), parameter.getParameterName()),
                            menuItemPanel);
                }

                // Add the "Back" button at the end.
                MenuKey back_menuKey = new MenuKey(CARRIER_MONITOR_BUTTON.getDisplay() + " - " + analysis.getName(), "Back");
                MenuItemButton back_button = new MenuItemButton(back_menuKey.getDisplay());
                MenuItemPanel back_panel = new MenuItemPanel(back_button);
                // BOTTOM marks this button's position within the submenu, apart from the parameter
                // buttons.
                back_button.setMenuButtonPosition(MenuButtonPosition.BOTTOM);
                // Back always returns to the root Carrier Monitor menu.
                back_button.setAction(new DisplayMenuAction(decimatorPanel, CARRIER_MONITOR_BUTTON));
                // Appended after the parameter loop, so it is always the last panel in the submenu
                // list.
                analysisPanelList.add(back_panel);
            }
        }

        // Command Line Wizard
        final MenuItemButton commandLineWizardMenuItemButton = new MenuItemButton(COMMAND_LINE_WIZARD.getDisplay());
        // The wizard tooltip is long HTML, which is why the listener below stretches how long
        // tooltips stay visible.
        commandLineWizardMenuItemButton.setToolTipText(buildCarrierMonitoringCommandLineWizardTooltip());

        // When the mouse is over the button, increase the dismiss delay of tooltips.
        final int DEFAULT_DISMISS_DELAY = ToolTipManager.sharedInstance().getDismissDelay();

        // The default dismiss delay is captured once, when create runs. Entering the button raises
        // it to 20000 ms (20 seconds), so the long wizard tooltip stays up long enough to read,
        // and leaving restores the captured value. ToolTipManager is shared, so while the pointer
        // is over the button this delay applies to every tooltip in the application.
        commandLineWizardMenuItemButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                ToolTipManager.sharedInstance().setDismissDelay(20000);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                ToolTipManager.sharedInstance().setDismissDelay(DEFAULT_DISMISS_DELAY);
            }
        });

        MenuItemPanel commandLineWizardMenuItemPanel = new MenuItemPanel(commandLineWizardMenuItemButton);

        // By default, show the user the home directory.
        File home = FileSystemView.getFileSystemView().getHomeDirectory();
        // The chooser starts in the user's home directory as reported by FileSystemView.
        _commandLineWizardFileChooser = new JFileChooser(home);

        // Add a virtual keyboard listener to the FileChooser.
        VirtualKeyboard.addMouseListenerToJFileChooser(_commandLineWizardFileChooser);

        // Only directories can be selected, not files.
        _commandLineWizardFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        commandLineWizardMenuItemButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Ends any edit in progress before the wizard runs, so an open edit panel does not
                // stay active behind it.
                decimatorPanel.stopEditMode();

                // The wizard receives the button, the model and the shared chooser.
                CommandLineWizard.createCommandLineContents(commandLineWizardMenuItemButton, decimatorModel, _commandLineWizardFileChooser);
            }
        });

        add(menuModel, COMMAND_LINE_WIZARD, commandLineWizardMenuItemPanel);

        // Show Carrier Watch

        MenuItemButton showCarrierWatchButton = new MenuItemButton(SHOW_CARRIER_WATCH.getDisplay());
        // The button starts disabled, with the lock icon and tooltip; the license check after it
        // is added may enable it.
        setCarrierWatchButtonEnabled(showCarrierWatchButton, false); // Updated from the product license below.
        MenuItemPanel showCarrierWatchPanel = new MenuItemPanel(showCarrierWatchButton);

        showCarrierWatchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opening Carrier Watch goes through the screen panel of the DecimatorPanel passed
                // to create.
                decimatorPanel.getScreenPanel().showCarrierWatch();
            }
        });

        add(menuModel, SHOW_CARRIER_WATCH, showCarrierWatchPanel);
        // Runs after add, because updateCarrierWatchButtonEnabled finds the button through the
        // menu model by the SHOW_CARRIER_WATCH key.
        updateCarrierWatchButtonEnabled(menuModel);
    }

    /**
     * Text starting with "<html>" makes Swing render the tooltip as HTML, giving the numbered and
     * bulleted lists.
     */
    public static String buildCarrierMonitoringCommandLineWizardTooltip() {
        StringBuilder sb = new StringBuilder();

        sb.append("<html>");
        sb.append("There are 2 ways to run Decimator Carrier Monitoring:");
        sb.append("<ol>");
        sb.append("<li>You configure Carrier Monitoring within the Decimator UI in the browser to create your measurements, thresholds and then run it.</li>");
        sb.append("Or,");
        sb.append("<li>You can run Carrier Monitoring from the command line without the need for a browser.</li>");
        sb.append("</ol>");
        sb.append("This wizard extracts all the information you need to a new local directory on your drive to run from the command line.");
        sb.append("<br>");
        sb.append("It includes the following content:");
        sb.append("<ul>");
        sb.append("<li>decimator.jar          (Java Decimator application with carrier monitoring)</li>");
        sb.append("<li>myproject.xml          (project file with all the measurements)</li>");
        sb.append("<li>decimator.properties   (log file configuration controls log output to the logs directory)</li>");
        sb.append("<li>start.bat              (Windows batch file to run Carrier Monitoring from the command line)</li>");
        sb.append("<li>start.sh               (Linux shell script to run Carrier Monitoring from the command line)</li>");
        sb.append("<li><b>readme.txt             (More information on running Decimator Carrier Monitoring from the command line)</b></li>");
        sb.append("<li>Logs                   (Subdirectory where the log files go when running, you can view the contents to ensure things are running correctly)</li>");
        sb.append("</ul>");
        sb.append("</html>");

        return sb.toString();
    }


    /**
     * Looks up the Carrier Watch button by key, asks the current product whether Carrier Watch is
     * supported, and applies the matching enabled state, icon and tooltip. Any exception during
     * the lookup or the product query is caught and ignored, so the button keeps the state it had.
     * It can be called at any time after create to bring the button in line with the license.
     */
    public static void updateCarrierWatchButtonEnabled(MenuModel menuModel) {
        try {
            MenuItemButton widgetButton = menuModel.getMenuItemButton(SHOW_CARRIER_WATCH);
            CurrentProduct cp = CurrentProduct.instance();
            boolean supportsCarrierWatch = cp.supportsCarrierWatch();
            setCarrierWatchButtonEnabled(widgetButton, supportsCarrierWatch);
        }
        catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * Describes the valid lifespan values: 0, the default, keeps every log file; 1 or more is the
     * number of days a log file is kept before it is purged.
     */
    public static String getLogFileLifespanTooltip() {
        StringBuilder sb = new StringBuilder();

        sb.append("<html>");
        sb.append("Length in days to preserve log files before purging.  Valid values:");
        sb.append("<ul>");
        sb.append("<li> = 0. (default)  Do not purge any log files.</li>");
        sb.append("<li> >= 1. This is the number of days to preserve log files.</li>");
        sb.append("</ul>");
        sb.append("</html>");

        return sb.toString();
    }


    /**
     * Sets the enabled state, then picks the open or closed lock icon, loaded from the classpath
     * through the CarrierMonitoring class loader, together with a matching tooltip. Enabled shows
     * the open lock and an unlocked message; disabled shows the closed lock and licensing text.
     */
    private static void setCarrierWatchButtonEnabled(MenuItemButton widgetButton, boolean enabled) {
        widgetButton.setEnabled(enabled);
        if (enabled) {
            ImageIcon icon = new ImageIcon(CarrierMonitoring.class.getClassLoader().getResource("com/pellevex/decimator/view/lock_open.png"));
            widgetButton.setIcon(icon);
            String toolTipText = "<html>Show Carrier Watch.<br>Feature has been unlocked with a purchased license.</html>";
            widgetButton.setToolTipText(toolTipText);
        }
        else {
            ImageIcon icon = new ImageIcon(CarrierMonitoring.class.getClassLoader().getResource("com/pellevex/decimator/view/lock.png"));
            widgetButton.setIcon(icon);
            String toolTipText = "<html>Show Carrier Watch.  Licensed Feature.<br>Consult Example Vendor to unlock with a license.<br>www.vendor.example</html>";
            widgetButton.setToolTipText(toolTipText);
        }
    }
}

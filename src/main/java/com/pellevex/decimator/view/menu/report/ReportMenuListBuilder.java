/*
 * Adds the Report menu's two entries, CSV export and HTML export, each a button wrapped in a panel
 * and registered with the menu model under its key. Clicking either button ends the panel's edit
 * mode, then hands the work to a newly made worker through its uiBefore method, passing the button
 * as the source component.
 */
package com.pellevex.decimator.view.menu.report;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.MenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuListBuilder;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ReportMenuListBuilder extends MenuListBuilder
{
    public static final MenuKey REPORT_BUTTON = new MenuKey( "Report", "Report", "1" );
    /**
     * Both export keys take the Report key's display text as their first argument, while
     * REPORT_BUTTON itself is built from three strings.
     */
    public static final MenuKey CSV      = new MenuKey( REPORT_BUTTON.getDisplay(), "Export to CSV" );
    public static final MenuKey HTML      = new MenuKey( REPORT_BUTTON.getDisplay(), "Export to HTML" );
    
    public ReportMenuListBuilder( MenuModel model )
    {
        // The reloader given here has an empty reload method, so it changes nothing in the menu
        // model.
        super( model, REPORT_BUTTON,
            new ReportMenuReloader() );
    }
    
    public void create( final DecimatorPanel decimatorPanel, MenuModel model,
        LayeredGridPanel gridPanel, final Decimator decimator,
        final DecimatorModel decimatorModel,
        Settings settings, Settings modelSettings, SessionId sid, CardId cid )
    {
        final MenuItemButton csvExportMenuItemButton = new MenuItemButton( CSV.getDisplay() );
        MenuItemPanel csvExportMenuItemPanel = new MenuItemPanel( csvExportMenuItemButton );
        csvExportMenuItemButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                decimatorPanel.stopEditMode();
                // A new worker is made on every click because a SwingWorker can be executed only
                // once.
                SaveAllTraceCsvSwingWorker worker = new SaveAllTraceCsvSwingWorker();
                worker.uiBefore( csvExportMenuItemButton, decimatorModel );
            }
        } );
        // Registers the CSV panel in the menu model under the CSV key; the HTML entry is added
        // after it the same way.
        add( model, CSV, csvExportMenuItemPanel );
        
        final MenuItemButton htmlExportMenuItemButton = new MenuItemButton( HTML.getDisplay() );
        MenuItemPanel htmlExportMenuItemPanel = new MenuItemPanel( htmlExportMenuItemButton );
        htmlExportMenuItemButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                decimatorPanel.stopEditMode();
                SaveHtmlReportSwingWorker worker = new SaveHtmlReportSwingWorker();
                worker.uiBefore( 
                    htmlExportMenuItemButton,
                    decimatorPanel,
                    decimatorModel,
                    decimator.getCardId().getIpAddress() );
            }
        } );
        add( model, HTML, htmlExportMenuItemPanel );
    }
}

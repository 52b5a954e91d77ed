/*
 * Builds the Save / Open menu with three buttons: save the screen as PNG, save the project, and
 * open a project. create makes two file choosers that start in the user's home directory, one for
 * PNG output and one shared by project save and open. It wires each button to a new SwingWorker
 * that shows the dialog and does the work. Each click first calls stopEditMode on the panel.
 */
package com.pellevex.decimator.view.menu.saveopen;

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
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class SaveOpenMenuListBuilder extends MenuListBuilder
{
    /**
     * Must stay declared before the other keys: their static initializers read its display text,
     * and static fields are set in textual order.
     */
    public static final MenuKey       SAVE_OPEN_BUTTON    = new MenuKey ("Save / Open", "Save / Open", "1");
    public static final MenuKey       SAVE_SCREEN_TO_PNG  = new MenuKey (  SAVE_OPEN_BUTTON.getDisplay(),  "Save Screen To PNG");
    public static final MenuKey       SAVE_PROJECT        = new MenuKey (  SAVE_OPEN_BUTTON.getDisplay(),  "Save Project");
    public static final MenuKey       OPEN_PROJECT        = new MenuKey (  SAVE_OPEN_BUTTON.getDisplay(),  "Open Project");

    /**
     * Shared by Save Project and Open Project, so each dialog starts in whatever directory the
     * last project dialog used.
     */
    private JFileChooser  _projectSaveOpenChooser    = null;
    /**
     * A separate chooser for PNG output keeps its directory and filter apart from project files.
     */
    private JFileChooser  _pngSaveChooser            = null;


    public SaveOpenMenuListBuilder(MenuModel menuModel)
    {
        // SaveOpenMenuReloader does nothing on reload, so these items are never refreshed from the
        // model.
        super(menuModel, SAVE_OPEN_BUTTON, new SaveOpenMenuReloader());
    }

    @Override
    public void create(final DecimatorPanel decimatorPanel,
    	                        MenuModel menuModel,
    	                        LayeredGridPanel offsetLayeredPanel,
    	                        final Decimator decimator,
    	                        final DecimatorModel decimatorModel,
    	                        Settings settings,
    	                        Settings otherSettings,
    	                        final SessionId sessionId,
    	                        CardId cardId)
    {
    	File documentPath = null;
    	// The home directory is only the starting point; both choosers are created anew on every
    	// call to create.
    	documentPath = FileSystemView.getFileSystemView().getHomeDirectory();

        _projectSaveOpenChooser = new JFileChooser(documentPath);
        VirtualKeyboard.addMouseListenerToJFileChooser(_projectSaveOpenChooser);

        _pngSaveChooser = new JFileChooser(documentPath);
        VirtualKeyboard.addMouseListenerToJFileChooser(_pngSaveChooser);

        // Save Screen To PNG button
        MenuItemButton saveScreenToPngMenuItemButton = new MenuItemButton(SAVE_SCREEN_TO_PNG.getDisplay());
        final MenuItemPanel saveScreenToPngPanel = new MenuItemPanel(saveScreenToPngMenuItemButton);
        saveScreenToPngMenuItemButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                decimatorPanel.stopEditMode();
                _pngSaveChooser.setSelectedFile(new File(""));
                // A new worker is made for each click, since a SwingWorker instance can be
                // executed only once.
                SaveScreenToPngSwingWorker sspsw = new SaveScreenToPngSwingWorker();
                // The button becomes the parent of error dialogs; the screen panel hosts the save
                // dialog and is what gets painted into the PNG.
                sspsw.uiBefore(saveScreenToPngMenuItemButton, decimatorPanel.getScreenPanel(), _pngSaveChooser);
            }
        });
        add(menuModel, SAVE_SCREEN_TO_PNG, saveScreenToPngPanel);

        // Save Project button
        MenuItemButton saveProjectMenuItemButton = new MenuItemButton(SAVE_PROJECT.getDisplay());
        final MenuItemPanel saveProjectPanel = new MenuItemPanel(saveProjectMenuItemButton);
        saveProjectMenuItemButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                decimatorPanel.stopEditMode();
                
                _projectSaveOpenChooser.setSelectedFile(new File(""));
                
                new SaveProjectSwingWorker().uiBefore(saveProjectMenuItemButton, decimatorModel, _projectSaveOpenChooser);
            }
        });
        add(menuModel, SAVE_PROJECT, saveProjectPanel);

        // Open Project button
        MenuItemButton openProjectMenuItemButton = new MenuItemButton(OPEN_PROJECT.getDisplay());
        final MenuItemPanel openProjectPanel = new MenuItemPanel(openProjectMenuItemButton);
        openProjectMenuItemButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                decimatorPanel.stopEditMode();

                _projectSaveOpenChooser.setSelectedFile(new File(""));
                
                // The open worker also needs the decimator and session to build its ProjectOpener,
                // and the panel to refresh the screen and menus after loading.
                new OpenProjectSwingWorker().uiBefore(openProjectMenuItemButton,
                                                      decimatorModel,
                                                      decimator,
                                                      sessionId,
                                                      _projectSaveOpenChooser,
                                                      decimatorPanel);
            }
        });
        add(menuModel, OPEN_PROJECT, openProjectPanel);
    }
}

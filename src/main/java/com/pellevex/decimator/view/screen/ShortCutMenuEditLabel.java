package com.pellevex.decimator.view.screen;

import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

/**
* ShortCutMenuEditLabel is a simple label that will navigate to another menu and then call
* the action listener on a menu item to display an edit dialog.
*
*/
public class ShortCutMenuEditLabel extends JLabel
{
    private static final long serialVersionUID = 3295616062355875897L;
    /**
     * While set, clicks do nothing and the hand cursor is not shown; mouseExited still restores
     * the default cursor.
     */
    private boolean _lock = false;
    
    public ShortCutMenuEditLabel(final DecimatorPanel decimatorPanel, final MenuModel menuModel,
                                 final MenuKey menuItemEditKey, final MenuKey mainMenuToDisplay)
    {
        super();

        addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent mouseevent) 
            {
                if (!_lock)
                {
                    showMenu(decimatorPanel, menuModel, menuItemEditKey, mainMenuToDisplay);
                }
            }

            @Override
            public void mouseEntered(MouseEvent mouseevent) 
            {
                if (!_lock)
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            }

            @Override
            public void mouseExited(MouseEvent mouseevent) 
            {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            @Override
            public void mousePressed(MouseEvent mouseevent) {}

            @Override
            public void mouseReleased(MouseEvent mouseevent) {}
            
        });
    }
    
    public void lock (boolean isLocked)
    {
        _lock = isLocked;
    }
    
    /**
     * Show the menu and call the action listeners on a particular menu item.
     * 
     * @param decimatorPanel
     * @param menuModel
     * @param menuItemEditKey
     *            - menu key of menu item to bring up the edit dialog
     * @param mainMenuToDisplay
     *            - menu key of the menu to display (where the menu item lives)
     */
    public static void showMenu(DecimatorPanel decimatorPanel,
                                MenuModel menuModel,
                                MenuKey menuItemEditKey, MenuKey mainMenuToDisplay)
    {
        // The owning menu is shown first so the edit dialog opened by the item's listeners belongs
        // to the menu now visible.
        decimatorPanel.displayMenu(mainMenuToDisplay);
        ActionListener[] listeners =
                menuModel.getMenuItemPanel(menuItemEditKey).getMenuItemButton().getActionListeners();
        for (ActionListener a : listeners)
        {
            // Triggers every listener of the item's button as if it had been pressed, using the
            // panel as event source.
            a.actionPerformed(new ActionEvent(decimatorPanel, ActionEvent.ACTION_PERFORMED, ""));
        }
    }
}

/*
 * A Swing label that acts as a shortcut: clicking it asks the supplied panel to display the menu
 * whose key the label currently holds. The key is read at click time, so a later call to the
 * setter redirects the shortcut without rebuilding the listener. The cursor becomes a hand on
 * hover and reverts on exit.
 */
package com.pellevex.decimator.view.screen;

import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

/**
* ShortCutMenuLabel is a simple label that will navigate to another menu
* displayed someplace else.
*
*/
public class ShortCutMenuLabel extends JLabel
{
    private static final long serialVersionUID = 3295616062355875897L;
    /**
     * The menu key the next click will display; null disables navigation.
     */
    private MenuKey _mainMenuToDisplay = null;

    public ShortCutMenuLabel(final DecimatorPanel decimatorPanel, MenuKey menuKey)
    {
        super();
        _mainMenuToDisplay = menuKey;
        
        addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent mouseevent) 
            {
                // With no key set, the click is ignored, though the hover cursor still changes.
                if (_mainMenuToDisplay != null)
                {
                    showMenu(decimatorPanel, _mainMenuToDisplay);
                }                
            }

            @Override
            public void mouseEntered(MouseEvent mouseevent) 
            {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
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
    
    public void setMainMenuToDisplay (MenuKey menuKey)
    {
        _mainMenuToDisplay = menuKey;
    }
    
    /**
     * Show the menu.
     * 
     * @param decimatorPanel
     * @param mainMenuToDisplay
     *            - menu key of the menu to display
     */
    public static void showMenu(DecimatorPanel decimatorPanel,
                                MenuKey mainMenuToDisplay)
    {
        // Static and stateless, so other code can trigger the same navigation without a label
        // instance.
        decimatorPanel.displayMenu(mainMenuToDisplay);
    }
}

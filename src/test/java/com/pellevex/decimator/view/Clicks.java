package com.pellevex.decimator.view;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;

import com.pellevex.decimator.WindowFixture;
import com.pellevex.decimator.view.menu.DisplayPanel;
import com.pellevex.decimator.view.menu.EditAction;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** What the user's clicks do in the window's menus, for the tests of the window's jobs. */
public class Clicks {

    /**
     * Starts the window and waits until it runs as after a start: a trace is in, and the start-up
     * settings (sent 0.5 s after connecting, then written to the desired settings) are through.
     */
    public static WindowFixture started() throws Exception {
        WindowFixture window = new WindowFixture().start();
        await(() -> window.model().getTraceModel().getActiveTraceModel().getTrace());
        Thread.sleep(1500);
        return window;
    }

    /** The first component of the type under root (depth first) that passes the test, or null. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component component : root.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the menu item's combo box editor and picks the first item that passes the test. */
    public static void pick(DecimatorPanel panel, MenuKey key, Predicate<Object> item) throws Exception {
        onEdt(() -> {
            MenuItemPanel itemPanel = show(panel, key);
            itemPanel.getMenuItemButton().doClick();
            JComboBox<?> combo = find(itemPanel.getMenuItemEditPanel(), JComboBox.class, c -> true);
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (item.test(combo.getItemAt(i))) {
                    combo.setSelectedIndex(i);
                    return null;
                }
            }
            throw new AssertionError("no such item in " + key.getDisplay());
        });
    }

    /** Opens the menu item's edit dialog on the plot, types the text and presses OK. */
    public static void enter(DecimatorPanel panel, MenuKey key, String text) throws Exception {
        onEdt(() -> {
            DisplayPanel dialog = open(panel, key);
            find(dialog, JTextField.class, f -> true).setText(text);
            button(dialog, "OK").doClick();
            return null;
        });
    }

    /** Clicks the menu item that shows a dialog on the plot and returns that dialog (on the EDT). */
    public static DisplayPanel open(DecimatorPanel panel, MenuKey key) {
        AbstractButton button = show(panel, key).getMenuItemButton();
        button.doClick();
        return ((EditAction) button.getAction()).getDisplayPanel();
    }

    /** Shows the menu that holds the item, as the user goes there first (on the EDT). */
    public static MenuItemPanel show(DecimatorPanel panel, MenuKey key) {
        MenuItemPanel itemPanel = panel.getMenuModel().getMenuItemPanel(key);
        for (Map.Entry<MenuKey, ArrayList<MenuItemPanel>> menu : panel.getMenuModel().entrySet()) {
            if (menu.getValue().contains(itemPanel) && !itemPanel.isShowing()) {
                panel.displayMenu(menu.getKey());
            }
        }
        return itemPanel;
    }

    public static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Waits for a modal dialog with the button (a JOptionPane) and presses it. */
    public static void answer(String buttonText) throws Exception {
        AbstractButton button = await(() -> onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    AbstractButton found = button((JDialog) window, buttonText);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }));
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Pixels of the colour in the plot's grid as it paints now (on the EDT). */
    public static int gridPixels(DecimatorPanel panel, Color color) {
        Component grid = panel.getScreenPanel().getLayeredGridPanel();
        BufferedImage image = new BufferedImage(grid.getWidth(), grid.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        grid.paint(g2d);
        g2d.dispose();
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                count += (image.getRGB(x, y) == color.getRGB()) ? 1 : 0;
            }
        }
        return count;
    }
}

package com.pellevex.decimator.view.menu;

import static com.pellevex.decimator.WindowFixture.onEdt;

import com.pellevex.decimator.WindowFixture;
import com.pellevex.decimator.view.screen.GridPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * The clicks a user makes in a menu, for the menu tests (on the event thread): a menu item's
 * button, then the editor it opens (an edit panel with OK, or a combo box that commits on choice).
 */
public final class MenuUserClicks {

    private MenuUserClicks() {
    }

    /**
     * Opens the menu that holds the item, then clicks the item's button; returns the edit panel its
     * action opens, if it has one.
     */
    public static DisplayPanel click(WindowFixture window, MenuKey key) throws Exception {
        return onEdt(() -> {
            MenuModel menuModel = window.panel().getMenuModel();
            for (MenuKey menu : menuModel.keySet()) {
                if (menuModel.get(menu).contains(menuModel.getMenuItemPanel(key))) {
                    window.panel().displayMenu(menu);
                }
            }
            MenuItemButton button = menuModel.getMenuItemButton(key);
            button.doClick();
            return button.getAction() instanceof EditAction ? ((EditAction) button.getAction()).getDisplayPanel() : null;
        });
    }

    /** Clicks the item, types text into its edit panel's field, picks the unit (if not null), presses OK. */
    public static void enter(WindowFixture window, MenuKey key, String text, Object unit) throws Exception {
        DisplayPanel panel = click(window, key);
        onEdt(() -> {
            all(panel, JTextComponent.class).get(0).setText(text);
            if (unit != null) {
                all(panel, JComboBox.class).get(0).setSelectedItem(unit);
            }
            pressOk(panel);
            return null;
        });
    }

    /** Clicks the item and chooses the value (the item that reads the same) in the combo box of its editor. */
    public static void choose(WindowFixture window, MenuKey key, Object value) throws Exception {
        DisplayPanel panel = click(window, key);
        onEdt(() -> {
            Container editor = panel != null ? panel
                : window.panel().getMenuModel().getMenuItemPanel(key).getMenuItemEditPanel();
            JComboBox<?> combo = all(editor, JComboBox.class).get(0);
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (String.valueOf(combo.getItemAt(i)).equals(String.valueOf(value))) {
                    combo.setSelectedItem(combo.getItemAt(i));
                }
            }
            if (panel != null) {
                pressOk(panel);
            }
            return null;
        });
    }

    /** Clicks the item, picks the colour in its edit panel's colour chooser, presses OK. */
    public static void pickColor(WindowFixture window, MenuKey key, Color color) throws Exception {
        DisplayPanel panel = click(window, key);
        onEdt(() -> {
            all(panel, JColorChooser.class).get(0).setColor(color);
            pressOk(panel);
            return null;
        });
    }

    /** The text the item's button shows. */
    public static String buttonText(WindowFixture window, MenuKey key) throws Exception {
        return onEdt(() -> ((AbstractButton) window.panel().getMenuModel().getMenuItemButton(key)).getText());
    }

    /** How many pixels of the grid, painted as the screen paints it, have the colour. */
    public static int gridPixels(WindowFixture window, Color color) throws Exception {
        GridPanel grid = window.panel().getScreenPanel().getLayeredGridPanel().getGridPanel();
        return onEdt(() -> {
            BufferedImage image = new BufferedImage(grid.getWidth(), grid.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = image.createGraphics();
            grid.paintToG2(g2d);
            g2d.dispose();
            int count = 0;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    count += (image.getRGB(x, y) == color.getRGB()) ? 1 : 0;
                }
            }
            return count;
        });
    }

    /** Presses the OK button of the edit panel. */
    public static void pressOk(Container panel) {
        for (JButton button : all(panel, JButton.class)) {
            if ("OK".equals(button.getText())) {
                button.doClick();
            }
        }
    }

    /** Every component of the type under the container, in tree order. */
    public static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }
}

package com.pellevex.decimator.view.menu;

import static com.pellevex.decimator.WindowFixture.await;
import static com.pellevex.decimator.WindowFixture.onEdt;

import com.pellevex.decimator.WindowFixture;
import com.pellevex.decimator.view.screen.GridPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The clicks a user makes in the window, for the tests of its jobs (on the event thread): a menu
 * item's button, then the editor it opens (an edit panel with OK, or a combo box that commits on
 * choice), and the dialogs they show.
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
                // Opens each menu that lists the item before the click, as a user would reach it.
                if (menuModel.get(menu).contains(menuModel.getMenuItemPanel(key))) {
                    window.panel().displayMenu(menu);
                }
            }
            MenuItemButton button = menuModel.getMenuItemButton(key);
            button.doClick();
            // Only an EditAction has a display panel; for any other action the result is null.
            return button.getAction() instanceof EditAction ? ((EditAction) button.getAction()).getDisplayPanel() : null;
        });
    }

    /** Clicks the item, types text into its edit panel's field, picks the unit (if not null), presses OK. */
    public static void enter(WindowFixture window, MenuKey key, String text, Object unit) throws Exception {
        DisplayPanel panel = click(window, key);
        onEdt(() -> {
            // The panel's first text field takes the text.
            all(panel, JTextComponent.class).get(0).setText(text);
            if (unit != null) {
                all(panel, JComboBox.class).get(0).setSelectedItem(unit);
            }
            pressOk(panel);
            return null;
        });
    }

    /**
     * Clicks the item and picks the first item that passes the test in the combo box of its editor;
     * an edit panel's OK commits it.
     */
    public static void pick(WindowFixture window, MenuKey key, Predicate<Object> item) throws Exception {
        DisplayPanel panel = click(window, key);
        onEdt(() -> {
            // Without an edit panel, the combo box is in the item's own edit panel, which commits
            // on choice.
            Container editor = panel != null ? panel
                : window.panel().getMenuModel().getMenuItemPanel(key).getMenuItemEditPanel();
            JComboBox<?> combo = all(editor, JComboBox.class).get(0);
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (item.test(combo.getItemAt(i))) {
                    // Stops at the first match; OK is pressed only when there is an edit panel.
                    combo.setSelectedIndex(i);
                    if (panel != null) {
                        pressOk(panel);
                    }
                    return null;
                }
            }
            // Thrown inside onEdt, so the test fails with the key's display name.
            throw new AssertionError("no such item in " + key.getDisplay());
        });
    }

    /** Clicks the item and chooses the value (the item that reads the same) in the combo box of its editor. */
    public static void choose(WindowFixture window, MenuKey key, Object value) throws Exception {
        // Compares text forms, so a number or an enum matches the item that prints the same; a
        // null value matches an item that prints "null".
        pick(window, key, item -> String.valueOf(item).equals(String.valueOf(value)));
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

    /**
     * Opens the item's combo editor as a click does, without showing its menu first, and picks the
     * value, which commits it (on the EDT); returns the combo box.
     */
    public static JComboBox<?> select(WindowFixture window, MenuKey key, Object value) {
        // There is no onEdt here, so the caller must already be on the event thread; the button is
        // clicked without opening its menu.
        MenuItemPanel item = window.panel().getMenuModel().getMenuItemPanel(key);
        item.getMenuItemButton().doClick();
        JComboBox<?> combo = all(item.getMenuItemEditPanel(), JComboBox.class).get(0);
        combo.setSelectedItem(value);
        return combo;
    }

    /** Shows the menu, as its button does. */
    public static void displayMenu(WindowFixture window, MenuKey menu) throws Exception {
        onEdt(() -> {
            window.panel().displayMenu(menu);
            return null;
        });
    }

    /** The text the item's button shows. */
    public static String buttonText(WindowFixture window, MenuKey key) throws Exception {
        return onEdt(() -> ((AbstractButton) window.panel().getMenuModel().getMenuItemButton(key)).getText());
    }

    /** How many pixels of the grid, painted as the screen paints it, have the colour. */
    public static int gridPixels(WindowFixture window, Color color) throws Exception {
        BufferedImage image = gridImage(window);
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Exact ARGB match, alpha included: an anti-aliased or translucent pixel of a near
                // colour does not count.
                count += (image.getRGB(x, y) == color.getRGB()) ? 1 : 0;
            }
        }
        return count;
    }

    /** The grid, painted as the screen paints it. */
    public static BufferedImage gridImage(WindowFixture window) throws Exception {
        GridPanel grid = window.panel().getScreenPanel().getLayeredGridPanel().getGridPanel();
        return onEdt(() -> {
            // ARGB, so unpainted pixels stay transparent and match no opaque colour; a grid of
            // zero width or height makes this constructor throw.
            BufferedImage image = new BufferedImage(grid.getWidth(), grid.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = image.createGraphics();
            grid.paintToG2(g2d);
            g2d.dispose();
            return image;
        });
    }

    /** Drags with the left button from one point of the component to another (on the event thread). */
    public static void drag(Component target, int x, int y, int toX, int toY) {
        mouse(target, MouseEvent.MOUSE_PRESSED, x, y);
        mouse(target, MouseEvent.MOUSE_DRAGGED, toX, toY);
        mouse(target, MouseEvent.MOUSE_RELEASED, toX, toY);
    }

    /** Sends the component a mouse event at the point; the left button is down but for a move. */
    public static void mouse(Component target, int id, int x, int y) {
        // Moves have no button down; presses, drags and releases carry button 1, as a real drag
        // does.
        int modifiers = id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        // Dispatched directly, so the component handles it before this returns, without the event
        // queue.
        target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, x, y, 1, false,
                MouseEvent.BUTTON1));
    }

    /** Presses the OK button of the edit panel. */
    public static void pressOk(Container panel) {
        for (JButton button : all(panel, JButton.class)) {
            // Every OK button under the panel is pressed, not only the first.
            if ("OK".equals(button.getText())) {
                button.doClick();
            }
        }
    }

    /** Clicks the menu item, whose file chooser opens modally, and picks the file in it. */
    public static void chooseFile(WindowFixture window, MenuKey key, File file) throws Exception {
        // The click opens the modal file chooser, so it is made without waiting for it.
        SwingUtilities.invokeLater(() -> window.panel().getMenuModel().getMenuItemButton(key).doClick());
        // Must run off the EDT, which the modal chooser blocks until a file is picked.
        chooseFile(file);
    }

    /** Waits for the file chooser that a click opened and picks the file in it. */
    public static void chooseFile(File file) throws Exception {
        JFileChooser chooser = await(() -> onEdt(() -> {
            for (Window window : Window.getWindows()) {
                List<JFileChooser> choosers = all(window, JFileChooser.class);
                // Takes the first showing window that holds a chooser; hidden windows keep their
                // components and are skipped.
                if (window.isShowing() && !choosers.isEmpty()) {
                    return choosers.get(0);
                }
            }
            return null;
        }));
        onEdt(() -> {
            chooser.setSelectedFile(file);
            // approveSelection closes the chooser as its approve button does.
            chooser.approveSelection();
            return null;
        });
    }

    /** Waits for a modal dialog with the button (a JOptionPane) and presses it. */
    public static void answer(String buttonText) throws Exception {
        AbstractButton button = await(() -> onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    AbstractButton found = button(window, buttonText);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }));
        // The click is queued, so this returns without waiting for the dialog to close or for what
        // the answer opens next.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits until the virtual keyboard shows and returns it. */
    public static JDialog awaitVirtualKeyboard() throws Exception {
        return await(() -> onEdt(() -> {
            for (Window window : Window.getWindows()) {
                // Matched by title, and only while it is showing.
                if (window instanceof JDialog && "Virtual Keyboard".equals(((JDialog) window).getTitle()) && window.isShowing()) {
                    return (JDialog) window;
                }
            }
            return null;
        }));
    }

    /** The showing window of the type, or null (on the EDT). */
    public static <T extends Window> T showing(Class<T> type) {
        for (Window window : Window.getWindows()) {
            // The first showing window of the type wins; any other showing window of that type is
            // ignored.
            if (type.isInstance(window) && window.isShowing()) {
                return type.cast(window);
            }
        }
        return null;
    }

    /** The button with the text under the root, or null (on the EDT). */
    public static AbstractButton button(Component root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** The first component of the type under the root (depth first, the root first) that passes the test, or null. */
    public static <T> T find(Component root, Class<T> type, Predicate<T> test) {
        // The root itself is tested first, so a root of the type can be its own result.
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        // A component that is not a container has no children to search.
        for (Component child : (root instanceof Container) ? ((Container) root).getComponents() : new Component[0]) {
            T found = find(child, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every component of the type under the container, in tree order. */
    public static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            // Unlike find, this leaves the container itself out.
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                // Children of a match are searched too, so nested matches all appear.
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }
}

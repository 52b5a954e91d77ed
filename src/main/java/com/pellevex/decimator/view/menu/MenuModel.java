/*
 * Keeps the menu item panels in two ways: this map itself maps a menu key to the list of panels
 * that menu holds, and a private lookup maps each item's own key to its single panel. A third map
 * keeps one MenuReloader per key. Lookups by key use only the private lookup, while stopEditMode
 * and setColorScheme walk only the lists, so a panel reaches those two calls only if it sits in
 * some list. Builders fill both: they put a list under a menu key, then register each editable
 * item with addMenuItemPanel.
 */
package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.model.settings.ColorScheme;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class MenuModel extends HashMap<MenuKey,ArrayList<MenuItemPanel>> implements EditMode {

  private static final long serialVersionUID = 6245417228316197533L;

  /**
   * One panel per item key; adding a key that is already present replaces its earlier panel.
   */
  private HashMap<MenuKey,MenuItemPanel> _menuItemPanelMap;
  /**
   * One reloader per key; a repeated key replaces the earlier reloader.
   */
  private HashMap<MenuKey,MenuReloader> _menuReloaderMap;

  public MenuModel() {
    _menuItemPanelMap = new HashMap<MenuKey,MenuItemPanel>();
    _menuReloaderMap = new HashMap<MenuKey,MenuReloader>();
  }

  /**
   * @param menuKey
   * @param button
   */
  public void addMenuItemPanel(MenuKey menuKey, MenuItemPanel button) {
    _menuItemPanelMap.put(menuKey, button);
  }

  /**
   * @param menuKey
   * @return MenuItemPanel, or null if the key is unknown
   */
  public MenuItemPanel getMenuItemPanel(MenuKey menuKey) {

    // Stays null when the key was never registered through addMenuItemPanel.
    MenuItemPanel menuItemPanel = null;

    if (_menuItemPanelMap.containsKey(menuKey)) {

      menuItemPanel = _menuItemPanelMap.get(menuKey);
    }

    return menuItemPanel;
  }

  @Override
  public void stopEditMode() {

    // Walks the menu lists held by this map, not _menuItemPanelMap, so a panel registered only by
    // key is not told to stop editing.
    for (ArrayList<MenuItemPanel> menuList : values()) {

      for (MenuItemPanel menuPanel : menuList) {

        menuPanel.stopEditMode();
      }
    }
  }

  /**
   * @param menuKey
   * @return boolean
   */
  public boolean menuKeyExist(MenuKey menuKey) {
    // Checks only the per-item lookup, so a key that was only put as a menu-list key gives false.
    return _menuItemPanelMap.containsKey(menuKey);
  }

  /**
   * @param key
   * @return DesiredActualMenuItemButton
   */
  public DesiredActualMenuItemButton getDesiredActualMenuItemButton(MenuKey key) {
    // The key must be registered and its panel must hold a DesiredActualMenuItemButton; otherwise
    // the call fails with a NullPointerException for an unknown key or a ClassCastException for
    // another button type.
    return ((DesiredActualMenuItemButton)getMenuItemPanel(key).getMenuItemButton());
  }

  /**
   * @param key
   * @return DesiredMenuItemButton
   */
  public DesiredMenuItemButton getDesiredMenuItemButton(MenuKey key) {
    // Same preconditions as getDesiredActualMenuItemButton, with DesiredMenuItemButton as the
    // expected type.
    return ((DesiredMenuItemButton)getMenuItemPanel(key).getMenuItemButton());
  }

  /**
   * @param key
   * @return DesiredColorMenuItemButton
   */
  public DesiredColorMenuItemButton getDesiredColorMenuItemButton(MenuKey key) {
    // Same preconditions as getDesiredActualMenuItemButton, with DesiredColorMenuItemButton as the
    // expected type.
    return ((DesiredColorMenuItemButton)getMenuItemPanel(key).getMenuItemButton());
  }

  /**
   * @param key
   * @return MenuItemButton
   */
  public MenuItemButton getMenuItemButton(MenuKey key) {
    // Needs no cast, but an unknown key still fails because getMenuItemPanel returns null.
    return getMenuItemPanel(key).getMenuItemButton();
  }

  public void setColorScheme(ColorScheme colorScheme) {

    // Uses the same list walk as stopEditMode and colours both the panel and its button, so the
    // button does not keep its old colours on the newly coloured panel.
    for (ArrayList<MenuItemPanel> menuList : values()) {

      for (MenuItemPanel menuPanel : menuList) {

        menuPanel.setBackground(colorScheme.getBackgroundColor());
        menuPanel.setForeground(colorScheme.getForegroundColor());

        MenuItemButton button = menuPanel.getMenuItemButton();

        button.setBackground(colorScheme.getBackgroundColor());
        button.setForeground(colorScheme.getForegroundColor());
      }
    }
  }

  public void addMenuReloader(MenuKey menuKey, MenuReloader menuReloader) {
    _menuReloaderMap.put(menuKey, menuReloader);
  }

  public Collection<MenuReloader> getMenuReloaderList() {
    // This is the map's live values view, so reloaders added later show up in it.
    return _menuReloaderMap.values();
  }
}

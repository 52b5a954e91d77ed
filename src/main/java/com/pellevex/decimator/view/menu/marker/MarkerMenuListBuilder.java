/*
 * Builds the marker part of the menu tree: one top-level key, five marker entries under it, and a
 * submenu of eleven items for each marker. create runs five times through the same two steps, in
 * marker order. First it makes the marker's button and adds it to the menu model under MARKER_n.
 * Then it calls createStorageMarkerMenu with the zero-based index n-1, that marker's twelve
 * STORAGE_MARKER_n keys and the same button. The helper fills the submenu and gives the button its
 * action. The shared MenuModel maps each key to its item panel or panel list, and the index ties
 * every edit panel to one marker slot.
 */
package com.pellevex.decimator.view.menu.marker;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Settings;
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

import java.util.ArrayList;

/**
 * MarkerMenuListBuilder builds menu hierarchy for marker operations.
 * 
 */
public class MarkerMenuListBuilder extends MenuListBuilder {
	/**
	 * Parent key of the marker menu. Its display text is the parent part of the five MARKER_n
	 * keys, so renaming it renames all of them. The back items also use this key as their return
	 * target.
	 */
	public static final MenuKey MARKERS_BUTTON = new MenuKey("Markers", "Markers", "0");
	
	/**
	 * Each top-level entry is built from the parent's display and its own label, with the
	 * two-argument constructor.
	 */
	public static final MenuKey MARKER_1 = new MenuKey(MARKERS_BUTTON.getDisplay(), "Marker 1");
	public static final MenuKey MARKER_2 = new MenuKey(MARKERS_BUTTON.getDisplay(), "Marker 2");
	public static final MenuKey MARKER_3 = new MenuKey(MARKERS_BUTTON.getDisplay(), "Marker 3");
	public static final MenuKey MARKER_4 = new MenuKey(MARKERS_BUTTON.getDisplay(), "Marker 4");
	public static final MenuKey MARKER_5 = new MenuKey(MARKERS_BUTTON.getDisplay(), "Marker 5");
	
	/**
	 * Root key of marker 1's submenu. Its third argument, "0", follows the same sequence as the
	 * index passed for this marker in create. Markers 2 to 5 use "1" to "4".
	 */
	public static final MenuKey STORAGE_MARKER_1 = new MenuKey("Marker1", "Marker1", "0");
	/**
	 * Every child key of this submenu uses "Marker1" as its parent part, so the keys of different
	 * markers differ only in that part. If two markers shared a display, their child keys would be
	 * built from the same pairs of strings.
	 */
	public static final MenuKey STORAGE_MARKER_1_STYLE = new MenuKey(STORAGE_MARKER_1.getDisplay(), "Style");
	public static final MenuKey STORAGE_MARKER_1_SHAPE	= new MenuKey(STORAGE_MARKER_1.getDisplay(), "Shape");
	public static final MenuKey STORAGE_MARKER_1_COLOR	= new MenuKey(STORAGE_MARKER_1.getDisplay(), "Color");
	public static final MenuKey STORAGE_MARKER_1_TRACE = new MenuKey(STORAGE_MARKER_1.getDisplay(), "Trace");
	public static final MenuKey STORAGE_MARKER_1_FREQUENCY = new MenuKey(STORAGE_MARKER_1.getDisplay(), "Frequency");
	public static final MenuKey STORAGE_MARKER_1_FUNCTION = new MenuKey(STORAGE_MARKER_1.getDisplay(), "Function");
	public static final MenuKey STORAGE_MARKER_1_FREQUENCY_ADJUST = new MenuKey(STORAGE_MARKER_1.getDisplay(), "Freq. Adjust");
	public static final MenuKey STORAGE_MARKER_1_REFERENCE_FREQUENCY = new MenuKey(STORAGE_MARKER_1.getDisplay(), "Reference Frequency");
	public static final MenuKey STORAGE_MARKER_1_REFERENCE_FUNCTION = new MenuKey(STORAGE_MARKER_1.getDisplay(), "Reference Function");
	public static final MenuKey STORAGE_MARKER_1_REFERENCE_FREQUENCY_ADJUST = new MenuKey(STORAGE_MARKER_1.getDisplay(), "Ref. Freq. Adjust");
	public static final MenuKey STORAGE_MARKER_1_BACK = new MenuKey(STORAGE_MARKER_1.getDisplay(), "Back");
	
	/**
	 * Marker 2 repeats the marker 1 key set with its own parent display.
	 */
	public static final MenuKey STORAGE_MARKER_2 = new MenuKey("Marker2", "Marker2", "1");
	public static final MenuKey STORAGE_MARKER_2_STYLE = new MenuKey(STORAGE_MARKER_2.getDisplay(), "Style");
	public static final MenuKey STORAGE_MARKER_2_SHAPE	= new MenuKey(STORAGE_MARKER_2.getDisplay(), "Shape");
	public static final MenuKey STORAGE_MARKER_2_COLOR	= new MenuKey(STORAGE_MARKER_2.getDisplay(), "Color");
	public static final MenuKey STORAGE_MARKER_2_TRACE = new MenuKey(STORAGE_MARKER_2.getDisplay(), "Trace");
	public static final MenuKey STORAGE_MARKER_2_FREQUENCY = new MenuKey(STORAGE_MARKER_2.getDisplay(), "Frequency");
	public static final MenuKey STORAGE_MARKER_2_FUNCTION = new MenuKey(STORAGE_MARKER_2.getDisplay(), "Function");
	public static final MenuKey STORAGE_MARKER_2_FREQUENCY_ADJUST = new MenuKey(STORAGE_MARKER_2.getDisplay(), "Freq. Adjust");
	public static final MenuKey STORAGE_MARKER_2_REFERENCE_FREQUENCY = new MenuKey(STORAGE_MARKER_2.getDisplay(), "Reference Frequency");
	public static final MenuKey STORAGE_MARKER_2_REFERENCE_FUNCTION = new MenuKey(STORAGE_MARKER_2.getDisplay(), "Reference Function");
	public static final MenuKey STORAGE_MARKER_2_REFERENCE_FREQUENCY_ADJUST = new MenuKey(STORAGE_MARKER_2.getDisplay(), "Ref. Freq. Adjust");
	public static final MenuKey STORAGE_MARKER_2_BACK = new MenuKey(STORAGE_MARKER_2.getDisplay(), "Back");
	
	public static final MenuKey STORAGE_MARKER_3 = new MenuKey("Marker3", "Marker3", "2");
	public static final MenuKey STORAGE_MARKER_3_STYLE = new MenuKey(STORAGE_MARKER_3.getDisplay(), "Style");
	public static final MenuKey STORAGE_MARKER_3_SHAPE	= new MenuKey(STORAGE_MARKER_3.getDisplay(), "Shape");
	public static final MenuKey STORAGE_MARKER_3_COLOR	= new MenuKey(STORAGE_MARKER_3.getDisplay(), "Color");
	public static final MenuKey STORAGE_MARKER_3_TRACE = new MenuKey(STORAGE_MARKER_3.getDisplay(), "Trace");
	public static final MenuKey STORAGE_MARKER_3_FREQUENCY = new MenuKey(STORAGE_MARKER_3.getDisplay(), "Frequency");
	public static final MenuKey STORAGE_MARKER_3_FUNCTION = new MenuKey(STORAGE_MARKER_3.getDisplay(), "Function");
	public static final MenuKey STORAGE_MARKER_3_FREQUENCY_ADJUST = new MenuKey(STORAGE_MARKER_3.getDisplay(), "Freq. Adjust");
	public static final MenuKey STORAGE_MARKER_3_REFERENCE_FREQUENCY = new MenuKey(STORAGE_MARKER_3.getDisplay(), "Reference Frequency");
	public static final MenuKey STORAGE_MARKER_3_REFERENCE_FUNCTION = new MenuKey(STORAGE_MARKER_3.getDisplay(), "Reference Function");
	public static final MenuKey STORAGE_MARKER_3_REFERENCE_FREQUENCY_ADJUST = new MenuKey(STORAGE_MARKER_3.getDisplay(), "Ref. Freq. Adjust");
	public static final MenuKey STORAGE_MARKER_3_BACK = new MenuKey(STORAGE_MARKER_3.getDisplay(), "Back");
	
	public static final MenuKey STORAGE_MARKER_4 = new MenuKey("Marker4", "Marker4", "3");
	public static final MenuKey STORAGE_MARKER_4_STYLE = new MenuKey(STORAGE_MARKER_4.getDisplay(), "Style");
	public static final MenuKey STORAGE_MARKER_4_SHAPE	= new MenuKey(STORAGE_MARKER_4.getDisplay(), "Shape");
	public static final MenuKey STORAGE_MARKER_4_COLOR	= new MenuKey(STORAGE_MARKER_4.getDisplay(), "Color");
	public static final MenuKey STORAGE_MARKER_4_TRACE = new MenuKey(STORAGE_MARKER_4.getDisplay(), "Trace");
	public static final MenuKey STORAGE_MARKER_4_FREQUENCY = new MenuKey(STORAGE_MARKER_4.getDisplay(), "Frequency");
	public static final MenuKey STORAGE_MARKER_4_FUNCTION = new MenuKey(STORAGE_MARKER_4.getDisplay(), "Function");
	public static final MenuKey STORAGE_MARKER_4_FREQUENCY_ADJUST = new MenuKey(STORAGE_MARKER_4.getDisplay(), "Freq. Adjust");
	public static final MenuKey STORAGE_MARKER_4_REFERENCE_FREQUENCY = new MenuKey(STORAGE_MARKER_4.getDisplay(), "Reference Frequency");
	public static final MenuKey STORAGE_MARKER_4_REFERENCE_FUNCTION = new MenuKey(STORAGE_MARKER_4.getDisplay(), "Reference Function");
	public static final MenuKey STORAGE_MARKER_4_REFERENCE_FREQUENCY_ADJUST = new MenuKey(STORAGE_MARKER_4.getDisplay(), "Ref. Freq. Adjust");
	public static final MenuKey STORAGE_MARKER_4_BACK = new MenuKey(STORAGE_MARKER_4.getDisplay(), "Back");
	
	public static final MenuKey STORAGE_MARKER_5 = new MenuKey("Marker5", "Marker5", "4");
	public static final MenuKey STORAGE_MARKER_5_STYLE = new MenuKey(STORAGE_MARKER_5.getDisplay(), "Style");
	public static final MenuKey STORAGE_MARKER_5_SHAPE	= new MenuKey(STORAGE_MARKER_5.getDisplay(), "Shape");
	public static final MenuKey STORAGE_MARKER_5_COLOR	= new MenuKey(STORAGE_MARKER_5.getDisplay(), "Color");
	public static final MenuKey STORAGE_MARKER_5_TRACE = new MenuKey(STORAGE_MARKER_5.getDisplay(), "Trace");
	public static final MenuKey STORAGE_MARKER_5_FREQUENCY = new MenuKey(STORAGE_MARKER_5.getDisplay(), "Frequency");
	public static final MenuKey STORAGE_MARKER_5_FUNCTION = new MenuKey(STORAGE_MARKER_5.getDisplay(), "Function");
	public static final MenuKey STORAGE_MARKER_5_FREQUENCY_ADJUST = new MenuKey(STORAGE_MARKER_5.getDisplay(), "Freq. Adjust");
	public static final MenuKey STORAGE_MARKER_5_REFERENCE_FREQUENCY = new MenuKey(STORAGE_MARKER_5.getDisplay(), "Reference Frequency");
	public static final MenuKey STORAGE_MARKER_5_REFERENCE_FUNCTION = new MenuKey(STORAGE_MARKER_5.getDisplay(), "Reference Function");
	public static final MenuKey STORAGE_MARKER_5_REFERENCE_FREQUENCY_ADJUST = new MenuKey(STORAGE_MARKER_5.getDisplay(), "Ref. Freq. Adjust");
	public static final MenuKey STORAGE_MARKER_5_BACK = new MenuKey(STORAGE_MARKER_5.getDisplay(), "Back");
	
	/**
	 * Passes the model, the parent key and a new MarkerMenuReloader to MenuListBuilder. This
	 * builder holds no state of its own.
	 */
	public MarkerMenuListBuilder(MenuModel model) {
		super(model, MARKERS_BUTTON, new MarkerMenuReloader());
	}
	
	/**
	 * Fills the menu model for all five markers in turn. Each marker gets its button added under
	 * MARKER_n, then its submenu built with the index one less than the marker number. The button
	 * goes into the helper because its action is only set there.
	 */
	@Override
	public void create(DecimatorPanel decimatorPanel, MenuModel menuModel, LayeredGridPanel gridPanel, Decimator decimator, DecimatorModel decimatorModel, 
			Settings settings, Settings globalSettings, SessionId sessionId, CardId cardId) {
		
		// The button has no action when it is added. createStorageMarkerMenu sets it on the next
		// call, so that call must follow for the entry to do anything.
		DesiredColorMenuItemButton marker1Button = new DesiredColorMenuItemButton(MARKER_1.getDisplay());
		MenuItemPanel marker1ItemPanel = new MenuItemPanel(marker1Button);
		add(menuModel, MARKER_1, marker1ItemPanel);
		
		// Index 0, the STORAGE_MARKER_1 keys and marker1Button must all belong to the same marker.
		// If they were mixed, one marker's menu would open edit panels bound to another marker's
		// slot.
		createStorageMarkerMenu(0, STORAGE_MARKER_1, STORAGE_MARKER_1_STYLE, STORAGE_MARKER_1_SHAPE, STORAGE_MARKER_1_COLOR, STORAGE_MARKER_1_TRACE, 
				STORAGE_MARKER_1_FREQUENCY, STORAGE_MARKER_1_FUNCTION, STORAGE_MARKER_1_FREQUENCY_ADJUST, STORAGE_MARKER_1_REFERENCE_FREQUENCY,
				STORAGE_MARKER_1_REFERENCE_FUNCTION, STORAGE_MARKER_1_REFERENCE_FREQUENCY_ADJUST, STORAGE_MARKER_1_BACK, 
				decimatorPanel, menuModel, gridPanel, decimator, decimatorModel, settings, globalSettings, sessionId, marker1Button);
		
		DesiredColorMenuItemButton marker2Button = new DesiredColorMenuItemButton(MARKER_2.getDisplay());
		MenuItemPanel marker2ItemPanel = new MenuItemPanel(marker2Button);
		add(menuModel, MARKER_2, marker2ItemPanel);
		
		// Marker 2: the same two steps with index 1 and the STORAGE_MARKER_2 keys.
		createStorageMarkerMenu(1, STORAGE_MARKER_2, STORAGE_MARKER_2_STYLE, STORAGE_MARKER_2_SHAPE, STORAGE_MARKER_2_COLOR, STORAGE_MARKER_2_TRACE, 
				STORAGE_MARKER_2_FREQUENCY, STORAGE_MARKER_2_FUNCTION, STORAGE_MARKER_2_FREQUENCY_ADJUST, STORAGE_MARKER_2_REFERENCE_FREQUENCY,
				STORAGE_MARKER_2_REFERENCE_FUNCTION, STORAGE_MARKER_2_REFERENCE_FREQUENCY_ADJUST, STORAGE_MARKER_2_BACK,
				decimatorPanel, menuModel, gridPanel, decimator, decimatorModel, settings, globalSettings, sessionId, marker2Button);
		
		DesiredColorMenuItemButton marker3Button = new DesiredColorMenuItemButton(MARKER_3.getDisplay());
		MenuItemPanel marker3ItemPanel = new MenuItemPanel(marker3Button);
		add(menuModel, MARKER_3, marker3ItemPanel);
		
		// Marker 3 uses index 2.
		createStorageMarkerMenu(2, STORAGE_MARKER_3, STORAGE_MARKER_3_STYLE, STORAGE_MARKER_3_SHAPE, STORAGE_MARKER_3_COLOR, STORAGE_MARKER_3_TRACE, 
				STORAGE_MARKER_3_FREQUENCY, STORAGE_MARKER_3_FUNCTION, STORAGE_MARKER_3_FREQUENCY_ADJUST, STORAGE_MARKER_3_REFERENCE_FREQUENCY,
				STORAGE_MARKER_3_REFERENCE_FUNCTION, STORAGE_MARKER_3_REFERENCE_FREQUENCY_ADJUST, STORAGE_MARKER_3_BACK,
				decimatorPanel, menuModel, gridPanel, decimator, decimatorModel, settings, globalSettings, sessionId, marker3Button);
		
		DesiredColorMenuItemButton marker4Button = new DesiredColorMenuItemButton(MARKER_4.getDisplay());
		MenuItemPanel marker4ItemPanel = new MenuItemPanel(marker4Button);
		add(menuModel, MARKER_4, marker4ItemPanel);
		
		// Marker 4 uses index 3.
		createStorageMarkerMenu(3, STORAGE_MARKER_4, STORAGE_MARKER_4_STYLE, STORAGE_MARKER_4_SHAPE, STORAGE_MARKER_4_COLOR, STORAGE_MARKER_4_TRACE, 
				STORAGE_MARKER_4_FREQUENCY, STORAGE_MARKER_4_FUNCTION, STORAGE_MARKER_4_FREQUENCY_ADJUST, STORAGE_MARKER_4_REFERENCE_FREQUENCY,
				STORAGE_MARKER_4_REFERENCE_FUNCTION, STORAGE_MARKER_4_REFERENCE_FREQUENCY_ADJUST, STORAGE_MARKER_4_BACK,
				decimatorPanel, menuModel, gridPanel, decimator, decimatorModel, settings, globalSettings, sessionId, marker4Button);
		
		DesiredColorMenuItemButton marker5Button = new DesiredColorMenuItemButton(MARKER_5.getDisplay());
		MenuItemPanel marker5ItemPanel = new MenuItemPanel(marker5Button);
		add(menuModel, MARKER_5, marker5ItemPanel);
		
		// Marker 5 uses index 4, the highest index passed. The five calls use 0 through 4.
		createStorageMarkerMenu(4, STORAGE_MARKER_5, STORAGE_MARKER_5_STYLE, STORAGE_MARKER_5_SHAPE, STORAGE_MARKER_5_COLOR, STORAGE_MARKER_5_TRACE, 
				STORAGE_MARKER_5_FREQUENCY, STORAGE_MARKER_5_FUNCTION, STORAGE_MARKER_5_FREQUENCY_ADJUST, STORAGE_MARKER_5_REFERENCE_FREQUENCY,
				STORAGE_MARKER_5_REFERENCE_FUNCTION, STORAGE_MARKER_5_REFERENCE_FREQUENCY_ADJUST, STORAGE_MARKER_5_BACK,
				decimatorPanel, menuModel, gridPanel, decimator, decimatorModel, settings, globalSettings, sessionId, marker5Button);
	}
	
	/**
	 * Builds one marker's submenu as an ordered list of eleven item panels: style, shape, color,
	 * trace, frequency, function, frequency adjust, reference frequency, reference function,
	 * reference frequency adjust, back. Ten of them are also registered one by one under their own
	 * key. Every edit panel receives the same index, so they all act on one marker slot.
	 */
	private static void createStorageMarkerMenu(int index, MenuKey storageMarkerKey, MenuKey styleKey, MenuKey shapeKey, MenuKey colorKey,
			MenuKey traceKey, MenuKey frequencyKey, MenuKey functionKey, MenuKey frequencyAdjKey, MenuKey refFrequencyKey, 
			MenuKey refFunctionKey, MenuKey refFrequencyAdjKey, MenuKey backKey,
			DecimatorPanel decimatorPanel, MenuModel menuModel, LayeredGridPanel gridPanel, Decimator decimator, DecimatorModel decimatorModel, 
			Settings settings, Settings globalSettings, SessionId sessionId, DesiredColorMenuItemButton markerButton) {
		
		ArrayList<MenuItemPanel> storageMarkerPanelList = new ArrayList<>();
		// The list is stored under the submenu's root key while still empty, and each later step
		// appends to it. The order of the add calls sets the order of the items in the list.
		menuModel.put(storageMarkerKey, storageMarkerPanelList);

		// The edit panel goes straight into the three-argument MenuItemPanel together with
		// decimatorPanel. The button itself gets no explicit action here.
		DesiredMenuItemButton styleButton = new DesiredMenuItemButton(styleKey.getDisplay());
		MarkerStyleEditPanel styleEditPanel = new MarkerStyleEditPanel(styleKey.getDisplay(), decimator, decimatorModel, settings, 
			globalSettings, sessionId, index);
		MenuItemPanel styleItemPanel = new MenuItemPanel(styleButton, styleEditPanel, decimatorPanel);
		storageMarkerPanelList.add(styleItemPanel);
		// Registers the style item under its own key as well as in the list.
		menuModel.addMenuItemPanel(styleKey, styleItemPanel);
		
		// Binds the top-level marker button to a MarkerDisplayMenuAction for this submenu's root
		// key and index. This call sits between the style and shape items but does not change the
		// list order.
		markerButton.setAction(new MarkerDisplayMenuAction(decimatorPanel, storageMarkerKey, decimatorModel, index));
		
		// Shape is the only item whose button is handed its edit panel directly. The same panel
		// instance also goes to the MenuItemPanel.
		MarkerShapeMenuItemButton shapeButton = new MarkerShapeMenuItemButton(shapeKey.getDisplay());
		MarkerShapeEditPanel shapeEditPanel = new MarkerShapeEditPanel(shapeKey.getDisplay(), decimator, decimatorModel, settings, 
			globalSettings, sessionId, index);
		MenuItemPanel shapeItemPanel = new MenuItemPanel(shapeButton, shapeEditPanel, decimatorPanel);
		shapeButton.setEditPanel(shapeEditPanel);
		
		storageMarkerPanelList.add(shapeItemPanel);
		menuModel.addMenuItemPanel(shapeKey, shapeItemPanel);
		
		// Color uses the one-argument MenuItemPanel and attaches its editor through an EditAction
		// instead. Its edit panel also receives gridPanel and the marker memory model for this
		// index. That model is fetched here, at build time, so getMarkerMemoryModel must accept
		// each index from 0 to 4.
		DesiredColorMenuItemButton colorButton = new DesiredColorMenuItemButton(colorKey.getDisplay());
		MenuItemPanel colorItemPanel = new MenuItemPanel(colorButton);
		colorButton.setAction(new EditAction(decimatorPanel, new MarkerColorEditPanel(colorKey.getDisplay(), gridPanel,
				decimator, decimatorModel, settings, globalSettings, sessionId, decimatorModel.getMarkerModel().getMarkerMemoryModel(index), index)));
		storageMarkerPanelList.add(colorItemPanel);
		menuModel.addMenuItemPanel(colorKey, colorItemPanel);
		
		// Trace follows the same pattern as style: the edit panel is passed to the three-argument
		// MenuItemPanel.
		DesiredMenuItemButton traceButton = new DesiredMenuItemButton(traceKey.getDisplay());
		MarkerTraceEditPanel traceEditPanel = new MarkerTraceEditPanel(traceKey.getDisplay(), decimator, decimatorModel, settings, 
			globalSettings, sessionId, index);
		MenuItemPanel traceItemPanel = new MenuItemPanel(traceButton, traceEditPanel, decimatorPanel);
		
		storageMarkerPanelList.add(traceItemPanel);
		menuModel.addMenuItemPanel(traceKey, traceItemPanel);
		
		// The frequency item is named "location" in this code. Like color, it attaches its editor
		// through an EditAction. The false flag here and the true flag at the reference frequency
		// item are the only difference between the two location editors.
		DesiredMenuItemButton locationButton = new DesiredMenuItemButton(frequencyKey.getDisplay());
		MenuItemPanel locationItemPanel = new MenuItemPanel(locationButton);
		locationButton.setAction(new EditAction(decimatorPanel, new MarkerLocationEditPanel(frequencyKey.getDisplay(), gridPanel,
				decimator, decimatorModel, settings, globalSettings, sessionId, false, index)));
		storageMarkerPanelList.add(locationItemPanel);
		menuModel.addMenuItemPanel(frequencyKey, locationItemPanel);
		
		// The function item uses a plain MenuItemButton, not a DesiredMenuItemButton. Its edit
		// panel takes the index and then false, an argument order that differs from the location
		// panel's.
		MenuItemButton functionButton = new MenuItemButton(functionKey.getDisplay());
		MarkerFunctionEditPanel functionEditPanel = new MarkerFunctionEditPanel(functionKey.getDisplay(), decimator, decimatorModel, settings, 
			globalSettings, sessionId, index, false);
		MenuItemPanel functionItemPanel = new MenuItemPanel(functionButton, functionEditPanel, decimatorPanel);
		
		storageMarkerPanelList.add(functionItemPanel);
		menuModel.addMenuItemPanel(functionKey, functionItemPanel);
		
		// Frequency adjust is built like function, with false as its last argument. Its reference
		// twin below passes true.
		MenuItemButton frequencyAdjButton = new MenuItemButton(frequencyAdjKey.getDisplay());
		MarkerFrequencyAdjustEditPanel frequencyAdjEditPanel = new MarkerFrequencyAdjustEditPanel(frequencyAdjKey.getDisplay(), decimator, decimatorModel,
				settings, globalSettings, sessionId, index, false);
		MenuItemPanel frequencyAdjItemPanel = new MenuItemPanel(frequencyAdjButton, frequencyAdjEditPanel, decimatorPanel);
		
		storageMarkerPanelList.add(frequencyAdjItemPanel);
		menuModel.addMenuItemPanel(frequencyAdjKey, frequencyAdjItemPanel);
		
		// This is the same construction as the frequency item, but its MarkerLocationEditPanel
		// gets true, with gridPanel and the same index.
		DesiredMenuItemButton refLocationButton = new DesiredMenuItemButton(refFrequencyKey.getDisplay());
		MenuItemPanel refLocationItemPanel = new MenuItemPanel(refLocationButton);
		refLocationButton.setAction(new EditAction(decimatorPanel, new MarkerLocationEditPanel(refFrequencyKey.getDisplay(), gridPanel,
				decimator, decimatorModel, settings, globalSettings, sessionId, true, index)));
		storageMarkerPanelList.add(refLocationItemPanel);
		menuModel.addMenuItemPanel(refFrequencyKey, refLocationItemPanel);
		
		// The reference function panel is a second MarkerFunctionEditPanel for the same index with
		// true as its last argument. The two are separate instances.
		MenuItemButton refFunctionButton = new MenuItemButton(refFunctionKey.getDisplay());
		MarkerFunctionEditPanel refFunctionEditPanel = new MarkerFunctionEditPanel(refFunctionKey.getDisplay(), decimator, decimatorModel, settings, 
			globalSettings, sessionId, index, true);
		MenuItemPanel refFunctionItemPanel = new MenuItemPanel(refFunctionButton, refFunctionEditPanel, decimatorPanel);
		
		storageMarkerPanelList.add(refFunctionItemPanel);
		menuModel.addMenuItemPanel(refFunctionKey, refFunctionItemPanel);
		
		// The reference frequency adjust item mirrors the frequency adjust item with true as its
		// last argument.
		MenuItemButton refFrequencyAdjButton = new MenuItemButton(refFrequencyAdjKey.getDisplay());
		MarkerFrequencyAdjustEditPanel refFrequencyAdjEditPanel = new MarkerFrequencyAdjustEditPanel(refFrequencyAdjKey.getDisplay(), 
				decimator, decimatorModel,	settings, globalSettings, sessionId, index, true);
		MenuItemPanel refFrequencyAdjItemPanel = new MenuItemPanel(refFrequencyAdjButton, refFrequencyAdjEditPanel, decimatorPanel);
		
		storageMarkerPanelList.add(refFrequencyAdjItemPanel);
		menuModel.addMenuItemPanel(refFrequencyAdjKey, refFrequencyAdjItemPanel);
		
		// The back item goes in the bottom button position. Its DisplayMenuAction targets
		// MARKERS_BUTTON, so it returns to the parent marker menu, not to another marker's
		// submenu.
		MenuItemButton backButton = new MenuItemButton(backKey.getDisplay());
		MenuItemPanel backItemPanel = new MenuItemPanel(backButton);
		backButton.setMenuButtonPosition(MenuButtonPosition.BOTTOM);
		backButton.setAction(new DisplayMenuAction(decimatorPanel, MARKERS_BUTTON));
		// Unlike the other ten items, the back panel is only appended to the list and is not
		// registered under backKey with addMenuItemPanel.
		storageMarkerPanelList.add(backItemPanel);
	}
}

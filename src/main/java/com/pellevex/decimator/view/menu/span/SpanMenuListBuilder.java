/*
 * Builds the Span submenu: a typed-value Span editor, Full Span, Min Span and a Quick Span preset
 * list. Each entry is registered under SPAN_BUTTON's path through add. Full Span and Min Span
 * compute their settings inline and send them as setSpan does: to the decimator first, then to the
 * desired settings. They skip setSpan's range checks.
 */
package com.pellevex.decimator.view.menu.span;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.MaxCenterFrequency;
import com.pellevex.decimator.model.settings.MinCenterFrequency;
import com.pellevex.decimator.model.settings.Ratio;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.RbwMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.DesiredActualMenuItemButton;
import com.pellevex.decimator.view.menu.DesiredMenuItemButton;
import com.pellevex.decimator.view.menu.EditAction;
import com.pellevex.decimator.view.menu.MenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuListBuilder;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class SpanMenuListBuilder extends MenuListBuilder
{
	/**
	 * Top-level key; the other keys take its path as their parent, which places them in this
	 * submenu.
	 */
	public static final MenuKey SPAN_BUTTON = new MenuKey("Span", "Span", "1");
	public static final MenuKey SPAN = new MenuKey(SPAN_BUTTON.getPath(), "Span", "2");
	public static final MenuKey FULL_SPAN = new MenuKey(SPAN_BUTTON.getPath(), "Full Span");
	public static final MenuKey MIN_SPAN = new MenuKey(SPAN_BUTTON.getPath(), "Min Span");
	public static final MenuKey QUICK_SPAN = new MenuKey(SPAN_BUTTON.getPath(), "Quick Span");

	public SpanMenuListBuilder(MenuModel menuModel)
	{
		// SpanMenuReloader is handed to the base class together with the top-level key.
		super(menuModel, SPAN_BUTTON, new SpanMenuReloader());
	}

	@Override
	public void create(final DecimatorPanel decimatorPanel, MenuModel menuModel, final LayeredGridPanel layeredGridPanel, final Decimator decimator, final DecimatorModel decimatorModel, final Settings desiredSettings, final Settings actualSettings, final SessionId sessionId, final CardId cardId)
	{
		// **************************************************************
		// Span
		// **************************************************************
		DesiredActualMenuItemButton spanButton = new DesiredActualMenuItemButton(SPAN.getDisplay());
		MenuItemPanel spanPanel = new MenuItemPanel(spanButton);

		// Opened through EditAction; its OK button applies the value through setSpan.
		SpanEditPanel spanEditPanel = new SpanEditPanel(SPAN.getDisplay(), layeredGridPanel, decimator, desiredSettings, actualSettings, sessionId);

		spanButton.setAction(new EditAction(decimatorPanel, spanEditPanel));
		add(menuModel, SPAN, spanPanel);

		// **************************************************************
		// Full Span
		// **************************************************************
		MenuItemButton fullSpanButton = new MenuItemButton(FULL_SPAN.getDisplay());
		MenuItemPanel fullSpanPanel = new MenuItemPanel(fullSpanButton);
		fullSpanButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// Any open editor is closed before the new settings are sent.
				decimatorPanel.stopEditMode();
				// Limits come from desired settings here. The span is the distance between the
				// lowest and highest centre, and the centre is their midpoint. For example, 100
				// and 6000 MHz give a 5900 MHz span centred at 3050 MHz.
				MinCenterFrequency minCenterFrequency = (MinCenterFrequency)desiredSettings.getSetting(SettingKey.MIN_CENTER_FREQUENCY);
				MaxCenterFrequency maxCenterFrequency = (MaxCenterFrequency)desiredSettings.getSetting(SettingKey.MAX_CENTER_FREQUENCY);
				Span span = new Span(maxCenterFrequency.getValueMHz() - minCenterFrequency.getValueMHz(), FrequencyUnit.MHZ);
				CenterFrequency centerFrequency = new CenterFrequency(minCenterFrequency.getValueMHz() + span.getValueMHz() / 2.0, FrequencyUnit.MHZ);
				
				// Centre frequency is added first, then span, then an RBW if getRbw returns one.
				List settingsToSave = new ArrayList();
				settingsToSave.add(centerFrequency);
				settingsToSave.add(span);

				// determine new RBW optimized for the new span
				RbwMode rbwMode = (RbwMode)desiredSettings.getSetting(SettingKey.RBW_MODE);
				Ratio ratio = (Ratio)desiredSettings.getSetting(SettingKey.RATIO);
				Rbw rbw = DecimatorModel.getRbw(rbwMode, span, ratio);
				if(rbw != null)
				{
					settingsToSave.add(rbw);
				}

				decimator.setSettings(settingsToSave, desiredSettings, sessionId);
				desiredSettings.setSettings(settingsToSave, true);
			}
		});
		add(menuModel, FULL_SPAN, fullSpanPanel);

		// **************************************************************
		// Min Span
		// **************************************************************
		MenuItemButton minSpanButton = new MenuItemButton(MIN_SPAN.getDisplay());
		MenuItemPanel minSpanPanel = new MenuItemPanel(minSpanButton);
		minSpanButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				decimatorPanel.stopEditMode();
				// A fixed 16 kHz span is sent without setSpan's clamping, and the centre frequency
				// is left unchanged.
				Span span = new Span(16.0, FrequencyUnit.KHZ);

				List settingsToSave = new ArrayList();
				settingsToSave.add(span);

				// determine new RBW optimized for the new span
				RbwMode rbwMode = (RbwMode)desiredSettings.getSetting(SettingKey.RBW_MODE);
				Ratio ratio = (Ratio)desiredSettings.getSetting(SettingKey.RATIO);
				// RBW is recomputed for 16 kHz using the desired RBW mode and ratio; null leaves
				// RBW unchanged.
				Rbw rbw = DecimatorModel.getRbw(rbwMode, span, ratio);
				if(rbw != null)
				{
					settingsToSave.add(rbw);
				}

				decimator.setSettings(settingsToSave, desiredSettings, sessionId);
				desiredSettings.setSettings(settingsToSave, true);

			}
		});
		add(menuModel, MIN_SPAN, minSpanPanel);

		// **************************************************************
		// Quick Span
		// **************************************************************
		DesiredMenuItemButton quickSpanButton = new DesiredMenuItemButton(QUICK_SPAN.getDisplay());

		QuickSpanEditPanel quickSpanEditPanel = new QuickSpanEditPanel(QUICK_SPAN.getDisplay(), decimator, decimatorModel, desiredSettings, actualSettings, sessionId);
		MenuItemPanel quickSpanPanel = new MenuItemPanel(quickSpanButton, quickSpanEditPanel, decimatorPanel);

		add(menuModel, QUICK_SPAN, quickSpanPanel);
	}
}

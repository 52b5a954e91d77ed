/*
 * Builds the complete menu model. The desired and actual settings are read once from the model,
 * and the same arguments are passed to eleven builders, one per menu area: frequency, span,
 * amplitude, system, state, trace, marker, report, cross-pol, overview and save/open. Each builder
 * receives the MenuModel both in its constructor and in create(), so everything it adds goes into
 * the one shared model that is returned.
 */
package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.menu.amplitude.AmplitudeMenuListBuilder;
import com.pellevex.decimator.view.menu.crosspol.CrossPolMenuListBuilder;
import com.pellevex.decimator.view.menu.frequency.FrequencyMenuListBuilder;
import com.pellevex.decimator.view.menu.marker.MarkerMenuListBuilder;
import com.pellevex.decimator.view.menu.overview.OverviewMenuListBuilder;
import com.pellevex.decimator.view.menu.report.ReportMenuListBuilder;
import com.pellevex.decimator.view.menu.saveopen.SaveOpenMenuListBuilder;
import com.pellevex.decimator.view.menu.span.SpanMenuListBuilder;
import com.pellevex.decimator.view.menu.state.StateMenuListBuilder;
import com.pellevex.decimator.view.menu.system.SystemMenuListBuilder;
import com.pellevex.decimator.view.menu.trace.TraceMenuListBuilder;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

public class MenuBuilder {
	/**
	 * The Model that backs the MenuPanel  
	 */
	public static MenuModel create(DecimatorPanel decimatorPanel, LayeredGridPanel layeredGridPanel, Decimator decimator, DecimatorModel decimatorModel, SessionId sessionId, CardId viewCard){
		// This single MenuModel collects every menu list and item panel the builders add; create()
		// returns it.
		MenuModel menuModel = new MenuModel();
		
		// The settings are fetched once here and shared by every builder, so all menus read and
		// write the same two Settings objects.
		Settings desiredSettings = decimatorModel.getDesiredSettings();
		Settings actualSettings = decimatorModel.getActualSettings();
		
		// The builders run one after another in this order, each adding its entries to menuModel
		// before the next one starts.
		new FrequencyMenuListBuilder( menuModel ).create(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, viewCard );
		new SpanMenuListBuilder( menuModel ).create(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, viewCard );
		new AmplitudeMenuListBuilder( menuModel ).create(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, viewCard );
		new SystemMenuListBuilder( menuModel ).create(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, viewCard );
		new StateMenuListBuilder( menuModel ).create(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, viewCard );
		new TraceMenuListBuilder( menuModel ).create(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, viewCard );
		new MarkerMenuListBuilder( menuModel ).create(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, viewCard );
		new ReportMenuListBuilder( menuModel ).create(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, viewCard );
		new CrossPolMenuListBuilder( menuModel ).create(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, viewCard );
		new OverviewMenuListBuilder( menuModel ).create(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, viewCard );
		new SaveOpenMenuListBuilder( menuModel ).create(decimatorPanel, menuModel, layeredGridPanel, decimator, decimatorModel, desiredSettings, actualSettings, sessionId, viewCard );

		// The model is returned fully populated; the caller owns it from here.
		return menuModel;
	}
}

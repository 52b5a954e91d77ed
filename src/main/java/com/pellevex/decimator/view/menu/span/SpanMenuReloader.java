/*
 * Reloader for the span menu whose reload changes nothing, so span menu buttons keep whatever they
 * showed before a reload.
 */
package com.pellevex.decimator.view.menu.span;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;

public class SpanMenuReloader implements MenuReloader
{
	public SpanMenuReloader()
	{

	}

	public void reload( MenuModel menuModel, DecimatorModel decimatorModel )
	{
		// Nothing to do with span.
	}
}

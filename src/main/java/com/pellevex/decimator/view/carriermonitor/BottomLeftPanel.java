package com.pellevex.decimator.view.carriermonitor;

import javax.swing.JPanel;

/**
 * The empty corner of a result panel, below the vertical scale and left of the time scale.
 */
public class BottomLeftPanel extends JPanel
{
	private static final long serialVersionUID = -2739417437810512745L;

	public BottomLeftPanel()
	{
		// Not opaque, so the parent's background fills the corner.
		setOpaque(false);
	}
}

/*
 * Names the measurement cards, each with an integer value, a display label and an icon loaded once
 * from the class path. convert turns display text back into a constant by comparing it with each
 * constant's toString, so a list renderer can find an icon from a cell's text alone.
 */
package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.product.CurrentProduct;

import javax.swing.ImageIcon;

public enum MeasurementCardName
{
	RESULTS(0)
	{
		@Override
		public String toString()
		{
			return "Results";
		}
	},
	ANALYSES(1)
	{
		@Override
		public String toString()
		{
			return "Analyses";
		}
	},
	/**
	 * NOTIFICATIONS and STATE share the value 0 with RESULTS, so getValue alone cannot tell these
	 * three apart.
	 */
	NOTIFICATIONS(0)
	{
		@Override
		public String toString()
		{
			return "Notifications";
		}
	},
	STATE(0)
	{
		@Override
		public String toString()
		{
			// The label is fetched from the current product on each call, so convert matches
			// whatever state text the product reports at that moment.
			return CurrentProduct.instance().getState();
		}
	};
	
	private final int _value;
	
	/**
	 * Static icons are resolved once, when the enum class is first initialized, through that
	 * thread's context class loader.
	 */
	private static final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
	
	private static final ImageIcon RESULTS_IMAGE_ICON = new ImageIcon(
			classLoader.getResource("com/pellevex/decimator/view/carriermonitor/line-chart.png"));
	private static final ImageIcon ANALYSES_IMAGE_ICON = new ImageIcon(
			classLoader.getResource("com/pellevex/decimator/view/carriermonitor/gear.png"));
	private static final ImageIcon NOTIFICATIONS_IMAGE_ICON = new ImageIcon(
			classLoader.getResource("com/pellevex/decimator/view/carriermonitor/message.png"));
	private static final ImageIcon STATE_IMAGE_ICON = new ImageIcon(
			classLoader.getResource("com/pellevex/decimator/view/carriermonitor/note.png"));
	
	MeasurementCardName(int value)
	{
		_value = value;
	}
	
	public int getValue()
	{
		return _value;
	}
	
	public static ImageIcon getImageIcon(MeasurementCardName mcn)
	{
		switch (mcn)
		{
			case RESULTS:
			{
				return RESULTS_IMAGE_ICON;
			}
			case ANALYSES:
			{
				return ANALYSES_IMAGE_ICON;
			}
			case NOTIFICATIONS:
			{
				return NOTIFICATIONS_IMAGE_ICON;
			}
			case STATE:
			{
				return STATE_IMAGE_ICON;
			}
		}
		
		// A null argument never reaches this return, because switching on a null enum throws
		// NullPointerException.
		return null;
	}
	
	public static MeasurementCardName convert(String s)
	{
		MeasurementCardName mcn = null;
		
		// Matching ignores case, so "results" and "RESULTS" both give RESULTS. Text that matches
		// no label returns null, and a null s throws NullPointerException.
		if (s.equalsIgnoreCase(RESULTS.toString()))
		{
			mcn = MeasurementCardName.RESULTS;
		}
		else if (s.equalsIgnoreCase(ANALYSES.toString()))
		{
			mcn = MeasurementCardName.ANALYSES;
		}
		else if (s.equalsIgnoreCase(NOTIFICATIONS.toString()))
		{
			mcn = MeasurementCardName.NOTIFICATIONS;
		}
		else if (s.equalsIgnoreCase(STATE.toString()))
		{
			mcn = MeasurementCardName.STATE;
		}
		
		return mcn;
	}
}

/*
 * Paints a measurement cell with a status ball icon chosen from its overall status, green text and
 * the color scheme's background. It also supplies blend, which both table renderers use to tint
 * selected rows. One label is reused for every cell, so each call resets the icon, colors and
 * border.
 */
package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.settings.SettingKey;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class MeasurementResultTableCellRenderer extends JLabel implements TableCellRenderer
{
	private static final long serialVersionUID = 8864450108425105197L;

	private DecimatorModel _dm = null;

    public MeasurementResultTableCellRenderer(DecimatorModel dm)
    {
    	_dm = dm;
    }
    
    /**
     * These empty overrides stop the shared label from doing layout and property-change work for
     * every cell it paints.
     */
    public void validate() { }
    
    public void revalidate() { }
    
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) { }

    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) { }

    public Component getTableCellRendererComponent(JTable table,
   		  										   Object value,
   		  										   boolean isSelected,
   		  										   boolean hasFocus,
   		  										   int row,
   		  										   int column)
	{
		// The cell value must be a Measurement, or this cast throws ClassCastException.
		Measurement measurement = (Measurement)value;
		
		// Pick the status icon
		AnalysisStatus status = measurement.getOverallStatus();
		// Only UNKNOWN, PASS and FAIL set an icon, so a status not listed here keeps the icon left
		// by the previous cell this label painted.
		switch (status)
		{
			case UNKNOWN:
			{
				setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/bullet_ball_glass_grey.png")));
				break;
			}
		
			case PASS:
			{
				setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/bullet_ball_glass_green.png")));
				break;
			}
			
			case FAIL:
			{
				setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/carriermonitor/bullet_ball_glass_red.png")));
				break;
			}
		}
		
		// Set the background color
		Color color = ((ColorScheme)_dm.getDesiredSettings().getSetting(SettingKey.COLOR_SCHEME)).getBackgroundColor();
		
		// Set the text the color of the text
		setOpaque(true);
		setForeground(Color.GREEN);
		
		// Set the background color
		if (isSelected)
		{
			setBackground(blend(color,new Color(0,255,0,100)));
		}
		else
		{
			setBackground(color);
		}
		
		this.setBorder(BorderFactory.createEmptyBorder(0,2,0,0));
		
		return this;
	}
	
	/**
	 * Composites b over a by the source-over rule, on channels scaled to 0..1. The result alpha is
	 * 1-(1-aA)(1-bA), and each channel is weighted by its share of that alpha. For example, opaque
	 * black a under (0,255,0,100) gives bA≈0.392 and totalAlpha=1, so green≈0.392, about 100 of
	 * 255.
	 */
	public static Color blend(Color a, Color b)
	{
		double aRed = a.getRed()/255d;
		double aGreen = a.getGreen()/255d;
		double aBlue = a.getBlue()/255d;
		double aAlpha = a.getAlpha()/255d;
		
		double bRed = b.getRed()/255d;
		double bGreen = b.getGreen()/255d;
		double bBlue = b.getBlue()/255d;
		double bAlpha = b.getAlpha()/255d;
		
		double totalAlpha = 1d-((1d-aAlpha)*(1d-bAlpha));
		
		double resultRed = (bRed*bAlpha)/totalAlpha + (aRed*aAlpha*(1-bAlpha))/totalAlpha; 
		double resultGreen = (bGreen*bAlpha)/totalAlpha + (aGreen*aAlpha*(1-bAlpha))/totalAlpha; 
		double resultBlue = (bBlue*bAlpha)/totalAlpha + (aBlue*aAlpha*(1-bAlpha))/totalAlpha; 
		
		// Casting truncates each channel toward zero instead of rounding it.
		return new Color((int)(resultRed*255),(int)(resultGreen*255),(int)(resultBlue*255),(int)(totalAlpha*255));
	}
}

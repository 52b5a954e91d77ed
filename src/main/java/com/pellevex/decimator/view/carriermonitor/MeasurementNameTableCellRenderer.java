/*
 * Paints table cells as green text on the current color scheme's background. Selected cells get a
 * translucent green blended over it by MeasurementResultTableCellRenderer.blend. One label
 * instance is returned for every cell, so each call must reset opacity, colors and text.
 */
package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.settings.SettingKey;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class MeasurementNameTableCellRenderer extends JLabel implements TableCellRenderer
{
	private static final long serialVersionUID = -9047341282482750622L;
	
	private DecimatorModel _dm = null;
	
    public MeasurementNameTableCellRenderer(DecimatorModel dm)
    {
    	_dm = dm;
    }
    
    /**
     * These empty overrides stop the reused label from doing layout and property-change work each
     * time it paints a cell.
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
		// Set the text the color of the text
		setOpaque(true);
		setForeground(Color.GREEN);
		
		// Set the background color
		Color color = ((ColorScheme)_dm.getDesiredSettings().getSetting(SettingKey.COLOR_SCHEME)).getBackgroundColor();
		// The scheme is read on every call, so a changed color setting shows at the next repaint.
		if (isSelected)
		{
			setBackground(MeasurementResultTableCellRenderer.blend(color,new Color(0,255,0,100)));
		}
		else
		{
			setBackground(color);
		}
		
		// Set the text
    	setText(value.toString());
		
		return this;
	}
}

/*
 * Renders each list entry as the default label, with its colors and selection, showing the entry's
 * text and the icon of the measurement card whose display label matches that text.
 */
package com.pellevex.decimator.view.carriermonitor;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class MeasurementCardNameListCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<? extends Object>list,
	                                              Object value,
	                                              int index,
	                                              boolean isSelected,
	                                              boolean cellHasFocus)
	{
		JLabel label = (JLabel) super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
		
		String name = value.toString();
		label.setText(name);
		
		// The icon is found by passing the text through convert and then getImageIcon, so it
		// appears only when the text equals a card's toString.
		label.setIcon(MeasurementCardName.getImageIcon(MeasurementCardName.convert(name)));
		
		return label;
	}
}

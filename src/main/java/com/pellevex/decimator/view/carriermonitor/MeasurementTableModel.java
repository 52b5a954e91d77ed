/*
 * Holds a two-column table, result then name, that starts with no rows and refuses every cell
 * edit.
 */
package com.pellevex.decimator.view.carriermonitor;

import javax.swing.table.DefaultTableModel;

public class MeasurementTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = -50962690053301743L;

	public final static int RESULT_COLUMN = 0;
	public final static int NAME_COLUMN = 1;

	public MeasurementTableModel()
	{
		super(0,2);
	}
	
	@Override
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
}

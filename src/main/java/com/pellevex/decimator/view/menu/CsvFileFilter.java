/*
 * Describes CSV files for an ApproveFileFilter: the display text and the ".csv" suffix.
 */
package com.pellevex.decimator.view.menu;

import com.pellevex.decimator.util.ApproveFileFilter;

public class CsvFileFilter extends ApproveFileFilter {

	@Override
	public String getDescription() {
		return "csv Files (*.csv)";
	}

	@Override
	public String getSuffix() {
		return ".csv";
	}

}

/*
 * Supplies the description and ".xml" suffix that ApproveFileFilter uses to filter and approve
 * files.
 */
package com.pellevex.decimator.view.menu.saveopen;

import com.pellevex.decimator.util.ApproveFileFilter;

public class XmlFileFilter extends ApproveFileFilter
{
	@Override
	public String getDescription()
	{
		return "xml Files (*.xml)";
	}

	@Override
	public String getSuffix()
	{
		return ".xml";
	}
}

/*
 * Supplies the chooser description and the .png suffix for the filter that the PNG screen save
 * uses.
 */
package com.pellevex.decimator.view.menu.saveopen;

import com.pellevex.decimator.util.ApproveFileFilter;

@SuppressWarnings("serial")
public class PngFileFilter extends ApproveFileFilter
{
    @Override
    public String getDescription()
    {
        return "png Files (*.png)";
    }

    @Override
    public String getSuffix()
    {
        return ".png";
    }
}

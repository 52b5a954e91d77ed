/*
 * Supplies the chooser description and the .html suffix that this ApproveFileFilter subclass
 * reports for HTML files.
 */
package com.pellevex.decimator.view.menu.saveopen;

import com.pellevex.decimator.util.ApproveFileFilter;

@SuppressWarnings("serial")
public class HtmlFileFilter extends ApproveFileFilter
{
    @Override
    public String getDescription()
    {
        return "html Files (*.html)";
    }

    @Override
    public String getSuffix()
    {
        return ".html";
    }
}

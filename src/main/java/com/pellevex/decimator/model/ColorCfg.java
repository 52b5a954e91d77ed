/*
 * Lets an object hold and change a single AWT color.
 */
package com.pellevex.decimator.model;

import java.awt.Color;

public interface ColorCfg
{
	
	public void setColor(Color color);
	public Color getColor();
}

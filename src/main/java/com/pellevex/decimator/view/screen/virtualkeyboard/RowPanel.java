/*
 * Places child components along a single row of equal-width columns, using absolute positioning
 * instead of a layout manager. Each addComponent call records a component with its start column
 * and the number of columns it spans. Every setBounds call on the panel works out one column width
 * from the panel's new size and then places each recorded component in insertion order. Each
 * component gets the full inner height, so only its horizontal position and width vary.
 */
package com.pellevex.decimator.view.screen.virtualkeyboard;

import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class RowPanel extends JPanel
{
	private final int numColumns;
	private final int hgap;
	/**
	 * Entries keep insertion order. A component added after the last setBounds call is not
	 * positioned until the panel's bounds are set again.
	 */
	private final ArrayList<ComponentCfg> componentCfgList = new ArrayList<>();

	public RowPanel(int numColumns, int hgap)
	{
		this.numColumns = numColumns;
		this.hgap = hgap;
		
		this.getInsets().set(4, 5, 4, 5);
		
		// Use absolute positioning (don't want the layout manager to layout)
		this.setLayout(null);
	}
	
	public void addComponent(JComponent component, int startCol, int colWidth)
	{
		componentCfgList.add(new ComponentCfg(component, startCol, colWidth));
		
		add(component);
	}
	
	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		// Call parent method
		super.setBounds(x, y, width, height);
		
		// Calculate the column width
		Insets insets = getInsets();
		
		int availHeight = height - insets.top - insets.bottom;
		int availWidthMinusInsets = width - insets.left - insets.right;
		int availWidthMinusInsetsMinusHgaps = availWidthMinusInsets - ((numColumns-1) * hgap);
		
		// Example: with numColumns 10, hgap 5 and an inner width of 545, removing nine gaps leaves
		// 500, so colWidth is 50. Integer division drops any remainder, which stays as empty space
		// on the right. numColumns must be positive, or this division throws ArithmeticException.
		int colWidth = availWidthMinusInsetsMinusHgaps / numColumns;
		
		for (ComponentCfg componentCfg : componentCfgList)
		{
			JComponent component = componentCfg.getJComponent();
			int startCol = componentCfg.getStartCol();
			int numColsSpanned = componentCfg.getColWidth();
			
			int componentTop = insets.top;
			// Column n starts after n columns and n gaps. With colWidth 50 and hgap 5, startCol 2
			// gives insets.left + 110. A span of 3 is then 3*50 + 2*5 = 160 wide, ending at 270,
			// exactly where column 4 ends.
			int componentLeft = insets.left + (startCol * colWidth + (startCol * hgap));
			
			// Factor in the number of hgaps for multiple column spans
			int componentWidth = (numColsSpanned * colWidth) + ((numColsSpanned - 1) * hgap);
			int componentHeight = availHeight;

			component.setBounds(componentLeft, componentTop, componentWidth, componentHeight);
		}	
	}
	
	private static class ComponentCfg
	{
		private final JComponent component;
		private final int startCol;
		/**
		 * Holds the number of columns the component spans, not a width in pixels.
		 */
		private final int colWidth;
		
		public ComponentCfg(JComponent component, int startCol, int colWidth)
		{
			this.component = component;
			this.startCol = startCol;
			this.colWidth = colWidth;
		}
		
		public JComponent getJComponent()
		{
			return component;
		}
		public int getStartCol()
		{
			return startCol;
		}
		public int getColWidth()
		{
			return colWidth;
		}
		
	}
}

package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.controller.carriermonitor.TraceLogger;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisResult;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Draws a time trend of the historical date map, with dashed red lines for each threshold value
 * and labels for max, min and last values. A press or drag on the plot selects the nearest
 * historical date, drawn as a blue line and described in the status label.
 */
public class AnalysisHistoricalPlotPanel extends JPanel implements SelectedDateInterface
{
	private static final long serialVersionUID = -4041008765080835517L;

	private Analysis _analysis = null;
	
	/**
	 * Shows the selected date's value and status; may be null.
	 */
	private JLabel _statusLabel = null;
	
	private Date _selectedDate = null;
	
	/**
	 * While the selected date is being replayed, the mouse does not move it.
	 */
	private boolean _isPlaying = false;
	
	public AnalysisHistoricalPlotPanel(Analysis analysis, JLabel statusLabel)
	{
		_analysis = analysis;
		_statusLabel = statusLabel;
		
		MouseAdapter mouseAdapter = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				selectDateAt(e.getX());
			}
			
			@Override
			public void mouseDragged(MouseEvent e)
			{
				selectDateAt(e.getX());
			}
		};
		// One adapter serves both: presses arrive as mouse events and drags as mouse motion
		// events.
		addMouseListener(mouseAdapter);
		addMouseMotionListener(mouseAdapter);
	}
	
	public Analysis getAnalysis()
	{
		return _analysis;
	}
	
	public Date getSelectedDate()
	{
		return _selectedDate;
	}
	
	@Override
	public void setSelectedDate(Date selectedDate)
	{
		// A null date clears the blue line but leaves the status label's text as it was.
		_selectedDate = selectedDate;
		
		if ((_statusLabel != null) && (selectedDate != null))
		{
			_statusLabel.setText(_analysis.getName() + " " + selectedDate + ": "
					+ _analysis.getSummaryValue(selectedDate) + " (" + _analysis.getAnalysisStatus(selectedDate) + ")");
		}
		repaint();
	}
	
	@Override
	public void setIsPlaying(boolean isPlaying)
	{
		_isPlaying = isPlaying;
	}
	
	/**
	 * Back to the unzoomed size that the layout computes.
	 */
	public void resetSize()
	{
		setPreferredSize(null);
		revalidate();
	}
	
	/**
	 * Selects the historical date closest to the time under pixel x.
	 */
	private void selectDateAt(int x)
	{
		AnalysisResult result = _analysis.getAnalysisResult();
		Date firstDate = result.getFirstDate();
		Date lastDate = result.getLastDate();
		
		// While playing, or until the history has both end dates and the panel has a width, the
		// mouse selects nothing.
		if (!_isPlaying && (firstDate != null) && (lastDate != null) && (getWidth() > 0))
		{
			// Pixel to time, the inverse of getX. Example: end dates 1000 ms apart, width 200 and
			// x 50 give 250 ms after the first date. A drag past an edge gives a time outside that
			// range.
			long time = firstDate.getTime() + (long)((lastDate.getTime() - firstDate.getTime()) * ((double)x / getWidth()));
			// The keys come in ascending date order from the TreeMap.
			ArrayList<Date> dates = new ArrayList<Date>(result.getHistoricalDateMap().keySet());
			setSelectedDate(TraceLogger.getClosest(dates, new Date(time)));
		}
	}
	
	@Override
	public void paintComponent(Graphics graphics)
	{
		super.paintComponent(graphics);
		
		AnalysisResult result = _analysis.getAnalysisResult();
		
		Date firstDate = result.getFirstDate();
		Date lastDate = result.getLastDate();
		
		// Nothing is drawn until the result has both a first and a last date.
		if ((firstDate == null) || (lastDate == null))
		{
			return;
		}
		
		int width = this.getWidth();
		int height = this.getHeight();
		Graphics2D g2d = (Graphics2D)graphics;
		
		// Enable anti-aliasing
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Set the line to be lines
		g2d.setPaint(Color.black); 
		g2d.setStroke(new BasicStroke(1));
		
	    Font f = g2d.getFont();
	    Font newFont = new Font(f.getName(), Font.BOLD, 9);
	    g2d.setFont(newFont);
		
		TreeMap<Date,Object> dateMap = result.getHistoricalDateMap();
		
		//
		// Determine minimum and maximum Y values of data
		//
		
		double minY = Double.POSITIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		
		for (Map.Entry<Date,Object> entry : dateMap.entrySet())
		{
			// Every value in the historical date map must be a Double.
			Double value = (Double)entry.getValue();
			minY = Math.min(minY, value);
			maxY = Math.max(maxY, value);
		}
		
		//
		// Minimum and maximum Y are also extended to include data threshold values
		//
		
		ArrayList<Double> thresholdLines = _analysis.getThresholdLines();
		// Thresholds widen the Y range so every threshold line stays inside the panel.
		for (Double down : thresholdLines)
		{
			minY = Math.min(minY, down);
			maxY = Math.max(maxY, down);
		}
		
		//
		// Pad min and max Y by 5% of the total range
		//
		
		double rangeY = maxY - minY;
		// Example: data from 10 to 30 gives range 20 and padding 1, so the axis runs from 9 to 31.
		double padding = .05d * rangeY;
		maxY = maxY + padding;
		minY = minY - padding;

		// Each point is joined to the previous one, so the map's ascending date order gives a
		// left-to-right line.
		Map.Entry<Date,Object> oldEntry = null;
		for (Map.Entry<Date,Object> entry : dateMap.entrySet())
		{
			if (oldEntry != null)
			{
				double x1 = getX(oldEntry.getKey(),firstDate,lastDate,width);
				double x2 = getX(entry.getKey(),firstDate,lastDate,width);
				
				double y1 = getY((Double)oldEntry.getValue(),minY,maxY,height);
				double y2 = getY((Double)entry.getValue(),minY,maxY,height); 

				// Draw line for trend plot
				g2d.draw(new Line2D.Double(x1,y1,x2,y2)); 
			}
			oldEntry = entry;
		}
		
		DecimalFormat df = new DecimalFormat("#.#");
		
		// Draw max Y value on left
		g2d.drawString(df.format(maxY),0,8);
		
		// Draw min Y value on left
		g2d.drawString(df.format(minY),0,height-2);
		
		// Draw last Y value on right
		Double lastYValue = (Double)oldEntry.getValue();
		// The label baseline is clamped to 8..height-2, the same limits used for the max and min
		// labels, so the text stays on screen.
		double lastY = getY(lastYValue,minY,maxY,height);
		if (lastY < 8d)
		{
			lastY = 8d;
		}
		if (lastY > height - 2)
		{
			lastY = height - 2;
		}
		g2d.drawString(df.format(lastYValue),width-20,(int)lastY);
		
		// Prepare painting for data thresholds
		g2d.setPaint(Color.RED);
		// Two pixels drawn, then eight left open.
		float dash1[] = {2.0f, 8.0f};
	    BasicStroke dashed = new BasicStroke(2.0f,
	                                        BasicStroke.CAP_ROUND,
	                                        BasicStroke.JOIN_ROUND,
	                                        1.0f,
	                                        dash1,
	                                        0.0f);
	    BasicStroke solid = new BasicStroke(1.0f);
	    
	    for (Double thesholdValue : thresholdLines)
	    {
	    	// Draw threshold line
	    	g2d.setStroke(dashed);
	    	double y = getY(thesholdValue,minY,maxY,height);
	    	g2d.draw(new Line2D.Double(0d,y,width,y)); 
	    	
	    	// Draw threshold value
	    	g2d.setStroke(solid);
	    	// Labelled at mid-width, with the baseline 3 pixels below the line so the text crosses
	    	// it.
	    	g2d.drawString(df.format(thesholdValue),width/2,((int)y)+3);
	    }
	    
	    // Draw the selected date
	    if (_selectedDate != null)
	    {
	    	g2d.setPaint(Color.BLUE);
	    	// Uses the same mapping as the trend, so the line lands on the selected point.
	    	double x = getX(_selectedDate,firstDate,lastDate,width);
	    	g2d.draw(new Line2D.Double(x,0d,x,height));
	    }
	    
		g2d.dispose();
	}
	
	/**
	 * Public so the time scale places its labels at the same x positions as the plot.
	 */
	public static double getX(Date date, Date firstDate, Date lastDate, int width)
	{
		// Linear map from time to pixels: firstDate gives 0 and lastDate gives width; equal first
		// and last dates divide by zero.
		return width*((((double)date.getTime())-firstDate.getTime())/(((double)lastDate.getTime())-firstDate.getTime()));
	}
	
	private static double getY(double val, double bot, double top, int height)
	{
		// Linear map with top drawn at 0 and bot at height. Example: bot 0, top 10, height 100,
		// val 5 gives 50.
		return (height/(bot-top))*val + ((height*top)/(top-bot));
	}
}

/*
 * Builds a self-contained HTML report of the instrument's current state in a directory the user
 * picks, then offers to open it in the system browser. uiBefore runs on the calling thread: it
 * asks for a new directory, creates it, writes the logo and screen PNGs, and builds the whole HTML
 * string. Building that string writes further PNGs for the markers and trace colour swatches. Only
 * then does execute() hand off to doInBackground, which writes report.html from the prepared
 * string. done() reports the outcome. Every file is named relative to the chosen directory, so the
 * page and its images must stay together.
 */
package com.pellevex.decimator.view.menu.report;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceMemoryModel;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.view.image.ImageLoader;
import com.pellevex.decimator.view.screen.ScreenPanel;
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Single-use Swing worker whose result is the exception raised while saving, or null on success.
 * _dir and _htmlText must be set by uiBefore before execute() runs, and a SwingWorker can be
 * executed only once, so a new instance is needed for each report.
 */
public class SaveHtmlReportSwingWorker extends SwingWorker<Exception,Exception>
{
	/**
	 * HTML non-breaking space, written into trace and marker cells that have no value so they
	 * still render with borders.
	 */
	private static final String BLANK = "&nbsp;";
	/**
	 * Corporate logo file name, used both when writing the PNG and in the matching img src, so the
	 * two always agree.
	 */
	private static final String CORPORATE_LOGO = "corporateLogo.png";
	/**
	 * Application logo file name, written only when an application logo icon exists.
	 */
	private static final String APPLICATION_LOGO = "applicationLogo.png";			
	/**
	 * File name of the captured instrument screen image.
	 */
	private static final String SCREEN = "screen.png";
	
	/**
	 * Owner component for the dialogs shown later in done().
	 */
	private Component _parent;
	/**
	 * Target directory; uiBefore creates it and accepts it only if it did not exist before.
	 */
	private File _dir;
	private String _ipAddress;
	/**
	 * Set by doInBackground and read by done() to open the report in the browser.
	 */
	private File _reportFile = null;
	/**
	 * Complete report markup, built in uiBefore before the worker starts.
	 */
	private String _htmlText;
	
	/**
	 * Asks for a directory and prepares every image plus the HTML text, then starts the background
	 * write. Because it shows a modal chooser and paints a Swing component, it is meant to run on
	 * the event dispatch thread. If the user cancels or picks an existing path, nothing is written
	 * and the worker is never executed.
	 */
	public void uiBefore( Component parent, DecimatorPanel decimatorPanel, DecimatorModel decimatorModel, String ipAddress )
	{
		_parent = parent;
	    _ipAddress = ipAddress;
	    
        // Get directory for html report
        JFileChooser fileDialog = new JFileChooser();
        VirtualKeyboard.addMouseListenerToJFileChooser( fileDialog);
        	
		// We only allow the user to select a directory from JFileChooser.
        // We create the report.html and images in _dir.
        fileDialog.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
        fileDialog.setDialogTitle( "Save html Report to Directory" );
        
        // Any response other than APPROVE_OPTION (cancel or dialog error) leaves the method
        // without doing anything.
        int response = fileDialog.showSaveDialog( parent );
        if ( response == JFileChooser.APPROVE_OPTION )
        {
            _dir = fileDialog.getSelectedFile();
        
            // Only a path that does not exist yet is used, so the report never writes into an
            // existing directory or overwrites existing files.
            if ( _dir != null && !_dir.exists() )
            {
            	
            	ScreenPanel screenPanel = decimatorPanel.getScreenPanel();
            	
            	int width = screenPanel.getWidth();
            	int height = screenPanel.getHeight();
            	
            	// Captures the screen panel by painting it into an off-screen RGB image of the
            	// panel's current size; a panel with zero width or height makes this constructor
            	// throw IllegalArgumentException.
            	BufferedImage screenImage = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
            	Graphics2D graphics2D = screenImage.createGraphics();
            	screenPanel.paint( graphics2D );
            	graphics2D.dispose();
            	
            	// The directory has to exist before any of the image writes below, which all
            	// resolve their files against _dir.
            	_dir.mkdirs();
            	
        		// Extract Corporate Icon Image 
        		CardId cardId = (CardId)decimatorModel.getDesiredSettings().getSetting( SettingKey.CARD_ID );
        		ImageIcon imageIcon = ImageLoader.getCorporateImageIcon( cardId.getIpAddress() );
        		extractImage( imageIcon, CORPORATE_LOGO );
        		
        		// Extract Application Icon Image        		
        		imageIcon = ImageLoader.getAppLogoOrAppName().getImageIcon();
        		// The application logo is optional; addHeader runs the same null test so the img
        		// tag appears only when this file was written.
        		if ( imageIcon != null )
        		{
        			extractImage( imageIcon, APPLICATION_LOGO );
        		}
            	
            	// The screen PNG is written here, and then createHtmlText builds the page, which
            	// itself writes the marker and trace swatch PNGs. After that execute() schedules
            	// doInBackground, so every image is on disk before report.html is written.
            	writeImage(screenImage, SCREEN);
            	
            	// Create html text
            	_htmlText = createHtmlText(decimatorModel);
            	
            	// Save html report
            	execute();
            }
            else
            {
        		// The path already exists: the message tells the user whether it was a directory
        		// or an ordinary file.
        		if ( _dir.isDirectory() )
        		{
        			JOptionPane.showMessageDialog
        			( 
        				parent,
        				"The directory " + _dir.getName() + " already exists.\n" + "Enter a new directory",
        				"Directory Exists",
        				JOptionPane.ERROR_MESSAGE
        			);    			    		    			
        		}
        		else
        		{
                	JOptionPane.showMessageDialog
        			( 
        				parent,
        				"The file " + _dir.getName() + " already exists.\n" + "Enter a new directory",
        				"Directory Exists",
        				JOptionPane.ERROR_MESSAGE
        			);
        		}
            }
        }
	}
	
	/**
	 * Runs on a worker thread and writes the prepared _htmlText to report.html in _dir. It returns
	 * any failure instead of throwing it, so done() can show the reason through get().
	 */
	@Override
	protected Exception doInBackground()
	{
		Exception exception = null;
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
	    try
	    {
	    	// The report file name is fixed, so every report lives in its own new directory next
	    	// to its images.
	    	_reportFile = new File( _dir, "report.html" );
		    fileWriter = new FileWriter( _reportFile );
		    bufferedWriter = new BufferedWriter( fileWriter ); 
			bufferedWriter.write( _htmlText );
	    }
	    catch ( Exception e )
		{	
	    	// Kept as the worker's result; the finally block below still closes the writers.
	    	exception = e;
		}
		finally
		{
			// The buffered writer is closed first so its buffer is flushed into the FileWriter.
			// Closing fileWriter afterwards is then a no-op. A failed flush is reported only if
			// nothing failed before it.
			try
			{
				if ( bufferedWriter != null )
				{
			  		bufferedWriter.close(); 	
				}
			}
			catch (Exception e)
			{
				if ( exception == null ) exception = e;
			}
			
			try
			{
				// Close failures on the underlying writer are ignored, because any write error has
				// already been recorded above.
				if ( fileWriter != null ) fileWriter.close();
			}
			catch (Exception e){}		
		}
		
		// Null tells done() the save succeeded.
		return exception;
	}
	
	/**
	 * Writes the image as a PNG file named imageName inside _dir. Exceptions are caught and
	 * dropped, so a missing image only leaves a broken img reference in the report.
	 */
	private void writeImage( BufferedImage image, String imageName )
	{
	    try
	    {
	    	ImageIO.write( image, "png", new File(_dir, imageName ) );
	    }
	    catch (Exception e)
		{	
		}
	}
	
	/**
	 * Copies an icon's image into a PNG file in _dir. Any exception, such as an image whose size
	 * is still unknown (getWidth returns -1), is caught and returned rather than thrown.
	 */
	private Exception extractImage( ImageIcon imageIcon, String imageName )
	{
		File file = null;
		FileOutputStream fileOutputStream = null;
		InputStream imageStream = null;
		Exception exception = null;
		
		try
		{
			Image image = imageIcon.getImage();
			// An ARGB buffer keeps the logo's transparent areas when it is saved as PNG.
			BufferedImage bufferedImage = 
				new BufferedImage( image.getWidth( null ), image.getHeight( null ), BufferedImage.TYPE_INT_ARGB );
			
			Graphics2D g = bufferedImage.createGraphics();
			
			// Directly draw logo into the image
			g.drawImage( image, 0, 0, null );
			
			g.dispose();
			
		    file = new File( _dir, imageName );
		    ImageIO.write( bufferedImage, "png", file );
		}
		catch (Exception e)
		{
			exception = e;
		}
		finally
		{
			try
			{
				if ( fileOutputStream != null ) fileOutputStream.close();
			}
			catch (Exception e){}
			
			try
			{
				if ( imageStream != null ) imageStream.close();
			}
			catch (Exception e){}			
		}
		
		return exception;
	}
	
	/**
	 * Assembles the full page as one outer bordered table. Each add method appends a row holding
	 * its own nested table, and the trace, marker, state and measurement rows are left out
	 * entirely when they have nothing to show. Line breaks use the platform separator.
	 */
	private String createHtmlText( DecimatorModel decimatorModel )
	{
		StringBuffer htmlText = new StringBuffer();	
		String newLine = System.getProperty( "line.separator" );
		
		htmlText.append( "<html>" );
		htmlText.append( newLine );
		
		htmlText.append( "<body>" );
		htmlText.append( newLine );
		
		// Main Table
		htmlText.append( "<table width=\"100%\" border=\"1\">" );
		// Sections are appended in the order they appear on the page: header, screen, traces,
		// markers, states, measurements.
		htmlText.append(  newLine );		
	    
		// Add Header (Corp Logo, App Logo, Title, IP Address, Date & Time)
		addHeader( newLine, htmlText );
		
		// Add Screen
		addScreen( newLine, htmlText );
	
	    // Add Trace
		addTraces( newLine, htmlText, decimatorModel );
		  	
		// Add Markers
		addMarkers( newLine, htmlText, decimatorModel );
	    
		// Add States
		addStates( newLine, htmlText, decimatorModel );
		
		// Add Measurements
		addMeasurements( newLine, htmlText, decimatorModel );
		
		// Close Main Table
		htmlText.append("</table>");
		htmlText.append(newLine);
				
		htmlText.append("</body>");
		htmlText.append(newLine);
		
		htmlText.append("</html>");
		htmlText.append(newLine);
		
		return htmlText.toString();
	}
	
	/**
	 * Appends the header row: corporate logo on the left, "<app name> Report" title in the middle,
	 * and on the right a small table with the optional app logo, the IP address given to uiBefore
	 * and the time the report was built.
	 */
	private void addHeader( String newLine, StringBuffer htmlText )
	{
		String appName = CurrentProduct.instance().getAppNameSimpleText();
		
		// Add Header Row
		htmlText.append("<tr>");
		htmlText.append( newLine );
		
		// Add Corp Logo
		htmlText.append("<th align=\"center\"><img src=\"");
		htmlText.append( CORPORATE_LOGO );
		htmlText.append( "\"/></th>" );
		htmlText.append( newLine );
		
		// Add APP Title
		htmlText.append("<td align=\"center\"><h1>" + appName + " Report</h1></td>" );
		htmlText.append( newLine );
		
		// Extra Info (App Logo, IP Address, Date)
		htmlText.append("<th align=\"right\">");
		htmlText.append( newLine );
		
		htmlText.append("<table>");
		
		// Add App Logo if any
  		ImageIcon imageIcon = ImageLoader.getAppLogoOrAppName().getImageIcon();
  		// Mirrors the check in uiBefore, so the img tag refers only to a logo file that was
  		// written.
  		if ( imageIcon != null )
  		{
  			htmlText.append( newLine );
  			htmlText.append( "<tr><td align=\"right\"><img src=\"" );
  			htmlText.append( APPLICATION_LOGO );
  			htmlText.append( "\"/></td></tr>" );
    	}
  		
  		
  		// IP Address
		htmlText.append( newLine );
		htmlText.append( "<tr><td align=\"right\">IP Address : " );
		htmlText.append( _ipAddress );
  		htmlText.append( "</td></tr>" );
  		
  		// Date/Time
  		htmlText.append( newLine );
  		htmlText.append( "<tr><td align=\"right\">Report Date/Time : " );
  		Date date = new Date();
  		// Pattern gives the short weekday, short month, two-digit day, four-digit year, 24-hour
  		// time and the time zone name.
  		htmlText.append( new SimpleDateFormat( "EEE MMM dd yyyy HH:mm:ss zzz " ).format( date ) );
  		htmlText.append( "</td></tr>" );
  		
  		htmlText.append( newLine );
  		htmlText.append( newLine );
  		
  		htmlText.append("</table>");
		htmlText.append( newLine );
		
		htmlText.append("</th>");
		htmlText.append( newLine );
	    
		// End Header row
		htmlText.append( "</tr>" );
		htmlText.append( newLine );
	}
	
	/**
	 * Appends a row whose nested table holds an empty spacer row, a "Screen" title row and the
	 * captured screen image.
	 */
	private void addScreen( String newLine, StringBuffer htmlText )
	{
		// Add Screen Row
		htmlText.append(  newLine );		
		htmlText.append( "<tr>" );
		htmlText.append(  newLine );
		
		htmlText.append( "<table width=\"100%\" border=\"1\">" );
		htmlText.append(  newLine );			
		
		htmlText.append( "<tr><th></th></tr>" );
		htmlText.append(  newLine );
		
		htmlText.append( "<tr><th>Screen</th></tr>" );
		htmlText.append(  newLine );
		
		htmlText.append( "<tr><td align=\"center\" colspan=\"2\"><img src=\"" );
		htmlText.append( SCREEN );
		htmlText.append( "\"/></td></tr>" );
		htmlText.append(  newLine );
		
		htmlText.append("</table>");
		htmlText.append( newLine );
		
		htmlText.append("</tr>");
		htmlText.append(newLine);
	}
		
	/**
	 * Collects the non-null traces in a fixed order: active, cross-pol, then memories 0 to 3.
	 * addTraces writes its column headers in exactly this order, and getTraceData's column indexes
	 * follow this list, so the two must stay in step.
	 */
	private ArrayList<Trace> getTraces( DecimatorModel decimatorModel )
	{
		// Get the list of traces
		ArrayList<Trace> traceList = new ArrayList<>();
		
		Trace activeTrace = 
			decimatorModel.getTraceModel().getActiveTraceModel().getTrace();
		
		if ( activeTrace != null )
			traceList.add( activeTrace );
		
		
		Trace crossPolTrace = 
			decimatorModel.getTraceModel().getCrossPolTraceModel().getTrace();
		
		if ( crossPolTrace != null )
			traceList.add( crossPolTrace );	
		
		// Four trace memory slots, indexes 0 to 3.
		for ( int i = 0; i < 4; i++ )
		{
			Trace trace =  decimatorModel.getTraceModel().getTraceMemoryModel( i ).getTrace();
			if ( trace != null )
				traceList.add( trace );
		}
		return traceList;
	}
	
	/**
	 * Appends the trace table: one column for frequency plus one per present trace, a header cell
	 * per trace with its colour swatch and settings, then one row per distinct frequency. Nothing
	 * is appended when no trace exists.
	 */
	private void addTraces( String newLine, StringBuffer htmlText, DecimatorModel decimatorModel )
	{
		// Get the list of traces
		ArrayList<Trace> traceList = getTraces( decimatorModel );
		
		if ( traceList.size() > 0 )
		{
			// One extra column for frequency; for example active, cross-pol and one memory trace
			// give 3 + 1 = 4, used as the colspan of the title rows.
			int nColumns = traceList.size() + 1;
			
			TreeMap<Frequency, ArrayList<String>> traceData = getTraceData( traceList );	
			
			// Add Trace Header Row
			htmlText.append(  newLine );
			htmlText.append( "<tr>" );
			htmlText.append(  newLine );
			
			htmlText.append( "<table width=\"100%\" border=\"1\">" );
			htmlText.append(  newLine );				
		    
			htmlText.append( "<tr><th colspan=\"" );
			htmlText.append( nColumns );
			htmlText.append( "\"></th></tr>" );
			htmlText.append(  newLine );
			
			htmlText.append( "<tr><th colspan=\"" );
			htmlText.append( nColumns );
			htmlText.append( "\">Trace Data</th></tr>" );
			htmlText.append(  newLine );
			
			// Add Trace Descriptions row
			htmlText.append( "<tr>" );
			htmlText.append(  newLine );
			
			// Frequency Column header
			htmlText.append( "<th>Frequency (Hz)</th>" );
			htmlText.append(  newLine );	
				
			// The header cells use the same null tests and order as getTraces, so each header sits
			// above the values getTraceData placed in that column.
			if ( decimatorModel.getTraceModel().getActiveTraceModel().getTrace() != null )
			{
				// Active Trace
				htmlText.append( "<th>" );
				htmlText.append(  newLine );
			
				String traceHeader = 
				createTraceHeader
				(
					decimatorModel.getDesiredSettings(),
					"Active",
					decimatorModel.getTraceModel().getActiveTraceModel().getColor()
				);
				
				htmlText.append( traceHeader );
				htmlText.append(  newLine );
				
				htmlText.append( "</th>" );
				htmlText.append(  newLine );	
			}
	
			if ( decimatorModel.getTraceModel().getCrossPolTraceModel().getTrace() != null )
			{
				// Crosspol
				htmlText.append( "<th>" );
				htmlText.append(  newLine );
							
				String traceHeader = 
				createTraceHeader
				(
					decimatorModel.getDesiredSettings(),
					"CrossPol",
					decimatorModel.getTraceModel().getCrossPolTraceModel().getColor()
				);
					
				htmlText.append( traceHeader );
				htmlText.append(  newLine );
				
				htmlText.append( "</th>" );
				htmlText.append(  newLine );	
			}
					
			// Memory headers use the memory's own saved settings rather than the desired settings,
			// and are titled "Trace 1" to "Trace 4".
			for ( int index = 0; index < 4; index++ )
			{		
				if ( decimatorModel.getTraceModel().getTraceMemoryModel( index ).getTrace() != null )
				{
					// Trace Memory
					htmlText.append( "<th>" );
					htmlText.append(  newLine );
							
					TraceMemoryModel traceMemoryModel = decimatorModel.getTraceModel().getTraceMemoryModel( index );
					
					// The title also names the swatch PNG, so memory slot 0 writes "Trace 1.png".
					String traceHeader = 
					createTraceHeader
					(
						traceMemoryModel.getSettings(),
						"Trace " + ( index + 1 ),
						traceMemoryModel.getColor()
					);
					
					htmlText.append(  traceHeader );
					
					htmlText.append(  newLine );
					
					htmlText.append( "</th>" );
					htmlText.append(  newLine );	
				}
			}
			
			// End Trace Description Row
			htmlText.append( "</tr>" );
	
			 // Add Trace Data row
	  		Set<Frequency> set = traceData.keySet();
	  		// TreeMap keys come back in ascending Frequency order, so the rows are sorted by
	  		// frequency whatever order the traces had.
	  		Iterator<Frequency> iter = set.iterator();
	  		
	  		while ( iter.hasNext() )
	  		{
	  			Frequency	frequency = iter.next();
	  			ArrayList<String> values = traceData.get( frequency );
	  			
	  			htmlText.append( "<tr>" );
	  			htmlText.append( newLine );
	  			
	  			htmlText.append( "<td align=\"right\">" );
	  		    htmlText.append( frequency.toValueString( FrequencyUnit.HZ ) );
	  			htmlText.append( "</td>" );
	  			htmlText.append( newLine );
	  			
	  			// Each row holds one value per trace, in getTraces order, because getTraceData
	  			// prefills every list to the trace count.
	  			for ( int i = 0; i < values.size(); i++ )
	  			{
	  				htmlText.append( "<td align=\"right\">" );
	  				htmlText.append( values.get( i ) );
	  				htmlText.append( "</td>" );
	  				htmlText.append( newLine );
	  			}
	  			
	  			htmlText.append( "</tr>" );
	  			htmlText.append( newLine );
	  		}	
			
			htmlText.append("</table>");
			htmlText.append( newLine );
			
			htmlText.append("</tr>");
			htmlText.append(newLine);
		}
	}
	
	/**
	 * Merges all traces into a map from frequency to one power string per trace. A trace's power
	 * goes into the column matching its position in traceList, and a frequency a trace lacks keeps
	 * BLANK. For example, active points at 1 and 2 MHz plus a memory point at 2 MHz give 1 MHz ->
	 * [pA, &nbsp;] and 2 MHz -> [pA, pM]. Frequencies that compare equal share one row.
	 */
	private TreeMap<Frequency, ArrayList<String>> getTraceData( ArrayList<Trace> traceList )
	{
		TreeMap<Frequency, ArrayList<String>> traceData = new TreeMap<>();
		
		int nTraces = traceList.size();
		int traceListIndex = 0;
		
		Iterator<Trace> iter = traceList.iterator();
		
		while ( iter.hasNext() )
		{
			Trace trace = iter.next();
			
			Iterator<TracePoint> iter2 = trace.getTracePointListCopy().iterator();
			
			while ( iter2.hasNext() )
			{	
				TracePoint tracePoint = iter2.next();
				
				Frequency frequency = tracePoint.getFrequency();
				
				ArrayList<String> traceDataList = null;
						
				// Each trace works on a copy of its point list, and traceListIndex is the trace's
				// column, advanced once per trace.
				if ( traceData.containsKey( frequency ) )
				{
					traceDataList = traceData.get( frequency );
				}
				else
				{		
					// The traceDataList has a power for each trace for a specified frequency
					traceDataList = new ArrayList<>( nTraces );
					
					// The list is stored in the map before it is filled, which is fine because the
					// map holds a reference to it; it is prefilled so set() at any trace index is
					// in range.
					traceData.put( frequency, traceDataList );
					
					// Add empty value for this frequency.
					for ( int i = 0; i < nTraces; i++ )
					{
						traceDataList.add( BLANK );
					}
				}
				
				// Add this trace's power at this frequency
				traceDataList.set( traceListIndex, String.valueOf( tracePoint.getPower().toOutputString() ) );
			}
			
			// Column of the next trace
			traceListIndex++;
		}
		
		return traceData;
	}
	
	/**
	 * Counts the five marker slots that are not OFF and, if any, appends a six-column marker table
	 * with one row per active marker. Each row writes that marker's frequency image to disk as
	 * "marker<id>.png".
	 */
	private void addMarkers( String newLine, StringBuffer htmlText, DecimatorModel decimatorModel )
	{
		int nMarkers = 0;
		
		// Five marker slots, shown to the user as numbers 1 to 5.
		for ( int i = 0; i < 5; i++ )
		{
			if ( decimatorModel.getMarkerModel().getMarkerMemoryModel( i ).getMarkerStyle() != MarkerStyle.OFF )
			{
				nMarkers++;
		    }
		}
		
		if ( nMarkers > 0 )
		{			
			int nColumns = 6;
			
			// Add Header Row
			htmlText.append( newLine );
			htmlText.append( "<tr>" );
			htmlText.append( newLine );
			
			htmlText.append( "<table width=\"100%\" border=\"1\">" );
			htmlText.append( newLine );
			    
			htmlText.append( "<tr><th colspan=\"" );
			htmlText.append( nColumns );
			htmlText.append( "\"></th></tr>" );
			htmlText.append( newLine );
				
			htmlText.append( "<tr><th colspan=\"" );
			htmlText.append( nColumns );
			htmlText.append( "\">Markers</th></tr>" );
			htmlText.append( newLine );
		    
			// Add Column Titles Row
			htmlText.append( "<tr>" );
			htmlText.append(  newLine );
			
			// " #	Marker	 Type	 Freq. or Delta Freq.	Power or Delta Power Band Power";
			htmlText.append( "<td align=\"center\">#</td>" );
			htmlText.append( newLine );
			htmlText.append( "<td align=\"center\">Marker</td>" );
			htmlText.append( newLine );
			htmlText.append( "<td align=\"center\">Type</td>" );
			htmlText.append( newLine );
			htmlText.append( "<td align=\"center\">Freq. or Delta Freq.</td>" );
			htmlText.append( newLine );
			htmlText.append( "<td align=\"center\">Power or Delta Power</td>" );
			htmlText.append( newLine );
			htmlText.append( "<td align=\"center\">Band Power</td>" );
			htmlText.append( newLine );
		   
			htmlText.append( "</tr>" );
			
			for ( int i = 0; i < 5; i++ )
			{
				MarkerMemoryModel markerMemoryModel = decimatorModel.getMarkerModel().getMarkerMemoryModel( i );
				MarkerStyle markerStyle = markerMemoryModel.getMarkerStyle();
				
				if ( markerStyle != MarkerStyle.OFF )
				{
					htmlText.append( "<tr>" );
					htmlText.append( newLine );
					
					int id = i + 1;
					
					htmlText.append( "<td align=\"center\">" );
					htmlText.append( id );
					htmlText.append( "</td>" );
					htmlText.append( newLine );
					
					// The file name follows the 1-based marker id, so slot 0 writes marker1.png.
					String markerImageName = "marker" + id + ".png";
					BufferedImage image = markerMemoryModel.getFrequencyImage();
				
					writeImage( image, markerImageName );
					htmlText.append( "<td><p><p>&nbsp;&nbsp;&nbsp;&nbsp;<img src=\"" );
					htmlText.append( markerImageName );
					htmlText.append( "\"></td>" );
					htmlText.append( newLine );
					
					htmlText.append( "<td align=\"center\">" );
					htmlText.append( markerStyle );
					htmlText.append( "</td>" );
					htmlText.append( newLine );
					
					// Freq. or Delta Freq.
					if ( markerStyle == MarkerStyle.NORMAL ||
					     markerStyle == MarkerStyle.COPOL_CROSSPOL )
					{
						// NORMAL and COPOL_CROSSPOL show the marker's absolute frequency in the
						// Frequency's own string form.
						htmlText.append( "<td align=\"center\">" );
						htmlText.append( markerMemoryModel.getFrequency().toString() );
						htmlText.append( "</td>" );
						htmlText.append( newLine );
					}
					else if ( markerStyle == MarkerStyle.DELTA )
					{
						htmlText.append( "<td align=\"center\">" );
						// DELTA shows the difference in Hz from the reference frequency; for
						// example a marker at 1,000,500 Hz against a reference of 1,000,000 Hz
						// shows "500 HZ", with the unit printed as the enum's text.
						htmlText.append( markerMemoryModel.getFrequency().getValueHz() - markerMemoryModel.getReferenceFrequency().getValueHz() );
						htmlText.append( " " );
						htmlText.append( FrequencyUnit.HZ );
						htmlText.append( "</td>" );
						htmlText.append( newLine );
					}
					
					// Power or Delta Power
					if ( markerStyle == MarkerStyle.NORMAL )
					{
						htmlText.append( "<td align=\"center\">" );
						// A NORMAL marker shows the absolute power of its trace point in dBm.
						htmlText.append( markerMemoryModel.getTracePoint().getPower().getValue() );
						htmlText.append( " dBm" );
						htmlText.append( "</td>" );
						htmlText.append( newLine );
					}
					else if ( markerStyle == MarkerStyle.DELTA || markerStyle == MarkerStyle.COPOL_CROSSPOL )
					{
						htmlText.append( "<td align=\"center\">" );
						// DELTA and COPOL_CROSSPOL show a relative power in dB; for example -40
						// dBm at the marker and -30 dBm at the reference give -10 dB.
						htmlText.append( markerMemoryModel.getTracePoint().getPower().getValue() - markerMemoryModel.getReferenceTracePoint().getPower().getValue() );
						htmlText.append( " dB" );
						htmlText.append( "</td>" );
						htmlText.append( newLine );
					}
					
	
					// Band Power
					if ( markerStyle == MarkerStyle.NORMAL || markerStyle == MarkerStyle.COPOL_CROSSPOL )
					{
						// Band power is shown only for DELTA markers; the other styles get an
						// empty cell to keep six columns.
						htmlText.append( "<td align=\"center\">" );
						htmlText.append( BLANK );
						htmlText.append( "</td>" );
						htmlText.append( newLine );
					}
					else if ( markerStyle == MarkerStyle.DELTA )
					{
						htmlText.append( "<td align=\"center\">" );
						
						htmlText.append( markerMemoryModel.getBandPower().getValue() );
						htmlText.append( " dBm" );
						htmlText.append( "</td>" );
						htmlText.append( newLine );
					}
					
					htmlText.append( "</tr>" );
					htmlText.append( newLine );
				}
			}
			htmlText.append( "</table>" );
			htmlText.append( newLine );
	
			htmlText.append( "</tr>" );
			htmlText.append( newLine );
		}
	}
	
	/**
	 * Scans the ten state slots. If any holds settings, it appends one cell listing each saved
	 * state's label, number, optional name and settings table in slot order.
	 */
	private void addStates( String newLine, StringBuffer htmlText, DecimatorModel decimatorModel )
	{
    	int nStates = 0;
    	for ( int i = 0; i < 10; i++ )
    	{
    		if ( decimatorModel.getStateModel().getSettings( i ) != null )
    		{
    			nStates++;
    		}
    	}
    	
    	if ( nStates > 0 )
    	{
			// Add Header Row
			htmlText.append(  newLine );		
			htmlText.append( "<tr>" );
			htmlText.append(  newLine );
			
			htmlText.append( "<table width=\"100%\" border=\"1\">" );
			htmlText.append(  newLine );			
			
			htmlText.append( "<tr><th></th></tr>" );
			htmlText.append(  newLine );
			
			htmlText.append( "<tr><th>States</th></tr>" );
			htmlText.append(  newLine );
			
			// Add States data Row
	    	htmlText.append( "<tr><td align=\"center\" colspan=\"2\">" );  
	        for ( int i = 0; i < 10; i++ )
	        {
	        	Settings stateSettings = decimatorModel.getStateModel().getSettings( i );
	        	
	        	if ( stateSettings != null )
	        	{
	        		htmlText.append( "<p></p>" );
	        		// The word used for a state comes from the current product, so the label is
	        		// that word followed by the 1-based slot number.
	        		String state = CurrentProduct.instance().getState();
	          		htmlText.append( "<p>" + state + " " );
	        		int s = i + 1;
	        		htmlText.append(s);
	        		String name = decimatorModel.getStateModel().getStateName( i );
	        		if ( name != null )
	        		{
	        			htmlText.append( ", Name = " );
	        			htmlText.append( name );
	        		}
	        		htmlText.append( "</p>" );
	        		
	        		// The settings object renders its own HTML table, which is inserted as-is.
	        		String htmlTable = stateSettings.toHtmlTable();
	        		htmlText.append( htmlTable );
	        	}
	       }      
	    	
	    	htmlText.append( "</td></tr>" );
	    	htmlText.append(  newLine );
	    	
			htmlText.append("</table>");
			htmlText.append( newLine );
			
			htmlText.append("</tr>");
			htmlText.append(newLine);
    	}
	}
	
	/**
	 * Appends the measurements section only when the carrier monitor has at least one measurement.
	 * Entries are listed in the order the measurement model gives their names, and measurements
	 * without settings are skipped.
	 */
	private void addMeasurements( String newLine, StringBuffer htmlText, DecimatorModel decimatorModel )
	{	
    	if ( decimatorModel.getCarrierMonitorModel().getMeasurementModel().getMeasurements().size() > 0 )
    	{    		
			// Add Header Row
			htmlText.append(  newLine );
			htmlText.append( "<tr>" );
			htmlText.append(  newLine );
			
			htmlText.append( "<table width=\"100%\" border=\"1\">" );	
			htmlText.append(  newLine );
			
			htmlText.append( "<tr><th></th></tr>" );
			htmlText.append(  newLine );
			
			htmlText.append( "<tr><th>Measurements</th></tr>" );
			htmlText.append(  newLine );
			
			// Add Measurement data Row
	    	htmlText.append( "<tr><td align=\"center\" colspan=\"2\">" );  
	    	
	        for ( String name : decimatorModel.getCarrierMonitorModel().getMeasurementModel().getMeasurementOrderedNames() )
			{
				Settings settings = 
          			decimatorModel.getCarrierMonitorModel().getMeasurementModel().getMeasurement( name ).getSettings();
          		
	        	if ( settings != null )
	        	{
	          		htmlText.append( "<p></p>" );
	          		htmlText.append( "<p>Name = " );
	          		htmlText.append( name );
	          		htmlText.append( "</p>" );
	          		
	          		String htmlTable = settings.toHtmlTable();
	          		htmlText.append( htmlTable );
	        	}
        	}   
	    	
	    	htmlText.append( "</td></tr>" );
	    	htmlText.append(  newLine );
	    	
			htmlText.append("</table>");
			htmlText.append( newLine );
			
			htmlText.append("</tr>");
			htmlText.append(newLine);
    	}
	}
	
	/**
	 * Shows either the failure reason or a prompt to open the new report. get() returns the
	 * exception that doInBackground returned, and its own exceptions, along with any from opening
	 * the browser, are caught and ignored below.
	 */
	@Override
	protected void done()
	{ 
		// This runs in the EDT .
		try
		{
			Exception exception = get();
			
			if ( exception != null )
			{
			    JOptionPane.showMessageDialog
				( 
					_parent, 
					"Failed to save." + "\nReason: " + exception.getMessage(), 
					"Error", 
					JOptionPane.ERROR_MESSAGE 
				);
			}
			else
			{
            	int response = JOptionPane.showConfirmDialog
            	(
            		_parent, 
            		"Do you want to display the report?", 
            		"Report", 
            		JOptionPane.OK_CANCEL_OPTION, 
            		JOptionPane.INFORMATION_MESSAGE 
            	);
            	
                if ( response == JOptionPane.OK_OPTION )
                {
                	// Opens the saved report.html in the system's default browser through its file
                	// URI.
                	Desktop.getDesktop().browse( _reportFile.toURI() );	
                }
			}
		}
		catch ( Exception e )
		{
		}
	}

	/**
	 * Builds a trace column header as a small table: the title next to a cell whose background is
	 * a colour swatch image, then the trace's settings table below. As a side effect it writes the
	 * swatch PNG into _dir, so _dir must already be set.
	 */
	public String createTraceHeader( Settings settings, String title, Color color )
	{
		StringBuffer htmlText = new StringBuffer();
		
		htmlText.append("<html>");
		htmlText.append("<table width=\"100%\">");
		
	    htmlText.append("<tr>");
	    
	    htmlText.append("<td width=\"50%\">");
	    htmlText.append( title );
	    htmlText.append("</td width=\"50%\">" );
	    
	    // The title doubles as the swatch file name, so each trace's swatch file is named after
	    // its title.
	    String image = createTraceImage( title, color );
	    htmlText.append("<td background=\"");
	    htmlText.append( image );
	    htmlText.append("\">" );
	   
	    htmlText.append("</td>");
	    htmlText.append("</tr>");
	   
	    htmlText.append("<tr>");
	    htmlText.append("<td colspan=\"2\">");
	    
	    String htmlTable = settings.toHtmlTable();
	    htmlText.append( htmlTable );
	    
	    htmlText.append("</td>");
	    htmlText.append("</tr>");    
	    
	    htmlText.append("</table>");
	    htmlText.append("</html>");
		
		return htmlText.toString();
	}

	/**
	 * Paints a 16 by 16 square filled with the trace colour and saves it as "<imageName>.png" in
	 * _dir. It returns that file name for use in the HTML.
	 */
	private String createTraceImage( String imageName, Color color )
	{
		int sizeOfTracePointColorImage = 16;
		
		BufferedImage tracePointColorImage = 
			new BufferedImage
			(
				sizeOfTracePointColorImage,
				sizeOfTracePointColorImage, 
				BufferedImage.TYPE_INT_RGB
			);
		
		Graphics2D graphics2D = tracePointColorImage.createGraphics();
		graphics2D.setPaint( color );
		graphics2D.fillRect( 0,
		                     0, 
		                     tracePointColorImage.getWidth(),
		                     tracePointColorImage.getHeight() );

		graphics2D.dispose();	
		
		// Write the file
		imageName += ".png";
		// Any write failure is ignored by writeImage, and the file name is still returned.
		writeImage( tracePointColorImage, imageName );
		
		return imageName;
	}
}

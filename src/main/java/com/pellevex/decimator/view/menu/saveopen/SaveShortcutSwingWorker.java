/*
 * Builds a shortcut URL from the desired settings and writes it to an html file the user picks.
 * uiBefore runs on the calling (event) thread: it shows the save dialog, assembles the URL from
 * the card's IP address and one key=value pair per setting, stores the target in _parent, _file
 * and _shortcut, and only then calls execute. doInBackground reads _file and _shortcut on the
 * worker thread to write the text. done reads _parent back on the event thread to report a
 * failure. A SwingWorker runs only once, so each instance serves a single save.
 */
package com.pellevex.decimator.view.menu.saveopen;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.settings.Attenuation;
import com.pellevex.decimator.model.settings.AutoAttenuation;
import com.pellevex.decimator.model.settings.AutoYaxis;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.settings.ConnectionTimeout;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.DetectorMode;
import com.pellevex.decimator.model.settings.FftOverlap;
import com.pellevex.decimator.model.settings.FftWindow;
import com.pellevex.decimator.model.settings.HoldMode;
import com.pellevex.decimator.model.settings.NumAverages;
import com.pellevex.decimator.model.settings.Optimization;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.ReferenceSelect;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.SpectralInversion;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileSystemView;

/**
 * The result type carries the first exception hit while writing, or null on success, so done can
 * report it without unwrapping an ExecutionException.
 */
public class SaveShortcutSwingWorker extends SwingWorker<Exception, Exception>
{
	/**
	 * Dialog owner, kept so done can centre its error dialog on it.
	 */
	private Component _parent;
	/**
	 * Target file; set only after the chooser is approved and the filter accepts it.
	 */
	private File _file;
	/**
	 * Full URL text written to the file; stays empty if the user cancels.
	 */
	private String _shortcut;

	public void uiBefore(Component parent, DecimatorModel decimatorModel)
	{
		_parent = parent;
		_shortcut = "";

		File homeDirectory = FileSystemView.getFileSystemView().getHomeDirectory();

		final JFileChooser fc = new JFileChooser(homeDirectory);
		VirtualKeyboard.addMouseListenerToJFileChooser(fc);
		HtmlFileFilter htmlFileFilter = new HtmlFileFilter();
		fc.setFileFilter(htmlFileFilter);
		fc.setDialogTitle("Save Shortcut");
		// Blocks until the user closes the dialog; any result other than APPROVE_OPTION leaves the
		// worker unstarted.
		int returnVal = fc.showSaveDialog(parent);
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			_file = fc.getSelectedFile();
			// approve may substitute another File or return null. On null nothing is built and
			// execute is never called.
			_file = htmlFileFilter.approve(_file, parent);

			if(_file != null)
			{
				// Desired settings are used, so the shortcut records what the user asked for
				// rather than what the card reports.
				Settings settings = decimatorModel.getDesiredSettings();

				StringBuffer shortcut = new StringBuffer();
				shortcut.append("http://");
				CardId cardId = (CardId)settings.getSetting(SettingKey.CARD_ID);
				shortcut.append(cardId.getIpAddress());
				shortcut.append("/index.html?");

				// Center Frequency
				CenterFrequency centerFrequency = (CenterFrequency)settings.getSetting(SettingKey.CENTER_FREQUENCY);
				shortcut.append(QueryStringKey.FREQUENCY);
				shortcut.append("=");
				// Units differ per key: frequency goes out in MHz, span in kHz, RBW in Hz.
				// Whatever reads the URL must assume the same units.
				shortcut.append(centerFrequency.getValueMHz());
				shortcut.append("&");

				// Span
				Span span = (Span)settings.getSetting(SettingKey.SPAN);
				shortcut.append(QueryStringKey.SPAN);
				shortcut.append("=");
				shortcut.append(span.getValuekHz());
				shortcut.append("&");

				// RBW
				Rbw rbw = (Rbw)settings.getSetting(SettingKey.RBW);
				shortcut.append(QueryStringKey.RBW);
				shortcut.append("=");
				shortcut.append(rbw.getValueHz());
				shortcut.append("&");
				
				// Averages
				NumAverages numAverages = (NumAverages)settings.getSetting(SettingKey.NUM_AVERAGES);
				shortcut.append(QueryStringKey.AVERAGES);
				shortcut.append("=");
				shortcut.append(numAverages.getValue());
				shortcut.append("&");
				
				// Auto Y Axis
				AutoYaxis autoYaxis = (AutoYaxis)settings.getSetting(SettingKey.AUTO_YAXIS);
				shortcut.append(QueryStringKey.AUTO_YAXIS);
				shortcut.append("=");
				shortcut.append(autoYaxis.getValue());
				shortcut.append("&");
				
				// Reference Level
				ReferenceLevel refLevel = (ReferenceLevel)settings.getSetting(SettingKey.REF_LEVEL);
				shortcut.append(QueryStringKey.REF_LEVEL);
				shortcut.append("=");
				shortcut.append(refLevel.getValue());
				shortcut.append("&");
				
				// dBm Per Division
				DbPerDiv dbPerDiv = (DbPerDiv)settings.getSetting(SettingKey.DB_PER_DIV);
				shortcut.append(QueryStringKey.DB_PER_DIV);
				shortcut.append("=");
				shortcut.append(dbPerDiv.getValue());
				shortcut.append("&");
				
				// Switch Port
				SwitchPort switchPort = (SwitchPort)settings.getSetting(SettingKey.SWITCH_PORT);
				shortcut.append(QueryStringKey.SWITCH_PORT);
				shortcut.append("=");
				shortcut.append(switchPort.getValue());
				shortcut.append("&");
				
				// Auto Attenuation
				AutoAttenuation autoAttenuation = (AutoAttenuation)settings.getSetting(SettingKey.AUTO_ATTENUATION);
				shortcut.append(QueryStringKey.AUTO_ATTENUATION);
				shortcut.append("=");
				shortcut.append(autoAttenuation.getValue());
				shortcut.append("&");
				
				// Attenuation
				Attenuation attenuation = (Attenuation)settings.getSetting(SettingKey.ATTENUATION);
				shortcut.append(QueryStringKey.ATTENUATION);
				shortcut.append("=");
				shortcut.append(attenuation.getValue());
				shortcut.append("&");
				
				// Reference Select
				ReferenceSelect referenceSelect = (ReferenceSelect)settings.getSetting(SettingKey.REFERENCE_SELECT);
				shortcut.append(QueryStringKey.REFERENCE_SELECT);
				shortcut.append("=");
				// Enumerated settings are written through toString, numeric ones through getValue.
				shortcut.append(referenceSelect.toString());
				shortcut.append("&");
				
				// Detector Mode
				DetectorMode detectorMode = (DetectorMode)settings.getSetting(SettingKey.DETECTOR_MODE);
				shortcut.append(QueryStringKey.DETECTOR_MODE);
				shortcut.append("=");
				shortcut.append(detectorMode.toString());
				shortcut.append("&");
				
				// Hold Mode
				HoldMode holdMode = (HoldMode)settings.getSetting(SettingKey.HOLD_MODE);
				shortcut.append(QueryStringKey.HOLD_MODE);
				shortcut.append("=");
				shortcut.append(holdMode.toString());
				shortcut.append("&");
				
				// FFT Window
				FftWindow fftWindow = (FftWindow)settings.getSetting(SettingKey.FFT_WINDOW);
				shortcut.append(QueryStringKey.FFT_WINDOW);
				shortcut.append("=");
				shortcut.append(fftWindow.toString());
				shortcut.append("&");
				
				// FFT Overlap
				FftOverlap fftOverlap = (FftOverlap)settings.getSetting(SettingKey.FFT_OVERLAP);
				shortcut.append(QueryStringKey.FFT_OVERLAP);
				shortcut.append("=");
				shortcut.append(fftOverlap.getValue());
				shortcut.append("&");
				
				// Spectral Inversion
				SpectralInversion spectralInversion = (SpectralInversion)settings.getSetting(SettingKey.SPECTRAL_INVERSION);
				shortcut.append(QueryStringKey.SPECTRAL_INVERSION);
				shortcut.append("=");
				shortcut.append(spectralInversion.getValue());
				shortcut.append("&");
				
				// Optimization
				Optimization optimization = (Optimization)settings.getSetting(SettingKey.OPTIMIZATION);
				shortcut.append(QueryStringKey.OPTIMIZATION);
				shortcut.append("=");
				shortcut.append(optimization.getValue());
				shortcut.append("&");
				
				// Capture Mode
				CaptureMode captureMode = (CaptureMode)settings.getSetting(SettingKey.CAPTURE_MODE);
				shortcut.append(QueryStringKey.CAPTURE_MODE);
				shortcut.append("=");
				shortcut.append(captureMode.toString());
				shortcut.append("&");
				
				// Color Scheme
				ColorScheme colorScheme = (ColorScheme)settings.getSetting(SettingKey.COLOR_SCHEME);
				shortcut.append(QueryStringKey.COLOR_SCHEME);
				shortcut.append("=");
				shortcut.append(colorScheme.toString());
				shortcut.append("&");
				
				// Connection Timeout
				ConnectionTimeout connectionTimeout = (ConnectionTimeout)settings.getSetting(SettingKey.CONNECTION_TIMEOUT);
				shortcut.append(QueryStringKey.CONNECTION_TIMEOUT);
				shortcut.append("=");
				shortcut.append(connectionTimeout.getValue());
				shortcut.append("&");
				
				// Port
				CardId card = (CardId)settings.getSetting(SettingKey.CARD_ID);
				int port = card.getPort();
				shortcut.append(QueryStringKey.PORT);
				shortcut.append("=");
				shortcut.append(port);
				
				_shortcut = shortcut.toString();
				// Starts doInBackground on a worker thread; reached only when a file was accepted.
				this.execute(); // start the swingworker
			}
		}				
	}

	@Override
	protected Exception doInBackground()
	{
		// Holds the first failure. Later close errors never replace it.
		Exception ex = null;
		FileWriter fstream = null;
		BufferedWriter out = null;
		try 
		{
			// FileWriter(File) truncates an existing file, so a re-save overwrites the old
			// shortcut.
			fstream = new FileWriter(_file);
			out = new BufferedWriter(fstream);
			// The text goes out with no trailing newline.
			out.write(_shortcut);
		} 
		catch(Exception e) 
		{
			ex = e;
		} 
		finally
		{
			try 
			{
				// The buffered writer is closed first so its buffer is flushed into fstream. A
				// failed flush is reported only if nothing failed before it.
				if(out != null)
				{
					out.close();
				}
			} catch (Exception e)
			{
				if(ex == null)
				{
					ex = e;
				}
			}
			
			// fstream is closed on its own in case the BufferedWriter was never created. Errors
			// from this close are dropped.
			try 
			{
				if(fstream !=null)
				{
					fstream.close();
				}
			} catch (Exception e) {}
		}		
		// Returning the exception rather than throwing it keeps its message available to done.
		return ex;
	}

	@Override
	protected void done()
	{
		try
		{
			// done runs on the event thread after doInBackground returns, so get does not block
			// here.
			Exception ex = this.get();
			if(ex != null)
			{
				JOptionPane.showMessageDialog(_parent, "Failed to save.\nReason: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		catch(Exception ex) {}
	}
}

/*
 * Opens a project file in two phases. uiBefore, on the calling thread, builds a ProjectOpener,
 * repeats the open dialog until the chosen file exists or the dialog is dropped, and parses the
 * file at once, so parse errors appear before any background work starts. Only a successful parse
 * reaches execute(), and then doInBackground stops the opener and loads the parsed project off the
 * event thread. done, back on the event thread, shows any returned exception or hands the file to
 * the screen panel and reloads the menus.
 */
package com.pellevex.decimator.view.menu.saveopen;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.screen.ScreenPanel;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Component;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.xml.sax.SAXParseException;

/**
 * The result type is Exception: null means success, and anything else is the failure that done()
 * shows.
 */
public class OpenProjectSwingWorker extends SwingWorker<Exception, Exception>
{
    private Component           _parent;
    private ProjectOpener       _projectOpener      = null;
    private ScreenPanel         _screenPanel        = null;
    private DecimatorPanel      _decimatorPanel     = null;
    /**
     * Set only when an existing file was chosen; done() passes it to the screen panel as the new
     * project file.
     */
    private File                _file               = null;

    private static Logger _logger = DecimatorLogger.getLogger(OpenProjectSwingWorker.class.getName());

    public void uiBefore(final Component parent,
                         DecimatorModel decimatorModel,
                         Decimator decimator,
                         SessionId sessionId,
                         JFileChooser chooser,
                         DecimatorPanel decimatorPanel)
    {
        _parent = parent;

        int returnVal = JFileChooser.ERROR_OPTION;
        File selectedFile = null;
        // Built before the dialog so that parse() here and the later background load act on the
        // same opener.
        _projectOpener = new ProjectOpener(decimatorModel, decimator, sessionId);
        _decimatorPanel = decimatorPanel;
        _screenPanel = decimatorPanel.getScreenPanel();
        
        // The filter stays set on this shared chooser after the dialog closes.
        chooser.setFileFilter(new XmlFileFilter());
        chooser.setDialogTitle("Open Project");
        // Keep asking while the user approves a file that does not exist
        do {
            returnVal = chooser.showOpenDialog(parent);
            selectedFile = chooser.getSelectedFile();
             
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                // Parsing runs here on the calling thread; if it throws, execute() is skipped and
                // nothing is loaded.
                if (selectedFile != null && selectedFile.exists()) {
                    _file = selectedFile;
                    try
                    {
                        _projectOpener.parse(selectedFile.toURI().toURL());
                        execute();
                    }
                    catch (Exception exception)
                    {
                        // SAXParseException carries a position, so XML errors add it to the
                        // message, e.g. "Line = 12" and "Column = 5".
                        if (exception instanceof SAXParseException)
                        {
                            SAXParseException e = (SAXParseException)exception;
                            JOptionPane.showMessageDialog(_parent, "Failed to open.\nReason: " + exception.getMessage() + "\nLine = " + e.getLineNumber() + "\nColumn = " + e.getColumnNumber(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                        else
                        {
                            exception.printStackTrace();
                            JOptionPane.showMessageDialog(_parent, "Failed to open.\nReason: " + exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                } else {
                    // An approved dialog with no selection shows no warning; in both cases _file
                    // is cleared and the loop condition decides whether to ask again.
                    if (selectedFile != null && !selectedFile.exists()) {
                        JOptionPane.showMessageDialog(
                            _parent,
                            "Failed to open \"" + selectedFile.getAbsolutePath() + "\".\n" +
                            "Reason: File does not exist.",
                            "Warning",
                            JOptionPane.ERROR_MESSAGE);
                    }
                    _file = null;
                }
            }
        } while ((returnVal == JFileChooser.APPROVE_OPTION) && (selectedFile != null) && !selectedFile.exists());
    }

    /**
     * Runs on a worker thread. load(true) is tried even when ensureStopped() failed, and a failure
     * from load replaces the earlier one, so only the last exception is returned.
     */
    @Override
    protected Exception doInBackground()
    {
        Exception exception = null;

        try
        {
            _projectOpener.ensureStopped();
        }
        catch (Exception e)
        {
            exception = e;
        }

        try {
            _projectOpener.load(true);
        }
        catch (TransformerConfigurationException tce) {
            exception = tce;
        }
        catch (TransformerFactoryConfigurationError tfce) {
            // The error is not an Exception, so the exception it wraps becomes the result.
            exception = tfce.getException();
        }
        catch (TransformerException te) {
            exception = te;
        }
        catch (Exception e) {
            exception = e;
        }

        return exception;
    }

    @Override
    protected void done()
    {
        try {
            // get() returns the value from doInBackground; only null counts as success.
            Exception exception = get();
            if (exception != null)
            {
                JOptionPane.showMessageDialog(_parent, "Failed to open.\nReason: " + exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                // On success the screen panel gets the file first, then the menus reload and the
                // carrier watch and overview refresh when needed.
                _screenPanel.setProjectFile(_file);
                _decimatorPanel.reloadMenus();
                _screenPanel.showCarrierWatchIfNeeded();
                _screenPanel.refreshOverviewIfNeeded();
            }
        }
        catch (Exception e) {
        }
    }
}

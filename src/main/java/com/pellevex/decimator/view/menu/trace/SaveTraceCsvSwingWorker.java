package com.pellevex.decimator.view.menu.trace;

import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.view.menu.CsvFileFilter;
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Saves one trace as CSV text. Both the result and the intermediate type are Exception, so a
 * failure in the background thread is returned as a value and reported on the EDT instead of being
 * thrown.
 */
public class SaveTraceCsvSwingWorker extends SwingWorker<Exception,Exception>
{
    private Component _parent;
    private File _file;
    private Trace _trace;

    /**
     * The UI interactions before the actual SwingWorker doInBackground method is
     * called.
     * 
     * @param inParent
     *      The parent component of any dialog used to gather information
     *      from the user.
     * @param inTrace
     *      The trace to be saved.
     */
    public void uiBefore(Component inParent, Trace inTrace)
    {
        _parent = inParent;
        _trace = inTrace;

        // A null trace only shows a message, and execute is never called, so doInBackground never
        // runs without a trace.
        if(inTrace == null)
        {
            JOptionPane.showMessageDialog(inParent, "No trace to save.");
        }
        else
        {
            JFileChooser fc = new JFileChooser();

            VirtualKeyboard.addMouseListenerToJFileChooser(fc);

            CsvFileFilter csvFileFilter = new CsvFileFilter();
            fc.setFileFilter(csvFileFilter);
            fc.setDialogTitle("Save Traces to CSV");
            // A cancelled or failed dialog leaves _file unset and nothing is written.
            int returnVal = fc.showSaveDialog(inParent);

            if(returnVal == JFileChooser.APPROVE_OPTION)
            {
                _file = fc.getSelectedFile();
                if(_file != null)
                {
                    // The filter may replace the file or veto it. A null result stops the save
                    // without any further message.
                    _file = csvFileFilter.approve(_file, inParent);
                    if(_file != null)
                    {
                        // This starts the background work only after _parent, _trace and _file are
                        // all set. A SwingWorker can run only once, so each save needs a new
                        // instance.
                        this.execute();
                    }
                }
            }
        }
    }

    /**
     * The heavy weight operation which is part of the SwingWorker. UI
     * interactions can't be performed here.
     * 
     * @return
     *      The last Exception that occurred while saving the file. This value
     *      will be null if no Exception occurred.
     */
    protected Exception doInBackground()
    {
        Exception exception = null;

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;

        try
        {
            // A FileWriter truncates an existing file, so the old contents are lost even if
            // building the text fails later.
            fileWriter = new FileWriter(_file);
        
            bufferedWriter = new BufferedWriter(fileWriter);
    
            final String lineSep = System.getProperty("line.separator");
    
            // The whole file is built in memory and written in one call. A very long trace costs
            // memory in proportion to its point count.
            final StringBuffer sb = new StringBuffer();
    
            // Iterating over a copy keeps the loop unaffected if points change on another thread
            // during the save. An empty trace writes an empty file.
            for (TracePoint tracePoint : _trace.getTracePointListCopy())
            {
                // Each line is "frequency in Hz,power", for example "1000000,-42.5" followed by
                // the platform line separator.
                sb.append(tracePoint.getFrequency().getValueHz());
                sb.append(",");
                sb.append(tracePoint.getPower().toOutputString());
                sb.append(lineSep);
            }
    
            final String output = sb.toString();
    
            bufferedWriter.write(output);
        }
        catch(Exception e) 
        {
            // Only the first exception is kept. A failed flush while closing the BufferedWriter
            // below is reported only if nothing failed before it.
            exception = e;
        }
        finally
        {
            try
            {
                // Closing the BufferedWriter flushes the buffered text and closes the FileWriter
                // too. The second close is then a no-op.
                if(bufferedWriter != null)
                {
                    bufferedWriter.close();
                }
            }
            catch(Exception e)
            {
                if(exception == null)
                {
                    exception = e;
                }
            }
            
            try
            {
                if(fileWriter != null)
                {
                    fileWriter.close();
                }
            }
            catch(Exception e) {}
        }

        return exception;
    }

    /**
     * This method is called on the EDT after the EDT calls
     * SwingWorker.get to obtain the return value from doInBackground()
     */
    protected void done()
    {
        try
        {
            // get does not throw here for a save failure, because doInBackground returns its
            // exception instead of throwing it. A null result means success, and no message is
            // shown.
            Exception exception = this.get();

            if(exception != null)
            {
                JOptionPane.showMessageDialog(
                    _parent,
                    "Failed to save.\nReason: " + exception.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            }
        }
        catch(Exception e)
        {
        }
    }
}

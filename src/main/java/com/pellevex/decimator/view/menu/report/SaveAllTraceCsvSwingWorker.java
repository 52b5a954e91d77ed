/*
 * Exports every present trace to one CSV file whose rows are frequencies and whose columns are
 * traces. uiBefore runs on the caller's thread: it gathers the traces, asks for a target file,
 * fills _dataTable and only then calls execute. doInBackground turns the table into text and
 * writes it, returning any exception instead of throwing, and done shows that exception in a
 * dialog over the button stored in _parent. _file and _dataTable are set before execute and only
 * read afterwards.
 */
package com.pellevex.decimator.view.menu.report;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.view.menu.CsvFileFilter;
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class SaveAllTraceCsvSwingWorker extends SwingWorker<Exception, Exception>
{
    private File _file;
    private Component _parent;
    /**
     * One row per frequency, kept in the TreeMap's key order, with one cell per trace; a trace
     * with no point at that frequency leaves an empty string. With two traces where the first has
     * points at f1 and f2 and the second only at f2, the rows become [p1, ""] and [p2, q2],
     * written as f1,p1, and f2,p2,q2.
     */
    private TreeMap<Frequency, ArrayList<String>> _dataTable =
        new TreeMap<Frequency, ArrayList<String>>();
    
    public void uiBefore( Component source, DecimatorModel model )
    {
        _parent = source;
        
        _dataTable.clear();
        ArrayList<Trace> traceList = new ArrayList<Trace>();
        Trace trace = model.getTraceModel().getActiveTraceModel().getTrace();
        if (trace != null)
        {
            traceList.add( trace );
        }
        trace = model.getTraceModel().getCrossPolTraceModel().getTrace();
        if (trace != null)
        {
            traceList.add( trace );
        }
        // trace memory slots
        for (int i = 0; i < 4; i++)
        {
            trace = model.getTraceModel().getTraceMemoryModel( i ).getTrace();
            if (trace != null)
            {
                traceList.add( trace );
            }
        }
        
        // With nothing to save, no file dialog opens and the worker is never executed.
        if (traceList.size() == 0)
        {
            JOptionPane.showMessageDialog( source, "No traces to save." );
            return;
        }
        
        JFileChooser fc = new JFileChooser();
        VirtualKeyboard.addMouseListenerToJFileChooser( fc );
        CsvFileFilter filter = new CsvFileFilter();
        fc.setFileFilter( filter );
        fc.setDialogTitle( "Save All Traces to CSV" );
        
        if ( !(fc.showSaveDialog( source ) == JFileChooser.APPROVE_OPTION) )
        {
            return;
        }
        
        _file = fc.getSelectedFile();
        if (_file == null)
        {
            return;
        }
        
        // A null result from the filter's approve ends the export without writing.
        _file = filter.approve( _file, source );
        if (_file == null)
        {
            return;
        }
        
        int traceIndex = 0;
        int traceCount = traceList.size();
        for ( Trace aTrace : traceList )
        {
            ArrayList<TracePoint> list = aTrace.getTracePointListCopy();
            for ( TracePoint aPoint : list )
            {
                Frequency freq = aPoint.getFrequency();
                ArrayList<String> dataRow = null;
                if (_dataTable.containsKey( freq ))
                {
                    dataRow = _dataTable.get( freq );
                }
                else
                {
                    // A new row is filled with one empty string per trace so set can reach any
                    // trace's column.
                    dataRow = new ArrayList<String>( traceCount );
                    _dataTable.put( freq, dataRow );
                    for (int i = 0; i < traceCount; i++)
                    {
                        dataRow.add( "" );
                    }
                }
                // If one trace has two points at the same frequency, the later point's value
                // overwrites the earlier one.
                dataRow.set( traceIndex, aPoint.getPower().toOutputString() );
            }
            traceIndex++;
        }
        
        execute();
    }
    
    @Override
    protected Exception doInBackground()
    {
        Exception ret_val = null;
        FileWriter fw = null;
        BufferedWriter out = null;
        try 
        {
            // The whole file text is built before the FileWriter opens the file, so a failure
            // while formatting leaves the target untouched.
            String separator = System.getProperty("line.separator");
            StringBuffer sb = new StringBuffer();
            for (Frequency freq : _dataTable.keySet())
            {
                ArrayList<String> dataRow = _dataTable.get( freq );
                sb.append( freq.getValueHz() );
                sb.append( "," );
                for (int i = 0; i < dataRow.size(); i++)
                {
                    sb.append( dataRow.get( i ) );
                    if (i + 1 < dataRow.size())
                    {
                        sb.append(",");
                    }
                }
                sb.append( separator );
            }
            fw = new FileWriter(_file);
            out = new BufferedWriter(fw);
            out.write( sb.toString() );
        }
        catch( Exception e )
        {
            ret_val = e;
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    // Closing the BufferedWriter also closes fw; a close failure is kept only if
                    // writing had not already failed, so the first error wins.
                    out.close();
                }
            } 
            catch (Exception ex)
            {
                if (ret_val == null)
                {
                    ret_val = ex;
                }
            }
            try
            {
                if (fw != null)
                {
                    fw.close();
                }
            } 
            catch (Exception ex)
            {}
        }
        return ret_val;
    }
    
    protected void done()
    {
        try
        {
            // get returns doInBackground's result; exceptions thrown by get itself are dropped
            // without a message.
            Exception ex = get();
            if ( ex != null )
            {
                JOptionPane.showMessageDialog( _parent,
                    "Failed to save.\nReason: " + ex.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE );
            }
        } 
        catch (Exception e1)
        {
        }
    }
}

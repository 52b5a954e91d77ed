/*
 * Rebuilds a Trace from a CSV file written by TraceLogger, found through
 * TraceLogger.getTraceLogFile from the same base path, sub-directory and date. Each line reads
 * "value,power". The first line's value is the first point's frequency in Hz, the second line's
 * value is the fixed Hz step between points, and later lines leave the first field empty.
 * Frequencies are regenerated as the first value plus the step times the line index, and span,
 * center and RBW are then derived from those frequencies.
 */
package com.pellevex.decimator.controller.carriermonitor;

import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.util.DecimatorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TraceReader {
    
    private static Logger _logger = DecimatorLogger.getLogger(TraceReader.class.getName());

    
    public static Trace readTrace(final String baseLogDirectoryPath, final String logSubDirName, 
            final Date traceDate) {
        
        final File traceLogFile = TraceLogger.getTraceLogFile(baseLogDirectoryPath, logSubDirName, 
                traceDate);
        
        Trace trace = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(traceLogFile));
            String line;
            double unpackedFreuencyHz = Double.NaN;
            Frequency firstFrequency = null;
            // Stays 0 while line zero is parsed, so the first point comes out at exactly the first
            // frequency. From line one on it holds the step, which is also reported as the trace's
            // RBW.
            double rbwHz = 0.0;
            
            final ArrayList<TracePoint> tracePointList = new ArrayList<TracePoint>();
            long lineNumber = 0; 
            while ((line = reader.readLine()) != null) {
                final String[] tokens = line.split(TraceLogger.VALUE_TOKEN);
                if (lineNumber == 0) {
                    unpackedFreuencyHz = Double.valueOf(tokens[0]);
                    firstFrequency = new Frequency(unpackedFreuencyHz, FrequencyUnit.HZ);
                    
                } else if (lineNumber == 1) {
                    rbwHz = Double.valueOf(tokens[0]);
                }
                final long deltaFreq = (long) (firstFrequency.getValueHz() + (rbwHz * lineNumber));
                final Frequency frequency = new Frequency(deltaFreq, FrequencyUnit.HZ);
                final Power power = new Power(Double.valueOf(tokens[1]));
                tracePointList.add(new TracePoint(frequency, power));
                lineNumber++;
            }
            final Frequency lastFrequency = tracePointList.get(tracePointList.size() - 1).getFrequency();
            // With 11 points and a step of 500,000 Hz, the span is 5,000,000 Hz and the center is
            // the first frequency plus 2,500,000 Hz.
            final Span span = new Span(lastFrequency.getValueHz() - firstFrequency.getValueHz(), 
                    FrequencyUnit.HZ);
            final CenterFrequency centerFrequency = new CenterFrequency(firstFrequency.getValueHz() + 
                    (span.getValueHz() * 0.5), FrequencyUnit.HZ);
            final Rbw rbw = new Rbw(rbwHz, FrequencyUnit.HZ);
            trace = new Trace(tracePointList, centerFrequency, span, rbw);
            
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Error reading " + traceLogFile.getAbsolutePath(), e);
            
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch(Exception e) {}
            }
        }
        
        return trace;
    }
}

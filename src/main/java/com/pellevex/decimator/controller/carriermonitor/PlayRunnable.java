/*
 * Runs the measurement loop on the player's executor thread. It registers its TraceGetter with the
 * model and stops capture first. It then walks the ordered measurement names again and again; for
 * each one it pushes that measurement's settings, waits for a trace, logs and analyzes the trace,
 * sends notifications, and sleeps the configured delay. Updates to the model and the measurements
 * are posted to the Swing EDT without waiting. Once the stop flag ends the loop, cleanup removes
 * the listener, shuts down the notifier pool, releases the latch that stopAndWait waits on, and
 * fires stopped.
 */
package com.pellevex.decimator.controller.carriermonitor;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.MeasurementModel;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.model.settings.HoldMode;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.util.DecimatorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

class PlayRunnable implements Runnable
{
   /**
    * Counted down once, after cleanup; stopAndWait blocks on it.
    */
   private CountDownLatch _waitLatch = new CountDownLatch(1);
   private CarrierMonitorPlayer _cmp = null;
   private Measurement _m = null;
   private DecimatorModel _decimatorModel = null;
   private TraceGetter _traceGetter = null;
   /**
    * Handed to Notifier with every measurement and shut down when run ends, so each PlayRunnable
    * serves a single run; play creates a new one each time.
    */
   private ExecutorService _notifierThreadExecutor = Executors.newFixedThreadPool( 50 );
   /**
    * Set from caller threads and read by the loop thread, hence atomic.
    */
   private final AtomicBoolean _stop = new AtomicBoolean( false );
   private static Logger _logger = DecimatorLogger.getLogger( PlayRunnable.class.getName() );
   
   //--------------------------------------------------------------
   public PlayRunnable( CarrierMonitorPlayer cmp, Measurement m, DecimatorModel decimatorModel, Decimator decimator, SessionId sessionId )
   {
      _cmp = cmp;
      _m = m;
      _decimatorModel = decimatorModel;
      _traceGetter = new TraceGetter( decimator, sessionId, decimatorModel );
   }
   
   //--------------------------------------------------------------
   public void stop()
   {
      _stop.set( true );
   }

   //--------------------------------------------------------------
   public void stopAndWait()
   {
      stop();
      _logger.info( "Stopping and waiting for 30 seconds" );
      // Returns when run counts the latch down, when 30 seconds pass, or when the thread is
      // interrupted; the caller cannot tell which of these happened.
      try { _waitLatch.await( 30000, TimeUnit.MILLISECONDS ); } catch( InterruptedException e ) {} // Don't care not much we can do about an interrupt here.
      _logger.info( "Done stopping and waiting for 30 seconds" );
   }
   
   //--------------------------------------------------------------
   @Override
   public void run()
   {
      try
      {
         _logger.info( "Adding DecimatorModel listener on TraceGetter" );
         // This must come before ensureStopped and getTrace, because both wait for traceChanged
         // callbacks that reach the TraceGetter only while it is registered.
         _decimatorModel.addDecimatorModelListener( _traceGetter );
      
         _cmp.firePlayStarted();
         _traceGetter.ensureStopped();
         CarrierMonitorModel carrierMonitorModel = _decimatorModel.getCarrierMonitorModel();
         // The delay, the name order and the measurement map are read once per run, so changes
         // made during play take effect only on the next play. The delay is in seconds.
         final double     delay                  = carrierMonitorModel.getMeasurementDelay();
         MeasurementModel measurementModel       = carrierMonitorModel.getMeasurementModel();
         final     ArrayList<String>    measurementNameList      = measurementModel.getMeasurementOrderedNames();
         final     HashMap<String,Measurement> measurements     = measurementModel.getMeasurements();
         
         // Holds the starting measurement only until its name comes up in the list; after that it
         // is null and every name runs.
         Measurement m = _m; // The first time through the list, we may have been told to start with a specific measurement.
         
         while ( !_stop.get() )
         {
            for ( String measurementName : measurementNameList )
            {
               // While m is set, names are skipped until one equals m's name. For example, with
               // order [A, B, C] and a start of B, the first pass runs B and C and later passes
               // run A, B and C. A null start runs from the first name.
               if ( !_stop.get() &&               //NOTE: Make sure we check the _stop flag in case it was set while waiting for measurement delay
                   ( m == null               ||   //NOTE: If the first time through (0 or more times in actuality), and we were
                     ( m != null &&               //      told by the user to start with a specific measurement, skip over all
                                  ( m.getName().equals( measurementName) )//    measurements until we reach that measurement.
                     )
                   )  
                  )
               {
                  m = null;
                  Measurement measurement = measurements.get( measurementName );
                  // The status is read before the analyses run, so Notifier can compare the old
                  // status with the new one.
                  AnalysisStatus overallAnalysisStatus = measurement.getOverallStatus();
                  
                  _logger.info( "=================== MEASUREMENT START " + measurementName + " ====================" );
                  
                  final Settings measurementSettings = measurement.getSettings();

                  // Posted to the EDT and not awaited, so the trace request below can start before
                  // the model shows this measurement's min and max traces.
                  SwingUtilities.invokeLater( new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        _decimatorModel.setCMRunning( true );
                        // Put the Min Hold and Max Hold traces on the model
                        prepareMinMaxTracesOnModelFromMeasurement( measurement, measurementSettings );
                     }
                  } );
                  
                  measurement.resetScreenImage();
                  
                  _cmp.fireMeasurementStarted( measurement );
                  
                  // Blocks for up to 30 seconds and returns null on timeout or interrupt.
                  Trace t = _traceGetter.getTrace( measurementSettings );
                  
                  LogInfo logInfo = null;
                  if ( t != null )
                  {
                     // Update Min and Max traces for the measurement
                     SwingUtilities.invokeLater( new Runnable()
                     {
                        @Override
                        public void run()
                        {
                           setTracesOnMeasurement( measurement, measurementSettings, t );
                        }
                     } );
                     
                     // logInfo stays null when no trace arrived, which is why the notification
                     // below repeats the null check on t.
                     logInfo = TraceLogger.logTrace( carrierMonitorModel.getLogDirectory(), measurement.getName(), t );
                     measurement.executeAnalyses( t, _decimatorModel, logInfo.getBaseLogDir(), logInfo.getLogDate() );
                  }
                  else
                  {
                     _logger.info( "------------------- MEASUREMENT TIMEOUT GETTING TRACE " + measurementName + " --------------------" );
                  }
                  
                  _cmp.fireMeasurementAnalyzed( measurement );
                  
                  if ( t != null )
                  {
                     // Send appropriate notifications e.g. email, snmp trap
                     Notifier.notify( overallAnalysisStatus, measurement, _decimatorModel, _notifierThreadExecutor, logInfo.getLogDate() );
                  }
                  
                  // The sleep that follows takes delay seconds, so 2.5 becomes 2500 ms. An
                  // interrupt cuts it short without notice, and a stop made during the sleep takes
                  // effect at the next flag check.
                  _logger.info( "=================== MEASUREMENT DONE " + measurementName + " ====================" );
                  
                  // Sleep until the next round
                  try { _logger.info( "Sleeping for " + delay + " seconds" ); Thread.sleep( (long)( 1000.0 * delay ) ); } catch( InterruptedException e ) {} // Don't care not much we can do about an interrupt here.
                  _logger.info( "Done Sleeping" );
                  
                  _cmp.fireMeasurementFinished( measurement );
               } //if ( !_stop.get() ... )
            } // for ( String measurementName : measurementNameList )
            
            // Runs after every full pass of the list, including a pass cut short by stop.
            TraceLogger.purgeLogFileDirectoryForOldLogFiles( carrierMonitorModel );
            
         } // while ( !_stop.get() )
         
         // Remove the Min and Max traces from all the measurements
         SwingUtilities.invokeLater( new Runnable()
         {
            @Override
            public void run()
            {
               // After the loop ends, the min and max traces held on every measurement are cleared
               // on the EDT, so the next play starts its holds fresh.
               for ( String measurementName : measurementNameList )
               {
                  Measurement m = measurements.get( measurementName );
                  m.setMinTrace( null );
                  m.setMaxTrace( null );
               }
            }
         } );
      }
      catch ( Throwable t )
      {
         // Catching Throwable ends the loop on any error, but cleanup, the latch release and the
         // stopped event below still take place.
         _logger.log( Level.SEVERE, "Exception in PlayerRunnable ", t );
      }
      finally
      {
         _logger.info( "Removing DecimatorModel listener on TraceGetter" );
         _decimatorModel.removeDecimatorModelListener( _traceGetter );
         // shutdown lets notification tasks already queued finish, but accepts no new ones.
         _notifierThreadExecutor.shutdown();
      }
      
      // We are done after this point.
      // Let anyone waiting on this thread die know that we are done.
      _waitLatch.countDown();
      
      _logger.info( "Measurement thread terminating" );
      _cmp.fireStopped();
      
   }
   
   //--------------------------------------------------------------
   private void prepareMinMaxTracesOnModelFromMeasurement( Measurement measurement, Settings measurementSettings )
   {
      // The model shows a measurement's held traces only when its hold mode is MIN_MAX_ACTIVE;
      // otherwise any held traces left on the model are cleared.
      if ( measurementSettings.getSetting( SettingKey.HOLD_MODE ) == HoldMode.MIN_MAX_ACTIVE )
      {
         _decimatorModel.getTraceModel().getMinTraceModel().setTrace( measurement.getMinTrace() );
         _decimatorModel.getTraceModel().getMaxTraceModel().setTrace( measurement.getMaxTrace() );
      }
      else
      {
         // If Min Hold and/or Max Hold isn't active, remove whatever is on the model
         _decimatorModel.getTraceModel().getMinTraceModel().setTrace( null );
         _decimatorModel.getTraceModel().getMaxTraceModel().setTrace( null );
      }
   }
   
   //--------------------------------------------------------------
   private void setTracesOnMeasurement( Measurement measurement, Settings measurementSettings, Trace t )
   {
      // Stores a copy, so the measurement does not share the trace object passed in by the loop.
      measurement.setTrace( new Trace( t ) );
      
      if ( measurementSettings.getSetting( SettingKey.HOLD_MODE ) == HoldMode.MIN_MAX_ACTIVE )
      {
         Trace minTrace = measurement.getMinTrace();
         // The first trace seeds both holds. Each later trace is combined with the previous hold
         // through the Trace constructor, using MIN_HOLD or MAX_HOLD.
         if ( minTrace == null )
         {
            measurement.setMinTrace( new Trace( t ) );
         }
         else
         {
            measurement.setMinTrace( new Trace( t, minTrace, HoldMode.MIN_HOLD ) );
         }
         
         Trace maxTrace = measurement.getMaxTrace();
         if ( maxTrace == null )
         {
            measurement.setMaxTrace( new Trace( t ) );
         }
         else
         {
            measurement.setMaxTrace( new Trace( t, maxTrace, HoldMode.MAX_HOLD ) );
         }
      }
   }
}

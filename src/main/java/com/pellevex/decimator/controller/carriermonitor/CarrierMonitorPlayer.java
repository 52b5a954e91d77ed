/*
 * Runs carrier-monitor measurements one after another on a background thread and passes their
 * progress on to registered listeners. play sets the mode to PLAYING and queues a new PlayRunnable
 * on a single-thread executor. That runnable calls back into the fire methods as each measurement
 * starts, is analyzed and finishes, and once more when its loop ends. stop and stopAndWait set the
 * mode to STOPPED and signal the current runnable. The player registers itself as a model
 * listener, so a lost connection also stops play. The add, remove and fire methods all share one
 * lock over the listener list.
 */
package com.pellevex.decimator.controller.carriermonitor;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.DecimatorModelListener;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.types.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

//--------------------------------------------------------------
public class CarrierMonitorPlayer implements DecimatorModelListener
{
   private Decimator _decimator = null;
   private SessionId _sessionId = null;
   private DecimatorModel _decimatorModel = null;
   /**
    * Atomic because callers set the mode on their own threads while getMode may read it from any
    * thread; the mode starts as STOPPED.
    */
   private final AtomicReference<CarrierMonitorPlayerMode> _carrierMonitorPlayerMode = new AtomicReference<CarrierMonitorPlayerMode>( CarrierMonitorPlayerMode.STOPPED );
   private ArrayList<CarrierMonitorPlayerListener> _carrierMonitorPlayerListeners = new ArrayList<CarrierMonitorPlayerListener>();
   private final Object _carrierMonitorPlayerListenersLock = new Object();  
   /**
    * With a single thread, a second play made while a loop is still running queues its runnable
    * until the earlier loop exits.
    */
   private ExecutorService _playThreadExecutor = Executors.newFixedThreadPool( 1 );
   /**
    * Stays null until the first play. Each play replaces it with a new reference, so stop and
    * stopAndWait signal only the most recently created runnable.
    */
   private AtomicReference<PlayRunnable> _playRunnable = null;
   
   //--------------------------------------------------------------
   public CarrierMonitorPlayer( Decimator decimator, SessionId sessionId, DecimatorModel decimatorModel )
   {
      _decimator = decimator;
      _sessionId = sessionId;
      _decimatorModel = decimatorModel;
      // Registering here is what lets connectionLost reach this player and stop play.
      _decimatorModel.addDecimatorModelListener( this );
   }
   
   //--------------------------------------------------------------
   public void play( Measurement firstMeasurement )
   {
      // The mode is set before the runnable is queued, so getMode already reports PLAYING while
      // the task waits for the executor thread.
      _carrierMonitorPlayerMode.set( CarrierMonitorPlayerMode.PLAYING );
      _playRunnable = new AtomicReference<PlayRunnable>( new PlayRunnable( this, firstMeasurement, _decimatorModel, _decimator, _sessionId ) );
      // execute returns at once; the loop, including firePlayStarted, runs on the executor thread.
      _playThreadExecutor.execute( _playRunnable.get() );
   }
   
   // -----------------------------------------------------------
   public CarrierMonitorPlayerMode getMode()
   {
      return _carrierMonitorPlayerMode.get();
   }
   
   //--------------------------------------------------------------
   public void stop()
   {
      // Returns without waiting. The runnable only checks its flag between measurements, so the
      // measurement in progress, with its trace wait and delay sleep, still completes.
      _carrierMonitorPlayerMode.set( CarrierMonitorPlayerMode.STOPPED );
      // Before the first play there is no runnable, so stop then only sets the mode to STOPPED.
      if ( _playRunnable != null )
      {
         if ( _playRunnable.get() != null )
         {
            _playRunnable.get().stop();
         }
      }
   }
   
   //--------------------------------------------------------------
   public void stopAndWait()
   {
      // Blocks the caller for up to 30 seconds on the runnable's latch and then returns whether or
      // not the loop has ended.
      _carrierMonitorPlayerMode.set( CarrierMonitorPlayerMode.STOPPED );
      if ( _playRunnable != null )
      {
         if ( _playRunnable.get() != null )
         {
            _playRunnable.get().stopAndWait();
         }
      }
   }
   
   //--------------------------------------------------------------
   @Override
   public void connected()
   {
   }
   
   //--------------------------------------------------------------
   @Override
   public void connectionLost( String message )
   {
      // A lost connection ends play without waiting for the loop to exit.
      stop();
   }
   
   //--------------------------------------------------------------
   @Override
   public void rxError( String message )
   {
   }
   
   // DecimatorModelListener -----------------------------------------------------------
   @Override
   public void settingsRxd( List<Setting> settings )
   {
   }
   // DecimatorModelListener -----------------------------------------------------------
   @Override
   public void traceChanged()
   {
   }
   // DecimatorModelListener -----------------------------------------------------------
   @Override
   public void traceAcquisitionTimedOut()
   {
   }

   //--------------------------------------------------------------
   @Override
   public void traceBeingAcquired( long millisLeft )
   {
   }

   //--------------------------------------------------------------
   @Override
   public void locked( String session )
   {
   }

   //--------------------------------------------------------------
   @Override
   public void unlocked()
   {
   }
   
   //--------------------------------------------------------------
   @Override
   public void licensedFeaturesRxd()
   {
   }

   //--------------------------------------------------------------
   //--------------------------------------------------------------
   public void firePlayStarted()
   {
      // The lock is held while listeners run on the play thread, so add and remove calls from
      // other threads wait until every listener has returned.
      synchronized( _carrierMonitorPlayerListenersLock )
      {
         for ( CarrierMonitorPlayerListener carrierMonitorPlayerListener : _carrierMonitorPlayerListeners )
         {
            // This call originates from a background thread
            // The listener handling this event is responsible for dispatching to GUI EDT if required.
            carrierMonitorPlayerListener.playStarted();
         }
      }
   }
   
   //--------------------------------------------------------------
   public void fireStopped()
   {
      // Fired after the runnable has released its wait latch, so a stopAndWait caller can return
      // before listeners receive stopped.
      synchronized( _carrierMonitorPlayerListenersLock )
      {
         for ( CarrierMonitorPlayerListener carrierMonitorPlayerListener : _carrierMonitorPlayerListeners )
         {
            // This call originates from a background thread
            // The listener handling this event is responsible for dispatching to GUI EDT if required.
            carrierMonitorPlayerListener.stopped();
         }
      }
   }
   
   //--------------------------------------------------------------
   public void fireMeasurementStarted( Measurement measurement )
   {
      synchronized( _carrierMonitorPlayerListenersLock )
      {
         for ( CarrierMonitorPlayerListener carrierMonitorPlayerListener : _carrierMonitorPlayerListeners )
         {
            // This call originates from a background thread
            // The listener handling this event is responsible for dispatching to GUI EDT if required.
            carrierMonitorPlayerListener.measurementStarted( measurement );
         }
      }
   }
   
   //--------------------------------------------------------------
   public void fireMeasurementAnalyzed( Measurement measurement )
   {
      // Fired even when no trace arrived before the timeout, in which case no analyses ran for
      // this measurement.
      synchronized( _carrierMonitorPlayerListenersLock )
      {
         for ( CarrierMonitorPlayerListener carrierMonitorPlayerListener : _carrierMonitorPlayerListeners )
         {
            // This call originates from a background thread
            // The listener handling this event is responsible for dispatching to GUI EDT if required.
            carrierMonitorPlayerListener.measurementAnalyzed( measurement );
         }
      }
   }
   
   //--------------------------------------------------------------
   public void fireMeasurementFinished( Measurement measurement )
   {
      // Fired only after the delay sleep, so the gap between analyzed and finished is the
      // configured measurement delay.
      synchronized( _carrierMonitorPlayerListenersLock )
      {
         for ( CarrierMonitorPlayerListener carrierMonitorPlayerListener : _carrierMonitorPlayerListeners )
         {
            // This call originates from a background thread
            // The listener handling this event is responsible for dispatching to GUI EDT if required.
            carrierMonitorPlayerListener.measurementFinished( measurement );
         }
      }
   }
   
   //--------------------------------------------------------------
   public void addCarrierMonitorPlayerListener( CarrierMonitorPlayerListener listener )
   {
      synchronized( _carrierMonitorPlayerListenersLock )
      {
         // Duplicates are kept, so a listener added twice receives each event twice; remove takes
         // out only the first occurrence.
         _carrierMonitorPlayerListeners.add( listener );
      }
   }
   
   //--------------------------------------------------------------
   public void removeCarrierMonitorPlayerListener( CarrierMonitorPlayerListener listener )
   {
      synchronized( _carrierMonitorPlayerListenersLock )
      {
         _carrierMonitorPlayerListeners.remove( listener );
      }
   }
}

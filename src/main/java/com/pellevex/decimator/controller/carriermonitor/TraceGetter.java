/*
 * Turns the model's asynchronous trace updates into a blocking call. getTrace sends settings to
 * the device and then waits on a latch that traceChanged counts down once the model's active trace
 * changes. It works only while registered as a model listener, as PlayRunnable arranges; otherwise
 * every wait runs to its timeout. ensureStopped uses the same latch to wait after switching
 * capture to STOPPED.
 */
package com.pellevex.decimator.controller.carriermonitor;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.DecimatorModelListener;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.SessionId;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

//--------------------------------------------------------------
public class TraceGetter implements DecimatorModelListener
{
   private Decimator _decimator = null;
   private SessionId _sessionId = null;
   private DecimatorModel _decimatorModel = null;
   /**
    * Replaced before each wait. While it is null, traceChanged ignores trace updates.
    */
   private CountDownLatch _countdownLatch = null;
   private Trace _trace;
   
   //--------------------------------------------------------------
   public TraceGetter( Decimator decimator, SessionId sessionId, DecimatorModel decimatorModel )
   {
      _decimator = decimator;
      _sessionId = sessionId;
      _decimatorModel = decimatorModel;
   }
   
   //--------------------------------------------------------------
   public Trace getTrace( Settings s )
   {
      // The latch is created before the settings are sent, so a trace change that comes back
      // quickly is still caught.
      _countdownLatch = new CountDownLatch( 1 );
      _decimator.setSettings( s.getSettings(), _decimatorModel.getDesiredSettings(), _sessionId );
      _decimatorModel.getDesiredSettings().setSettings( s.getSettings(), false, true );
      
      // We will wait at most 30s
      Trace t = null;
      try
      {
         // await returns true only if traceChanged counted down within 30 seconds. On a timeout or
         // interrupt, the method returns null.
         if ( _countdownLatch.await( 30000, TimeUnit.MILLISECONDS ) )
         {
            // The copy is taken after the wait, so it reflects the latest trace stored by
            // traceChanged.
            t = new Trace( _trace );
         }
      }
      catch( InterruptedException e )
      {
         // Don't care not much we can do about an interrupt here.
      }
      return t;
   }
   
   //--------------------------------------------------------------
   public void ensureStopped()
   {
      CaptureMode currentCaptureMode = (CaptureMode)_decimatorModel.getDesiredSettings().getSetting( SettingKey.CAPTURE_MODE );
      // Acts only when the desired capture mode is not already STOPPED. It then waits up to 10
      // seconds for a trace change and ignores whether one arrived.
      if ( currentCaptureMode != CaptureMode.STOPPED )
      {
         _decimator.setSetting( CaptureMode.STOPPED, _decimatorModel.getDesiredSettings(), _sessionId );
         _countdownLatch = new CountDownLatch( 1 );
         try
         {
            _countdownLatch.await( 10000, TimeUnit.MILLISECONDS );
         }
         catch ( InterruptedException e )
         {
            // Don't care not much we can do about an interrupt here.
         }
      }
   }
   
   //--------------------------------------------------------------
   @Override
   public void connectionLost( String message )
   {
   }
   
   //--------------------------------------------------------------
   @Override
   public void connected()
   {
   }
   
   //--------------------------------------------------------------
   @Override
   public void settingsRxd( List<Setting> list )
   {
      //NOTE: Don't reset the _countdownLatch here, we can get more than one settings changed before the trace is done
   }
   
   //--------------------------------------------------------------
   @Override
   public void traceAcquisitionTimedOut()
   {
   }
   
   //--------------------------------------------------------------
   @Override
   public void traceBeingAcquired( long timeoutInMillis )
   {
   }
   
   //--------------------------------------------------------------
   @Override
   public void traceChanged()
   {
      // Counting down an already released latch does nothing, so later trace changes only
      // overwrite the stored trace.
      if ( _countdownLatch != null )
      {
         Trace t = _decimatorModel.getTraceModel().getActiveTraceModel().getTrace();
         _trace = new Trace( t );
         _countdownLatch.countDown();
      }
   }
   
   //--------------------------------------------------------------
   @Override
   public void rxError( String error )
   {
   }
   
   //--------------------------------------------------------------
   @Override
   public void locked( String lockMessage )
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
}

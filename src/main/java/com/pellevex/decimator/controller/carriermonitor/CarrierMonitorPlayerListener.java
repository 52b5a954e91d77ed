package com.pellevex.decimator.controller.carriermonitor;

import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;

//--------------------------------------------------------------
public interface CarrierMonitorPlayerListener
{
   // This call may originate from a background thread
   // The listener handling this event is responsible for dispatching to GUI EDT if required.
   void playStarted();
   
   // This call may originate from a background thread
   // The listener handling this event is responsible for dispatching to GUI EDT if required.
   void stopped();
   
   // This call may originate from a background thread
   // The listener handling this event is responsible for dispatching to GUI EDT if required.
   void measurementStarted( Measurement measurement );
   
   // This call may originate from a background thread
   // The listener handling this event is responsible for dispatching to GUI EDT if required.
   void measurementAnalyzed( Measurement measurement );
   
   // This call may originate from a background thread
   // The listener handling this event is responsible for dispatching to GUI EDT if required.
   void measurementFinished( Measurement measurement );
}

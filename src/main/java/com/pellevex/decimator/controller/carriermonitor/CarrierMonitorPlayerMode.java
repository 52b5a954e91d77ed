/*
 * A two-state mode for the player. Each constant carries a numeric code and a display name, and
 * convert maps a display name back to its constant.
 */
package com.pellevex.decimator.controller.carriermonitor;

//--------------------------------------------------------------
public enum CarrierMonitorPlayerMode 
{
   STOPPED( 0 )
   {
      @Override
      public String toString()
      {
         return "Stopped" ;
      }
   }, PLAYING( 1 )
   {
      @Override
      public String toString()
      {
         return "Playing";
      }
   };
   
   private final int value;
   
   private CarrierMonitorPlayerMode( int v )
   {
      value = v;
   }
   
   //--------------------------------------------------------------
   public int getValue()
   {
      return value;
   };
   
   // -----------------------------------------------------------
   static public CarrierMonitorPlayerMode convert( String s )
   {
      CarrierMonitorPlayerMode carrierMonitorPlayerMode = null;
      // The comparison against toString ignores case, so "playing" gives PLAYING and any other
      // text gives null; a null argument throws NullPointerException.
      if ( s.equalsIgnoreCase( STOPPED.toString() ) )
      {
         carrierMonitorPlayerMode = STOPPED;
      }
      else if ( s.equalsIgnoreCase( PLAYING.toString() ) )
      {
         carrierMonitorPlayerMode = PLAYING;
      }
      return carrierMonitorPlayerMode;
   }
}

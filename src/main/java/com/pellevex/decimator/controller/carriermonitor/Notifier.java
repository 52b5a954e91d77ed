/*
 * Chooses which notifications follow an analyzed measurement by comparing its overall status
 * before analysis with its status after it.
 */
package com.pellevex.decimator.controller.carriermonitor;

import com.pellevex.decimator.controller.carriermonitor.email.EmailNotifier;
import com.pellevex.decimator.controller.carriermonitor.snmp.SnmpNotifier;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;

import java.util.Date;
import java.util.concurrent.ExecutorService;

public class Notifier
{
   // -----------------------------------------------------------
   public static void notify( AnalysisStatus firstAnalysisStatus, Measurement measurement, DecimatorModel decimatorModel, ExecutorService notifierThreadExecutor, Date date )
   {
      // Email goes out only on a change into FAIL from any other status, or from FAIL to PASS. For
      // example, PASS then FAIL sends one, while FAIL then FAIL sends none. An SNMP trap is sent
      // on every call, whatever the statuses.
      AnalysisStatus lastAnalysisStatus = measurement.getOverallStatus();
      
      // Email notifications only happen on these status changes
      if ( firstAnalysisStatus != AnalysisStatus.FAIL
      &&   lastAnalysisStatus  == AnalysisStatus.FAIL  )
      {
         // Send a failed email
         EmailNotifier.notify( firstAnalysisStatus, measurement, decimatorModel, notifierThreadExecutor, date );
      }
      else if ( firstAnalysisStatus == AnalysisStatus.FAIL
            &&  lastAnalysisStatus  == AnalysisStatus.PASS  )
      {
         // Send PASS email
         EmailNotifier.notify( firstAnalysisStatus, measurement, decimatorModel, notifierThreadExecutor, date );
      }
      
      
      // Send an SNMP trap with every measurement
      SnmpNotifier.notify( measurement, decimatorModel, notifierThreadExecutor );
   }
   
}

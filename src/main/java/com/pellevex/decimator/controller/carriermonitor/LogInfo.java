/*
 * Carries the directory and date of one logged trace from the trace logger to the analyses and
 * notifications.
 */
package com.pellevex.decimator.controller.carriermonitor;

import java.io.File;
import java.util.Date;

public class LogInfo
{
   private File _baseLogDir;
   private Date _logDate;

   public LogInfo( File baseLogDir, Date logDate )
   {
      _baseLogDir = baseLogDir;
      _logDate    = logDate;
   }
   
   public File getBaseLogDir()
   {
      return _baseLogDir;
   }

   public Date getLogDate()
   {
      return _logDate;
   }
   
}

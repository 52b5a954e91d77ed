/*
 * Common entry point each Carrier Watch mode uses to rebuild its plot list.
 */
package com.pellevex.decimator.controller.carriermonitor.carrierwatch;

public interface CarrierWatchModeController {
    
    public void reevaluate();

}

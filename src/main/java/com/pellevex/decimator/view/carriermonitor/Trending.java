package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.model.DecimatorModel;

import java.io.File;
import java.util.Date;

/**
 * Defines trending behaviors to be invoked if/when applicable.
 * 
 */
public interface Trending {
    /**
     * Trending actions on results, applied to one panel or all rows.
     */
    void loadAnotherDay(DecimatorModel decimatorModel, File folder, Date now);
    void zoomIn();
    void zoomExtents();
}

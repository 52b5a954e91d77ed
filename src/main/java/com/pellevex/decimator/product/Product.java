package com.pellevex.decimator.product;

import com.pellevex.decimator.model.settings.Settings;

/**
 * Classes that implement this interface contain specific information about the
 * product for which this code must be built. One class implements this
 * interface for each type of product. See the CurrentProduct class for the
 * product in use.
 */
public interface Product {
    /**
     * Each method reports a capability or setting that differs by product; CurrentProduct forwards
     * them to the selected one.
     */
    public boolean supportsReferenceSelect();

    public boolean supportsDetector();

    public boolean supportsFFTWindow();

    public boolean supportsOptimization();

    public boolean supportsAttenuation();

    /**
     * Meaning and range of num are defined by each implementation.
     */
    public String getDecimatorStatusVoltageName(int num);

    public boolean supportsCaptureTime();

    public boolean supportsSetMaxCaptureTime();

    public int getDefaultConnectionTimeout();

    public boolean supportsCarrierWatch();

    public void setLicensedFeatures(LicensedFeatures features);

    public String toHtmlTable(Settings settings);
}

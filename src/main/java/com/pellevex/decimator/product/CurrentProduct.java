/*
 * Process-wide singleton that picks one Product implementation from configuration and forwards
 * every Product capability query to it. It also reads display labels straight from
 * PropertiesManager on each call.
 */
package com.pellevex.decimator.product;

import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.util.PropertiesManager;

/**
 * The CurrentProduct class contains information specific to the product for
 * which this code is being built. It delegates to the Product selected by the
 * product type property and also gives access to other properties.
 */
public class CurrentProduct implements Product {
    /**
     * Created eagerly during class initialization, so the product property is read once when the
     * class is first used.
     */
    private final static CurrentProduct _instance = new CurrentProduct();
    private static final String PRODUCT_TYPE_PROPERTY_NAME = "decimator.product.type";
    /**
     * Has no initializer, so the value set by the constructor while _instance is built is not
     * overwritten afterwards.
     */
    private static Product _product;

    public static CurrentProduct instance() {
        return _instance;
    }

    private CurrentProduct() {
        // Initialize based on the product type property
        ProductType type = ProductType.convert(PropertiesManager.instance()
                .getProperty(PRODUCT_TYPE_PROPERTY_NAME, ProductType.DECIMATOR.toString()));

        // An unrecognized product name makes convert return null; this falls back to DECIMATOR
        // instead of failing.
        if (type == null) {
            type = ProductType.DECIMATOR;
        }

        _product = type.getProduct();
    }

    public String getAppName() {
        return PropertiesManager.instance().getProperty("appName");
    }

    public String getAppNameSimpleText() {
        return PropertiesManager.instance().getProperty("appNameSimpleText");
    }

    public String getPreset() {
        String preset = PropertiesManager.instance().getProperty("preset");
        // Treats both an absent property and an empty value as unset and substitutes the built-in
        // label.
        if (preset == null || preset.length() == 0) {
            preset = "PRESET";
        }

        return preset;
    }

    public String getState() {
        String state = PropertiesManager.instance().getProperty("state");
        if (state == null || state.length() == 0) {
            state = "State";
        }

        return state;
    }

    public String getStates() {
        // Pluralizes by appending "s", so the default gives "States".
        return getState() + "s";
    }

    @Override
    public boolean supportsReferenceSelect() {
        return _product.supportsReferenceSelect();
    }

    @Override
    public boolean supportsDetector() {
        return _product.supportsDetector();
    }

    @Override
    public boolean supportsFFTWindow() {
        return _product.supportsFFTWindow();
    }

    @Override
    public boolean supportsOptimization() {
        return _product.supportsOptimization();
    }

    @Override
    public boolean supportsAttenuation() {
        return _product.supportsAttenuation();
    }

    @Override
    public String getDecimatorStatusVoltageName(int num) {
        // Forwarded unchanged; the meaning of num is defined by the selected product.
        return _product.getDecimatorStatusVoltageName(num);
    }

    @Override
    public boolean supportsCaptureTime() {
        return _product.supportsCaptureTime();
    }

    @Override
    public boolean supportsSetMaxCaptureTime() {
        return _product.supportsSetMaxCaptureTime();
    }

    @Override
    public int getDefaultConnectionTimeout() {
        return _product.getDefaultConnectionTimeout();
    }

    @Override
    public boolean supportsCarrierWatch() {
        return _product.supportsCarrierWatch();
    }

    @Override
    public void setLicensedFeatures(LicensedFeatures features) {
        // Passes the features to the shared product instance held by the selected ProductType
        // constant.
        _product.setLicensedFeatures(features);
    }

    @Override
    public String toHtmlTable(Settings settings) {
        return _product.toHtmlTable(settings);
    }

}

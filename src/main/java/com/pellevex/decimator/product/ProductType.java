/*
 * Lists the buildable product variants. Each constant pairs a numeric code with one Product
 * instance, which is created when the enum initializes and shared by every caller. convert turns a
 * configured name into a constant.
 */
package com.pellevex.decimator.product;

import com.pellevex.decimator.product.products.DecimatorProduct;
import com.pellevex.decimator.product.products.SpectareProduct;

/**
 * The ProductType enum represents the various Products for which this code can
 * be built.
 */
public enum ProductType {
    DECIMATOR(0, new DecimatorProduct()) {
        public String toString() {
            return "Decimator";
        }
    },
    SPECTARE(1, new SpectareProduct()) {
        public String toString() {
            return "Spectare";
        }
    };

    private final int _value;
    private final Product _product;

    private ProductType(int value, Product product) {
        _value = value;
        _product = product;
    }

    public int getValue() {
        return _value;
    }

    public Product getProduct() {
        return _product;
    }

    public static ProductType convert(String value) {
        ProductType type = null;

        // Compares case-insensitively against the display names from toString. A null value throws
        // NullPointerException.
        if (value.equalsIgnoreCase(DECIMATOR.toString())) {
            type = DECIMATOR;
        } else if (value.equalsIgnoreCase(SPECTARE.toString())) {
            type = SPECTARE;
        }

        // Returns null when no name matches; CurrentProduct replaces that with DECIMATOR.
        return type;
    }
}

/*
 * Holds license flags keyed by feature name, with value-based equality and a readable string form.
 */
package com.pellevex.decimator.product;

import java.util.HashMap;

/**
 * The LicensedFeatures class contains a map of all the licenses that the user
 * has in their instrument.
 */
public class LicensedFeatures {
    /**
     * Map key under which the carrier-watch license is stored.
     */
    public static String CARRIER_WATCH_KEY = "dashboard";
    private final HashMap<String, Boolean> _featureMap = new HashMap<String, Boolean>();

    public LicensedFeatures() {
    }

    /**
     * Copies the other object's entries into a new map. Later changes to either map do not affect
     * the other.
     */
    public LicensedFeatures(LicensedFeatures other) {
        this(other.getFeatures());
    }

    public LicensedFeatures(HashMap<String, Boolean> featureMap) {
        // The entries are copied one by one rather than keeping the caller's map, so this object
        // owns its own map.
        for (String name : featureMap.keySet()) {
            _featureMap.put(name, featureMap.get(name));
        }
    }

    public HashMap<String, Boolean> getFeatures() {
        // Returns the internal map itself, so a caller's puts and removes change this object's
        // state.
        return _featureMap;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_featureMap == null) ? 0 : _featureMap.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        LicensedFeatures other = (LicensedFeatures) obj;

        // Since _featureMap is final and always initialized, equality comes down to HashMap.equals
        // on the two maps' entries.
        if (_featureMap == null) {
            if (other._featureMap != null) {
                return false;
            }
        } else if (!_featureMap.equals(other._featureMap)) {
            return false;
        }
        return true;
    }

    private String buildString() {
        StringBuilder builder = new StringBuilder();

        // Entry order follows HashMap iteration and is not defined. A single entry dashboard=true
        // yields "(dashboard,true)", and an empty map yields "".
        for (String name : _featureMap.keySet()) {
            builder.append("(");
            builder.append(name);
            builder.append(",");
            builder.append(_featureMap.get(name));
            builder.append(")");
        }

        return builder.toString();
    }

    @Override
    public String toString() {
        return buildString();
    }
}

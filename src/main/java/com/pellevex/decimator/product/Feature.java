/*
 * Reads whether help is enabled from configuration.
 */
package com.pellevex.decimator.product;

import com.pellevex.decimator.util.PropertiesManager;

public class Feature {
    public static boolean supportsHelp() {
        // Absent means enabled. Any value other than "true" in any letter case disables help.
        String value = PropertiesManager.instance().getProperty("decimator.feature.supportsHelp", "true");
        return value.equalsIgnoreCase("true");
    }
}

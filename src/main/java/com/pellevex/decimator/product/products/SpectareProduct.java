/*
 * Answers the Product interface's capability questions for one product: most answers are fixed
 * true/false constants, while carrier watch depends on licensed features. Status voltage names
 * come from a list built once in the constructor and looked up by position. The licensed features
 * are the only state that changes: setLicensedFeatures replaces the object that
 * supportsCarrierWatch reads, so the carrier-watch answer reflects whichever features were set
 * most recently. toHtmlTable reads a Settings snapshot and renders it as a two-column-pair HTML
 * table for display.
 */
package com.pellevex.decimator.product.products;

import com.pellevex.decimator.model.settings.Attenuation;
import com.pellevex.decimator.model.settings.AutoYaxis;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.ConnectionTimeout;
import com.pellevex.decimator.model.settings.CrossPolMode;
import com.pellevex.decimator.model.settings.CrossPolPeakMarkerMode;
import com.pellevex.decimator.model.settings.CrossPolSwitchPort;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.DetectorMode;
import com.pellevex.decimator.model.settings.HoldMode;
import com.pellevex.decimator.model.settings.MaxCenterFrequency;
import com.pellevex.decimator.model.settings.MaxDecimatorSpan;
import com.pellevex.decimator.model.settings.MaxSpan;
import com.pellevex.decimator.model.settings.MinCenterFrequency;
import com.pellevex.decimator.model.settings.MinSpan;
import com.pellevex.decimator.model.settings.NumAverages;
import com.pellevex.decimator.model.settings.OverviewMode;
import com.pellevex.decimator.model.settings.Ratio;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.RbwMode;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.SessionName;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.SpectralInversion;
import com.pellevex.decimator.model.settings.SwitchCount;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.model.settings.Vbw;
import com.pellevex.decimator.model.settings.VbwMode;
import com.pellevex.decimator.product.LicensedFeatures;
import com.pellevex.decimator.product.Product;

import java.util.ArrayList;

public class SpectareProduct implements Product {

    /**
     * Status voltage labels indexed by slot position; filled once in the constructor and never
     * changed afterwards.
     */
    private final ArrayList<String> _decimatorVoltageNames;

    /**
     * Starts as a freshly constructed LicensedFeatures so supportsCarrierWatch has something to
     * query before setLicensedFeatures is called.
     */
    private LicensedFeatures _licensedFeatures = new LicensedFeatures();

    public SpectareProduct() {
        _decimatorVoltageNames = new ArrayList<String>();

        // Insertion order defines the index each label answers to in
        // getDecimatorStatusVoltageName, so five entries give valid indexes 0 to 4.
        _decimatorVoltageNames.add("1.0V Power Supply Voltage");
        _decimatorVoltageNames.add("1.8V Power Supply Voltage");
        _decimatorVoltageNames.add("5.0V Power Supply Voltage");
        _decimatorVoltageNames.add("");
        _decimatorVoltageNames.add("");
    }

    /**
     * The capability flags from here through supportsSetMaxCaptureTime are constants, so they
     * never depend on settings or licensing.
     */
    @Override
    public boolean supportsReferenceSelect() {
        return false;
    }

    @Override
    public boolean supportsDetector() {
        return false;
    }

    @Override
    public boolean supportsFFTWindow() {
        return false;
    }

    @Override
    public boolean supportsOptimization() {
        return false;
    }

    @Override
    public boolean supportsAttenuation() {
        return false;
    }

    /**
     * Direct positional lookup with no bounds handling: an index below 0 or above 4 throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    @Override
    public String getDecimatorStatusVoltageName(int index) {
        return _decimatorVoltageNames.get(index);
    }

    @Override
    public boolean supportsCaptureTime() {
        return true;
    }

    @Override
    public boolean supportsSetMaxCaptureTime() {
        return true;
    }

    @Override
    public int getDefaultConnectionTimeout() {
        return 60;
    }

    @Override
    public boolean supportsCarrierWatch() {
        // The key is checked first so that a product without a carrier-watch entry reports false
        // instead of reading a missing value.
        if(_licensedFeatures.getFeatures().containsKey(LicensedFeatures.CARRIER_WATCH_KEY)) {
            // The stored value is cast to Boolean and unboxed, so it must be a non-null Boolean or
            // the call throws ClassCastException or NullPointerException.
            return (Boolean) _licensedFeatures.getFeatures().get(LicensedFeatures.CARRIER_WATCH_KEY);
        }
        else {
            return false;
        }
    }

    /**
     * Stores the given reference without copying, so later changes made to that object are visible
     * to supportsCarrierWatch; passing null makes the next supportsCarrierWatch call throw
     * NullPointerException.
     */
    @Override
    public void setLicensedFeatures(LicensedFeatures features) {
        _licensedFeatures = features;
    }

    /**
     * Builds one table with fifteen rows; each row holds a label cell, a value cell, a spacer
     * cell, then a second label and value, except the last row, whose second pair is blank. Every
     * setting read here must be present in settings and be of the cast type, or the call fails
     * with NullPointerException or ClassCastException before any HTML is returned.
     */
    @Override
    public String toHtmlTable(Settings settings) {
        StringBuffer sb = new StringBuffer();

        sb.append("<html>");
        // A border of 1 draws visible cell lines so each label stays visibly paired with its
        // value.
        sb.append("<table border=\"1\">");

        sb.append("<tr>");
        sb.append("<td>Center Frequency</td>");
        sb.append("<td>");
        // Each value cell uses the setting's own toString, so units and number formatting come
        // from the setting classes rather than from this method.
        sb.append(((CenterFrequency)settings.getSetting(SettingKey.CENTER_FREQUENCY)).toString());
        sb.append("</td>");
        // The empty cell padded with three non-breaking spaces separates the left label/value pair
        // from the right one; plain spaces would collapse to nothing in HTML.
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        sb.append("<td>Capture Mode</td>");
        sb.append("<td>");
        sb.append(((CaptureMode)settings.getSetting(SettingKey.CAPTURE_MODE)).toString());
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td>Span</td>");
        sb.append("<td>");
        sb.append(((Span)settings.getSetting(SettingKey.SPAN)).toString());
        sb.append("</td>");
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        sb.append("<td>Detector Mode</td>");
        sb.append("<td>");
        sb.append(((DetectorMode)settings.getSetting(SettingKey.DETECTOR_MODE)).toString());
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td>Ratio</td>");
        sb.append("<td>");
        sb.append(((Ratio)settings.getSetting(SettingKey.RATIO)).toString());
        sb.append("</td>");
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        sb.append("<td>RBW Mode</td>");
        sb.append("<td>");
        sb.append(((RbwMode)settings.getSetting(SettingKey.RBW_MODE)).toString());
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td>RBW</td>");
        sb.append("<td>");
        sb.append(((Rbw)settings.getSetting(SettingKey.RBW)).toString());
        sb.append("</td>");
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        sb.append("<td>Spectral Inversion</td>");
        sb.append("<td>");
        sb.append(((SpectralInversion)settings.getSetting(SettingKey.SPECTRAL_INVERSION)).toString());
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td>VBW Mode</td>");
        sb.append("<td>");
        sb.append(((VbwMode)settings.getSetting(SettingKey.VBW_MODE)).toString());
        sb.append("</td>");
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        sb.append("<td>VBW</td>");
        sb.append("<td>");
        sb.append(((Vbw)settings.getSetting(SettingKey.VBW)).toString());
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td>Num Averages</td>");
        sb.append("<td>");
        sb.append(((NumAverages)settings.getSetting(SettingKey.NUM_AVERAGES)).toString());
        sb.append("</td>");
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        sb.append("<td>Switch Count</td>");
        sb.append("<td>");
        sb.append(((SwitchCount)settings.getSetting(SettingKey.SWITCH_COUNT)).toString());
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td>Reference Level</td>");
        sb.append("<td>");
        sb.append(((ReferenceLevel)settings.getSetting(SettingKey.REF_LEVEL)).toString());
        sb.append("</td>");
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        sb.append("<td>Switch Port</td>");
        sb.append("<td>");
        sb.append(((SwitchPort)settings.getSetting(SettingKey.SWITCH_PORT)).toString());
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td>Db Per Division</td>");
        sb.append("<td>");
        sb.append(((DbPerDiv)settings.getSetting(SettingKey.DB_PER_DIV)).toString());
        sb.append("</td>");
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        sb.append("<td>Cross Pol Switch Port</td>");
        sb.append("<td>");
        sb.append(((CrossPolSwitchPort)settings.getSetting(SettingKey.CROSS_POL_SWITCH_PORT)).toString());
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td>Hold Mode</td>");
        sb.append("<td>");
        sb.append(((HoldMode)settings.getSetting(SettingKey.HOLD_MODE)).toString());
        sb.append("</td>");
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        sb.append("<td>Cross Pol Mode</td>");
        sb.append("<td>");
        sb.append(((CrossPolMode)settings.getSetting(SettingKey.CROSS_POL_MODE)).toString());
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td>Attenuation</td>");
        sb.append("<td>");
        // Attenuation is still listed even though supportsAttenuation returns false, so the table
        // shows the stored value regardless of what the product supports.
        sb.append(((Attenuation)settings.getSetting(SettingKey.ATTENUATION)).toString());
        sb.append("</td>");
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        sb.append("<td>Min Span</td>");
        sb.append("<td>");
        sb.append(((MinSpan)settings.getSetting(SettingKey.MIN_SPAN)).toString());
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td>Max Span</td>");
        sb.append("<td>");
        sb.append(((MaxSpan)settings.getSetting(SettingKey.MAX_SPAN)).toString());
        sb.append("</td>");
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        sb.append("<td>Max Decimator Span</td>");
        sb.append("<td>");
        sb.append(((MaxDecimatorSpan)settings.getSetting(SettingKey.MAX_DECIMATOR_SPAN)).toString());
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td>Min Center Frequency</td>");
        sb.append("<td>");
        sb.append(((MinCenterFrequency)settings.getSetting(SettingKey.MIN_CENTER_FREQUENCY)).toString());
        sb.append("</td>");
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        sb.append("<td>Max Center Frequency</td>");
        sb.append("<td>");
        sb.append(((MaxCenterFrequency)settings.getSetting(SettingKey.MAX_CENTER_FREQUENCY)).toString());
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td>Auto YAxis</td>");
        sb.append("<td>");
        sb.append(((AutoYaxis)settings.getSetting(SettingKey.AUTO_YAXIS)).toString());
        sb.append("</td>");
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        sb.append("<td>Connection Timeout</td>");
        sb.append("<td>");
        // Only this value gets a unit appended here; a ConnectionTimeout whose toString gives 60
        // renders as "60 s".
        sb.append(((ConnectionTimeout)settings.getSetting(SettingKey.CONNECTION_TIMEOUT)).toString() + " s");
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td>Overview Mode</td>");
        sb.append("<td>");
        sb.append(((OverviewMode)settings.getSetting(SettingKey.OVERVIEW_MODE)).toString());
        sb.append("</td>");
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        sb.append("<td>Cross Pol Peak Mode</td>");
        sb.append("<td>");
        sb.append(((CrossPolPeakMarkerMode)settings.getSetting(SettingKey.CROSS_POL_PEAK_MARKER_MODE)).toString());
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td>Session Name</td>");
        sb.append("<td>");
        // The session name uses getValue instead of toString, so the raw stored name is inserted
        // into the cell as is.
        sb.append(((SessionName)settings.getSetting(SettingKey.SESSION_NAME)).getValue());
        sb.append("</td>");
        sb.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        // The blank label and value cells keep this last row at the same five-cell width as the
        // rows above, so the table columns stay aligned.
        sb.append("<td></td>");
        sb.append("<td>");
        sb.append("");
        sb.append("</td>");
        sb.append("</tr>");

        // The table and html tags close in the reverse order they were opened at the top of the
        // method.
        sb.append("</table>");
        sb.append("</html>");

        return sb.toString();
    }

}

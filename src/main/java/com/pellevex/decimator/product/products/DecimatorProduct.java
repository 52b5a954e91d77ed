package com.pellevex.decimator.product.products;

import com.pellevex.decimator.model.settings.Attenuation;
import com.pellevex.decimator.model.settings.AttenuationRange;
import com.pellevex.decimator.model.settings.AutoYaxis;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.ConnectionTimeout;
import com.pellevex.decimator.model.settings.CrossPolMode;
import com.pellevex.decimator.model.settings.CrossPolPeakMarkerMode;
import com.pellevex.decimator.model.settings.CrossPolSwitchPort;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.DetectorMode;
import com.pellevex.decimator.model.settings.FftLength;
import com.pellevex.decimator.model.settings.FftOverlap;
import com.pellevex.decimator.model.settings.FftWindow;
import com.pellevex.decimator.model.settings.HoldMode;
import com.pellevex.decimator.model.settings.MaxCenterFrequency;
import com.pellevex.decimator.model.settings.MaxDecimatorSpan;
import com.pellevex.decimator.model.settings.MaxSpan;
import com.pellevex.decimator.model.settings.MinCenterFrequency;
import com.pellevex.decimator.model.settings.MinSpan;
import com.pellevex.decimator.model.settings.NumAverages;
import com.pellevex.decimator.model.settings.Optimization;
import com.pellevex.decimator.model.settings.OverviewMode;
import com.pellevex.decimator.model.settings.Ratio;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.RbwMode;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.ReferenceSelect;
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

/** Defines operations and settings specific to the Decimator product line.
 *  
 */
public class DecimatorProduct implements Product {

	/**
	 * Each position in this list is the voltage index the device reports, so entry order must not
	 * change. Only indexes 0 through 4 exist.
	 */
	private final ArrayList<String> _decimatorVoltageNames = new ArrayList<String>();

	/**
	 * This starts with its own LicensedFeatures object, so supportsCarrierWatch can be called
	 * before setLicensedFeatures.
	 */
	private LicensedFeatures _licensedFeatures = new LicensedFeatures();

	/** Default constructor
	 */
	public DecimatorProduct() {
		// Entries are added in index order. Indexes 0, 1 and 4 hold empty names, and indexes 2 and
		// 3 hold the power supply voltages.
		_decimatorVoltageNames.add("");
		_decimatorVoltageNames.add("");
		_decimatorVoltageNames.add("3.3V - 5V Power Supply Voltage");
		_decimatorVoltageNames.add("12V Power Supply Voltage");
		_decimatorVoltageNames.add("");
	}

	/** Returns true if this product supports setting the reference select.
	 *  @return True if this product supports setting the reference select.
	 *  
	 */
	public boolean supportsReferenceSelect() {
		return true;
	}

	/** Returns true if this product supports setting the detector mode.
	 *  @return True if this product supports setting the detector mode.
	 *  
	 */
	public boolean supportsDetector() {
		return true;
	}

	/** Returns true if this product supports setting the FFT window.
	 *  @return True if this product supports setting the FFT window.
	 *  
	 */
	public boolean supportsFFTWindow() {
		return true;
	}

	/** Returns true if this product supports setting the optimization.
	 *  @return True if this product supports setting the optimization.
	 *  
	 */
	public boolean supportsOptimization() {
		return true;
	}

	/** Returns true if this product supports setting the attenuation.
	 *  @return True if this product supports setting the attenuation.
	 *  
	 */
	public boolean supportsAttenuation() {
		return true;
	}

	/** Gets the readable name corresponding to a reported device voltage.
	 *  @param index An integer index for one of the device's reported voltages.
	 *  It is assumed that each voltage value has a fixed correspondence with an
	 *  index.
	 *  @return The readable name for the corresponding index.
	 *  
	 */
	public String getDecimatorStatusVoltageName(int index) {
		// An index below 0 or above 4 makes ArrayList.get throw IndexOutOfBoundsException rather
		// than returning a default name.
		return _decimatorVoltageNames.get(index);
	}

	/** Returns true if the product supports capture times and false otherwise.
	 *  @return True if the product supports capture times and false otherwise.
	 *  
	 */
	public boolean supportsCaptureTime() {
		// Returning false reports that this product has no capture time support, independent of
		// any license.
		return false;
	}

	/** Returns true if the product supports setting the user -specified maximum capture time
	 *  and false otherwise.
	 *  @return True if the product supports setting the user-specified maximum capture time
	 *  and false otherwise.
	 */
	public boolean supportsSetMaxCaptureTime() {
		return false;
	}

	/** Returns the number of seconds to wait for a connection to a remote server to be established.
	 *  @return The number of seconds to wait for a connection to a remote server to be established.
	 *  
	 */
	public int getDefaultConnectionTimeout() {
		// The value is in seconds, the same unit that toHtmlTable labels for the Connection
		// Timeout setting.
		return 15;
	}

	/** Returns true if this product supports CarrierWatch, false otherwise.
	 * @return true if this product supports CarrierWatch, false otherwise.
	 */
	public boolean supportsCarrierWatch() {
		// If the feature key is absent from the license, the method returns false. If the key is
		// present, its value is cast to Boolean and unboxed, so a null value throws
		// NullPointerException and a non-Boolean value throws ClassCastException.
		if (_licensedFeatures.getFeatures().containsKey(LicensedFeatures.CARRIER_WATCH_KEY)) {
			return (Boolean) _licensedFeatures.getFeatures().get(LicensedFeatures.CARRIER_WATCH_KEY);
		} else {
			// In the case this feature is missing, assume it isn't included in the license
			return false;
		}
	}

	/** Sets the licensed features of this product.
	 * @param features The licensed features to use.
	 */
	public void setLicensedFeatures(LicensedFeatures features) {
		// This replaces the whole feature set, and later supportsCarrierWatch calls read the new
		// one. Passing null makes supportsCarrierWatch throw NullPointerException.
		_licensedFeatures = features;
	}

	/** Returns the settings as an HTML table suitable for embeding into a document.
	 *  @param settings The settings to be displayed.
	 *  @return The settings as an HTML table suitable for embedding into a document.
	 * 
	 */
	public String toHtmlTable(Settings settings) {

		// The buffer is local to this call, so it is never shared between threads.
		StringBuffer buffer = new StringBuffer();

		buffer.append("<html>");
		// Every row has five cells: a label and value pair, a spacer cell of three non-breaking
		// spaces, and a second label and value pair. New rows must keep this five-cell shape so
		// the two columns stay aligned.
		buffer.append("<table border=\"1\">");		

		buffer.append("<tr>");		
		buffer.append("<td>Center Frequency</td>");
		// Each setting is cast to its expected class before toString is called. A setting stored
		// under this key with a different class throws ClassCastException, and a null result
		// throws NullPointerException, so every key read here must be present in the settings.
		buffer.append("<td>" + ((CenterFrequency) settings.getSetting(SettingKey.CENTER_FREQUENCY)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");

		buffer.append("<td>Capture Mode</td>");
		buffer.append("<td>" + ((CaptureMode) settings.getSetting(SettingKey.CAPTURE_MODE)).toString() + "</td>");
		buffer.append("</tr>");		

		buffer.append("<tr>");		
		buffer.append("<td>Span</td>");
		buffer.append("<td>" + ((Span) settings.getSetting(SettingKey.SPAN)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>Detector Mode</td>");
		buffer.append("<td>" + ((DetectorMode) settings.getSetting(SettingKey.DETECTOR_MODE)).toString() + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>Ratio</td>");
		buffer.append("<td>" + ((Ratio) settings.getSetting(SettingKey.RATIO)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>RBW Mode</td>");
		buffer.append("<td>" + ((RbwMode) settings.getSetting(SettingKey.RBW_MODE)).toString() + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>RBW</td>");
		buffer.append("<td>" + ((Rbw) settings.getSetting(SettingKey.RBW)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>Spectral Inversion</td>");
		buffer.append("<td>" + ((SpectralInversion) settings.getSetting(SettingKey.SPECTRAL_INVERSION)).toString() + "</td>");		
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>VBW Mode</td>");
		buffer.append("<td>" + ((VbwMode) settings.getSetting(SettingKey.VBW_MODE)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>VBW</td>");
		buffer.append("<td>" + ((Vbw) settings.getSetting(SettingKey.VBW)).toString() + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>Num Averages</td>");
		buffer.append("<td>" + ((NumAverages) settings.getSetting(SettingKey.NUM_AVERAGES)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>Reference Select</td>");
		buffer.append("<td>" + ((ReferenceSelect) settings.getSetting(SettingKey.REFERENCE_SELECT)).toString() + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>Reference Level</td>");
		buffer.append("<td>" + ((ReferenceLevel) settings.getSetting(SettingKey.REF_LEVEL)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>Switch Count</td>");
		buffer.append("<td>" + ((SwitchCount) settings.getSetting(SettingKey.SWITCH_COUNT)).toString() + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>Db Per Division</td>");
		buffer.append("<td>" + ((DbPerDiv) settings.getSetting(SettingKey.DB_PER_DIV)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>Switch Port</td>");
		buffer.append("<td>" + ((SwitchPort) settings.getSetting(SettingKey.SWITCH_PORT)).toString() + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>Hold Mode</td>");
		buffer.append("<td>" + ((HoldMode) settings.getSetting(SettingKey.HOLD_MODE)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>Cross Pol Switch Port</td>");
		buffer.append("<td>" + ((CrossPolSwitchPort) settings.getSetting(SettingKey.CROSS_POL_SWITCH_PORT)).toString() + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>Optimization</td>");
		buffer.append("<td>" + ((Optimization) settings.getSetting(SettingKey.OPTIMIZATION)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>Cross Pol Mode</td>");
		buffer.append("<td>" + ((CrossPolMode) settings.getSetting(SettingKey.CROSS_POL_MODE)).toString() + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>Attenuation</td>");
		buffer.append("<td>" + ((Attenuation) settings.getSetting(SettingKey.ATTENUATION)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
        buffer.append("<td>Min Span</td>");
        buffer.append("<td>" + ((MinSpan) settings.getSetting(SettingKey.MIN_SPAN)).toString() + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>FFT Window</td>");
		buffer.append("<td>" + ((FftWindow) settings.getSetting(SettingKey.FFT_WINDOW)).toString() + "</td>");	
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>Max Decimator Span</td>");
		buffer.append("<td>" + ((MaxDecimatorSpan) settings.getSetting(SettingKey.MAX_DECIMATOR_SPAN)).toString() + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>FFT Overlap</td>");
		buffer.append("<td>" + ((FftOverlap) settings.getSetting(SettingKey.FFT_OVERLAP)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>Max Span</td>");
		buffer.append("<td>" + ((MaxSpan) settings.getSetting(SettingKey.MAX_SPAN)).toString() + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>FFT Length</td>");
		buffer.append("<td>" + ((FftLength) settings.getSetting(SettingKey.FFT_LENGTH)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>Min Center Frequency</td>");
		buffer.append("<td>" + ((MinCenterFrequency) settings.getSetting(SettingKey.MIN_CENTER_FREQUENCY)).toString() + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>Attenuation Range</td>");
		buffer.append("<td>" + ((AttenuationRange) settings.getSetting(SettingKey.ATTENUATION_RANGE)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>Max Center Frequency</td>");
		buffer.append("<td>" + ((MaxCenterFrequency) settings.getSetting(SettingKey.MAX_CENTER_FREQUENCY)).toString() + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>Auto YAxis</td>");
		buffer.append("<td>" + ((AutoYaxis) settings.getSetting(SettingKey.AUTO_YAXIS)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>Connection Timeout</td>");
		// The timeout value is followed by " s" because it is shown in seconds.
		buffer.append("<td>" + ((ConnectionTimeout) settings.getSetting(SettingKey.CONNECTION_TIMEOUT)).toString() + " s" + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>Overview Mode</td>");
		buffer.append("<td>" + ((OverviewMode) settings.getSetting(SettingKey.OVERVIEW_MODE)).toString() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		buffer.append("<td>Cross Pol Peak Mode</td>");
		buffer.append("<td>" + ((CrossPolPeakMarkerMode) settings.getSetting(SettingKey.CROSS_POL_PEAK_MARKER_MODE)).toString() + "</td>");
		buffer.append("</tr>");

		buffer.append("<tr>");		
		buffer.append("<td>Session Name</td>");
		// Session Name uses getValue rather than toString, so the raw stored value goes into the
		// cell.
		buffer.append("<td>" + ((SessionName) settings.getSetting(SettingKey.SESSION_NAME)).getValue() + "</td>");
		buffer.append("<td>&nbsp;&nbsp;&nbsp;</td>");
		// The two empty cells fill the right-hand pair so this last row is still five cells wide.
		buffer.append("<td>" + "" + "</td>");
		buffer.append("<td>" + "" + "</td>");
		buffer.append("</tr>");

		buffer.append("</table>");
		// The closing tags are added in reverse order of the opening ones, table before html, so
		// the markup nests correctly.
		buffer.append("</html>");

		return buffer.toString();
	}

}

/*
 * Turns a page URL into a list of Setting objects and can also pull a project-file URL out of the
 * same query string. parseToList builds a CardId from the host segment, and writes the shared
 * static Settings.WEB_PORT when that segment carries a port. It then splits everything after the
 * first '?' on '&' and '=' and offers each key/value pair to every parseX helper. Each helper acts
 * only when the key matches its QueryStringKey name, ignoring letter case; all but parsePort
 * append at most one setting per pair, while parsePort returns a replacement CardId. Within the
 * token loops a malformed pair is logged and skipped, so it never stops the pairs after it. parse
 * wraps the list in a Settings object, and merge overlays a processed list onto a list of
 * defaults.
 */
package com.pellevex.decimator.model.parameters;

import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.settings.Attenuation;
import com.pellevex.decimator.model.settings.AutoAttenuation;
import com.pellevex.decimator.model.settings.AutoYaxis;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.settings.CrossPolMode;
import com.pellevex.decimator.model.settings.CrossPolPeakMarkerMode;
import com.pellevex.decimator.model.settings.CrossPolSwitchPort;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.DetectorMode;
import com.pellevex.decimator.model.settings.FftLength;
import com.pellevex.decimator.model.settings.FftOverlap;
import com.pellevex.decimator.model.settings.FftWindow;
import com.pellevex.decimator.model.settings.HoldMode;
import com.pellevex.decimator.model.settings.NumAverages;
import com.pellevex.decimator.model.settings.Optimization;
import com.pellevex.decimator.model.settings.OverviewMode;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.ReferenceSelect;
import com.pellevex.decimator.model.settings.SessionName;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.SpectralInversion;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.model.settings.Vbw;
import com.pellevex.decimator.model.settings.VbwMode;
import com.pellevex.decimator.model.settings.VirtualKeyboardMode;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.util.DecimatorLogger;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parses query string input from a URL into settings.
 */
public class ParameterParser {

	/**
	 * Only text after the first '?' is read; with no '?' no pairs are parsed, and parseToList then
	 * returns just the card id.
	 */
	private static final String QUERY_STRING_SEPARATOR = "?";

	/**
	 * Used as a StringTokenizer delimiter set, so runs such as '&&' or a trailing '&' yield no
	 * empty tokens.
	 */
	public static final String PARAMETER_DELIMITER = "&";
	/**
	 * Only the first '=' splits a pair, so 'name=a=b' gives key 'name' and value 'a=b'; values are
	 * used as they appear, with no percent-decoding.
	 */
	public static final String VALUE_SEPARATOR = "=";

	/**
	 * Returns the 'profile' value as a URL, or null when no non-empty profile pair is present; all
	 * other keys are ignored here.
	 */
	public static URL parseForProjectFile(String queryString) {

		Logger logger = DecimatorLogger.getLogger(ParameterParser.class.getName());

		// Stays null unless a non-empty profile value is converted below.
		URL projectFileUrl = null;

		// Query string parsing section
		int startIndex = queryString.indexOf(QUERY_STRING_SEPARATOR);
		if (startIndex != -1) {
			String parameterString = queryString.substring(startIndex + 1);

			StringTokenizer st = new StringTokenizer(parameterString, PARAMETER_DELIMITER);
			String token = null;
			String key = null;
			String value = null;
			int index = 0;

			while (st.hasMoreTokens()) {
				try {
					// Cleared on each pass so the catch below logs the current token, never one
					// left over from an earlier iteration.
					token = null;
					key = null;
					value = null;

					token = st.nextToken();
					// A token without '=' gives index -1, so substring(0, -1) throws; the catch
					// logs that token and the loop moves on to the next one.
					index = token.indexOf(VALUE_SEPARATOR);
					key = token.substring(0, index);
					value = token.substring(index + 1);

					// A repeated profile key overwrites the earlier URL, so the last one in the
					// query string wins.
					if (key.equalsIgnoreCase("profile")) {
						if (value != null && !value.equals("")) {
							try {
								projectFileUrl = new URL(value);
							} catch (Exception e) {
								// A value such as 'projects/a.xml' has no protocol and fails new
								// URL, so it is treated as a file path and made absolute against
								// the working directory by File.toURI; if this conversion also
								// throws, the outer catch logs and skips the token.
								projectFileUrl = new File(value).toURI().toURL();
							}
						}
					}

				} catch (Exception e) {
					if (token != null) {
						logger.log(Level.SEVERE,
								"Unable to parse query string for " + token + ".  Ignoring.  " + e.getMessage(), e);
					} else {
						logger.log(Level.SEVERE,
								"Unable to parse query string.  Ignoring.  " + e.getMessage(),
								e);

					}
				}
			}
		}

		return projectFileUrl;
	}

	/**
	 * Because parseToList appends the card id last, the list handed to setSettings always ends
	 * with it.
	 */
	public static Settings parse(String queryString) {

		ArrayList<Setting> settings = parseToList(queryString);

		Settings settingsObj = new Settings();
		// apply the settings parsed from the query string to the settings object
		settingsObj.setSettings(settings, false);

		return settingsObj;
	}

	/**
	 * Returns settings in the order their pairs appear in the query string, with the card id
	 * appended as the final element. A key repeated in the query string yields one entry per
	 * occurrence.
	 */
	public static ArrayList<Setting> parseToList(String queryString) {

		Logger logger = DecimatorLogger.getLogger(ParameterParser.class.getName());

		ArrayList<Setting> settings = new ArrayList<Setting>();

		// Creation of CardId required from the host string in the page URL
		String host = null;
		CardId cardId = null;
		String[] splitText = queryString.split("/");

		// With fewer than three segments no host is found and cardId stays null; the null is still
		// appended at the end, and a port pair then throws in parsePort and is logged.
		if (splitText.length > 2) {
			host = splitText[2];

			if (host.contains(":")) {
				String[] temp = host.split(":");
				if (temp.length > 0) {
					host = temp[0];
					// 'host:' splits to a single element, because split drops trailing empty
					// strings, so no port is read in that case.
					if (temp.length > 1) {
						try {
							// Writes the shared static Settings.WEB_PORT, so any reader of it sees
							// the port of the most recently parsed URL; a non-numeric port is
							// logged and the host part is still used.
							Settings.WEB_PORT = Integer.parseInt(temp[1]);
						} catch (Exception e) {
							logger.log(Level.SEVERE, "Invalid web port = " + temp[1], e);
						}
					}
				}
			}

			try {
				// Resolves a host name to its IP text, which may mean a DNS lookup; a numeric
				// address comes back unchanged, and an unresolvable name falls through the empty
				// catch and is kept as typed.
				InetAddress inetAddress = InetAddress.getByName(host);
				host = inetAddress.getHostAddress();
			} catch (UnknownHostException e) {
			}
			logger.info("Decimator IP Address = " + host);
			cardId = new CardId(host);
		}


		// Query string parsing section
		int startIndex = queryString.indexOf(QUERY_STRING_SEPARATOR);
		if (startIndex != -1) {
			String parameterString = queryString.substring(startIndex + 1);

			StringTokenizer st = new StringTokenizer(parameterString, PARAMETER_DELIMITER);
			String token = null;
			String key = null;
			String value = null;
			int index = 0;

			while (st.hasMoreTokens()) {
				try {
					token = null;
					key = null;
					value = null;

					token = st.nextToken();
					index = token.indexOf(VALUE_SEPARATOR);
					key = token.substring(0, index);
					value = token.substring(index + 1);

					// Every helper sees every pair and ignores any key but its own, so a pair with
					// an unknown key adds nothing and raises no error.
					parseAttenuation(logger, settings, key, value);

					parseAutoAttenuation(logger, settings, key, value);

					parseAutoYAxis(logger, settings, key, value);

					parseDetectorMode(logger, settings, key, value);

					parseCaptureMode(logger, settings, key, value);

					parseCenterFrequency(logger, settings, key, value);

					parseDbPerDiv(logger, settings, key, value);

					parseHold(logger, settings, key, value);

					parseOptimization(logger, settings, key, value);

					parseFftLength(logger, settings, key, value);

					parseFftOverlap(logger, settings, key, value);

					parseFftWindow(logger, settings, key, value);

					parseReferenceSelect(logger, settings, key, value);

					parseNumAverages(logger, settings, key, value);

					parseRbw(logger, settings, key, value);

					parseReferenceLevel(logger, settings, key, value);

					parseSpan(logger, settings, key, value);

					parseSpectralInversion(logger, settings, key, value);

					parseSwitchPort(logger, settings, key, value);

					parseCrossPolSwitchPort(logger, settings, key, value);

					parseCrossPolMode(logger, settings, key, value);

					parseCrossPolPeakMode(logger, settings, key, value);

					parseColorScheme(logger, settings, key, value);

					// parsePort replaces the card id instead of appending, so a later port pair
					// overrides an earlier one; if it throws, cardId keeps its previous value.
					cardId = parsePort(cardId, key, value);

					parseVbw(logger, settings, key, value);

					parseVbwMode(logger, settings, key, value);

					parseOverviewMode(settings, key, value);

					parseSessionName(logger, settings, key, value);

					parseVirtualKeyboardMode(logger, settings, key, value);

				} catch (Exception e) {
					if (token != null) {
						logger.log(Level.SEVERE,
								"Unable to parse query string for " + token + ".  Ignoring.  " + e.getMessage(), e);
					} else {
						logger.log(Level.SEVERE,
								"Unable to parse query string.  Ignoring.  " + e.getMessage(),
								e);

					}
				}
			}
		}

		// Add the card id which was parsed from the host string and port parameter
		settings.add(cardId);

		// The list always ends with the card id, which is null when no host segment was found.
		return settings;
	}

	/**
	 * Takes no logger, so an unrecognised overview mode leaves no trace in the log.
	 */
	protected static void parseOverviewMode(ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.OVERVIEW_MODE.toString())) {
			if (value != null && !value.equals("")) {

				// Unlike the other enum parsers, a null result from convert is skipped rather
				// than logged.
				OverviewMode overviewMode = OverviewMode.convert(value);

				if (overviewMode != null) {
					settings.add(overviewMode);
				}

			}
		}

	}

	/**
	 * Enum-style parsers such as this one rely on convert returning null for unrecognised text;
	 * the constant named in the else branch serves only to produce the logged message, and nothing
	 * is added in that case.
	 */
	protected static void parseVbwMode(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.VBW_MODE.toString())) {
			if (value != null && !value.equals("")) {

				VbwMode vbwMode = VbwMode.convert(value);

				if (vbwMode != null) {
					settings.add(vbwMode);
				} else {
					logger.severe(VbwMode.AVERAGES.getErrorValidMessage(value));
				}

			}
		}

	}

	/**
	 * The value is read as hertz, so '3000' becomes Vbw(3000.0, HZ); the catch covers a
	 * non-numeric value and any exception from the Vbw constructor, and logs a message from a
	 * default-constructed Vbw.
	 */
	protected static void parseVbw(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.VBW.toString())) {
			if (value != null && !value.equals("")) {

				try {
					double sanitizedValue = Double.parseDouble(value);

					Vbw vbw = new Vbw(sanitizedValue, FrequencyUnit.HZ);

					settings.add(vbw);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new Vbw().getErrorValidMessage(value), e);
				}
			}
		}
	}

	/**
	 * Integer.parseInt runs before the empty check, so an empty or non-numeric value throws
	 * NumberFormatException out to the caller's per-token catch. A numeric port keeps the IP
	 * address of the current card id, which must be non-null here.
	 */
	protected static CardId parsePort(CardId cardId, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.PORT.toString())) {
			int port = Integer.parseInt(value);
			if (value != null && !value.equals("")) {
				cardId = new CardId(cardId.getIpAddress(), port);
			}
		}

		return cardId;
	}

	/**
	 * Same convert-or-log pattern as parseVbwMode, with NORMAL used only to build the message.
	 */
	protected static void parseColorScheme(Logger logger, ArrayList<Setting> settings, String key, String value) {


		if (key.equalsIgnoreCase(QueryStringKey.COLOR_SCHEME.toString())) {
			if (value != null && !value.equals("")) {

				ColorScheme colorScheme = ColorScheme.convert(value);

				if (colorScheme != null) {
					settings.add(colorScheme);
				} else {
					logger.severe(ColorScheme.NORMAL.getErrorValidMessage(value));
				}

			}
		}
	}

	/**
	 * Same convert-or-log pattern as parseVbwMode.
	 */
	protected static void parseCrossPolPeakMode(Logger logger, ArrayList<Setting> settings, String key, String value) {


		if (key.equalsIgnoreCase(QueryStringKey.CROSS_POL_PEAK_MARKER_MODE.toString())) {
			if (value != null && !value.equals("")) {

				CrossPolPeakMarkerMode crossPolPeakMarkerMode = CrossPolPeakMarkerMode.convert(value);

				if (crossPolPeakMarkerMode != null) {
					settings.add(crossPolPeakMarkerMode);
				} else {
					logger.severe(CrossPolPeakMarkerMode.PEAK_LOCK.getErrorValidMessage(value));
				}

			}
		}
	}

	/**
	 * Boolean.parseBoolean never throws: only 'true' in any letter case gives true, so 'yes' or
	 * '1' quietly become false, and the catch can only fire from the CrossPolMode constructor.
	 */
	protected static void parseCrossPolMode(Logger logger, ArrayList<Setting> settings, String key, String value) {


		if (key.equalsIgnoreCase(QueryStringKey.CROSS_POL_MODE.toString())) {
			if (value != null && !value.equals("")) {

				try {
					Boolean sanitizedValue = Boolean.parseBoolean(value);

					CrossPolMode crossPolMode = new CrossPolMode(sanitizedValue);

					settings.add(crossPolMode);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new CrossPolMode().getErrorValidMessage(value), e);
				}
			}
		}
	}

	/**
	 * Requires an integer, so '2.5' fails parseInt and is logged; merge re-appends this setting
	 * after the defaults.
	 */
	protected static void parseCrossPolSwitchPort(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.CROSS_POL_SWITCH_PORT.toString())) {
			if (value != null && !value.equals("")) {

				try {
					int sanitizedValue = Integer.parseInt(value);

					CrossPolSwitchPort crossPolSwitchPort = new CrossPolSwitchPort(sanitizedValue);

					settings.add(crossPolSwitchPort);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new CrossPolSwitchPort().getErrorValidMessage(value), e);
				}
			}
		}
	}

	/**
	 * Requires an integer, so '2.5' fails parseInt and is logged; merge re-appends this setting
	 * after the defaults.
	 */
	protected static void parseSwitchPort(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.SWITCH_PORT.toString())) {
			if (value != null && !value.equals("")) {

				try {
					int sanitizedValue = Integer.parseInt(value);

					SwitchPort switchPort = new SwitchPort(sanitizedValue);

					settings.add(switchPort);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new SwitchPort().getErrorValidMessage(value), e);
				}
			}
		}
	}

	/**
	 * As in parseCrossPolMode, any text other than 'true' in some letter case yields false rather
	 * than an error.
	 */
	protected static void parseSpectralInversion(Logger logger, ArrayList<Setting> settings, String key, String value) {
		if (key.equalsIgnoreCase(QueryStringKey.SPECTRAL_INVERSION.toString())) {
			if (value != null && !value.equals("")) {

				try {
					boolean sanitizedValue = Boolean.parseBoolean(value);

					SpectralInversion spectralInversion = new SpectralInversion(sanitizedValue);

					settings.add(spectralInversion);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new SpectralInversion().getErrorValidMessage(value), e);
				}
			}
		}
	}

	/**
	 * Span values are read as kilohertz, so '500' becomes Span(500.0, KHZ), unlike the hertz used
	 * for Rbw and Vbw.
	 */
	protected static void parseSpan(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.SPAN.toString())) {
			if (value != null && !value.equals("")) {

				try {
					double sanitizedValue = Double.parseDouble(value);

					Span span = new Span(sanitizedValue, FrequencyUnit.KHZ);

					settings.add(span);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new Span().getErrorValidMessage(value), e);
				}
			}
		}
	}

	/**
	 * The reference level takes a bare double with no unit argument.
	 */
	protected static void parseReferenceLevel(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.REF_LEVEL.toString())) {
			if (value != null && !value.equals("")) {

				try {
					double sanitizedValue = Double.parseDouble(value);

					ReferenceLevel referenceLevel = new ReferenceLevel(sanitizedValue);

					settings.add(referenceLevel);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new ReferenceLevel().getErrorValidMessage(value), e);
				}
			}
		}
	}

	/**
	 * Rbw values are read as hertz; Double.parseDouble also accepts '1e3', which gives 1000.0 Hz.
	 */
	protected static void parseRbw(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.RBW.toString())) {
			if (value != null && !value.equals("")) {

				try {
					double sanitizedValue = Double.parseDouble(value);

					Rbw rbw = new Rbw(sanitizedValue, FrequencyUnit.HZ);

					settings.add(rbw);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new Rbw().getErrorValidMessage(value), e);
				}
			}
		}
	}

	/**
	 * Builds through NumAverages.buildValid rather than a constructor; anything it throws is
	 * logged with the default instance's message.
	 */
	protected static void parseNumAverages(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.AVERAGES.toString())) {
			if (value != null && !value.equals("")) {

				try {
					int sanitizedValue = Integer.parseInt(value);

					NumAverages numAverages = NumAverages.buildValid(sanitizedValue);

					settings.add(numAverages);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new NumAverages().getErrorValidMessage(value), e);
				}

			}
		}
	}

	/**
	 * Same convert-or-log pattern as parseVbwMode.
	 */
	protected static void parseReferenceSelect(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.REFERENCE_SELECT.toString())) {
			if (value != null && !value.equals("")) {

				ReferenceSelect referenceSelect = ReferenceSelect.convert(value);

				if (referenceSelect != null) {
					settings.add(referenceSelect);
				} else {
					logger.severe(ReferenceSelect.INTERNAL.getErrorValidMessage(value));
				}

			}
		}
	}

	/**
	 * Same convert-or-log pattern as parseVbwMode.
	 */
	protected static void parseFftWindow(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.FFT_WINDOW.toString())) {
			if (value != null && !value.equals("")) {

				FftWindow fftWindow = FftWindow.convert(value);

				if (fftWindow != null) {
					settings.add(fftWindow);
				} else {
					logger.severe(FftWindow.BLACKMAN_HARRIS.getErrorValidMessage(value));
				}

			}
		}
	}

	/**
	 * Accepts fractional text such as '0.5', passed to FftOverlap without any unit conversion.
	 */
	protected static void parseFftOverlap(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.FFT_OVERLAP.toString())) {
			if (value != null && !value.equals("")) {

				try {
					double sanitizedValue = Double.parseDouble(value);

					FftOverlap fftOverlap = new FftOverlap(sanitizedValue);

					settings.add(fftOverlap);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new FftOverlap().getErrorValidMessage(value), e);
				}
			}
		}
	}

	/**
	 * Requires an integer, so '1024.0' fails parseInt and is logged.
	 */
	protected static void parseFftLength(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.FFT_LENGTH.toString())) {
			if (value != null && !value.equals("")) {

				try {
					int sanitizedValue = Integer.parseInt(value);

					FftLength fftLength = new FftLength(sanitizedValue);

					settings.add(fftLength);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new FftLength().getErrorValidMessage(value), e);
				}
			}
		}

	}

	/**
	 * Unlike the other enum-style parsers, the error message comes from a new Optimization
	 * instance rather than from a constant.
	 */
	protected static void parseOptimization(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.OPTIMIZATION.toString())) {
			if (value != null && !value.equals("")) {

				Optimization optimization = Optimization.convert(value);

				if (optimization != null) {
					settings.add(optimization);
				} else {
					logger.severe(new Optimization().getErrorValidMessage(value));
				}

			}
		}

	}

	/**
	 * Same convert-or-log pattern as parseVbwMode.
	 */
	protected static void parseHold(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.HOLD_MODE.toString())) {
			if (value != null && !value.equals("")) {

				HoldMode holdMode = HoldMode.convert(value);

				if (holdMode != null) {
					settings.add(holdMode);
				} else {
					logger.severe(HoldMode.NORMAL.getErrorValidMessage(value));
				}

			}
		}

	}

	/**
	 * Requires an integer, so '2.5' fails parseInt and is logged.
	 */
	protected static void parseDbPerDiv(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.DB_PER_DIV.toString())) {
			if (value != null && !value.equals("")) {

				try {
					int sanitizedValue = Integer.parseInt(value);

					DbPerDiv dbPerDiv = new DbPerDiv(sanitizedValue);

					settings.add(dbPerDiv);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new DbPerDiv().getErrorValidMessage(value), e);
				}
			}
		}
	}

	/**
	 * Center frequency is read as megahertz, so '1200.5' becomes CenterFrequency(1200.5, MHZ).
	 */
	protected static void parseCenterFrequency(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.FREQUENCY.toString())) {
			if (value != null && !value.equals("")) {

				try {
					double sanitizedValue = Double.parseDouble(value);

					CenterFrequency frequency = new CenterFrequency(sanitizedValue, FrequencyUnit.MHZ);

					settings.add(frequency);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new CenterFrequency().getErrorValidMessage(value), e);
				}
			}
		}
	}

	/**
	 * Same convert-or-log pattern as parseVbwMode, with STOPPED used only to build the message.
	 */
	protected static void parseCaptureMode(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.CAPTURE_MODE.toString())) {
			if (value != null && !value.equals("")) {

				CaptureMode captureMode = CaptureMode.convert(value);

				if (captureMode != null) {
					settings.add(captureMode);
				} else {
					logger.severe(CaptureMode.STOPPED.getErrorValidMessage(value));
				}

			}
		}

	}

	/**
	 * Same convert-or-log pattern as parseVbwMode.
	 */
	protected static void parseDetectorMode(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.DETECTOR_MODE.toString())) {
			if (value != null && !value.equals("")) {

				DetectorMode detectorMode = DetectorMode.convert(value);

				if (detectorMode != null) {
					settings.add(detectorMode);
				} else {
					logger.severe(DetectorMode.NORMAL.getErrorValidMessage(value));
				}

			}
		}
	}

	/**
	 * Any text other than 'true' in some letter case yields false; only the constructor can reach
	 * the catch.
	 */
	protected static void parseAutoYAxis(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.AUTO_YAXIS.toString())) {
			if (value != null && !value.equals("")) {
				try {
					boolean sanitizedValue = Boolean.parseBoolean(value);

					AutoYaxis autoYaxis = new AutoYaxis(sanitizedValue);

					settings.add(autoYaxis);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new AutoYaxis().getErrorValidMessage(value), e);
				}
			}
		}

	}

	/**
	 * Any text other than 'true' in some letter case yields false; only the constructor can reach
	 * the catch.
	 */
	protected static void parseAutoAttenuation(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.AUTO_ATTENUATION.toString())) {
			if (value != null && !value.equals("")) {
				try {
					boolean sanitizedValue = Boolean.parseBoolean(value);

					AutoAttenuation autoAttenuation = new AutoAttenuation(sanitizedValue);

					settings.add(autoAttenuation);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new AutoAttenuation().getErrorValidMessage(value), e);
				}
			}
		}

	}

	/**
	 * Fractional values such as '10.5' are accepted; a non-numeric value is logged and skipped.
	 */
	protected static void parseAttenuation(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.ATTENUATION.toString())) {
			if (value != null && !value.equals("")) {
				try {
					double sanitizedValue = Double.parseDouble(value);

					Attenuation attenuation = new Attenuation(sanitizedValue);

					settings.add(attenuation);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new Attenuation().getErrorValidMessage(value), e);
				}
			}
		}

	}

	/**
	 * The value is passed verbatim, keeping any '+' or '%xx' sequences from the URL.
	 */
	protected static void parseSessionName(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.SESSION_NAME.toString())) {
			if (value != null && !value.equals("")) {
				try {
					SessionName sessionName = new SessionName(value);

					settings.add(sessionName);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new SessionName().getErrorValidMessage(value), e);
				}
			}
		}

	}

	/**
	 * Any text other than 'true' in some letter case yields false; only the constructor can reach
	 * the catch.
	 */
	protected static void parseVirtualKeyboardMode(Logger logger, ArrayList<Setting> settings, String key, String value) {

		if (key.equalsIgnoreCase(QueryStringKey.VIRTUAL_KEYBOARD_MODE.toString())) {
			if (value != null && !value.equals("")) {

				try {
					Boolean sanitizedValue = Boolean.parseBoolean(value);

					VirtualKeyboardMode virtualKeyboardMode = new VirtualKeyboardMode(sanitizedValue);

					settings.add(virtualKeyboardMode);
				} catch (Exception e) {
					logger.log(Level.SEVERE, new VirtualKeyboardMode().getErrorValidMessage(value), e);
				}
			}
		}
	}

	/**
	 * Builds a new list in the order of defaultSettings: at each default's position it places
	 * every processed setting with the same key, so duplicates in processedSettings all survive,
	 * and falls back to the default only when none is accepted. Processed settings whose key has
	 * no default are dropped, apart from the switch-port entries appended at the end.
	 */
	public static List<Setting> merge(List<Setting> defaultSettings, List<Setting> processedSettings) {

		List<Setting> mergedSettings = new ArrayList<Setting>();

		for (Setting defaultSetting : defaultSettings) {

			boolean foundSetting = false;

			// Search for the setting in the processed settings
			for (Setting processedSetting : processedSettings) {
				if (processedSetting.getKey().equals(defaultSetting.getKey())) {
					// Only add if this isn't a card id setting
					// or the card id setting has a valid ip address
					if (processedSetting.getKey() == SettingKey.CARD_ID) {
						if (((CardId)processedSetting).getIpAddress().split("\\.").length == 4) {
							mergedSettings.add(processedSetting);
							foundSetting = true;
						}
					} else {
						mergedSettings.add(processedSetting);
						foundSetting = true;
					}
				}
			}

			// If we didn't find a match among the processed settings
			// we add the default setting
			if (!foundSetting) {
				// Also reached when the only match was a card id that failed the four-part test.
				mergedSettings.add(defaultSetting);
			}
		}

		// Always append the switch port settings from the processed settings
		for (Setting processedSetting : processedSettings) {
			// These entries are appended regardless of the first pass, so a switch port whose key
			// also appears in the defaults ends up in the list twice.
			if (processedSetting.getKey().equals(SettingKey.SWITCH_PORT) ||
				processedSetting.getKey().equals(SettingKey.CROSS_POL_SWITCH_PORT)) {
				mergedSettings.add(processedSetting);
			}
		}

		return mergedSettings;
	}
}

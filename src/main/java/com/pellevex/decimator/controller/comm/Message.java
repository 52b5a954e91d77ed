/*
 * Turns settings into the text lines sent to the card and turns the card's reply lines back into
 * settings. Every builder with fields goes through build, which joins the prefix, a colon and the
 * comma-separated fields; bare queries send only the prefix. Every parser starts with
 * parseMessageFields and then reads the fields by position, converting them with
 * Double.parseDouble, Integer.parseInt, Float.parseFloat or parseBoolean. Field order is the whole
 * contract, so a builder and the matching card reply must agree on it. The class holds no state
 * and only has static methods.
 */
package com.pellevex.decimator.controller.comm;

import com.pellevex.decimator.controller.CaptureTime;
import com.pellevex.decimator.controller.ConfigRbwSpectrum;
import com.pellevex.decimator.controller.ConfigRbwSpectrumResponse;
import com.pellevex.decimator.controller.ConfigTime;
import com.pellevex.decimator.controller.ConfigTimeResponse;
import com.pellevex.decimator.controller.ConfigVbwSpectrum;
import com.pellevex.decimator.controller.ConfigVbwSpectrumResponse;
import com.pellevex.decimator.controller.DecimatorConfiguration;
import com.pellevex.decimator.controller.DecimatorLimits;
import com.pellevex.decimator.controller.MaxCaptureTime;
import com.pellevex.decimator.model.settings.Attenuation;
import com.pellevex.decimator.model.settings.AttenuationRange;
import com.pellevex.decimator.model.settings.AutoAttenuation;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.DataFormat;
import com.pellevex.decimator.model.settings.DecimatorStatus;
import com.pellevex.decimator.model.settings.DetectorMode;
import com.pellevex.decimator.model.settings.MaxCenterFrequency;
import com.pellevex.decimator.model.settings.MaxDecimatorSpan;
import com.pellevex.decimator.model.settings.MaxSpan;
import com.pellevex.decimator.model.settings.MinCenterFrequency;
import com.pellevex.decimator.model.settings.MinSpan;
import com.pellevex.decimator.model.settings.NumAverages;
import com.pellevex.decimator.model.settings.Optimization;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.ReferenceSelect;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.SpectralInversion;
import com.pellevex.decimator.model.settings.SwitchCount;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.model.settings.SwitchPortNames;
import com.pellevex.decimator.model.settings.Vbw;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.product.LicensedFeatures;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the lines sent to the card and parses its replies. A line is a prefix (see MessageType),
 * optionally followed by a colon and comma-separated fields. Frequencies travel in Hz, times in
 * seconds, attenuation in dB, booleans as 1/0 and enumerations by their display names.
 */
public class Message {

    /**
     * No field may contain a comma or a colon, because parseMessageFields splits on both and a
     * stray separator would shift every later field.
     */
    private static final String FIELD_SEPARATOR = ",";
    private static final String PREFIX_SEPARATOR = ":";
    /**
     * Only "1" counts as true when parsing; "true", "2" or an empty field all read as false.
     */
    private static final String TRUE = "1";
    private static final String FALSE = "0";

    /**
     * The answer to a lock query: whether another user holds the card.
     */
    public enum LockResponse {
        UNLOCKED,
        LOCKED
    }

    /**
     * Static helpers only; the class is never instantiated.
     */
    private Message() {
    }

    /**
     * Splits the fields of a line: the text after the first colon, split on commas. For example
     * "getData:1001,0,4004" gives ["1001", "0", "4004"].
     *
     * @param message the received line
     *
     * @return the fields, or an empty array when the line has no colon
     */
    public static String[] parseMessageFields(String message) {
        // Only the first colon splits the line, so later colons stay in the fields: "a:b:c" gives
        // ["b:c"]. A line ending in a colon, such as "lock:", gives [""], which is one empty field
        // and not an empty array. String.split drops trailing empty fields, so "x:1,2,," gives
        // ["1", "2"].
        int index = message.indexOf(PREFIX_SEPARATOR);
        if (index < 0) {
            return new String[0];
        }
        return message.substring(index + 1).split(FIELD_SEPARATOR);
    }

    // ------------------------------ builders ------------------------------

    public static String buildAttenuationMsg(Attenuation attenuation) {
        return build(MessageType.ATTENUATION, format(attenuation.getValue()));
    }

    public static String buildCaptureTimeMsg() {
        // A query is the bare prefix with no colon; build would always append one.
        return MessageType.CAPTURE_TIME.getPrefix();
    }

    public static String buildConfigMsg(DecimatorConfiguration config) {
        // Three fields: spectral inversion, auto attenuation, reference select.
        // extractConfiguration reads them back in the same order.
        return build(MessageType.CONFIG,
                format(config.getSpectralInversion().getValue()),
                format(config.getAutoAttenuation().getValue()),
                config.getReferenceSelect().toString());
    }

    public static String buildConfigRbwSpectrumMsg(ConfigRbwSpectrum config) {
        // Seven fields: centre, span and RBW in Hz, window name, overlap, number of averages and
        // FFT length.
        return build(MessageType.CONFIG_RBW_SPEC,
                format(config.getCenterFrequency().getValueHz()),
                format(config.getSpan().getValueHz()),
                format(config.getRBW().getValueHz()),
                // The display names are the ConfigSpectrum.FFT_WINDOW_TYPE_* texts.
                config.getFftWindow().toString(),
                format(config.getFftOverlap().getValue()),
                String.valueOf(config.getNumAverages().getValue()),
                String.valueOf(config.getFftLength().getValue()));
    }

    public static String buildConfigVbwSpectrumMsg(ConfigVbwSpectrum config) {
        // Same layout as the RBW message, except that the VBW in Hz takes the sixth place, where
        // that message has the number of averages.
        return build(MessageType.CONFIG_VBW_SPEC,
                format(config.getCenterFrequency().getValueHz()),
                format(config.getSpan().getValueHz()),
                format(config.getRBW().getValueHz()),
                config.getFftWindow().toString(),
                format(config.getFftOverlap().getValue()),
                format(config.getVbw().getValueHz()),
                String.valueOf(config.getFftLength().getValue()));
    }

    public static String buildConfigTimeMsg(ConfigTime config) {
        // Four fields: centre and span in Hz, then block count and points per block as integers.
        return build(MessageType.CONFIG_TIME,
                format(config.getCenterFrequency().getValueHz()),
                format(config.getSpan().getValueHz()),
                String.valueOf(config.getNumBlocks()),
                String.valueOf(config.getPointsPerBlock().getValue()));
    }

    public static String buildDitheringMsg(Optimization optimization) {
        return build(MessageType.DITHERING, format(optimization.getValue()));
    }

    public static String buildGetDataForIqDataMsg() {
        // Carries only the data format field; unlike buildGetDataMsg it sends no detector mode.
        return build(MessageType.GET_DATA, DataFormat.IQ_DATA.toString());
    }

    /**
     * @param logDomain true for dBm values, false for linear (mW) values
     * @param normal    true for the normal detector, false for the peak detector
     */
    public static String buildGetDataMsg(boolean logDomain, boolean normal) {
        // Two fields, format first and detector second, so (true, false) sends the LOG_DOMAIN text
        // followed by the PEAK text.
        return build(MessageType.GET_DATA,
                (logDomain ? DataFormat.LOG_DOMAIN : DataFormat.LINEAR).toString(),
                (normal ? DetectorMode.NORMAL : DetectorMode.PEAK).toString());
    }

    public static String buildSetMaxCaptureTimeMsg(MaxCaptureTime maxCaptureTime) {
        return build(MessageType.SET_MAX_CAPTURE_TIME, format(maxCaptureTime.getTimeInSeconds()));
    }

    public static String buildSwitchPortMsg(SwitchPort switchPort) {
        return build(MessageType.SWITCH_PORT, String.valueOf(switchPort.getValue()));
    }

    /**
     * @param watch 1 to follow the lock holder's sweep, 0 to stop following it
     */
    public static String buildWatchSuperUserMsg(int watch) {
        // The value is sent unchecked, so any int goes out as given.
        return build(MessageType.WATCH_SUPERUSER, String.valueOf(watch));
    }

    // ------------------------------ parsers ------------------------------

    public static Attenuation extractAttenuation(String message) {
        // Each extractor reads its fields by position. A reply with too few fields throws
        // ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException;
        // neither is caught here.
        String[] fields = parseMessageFields(message);
        return new Attenuation(Double.parseDouble(fields[0]));
    }

    public static AttenuationRange extractAttenuationRange(String message) {
        String[] fields = parseMessageFields(message);
        return new AttenuationRange(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]),
                Double.parseDouble(fields[2]));
    }

    public static CaptureTime extractCaptureTime(String message) {
        String[] fields = parseMessageFields(message);
        return new CaptureTime(Float.parseFloat(fields[0]), Float.parseFloat(fields[1]));
    }

    /**
     * The fields after the RBW are the RBWs the card offers for this span; they become both the
     * response's list and the RBW's own list.
     */
    public static ConfigRbwSpectrumResponse extractConfigRbwSpectrum(String message) {
        String[] fields = parseMessageFields(message);
        ArrayList<Rbw> availableRbwList = new ArrayList<Rbw>();
        // Fields 0 to 2 are centre, span and RBW; every later field is an offered RBW. For example
        // "configRbwSpectrum:1000000000,2000000,1000,100,1000,10000" gives an RBW of 1000 Hz with
        // the offered list 100, 1000 and 10000 Hz.
        for (int i = 3; i < fields.length; i++) {
            availableRbwList.add(new Rbw(Double.parseDouble(fields[i]), FrequencyUnit.HZ, new ArrayList<Rbw>()));
        }
        return new ConfigRbwSpectrumResponse(
                new CenterFrequency(Double.parseDouble(fields[0]), FrequencyUnit.HZ),
                new Span(Double.parseDouble(fields[1]), FrequencyUnit.HZ),
                new Rbw(Double.parseDouble(fields[2]), FrequencyUnit.HZ, availableRbwList),
                availableRbwList);
    }

    public static ConfigVbwSpectrumResponse extractConfigVbwSpectrum(String message) {
        String[] fields = parseMessageFields(message);
        // The reply order is centre, span, RBW, VBW and then averages, which is not the order
        // buildConfigVbwSpectrumMsg sends.
        return new ConfigVbwSpectrumResponse(
                new CenterFrequency(Double.parseDouble(fields[0]), FrequencyUnit.HZ),
                new Span(Double.parseDouble(fields[1]), FrequencyUnit.HZ),
                new Rbw(Double.parseDouble(fields[2]), FrequencyUnit.HZ),
                new Vbw(Double.parseDouble(fields[3]), FrequencyUnit.HZ),
                new NumAverages(Integer.parseInt(fields[4])));
    }

    public static ConfigTimeResponse extractConfigTime(String message) {
        String[] fields = parseMessageFields(message);
        // The third field becomes a plain Frequency; the fourth must be an integer.
        return new ConfigTimeResponse(
                new CenterFrequency(Double.parseDouble(fields[0]), FrequencyUnit.HZ),
                new Span(Double.parseDouble(fields[1]), FrequencyUnit.HZ),
                new Frequency(Double.parseDouble(fields[2]), FrequencyUnit.HZ),
                Integer.parseInt(fields[3]));
    }

    public static DecimatorConfiguration extractConfiguration(String message) {
        String[] fields = parseMessageFields(message);
        return new DecimatorConfiguration(
                new SpectralInversion(parseBoolean(fields[0])),
                new AutoAttenuation(parseBoolean(fields[1])),
                ReferenceSelect.convert(fields[2]));
    }

    public static Optimization extractDithering(String message) {
        String[] fields = parseMessageFields(message);
        return new Optimization(parseBoolean(fields[0]));
    }

    /**
     * Parses "KEY=value" fields, KEY being a SettingKey name. Keys other than those listed here are
     * skipped.
     */
    public static List<Setting> extractGetState(String message) {
        // Keys are matched case-sensitively against the SettingKey constant names. Settings come
        // out in the order of the line, and a repeated key adds a second setting of that kind.
        // "getState:SPAN=2000000,FOO=1,ATTENUATION=10" gives a 2 MHz span and 10 dB attenuation.
        List<Setting> settings = new ArrayList<Setting>();
        for (String field : parseMessageFields(message)) {
            int index = field.indexOf('=');
            // A field without '=' cannot be split into key and value, so it is skipped.
            if (index < 0) {
                continue;
            }
            String key = field.substring(0, index);
            String value = field.substring(index + 1);
            if (key.equals(SettingKey.CENTER_FREQUENCY.name())) {
                settings.add(new CenterFrequency(Double.parseDouble(value), FrequencyUnit.HZ));
            } else if (key.equals(SettingKey.SPAN.name())) {
                settings.add(new Span(Double.parseDouble(value), FrequencyUnit.HZ));
            } else if (key.equals(SettingKey.RBW.name())) {
                settings.add(new Rbw(Double.parseDouble(value), FrequencyUnit.HZ));
            } else if (key.equals(SettingKey.VBW.name())) {
                settings.add(new Vbw(Double.parseDouble(value), FrequencyUnit.HZ));
            } else if (key.equals(SettingKey.NUM_AVERAGES.name())) {
                settings.add(new NumAverages(Integer.parseInt(value)));
            } else if (key.equals(SettingKey.ATTENUATION.name())) {
                settings.add(new Attenuation(Double.parseDouble(value)));
            }
        }
        return settings;
    }

    /**
     * Parses "name=1/0" fields into the feature map.
     */
    public static LicensedFeatures extractLicensedFeatures(String message) {
        HashMap<String, Boolean> features = new HashMap<String, Boolean>();
        for (String field : parseMessageFields(message)) {
            int index = field.indexOf('=');
            // Requiring an index above zero also skips a field that starts with '=' (an empty
            // name). A repeated name keeps its last value, because HashMap.put replaces the
            // earlier entry.
            if (index > 0) {
                features.put(field.substring(0, index), parseBoolean(field.substring(index + 1)));
            }
        }
        return new LicensedFeatures(features);
    }

    public static DecimatorLimits extractLimits(String message) {
        String[] fields = parseMessageFields(message);
        return new DecimatorLimits(
                new MinSpan(Double.parseDouble(fields[0]), FrequencyUnit.HZ),
                new MaxDecimatorSpan(Double.parseDouble(fields[1]), FrequencyUnit.HZ),
                new MaxSpan(Double.parseDouble(fields[2]), FrequencyUnit.HZ),
                new MinCenterFrequency(Double.parseDouble(fields[3]), FrequencyUnit.HZ),
                new MaxCenterFrequency(Double.parseDouble(fields[4]), FrequencyUnit.HZ));
    }

    /**
     * "lock:1,&lt;ip&gt;" means another user holds the card; "lock:0" means nobody does.
     */
    public static LockResponse extractLock(String message) {
        String[] fields = parseMessageFields(message);
        // Only the first field decides; the address after it is not read. A bare "lock" has no
        // fields and so reads as UNLOCKED.
        return (fields.length > 0 && parseBoolean(fields[0])) ? LockResponse.LOCKED : LockResponse.UNLOCKED;
    }

    public static MaxCaptureTime extractSetMaxCaptureTime(String message) {
        String[] fields = parseMessageFields(message);
        return new MaxCaptureTime(Float.parseFloat(fields[0]));
    }

    public static DecimatorStatus extractStatus(String message) {
        String[] fields = parseMessageFields(message);
        // Thirteen fields, indices 0 to 12; fields 0, 1, 5 and 6 stay as text, and fields 2 and 3
        // are 1/0 flags.
        return new DecimatorStatus(fields[0], fields[1], parseBoolean(fields[2]), parseBoolean(fields[3]),
                Double.parseDouble(fields[4]), fields[5], fields[6], Integer.parseInt(fields[7]),
                Double.parseDouble(fields[8]), Double.parseDouble(fields[9]), Double.parseDouble(fields[10]),
                Double.parseDouble(fields[11]), Double.parseDouble(fields[12]));
    }

    public static SwitchCount extractSwitchCount(String message) {
        String[] fields = parseMessageFields(message);
        return new SwitchCount(Integer.parseInt(fields[0]));
    }

    public static SwitchPort extractSwitchPort(String message) {
        String[] fields = parseMessageFields(message);
        return new SwitchPort(Integer.parseInt(fields[0]));
    }

    /**
     * The names are listed in port order, so the first is port 1.
     */
    public static SwitchPortNames extractSwitchPortNames(String message) {
        String[] fields = parseMessageFields(message);
        HashMap<Integer, String> names = new HashMap<Integer, String>();
        // Port numbers start at 1: "getSwitchPortNameList:A,B" maps 1 to A and 2 to B.
        for (int i = 0; i < fields.length; i++) {
            names.put(i + 1, fields[i]);
        }
        return new SwitchPortNames(names);
    }

    // ------------------------------ helpers ------------------------------

    private static String build(MessageType type, String... fields) {
        // Always appends the colon, even when no fields are passed, so bare queries must use
        // getPrefix directly.
        return type.getPrefix() + PREFIX_SEPARATOR + String.join(FIELD_SEPARATOR, fields);
    }

    /**
     * A plain decimal with no exponent or grouping, e.g. 1.0E9 gives "1000000000".
     */
    private static String format(double value) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 stays "0.1". stripTrailingZeros
        // turns 1.0E9 into 1E+9, and toPlainString then writes "1000000000"; -60.0 becomes "-60".
        // NaN or an infinite value makes BigDecimal throw NumberFormatException.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * A float is written through its own shortest text, so 7.9f gives "7.9".
     */
    private static String format(float value) {
        // Widening 7.9f to double would yield 7.900000095367431640625. Reading the float's own
        // text keeps "7.9".
        return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
    }

    private static String format(boolean value) {
        return value ? TRUE : FALSE;
    }

    private static boolean parseBoolean(String field) {
        // trim lets "1 " or "1\r" read as true.
        return TRUE.equals(field.trim());
    }
}

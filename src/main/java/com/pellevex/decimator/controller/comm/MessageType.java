package com.pellevex.decimator.controller.comm;

/**
 * The kinds of line exchanged with the card, each named by the prefix that starts its line. A
 * query is the bare prefix; a set, a reply and a data header carry fields after a colon.
 */
public enum MessageType {

    /**
     * The prefix strings are what travels on the line; the constant names can change, but the
     * strings must not.
     */
    CONNECTED("connected"),
    DISCONNECT("disconnect"),
    RECOVER("recover"),
    ERROR("error"),
    PING("ping"),
    /**
     * Sent as "reset:soft".
     */
    RESET("reset"),
    STATUS("status"),
    GET_LICENSED_FEATURES("getLicensedFeatures"),
    GET_LIMITS("getLimits"),
    GET_ATTENUATION_RANGE("getAttenuationRange"),
    GET_ATTENUATION("getAttenuation"),
    /**
     * Sets the attenuation; GET_ATTENUATION queries it.
     */
    ATTENUATION("attenuation"),
    GET_CONFIG("getConfig"),
    /**
     * The reply is "lock:1,<ip>" or "lock:0", read by Message.extractLock.
     */
    LOCK("lock"),
    /**
     * Carries a single 1 or 0 field.
     */
    WATCH_SUPERUSER("watchSuperUser"),
    GET_STATE("getState"),
    /**
     * A leading part of the spectrum config prefixes, so replies are tested against it last.
     */
    CONFIG("config"),
    CONFIG_RBW_SPEC("configRbwSpectrum"),
    CONFIG_VBW_SPEC("configVbwSpectrum"),
    CONFIG_TIME("configTime"),
    /**
     * Queried bare; SET_MAX_CAPTURE_TIME below sets the limit.
     */
    CAPTURE_TIME("captureTime"),
    SET_MAX_CAPTURE_TIME("setMaxCaptureTime"),
    START_CAPTURE("startCapture"),
    START_CONTINUOUS("startContinuous"),
    STOP_CONTINUOUS_ABORT("stopContinuousAbort"),
    /**
     * Sent with the IQ format alone, or with a format and a detector.
     */
    GET_DATA("getData"),
    DITHERING("dithering"),
    SWITCH_COUNT("switchCount"),
    SWITCH_PORT("switchPort"),
    GET_SWITCH_PORT("getSwitchPort"),
    GET_SWITCH_PORT_NAME_LIST("getSwitchPortNameList");

    private final String _prefix;

    private MessageType(String prefix) {
        _prefix = prefix;
    }

    /**
     * @return the text that starts every line of this kind
     */
    public String getPrefix() {
        return _prefix;
    }
}

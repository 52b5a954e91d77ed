/*
 * Checks that the presence-of-a-carrier analysis passes a trace whose 60 dB peak-to-floor
 * difference reaches the threshold parameter, and fails it once the threshold is higher. One
 * analysis object runs the same four-point trace three times, before and after new thresholds are
 * set, and its status, last value and threshold lines are read after each run.
 */
package com.pellevex.decimator.model.carriermonitor.measurement.analysis.presenceofacarrier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameterType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.FrequencyUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Each run is given a later Date, so the three executions form a sequence on the same analysis.
 */
class PresenceOfACarrierAnalysisTest {

    /** A peak at -40 dBm over a -100 dBm noise floor: 60 dB. */
    private static final Trace CARRIER = new Trace(new float[] {-100f, -90f, -40f, -95f}, 4, 0,
            new CenterFrequency(1, FrequencyUnit.MHZ), new Span(3, FrequencyUnit.KHZ), new Rbw(1, FrequencyUnit.KHZ), null);

    @Test
    void testPeakAboveTheNoiseFloorPassesFromTheThresholdOn() {
        new CarrierMonitorModel().clear();
        PresenceOfACarrierAnalysis analysis = new PresenceOfACarrierAnalysis();
        // With no parameters set yet, the default threshold lets the 60 dB difference (-40 minus
        // -100) pass.
        assertEquals(AnalysisStatus.PASS, analysis.execute(CARRIER, null, new Date(1)).getAnalysisStatus());
        assertEquals(60.0, (Double) analysis.getAnalysisResult().getLastValue(), 1e-9);

        // A threshold equal to the measured 60 dB still passes, so the comparison includes the
        // boundary.
        analysis.setAnalysisParameters(threshold(60.0));
        assertEquals(AnalysisStatus.PASS, analysis.execute(CARRIER, null, new Date(2)).getAnalysisStatus());
        // Half a dB above the measured difference fails.
        analysis.setAnalysisParameters(threshold(60.5));
        assertEquals(AnalysisStatus.FAIL, analysis.execute(CARRIER, null, new Date(3)).getAnalysisStatus());
        // The threshold lines hold just the one current threshold, not the earlier ones.
        assertEquals(Arrays.asList(60.5), analysis.getThresholdLines());
    }

    /**
     * Builds a mutable list holding one DOUBLE parameter in dB, keyed by the analysis's NAME and
     * THRESHOLD constants, as setAnalysisParameters takes it.
     */
    private static ArrayList<AnalysisParameter> threshold(double threshold) {
        return new ArrayList<AnalysisParameter>(Arrays.asList(new AnalysisParameter(PresenceOfACarrierAnalysis.NAME,
                PresenceOfACarrierAnalysis.THRESHOLD, false, threshold, null, AnalysisParameterType.DOUBLE, "dB")));
    }
}

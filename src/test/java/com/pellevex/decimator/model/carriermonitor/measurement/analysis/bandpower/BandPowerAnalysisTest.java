/*
 * Runs one band power analysis repeatedly on a fixed trace that measures 10 dBm and checks how its
 * status follows the thresholds. Thresholds come from shared defaults unless a parameter overrides
 * them, and a value exactly on either threshold passes. Each result is stored under the date
 * passed to execute, so statuses can be looked up by date afterwards. Defaults are reset to the
 * built-in ones before and after the test, because a changed default affects every analysis.
 */
package com.pellevex.decimator.model.carriermonitor.measurement.analysis.bandpower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameterType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisResult;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisStatus;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.FrequencyUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BandPowerAnalysisTest {

    /** Ten 0 dBm points 1 kHz apart with a 1 kHz RBW: 10 dBm in the band. */
    private static final Trace TEN_DBM = new Trace(new float[10], 10, 0, new CenterFrequency(1, FrequencyUnit.MHZ),
            new Span(9, FrequencyUnit.KHZ), new Rbw(1, FrequencyUnit.KHZ), null);

    /** The defaults are shared by every analysis: back to the built-in ones. */
    @AfterEach
    void resetDefaults() {
        new CarrierMonitorModel().clear();
    }

    @Test
    void testStatusFollowsTheEffectiveThresholdsInclusively() {
        // Resetting again at the start means a default changed before this test ran cannot affect
        // it.
        new CarrierMonitorModel().clear();
        BandPowerAnalysis analysis = new BandPowerAnalysis();

        // Defaults -60 and 0 dBm: 10 dBm is above the upper threshold.
        assertEquals(AnalysisStatus.FAIL, execute(analysis, 1).getAnalysisStatus());
        assertEquals(10.0, (Double) analysis.getAnalysisResult().getLastValue(), 1e-9);

        // A changed default applies to parameters that use it; the value on the threshold passes.
        AnalysisParameter.setDefaultValue(BandPowerAnalysis.NAME, BandPowerAnalysis.UPPER_THRESHOLD, 10.0);
        // With the upper threshold now 10 dBm and a measured value of exactly 10 dBm, the value on
        // the threshold still passes.
        assertEquals(AnalysisStatus.PASS, execute(analysis, 2).getAnalysisStatus());
        assertEquals(Arrays.asList(-60.0, 10.0), analysis.getThresholdLines());

        // An override wins over the default.
        analysis.setAnalysisParameters(parameters(10.0));
        // An overridden lower threshold of 10.0 passes because 10 ≥ 10. At 10.01 the 10 dBm value
        // falls below it and fails, while the upper threshold stays on its changed default of 10.
        assertEquals(AnalysisStatus.PASS, execute(analysis, 3).getAnalysisStatus());
        analysis.setAnalysisParameters(parameters(10.01));
        assertEquals(AnalysisStatus.FAIL, execute(analysis, 4).getAnalysisStatus());

        // The runs used times 1 to 4 ms. Time 0 was never executed, so its status is UNKNOWN,
        // while times 3 and 4 return the statuses recorded at those runs.
        assertEquals(AnalysisStatus.UNKNOWN, analysis.getAnalysisStatus(new Date(0)));
        assertEquals(AnalysisStatus.PASS, analysis.getAnalysisStatus(new Date(3)));
        assertEquals(AnalysisStatus.FAIL, analysis.getAnalysisStatus(new Date(4)));
        // The last run failed, so the simple text report contains Fail.
        assertTrue(analysis.getSimpleTextEmailReport().contains("Fail"));
    }

    /**
     * Every run uses the same trace and null as the second argument; only the date changes, and it
     * keys the stored result.
     */
    private static AnalysisResult execute(BandPowerAnalysis analysis, long time) {
        return analysis.execute(TEN_DBM, null, new Date(time));
    }

    /** Lower threshold overridden, upper threshold on its default. */
    private static ArrayList<AnalysisParameter> parameters(double lowerThreshold) {
        return new ArrayList<AnalysisParameter>(Arrays.asList(
                new AnalysisParameter(BandPowerAnalysis.NAME, BandPowerAnalysis.LOWER_THRESHOLD, false, lowerThreshold,
                        null, AnalysisParameterType.DOUBLE, "dBm"),
                new AnalysisParameter(BandPowerAnalysis.NAME, BandPowerAnalysis.UPPER_THRESHOLD, true, 0.0,
                        null, AnalysisParameterType.DOUBLE, "dBm")));
    }
}

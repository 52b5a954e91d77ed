/*
 * Static factories for the carrier monitor cards. The analyses and notifications builders just
 * construct their cards, while buildStateCard renders settings as an HTML table in a single label.
 */
package com.pellevex.decimator.view.carriermonitor.cards;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CardBuilder {

    public static AnalysisCard buildAnalysesCard(DecimatorModel decimatorModel, Measurement measurement) {
        AnalysisCard ac = new AnalysisCard(decimatorModel, measurement);
        return ac;
    }

    public static NotificationsCard buildNotificationsCard(Measurement measurement) {
        NotificationsCard nc = new NotificationsCard(measurement);
        return nc;
    }

    /**
     * Builds a new Settings from the given ones and forces CaptureMode.SINGLE. When a model is
     * given it also replaces RBW with the model's actual RBW, so the table shows these values
     * instead of the passed ones; a null model keeps the passed RBW.
     */
    public static JPanel buildStateCard(DecimatorModel decimatorModel, Settings stateMeasurementSettings) {
        JPanel stateCard = new JPanel();
        stateCard.setLayout(new BorderLayout());
        Settings settings = new Settings(stateMeasurementSettings);
        settings.setSetting(CaptureMode.SINGLE, false);
        if (decimatorModel != null) {
            settings.setSetting((Rbw) decimatorModel.getActualSettings().getSetting(SettingKey.RBW), false);
        }
        String html = settings.toHtmlTable();
        JLabel label = new JLabel(html);
        label.setOpaque(true);
        label.setBackground(new Color(0, 0, 0, 0));
        stateCard.add(label, BorderLayout.CENTER);
        return stateCard;
    }
}

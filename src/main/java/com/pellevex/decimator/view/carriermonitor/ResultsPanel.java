/*
 * Builds one ResultPanel per analysis of a measurement, taken from each analysis with a fully
 * transparent background color and the shared "now" label, and stacks them in rows of one grid.
 * The panels are kept in a list in the same order, and each Trending call is forwarded to every
 * panel in that order.
 */
package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel stacks one ResultPanel per analysis of a measurement vertically.
 * 
 * 
 */
public class ResultsPanel extends JPanel implements Trending {
    private static final long serialVersionUID = 1L;
    private final Measurement m;
    private ArrayList<ResultPanel> list = new ArrayList<ResultPanel>();

	public ResultsPanel(Measurement m, JLabel now) {
		super();
        this.m = m;

        setLayout(new GridBagLayout());
        setOpaque(false); // Make this panel transparent

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        
        /*
         * Iterate through each Analysis object calling
         * getAnalysisResultPanel() on each.
         */
        ArrayList<Analysis> list2 = m.getAnalyses();
        // A measurement with no analyses produces an empty panel, and the loop body, including its
        // division by the list size, never runs.
        for (Analysis a : list2) {
            ResultPanel resultPanel = a.getAnalysisResultPanel(
                    new Color(0, 0, 0, 0), now);

            resultPanel.setOpaque(false); // Make this panel transparent

            // gridy starts at GridBagConstraints.RELATIVE (-1), so the first panel lands in row 0,
            // the next in row 1, and so on.
            gridBagConstraints.gridy++;
            gridBagConstraints.insets = new Insets(2, 5, 2, 5);
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.NORTH;
            gridBagConstraints.weightx = 1;
            // Splits the spare height equally; for example, 4 analyses give each row a weight of
            // 0.25.
            gridBagConstraints.weighty = 1 / new Double(list2.size());;

            add(resultPanel, gridBagConstraints);

            list.add(resultPanel);
        }
	}

    public ArrayList<ResultPanel> getResultPanelList() {
        return list;
    }
    
    public Measurement getMeasurement() {
        return m;
    }

    @Override
    public void loadAnotherDay(DecimatorModel decimatorModel, File folder, Date now) {
        for (ResultPanel resultPanel : list) {
            resultPanel.loadAnotherDay(decimatorModel, folder, now);
        }
    }

    @Override
    public void zoomIn() {
        for (ResultPanel resultPanel : list) {
            resultPanel.zoomIn();
        }
    }

    @Override
    public void zoomExtents() {
        for (ResultPanel resultPanel : list) {
            resultPanel.zoomExtents();
        }
    }

}

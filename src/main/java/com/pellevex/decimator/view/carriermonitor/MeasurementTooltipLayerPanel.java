/*
 * Builds the tooltip overlay for one measurement: a translucent rounded panel with a
 * status-coloured title, a close label and a combo box that swaps between four cards (results,
 * analyses, notifications, state). The constructor builds every card up front and stores them in a
 * map keyed by the same strings the combo box lists. The item listener looks cards up in that map
 * and replaces whichever card is in the shown slot. The static builders add Apply, Recall and
 * Capture buttons whose handlers write back into the Measurement and the model; the Apply and
 * Recall handlers first stop the carrier monitor player on a background thread and wait for it.
 */
package com.pellevex.decimator.view.carriermonitor;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.measurement.EmailNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.SnmpNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.HoldMode;
import com.pellevex.decimator.model.settings.MaxSpan;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.view.carriermonitor.cards.AnalysisCard;
import com.pellevex.decimator.view.carriermonitor.cards.CardBuilder;
import com.pellevex.decimator.view.carriermonitor.cards.NotificationsCard;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MeasurementTooltipLayerPanel extends JPanel
{
	private static final long serialVersionUID = -1776878001836798604L;

	protected DecimatorModel _decimatorModel;
	private DecimatorPanel _decimatorPanel;
	
	protected ToolTipPanel _centerPanel = new ToolTipPanel();
	/**
	 * The card currently added to _centerPanel; the item listener removes it before adding the
	 * next, so only one card sits under the selector at a time.
	 */
	private JPanel _cardShown = null;
	protected JLabel _titleLabel = new JLabel();
	protected JLabel _xLabel = new JLabel("X ");

	/**
	 * Each string must equal the key put into cardMap for that card, because the item listener
	 * looks cards up by the selected string.
	 */
	private String[] _comboBoxItems =
	{ 	MeasurementCardName.RESULTS.toString(),
		MeasurementCardName.ANALYSES.toString(),
		MeasurementCardName.NOTIFICATIONS.toString(),
		MeasurementCardName.STATE.toString()
	};

	private JComboBox _cb = new JComboBox(_comboBoxItems);

	public MeasurementTooltipLayerPanel(
		final DecimatorModel decimatorModel,
		final Measurement measurement,
		final DecimatorPanel decimatorPanel,
		final Decimator decimator)
	{
		super();

		this.setLayout(new GridBagLayout());
		
		_cb.setRenderer(new MeasurementCardNameListCellRenderer());

		_decimatorPanel = decimatorPanel;
		_decimatorModel = decimatorModel;
		
		// Captured once here and handed to the state card, so Recall sends its settings for this
		// panel's session.
		SessionId sessionId = _decimatorPanel.getSessionId();

		GridBagConstraints gbc = new GridBagConstraints();

		_centerPanel.setOpaque(false);
		_centerPanel.setLayout(new GridBagLayout());

		// The center panel
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weighty = 1;
		gbc.weightx = 1;
		// The 70-pixel bottom inset with a south-west anchor keeps the rounded panel in the lower
		// left of the layer, lifted off the bottom edge.
		gbc.insets = new Insets(0, 0, 70, 0);
		gbc.anchor = GridBagConstraints.SOUTHWEST;

		this.add(_centerPanel, gbc);

		// The labels at the top of the center panel.
		GridBagConstraints gbcLabels = new GridBagConstraints();

		_titleLabel.setText(measurement.getName());
		_titleLabel.setOpaque(true);
		// Title and close label both take the measurement's overall status colour, read once at
		// construction.
		_titleLabel.setBackground(measurement.getOverallStatus().getColor());
		_titleLabel.setForeground(Color.BLACK);

		gbcLabels.gridx = 0;
		gbcLabels.gridy = 0;
		gbcLabels.gridwidth = 1;
		gbcLabels.gridheight = 1;
		gbcLabels.insets = new Insets(15, 10, 0, 0);
		gbcLabels.fill = GridBagConstraints.HORIZONTAL;

		_centerPanel.add(_titleLabel, gbcLabels);

		_xLabel.setOpaque(true);
		_xLabel.setBackground(measurement.getOverallStatus().getColor());
		_xLabel.setForeground(Color.BLACK);
		_xLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		gbcLabels.gridx = 1;
		gbcLabels.gridy = 0;
		gbcLabels.gridwidth = 1;
		gbcLabels.gridheight = 1;
		gbcLabels.insets = new Insets(15, 0, 0, 10);
		gbcLabels.fill = GridBagConstraints.HORIZONTAL;

		_centerPanel.add(_xLabel, gbcLabels);

		// Only mouseClicked acts: clicking the "X" hides the whole tooltip layer through the
		// screen panel; the other callbacks stay empty because MouseListener requires them.
		_xLabel.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Hides the tooltip layer.
				_decimatorPanel.getScreenPanel().getLayeredGridPanel().hideTooltipLayer();
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
			}
		});

		// A list of the cards to show in the selector, in a map.
		final HashMap<String, JPanel> cardMap = new HashMap<String, JPanel>();

		// The selector for the cards.
		_cb.setEditable(false);

		gbcLabels.gridy++;
		gbcLabels.gridx = 0;
		gbcLabels.gridwidth = 2;
		gbcLabels.gridheight = 1;
		gbcLabels.insets = new Insets(5, 5, 0, 5);
		gbcLabels.anchor = GridBagConstraints.WEST;
		gbcLabels.fill = GridBagConstraints.BOTH;

		_centerPanel.add(_cb, gbcLabels);

		_cb.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// Removing the previous card first keeps the card slot to a single card.
				if(_cardShown != null)
				{
					_centerPanel.remove(_cardShown);
				}

				// No state check is made, so both the DESELECTED event for the old item and the
				// SELECTED event for the new one run this code; JComboBox sends the SELECTED event
				// second, so the card for the newly chosen name is the one left in place.
				String measurementCardName = (String)e.getItem();

				JPanel newCard = (JPanel)cardMap.get(measurementCardName);

				GridBagConstraints gbc = new GridBagConstraints();

				// Row 3 is below the title (row 0) and selector (row 1); the constructor's first
				// card sits in row 2, which is empty once that card is removed, so either row
				// places the card directly under the selector.
				gbc.gridy = 3;
				gbc.gridx = 0;
				gbc.gridwidth = 2;
				gbc.gridheight = 1;
				gbc.weightx = 1;
				gbc.weighty = 1;
				gbc.insets = new Insets(5, 5, 15, 5);
				gbc.anchor = GridBagConstraints.WEST;
				gbc.fill = GridBagConstraints.BOTH;

				_centerPanel.add(newCard, gbc);

				_cardShown = newCard;

				// Refresh the layout with the new card.
				_cardShown.invalidate();
				_cardShown.revalidate();
				_cardShown.repaint();

				_centerPanel.invalidate();
				_centerPanel.revalidate();
				_centerPanel.repaint();
			}
		});
		
		// Only the results card gets a fixed 600 by 300 size, and it is the card shown first; null
		// passes no summary message label to ResultsPanel.
		JPanel resultsPanel = buildResultCard(measurement, 600, 300, null);
		
		AnalysisCard analysesPanel = buildAnalysesCard(measurement, decimator, decimatorModel, decimatorPanel);
		analysesPanel.setOpaque(false);

		NotificationsCard notificationsPanel = buildNotificationsCard(measurement, decimator, decimatorModel, decimatorPanel);
		notificationsPanel.setOpaque(false);

		// The combo box and the card map go to the state card so its Capture button can rebuild
		// that card and swap it in.
		JPanel statePanel = buildStateCard(measurement, 
				measurement.getSettings(),
				decimator, 
				decimatorModel, 
				decimatorPanel, 
				sessionId, 
				cardMap,
				_cb);
		statePanel.setOpaque(false);
		
		cardMap.put(MeasurementCardName.RESULTS.toString(), resultsPanel);
		cardMap.put(MeasurementCardName.ANALYSES.toString(), analysesPanel);
		cardMap.put(MeasurementCardName.NOTIFICATIONS.toString(), notificationsPanel);
		cardMap.put(MeasurementCardName.STATE.toString(), statePanel);

		gbcLabels.gridy++;
		gbcLabels.gridx = 0;
		gbcLabels.gridwidth = 2;
		gbcLabels.gridheight = 1;
		gbcLabels.weightx = 1;
		gbcLabels.weighty = 1;
		gbcLabels.insets = new Insets(5, 5, 15, 5);
		gbcLabels.anchor = GridBagConstraints.CENTER;
		gbcLabels.fill = GridBagConstraints.BOTH;

		// Added directly rather than through a selection event: the combo box starts on its first
		// item, RESULTS, and no event fires for that initial selection.
		_centerPanel.add(resultsPanel, gbcLabels);

		// Recording it lets the first selection change remove it.
		_cardShown = resultsPanel;
	}

	/**
	 * Returns null when the combo box has no selection; otherwise maps the selected string back
	 * through MeasurementCardName.convert.
	 */
	public MeasurementCardName getSelectedMeasurementCard()
	{
		MeasurementCardName ret = null;
		
		Object obj = _cb.getSelectedItem();
		if(obj != null)
		{
			ret = MeasurementCardName.convert(obj.toString());
		}
		
		return ret;
	}
	
	/**
	 * Null is ignored; a different name fires the item listener and swaps the shown card, while
	 * re-selecting the current name fires no event.
	 */
	public void setSelectedMeasurementCard(MeasurementCardName measurementCardName)
	{
		if(measurementCardName != null)
		{
			_cb.setSelectedItem(measurementCardName.toString());
		}
	}

	public static ResultsPanel buildResultCard(Measurement measurement,
			JLabel resultsPanelSummaryMessage)
	{
		return new ResultsPanel(measurement, resultsPanelSummaryMessage);
	}
	/**
	 * Sets both preferred and minimum size, so GridBagLayout does not shrink the card below width
	 * by height when space is short.
	 */
	public static JPanel buildResultCard(Measurement measurement,
			int width,
			int height,
			JLabel resultsPanelSummaryMessage)
	{
		JPanel panel = buildResultCard(measurement, resultsPanelSummaryMessage);
		
		panel.setPreferredSize(new Dimension(width, height));
		panel.setMinimumSize(new Dimension(width, height));
		
		return panel;
	}
	
	/**
	 * Wraps the analysis card from CardBuilder with an Apply button that validates the override
	 * inputs and, only when they pass, writes the override and the analysis list back into the
	 * measurement.
	 */
	public static AnalysisCard buildAnalysesCard (Measurement measurement, 
			Decimator decimator,
			DecimatorModel decimatorModel, 
			DecimatorPanel decimatorPanel)
	{
		final AnalysisCard analysisCard =
				CardBuilder.buildAnalysesCard(decimatorModel, measurement);
		
		JPanel applyButtonPanel = new JPanel();
		applyButtonPanel.setOpaque(false);
		applyButtonPanel.setLayout(new BoxLayout(applyButtonPanel, BoxLayout.X_AXIS));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		// The Apply row goes below one row per available analysis, and one more row is skipped on
		// firmware below 3.0, the same threshold at which the validator checks the override
		// fields. Example: 4 available analyses on firmware 2.5 put the button in row 5; on 3.0 it
		// goes in row 4.
		int gridy = decimatorModel.getCarrierMonitorModel().getAvailableAnalyses().size();
		if(OverrideCarrierBandwidthValidator.getFirmwareVersion(decimatorModel) < 3.0)
		{
			gridy++;
		}
		
		gbc.gridy = gridy;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5,  0, 5, 0);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		analysisCard.add(applyButtonPanel, gbc);
		
		JButton applyButton = new JButton("Apply");
		applyButtonPanel.add(applyButton);
		
		applyButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				OverrideCarrierBandwidthData overrideCarrierBandwidthData =
						analysisCard.validateOverrideCarrierBandwidthData();
				
				// When validation fails the handler returns without touching the measurement.
				if(overrideCarrierBandwidthData.isValid())
				{
					// The work runs on a new thread so stopAndWait and the edits after it do not
					// hold up the Swing event thread; the player is stopped before any measurement
					// field changes.
					new Thread()
					{
						@Override
						public void run()
						{
							decimatorPanel.getCarrierMonitorPlayer().stopAndWait();
							
							measurement.setOverrideSpan(overrideCarrierBandwidthData.isOverrideSpan());
							measurement.setCarrierBandwidthOverride(overrideCarrierBandwidthData.getCarrierBandwidth());
							
							ArrayList<Analysis> analysisList = analysisCard.getAnalysisList();
							// Merge by name: card entries the measurement lacks are added, and
							// matching ones only take the new parameters.
							for(Analysis analysisToBeChanged : analysisList)
							{
								Analysis analysis = measurement.getAnalysis(analysisToBeChanged.getName());
								
								if(analysis == null)
								{
									// Then this is new.
									measurement.addAnalysis(analysisToBeChanged);
								}
								else
								{
									// Then just change the parameters.
									analysis.setAnalysisParameters(analysisToBeChanged.getAnalysisParameters());
								}
							}
							
							// Second pass removes analyses the card no longer lists; names are
							// gathered first so removeAnalysis is not called while getAnalyses()
							// is being iterated. Example: measurement has A and B, card lists B
							// and C: C is added, B updated, A removed.
							ArrayList<String> analysisNamesToRemove = new ArrayList<String>();
							
							for(Analysis tmpAnalysis : measurement.getAnalyses())
							{
								boolean remove = true;
								String name = tmpAnalysis.getName();
								
								for(Analysis analysisToBeChanged : analysisList)
								{
									if(analysisToBeChanged.getName().equals(name))
									{
										remove = false;
									}
								}
								
								if(remove)
								{
									analysisNamesToRemove.add(name);
								}
							}
							
							for(String name : analysisNamesToRemove)
							{
								measurement.removeAnalysis(name);
							}
						}
					}.start();						
				}
			}
		});
		
		return analysisCard;
	}


	/**
	 * Notifications card with an Apply button that copies the chosen email and SNMP notification
	 * types into the measurement after stopping the player on a background thread; unlike the
	 * analyses card, no validation step comes first.
	 */
	public static NotificationsCard buildNotificationsCard(Measurement measurement,
			Decimator decimator,
			DecimatorModel decimatorModel, 
			DecimatorPanel decimatorPanel
			)
	{
		final NotificationsCard notificationsCard = 
				CardBuilder.buildNotificationsCard(measurement);

		JPanel applyButtonPanel = new JPanel();
		applyButtonPanel.setOpaque(false);
		applyButtonPanel.setLayout(new BoxLayout(applyButtonPanel, BoxLayout.X_AXIS));
		applyButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0)); // This puts a space above the APPLY button.

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5,  0, 5, 0);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		notificationsCard.add(applyButtonPanel, gbc);
		
		JButton applyButton = new JButton("Apply");
		applyButtonPanel.add(applyButton);
		
		applyButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				new Thread()
				{
					@Override
					public void run()
					{
						decimatorPanel.getCarrierMonitorPlayer().stopAndWait();
						
						EmailNotificationType emailNotificationType = notificationsCard.getEmailNotificationType();
						measurement.setEmailNotificationType(emailNotificationType);
						
						SnmpNotificationType snmpNotificationType = notificationsCard.getSnmpNotificationType();
						measurement.setSnmpNotificationType(snmpNotificationType);
					}
				}.start();						
			}
		});
		
		return notificationsCard;
	}

	/**
	 * Builds the state card around the given settings with Recall and Capture buttons; cardMap and
	 * cb let Capture put a rebuilt card for the new settings in place.
	 */
	public static JPanel buildStateCard(Measurement measurement,
			Settings settings,
			Decimator decimator,
			final DecimatorModel decimatorModel,
			final DecimatorPanel decimatorPanel,
			final SessionId sessionId,
			final HashMap<String, JPanel> cardMap,
			final JComboBox cb
			)
	{
		JPanel ret = CardBuilder.buildStateCard(null, settings);
		ret.setOpaque(false);
		
		JPanel applyButtonPanel = new JPanel();
		applyButtonPanel.setOpaque(false);
		applyButtonPanel.setLayout(new BoxLayout(applyButtonPanel, BoxLayout.X_AXIS));
		applyButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0)); // This puts a space above the RECALL button.
		
		ret.add(applyButtonPanel, BorderLayout.SOUTH);
		
		JButton recallButton = new JButton("Recall");
		applyButtonPanel.add(recallButton);
		
		recallButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				new Thread()
				{
					@Override
					public void run()
					{
						decimatorPanel.getCarrierMonitorPlayer().stopAndWait();

						// Recall reads the measurement's settings at click time, not the settings
						// this card was built with, so it follows the latest Capture; the
						// continuous capture mode is set on a new Settings built from them.
						Settings settings = measurement.getSettings();
						Settings desiredSettings = new Settings(settings);
						desiredSettings.setSetting(CaptureMode.CONTINUOUS, false);

						// The recalled hold mode is applied to both the desired and the actual
						// model settings on the Swing thread, followed by resetHoldMode.
						final HoldMode holdMode = (HoldMode)desiredSettings.getSetting(SettingKey.HOLD_MODE);

						// Set the hold mode on the UI thread.
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								// Set the hold mode in the desired settings.
								decimatorModel.getDesiredSettings().setSetting(holdMode, true);

								// Also set it in the actual settings.
								decimatorModel.getActualSettings().setSetting(holdMode, true);  

								decimatorModel.resetHoldMode();
							}
						});
						
						// The recalled settings, now in continuous capture mode, are sent for this
						// session together with the model's desired settings.
						decimator.setSettings(desiredSettings.getSettings(), decimatorModel.getDesiredSettings(), sessionId);
					}
				}.start();						
			}
		});

		JButton singleButton = new JButton("Capture");
		applyButtonPanel.add(singleButton);
		singleButton.addActionListener(new ActionListener()
		{
			// Runs on the event thread and does not stop the player first.
			@Override
			public void actionPerformed(ActionEvent e)
			{				
				Settings desiredSettings = decimatorModel.getDesiredSettings();
				
				Span span = (Span) desiredSettings.getSetting(SettingKey.SPAN);
				MaxSpan maxSpan = (MaxSpan) desiredSettings.getSetting(SettingKey.MAX_SPAN);

				// Equal spans pass: a 50 MHz span against a 50 MHz max span is accepted, and only
				// a span above the maximum shows the dialog.
				if (span.getValueHz() <= maxSpan.getValueHz())
				{
					// Capture takes the model's current desired settings, switched to single
					// capture, with the RBW replaced by the one actually in use, and stores them
					// as the measurement's settings.
					Settings captureSettings =  new Settings(desiredSettings);
					captureSettings.setSetting(CaptureMode.SINGLE, false);

					// Capture with the actual RBW.
					Rbw actualRbw = (Rbw) decimatorModel.getActualSettings().getSetting(SettingKey.RBW);
					captureSettings.setSetting(actualRbw, false);

					measurement.setSettings(captureSettings);
					
					// The card is rebuilt rather than updated because buildStateCard takes its
					// settings once; the new card replaces the STATE entry in cardMap.
					JPanel statePanel = buildStateCard(measurement, 
							captureSettings, 
							decimator, 
							decimatorModel, 
							decimatorPanel,
							sessionId,
							cardMap,
							cb);
					statePanel.setOpaque(false);
					cardMap.put(MeasurementCardName.STATE.toString(), statePanel);
					// Selecting RESULTS and then STATE makes two real selection changes, so the
					// listener shows the rebuilt STATE card even when STATE was already selected,
					// where one setSelectedItem alone would fire no event.
					cb.setSelectedItem(MeasurementCardName.RESULTS.toString());
					cb.setSelectedItem(MeasurementCardName.STATE.toString());

					decimatorPanel.getScreenPanel().updateCarrierWatchMeasurement(measurement);
				} 
				else
				{
					JOptionPane.showMessageDialog(decimatorPanel,
							"A measurement must have a span less than " +
									maxSpan.getValueMHz() + " " + maxSpan.getFrequencyUnit() + ".");
				}
			}
		});
		
		return ret;
	}

	/**
	 * Paints itself as a rounded rectangle with 50-pixel corner arcs over its whole area in light
	 * yellow at alpha 200 of 255; the constructor sets it non-opaque, so super.paintComponent does
	 * not fill over the shape and child components paint on top.
	 */
	static class ToolTipPanel extends JPanel
	{
		private static final long serialVersionUID = 5570410005544728473L;

		@Override
		protected void paintComponent(Graphics graphics)
		{
			Graphics2D g2 = (Graphics2D)graphics;

			// This makes the curve nice and smooth.
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			Shape roundedRectangleShape =
					new RoundRectangle2D.Float(0, 0, this.getWidth(), this.getHeight(), 50, 50);

			g2.setPaint(new Color(255, 255, 200, 200));

			g2.draw(roundedRectangleShape);
			g2.fill(roundedRectangleShape);

			super.paintComponent(graphics);
		}
	}
}

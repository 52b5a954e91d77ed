/*
 * Builds the black-background spectrum screen around a central grid panel and keeps its readouts
 * in step with controller updates. Amplitude labels sit on the left, the RBW/span/averages and
 * start/center/stop rows sit on top, status icons go in the top-left corner, and file, session and
 * mouse readouts go at the bottom. A progress bar and an overview strip are added only on demand.
 * setMenuModel must run before any setter, because it builds every label and the label fields stay
 * null until then. Reference level, dB/div and start/stop frequencies are cached here so the
 * lower-reference label and the mouse readouts can be derived from them.
 */
package com.pellevex.decimator.view.screen;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.marker.MarkerModel;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.OverviewMode;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.ReferenceSelect;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.markers.MarkerLegendPanel;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.amplitude.AmplitudeMenuListBuilder;
import com.pellevex.decimator.view.menu.bandwidth.BandwidthMenuListBuilder;
import com.pellevex.decimator.view.menu.carriermonitor.CarrierWatchViewer;
import com.pellevex.decimator.view.menu.frequency.FrequencyMenuListBuilder;
import com.pellevex.decimator.view.menu.measure.MeasureMenuListBuilder;
import com.pellevex.decimator.view.menu.span.SpanMenuListBuilder;
import com.pellevex.decimator.view.menu.system.SystemMenuListBuilder;
import com.pellevex.decimator.view.screen.overview.OverviewLayeredPane;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ScreenPanel extends JPanel 
{
	private static final long serialVersionUID = 2555335052628767012L;

	private JPanel northEastPanel;
	private JLabel connectionLabel;
	private JLabel overrangeLabel;
	private JLabel traceStatusLabel;
	private JLabel lockLabel;
	/**
	 * Created at field initialisation, not in initGUI, because the constructor hands it to
	 * LayeredGridPanel before any layout has run.
	 */
	private WestPanel westPanel = new WestPanel(); //JPanel to hold all of the labels on the left, i.e. Ref level, dB/Div, etc.
	private JPanel refLevelPanel;
	private ShortCutMenuEditLabel refLevelValueLabel;
	private ShortCutMenuEditLabel refLevelLabel;
	private ShortCutMenuEditLabel dbPerDivLabel;
	private JLabel westSpaceLabel; //used to force the lowerRefLevelValue to be south aligned
	private ShortCutMenuEditLabel referenceSelectLabel;
	private JLabel lowerRefLevelValue;
	private JPanel freqPanel;
	private ShortCutMenuEditLabel startLabel;
	private ShortCutMenuEditLabel stopLabel;
	private ShortCutMenuEditLabel centerLabel;
	private JPanel rbwSpanNumAvgsPanel;
	private JPanel rbwFftWindowPanel;
	private ShortCutMenuEditLabel rbwLabel;
	private ShortCutMenuEditLabel fftWindowLabel;
	private ShortCutMenuEditLabel spanLabel;
	private ShortCutMenuEditLabel numAveragesLabel;
	private ShortCutMenuEditLabel vbwLabel;
	private JPanel southToolBarPanel;
	private JLabel projectFileLabel;
	private ShortCutMenuEditLabel sessionNameLabel;
	private JPanel mousePositionPanel;
	private MousePositionLabel mousePositionFrequencyLabel;
	private JLabel mousePositionPowerLabel;
	private MarkerLegendPanel _markerLegendPanel = null;
	private LayeredGridPanel layeredGridPanel = null;
	/**
	 * Defaults of 0 dBm and 10 dB/div give updateLowerReference and the mouse power readout usable
	 * values before any setter runs. With these defaults the lower reference is 0 - 10 * 10 = -100
	 * dBm.
	 */
	private ReferenceLevel _refLevel = new ReferenceLevel(0);
	private DbPerDiv _dbPerDiv = new DbPerDiv(10d);
	private MenuModel _menuModel = null;
	private DecimatorPanel _decimatorPanel = null;
	/**
	 * Stays null until setStartFrequency is called; the mouse frequency readout is skipped until
	 * both this and _stopFrequency are set.
	 */
	private Frequency _startFrequency = null;
	private Frequency _stopFrequency = null;
	/**
	 * Set through setOpenedEditorDialog and read by setProjectFile: a null file clears the project
	 * label only while this is true.
	 */
	private boolean _openedEditorDialog = false;
	private ThinProgressBar thinProgressBar = null;
	private OverviewLayeredPane layeredOverviewBar = null;
	private JButton overviewRefreshButton = null;
	private CarrierWatchViewer carrierWatchViewer;
	/**
	 * Time of the previous setTraceBeingAcquired call. It is reset to null whenever the capture
	 * mode changes, so the next wait estimate never spans a mode switch.
	 */
	private Date lastTraceAcquisitionDate = null;
	
	private final Decimator _decimator;
	private final SessionId _sessionId;
	
	private static Logger _logger = DecimatorLogger.getLogger(ScreenPanel.class.getName()); 

	/**
	 * Builds only the marker legend and the layered grid; every other component is created later
	 * by setMenuModel, because the shortcut labels are constructed with the menu model.
	 */
	public ScreenPanel(DecimatorPanel decimatorPanel, Decimator decimator, SessionId sessionId)
	{
		this._markerLegendPanel = new MarkerLegendPanel(decimatorPanel);
		this.layeredGridPanel = new LayeredGridPanel(westPanel, _markerLegendPanel);
		this._decimatorPanel = decimatorPanel;
		this._decimator = decimator;
		this._sessionId = sessionId;
	}
	
	public LayeredGridPanel getLayeredGridPanel()
	{
		return this.layeredGridPanel;
	}
	
	/**
	 * Each call runs initGUI, which creates the components and adds them to this panel with the
	 * given menu model.
	 */
	public void setMenuModel(MenuModel newMenuModel)
	{
		this._menuModel = newMenuModel;
		this.initGUI();
	}
	
	/**
	 * The order of these steps matters: layoutSouthToolbar creates mousePositionFrequencyLabel,
	 * and layoutOverviewRefreshButton then passes it to OverviewLayeredPane. Any exception is
	 * logged and swallowed, which leaves the layout only partly built.
	 */
	private void initGUI() 
	{
		try 
		{
			this.setPreferredSize(new java.awt.Dimension(590, 341));
			this.setBackground(java.awt.Color.BLACK);
			// Grid cells used by this panel: column 1 holds the status icons (rows 1-2), the
			// amplitude labels (row 3) and the refresh button (row 6). Column 2 holds the two
			// label rows (1, 2), the grid (3), the progress bar (4), the bottom readouts (5) and
			// the overview strip (6).
			GridBagLayout thisLayout = new GridBagLayout();
			this.setLayout(thisLayout);
			this.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			
			layoutNorthEastPanel();
			//Attach all of the sub-panels of the left-side panel
			layoutWestPanel();
			//Attach all of the sub-panels of the top panel
			layoutNorthPanel();
			
			//attach the sub-panel for the center of the screen - where the grid panel is
			layoutCenterPanel();
			// Only creates the progress bar; setProgressBarAvailable adds it to row 4 when a wait
			// is long enough.
			layoutProgressBar();
			layoutSouthToolbar();
			
			// Creates the refresh button and overview strip without adding them; setOverviewMode
			// attaches them when overview is turned on.
			layoutOverviewRefreshButton();
			
		} 
		catch (Exception ex) 
		{
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

	}
	
	protected void layoutCenterPanel()
	{
		// Weights of 1.0 in both directions let the grid take all the extra space when the panel
		// is resized.
		this.add(this.layeredGridPanel, new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	/**
	 * This panel should hold 4 items in a horizontal row
	 * 1. Connection Status
	 * 2. Over Range warning
	 * 3. Trace Timed Out Status
	 * 4. Lock Status
	 */
	protected void layoutNorthEastPanel()
	{
		northEastPanel = new JPanel();
		FlowLayout northEastPanelLayout = new FlowLayout();
		this.northEastPanel.setLayout(northEastPanelLayout);
		// Spans rows 1 and 2 in column 1, so the icons fill the corner beside both label rows and
		// above the west panel.
		this.add(northEastPanel, new GridBagConstraints(1, 1, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		northEastPanel.setBackground(java.awt.Color.BLACK);
		
		//connectionLabel is special because it doubles as a shortcut to the connection timeout config.  would be nice to clean this up
		connectionLabel = new JLabel();
		connectionLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent event)
			{
				// Opens the connection timeout entry of the system menu.
				ShortCutMenuEditLabel.showMenu(_decimatorPanel, _menuModel, SystemMenuListBuilder.CONNECTION_TIMEOUT, SystemMenuListBuilder.SYSTEM_BUTTON);
			}
		});
		northEastPanel.add(connectionLabel);
		
		overrangeLabel = new JLabel();
		northEastPanel.add(overrangeLabel);
	
		//traceStatusLabel is special because it doubles as a shortcut to the connection timeout config.  would be nice to clean this up
		traceStatusLabel = new JLabel();
		traceStatusLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent event)
			{
				// Opens the same connection timeout entry as the connection icon does.
				ShortCutMenuEditLabel.showMenu(_decimatorPanel, _menuModel, SystemMenuListBuilder.CONNECTION_TIMEOUT, SystemMenuListBuilder.SYSTEM_BUTTON);
			}
		});
		northEastPanel.add(traceStatusLabel);
		
		lockLabel = new JLabel();
		northEastPanel.add(lockLabel);
	}
	
	//Attach all of the sub-panels of the top panel
	protected void layoutNorthPanel()
	{
		layoutRbwSpanNumAveragesPanel();
		layoutFrequencyPanel();
	}
	
	//Attach all of the sub-panels of the left-side panel
	protected void layoutWestPanel()
	{
		// Zero rows with one column makes a single column of equal-height cells, one per child, so
		// the order of the adds below sets the vertical position of each label.
		GridLayout westPanelLayout = new GridLayout(0, 1);
		westPanelLayout.setRows(0);
		westPanel.setLayout(westPanelLayout);
		this.add(westPanel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		westPanel.setBackground(java.awt.Color.BLACK);
		
		refLevelPanel = new JPanel();
		BoxLayout refLevelPanelLayout = new BoxLayout(refLevelPanel, javax.swing.BoxLayout.Y_AXIS);
		refLevelPanel.setLayout(refLevelPanelLayout);
		
		westPanel.add(refLevelPanel);
		refLevelPanel.setOpaque(false);
		refLevelPanel.setBackground(java.awt.Color.BLACK);
		
		// The caption and the value label below both open the reference level entry of the
		// amplitude menu.
		refLevelLabel = new ShortCutMenuEditLabel(this._decimatorPanel, this._menuModel, AmplitudeMenuListBuilder.REFERENCE_LEVEL, AmplitudeMenuListBuilder.AMPLITUDE_BUTTON);
		refLevelPanel.add(refLevelLabel);
		refLevelLabel.setText("Ref. Lvl.");
		refLevelLabel.setForeground(new java.awt.Color(0,255,0));
		refLevelLabel.setBackground(java.awt.Color.BLACK);
		refLevelLabel.setOpaque(false);
		// An alignmentX of 1 right-aligns the label inside the vertical BoxLayout, next to the
		// grid.
		refLevelLabel.setAlignmentX(1f);
		refLevelLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		
		refLevelValueLabel = new ShortCutMenuEditLabel(this._decimatorPanel, this._menuModel, AmplitudeMenuListBuilder.REFERENCE_LEVEL, AmplitudeMenuListBuilder.AMPLITUDE_BUTTON);
		refLevelPanel.add(refLevelValueLabel);
		refLevelValueLabel.setText("");
		refLevelValueLabel.setForeground(new java.awt.Color(0,255,0));
		refLevelValueLabel.setBackground(java.awt.Color.BLACK);
		refLevelValueLabel.setOpaque(false);
		refLevelValueLabel.setAlignmentX(1f);
		refLevelValueLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		
		// The label exists only when the product supports reference select. Otherwise the field
		// stays null, so every later use repeats this same check.
		if(CurrentProduct.instance().supportsReferenceSelect())
		{
			referenceSelectLabel = new ShortCutMenuEditLabel(this._decimatorPanel, this._menuModel, SystemMenuListBuilder.REFERENCE_SELECT, SystemMenuListBuilder.SYSTEM_BUTTON);
			westPanel.add(referenceSelectLabel);
			referenceSelectLabel.setText("");
			referenceSelectLabel.setAlignmentX(1f);
			referenceSelectLabel.setOpaque(false);
			referenceSelectLabel.setForeground(new java.awt.Color(0,255,0));
			referenceSelectLabel.setBackground(java.awt.Color.BLACK);
			referenceSelectLabel.setAutoscrolls(true);
			referenceSelectLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		}
		
		dbPerDivLabel = new ShortCutMenuEditLabel(this._decimatorPanel, this._menuModel, AmplitudeMenuListBuilder.SCALE_PER_DIV, AmplitudeMenuListBuilder.AMPLITUDE_BUTTON);
		westPanel.add(dbPerDivLabel);
		dbPerDivLabel.setOpaque(false);
		dbPerDivLabel.setText("");
		dbPerDivLabel.setBackground(java.awt.Color.BLACK);
		dbPerDivLabel.setForeground(new java.awt.Color(0,255,0));
		dbPerDivLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		
		// Empty cell whose job is to push lowerRefLevelValue down into the last row of the column.
		westSpaceLabel = new JLabel();
		westSpaceLabel.setOpaque(false);
		
		westPanel.add(westSpaceLabel);

		lowerRefLevelValue = new JLabel();
		westPanel.add(lowerRefLevelValue);
		lowerRefLevelValue.setText("");
		lowerRefLevelValue.setOpaque(false);
		lowerRefLevelValue.setForeground(new java.awt.Color(0,255,0));
		lowerRefLevelValue.setBackground(java.awt.Color.BLACK);
		// Right and bottom alignment puts the value next to the bottom line of the grid, which is
		// the level it labels.
		lowerRefLevelValue.setHorizontalAlignment(SwingConstants.RIGHT);
		lowerRefLevelValue.setVerticalAlignment(SwingConstants.BOTTOM);
	}

	protected void layoutRbwSpanNumAveragesPanel()
	{
		rbwSpanNumAvgsPanel = new JPanel();
		this.add(rbwSpanNumAvgsPanel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		BorderLayout rbwSpanNumAveragesPanelLayout = new BorderLayout();
		rbwSpanNumAvgsPanel.setLayout(rbwSpanNumAveragesPanelLayout);
		// The rbwFftWindowPanel nested below holds RBW on its west side and, when supported, the
		// FFT window label in its center.
		rbwSpanNumAvgsPanel.setSize(402, 10);
		rbwSpanNumAvgsPanel.setPreferredSize(new Dimension(402, 20));
		
		rbwFftWindowPanel = new JPanel();
		rbwFftWindowPanel.setLayout(new BorderLayout());
		rbwFftWindowPanel.setSize(20, 10);
		rbwFftWindowPanel.setBorder(null);
		rbwSpanNumAvgsPanel.add(rbwFftWindowPanel, BorderLayout.WEST);
		
		rbwLabel = new ShortCutMenuEditLabel(this._decimatorPanel, this._menuModel, BandwidthMenuListBuilder.RBW, BandwidthMenuListBuilder.BANDWDITH_BUTTON);
		rbwLabel.setText("RBW: ");
		rbwLabel.setOpaque(true);
		rbwLabel.setBackground(java.awt.Color.BLACK);
		rbwLabel.setForeground(new java.awt.Color(0,255,0));
		
		// fftWindowLabel follows the same rule as referenceSelectLabel: it stays null unless this
		// flag is true, and each later use checks the flag.
		if(CurrentProduct.instance().supportsFFTWindow())
		{
			fftWindowLabel = new ShortCutMenuEditLabel(this._decimatorPanel, this._menuModel, MeasureMenuListBuilder.FFT_WINDOW, MeasureMenuListBuilder.MEASURE_BUTTON);
			fftWindowLabel.setText("FFT");
			fftWindowLabel.setOpaque(true);
			fftWindowLabel.setBackground(java.awt.Color.BLACK);
			fftWindowLabel.setForeground(new java.awt.Color(0,255,0));
			fftWindowLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			rbwFftWindowPanel.add(fftWindowLabel, BorderLayout.CENTER);
		}
		
		rbwFftWindowPanel.add(rbwLabel, BorderLayout.WEST);
		
		spanLabel = new ShortCutMenuEditLabel(this._decimatorPanel, this._menuModel, SpanMenuListBuilder.SPAN, SpanMenuListBuilder.SPAN_BUTTON);
		rbwSpanNumAvgsPanel.add(spanLabel, BorderLayout.CENTER);
		spanLabel.setText("Span :");
		spanLabel.setBackground(java.awt.Color.BLACK);
		spanLabel.setForeground(new java.awt.Color(0,255,0));
		spanLabel.setOpaque(true);
		spanLabel.setHorizontalAlignment(javax.swing.JLabel.CENTER);

		// The averages and VBW labels take turns in the EAST slot; setNumAverages and setVbw swap
		// them, and only one of them is shown at a time.
		numAveragesLabel = new ShortCutMenuEditLabel(this._decimatorPanel, this._menuModel, BandwidthMenuListBuilder.AVERAGE, BandwidthMenuListBuilder.BANDWDITH_BUTTON);
		rbwSpanNumAvgsPanel.add(numAveragesLabel, BorderLayout.EAST);
		numAveragesLabel.setText("# Averages: 10");
		numAveragesLabel.setBackground(java.awt.Color.BLACK);
		numAveragesLabel.setForeground(new java.awt.Color(0,255,0));
		numAveragesLabel.setOpaque(true);
		
		// Created here but not added; setVbw puts it into the EAST slot in place of the averages
		// label.
		vbwLabel = new ShortCutMenuEditLabel(this._decimatorPanel, this._menuModel, BandwidthMenuListBuilder.VBW, BandwidthMenuListBuilder.BANDWDITH_BUTTON);
		vbwLabel.setText("VBW: ");
		vbwLabel.setOpaque(true);
		vbwLabel.setBackground(java.awt.Color.BLACK);
		vbwLabel.setForeground(new java.awt.Color(0,255,0));
	}
	
	protected void layoutFrequencyPanel()
	{
		freqPanel = new JPanel();
		// Row 2 sits directly under the RBW/span row and directly above the grid in row 3.
		this.add(freqPanel, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		BorderLayout freqPanelLayout = new BorderLayout();
		freqPanel.setLayout(freqPanelLayout);
		freqPanel.setSize(402, 10);
		freqPanel.setPreferredSize(new Dimension(402, 20));
		
		startLabel = new ShortCutMenuEditLabel(this._decimatorPanel, this._menuModel, FrequencyMenuListBuilder.START_FREQUENCY, FrequencyMenuListBuilder.FREQUENCY_BUTTON);
		freqPanel.add(startLabel, BorderLayout.WEST);
		startLabel.setText("Start Freq. : ");
		startLabel.setBackground(java.awt.Color.BLACK);
		startLabel.setOpaque(true);
		startLabel.setForeground(new java.awt.Color(0,255,0));
		
		centerLabel = new ShortCutMenuEditLabel(this._decimatorPanel, this._menuModel, FrequencyMenuListBuilder.CENTER_FREQUENCY, FrequencyMenuListBuilder.FREQUENCY_BUTTON);
		freqPanel.add(centerLabel, BorderLayout.CENTER);
		centerLabel.setText("Center :");
		centerLabel.setBackground(java.awt.Color.BLACK);
		centerLabel.setForeground(new java.awt.Color(0,255,0));
		centerLabel.setOpaque(true);
		centerLabel.setHorizontalAlignment(javax.swing.JLabel.CENTER);

		stopLabel = new ShortCutMenuEditLabel(this._decimatorPanel, this._menuModel, FrequencyMenuListBuilder.STOP_FREQUENCY, FrequencyMenuListBuilder.FREQUENCY_BUTTON);
		freqPanel.add(stopLabel, BorderLayout.EAST);
		stopLabel.setText("Stop Freq. : ");
		stopLabel.setBackground(java.awt.Color.BLACK);
		stopLabel.setForeground(new java.awt.Color(0,255,0));
		stopLabel.setOpaque(true);
	}
	
	protected void layoutOverviewRefreshButton()
	{
		this.overviewRefreshButton = new JButton();
		// Negative horizontal margins reduce the side padding so "Refresh" fits in the narrow
		// column 1.
		this.overviewRefreshButton.setMargin(new Insets(0, -10, 0, -10)); 
		this.overviewRefreshButton.setHorizontalAlignment(SwingConstants.LEFT);
		this.overviewRefreshButton.setText("Refresh");
		this.overviewRefreshButton.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent event)
			{
				// Reads the desired overview mode and asks the controller to apply it with the
				// model's current overview state for this session. Unlike refreshOverviewIfNeeded,
				// it does not check for OFF, although the button is attached only while the mode
				// is not OFF.
				OverviewMode mode = (OverviewMode) _decimatorPanel.getDecimatorModel().getDesiredSettings().getSetting(SettingKey.OVERVIEW_MODE);
				_decimator.setOverviewMode(mode, _decimatorPanel.getDecimatorModel().getCurrentOverviewState(), _sessionId);
			}
		});
		// A preferred size of 10x0 applies while the button is detached; setOverviewMode gives the
		// strip 100x80 when it is shown.
		this.overviewRefreshButton.setPreferredSize(new Dimension(10, 0));
		
		// Needs mousePositionFrequencyLabel, which must already exist; that is why initGUI runs
		// layoutSouthToolbar first.
		this.layeredOverviewBar = new OverviewLayeredPane(this._decimatorPanel.getDecimatorModel(), this._decimator, this._sessionId, this.mousePositionFrequencyLabel);
		this.layeredOverviewBar.setPreferredSize(new Dimension(10, 0));
	}
	
	protected void layoutProgressBar()
	{		
		thinProgressBar = new ThinProgressBar(java.awt.Color.BLUE, new java.awt.Color(135, 206, 250));
	}
	
	protected void layoutSouthToolbar()
	{
		projectFileLabel = new JLabel();
		// Three components share cell (2,5) with WEST, CENTER and EAST anchors and no fill, so
		// they sit side by side in one row without stretching.
		this.add(projectFileLabel, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		projectFileLabel.setBackground(java.awt.Color.BLACK);
		projectFileLabel.setForeground(new java.awt.Color(0,255,0));
		projectFileLabel.setOpaque(true);
		
		sessionNameLabel = new ShortCutMenuEditLabel(this._decimatorPanel, this._menuModel, SystemMenuListBuilder.SESSION_NAME, SystemMenuListBuilder.SYSTEM_BUTTON);
		this.add(sessionNameLabel, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		sessionNameLabel.setForeground(new java.awt.Color(0,255,0));
		sessionNameLabel.setBackground(java.awt.Color.BLACK);
		sessionNameLabel.setOpaque(false);
		
		mousePositionPanel = new JPanel();
		this.add(mousePositionPanel, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		mousePositionPanel.setBackground(java.awt.Color.BLACK);
		FlowLayout mousePositionPanelLayout = new FlowLayout();
		mousePositionPanel.setLayout(mousePositionPanelLayout);
		mousePositionPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		
		mousePositionFrequencyLabel = new MousePositionLabel();
		mousePositionPanel.add(mousePositionFrequencyLabel);
		
		mousePositionPowerLabel = new JLabel();
		mousePositionPowerLabel.setBackground(java.awt.Color.BLACK);
		mousePositionPowerLabel.setForeground(new java.awt.Color(0,255,0));
		mousePositionPowerLabel.setOpaque(true);
		mousePositionPanel.add(mousePositionPowerLabel);
		mousePositionPowerLabel.setText(" ");
	}
	
	/**
	 * Only the frequency unit of startFreq is used here, to format the marker layer. Both layered
	 * panels are repainted, but the overview strip is repainted only when an overview trace
	 * exists.
	 */
	public void traceChanged(Trace trace, MarkerModel markerModel, CenterFrequency startFreq)
	{
		updateOverrange(trace);
		
		FrequencyUnit freqUnit = startFreq.getFrequencyUnit();
		this.layeredGridPanel.updateMarkerLayer(markerModel, freqUnit);
		
		layeredGridPanel.invalidate();
		layeredGridPanel.repaint();
		
		if(this._decimatorPanel.getDecimatorModel().getTraceModel().getOverviewTraceModel().getTrace() != null)
			layeredOverviewBar.paintIfChanges();
	}
	
	public void setCenterFrequency(String display)
	{
		// The prefix differs from the initial "Center :" text, so the label shows the layout
		// placeholder until the first update.
		this.centerLabel.setText("Center: " + display);
		
	}
	
	public void setStartFrequency(Frequency freq, String display)
	{
		this._startFrequency = freq;
		this.startLabel.setText("Start: " + display);
	}
	
	public void setStopFrequency(Frequency freq, String display)
	{
		this._stopFrequency = freq;
		this.stopLabel.setText("Stop: " + display);
		
	}
	
	/**
	 * Pushes the level to the grid panel for drawing, then recomputes the lower reference. For
	 * example, -20 dBm with 10 dB/div gives -120.0 dBm.
	 */
	public void setReferenceLevel(ReferenceLevel refLevel)
	{
		this._refLevel = refLevel;
		this.getLayeredGridPanel().getGridPanel().setReferenceLevel(refLevel);
		this.refLevelValueLabel.setText(String.valueOf(refLevel.getValue())+ " dBm");
		this.updateLowerReference();
	}
	
	/**
	 * Same flow as setReferenceLevel: the value goes to the grid panel and the lower reference is
	 * recomputed. For example, 0 dBm with 5 dB/div gives -50.0 dBm.
	 */
	public void setDbPerDiv(DbPerDiv dbPerDiv)
	{
		this._dbPerDiv = dbPerDiv;
		this.getLayeredGridPanel().getGridPanel().setDbPerDiv(dbPerDiv);
		this.dbPerDivLabel.setText(dbPerDiv.getValue() + " dB/div");
		this.updateLowerReference();
	}
	
	//the grid spans 10 vertical divisions below the reference level
	private void updateLowerReference()
	{
		// Ten divisions down from the top line: 0 dBm with 10 dB/div gives 0 - 100 = -100.0, shown
		// as "-100.0 dBm" because String.valueOf keeps the decimal point.
		double lowerRef = this._refLevel.getValue() - (10.0 * this._dbPerDiv.getValue());
		this.lowerRefLevelValue.setText(String.valueOf(lowerRef) + " dBm");
	}
	
	public void setRbw(String display)
	{
		this.rbwLabel.setText("RBW: " + display);
	}
	
	public void setNumAverages(String display)
	{
		// Removing the VBW label and re-adding the averages label to EAST switches the slot back;
		// repaint refreshes what is shown.
		this.rbwSpanNumAvgsPanel.remove(vbwLabel);
		this.rbwSpanNumAvgsPanel.add(numAveragesLabel, BorderLayout.EAST);
		this.numAveragesLabel.setText("# Averages: " + display);
		this.rbwSpanNumAvgsPanel.repaint();
	}
	
	public void setVbw(String display)
	{
		// The reverse of setNumAverages: the averages label is removed so the VBW label owns the
		// EAST slot.
		this.rbwSpanNumAvgsPanel.remove(numAveragesLabel);
		this.rbwSpanNumAvgsPanel.add(vbwLabel, BorderLayout.EAST);
		this.vbwLabel.setText("VBW: " + display);
		this.rbwSpanNumAvgsPanel.repaint();
	}
	
	public void setFftWindow(String display)
	{
		// The check is needed because fftWindowLabel is null on products without FFT window
		// support.
		if(CurrentProduct.instance().supportsFFTWindow())
			this.fftWindowLabel.setText(display);
	}
	
	public void setReferenceSelect(ReferenceSelect refSelect)
	{
		if(CurrentProduct.instance().supportsReferenceSelect())
			this.referenceSelectLabel.setText(refSelect.toString());
	}
	
	public void setSpan(String display)
	{
		this.spanLabel.setText("Span: " + display);
	}
	
	/**
	 * A non-null file shows its name, puts the full path in the tooltip and clears the editor
	 * flag. A null file blanks the label only when the editor flag is set; otherwise the previous
	 * name stays.
	 */
	public void setProjectFile(File file)
	{
		if(file != null)
		{
			this._openedEditorDialog = false;
			this.projectFileLabel.setText(file.getName());
			this.projectFileLabel.setToolTipText(file.getAbsolutePath());
		}
		else if(_openedEditorDialog)
		{
			// A single space, not an empty string, keeps the label's height in the bottom row.
			this.projectFileLabel.setText(" ");
			this.projectFileLabel.setToolTipText(null);
		}
	}
	
	public void setOpenedEditorDialog(boolean opened)
	{
		this._openedEditorDialog = opened;
	}
	
	/**
	 * Applies the scheme's background and foreground to every panel and label, with the
	 * product-dependent labels guarded by their flags. The refresh button and overview strip are
	 * coloured even while detached, so they already match when setOverviewMode adds them.
	 */
	public void setColorScheme(ColorScheme colorScheme)
	{
		java.awt.Color bkgColor = colorScheme.getBackgroundColor();
		java.awt.Color foregroundColor = colorScheme.getForegroundColor();
		
		this.setBackground(bkgColor);
		this.northEastPanel.setBackground(bkgColor);
		this._markerLegendPanel.setColorScheme(colorScheme);
		
		this.westPanel.setBackground(bkgColor);
		this.rbwSpanNumAvgsPanel.setBackground(bkgColor);
		this.refLevelPanel.setBackground(bkgColor);
		this.freqPanel.setBackground(bkgColor);
		this.refLevelLabel.setForeground(foregroundColor);
		this.refLevelLabel.setBackground(bkgColor);
		
		this.refLevelValueLabel.setForeground(foregroundColor);
		this.refLevelValueLabel.setBackground(bkgColor);
		
		if(CurrentProduct.instance().supportsReferenceSelect())
		{
			this.referenceSelectLabel.setForeground(foregroundColor);
			this.referenceSelectLabel.setBackground(bkgColor);
		}
		
		this.dbPerDivLabel.setBackground(bkgColor);
		this.dbPerDivLabel.setForeground(foregroundColor);
		
		this.lowerRefLevelValue.setForeground(foregroundColor);
		this.lowerRefLevelValue.setBackground(bkgColor);
		
		this.startLabel.setBackground(bkgColor);
		this.startLabel.setForeground(foregroundColor);
		
		this.centerLabel.setBackground(bkgColor);
		this.centerLabel.setForeground(foregroundColor);
		
		this.stopLabel.setBackground(bkgColor);
		this.stopLabel.setForeground(foregroundColor);
		
		this.rbwLabel.setBackground(bkgColor);
		this.rbwLabel.setForeground(foregroundColor);
		
		if(CurrentProduct.instance().supportsFFTWindow())
		{
			this.fftWindowLabel.setBackground(bkgColor);
			this.fftWindowLabel.setForeground(foregroundColor);	
		}
		
		this.spanLabel.setBackground(bkgColor);
		this.spanLabel.setForeground(foregroundColor);
		
		this.numAveragesLabel.setBackground(bkgColor);
		this.numAveragesLabel.setForeground(foregroundColor);
		
		this.vbwLabel.setBackground(bkgColor);
		this.vbwLabel.setForeground(foregroundColor);
		
		this.projectFileLabel.setBackground(bkgColor);
		this.projectFileLabel.setForeground(foregroundColor);
		
		this.mousePositionPanel.setBackground(bkgColor);
		this.mousePositionFrequencyLabel.setBackground(bkgColor);
		this.mousePositionFrequencyLabel.setForeground(foregroundColor);
		
		this.mousePositionPowerLabel.setBackground(bkgColor);
		this.mousePositionPowerLabel.setForeground(foregroundColor);
		
		this.layeredGridPanel.setColorScheme(colorScheme);
		
		this.layeredOverviewBar.setBackground(bkgColor);
		this.overviewRefreshButton.setBackground(bkgColor);
		this.overviewRefreshButton.setForeground(foregroundColor);
	}
	
	/**
	 * cardId is read only in the connected branch, for the tooltip.
	 */
	public void setConnected(boolean connected, CardId cardId)
	{
		if(connected)
		{
			this.connectionLabel.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/bullet_ball_glass_green.png")));
			this.connectionLabel.setToolTipText("Connected: " + cardId.toString());
		}
		else
		{
			this.connectionLabel.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/bullet_ball_glass_red.png")));
			this.connectionLabel.setToolTipText("Disconnected");
		}
	}
	
	public void setTraceTimeout(boolean timedOut)
	{
		if(timedOut)
		{	
			this.traceStatusLabel.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/clock.png")));
			this.traceStatusLabel.setToolTipText("Last trace acquisition timed out.  You may want to increase the connection timeout");
		}
		else
		{
			this.traceStatusLabel.setIcon(null);
			this.traceStatusLabel.setToolTipText(null);
		}
		
	}
	
	/**
	 * Attaches or detaches the bar in row 4. A horizontal weight of 1.0 lets it stretch across the
	 * grid width. The invalidate and repaint calls make the container lay out again after its
	 * children change.
	 */
	private void setProgressBarAvailable(boolean availability)
	{
		this.thinProgressBar.setAvailable(availability);
		if(availability)
		{
			this.add(thinProgressBar, new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
		else
		{
			this.remove(thinProgressBar);
		}
		
		thinProgressBar.invalidate();
		thinProgressBar.repaint();
		this.invalidate();
		this.repaint();
	}
	
	/**
	 * This method is called to show that whether the trace is actually in motion.
	 * If it isn't, then we want to hide the progress bar.  If it is, then we want
	 * to time how long is it taking.  If the time it is taking will take more than
	 * a couple of seconds, then we shall show the progress bar so the user will know
	 * that Nominal is still communicating with the Decimator.
	 * @param mode
	 */
	public void captureModeChanged(CaptureMode mode)
	{
		lastTraceAcquisitionDate = null; //reset the last trace time metric when the mode has toggled
		if(mode == CaptureMode.STOPPED || mode == CaptureMode.SINGLE)
		{
			thinProgressBar.stop();
			this.setProgressBarAvailable(false);
			thinProgressBar.invalidate();
			thinProgressBar.repaint();
		}
	}

	/**
	 * Stops any running animation first. With a positive timeToWait, that value is used as the
	 * expected duration. With zero, the time since the previous call is used, for example 3500 ms.
	 * A duration over 2000 ms shows the bar and restarts it for that long; a shorter one hides the
	 * bar if it is showing. The first call after a mode change with zero wait only records the
	 * time.
	 */
	public void setTraceBeingAcquired(long timeToWait)
	{
		thinProgressBar.stop();
		Date thisDate = new Date();
		
		if(lastTraceAcquisitionDate != null || timeToWait > 0)
		{
			long timeDif = timeToWait;
			//without an explicit wait time, estimate it from the interval since the last trace
			if(timeDif == 0)
				timeDif = thisDate.getTime() - lastTraceAcquisitionDate.getTime();
			
			if(timeDif > 2000) 
			{
				setProgressBarAvailable(true);
				thinProgressBar.revalidate();
				thinProgressBar.restart(timeDif);
			}
			else if(thinProgressBar.isAvailable())
			{
				setProgressBarAvailable(false);
				thinProgressBar.revalidate();
				thinProgressBar.invalidate();
				thinProgressBar.repaint();
			}
		}
		
		// Recorded on every call, so the next estimate measures the interval between consecutive
		// acquisitions.
		lastTraceAcquisitionDate = thisDate;
		
	}
	
	/**
	 * Shows the lock icon with the given tooltip and disables the click shortcuts of every menu
	 * label.
	 */
	public void locked(String tooltip)
	{
		this.lockLabel.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/lock.png")));
		this.lockLabel.setToolTipText(tooltip);
		lockShortCutMenuEditLabels(true);
	}
	
	public void unlocked()
	{
		this.lockLabel.setIcon(null);
		this.lockLabel.setToolTipText(null);
		lockShortCutMenuEditLabels(false);
	}
	
	/**
	 * Passes the same lock state to each shortcut label; the two product-dependent labels are
	 * guarded because they may be null.
	 */
	public void lockShortCutMenuEditLabels(boolean lock)
	{
		refLevelLabel.lock(lock);
		refLevelValueLabel.lock(lock);
		dbPerDivLabel.lock(lock);
		if(CurrentProduct.instance().supportsReferenceSelect())
			referenceSelectLabel.lock(lock);
		
		startLabel.lock(lock);
		stopLabel.lock(lock);
		centerLabel.lock(lock);
		
		rbwLabel.lock(lock);
		if(CurrentProduct.instance().supportsFFTWindow())
			fftWindowLabel.lock(lock);
		spanLabel.lock(lock);
		numAveragesLabel.lock(lock);
		vbwLabel.lock(lock);

	}
	
	/**
	 * Warns when 5% or more of the samples are over range: 60 of 1000 gives 0.06 and shows the
	 * icon, while 40 of 1000 gives 0.04 and clears it. The division is in double, so zero total
	 * samples does not throw: 0/0 is NaN and clears the icon, while a nonzero count over zero is
	 * infinite and shows it.
	 */
	public void updateOverrange(Trace trace)
	{
		if(trace != null)
		{
			long numOverrangeSamples = trace.getOverrangeSamples();
			long totalSamples = trace.getTotalSamples();
			double percentageSampled = (double)numOverrangeSamples/(double)totalSamples;
			if(percentageSampled >= .05)
			{
				this.overrangeLabel.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("com/pellevex/decimator/view/warning.png")));
				this.overrangeLabel.setToolTipText("Over Range exceeded: # Over Range Samples = " + numOverrangeSamples + ", Total Samples = " + totalSamples);
			}
			else
			{
				this.overrangeLabel.setIcon(null);
				this.overrangeLabel.setToolTipText(null);
			}
		}
		else
		{
			this.overrangeLabel.setIcon(null);
			this.overrangeLabel.setToolTipText(null);
		}
	}
	
	/**
	 * A null point blanks both readouts. Otherwise x is mapped linearly across the grid width:
	 * start 1 MHz, stop 2 MHz, x 100 of width 400 gives 0.25 and 1.25 MHz. y is mapped down ten
	 * divisions from the reference: y 50 of height 200, 0 dBm and 10 dB/div gives 0 - 0.25 * 100 =
	 * -25 dBm.
	 */
	public void updateMousePositionLabels(Point point)
	{
		//Update the labels with the values that correspond with the mouse position
		if(point == null)
		{
			mousePositionFrequencyLabel.setText(" ");
			mousePositionPowerLabel.setText(" ");
		}
		if(point != null && this._startFrequency != null && this._stopFrequency != null)
		{
			int width = this.getLayeredGridPanel().getGridPanel().getWidth();
			double percentageMarkerIsAt = (double)point.x / (double)width;
			Frequency markerFrequency = new Frequency(_startFrequency.getValueHz() + percentageMarkerIsAt * (_stopFrequency.getValueHz() - _startFrequency.getValueHz()), FrequencyUnit.HZ);
			this.mousePositionFrequencyLabel.setFrequency(markerFrequency);
		}
		if(point != null && this._refLevel != null && this._dbPerDiv != null)
		{
			int height = this.getLayeredGridPanel().getGridPanel().getHeight();
			double percentageMarkerIsAt = (double)point.y / (double)height;
			double refLevel = this._refLevel.getValue();
			double dbPerDiv = this._dbPerDiv.getValue();
			Power markerPower = new Power(refLevel - (percentageMarkerIsAt * 10d * dbPerDiv));
			this.mousePositionPowerLabel.setText(markerPower.toString() + " dBm");
		}
		
	}
	
	/**
	 * The viewer is created on first use and then reused; this method and showCarrierWatch share
	 * the same instance.
	 */
	public void showCarrierWatchIfNeeded()
	{		
		if(carrierWatchViewer == null)
		{
			carrierWatchViewer = new CarrierWatchViewer(this._decimatorPanel.getDecimatorModel(), this._decimatorPanel.getCarrierMonitorPlayer());
		}
		carrierWatchViewer.showCarrierWatchIfNeeded();
	}
	
	public void showCarrierWatch()
	{
		if(carrierWatchViewer == null)
		{
			carrierWatchViewer = new CarrierWatchViewer(this._decimatorPanel.getDecimatorModel(), this._decimatorPanel.getCarrierMonitorPlayer());
		}
		carrierWatchViewer.show();
	}
	
	/**
	 * Does nothing until a carrier watch viewer has been created by one of the show methods.
	 */
	public void reloadFromModel()
	{
		if(carrierWatchViewer != null)
			carrierWatchViewer.reloadFromModel();
	}
	
	public void updateCarrierWatchMeasurement(Measurement measurement)
	{
		if(carrierWatchViewer != null)
			carrierWatchViewer.updateMeasurement(measurement);
	}

	/**
	 * For a mode other than OFF, the button shows the mode's state name in a smaller font, or the
	 * mode's text when no name is stored. It then attaches the button and the 100x80 strip to row
	 * 6. OFF resets the text and detaches both. Either way the panel is revalidated so the grid
	 * row resizes.
	 */
	public void setOverviewMode(OverviewMode overviewMode)
	{
		if(overviewMode != OverviewMode.OFF)
		{
			String stateName = this._decimatorPanel.getDecimatorModel().getOverviewStateModel().getStateName(overviewMode.getValue());
			if(stateName != null && stateName.trim().length() > 0)
				overviewRefreshButton.setText("<html>Refresh<br><font size=\"2\">" + stateName + "</font></html>");
			else
				overviewRefreshButton.setText("<html>Refresh<br>" + overviewMode.toString() + "</html>");
			
			this.add(overviewRefreshButton, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
			
			layeredOverviewBar.setPreferredSize(new Dimension(100, 80));
			
			this.add(layeredOverviewBar, new GridBagConstraints(2, 6, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
		
			overviewRefreshButton.revalidate();
			overviewRefreshButton.invalidate();
			layeredOverviewBar.revalidate();
			layeredOverviewBar.invalidate();
			
		}
		else
		{
			overviewRefreshButton.setText("Refresh");
			this.remove(overviewRefreshButton);
			this.remove(layeredOverviewBar);
		}
		this.invalidate();
		this.revalidate();
		this.repaint();
	}
	
	/**
	 * Re-requests the desired overview mode with the current overview state; nothing is sent while
	 * the mode is OFF.
	 */
	public void refreshOverviewIfNeeded()
	{
		OverviewMode mode = (OverviewMode) this._decimatorPanel.getDecimatorModel().getDesiredSettings().getSetting(SettingKey.OVERVIEW_MODE);
		
		if(mode != OverviewMode.OFF)
		{
			_decimator.setOverviewMode(mode, this._decimatorPanel.getDecimatorModel().getCurrentOverviewState(), _sessionId);
		}
	}
	
	/**
	 * revalidate is needed because the name's width can change and the label sits in a cell with
	 * no fill.
	 */
	public void setSessionName(String sessionName)
	{
		this.sessionNameLabel.setText(sessionName);
		sessionNameLabel.invalidate();
		sessionNameLabel.revalidate();
		sessionNameLabel.repaint();
	}
	
	/**
	 * Left-hand column that can also draw a translucent pale-yellow pointer. The pointer is a
	 * triangle from the marked y on the left edge to a band 100-150 pixels above the bottom on the
	 * right edge.
	 */
	static class WestPanel extends JPanel
	{
		private static final long serialVersionUID = 3700611867631130224L;
		
		/**
		 * The stored y is in the parent's coordinates, since paintComponent subtracts getY. A
		 * value of -1 means no pointer is drawn.
		 */
		private int _tooltipPointY = -1; //this point marks where the tooltip should appear
	 	
		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			if(_tooltipPointY != -1)
			{
				g.setColor(new Color(255, 255, 200, 200));
				Graphics2D g2d = (Graphics2D) g;
				
				int height = this.getHeight();
				Polygon polygon = new Polygon();
				int pointY = _tooltipPointY - this.getY();
				// Repeating the first point closes the outline for drawPolygon; fill then paints
				// the same triangle.
				polygon.addPoint(0, pointY);
				polygon.addPoint(this.getWidth(), height - 100);
				polygon.addPoint(this.getWidth(), height - 150);
				polygon.addPoint(0, pointY);
				
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.drawPolygon(polygon);
				
				g2d.fill(polygon);
			}
		}
		
		/**
		 * Only stores the value; the pointer appears or disappears on the next repaint.
		 */
		public void setToolTipPointY(int y)
		{
			this._tooltipPointY = y;
		}
		
		public void clearToolTipPointY()
		{
			this._tooltipPointY = -1;
		}
		
	}

}

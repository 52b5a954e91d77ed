/*
 * Builds the main Swing panel for one device session: a GridBagLayout with a carrier monitor
 * column that is shown only when needed, a trace screen, a layered menu area and a column of
 * top-level buttons, each of which opens a menu. Model callbacks for connection, lock, trace and
 * settings events are turned into text and enabled states on menu buttons and values on the screen
 * panel. Desired-setting changes pass through one SettingsListener that branches on SettingKey.
 * Received actual settings are routed through a key-to-listener map, and a second SettingsListener
 * on the actual settings covers a few more keys. An AtomicBoolean gate can pause settings and
 * trace updates, and updateSettingsAndTrace replays them.
 */
package com.pellevex.decimator.view.ui;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.carriermonitor.CarrierMonitorPlayer;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.DecimatorModelListener;
import com.pellevex.decimator.model.settings.Attenuation;
import com.pellevex.decimator.model.settings.AttenuationRange;
import com.pellevex.decimator.model.settings.AutoAttenuation;
import com.pellevex.decimator.model.settings.AutoYaxis;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.ColorScheme;
import com.pellevex.decimator.model.settings.ConnectionTimeout;
import com.pellevex.decimator.model.settings.CrossPolMode;
import com.pellevex.decimator.model.settings.CrossPolPeakMarkerMode;
import com.pellevex.decimator.model.settings.CrossPolSwitchPort;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.DecimatorStatus;
import com.pellevex.decimator.model.settings.DetectorMode;
import com.pellevex.decimator.model.settings.FftWindow;
import com.pellevex.decimator.model.settings.HoldMode;
import com.pellevex.decimator.model.settings.NumAverages;
import com.pellevex.decimator.model.settings.Optimization;
import com.pellevex.decimator.model.settings.OverviewMode;
import com.pellevex.decimator.model.settings.Ratio;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.RbwMode;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.ReferenceSelect;
import com.pellevex.decimator.model.settings.SessionName;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.SettingsListener;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.SpectralInversion;
import com.pellevex.decimator.model.settings.SwitchCount;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.model.settings.SwitchPortNames;
import com.pellevex.decimator.model.settings.Vbw;
import com.pellevex.decimator.model.settings.VbwMode;
import com.pellevex.decimator.model.settings.VirtualKeyboardMode;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.carriermonitor.CarrierMonitorPlayerPanel;
import com.pellevex.decimator.view.image.AppLogoOrAppName;
import com.pellevex.decimator.view.image.ImageLoader;
import com.pellevex.decimator.view.menu.DesiredActualMenuItemButton;
import com.pellevex.decimator.view.menu.EditAction;
import com.pellevex.decimator.view.menu.EditMode;
import com.pellevex.decimator.view.menu.MenuBuilder;
import com.pellevex.decimator.view.menu.MenuItemButton;
import com.pellevex.decimator.view.menu.MenuItemPanel;
import com.pellevex.decimator.view.menu.MenuKey;
import com.pellevex.decimator.view.menu.MenuModel;
import com.pellevex.decimator.view.menu.MenuReloader;
import com.pellevex.decimator.view.menu.amplitude.AmplitudeMenuListBuilder;
import com.pellevex.decimator.view.menu.amplitude.ManualAttenuationEditPanel;
import com.pellevex.decimator.view.menu.bandwidth.BandwidthMenuListBuilder;
import com.pellevex.decimator.view.menu.bandwidth.RbwEditInterface;
import com.pellevex.decimator.view.menu.carriermonitor.CarrierMonitorMenuListBuilder;
import com.pellevex.decimator.view.menu.crosspol.CrossPolMenuListBuilder;
import com.pellevex.decimator.view.menu.frequency.FrequencyMenuListBuilder;
import com.pellevex.decimator.view.menu.marker.MarkerMenuListBuilder;
import com.pellevex.decimator.view.menu.measure.MeasureMenuListBuilder;
import com.pellevex.decimator.view.menu.overview.OverviewMenuListBuilder;
import com.pellevex.decimator.view.menu.report.ReportMenuListBuilder;
import com.pellevex.decimator.view.menu.saveopen.SaveOpenMenuListBuilder;
import com.pellevex.decimator.view.menu.span.SpanMenuListBuilder;
import com.pellevex.decimator.view.menu.state.StateMenuListBuilder;
import com.pellevex.decimator.view.menu.system.StatusDisplayPanel;
import com.pellevex.decimator.view.menu.system.SwitchPortEditPanel;
import com.pellevex.decimator.view.menu.system.SystemMenuListBuilder;
import com.pellevex.decimator.view.menu.trace.TraceMenuListBuilder;
import com.pellevex.decimator.view.screen.LayeredMenuPanel;
import com.pellevex.decimator.view.screen.MouseDrag;
import com.pellevex.decimator.view.screen.ScreenPanel;
import com.pellevex.decimator.view.screen.ShortCutMenuEditLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The top-level panel for one session; it receives DecimatorModelListener callbacks and, as
 * EditMode, is asked to close any open menu editor.
 */
public class DecimatorPanel extends JPanel implements DecimatorModelListener, EditMode
{
	/**
	 * Serialization id required because JPanel is Serializable.
	 */
	private static final long serialVersionUID = 1846098072100635351L;
	/**
	 * Grid columns from left to right; the carrier monitor column is filled only while
	 * measurementCountChanged reports a positive count.
	 */
	private static final int CARRIER_MONITOR_COLUMN = 1;
	private static final int SCREEN_COLUMN = 2;
	private static final int MENU_COLUMN = 3;
	private static final int BUTTON_COLUMN = 4;
	/**
	 * Controller for the session; preset settings are sent through it and it supplies the card id
	 * shown on connect.
	 */
	private Decimator _decimator;
	/**
	 * Created first in the constructor because the menu builders need its layered grid panel.
	 */
	private ScreenPanel screenPanel;
	private JButton presetButton;
	private JLabel decimatorLogoLabel;
	private JButton freqButton;
	private JButton spanButton;
	private JButton amplitudeButton;
	private JButton bandwidthButton;
	private JButton measureButton;
	private JButton systemButton;
	private JButton stateButton;
	private JButton traceButton;
	private JButton markersButton;
	private JButton reportButton;
	private JButton crossPolButton;
	private JButton carrierMonitoringButton;
	private JButton overviewButton;
	private JButton saveOpenButton;
	private JLabel sedLogoLabel;
	/**
	 * Holds whichever menu is displayed; it is created in initGUI before the first displayMenu
	 * call, which depends on it.
	 */
	private LayeredMenuPanel _layeredMenuPanel;
	private SessionId _sessionId;
	/**
	 * Taken once from the model in the constructor; some methods still go through
	 * _decimatorModel.getDesiredSettings() instead of this field.
	 */
	private Settings _desiredSettings;
	private Settings _actualSettings;
	/**
	 * All menus, buttons and edit panels, looked up by MenuKey; built by MenuBuilder in the
	 * constructor, with some menus added later by the STATUS listener.
	 */
	private MenuModel _menuModel;
	
	/**
	 * Maps each actual-setting key to the single listener that refreshes its controls; filled once
	 * by loadActualSettingsUpdateMap and read only by updateSettings. Keys with no entry are
	 * ignored, and a second put for the same key would replace the earlier listener.
	 */
	private HashMap<SettingKey,SettingListener> _actualSettingsUpdateMap = new HashMap<SettingKey,SettingListener>();
	/**
	 * Constructed in initGUI but put into the layout only by measurementCountChanged.
	 */
	private CarrierMonitorPlayerPanel _carrierMonitorPanel;
	private CarrierMonitorPlayer _carrierMonitorPlayer;
	private DecimatorModel _decimatorModel;
	/**
	 * The card id passed to the constructor; used for the corporate logo lookup and for menus
	 * built later, while setConnected and the preset use other sources for the card id.
	 */
	private CardId _cardId;
	/**
	 * Starts true; while false, settingsRxd and traceChanged drop what they receive. An
	 * AtomicBoolean makes a change made on one thread visible to callbacks that run on another.
	 */
	private AtomicBoolean _updateSettingsAndTrace = new AtomicBoolean(true);

	private static final Logger _logger = DecimatorLogger.getLogger(DecimatorPanel.class.getName());
	
	/**
	 * The order of construction matters: the screen panel must exist before MenuBuilder, which
	 * takes its layered grid panel; the menu model must exist before initGUI, which displays a
	 * menu; and the carrier monitor panel can be configured only after initGUI has created it.
	 */
	public DecimatorPanel(Decimator decimator,
						  DecimatorModel decimatorModel,
						  SessionId sessionId,
						  CardId cardId)
	{
		super();
		_decimator = decimator;
		_decimatorModel = decimatorModel;
		_desiredSettings = decimatorModel.getDesiredSettings();
		_actualSettings = decimatorModel.getActualSettings();
		_sessionId = sessionId;
		_cardId = cardId;
		// The screen panel is given this panel as its owner, together with the controller and
		// session.
		screenPanel = new ScreenPanel(this, decimator, _sessionId);
		// Builds every menu up front and returns the model that all later button lookups use.
		_menuModel = MenuBuilder.create(this,
										screenPanel.getLayeredGridPanel(),
										_decimator,
										_decimatorModel,
										_sessionId,
										cardId);
		// The screen panel needs the menu model before any trace or settings callback arrives.
		screenPanel.setMenuModel(_menuModel);
		screenPanel.getLayeredGridPanel().setDecimatorModel(_decimatorModel);
		// Must follow MenuBuilder.create because initGUI calls displayMenu, which reads
		// _menuModel.
		initGUI();
		// _carrierMonitorPanel is assigned inside initGUI, so this call would throw
		// NullPointerException if it came earlier.
		_carrierMonitorPanel.setDecimatorModel(_decimatorModel);
		// The MouseDrag instance is not kept in a field, so this panel has no handle to it
		// afterwards.
		new MouseDrag(this, decimatorModel);
		// Both listener sets are attached only after the components and menus they write to exist;
		// the desired-settings listener is registered before the actual-settings listener.
		loadDesiredSettingsUpdateMap();
		loadActualSettingsUpdateMap();
		// The player is created after the panel's own setup and is then given to the carrier
		// monitor panel's init and to the layered grid panel.
		_carrierMonitorPlayer = new CarrierMonitorPlayer(_decimator, _sessionId, decimatorModel);
		_carrierMonitorPanel.init();
		screenPanel.getLayeredGridPanel().setCarrierMonitorPlayer(_carrierMonitorPlayer);
	}

	/**
	 * Lays out the full panel. Any exception is logged as SEVERE and swallowed, so the constructor
	 * goes on with whatever was already built.
	 */
	private void initGUI()
	{
		try 
		{
			// Rows count from 1, matching the gridy of the screen and menu panels. The 17 calls
			// below each use and then advance this counter, filling rows 1 through 17, which is
			// why both side panels span a grid height of 17.
			int nextRow = 1;
			// Preferred size of 1011 by 655 pixels; GridBagLayout shares out any extra space by
			// the weights below.
			setPreferredSize(new Dimension(1011, 655));
			setLayout(new GridBagLayout());
			// Adds 5 pixels of empty margin on every side.
			setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			// Only constructs the carrier monitor panel; it is not added to the grid here.
			createCarrierMonitorPlayerPanel();
			// grid height spans all rows of the button column
			addScreenPanel(17);
			// The menu panel has zero weight, so on resize it keeps its preferred width while the
			// screen panel grows.
			addLayeredMenuPanel(17);
			// Shows the frequency menu at startup. This call must come after addLayeredMenuPanel
			// because displayMenu writes into _layeredMenuPanel.
			displayMenu(FrequencyMenuListBuilder.FREQUENCY_BUTTON);
			addPresetButton(nextRow++);
			addAppLogoOrAppName(nextRow++);
			addFrequencyButton(nextRow++);
			addSpanButton(nextRow++);
			addAmplitudeButton(nextRow++);
			addBandwidthButton(nextRow++);
			addMeasureButton(nextRow++);
			addSystemButton(nextRow++);
			addStateButton(nextRow++);
			addTraceButton(nextRow++);
			addMarkersButton(nextRow++);
			addReportButton(nextRow++);
			addCrossPolButton(nextRow++);
			addCarrierMonitoringButton(nextRow++);
			addOverviewButton(nextRow++);
			addSaveOpenButton(nextRow++);
			addSedLogoOrCorporateLogo(nextRow++);
			
			// The panel starts in the disconnected state until the model reports connected().
			setConnected(false);
		} 
		catch (Exception e)
		{
			_logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * Only constructs the panel; measurementCountChanged later adds it to the layout or removes
	 * it.
	 */
	public void createCarrierMonitorPlayerPanel()
	{
		_carrierMonitorPanel = new CarrierMonitorPlayerPanel(this, _decimatorModel, _decimator, _sessionId);
	}
	
	/**
	 * The menu panel occupies column 3 from row 1 down through gridHeight rows and fills its cell
	 * both ways.
	 */
	public void addLayeredMenuPanel(int gridHeight)
	{
		_layeredMenuPanel = new LayeredMenuPanel(_decimatorModel);
		add(_layeredMenuPanel, new GridBagConstraints(MENU_COLUMN, 1, 1, gridHeight, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	/**
	 * Weights of 0.9 in both directions, while every other cell has 0, so the screen panel takes
	 * almost all extra width and height when the window grows.
	 */
	public void addScreenPanel(int gridHeight)
	{
		add(screenPanel, new GridBagConstraints(SCREEN_COLUMN, 1, 1, gridHeight, 0.9, 0.9, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	/**
	 * The label sits in the last button row, anchored to the bottom of its cell. The corporate
	 * image is looked up by the card's IP address; if none is found, a SEVERE message is logged
	 * and the label stays empty.
	 */
	public void addSedLogoOrCorporateLogo(int row)
	{
		sedLogoLabel = new JLabel();
		add(sedLogoLabel, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		// Add corporate image if available
		ImageIcon corporateImageIcon = ImageLoader.getCorporateImageIcon(_cardId.getIpAddress());
		if (corporateImageIcon != null)
		{
			sedLogoLabel.setIcon(corporateImageIcon);
		}
		else
		{
			_logger.severe("Could not load any Corporate image!");
		}
	}

	/**
	 * Each top-level button below follows one pattern: one cell in the button column, anchored
	 * north, filled horizontally so all buttons share the column width, with 5-pixel top and left
	 * insets, and a listener that opens its menu through displayMenu.
	 */
	public void addOverviewButton(int row)
	{
		overviewButton = new JButton();
		add(overviewButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		// The label is fixed text, unlike the state and preset buttons, whose labels come from
		// CurrentProduct.
		overviewButton.setText("OVERVIEW");
		overviewButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				displayMenu(OverviewMenuListBuilder.OVERVIEW_BUTTON);
			}
		});
	}
	
	/**
	 * Opens the save/open menu; the label shows both words with a slash between them.
	 */
	public void addSaveOpenButton(int row)
	{
		saveOpenButton = new JButton();
		add(saveOpenButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		saveOpenButton.setText("SAVE / OPEN");
		saveOpenButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				displayMenu(SaveOpenMenuListBuilder.SAVE_OPEN_BUTTON);
			}
		});
	}
	
	/**
	 * Opens the cross-pol menu; whether cross-pol mode can be enabled is controlled separately by
	 * the SWITCH_COUNT listener.
	 */
	public void addCrossPolButton(int row)
	{
		crossPolButton = new JButton();
		add(crossPolButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		crossPolButton.setText("CROSS POL");
		crossPolButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				displayMenu(CrossPolMenuListBuilder.CROSS_POL_BUTTON);
			}
		});
	}

	/**
	 * Opens the carrier monitor menu. That menu may be rebuilt by the STATUS listener, so its key
	 * is looked up again on each click.
	 */
	public void addCarrierMonitoringButton(int row)
	{
		carrierMonitoringButton = new JButton();
		add(carrierMonitoringButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		// 2 lines of text
		StringBuffer buffer = new StringBuffer();
		// Swing renders button text that starts with <html> as HTML, so the two table rows give a
		// label on two lines that fits the narrow button column.
		buffer.append("<html>");
		buffer.append("<table border=\"0\">");
		buffer.append("<tr>");
		buffer.append("<td text-align: center;>");
		buffer.append("CARRIER");
		buffer.append("</td>");
		buffer.append("</tr>");
		buffer.append("<tr>");
		buffer.append("<td text-align: center;>");
		buffer.append("MONITOR");
		buffer.append("</td>");
		buffer.append("</tr>");
		buffer.append("</table>");
		buffer.append("</html>");
		// Must be set after the buffer is complete; the text is built once and never changed.
		carrierMonitoringButton.setText(buffer.toString());
		carrierMonitoringButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				displayMenu(CarrierMonitorMenuListBuilder.CARRIER_MONITOR_BUTTON);
			}
		});
	}
	
	/**
	 * Opens the report menu.
	 */
	public void addReportButton(int row)
	{
		reportButton = new JButton();
		add(reportButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		reportButton.setText("REPORT");
		reportButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				displayMenu(ReportMenuListBuilder.REPORT_BUTTON);
			}
		});
	}
	
	/**
	 * Opens the markers menu.
	 */
	public void addMarkersButton(int row)
	{
		markersButton = new JButton();
		add(markersButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		markersButton.setText("MARKERS");
		markersButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				displayMenu(MarkerMenuListBuilder.MARKERS_BUTTON);
			}
		});
	}
	
	/**
	 * Opens the trace menu.
	 */
	public void addTraceButton(int row)
	{
		traceButton = new JButton();
		add(traceButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		traceButton.setText("TRACE");
		traceButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				displayMenu(TraceMenuListBuilder.TRACE_BUTTON);
			}
		});
	}
	
	/**
	 * Opens the state menu.
	 */
	public void addStateButton(int row)
	{
		stateButton = new JButton();
		add(stateButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		// The label comes from the product's state name, upper-cased to match the other button
		// labels.
		stateButton.setText(CurrentProduct.instance().getState().toUpperCase());
		stateButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				displayMenu(StateMenuListBuilder.STATE_BUTTON);
			}
		});
	}
	
	/**
	 * Opens the system menu, which also holds the error log item that rxError opens directly.
	 */
	public void addSystemButton(int row)
	{
		systemButton = new JButton();
		add(systemButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		systemButton.setText("SYSTEM");
		systemButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				displayMenu(SystemMenuListBuilder.SYSTEM_BUTTON);
			}
		});
	}
	
	/**
	 * Opens the measure menu, which can also be built later by the STATUS listener if it is
	 * missing from the menu model.
	 */
	public void addMeasureButton(int row)
	{
		measureButton = new JButton();
		add(measureButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		measureButton.setText("MEASURE");
		measureButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				displayMenu(MeasureMenuListBuilder.MEASURE_BUTTON);
			}
		});
	}
	
	/**
	 * Opens the bandwidth menu; the key constant is used under its spelling BANDWDITH_BUTTON.
	 */
	public void addBandwidthButton(int row)
	{
		bandwidthButton = new JButton();
		add(bandwidthButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		bandwidthButton.setText("BANDWIDTH");
		bandwidthButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Looks up the same key that the STATUS listener checks when deciding whether to
				// build the bandwidth menu.
				displayMenu(BandwidthMenuListBuilder.BANDWDITH_BUTTON);
			}
		});
	}
	
	/**
	 * Opens the amplitude menu.
	 */
	public void addAmplitudeButton(int row)
	{
		amplitudeButton = new JButton();
		add(amplitudeButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		amplitudeButton.setText("AMPLITUDE");
		amplitudeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				displayMenu(AmplitudeMenuListBuilder.AMPLITUDE_BUTTON);
			}
		});
	}
	
	/**
	 * Opens the span menu.
	 */
	public void addSpanButton(int row)
	{		
		spanButton = new JButton();
		add(spanButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		spanButton.setText("SPAN");
		spanButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				displayMenu(SpanMenuListBuilder.SPAN_BUTTON);
			}
		});
	}
	
	/**
	 * Opens the frequency menu, the same menu that initGUI and the preset action show.
	 */
	public void addFrequencyButton(int row)
	{
		freqButton = new JButton();
		add(freqButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		freqButton.setText("FREQUENCY");
		freqButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				displayMenu(FrequencyMenuListBuilder.FREQUENCY_BUTTON);
			}
		});
	}
	
	/**
	 * Shows the application icon when ImageLoader provides one; otherwise the label shows the
	 * application name as text.
	 */
	public void addAppLogoOrAppName(int row)
	{
		decimatorLogoLabel = new JLabel();
		add(decimatorLogoLabel, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		// Load app icon or app name
		AppLogoOrAppName appLogoOrAppName = ImageLoader.getAppLogoOrAppName();
		if (appLogoOrAppName.getImageIcon() != null)
		{
			decimatorLogoLabel.setIcon(appLogoOrAppName.getImageIcon());
		}
		else
		{
			decimatorLogoLabel.setText(appLogoOrAppName.getAppName());
		}
	}
	
	/**
	 * The preset button sits in the first row with a top inset of 0, unlike the 5 used by the rows
	 * below. It is drawn with a green background of RGB 0, 128, 0 and white bold text, and its
	 * label comes from the product's preset name.
	 */
	public void addPresetButton(int row)
	{
		presetButton = new JButton();
		presetButton.setBackground(new Color(0, 128, 0));
		presetButton.setForeground(Color.WHITE);
		Font font = presetButton.getFont();
		// Derives a bold font of the same family and size from the button's current look-and-feel
		// font.
		Font boldFont = new Font(font.getFamily(), Font.BOLD, font.getSize());
		presetButton.setFont(boldFont);
		add(presetButton, new GridBagConstraints(BUTTON_COLUMN, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		presetButton.setText(CurrentProduct.instance().getPreset());
		presetButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Handling is delegated to a private method so that the sequence of steps lives in
				// one place.
				presetButtonActionPerformed(evt);
			}
		});
	}
	
	/**
	 * Closes any open editor before switching menus, so an edit panel left open for one menu is
	 * not shown over another. Used by every top-level button, by initGUI and by the preset action.
	 */
	public void displayMenu(MenuKey menuKey)
	{
		stopEditMode();
		_layeredMenuPanel.displayMenu(menuKey, _menuModel);
	}
	
	/**
	 * Resets the session: all model data is cleared, the views are refreshed, the frequency menu
	 * is shown, and the card's default settings are then sent to the device and written into the
	 * desired settings, after which the screen panel is reloaded.
	 */
	private void presetButtonActionPerformed(ActionEvent evt)
	{
		// Clears trace, state, markers, carrier monitor data, reference and frequency lines,
		// overview state and the error log before any view is refreshed, so the refresh shows
		// empty data.
		_decimatorModel.getTraceModel().clear();
		_decimatorModel.getStateModel().clear();
		_decimatorModel.getMarkerModel().clear();
		_decimatorModel.getCarrierMonitorModel().clear();
		_decimatorModel.getRefLineModel().clear();
		_decimatorModel.getFrequencyLineModel().clear();
		_decimatorModel.getOverviewStateModel().clear();
		_decimatorModel.getErrorLog().clear();
		
		updateViews();
		displayMenu(FrequencyMenuListBuilder.FREQUENCY_BUTTON);
		// Goes through the gated traceChanged, so while updates are paused the screen keeps its
		// old trace.
		traceChanged();

		// Load preset settings
		ArrayList<Setting> settings = Settings.getDefault((CardId)_decimatorModel.getDesiredSettings().getSetting(SettingKey.CARD_ID));
		// The settings are sent to the device first and are then stored as the desired settings,
		// with true passed as the second argument.
		_decimator.setSettings(settings, _decimatorModel.getDesiredSettings(), _sessionId);
		_decimatorModel.getDesiredSettings().setSettings(settings, true);
		
		getScreenPanel().setOpenedEditorDialog(true);
		// Clearing the project file shows that the current state no longer matches a saved
		// project.
		getScreenPanel().setProjectFile(null);
		getScreenPanel().reloadFromModel();
	}
	
	/**
	 * The card id comes from the controller, not from the _cardId field.
	 */
	private void setConnected(boolean connected)
	{
		screenPanel.setConnected(connected, _decimator.getCardId());
	}
	
	/**
	 * Restores the connected look and restarts carrier monitor playback only if the panel was
	 * flagged to restart after a reconnect.
	 */
	@Override
	public void connected()
	{
		setConnected(true);
		
		if (_carrierMonitorPanel.isRestartOnReconnect())
		{
			_carrierMonitorPanel.play();
		}
	}
	
	/**
	 * The reason text is not displayed; only the disconnected state is shown.
	 */
	@Override 
	public void connectionLost(String reason)
	{
		setConnected(false);
	}
	
	/**
	 * The error text is not used here; the system menu is opened at its error log item so the user
	 * can read the log.
	 */
	@Override
	public void rxError(String errorText)
	{
		ShortCutMenuEditLabel.showMenu(this, _menuModel, SystemMenuListBuilder.ERROR_LOG, SystemMenuListBuilder.SYSTEM_BUTTON);
	}

	/**
	 * Called with each batch of settings received from the device. Nothing is done while the gate
	 * is closed; updateSettingsAndTrace can replay the settings later.
	 */
	@Override
	public void settingsRxd(List<Setting> settings)
	{
		// Received settings are ignored while updates are disabled
		if (_updateSettingsAndTrace.get())
		{
			updateSettings(settings);
		}
	}
	
	/**
	 * Sends each received setting, in list order, to the listener registered for its key. Keys
	 * with no listener are skipped, and an empty list does nothing.
	 */
	private void updateSettings(List<Setting> settings)
	{
		for (Setting setting : settings)
		{
			// Update a controls setting value if it affects it
			SettingListener settingUpdate = _actualSettingsUpdateMap.get(setting.getKey());
			if (settingUpdate != null)
			{
				settingUpdate.settingUpdated(setting);
			}
		}
	}

	/**
	 * A trace change is dropped while the gate is closed; nothing is queued.
	 */
	@Override
	public void traceChanged()
	{
		// Trace changes are ignored while updates are disabled
		if (_updateSettingsAndTrace.get())
		{
			updateTrace();
		}
	}

	/**
	 * Refreshes menus and setting displays first, then clears the timeout flag, and then draws the
	 * active trace with the markers and the desired center frequency.
	 */
	private void updateTrace()
	{
		updateViews();
		screenPanel.setTraceTimeout(false);
		screenPanel.traceChanged(_decimatorModel.getTraceModel().getActiveTraceModel().getTrace(),
								 _decimatorModel.getMarkerModel(),
								 (CenterFrequency)_decimatorModel.getDesiredSettings().getSetting(SettingKey.CENTER_FREQUENCY));
	}
	
	/**
	 * Calls the private update methods directly, so it refreshes even while the gate is closed. It
	 * replays every actual setting through the listener map, redraws the trace, and then fires
	 * both settings objects so that both SettingsListeners run again over their current contents.
	 */
	public void updateSettingsAndTrace()
	{
		updateSettings(_decimatorModel.getActualSettings().getSettings());
		updateTrace();
		_desiredSettings.fireSettingsChanged();
		_actualSettings.fireSettingsChanged();
	}

	/**
	 * Opens or closes the gate checked by settingsRxd and traceChanged.
	 */
	public void setUpdateSettingsAndTrace(boolean updateSettingsAndTrace)
	{
		_updateSettingsAndTrace.set(updateSettingsAndTrace);
	}
	
	/**
	 * The timeout flag stays set until the next updateTrace clears it.
	 */
	@Override
	public void traceAcquisitionTimedOut()
	{
		screenPanel.setTraceTimeout(true);
	}

	/**
	 * Passes the expected acquisition time in seconds straight to the screen panel.
	 */
	@Override
	public void traceBeingAcquired(long durationSeconds)
	{
		screenPanel.setTraceBeingAcquired(durationSeconds);
	}

	/**
	 * While another session holds the lock, preset is disabled, and the screen and menu panels
	 * show the locking session's description.
	 */
	@Override
	public void locked(String sessionDescription)
	{
		presetButton.setEnabled(false);
		screenPanel.locked(sessionDescription);
		_layeredMenuPanel.locked(sessionDescription);
	}

	/**
	 * Reverses locked() on the same three components.
	 */
	@Override
	public void unlocked()
	{
		presetButton.setEnabled(true);
		screenPanel.unlocked();
		_layeredMenuPanel.unlocked();
	}

	@Override
	public void licensedFeaturesRxd()
	{
		// Licensed features affect only the enabled state of the carrier monitor menu's watch
		// button.
		CarrierMonitorMenuListBuilder.updateCarrierWatchButtonEnabled(_menuModel);
	}
	
	/**
	 * Runs every registered reloader in list order against the current menu and decimator models.
	 */
	public void reloadMenus()
	{
		for (MenuReloader reloader : _menuModel.getMenuReloaderList())
		{
			reloader.reload(_menuModel, _decimatorModel);
		}
	}
	
	/**
	 * Pushes values from the desired settings into the menus and screen: first every menu
	 * reloader, then the VBW or averages display, reference level, dB per division, FFT window and
	 * color scheme.
	 */
	public void updateViews()
	{
		reloadMenus();
		
		VbwMode vbwMode = (VbwMode)_decimatorModel.getDesiredSettings().getSetting(SettingKey.VBW_MODE);
		// In averages mode the screen shows the averages count instead of a VBW value; in any
		// other mode updateVbw shows the actual VBW, or the desired one if no actual value exists.
		if (vbwMode == VbwMode.AVERAGES)
		{
			NumAverages numAverages = (NumAverages)_decimatorModel.getDesiredSettings().getSetting(SettingKey.NUM_AVERAGES);
			screenPanel.setNumAverages(numAverages.toString());
		}
		else
		{	
			updateVbw();
		}

		ReferenceLevel refLevel = (ReferenceLevel)_decimatorModel.getDesiredSettings().getSetting(SettingKey.REF_LEVEL);
		DesiredActualMenuItemButton refLevelButton = _menuModel.getDesiredActualMenuItemButton(AmplitudeMenuListBuilder.REFERENCE_LEVEL);
		// Both texts come from the desired reference level; for example a value of -20 becomes
		// "-20 dBm" on both sides of the button.
		refLevelButton.setDesiredValueText(refLevel.getValue() + " dBm");
		refLevelButton.setActualValueText(refLevel.getValue() + " dBm");
		screenPanel.setReferenceLevel(refLevel);
		DbPerDiv dbPerDiv = (DbPerDiv)_decimatorModel.getDesiredSettings().getSetting(SettingKey.DB_PER_DIV);
		DesiredActualMenuItemButton scaleButton = _menuModel.getDesiredActualMenuItemButton(AmplitudeMenuListBuilder.SCALE_PER_DIV);
		// Only the desired text is set here; the actual-settings listener fills in the actual dB
		// per division text.
		scaleButton.setDesiredValueText(dbPerDiv.getValue() + " dB");
		screenPanel.setDbPerDiv(dbPerDiv);
		
		FftWindow fftWindow = (FftWindow)_decimatorModel.getDesiredSettings().getSetting(SettingKey.FFT_WINDOW);
		// The screen shows the abbreviated form of the window name.
		screenPanel.setFftWindow(fftWindow.toAbbreviatedString());
		
		ColorScheme colorScheme = (ColorScheme)_decimatorModel.getDesiredSettings().getSetting(SettingKey.COLOR_SCHEME);
		_menuModel.getDesiredMenuItemButton(SystemMenuListBuilder.COLOR_SCHEME).setDesiredValueText(colorScheme.toString());
		screenPanel.setColorScheme(colorScheme);
	}
	
	/**
	 * Registers one SettingsListener on the desired settings; no map is filled here. For each
	 * changed setting, the if-else chain below runs at most one branch, and then the two
	 * independent checks at the end update the start, stop and center frequency texts.
	 */
	private void loadDesiredSettingsUpdateMap()
	{
		// The desired setting has changed. Update the related UI controls
		_desiredSettings.addSettingsListener(new SettingsListener()
		{
			@Override
			public void settingsChanged(List<Setting> settings)
			{
				// Any change to the desired settings means the state no longer matches the opened
				// project file.
				screenPanel.setProjectFile(null);
				
				for (Setting desiredSetting : settings)
				{
					// A SPAN change runs this branch and also the start/stop recalculation below.
					if (desiredSetting.getKey().equals(SettingKey.SPAN))
					{
						Span span = (Span)desiredSetting;
						// The span is shown in the unit it carries.
						_menuModel.getDesiredActualMenuItemButton(SpanMenuListBuilder.SPAN).setDesiredValueText(span.toDisplayString(span.getFrequencyUnit()));
					}
					else if (desiredSetting.getKey().equals(SettingKey.AUTO_ATTENUATION))
					{
						// On products without attenuation, both attenuation branches do nothing.
						if (CurrentProduct.instance().supportsAttenuation())
						{
							AutoAttenuation autoAtten = (AutoAttenuation)desiredSetting;
							
							_menuModel.getDesiredActualMenuItemButton(AmplitudeMenuListBuilder.AUTO_ATTEN).setDesiredValueText(autoAtten.toString());
							DesiredActualMenuItemButton manualAtten = _menuModel.getDesiredActualMenuItemButton(AmplitudeMenuListBuilder.MANUAL_ATTEN);
							// The manual attenuation button is enabled only when auto attenuation
							// is off: with auto on, the button is disabled and its text is
							// blanked; with auto off, it shows the desired attenuation, for
							// example "10 dB".
							manualAtten.setEnabled(!autoAtten.getValue());
							if (manualAtten.isEnabled())
							{ 
								// This setting is only the auto flag, so the attenuation value
								// itself is read from the desired settings.
								Attenuation atten = (Attenuation)_desiredSettings.getSetting(SettingKey.ATTENUATION);
								manualAtten.setDesiredValueText(atten.getValue() + " dB");
							}
							else
							{
								// Blank out
								manualAtten.setDesiredValueText("");
							}
						}
					}
					else if (desiredSetting.getKey().equals(SettingKey.ATTENUATION))
					{
						if (CurrentProduct.instance().supportsAttenuation())
						{
							Attenuation atten = (Attenuation)desiredSetting;
							DesiredActualMenuItemButton manualAtten = _menuModel.getDesiredActualMenuItemButton(AmplitudeMenuListBuilder.MANUAL_ATTEN);
							
							// Depends on the enabled state set by the AUTO_ATTENUATION branch, so
							// within one batch the result depends on whether that setting came
							// first.
							if (manualAtten.isEnabled())
							{
								manualAtten.setDesiredValueText(atten.getValue() + " dB");
							}
							else
							{
								manualAtten.setDesiredValueText("");
							}
						}
					}
					else if (desiredSetting.getKey().equals(SettingKey.AUTO_YAXIS))
					{
						AutoYaxis autoYaxis = (AutoYaxis)desiredSetting;
						DesiredActualMenuItemButton autoYaxisButton = _menuModel.getDesiredActualMenuItemButton(AmplitudeMenuListBuilder.AUTO_YAXIS);
						autoYaxisButton.setDesiredValueText(autoYaxis.toString());
						// Both texts are set from the desired value, so the button shows no
						// separate actual value.
						autoYaxisButton.setActualValueText(autoYaxis.toString());
					}
					else if (desiredSetting.getKey().equals(SettingKey.REF_LEVEL))
					{
						ReferenceLevel refLevel = (ReferenceLevel)desiredSetting;
						DesiredActualMenuItemButton refLevelButton = _menuModel.getDesiredActualMenuItemButton(AmplitudeMenuListBuilder.REFERENCE_LEVEL);
						refLevelButton.setDesiredValueText(refLevel.getValue() + " dBm");
						refLevelButton.setActualValueText(refLevel.getValue() + " dBm");
						screenPanel.setReferenceLevel(refLevel);
					}
					else if (desiredSetting.getKey().equals(SettingKey.DB_PER_DIV))
					{
						DbPerDiv dbPerDiv = (DbPerDiv)desiredSetting;
						_menuModel.getDesiredActualMenuItemButton(AmplitudeMenuListBuilder.SCALE_PER_DIV).setDesiredValueText(dbPerDiv.getValue() + " dB");
						screenPanel.setDbPerDiv(dbPerDiv);
					}
					else if (desiredSetting.getKey().equals(SettingKey.RATIO))
					{
						// Bandwidth and measure menu items may not exist until the STATUS listener
						// builds those menus, so each of their branches checks the key first.
						if (_menuModel.menuKeyExist(BandwidthMenuListBuilder.RATIO))
						{
							Ratio ratio = (Ratio)desiredSetting;
							MenuItemPanel ratioMenuPanel = _menuModel.getMenuItemPanel(BandwidthMenuListBuilder.RATIO);
							if (ratioMenuPanel != null)
							{
								DesiredActualMenuItemButton ratioButton = (DesiredActualMenuItemButton)ratioMenuPanel.getMenuItemButton();
								ratioButton.setDesiredValueText(ratio.toString());
							}
						}
					}
					else if (desiredSetting.getKey().equals(SettingKey.RBW))
					{
						// Do nothing; the RBW display is updated from the actual setting
					}
					else if (desiredSetting.getKey().equals(SettingKey.RBW_MODE))
					{
						// The ratio button is enabled only in AUTO RBW mode; in any other mode it
						// is disabled.
						RbwMode mode = (RbwMode)desiredSetting;
		
						if (_menuModel.menuKeyExist(BandwidthMenuListBuilder.RBW_MODE))
						{
							MenuItemPanel rbwModePanel = _menuModel.getMenuItemPanel(BandwidthMenuListBuilder.RBW_MODE);
							if (rbwModePanel != null)
							{
								((DesiredActualMenuItemButton)rbwModePanel.getMenuItemButton()).setDesiredValueText(mode.toString());
							}
						}
						
						if (_menuModel.menuKeyExist(BandwidthMenuListBuilder.RATIO))
						{
							MenuItemPanel ratioMenuPanel = _menuModel.getMenuItemPanel(BandwidthMenuListBuilder.RATIO);
							if (ratioMenuPanel != null)
							{
								((DesiredActualMenuItemButton)ratioMenuPanel.getMenuItemButton()).setEnabled(mode.equals(RbwMode.AUTO));
							}
						}
					}
					else if (desiredSetting.getKey().equals(SettingKey.VBW))
					{
						// Shows the actual VBW if one exists, otherwise the desired one, not
						// necessarily the value in this setting.
						updateVbw();
					}
					else if (desiredSetting.getKey().equals(SettingKey.VBW_MODE))
					{
						VbwMode vbwMode = (VbwMode)desiredSetting;
						
						if (_menuModel.menuKeyExist(BandwidthMenuListBuilder.VBW_MODE))
						{
							MenuItemPanel vbwModePanel = _menuModel.getMenuItemPanel(BandwidthMenuListBuilder.VBW_MODE);
							if (vbwModePanel != null)
							{
								((DesiredActualMenuItemButton)vbwModePanel.getMenuItemButton()).setDesiredValueText(vbwMode.toString());
							}
						}
						
						// Both buttons must exist; exactly one of them is enabled, the averages
						// button in AVERAGES mode and the VBW button otherwise.
						if (_menuModel.menuKeyExist(BandwidthMenuListBuilder.AVERAGE) &&
							_menuModel.menuKeyExist(BandwidthMenuListBuilder.VBW))
						{
							DesiredActualMenuItemButton avgButton = _menuModel.getDesiredActualMenuItemButton(BandwidthMenuListBuilder.AVERAGE);
							DesiredActualMenuItemButton vbwButton = _menuModel.getDesiredActualMenuItemButton(BandwidthMenuListBuilder.VBW);
		
							if (vbwMode == VbwMode.AVERAGES)
							{
								// The averages count is read from the desired settings, since this
								// setting carries only the mode.
								NumAverages numAvg = (NumAverages)_decimatorModel.getDesiredSettings().getSetting(SettingKey.NUM_AVERAGES);
								screenPanel.setNumAverages(numAvg.toString());
								avgButton.setEnabled(true);
								vbwButton.setEnabled(false);
							}
							else
							{
								updateVbw();
								avgButton.setEnabled(false);
								vbwButton.setEnabled(true);
							}
						}
					}
					else if (desiredSetting.getKey().equals(SettingKey.NUM_AVERAGES))
					{
						if (_menuModel.menuKeyExist(BandwidthMenuListBuilder.AVERAGE))
						{
							NumAverages numAverages = (NumAverages)desiredSetting;
							DesiredActualMenuItemButton averageButton = _menuModel.getDesiredActualMenuItemButton(BandwidthMenuListBuilder.AVERAGE);
							averageButton.setDesiredValueText(numAverages.toString());
						}
					}
					else if (desiredSetting.getKey().equals(SettingKey.DETECTOR_MODE))
					{
						// The detector button is updated only when the menu item exists and the
						// product supports a detector.
						if (_menuModel.menuKeyExist(MeasureMenuListBuilder.DETECTOR) && 
							CurrentProduct.instance().supportsDetector())
						{
							DetectorMode detectorMode = (DetectorMode)desiredSetting;
							DesiredActualMenuItemButton detectorButton = _menuModel.getDesiredActualMenuItemButton(MeasureMenuListBuilder.DETECTOR);
							detectorButton.setDesiredValueText(detectorMode.toString());
						}
					}
					else if (desiredSetting.getKey().equals(SettingKey.HOLD_MODE))
					{
						if (_menuModel.menuKeyExist(MeasureMenuListBuilder.HOLD))
						{
							HoldMode holdMode = (HoldMode)desiredSetting;
							DesiredActualMenuItemButton holdButton = _menuModel.getDesiredActualMenuItemButton(MeasureMenuListBuilder.HOLD);
							holdButton.setDesiredValueText(holdMode.toString());
						}
					}
					else if (desiredSetting.getKey().equals(SettingKey.FFT_WINDOW))
					{
						// The screen label is updated even if the measure menu does not exist yet.
						FftWindow fftWindow = (FftWindow)desiredSetting;
						if (_menuModel.menuKeyExist(MeasureMenuListBuilder.FFT_WINDOW) &&
							_menuModel.getMenuItemPanel(MeasureMenuListBuilder.FFT_WINDOW) != null)
						{
							DesiredActualMenuItemButton fftWindowButton = _menuModel.getDesiredActualMenuItemButton(MeasureMenuListBuilder.FFT_WINDOW);
							fftWindowButton.setDesiredValueText(fftWindow.toString());
						}
						
						screenPanel.setFftWindow(fftWindow.toAbbreviatedString());
					}
					else if (desiredSetting.getKey().equals(SettingKey.FFT_OVERLAP))
					{
						// No control to update for the FFT overlap
					}
					else if (desiredSetting.getKey().equals(SettingKey.SPECTRAL_INVERSION))
					{
						SpectralInversion inversion = (SpectralInversion)desiredSetting;
						if (_menuModel.menuKeyExist(MeasureMenuListBuilder.SPECTRAL_INVERSION) &&
							_menuModel.getMenuItemPanel(MeasureMenuListBuilder.SPECTRAL_INVERSION) != null)
						{
							DesiredActualMenuItemButton inversionButton = _menuModel.getDesiredActualMenuItemButton(MeasureMenuListBuilder.SPECTRAL_INVERSION);
							inversionButton.setDesiredValueText(inversion.toString());
						}
					}
					else if (desiredSetting.getKey().equals(SettingKey.OPTIMIZATION))
					{
						// On products without optimization support, this branch does nothing.
						if (CurrentProduct.instance().supportsOptimization())
						{
							Optimization opt = (Optimization)desiredSetting;
							if (_menuModel.menuKeyExist(MeasureMenuListBuilder.OPTIMIZATION) &&
								_menuModel.getMenuItemPanel(MeasureMenuListBuilder.OPTIMIZATION) != null)
							{
								DesiredActualMenuItemButton optButton = _menuModel.getDesiredActualMenuItemButton(MeasureMenuListBuilder.OPTIMIZATION);
								optButton.setDesiredValueText(opt.toString());
							}
						}
					}
					else if (desiredSetting.getKey().equals(SettingKey.CAPTURE_MODE))
					{
						// The screen is told about the new capture mode even when the menu item is
						// missing.
						CaptureMode captureMode = (CaptureMode)desiredSetting;
						if (_menuModel.menuKeyExist(MeasureMenuListBuilder.CAPTURE_MODE) &&
							_menuModel.getMenuItemPanel(MeasureMenuListBuilder.CAPTURE_MODE) != null)
						{
							DesiredActualMenuItemButton captureModeButton = _menuModel.getDesiredActualMenuItemButton(MeasureMenuListBuilder.CAPTURE_MODE);
							captureModeButton.setDesiredValueText(captureMode.toString());
						}
						screenPanel.captureModeChanged(captureMode);
					}
					else if (desiredSetting.getKey().equals(SettingKey.REFERENCE_SELECT))
					{
						// On products without reference select support, this branch does nothing.
						if (CurrentProduct.instance().supportsReferenceSelect())
						{
							ReferenceSelect refSelect = (ReferenceSelect)desiredSetting;
							DesiredActualMenuItemButton refSelectButton = _menuModel.getDesiredActualMenuItemButton(SystemMenuListBuilder.REFERENCE_SELECT);
							refSelectButton.setDesiredValueText(refSelect.toString());
						}
					}
					else if (desiredSetting.getKey().equals(SettingKey.SWITCH_PORT))
					{
						// The desired port number is turned into display text using the names held
						// in the actual settings, and the same text is copied to the cross-pol
						// menu's duplicate button.
						SwitchPort switchPort = (SwitchPort)desiredSetting;
						DesiredActualMenuItemButton switchPortButton = _menuModel.getDesiredActualMenuItemButton(SystemMenuListBuilder.SWITCH_PORT);
						String displayString = SwitchPortEditPanel.getSwitchPortDisplayText(switchPort.getValue(), _decimatorModel.getActualSettings());
						switchPortButton.setDesiredValueText(displayString);
						_menuModel.getDesiredActualMenuItemButton(CrossPolMenuListBuilder.SWITCH_PORT_DUPLICATE_FOR_CONVENIENCE).setDesiredValueText(displayString);
						// The cross-pol port's actual text is recalculated here from the actual
						// settings, passing false.
						_menuModel.getDesiredActualMenuItemButton(CrossPolMenuListBuilder.CROSS_POL_SWITCH_PORT).setActualValueText(SwitchPortEditPanel.getSwitchPortDisplayText(false, _decimatorModel.getActualSettings()));
					}
					else if (desiredSetting.getKey().equals(SettingKey.CROSS_POL_SWITCH_PORT))
					{
						_menuModel.getDesiredActualMenuItemButton(CrossPolMenuListBuilder.CROSS_POL_SWITCH_PORT).setActualValueText(SwitchPortEditPanel.getSwitchPortDisplayText(false, _decimatorModel.getActualSettings()));
					}
					else if (desiredSetting.getKey().equals(SettingKey.CROSS_POL_MODE))
					{
						// Changing cross-pol mode throws away the cross-pol trace and all
						// cross-pol markers, so data from the old mode is not shown under the new
						// one.
						CrossPolMode crossPolMode = (CrossPolMode)desiredSetting;
						DesiredActualMenuItemButton crossPolButton = _menuModel.getDesiredActualMenuItemButton(CrossPolMenuListBuilder.CROSS_POL_MODE);
						crossPolButton.setDesiredValueText(crossPolMode.toString());
						
						// Clear cross pol trace and markers
						_decimatorModel.getTraceModel().getCrossPolTraceModel().setTrace(null);
						_decimatorModel.getMarkerModel().removeAllCrossPolMarkers();
					}
					else if (desiredSetting.getKey().equals(SettingKey.CROSS_POL_PEAK_MARKER_MODE))
					{
						CrossPolPeakMarkerMode crossPolPeakMarkerMode = (CrossPolPeakMarkerMode)desiredSetting;
						DesiredActualMenuItemButton crossPolPeakMarkerModeButton = _menuModel.getDesiredActualMenuItemButton(CrossPolMenuListBuilder.CROSS_POL_PEAK_MARKER_MODE);
						crossPolPeakMarkerModeButton.setDesiredValueText(crossPolPeakMarkerMode.toString());
					}
					else if (desiredSetting.getKey().equals(SettingKey.COLOR_SCHEME))
					{
						// The scheme is sent to the menu button, the screen, the layered menu
						// panel, the menu model and the carrier monitor panel; a new component
						// that draws with the scheme would need to be added here.
						ColorScheme colorScheme = (ColorScheme)desiredSetting;
						_menuModel.getDesiredMenuItemButton(SystemMenuListBuilder.COLOR_SCHEME).setDesiredValueText(colorScheme.toString());
						screenPanel.setColorScheme(colorScheme);
						_layeredMenuPanel.setColorScheme(colorScheme);
						_menuModel.setColorScheme(colorScheme);
						_carrierMonitorPanel.setColorScheme(colorScheme);
					}
					else if (desiredSetting.getKey().equals(SettingKey.CONNECTION_TIMEOUT))
					{
						ConnectionTimeout connectionTimeout = (ConnectionTimeout)desiredSetting;
						// The timeout is shown in seconds with an " s" suffix; the actual-settings
						// listener may later overwrite both texts.
						_menuModel.getDesiredActualMenuItemButton(SystemMenuListBuilder.CONNECTION_TIMEOUT).setDesiredValueText(connectionTimeout.toString() + " s");
					}
					else if (desiredSetting.getKey().equals(SettingKey.OVERVIEW_MODE))
					{
						OverviewMode overviewMode = (OverviewMode)desiredSetting;
						DesiredActualMenuItemButton overviewModeButton = _menuModel.getDesiredActualMenuItemButton(OverviewMenuListBuilder.OVERVIEW_MODE);
						overviewModeButton.setDesiredValueText(overviewMode.toString());
						screenPanel.setOverviewMode(overviewMode);
						
						// The refresh item is enabled in every overview mode except OFF.
						_menuModel.getMenuItemButton(OverviewMenuListBuilder.REFRESH).setEnabled(overviewMode != OverviewMode.OFF);
					}
					else if (desiredSetting.getKey().equals(SettingKey.SESSION_NAME))
					{
						SessionName sessionName = (SessionName)desiredSetting;
						_menuModel.getDesiredMenuItemButton(SystemMenuListBuilder.SESSION_NAME).setDesiredValueText(sessionName.getValue());
						// The session name is shown both on its menu button and on the screen.
						screenPanel.setSessionName(sessionName.getValue());
					}
					else if (desiredSetting.getKey().equals(SettingKey.VIRTUAL_KEYBOARD_MODE))
					{
						VirtualKeyboardMode virtualKeyboardMode = (VirtualKeyboardMode)desiredSetting;
						_menuModel.getDesiredActualMenuItemButton(SystemMenuListBuilder.VIRTUAL_KEYBOARD_MODE).setDesiredValueText(virtualKeyboardMode.toString());
					}

					
					// Set Start and Stop Freq
					if (desiredSetting.getKey().equals(SettingKey.CENTER_FREQUENCY) || 
						desiredSetting.getKey().equals(SettingKey.SPAN))
					{
						// Center and span are both read back from the desired settings, so a
						// change to either one uses the other's current value. For example, center
						// 1,000,000 Hz and span 200,000 Hz give start 900,000 Hz and stop
						// 1,100,000 Hz, both shown in the center frequency's unit.
						CenterFrequency desiredCenterFrequency = (CenterFrequency)_desiredSettings.getSetting(SettingKey.CENTER_FREQUENCY);
						Span desiredSpan = (Span)_desiredSettings.getSetting(SettingKey.SPAN);
						Frequency desiredStartFrequency = new Frequency(desiredCenterFrequency.getValueHz() - (0.5 * desiredSpan.getValueHz()), FrequencyUnit.HZ);
						_menuModel.getDesiredActualMenuItemButton(FrequencyMenuListBuilder.START_FREQUENCY).setDesiredValueText(desiredStartFrequency.toDisplayString(desiredCenterFrequency.getFrequencyUnit()));
						Frequency desiredStopFrequency = new Frequency(desiredCenterFrequency.getValueHz() + (0.5 * desiredSpan.getValueHz()), FrequencyUnit.HZ);
						_menuModel.getDesiredActualMenuItemButton(FrequencyMenuListBuilder.STOP_FREQUENCY).setDesiredValueText(desiredStopFrequency.toDisplayString(desiredCenterFrequency.getFrequencyUnit()));
					}
					
					
					// Center frequency
					if (desiredSetting.getKey().equals(SettingKey.CENTER_FREQUENCY))
					{
						// The center text uses the unit that the setting carries.
						CenterFrequency desiredCenterFrequency = (CenterFrequency)desiredSetting;
						_menuModel.getDesiredActualMenuItemButton(FrequencyMenuListBuilder.CENTER_FREQUENCY).setDesiredValueText(desiredCenterFrequency.toDisplayString(desiredCenterFrequency.getFrequencyUnit()));
					}
				}
			}
		});
	}
	
	/**
	 * Fills _actualSettingsUpdateMap, whose entries run only through updateSettings, and also
	 * registers a SettingsListener on the actual settings for REF_LEVEL, DB_PER_DIV, HOLD_MODE and
	 * CAPTURE_MODE. HOLD_MODE is handled by both paths.
	 */
	private void loadActualSettingsUpdateMap()
	{
		// The actual setting has changed - Update the related UI controls.
		// Note: This will include settings that we are not interested in

		// Center Frequency
		_actualSettingsUpdateMap.put(SettingKey.CENTER_FREQUENCY, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				// The actual value is shown in the desired center frequency's unit, so the desired
				// and actual texts use the same unit.
				CenterFrequency centerFreq = (CenterFrequency)setting;
				String valueText = centerFreq.toDisplayString(((CenterFrequency)(_desiredSettings.getSetting(SettingKey.CENTER_FREQUENCY))).getFrequencyUnit());
				_menuModel.getDesiredActualMenuItemButton(FrequencyMenuListBuilder.CENTER_FREQUENCY).setActualValueText(valueText);
				screenPanel.setCenterFrequency(valueText);
				// Start and stop are recalculated from the center and span stored in
				// _actualSettings, not from the setting passed in here.
				updateActualStartFreq();
				updateActualStopFreq();
			}
		});

		// Span
		_actualSettingsUpdateMap.put(SettingKey.SPAN, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				Span span = (Span)setting;
				// As with the center frequency, the actual span is shown in the desired span's
				// unit.
				String valueText = span.toDisplayString(((Span)_desiredSettings.getSetting(SettingKey.SPAN)).getFrequencyUnit());
				_menuModel.getDesiredActualMenuItemButton(SpanMenuListBuilder.SPAN).setActualValueText(valueText);
				screenPanel.setSpan(valueText);
				updateActualStartFreq();
				updateActualStopFreq();
			}
		});

		// RBW
		_actualSettingsUpdateMap.put(SettingKey.RBW, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				Rbw rbw = (Rbw)setting;
				// With an actual value present, updateRbw never falls back to the null desired
				// value.
				updateRbw(rbw, null);
			}
		});

		// VBW
		_actualSettingsUpdateMap.put(SettingKey.VBW, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				// The received setting is ignored; updateVbw reads VBW from the model.
				updateVbw();
			}
		});

		// Auto Attenuation
		_actualSettingsUpdateMap.put(SettingKey.AUTO_ATTENUATION, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				if (CurrentProduct.instance().supportsAttenuation())
				{
					AutoAttenuation actualAutoAttenuation = (AutoAttenuation)setting;
					String actualAutoAttenuationText = actualAutoAttenuation.toString();
					// Only the actual text changes; the desired-settings listener sets the desired
					// text and the manual button's enabled state.
					_menuModel.getDesiredActualMenuItemButton(AmplitudeMenuListBuilder.AUTO_ATTEN).setActualValueText(actualAutoAttenuationText);
				}
			}
		});

		// Attenuation
		_actualSettingsUpdateMap.put(SettingKey.ATTENUATION, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				if (CurrentProduct.instance().supportsAttenuation())
				{
					Attenuation attenuation = (Attenuation)setting;
					String attenText = attenuation.getValue() + " dB";
					_menuModel.getDesiredActualMenuItemButton(AmplitudeMenuListBuilder.MANUAL_ATTEN).setDesiredValueText(attenText);
				}
			}
		});

		// Runs whenever the actual settings fire, including from updateSettingsAndTrace, and
		// covers keys that have no entry in the map.
		_actualSettings.addSettingsListener(new SettingsListener()
		{
			@Override
			public void settingsChanged(List<Setting> settings)
			{
				// Like the desired listener, any change to the actual settings clears the project
				// file association.
				screenPanel.setProjectFile(null);
				
				for (Setting actualSetting : settings)
				{
					if (actualSetting.getKey().equals(SettingKey.REF_LEVEL))
					{
						ReferenceLevel refLevel = (ReferenceLevel)actualSetting;
						// For example, an actual level of -30 is shown as "-30 dBm".
						_menuModel.getDesiredActualMenuItemButton(AmplitudeMenuListBuilder.REFERENCE_LEVEL).setActualValueText(refLevel.getValue() + " dBm");
					}
					else if (actualSetting.getKey().equals(SettingKey.DB_PER_DIV))
					{
						DbPerDiv dbPerDiv = (DbPerDiv)actualSetting;
						_menuModel.getDesiredActualMenuItemButton(AmplitudeMenuListBuilder.SCALE_PER_DIV).setActualValueText(dbPerDiv.getValue() + " dB");
					}
					else if (actualSetting.getKey().equals(SettingKey.HOLD_MODE))
					{
						if (_menuModel.menuKeyExist(MeasureMenuListBuilder.HOLD))
						{
							HoldMode holdMode = (HoldMode)actualSetting;
							DesiredActualMenuItemButton holdButton = _menuModel.getDesiredActualMenuItemButton(MeasureMenuListBuilder.HOLD);
							holdButton.setActualValueText(holdMode.toString());
						}
					}
					else if (actualSetting.getKey().equals(SettingKey.CAPTURE_MODE))
					{
						if (_menuModel.menuKeyExist(MeasureMenuListBuilder.CAPTURE_MODE))
						{
							CaptureMode captureMode = (CaptureMode)actualSetting;
							// The capture mode item can exist as a key without a panel, so both
							// checks are needed before the button is read.
							if (_menuModel.getMenuItemPanel(MeasureMenuListBuilder.CAPTURE_MODE) != null)
							{
								_menuModel.getDesiredActualMenuItemButton(MeasureMenuListBuilder.CAPTURE_MODE).setActualValueText(captureMode.toString());
							}
						}
					}
				}
			}
		});
		
		_actualSettingsUpdateMap.put(SettingKey.DETECTOR_MODE, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				// Both the product capability and the menu item are required; otherwise the actual
				// detector value is not shown.
				if (CurrentProduct.instance().supportsDetector() &&
					_menuModel.menuKeyExist(MeasureMenuListBuilder.DETECTOR))
				{
					DetectorMode detectorMode = (DetectorMode)setting;
					_menuModel.getDesiredActualMenuItemButton(MeasureMenuListBuilder.DETECTOR).setActualValueText(detectorMode.toString());
				}
			}
		});
		
		_actualSettingsUpdateMap.put(SettingKey.HOLD_MODE, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				// Same update as in the actual SettingsListener, here reached through settingsRxd.
				if (_menuModel.menuKeyExist(MeasureMenuListBuilder.HOLD))
				{
					HoldMode holdMode = (HoldMode)setting;
					_menuModel.getDesiredActualMenuItemButton(MeasureMenuListBuilder.HOLD).setActualValueText(holdMode.toString());
				}
			}
		});
		
		_actualSettingsUpdateMap.put(SettingKey.SPECTRAL_INVERSION, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				// The panel check guards against a key that exists without a built panel.
				if (_menuModel.menuKeyExist(MeasureMenuListBuilder.SPECTRAL_INVERSION))
				{
					SpectralInversion inversion = (SpectralInversion)setting;
					if (_menuModel.getMenuItemPanel(MeasureMenuListBuilder.SPECTRAL_INVERSION) != null)
					{
						_menuModel.getDesiredActualMenuItemButton(MeasureMenuListBuilder.SPECTRAL_INVERSION).setActualValueText(inversion.toString());
					}
				}
			}
		});
		
		// The actual optimization value is shown only on supporting products, and only when both
		// the key and its panel exist.
		_actualSettingsUpdateMap.put(SettingKey.OPTIMIZATION, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				if (CurrentProduct.instance().supportsOptimization() &&
					_menuModel.menuKeyExist(MeasureMenuListBuilder.OPTIMIZATION))
				{
					Optimization opt = (Optimization)setting;
					if (_menuModel.getMenuItemPanel(MeasureMenuListBuilder.OPTIMIZATION) != null)
					{
						_menuModel.getDesiredActualMenuItemButton(MeasureMenuListBuilder.OPTIMIZATION).setActualValueText(opt.toString());
					}
				}
			}
		});
		
		_actualSettingsUpdateMap.put(SettingKey.REFERENCE_SELECT, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				if (CurrentProduct.instance().supportsReferenceSelect())
				{
					ReferenceSelect refSelect = (ReferenceSelect)setting;
					_menuModel.getDesiredActualMenuItemButton(SystemMenuListBuilder.REFERENCE_SELECT).setActualValueText(refSelect.toString());
					// Besides the button text, the screen panel also shows the actual reference
					// selection.
					screenPanel.setReferenceSelect(refSelect);
				}
			}
		});
		
		_actualSettingsUpdateMap.put(SettingKey.SWITCH_COUNT, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				// The unit's switch count sets up all three switch port edit panels: the system
				// one, the cross-pol duplicate and the cross-pol port.
				SwitchCount switchCount = (SwitchCount)setting;
				
				// Configure switch port edit panel using the connected unit's switch port count
				((SwitchPortEditPanel)_menuModel.getMenuItemPanel(SystemMenuListBuilder.SWITCH_PORT).getMenuItemEditPanel()).setSwitchCount(switchCount);
				((SwitchPortEditPanel)_menuModel.getMenuItemPanel(CrossPolMenuListBuilder.SWITCH_PORT_DUPLICATE_FOR_CONVENIENCE).getMenuItemEditPanel()).setSwitchCount(switchCount);
				((SwitchPortEditPanel)_menuModel.getMenuItemPanel(CrossPolMenuListBuilder.CROSS_POL_SWITCH_PORT).getMenuItemEditPanel()).setSwitchCount(switchCount);
				
				// The device's count is adopted as the desired count only when the desired count
				// is 0; a nonzero desired count is kept.
				SwitchCount desiredSwitchCount = (SwitchCount)_desiredSettings.getSetting(SettingKey.SWITCH_COUNT);
				// Update desired setting only if the desired setting is 0
				if (desiredSwitchCount.getValue() == 0)
				{
					_desiredSettings.setSetting(new SwitchCount(switchCount.getValue()), true);
				}
				
				// Cross-pol needs more than one switch port. For example, a count of 1 disables
				// the cross-pol mode button and sets the desired cross-pol switch port to 0, while
				// a count of 4 enables the button.
				boolean crossPolEnabled = (switchCount.getValue() > 1);
				_menuModel.getDesiredActualMenuItemButton(CrossPolMenuListBuilder.CROSS_POL_MODE).setEnabled(crossPolEnabled);
				if (!crossPolEnabled)
				{
					// Set desired cross pol switch port value to 0 if Cross pol is disabled
					_desiredSettings.setSetting(new CrossPolSwitchPort(0), true);
				}
			}
		});
		
		_actualSettingsUpdateMap.put(SettingKey.SWITCH_PORT, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				// The actual text is built from all actual settings, including port names, not
				// only from this setting's value.
				SwitchPort actualSwitchPort = (SwitchPort)setting;
				DesiredActualMenuItemButton switchPortButton = _menuModel.getDesiredActualMenuItemButton(SystemMenuListBuilder.SWITCH_PORT);
				String switchPortText = SwitchPortEditPanel.getSwitchPortDisplayText(false, _decimatorModel.getActualSettings());
				switchPortButton.setActualValueText(switchPortText);
				
				// Duplicate actual switch port value for convenience
				_menuModel.getDesiredActualMenuItemButton(CrossPolMenuListBuilder.SWITCH_PORT_DUPLICATE_FOR_CONVENIENCE).setActualValueText(switchPortText);
				
				// Update cross pol actual switch port view
				_menuModel.getDesiredActualMenuItemButton(CrossPolMenuListBuilder.CROSS_POL_SWITCH_PORT).setActualValueText(SwitchPortEditPanel.getSwitchPortDisplayText(true, _decimatorModel.getActualSettings()));
				
				// A desired port of 0 adopts the device's port; for example, desired 0 and actual
				// 3 make the desired port 3. Any nonzero desired port is left unchanged.
				SwitchPort desiredSwitchPort = (SwitchPort)_desiredSettings.getSetting(SettingKey.SWITCH_PORT);
				
				// Update desired setting only if the desired setting is 0
				if (desiredSwitchPort.getValue() == 0)
				{
					_desiredSettings.setSetting(new SwitchPort(actualSwitchPort.getValue()), true);
				}
			}
		});
		
		_actualSettingsUpdateMap.put(SettingKey.SWITCH_PORT_NAMES, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				// The new names are given to each edit panel before that panel's button text is
				// refreshed, so the editor and the button show the same names.
				SwitchPortNames actualSwitchPortNames = (SwitchPortNames)setting;
				
				// Update using new names
				((SwitchPortEditPanel)_menuModel.getMenuItemPanel(SystemMenuListBuilder.SWITCH_PORT).getMenuItemEditPanel()).setSwitchPortNames(actualSwitchPortNames);
				DesiredActualMenuItemButton switchPortButton = _menuModel.getDesiredActualMenuItemButton(SystemMenuListBuilder.SWITCH_PORT);
				String switchPortText = SwitchPortEditPanel.getSwitchPortDisplayText(false, _decimatorModel.getActualSettings());
				switchPortButton.setActualValueText(switchPortText);
				
				// Update duplicate switch port
				((SwitchPortEditPanel)_menuModel.getMenuItemPanel(CrossPolMenuListBuilder.SWITCH_PORT_DUPLICATE_FOR_CONVENIENCE).getMenuItemEditPanel()).setSwitchPortNames(actualSwitchPortNames);
				_menuModel.getDesiredActualMenuItemButton(CrossPolMenuListBuilder.SWITCH_PORT_DUPLICATE_FOR_CONVENIENCE).setActualValueText(switchPortText);
				
				((SwitchPortEditPanel)_menuModel.getMenuItemPanel(CrossPolMenuListBuilder.CROSS_POL_SWITCH_PORT).getMenuItemEditPanel()).setSwitchPortNames(actualSwitchPortNames);
				// The cross-pol port text is built with true, as in the SWITCH_PORT listener.
				_menuModel.getDesiredActualMenuItemButton(CrossPolMenuListBuilder.CROSS_POL_SWITCH_PORT).setActualValueText(SwitchPortEditPanel.getSwitchPortDisplayText(true, _decimatorModel.getActualSettings()));
				
				// Overwrite the desired names only when they differ from the defaults
				SwitchPortNames desiredSwitchPortNames = (SwitchPortNames)_desiredSettings.getSetting(SettingKey.SWITCH_PORT_NAMES);
				if (!desiredSwitchPortNames.equals(SwitchPortNames.DEFAULT_NAMES))
				{
					_desiredSettings.setSetting(new SwitchPortNames(actualSwitchPortNames), true);
				}
			}
		});
		
		// On each status update the status button's tooltip becomes an HTML table and its display
		// panel is refreshed. The bandwidth, measure and carrier monitor menus are built only if
		// the menu model has no key for them; containsKey stops later status updates from building
		// them again.
		_actualSettingsUpdateMap.put(SettingKey.STATUS, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				DecimatorStatus decimatorStatus = (DecimatorStatus)setting;
				MenuItemButton statusButton = _menuModel.getMenuItemButton(SystemMenuListBuilder.STATUS);
				statusButton.setToolTipText(decimatorStatus.toHtmlTable());
				// The status button's action is expected to be an EditAction whose display panel
				// is a StatusDisplayPanel; anything else throws ClassCastException.
				StatusDisplayPanel statusDisplayPanel = (StatusDisplayPanel)((EditAction)statusButton.getAction()).getDisplayPanel();
				statusDisplayPanel.updateControls();
				
				if (!_menuModel.containsKey(BandwidthMenuListBuilder.BANDWDITH_BUTTON))
				{
					BandwidthMenuListBuilder bandwidthMenuListBuilder = new BandwidthMenuListBuilder(_menuModel);
					// DecimatorPanel.this is needed because plain this inside the anonymous class
					// refers to the listener.
					bandwidthMenuListBuilder.create(DecimatorPanel.this, _menuModel, screenPanel.getLayeredGridPanel(), _decimator, _decimatorModel, _desiredSettings, _actualSettings, _sessionId, _cardId);
				}
				if (!_menuModel.containsKey(MeasureMenuListBuilder.MEASURE_BUTTON))
				{
					MeasureMenuListBuilder measureMenuListBuilder = new MeasureMenuListBuilder(_menuModel);
					measureMenuListBuilder.create(DecimatorPanel.this, _menuModel, screenPanel.getLayeredGridPanel(), _decimator, _decimatorModel, _desiredSettings, _actualSettings, _sessionId, _cardId);
				}
				if (!_menuModel.containsKey(CarrierMonitorMenuListBuilder.CARRIER_MONITOR_BUTTON))
				{
					CarrierMonitorMenuListBuilder carrierMonitorMenuBuilder = new CarrierMonitorMenuListBuilder(_menuModel);
					carrierMonitorMenuBuilder.create(DecimatorPanel.this, _menuModel, screenPanel.getLayeredGridPanel(), _decimator, _decimatorModel, _desiredSettings, _actualSettings, _sessionId, _cardId);
				}
			}
		});
		
		_actualSettingsUpdateMap.put(SettingKey.ATTENUATION_RANGE, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				if (CurrentProduct.instance().supportsAttenuation())
				{
					// The range the device reports is given to the manual attenuation editor.
					AttenuationRange attenuationRange = (AttenuationRange)setting;
					((ManualAttenuationEditPanel)_menuModel.getMenuItemPanel(AmplitudeMenuListBuilder.MANUAL_ATTEN).getMenuItemEditPanel()).setAttenuationRange(attenuationRange);
				}
			}
		});
		
		_actualSettingsUpdateMap.put(SettingKey.CONNECTION_TIMEOUT, new SettingListener()
		{
			@Override
			public void settingUpdated(Setting setting)
			{
				ConnectionTimeout newTimeout = (ConnectionTimeout)setting;
				ConnectionTimeout desiredTimeout = (ConnectionTimeout)_decimatorModel.getDesiredSettings().getSetting(SettingKey.CONNECTION_TIMEOUT);
				// Both texts show the larger of the actual and desired timeouts; for example,
				// actual 30 and desired 60 show "60 s" on both sides.
				int timeoutValue = Math.max(newTimeout.getValue(), desiredTimeout.getValue());
						
				DesiredActualMenuItemButton timeoutButton = _menuModel.getDesiredActualMenuItemButton(SystemMenuListBuilder.CONNECTION_TIMEOUT);
				timeoutButton.setDesiredValueText(timeoutValue + " s");
				timeoutButton.setActualValueText(timeoutValue + " s");				
			}
		});
	}
	
	/**
	 * Start frequency is actual center minus half the actual span, shown in the desired center
	 * frequency's unit. For example, a center of 2 GHz and a span of 100 MHz give 1.95 GHz. The
	 * screen receives both the Frequency and its text.
	 */
	private void updateActualStartFreq()
	{
		CenterFrequency desiredCenterFrequency = (CenterFrequency)_desiredSettings.getSetting(SettingKey.CENTER_FREQUENCY);
		CenterFrequency actualCenterFrequency = (CenterFrequency)_actualSettings.getSetting(SettingKey.CENTER_FREQUENCY);
		Span actualSpan = (Span)_actualSettings.getSetting(SettingKey.SPAN);
		Frequency actualStartFrequency = new Frequency(actualCenterFrequency.getValueHz() - (0.5 * actualSpan.getValueHz()), FrequencyUnit.HZ);
		DesiredActualMenuItemButton startFreqButton = _menuModel.getDesiredActualMenuItemButton(FrequencyMenuListBuilder.START_FREQUENCY);
		String startFreqText = actualStartFrequency.toDisplayString(desiredCenterFrequency.getFrequencyUnit());
		startFreqButton.setActualValueText(startFreqText);
		screenPanel.setStartFrequency(actualStartFrequency, startFreqText);
	}
	
	/**
	 * Stop frequency is actual center plus half the actual span; with a center of 2 GHz and a span
	 * of 100 MHz it is 2.05 GHz, formatted and sent the same way as the start frequency.
	 */
	private void updateActualStopFreq()
	{
		CenterFrequency desiredCenterFrequency = (CenterFrequency)_desiredSettings.getSetting(SettingKey.CENTER_FREQUENCY);
		CenterFrequency actualCenterFrequency = (CenterFrequency)_actualSettings.getSetting(SettingKey.CENTER_FREQUENCY);
		Span actualSpan = (Span)_actualSettings.getSetting(SettingKey.SPAN);
		Frequency actualStopFrequency = new Frequency(actualCenterFrequency.getValueHz() + (0.5 * actualSpan.getValueHz()), FrequencyUnit.HZ);
		DesiredActualMenuItemButton stopFreqButton = _menuModel.getDesiredActualMenuItemButton(FrequencyMenuListBuilder.STOP_FREQUENCY);
		String stopFreqText = actualStopFrequency.toDisplayString(desiredCenterFrequency.getFrequencyUnit());
		stopFreqButton.setActualValueText(stopFreqText);
		screenPanel.setStopFrequency(actualStopFrequency, stopFreqText);
	}
	
	/**
	 * Uses the actual RBW when given, otherwise the desired one, and shows the same text on the
	 * screen and on both sides of the RBW button. The value is passed to whichever object
	 * implements RbwEditInterface: the item's edit panel or, if that is null, the display panel of
	 * the button's EditAction.
	 */
	private void updateRbw(Rbw actualRbw, Rbw desiredRbw)
	{
		Rbw currentRbw = actualRbw;
		if (currentRbw == null)
		{
			currentRbw = desiredRbw;
		}
		String rbwText = currentRbw.toString();
		screenPanel.setRbw(rbwText);
		
		// The screen is updated even when the bandwidth menu has not been built yet.
		if (_menuModel.menuKeyExist(BandwidthMenuListBuilder.RBW))
		{
			DesiredActualMenuItemButton rbwButton = _menuModel.getDesiredActualMenuItemButton(BandwidthMenuListBuilder.RBW);
			rbwButton.setActualValueText(rbwText);
			rbwButton.setDesiredValueText(rbwText);
			MenuItemPanel rbwMenuPanel = _menuModel.getMenuItemPanel(BandwidthMenuListBuilder.RBW);
			RbwEditInterface rbwEditPanel = (RbwEditInterface)rbwMenuPanel.getMenuItemEditPanel();
			if (rbwEditPanel == null)
			{
				rbwEditPanel = (RbwEditInterface)((EditAction)rbwMenuPanel.getMenuItemButton().getAction()).getDisplayPanel();
			}
			rbwEditPanel.setRbw(currentRbw);
		}
	}
	
	/**
	 * Shows the actual VBW, or the desired one if the actual settings hold none, using the same
	 * text for both sides of the button and for the screen.
	 */
	private void updateVbw()
	{
		Vbw vbw = (Vbw)_decimatorModel.getActualSettings().getSetting(SettingKey.VBW);
		if (vbw == null)
		{
			vbw = (Vbw)_decimatorModel.getDesiredSettings().getSetting(SettingKey.VBW);
		}
		String vbwText = vbw.toString();
		
		if (_menuModel.menuKeyExist(BandwidthMenuListBuilder.VBW))
		{
			DesiredActualMenuItemButton vbwButton = _menuModel.getDesiredActualMenuItemButton(BandwidthMenuListBuilder.VBW);
			if (vbwButton != null)
			{
				vbwButton.setActualValueText(vbwText);
				vbwButton.setDesiredValueText(vbwText);
			}
		}
		// The screen label is always updated, whether or not the VBW button exists.
		screenPanel.setVbw(vbwText);
	}
	
	/**
	 * Assigned in the constructor after the panel's other setup.
	 */
	public CarrierMonitorPlayer getCarrierMonitorPlayer()
	{
		return _carrierMonitorPlayer;
	}

	/**
	 * The screen panel created at the start of the constructor.
	 */
	public ScreenPanel getScreenPanel()
	{
		return screenPanel;
	}

	public SessionId getSessionId()
	{
		return _sessionId;
	}

	/**
	 * Part of EditMode; displayMenu also calls it before every menu switch.
	 */
	@Override
	public void stopEditMode()
	{
		// Stop editing menu items
		_menuModel.stopEditMode();
		// Hide any edit panel that is still layered on top of the screen panel
		screenPanel.getLayeredGridPanel().hideEditLayer();
	}

	/**
	 * Exposes the menu model, which gains menus after construction when the STATUS listener builds
	 * them.
	 */
	public MenuModel getMenuModel()
	{
		return _menuModel;
	}
	
	/**
	 * A positive count places the carrier monitor panel in column 1, spanning the same 17 rows as
	 * the screen; zero or a negative count removes it. Container.add moves a component already
	 * present in this container rather than adding a copy, and removing a component that is not a
	 * child does nothing.
	 */
	public void measurementCountChanged(int measurementCount)
	{
		if (measurementCount > 0)
		{
			add(_carrierMonitorPanel, new GridBagConstraints(CARRIER_MONITOR_COLUMN, 1, 1, 17, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
		else
		{
			remove(_carrierMonitorPanel);
		}
		
		// Any tooltip layer is hidden whether the panel was added or removed.
		getScreenPanel().getLayeredGridPanel().hideTooltipLayer();
	}

	/**
	 * The model passed to the constructor, used by every listener in this panel.
	 */
	public DecimatorModel getDecimatorModel()
	{
		return _decimatorModel;
	}
}

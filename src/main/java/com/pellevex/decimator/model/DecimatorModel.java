/*
 * Central model of a spectrum-analysis client. It holds two settings sets: the values requested
 * for the hardware and the values read back from it. It also holds the trace, marker, state,
 * overview, line, error-log and carrier-monitor sub-models. As a controller listener it receives
 * connection events, settings, traces and errors, often on a non-GUI thread. It updates the models
 * and relays each event to its own listeners through the Swing event dispatch thread. Incoming
 * traces are merged with held traces by hold mode. The Y axis is rescaled when auto scaling is on,
 * and markers are then moved onto the new trace points. A change to a relevant setting makes the
 * next trace start the hold from scratch.
 */
package com.pellevex.decimator.model;

import com.pellevex.decimator.controller.DecimatorControllerListener;
import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;
import com.pellevex.decimator.model.errorlog.ErrorLog;
import com.pellevex.decimator.model.frequencyline.FrequencyLineModel;
import com.pellevex.decimator.model.iqdata.IqData;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.marker.MarkerTrace;
import com.pellevex.decimator.model.refline.RefLineModel;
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
import com.pellevex.decimator.model.settings.DataFormat;
import com.pellevex.decimator.model.settings.DbPerDiv;
import com.pellevex.decimator.model.settings.DecimatorStatus;
import com.pellevex.decimator.model.settings.DetectorMode;
import com.pellevex.decimator.model.settings.FftLength;
import com.pellevex.decimator.model.settings.FftOverlap;
import com.pellevex.decimator.model.settings.FftWindow;
import com.pellevex.decimator.model.settings.HoldMode;
import com.pellevex.decimator.model.settings.MaxCenterFrequency;
import com.pellevex.decimator.model.settings.MaxDecimatorSpan;
import com.pellevex.decimator.model.settings.MaxSpan;
import com.pellevex.decimator.model.settings.MinCenterFrequency;
import com.pellevex.decimator.model.settings.MinSpan;
import com.pellevex.decimator.model.settings.NumAverages;
import com.pellevex.decimator.model.settings.Optimization;
import com.pellevex.decimator.model.settings.OverviewMode;
import com.pellevex.decimator.model.settings.PointsPerBlock;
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
import com.pellevex.decimator.model.state.StateModel;
import com.pellevex.decimator.model.trace.AmplitudeRendering;
import com.pellevex.decimator.model.trace.FrequencyRendering;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceId;
import com.pellevex.decimator.model.trace.TraceModel;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.trace.TraceSearcher;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.menu.marker.MarkerBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * The controller calls in from its own threads, so this model posts every listener notification
 * and every trace-model update to the Swing event dispatch thread. The cross-thread flags are
 * atomic so the controller side and the dispatch thread can read and write them without a lock.
 */
public class DecimatorModel implements DecimatorControllerListener {

	public static final String VERSION = "2.2.0";

	/* The D3 firmware version. */
	public static final double D3_FIRMWARE_VERSION = 3.0;

	/**
	 * Passed to TraceModel as the number of trace memories; getTrace and the rendering lookups
	 * address those memories as indexes 0 to 3.
	 */
	public static final int NUM_TRACES              = 4;
	public static final int NUM_STATES              = 10;

	/**
	 * Bounds every loop over marker slots; slot indexes run from 0 to NUM_MARKERS - 1.
	 */
	public static final int NUM_MARKERS             = 5;

	public static final int NUM_OVERVIEW_STATES     = 8;
	
	/* The settings to apply to the hardware. */
	private Settings _desiredSettings = new Settings();
	
	/* The settings as read back from the hardware. */
	private Settings _actualSettings  = new Settings();
	
	private MarkerModel    _markerModel          = new MarkerModel( NUM_MARKERS );
	/**
	 * Field initializers run in textual order, so _markerModel must stay above this line; moving
	 * it below would hand a null marker model to TraceModel.
	 */
	private TraceModel     _traceModel           = new TraceModel( NUM_TRACES, _markerModel );
	private StateModel     _stateModel           = new StateModel();
	
	private FrequencyLineModel _frequencyLineModel   = new FrequencyLineModel();
	private RefLineModel       _refLineModel         = new RefLineModel();
	private StateModel         _overviewStateModel   = new StateModel();
	
	private ErrorLog       _errorLog             = new ErrorLog();
	
	private CarrierMonitorModel _carrierMonitorModel = new CarrierMonitorModel();

	/**
	 * Writers take _decimatorModelListenersLock, while the fire methods iterate without it; the
	 * copy-on-write list lets both happen at once.
	 */
	private CopyOnWriteArrayList<DecimatorModelListener>  _decimatorModelListeners  = new CopyOnWriteArrayList<DecimatorModelListener>();
	private final Object _decimatorModelListenersLock = new Object();

	/* Set when a setting has changed since the last trace; the next trace is
	 * then not combined with the held trace.
	 */
	private AtomicBoolean _settingsChanged = new AtomicBoolean(false);
	/**
	 * Set by resetHoldMode and cleared by the next non-overview trace in traceRxd, so exactly one
	 * following trace replaces the held trace instead of merging with it.
	 */
	private AtomicBoolean _restart = new AtomicBoolean(false);

	/* State variable indicating if a carrier monitor run is underway. */
	private AtomicBoolean _runningCM = new AtomicBoolean(false);

	/* The logger for this class. */
	Logger _logger = DecimatorLogger.getLogger(DecimatorModel.class.getName());

	/**
	 * The listener passed in is registered first, so it receives every event fired after
	 * construction.
	 */
	public DecimatorModel(DecimatorModelListener decimatorModelListener) {
		addDecimatorModelListener(decimatorModelListener);
		
		// Every change to the desired settings is checked here, whether it comes from the user,
		// from settingsRxd or from ensureTraceFitsOnYAxis. A relevant change therefore resets hold
		// accumulation before the next trace arrives.
		_desiredSettings.addSettingsListener(new SettingsListener() {
			public void settingsChanged(List<Setting> settings) {
				evaluateHoldModeReset(settings);
			}
		});
	}
	
	/**
	 * Decides whether a batch of settings should restart the held traces. It compares each setting
	 * with the value currently in _actualSettings. When called from settingsRxd, that comparison
	 * is against the previous read-back, because the actual settings are updated only afterwards.
	 */
	private void evaluateHoldModeReset(List<Setting> settings) {
		boolean settingsChanged = false;
		for (Setting s : settings) {
			// Reference level, dB per division, colour scheme, auto Y axis, capture mode and
			// session name are skipped. Changing them never restarts the hold, which matters
			// because ensureTraceFitsOnYAxis itself writes reference level and dB per division.
			if (s.getKey() != SettingKey.REF_LEVEL
					&& s.getKey() != SettingKey.DB_PER_DIV
					&& s.getKey() != SettingKey.COLOR_SCHEME
					&& s.getKey() != SettingKey.AUTO_YAXIS
					&& s.getKey() != SettingKey.CAPTURE_MODE
					&& s.getKey() != SettingKey.SESSION_NAME) {
				
				// Only a value that differs from the hardware's counts. For example, re-sending
				// the span the hardware already reports leaves the hold intact.
				if (!_actualSettings.getSetting(s.getKey()).equals(s)) {
					/* If a setting changes while a CM run is underway, don't
					 * reset the hold modes. */
					if (!_runningCM.get())
					{
						settingsChanged = true;
						resetHoldMode();
					}
				}
			}
		}
		// The flag is overwritten rather than OR-ed. A later batch with no relevant change clears
		// a flag set by an earlier batch before traceRxd reads it.
		_settingsChanged.set(settingsChanged);
	}
	
	public void addDecimatorModelListener(DecimatorModelListener decimatorModelListener) {
		synchronized (_decimatorModelListenersLock) {
			_decimatorModelListeners.add(decimatorModelListener);
		}
	}
	
	public void removeDecimatorModelListener(DecimatorModelListener decimatorModelListener) {
		synchronized (_decimatorModelListenersLock) {
			_decimatorModelListeners.remove(decimatorModelListener);
		}
	}
	
	/**
	 * While this is true, evaluateHoldModeReset neither resets the hold nor raises
	 * _settingsChanged, so setting changes made during a carrier monitor run keep held traces
	 * accumulating.
	 */
	public void setCMRunning(boolean runningCM)
	{
		_runningCM.set(runningCM);
	}

	public Settings getDesiredSettings() {
		return _desiredSettings;
	}
	
	public Settings getActualSettings() {
		return _actualSettings;
	}
	
	public TraceModel getTraceModel() {
		return _traceModel;
	}
	
	public StateModel getStateModel() {
		return _stateModel;
	}
	
	public StateModel getOverviewStateModel() {
		return _overviewStateModel;
	}
	
	/**
	 * Interpret the currently configured overview mode and return a settings
	 * object representing it: either settings for the full span, or the
	 * settings associated with one of the overview states.
	 * 
	 * @return  the settings for the current overview mode
	 */
	public Settings getCurrentOverviewState() {
		Settings state = null;
		
		// The overview mode either asks for the full tunable range or its value selects one of the
		// stored overview states.
		OverviewMode om = (OverviewMode)_desiredSettings.getSetting( SettingKey.OVERVIEW_MODE );
		
		// Full-span case: a span from the minimum to the maximum centre frequency, centred between
		// them. For example, 950 MHz to 2150 MHz gives a span of 1200 MHz and a centre of 1550
		// MHz.
		if ( om == OverviewMode.ON_FULL_SPAN ) {

			MinCenterFrequency minCF = (MinCenterFrequency)_desiredSettings.getSetting( SettingKey.MIN_CENTER_FREQUENCY );
			MaxCenterFrequency maxCF = (MaxCenterFrequency)_desiredSettings.getSetting( SettingKey.MAX_CENTER_FREQUENCY );
			
			Span span = new Span( maxCF.getValueMHz() - minCF.getValueMHz(),
					              FrequencyUnit.MHZ );
			CenterFrequency cf = new CenterFrequency( minCF.getValueMHz() + span.getValueMHz() / 2, 
													  FrequencyUnit.MHZ );
			
			// Automatic RBW with a fixed ratio is forced here. Every other value except centre
			// frequency, span and spectral inversion is taken from the current desired settings.
			RbwMode rbwMode = RbwMode.AUTO;
			Ratio   ratio   = new Ratio( 1300 );
			
			// A default-constructed SpectralInversion is used in place of the desired one,
			// matching what the stored-state branch does below.
			SpectralInversion si = new SpectralInversion();

			state = new Settings(
					
					cf,
					span,
					(DecimatorStatus)_desiredSettings.getSetting( SettingKey.STATUS ), 
					ratio,
					(Rbw)_desiredSettings.getSetting( SettingKey.RBW ),
					rbwMode,
					(Vbw)_desiredSettings.getSetting( SettingKey.VBW ),
					(VbwMode)_desiredSettings.getSetting( SettingKey.VBW_MODE ), 
					(FftWindow)_desiredSettings.getSetting( SettingKey.FFT_WINDOW ),
					(FftOverlap)_desiredSettings.getSetting( SettingKey.FFT_OVERLAP ),
					(NumAverages)_desiredSettings.getSetting( SettingKey.NUM_AVERAGES ),
					(FftLength)_desiredSettings.getSetting( SettingKey.FFT_LENGTH ),				 
					(CaptureMode)_desiredSettings.getSetting( SettingKey.CAPTURE_MODE ), 
					(DataFormat)_desiredSettings.getSetting( SettingKey.DATA_FORMAT ),
					(DetectorMode)_desiredSettings.getSetting( SettingKey.DETECTOR_MODE ),  
					si, 
					(ReferenceSelect)_desiredSettings.getSetting( SettingKey.REFERENCE_SELECT ),
					(AttenuationRange)_desiredSettings.getSetting( SettingKey.ATTENUATION_RANGE ),
					(AutoAttenuation)_desiredSettings.getSetting( SettingKey.AUTO_ATTENUATION ), 
					(Attenuation)_desiredSettings.getSetting( SettingKey.ATTENUATION ),
					(MinSpan)_desiredSettings.getSetting( SettingKey.MIN_SPAN ),
					(MaxDecimatorSpan)_desiredSettings.getSetting( SettingKey.MAX_DECIMATOR_SPAN ), 
					(MaxSpan)_desiredSettings.getSetting( SettingKey.MAX_SPAN ),
					(MinCenterFrequency)_desiredSettings.getSetting( SettingKey.MIN_CENTER_FREQUENCY ), 
					(MaxCenterFrequency)_desiredSettings.getSetting( SettingKey.MAX_CENTER_FREQUENCY ), 					
					(SwitchCount)_desiredSettings.getSetting( SettingKey.SWITCH_COUNT ),					 
					(SwitchPort)_desiredSettings.getSetting( SettingKey.SWITCH_PORT ), 
					(CrossPolSwitchPort)_desiredSettings.getSetting( SettingKey.CROSS_POL_SWITCH_PORT ), 
					(SwitchPortNames)_desiredSettings.getSetting( SettingKey.SWITCH_PORT_NAMES ),
					(CrossPolMode)_desiredSettings.getSetting( SettingKey.CROSS_POL_MODE ), 
					(CrossPolPeakMarkerMode)_desiredSettings.getSetting( SettingKey.CROSS_POL_PEAK_MARKER_MODE ),				 
					(Optimization)_desiredSettings.getSetting( SettingKey.OPTIMIZATION ), 
					(CardId)_desiredSettings.getSetting( SettingKey.CARD_ID ),
					(AutoYaxis)_desiredSettings.getSetting( SettingKey.AUTO_YAXIS ), 
					(ReferenceLevel)_desiredSettings.getSetting( SettingKey.REF_LEVEL ), 
					(DbPerDiv)_desiredSettings.getSetting( SettingKey.DB_PER_DIV ), 
					(HoldMode)_desiredSettings.getSetting( SettingKey.HOLD_MODE ),  
					(ColorScheme)_desiredSettings.getSetting( SettingKey.COLOR_SCHEME ), 
					
					(ConnectionTimeout)_desiredSettings.getSetting( SettingKey.CONNECTION_TIMEOUT ),
					(OverviewMode)_desiredSettings.getSetting( SettingKey.OVERVIEW_MODE ),
					
					(SessionName)_desiredSettings.getSetting( SettingKey.SESSION_NAME ),
					(VirtualKeyboardMode)_desiredSettings.getSetting( SettingKey.VIRTUAL_KEYBOARD_MODE ),
					(PointsPerBlock)_desiredSettings.getSetting( SettingKey.POINTS_PER_BLOCK ) );
			
		} else {
			
			// The overview mode value is used directly as the index into the overview state model.
			// The stored settings are copied into a new Settings before the spectral inversion
			// override, so that change is made on the copy.
			Settings s = getOverviewStateModel().getSettings( om.getValue() );

			state = new Settings( s );
			
			/* Set the spectral inversion to an invalid setting so that when we
			 * apply the overview state back to the hardware (as the current 
			 * state) we don't apply a spectral inversion setting.
			 */
			state.setSetting( new SpectralInversion(), false ); 
		}
		
		return state;
	}
	
	public MarkerModel getMarkerModel() {
		return _markerModel;
	}
	
	public FrequencyLineModel getFrequencyLineModel() {
		return _frequencyLineModel;
	}
	
	public RefLineModel getRefLineModel() {
		return _refLineModel;
	}
	
	public ErrorLog getErrorLog() {
		return _errorLog;
	}
	
	public CarrierMonitorModel getCarrierMonitorModel() {
		return _carrierMonitorModel;
	}
	
	public void connected() {
		fireConnected();
	}
	
	/**
	 * Notification is deferred to the dispatch thread even when called from it, so listeners
	 * always run after the current event finishes.
	 */
	public void fireConnected() {
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				// Listeners are iterated on the EDT without the listener lock; the copy-on-write
				// list keeps the iteration safe while another thread adds or removes one.
				for ( DecimatorModelListener dml : _decimatorModelListeners ) {
					dml.connected();
				}
			}
		});
	}

	public void connectionLost( String msg ) {
		fireConnectionLost( msg );
	}
	
	public void fireConnectionLost( final String msg ) {
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				for ( DecimatorModelListener dml : _decimatorModelListeners ) {
					dml.connectionLost( msg );
				}	
			}
		});
	}
	
	/**
	 * The message is logged synchronously on the caller's thread; only the listener notification
	 * is deferred.
	 */
	public void rxError( String e ) {
		getErrorLog().add( e );
		fireRxError( e );
	}
	
	private void fireRxError( final String msg ) {
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				for ( DecimatorModelListener dml : _decimatorModelListeners ) {
					dml.rxError( msg );
				}
			}
		});
	}
	
	/**
	 * Applies settings read back from the hardware. Hold reset is evaluated first, while
	 * _actualSettings still holds the old values, so the comparison sees what actually changed.
	 */
	public void settingsRxd( List<Setting> settingList ) {
		evaluateHoldModeReset( settingList );
		_actualSettings.setSettings( settingList, true );
		
		for ( Setting s : settingList ) {
			// Minimum and maximum centre frequency and maximum span are limits reported by the
			// hardware. They are copied into the desired settings so later requests use the same
			// bounds, and the copy also passes through the desired-settings listener.
			if ( s.getKey().equals( SettingKey.MIN_CENTER_FREQUENCY ) ||
				 s.getKey().equals( SettingKey.MAX_CENTER_FREQUENCY ) || 
				 s.getKey().equals( SettingKey.MAX_SPAN ) ) {
				_desiredSettings.setSetting( s, true );
			}
			
			if ( s.getKey().equals( SettingKey.CONNECTION_TIMEOUT ) ) {
				ConnectionTimeout connectionTimeout = (ConnectionTimeout)s;
				ConnectionTimeout desiredConnectionTimeout = (ConnectionTimeout)getDesiredSettings().getSetting( SettingKey.CONNECTION_TIMEOUT );
				
				// The desired timeout is only raised to the hardware's value, never lowered. For
				// example, a reported 30 with 10 desired becomes 30, while a reported 5 leaves 10.
				if ( connectionTimeout.getValue() > desiredConnectionTimeout.getValue() ) {
					ConnectionTimeout newConnectionTimeout = new ConnectionTimeout( connectionTimeout );
					
					_desiredSettings.setSetting( newConnectionTimeout, true );
				}
			}
		}
		
		// Listeners are told last, after both the actual and desired settings have been updated.
		fireSettingsRxd( settingList );
	}
	
	public void fireSettingsRxd( final List<Setting> settingList ) {
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				for ( DecimatorModelListener dml : _decimatorModelListeners ) {
					dml.settingsRxd( settingList );
				}	
			}
		});
	}
	
	/**
	 * Two hops: this posts to the dispatch thread, where fireTraceAcquisitionTimedOut finds itself
	 * on the dispatch thread and notifies listeners directly.
	 */
	public void traceAcquisitionTimedOut() {
		SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					fireTraceAcquisitionTimedOut();
				}
		});
	}
	
	public void traceBeingAcquired( final long msTimeout ) {
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				fireTraceTraceBeingAcquired( msTimeout );
			}
		});
	}
	
	/**
	 * All trace processing runs on the dispatch thread, so the trace models, held traces and
	 * markers are only changed there, in arrival order.
	 */
	public void traceRxd( final Trace t ) {
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				TraceId traceId = t.getTraceId();
				
				// Overview traces bypass hold merging, Y axis fitting and marker updates, but
				// still trigger traceChanged below.
				if ( traceId == TraceId.OVERVIEW ) {
					_traceModel.getOverviewTraceModel().setTrace( t );
				} else {
					Trace currentTrace = null;
					Trace heldTrace    = null;
					Trace minHeldTrace = null;
					Trace maxHeldTrace = null;
					
					// In cross-pol mode, the trace of the same polarisation as the incoming one is
					// merged with it. The other polarisation's trace (heldTrace) is only used to
					// size the Y axis so both fit. Outside cross-pol mode, heldTrace stays null.
					CrossPolMode cpm = (CrossPolMode)_desiredSettings.getSetting( SettingKey.CROSS_POL_MODE );
					if ( cpm.getValue() ) {
						if ( traceId == TraceId.ACTIVE_COPOL ) {
							currentTrace = _traceModel.getActiveTraceModel().getTrace();
							heldTrace = _traceModel.getCrossPolTraceModel().getTrace();
						} else {
							currentTrace = _traceModel.getCrossPolTraceModel().getTrace();
							heldTrace = _traceModel.getActiveTraceModel().getTrace();
						}
					} else {
						currentTrace = _traceModel.getActiveTraceModel().getTrace();
					}
					
					HoldMode hm = (HoldMode)_desiredSettings.getSetting( SettingKey.HOLD_MODE );
					Trace holdTrace = null;
					
					// The new trace replaces the held one in several cases: there is nothing to
					// merge with, the mode does not accumulate, or a setting changed or a reset
					// was requested since the last trace. Clearing _restart here makes a reset
					// last for exactly one trace.
					if ( currentTrace == null || hm == HoldMode.NORMAL || hm == HoldMode.MIN_MAX_ACTIVE || _settingsChanged.get() ||
							_restart.get()) {
						_restart.set(false);
						holdTrace = t;
					} else {
						holdTrace = new Trace( t, currentTrace, hm );
					}
					
					// In min/max mode, separate minimum and maximum traces accumulate. Each starts
					// from a copy of the first trace after a reset, when resetHoldMode has nulled
					// the min/max trace models.
					if ( hm == HoldMode.MIN_MAX_ACTIVE ) {
						minHeldTrace = _traceModel.getMinTraceModel().getTrace();
						if ( minHeldTrace == null ) {
							minHeldTrace = new Trace( t );
						} else {
							minHeldTrace = new Trace( t, minHeldTrace, HoldMode.MIN_HOLD );
						}
						
						maxHeldTrace = _traceModel.getMaxTraceModel().getTrace();
						if ( maxHeldTrace == null ) {
							maxHeldTrace = new Trace( t );
						} else {
							maxHeldTrace = new Trace( t, maxHeldTrace, HoldMode.MAX_HOLD );
						}
					}

					// The displayed trace goes in as the primary argument, which must be non-null.
					// The other polarisation and the min/max traces are optional and only widen
					// the power range.
					ensureTraceFitsOnYAxis( heldTrace, holdTrace, minHeldTrace, maxHeldTrace );
					_settingsChanged.set(false);
					
					/* If cross pol is being added to a new scan, clear and re-initialize
					 * the markers on the co-pol trace and the cross-pol trace.
					 */
					if ( cpm.getValue() && traceId == TraceId.CROSSPOL ) {
						// The check runs before the cross-pol trace is stored below. A null
						// cross-pol trace therefore marks the first cross-pol trace since that
						// model was last emptied, and markers are set up only then, provided a
						// co-pol trace already exists.
						if ( _traceModel.getCrossPolTraceModel().getTrace() == null ) {
							if ( _traceModel.getActiveTraceModel().getTrace() != null ) { 
								/* Put co-pol and cross-pol markers on the respective traces */
								clearAndInitializeCoPolAndCrossPolMarkers();
							}
						}
					}
					
					// Min/max traces are stored only with co-pol/active traces. Those computed for
					// a cross-pol trace are discarded.
					if ( traceId == TraceId.ACTIVE_COPOL ) {
						_traceModel.getActiveTraceModel().setTrace( holdTrace );
						_traceModel.getMinTraceModel().setTrace( minHeldTrace );
						_traceModel.getMaxTraceModel().setTrace( maxHeldTrace );
					} else {
						_traceModel.getCrossPolTraceModel().setTrace( holdTrace );
					} 
					
					// Markers are updated after the traces are stored, because updateMarkerModel
					// reads traces back from the trace models.
					updateMarkerModel();
				} 
				// On the dispatch thread, so listeners are called directly within this same task.
				fireTraceChanged();
			}
		});
	}
	
	public void iqDataRxd( IqData iq ) {
	}
	
	/*  Figure out how to get the overall min power from the four given traces. */
	private static Power computeMinPower( Trace primaryTrace, 
			                              Trace secondaryTrace, 
			                              Trace t3, 
			                              Trace t4 ) {
		// The primary trace must be non-null; the other three may be null and are then skipped.
		Power minPower = primaryTrace.getMinPower();
		if ( secondaryTrace != null ) {
			minPower = computeMinPower( secondaryTrace, minPower );
		}
		if ( t3 != null ) {
			minPower = computeMinPower( t3, minPower );
		}
		if ( t4 != null ) {
			minPower = computeMinPower( t4, minPower );
		}
		return minPower;
	}

	/* If necessary, alter the reference level and the amount of power per
	 * division setting to put the trace on the Y axis.
	 */
	public void ensureTraceFitsOnYAxis( Trace secondaryTrace, Trace primaryTrace, Trace t3, Trace t4 ) {		
		// Only acts when auto Y axis is on. It changes only the desired reference level and dB per
		// division, and those keys are excluded from hold reset. The current dB per division is
		// copied into the actual settings first.
		AutoYaxis ay = (AutoYaxis)_desiredSettings.getSetting( SettingKey.AUTO_YAXIS );
		
		if ( ay.getValue() == true ) {
			ReferenceLevel refLevel   = (ReferenceLevel)_desiredSettings.getSetting( SettingKey.REF_LEVEL );
			DbPerDiv       dbPerDiv   = (DbPerDiv)_desiredSettings.getSetting( SettingKey.DB_PER_DIV );
			
			_actualSettings.setSetting( dbPerDiv, true );
			
			Power traceMinPower = computeMinPower( primaryTrace, secondaryTrace, t3, t4 );
			Power traceMaxPower = computeMaxPower( primaryTrace, secondaryTrace, t3, t4 );

			// The grid is treated as ten divisions tall. For example, 10 dB per division shows
			// powers from the reference level down to 100 dB below it.
			double voltageRange = dbPerDiv.getValue() * 10;
			
			// Nothing changes while every trace lies inside the visible band. A change is made
			// only when the maximum is above the reference level or the minimum is below the
			// bottom of the grid.
			if ( !( traceMaxPower.getValue() <= refLevel.getValue() && 
					traceMinPower.getValue() >= (refLevel.getValue() - voltageRange ))) {
	
				List<Setting> settings = new ArrayList<Setting>();
				
				double newRefLevel;
				newRefLevel = refLevel.getValue();
				// The reference level only moves up, rounded up to the next multiple of 10. For
				// example, a maximum of -13.5 gives ceil(-1.35) = -1, so the new reference is -10.
				if (traceMaxPower.getValue() > refLevel.getValue() ) { 
					newRefLevel = Math.ceil( traceMaxPower.getValue() / 10 );
					newRefLevel *= 10;
					settings.add( new ReferenceLevel( newRefLevel ) );
				}
			
				// The scale only grows, to the next multiple of 5 that fits the range. For
				// example, reference -10 and minimum -135 give dV = 125. That exceeds 100,
				// ceil(12.5) = 13, ceil(13 / 5) = 3, and the new scale is 15 dB per division.
				double dV = newRefLevel - traceMinPower.getValue();
				if (dV > voltageRange ) {
					double dBPerDiv = Math.ceil( dV / 10 );
					dBPerDiv = Math.ceil( dBPerDiv / 5 );
					dBPerDiv *= 5;
					settings.add( new DbPerDiv( dBPerDiv ) );
				}

				// Both changes are applied in one batch, so desired-settings listeners see them
				// together; the list may hold only one of them.
				_desiredSettings.setSettings( settings, true );
			}
		}
	}
	
	/*  Figure out how to get the overall max power from the four given traces. */
	private static Power computeMaxPower( Trace primaryTrace, 
			                              Trace secondaryTrace, 
			                              Trace t3, 
			                              Trace t4 ) {
		Power maxPower = primaryTrace.getMaxPower();
		if ( secondaryTrace != null ) {
			maxPower = computeMaxPower( secondaryTrace, maxPower );
		}
		if ( t3 != null ) {
			maxPower = computeMaxPower( t3, maxPower );
		}
		if ( t4 != null ) {
			maxPower = computeMaxPower( t4, maxPower );
		}
		return maxPower;
	}
	
	/**
	 * Returns the smaller of the trace's minimum and the running minimum. On a tie the running
	 * value is kept.
	 */
	private static Power computeMinPower( Trace trace, Power minPower ) {
		
		Power minP = trace.getMinPower();
		if ( minP.getValue() < minPower.getValue() ) {
			minPower = new Power( minP );
		}
		
		return minPower;
	}

	/**
	 * Return the larger of the specified trace's maximum power and the given
	 * power.
	 * 
	 * @param trace     the trace
	 * @param maxPower  the maximum power found so far
	 * 
	 * @return  the larger of the two powers
	 */
	private static Power computeMaxPower( Trace trace, Power maxPower ) {
		
		Power maxP = trace.getMaxPower();
		if ( maxP.getValue() > maxPower.getValue() ) {
			maxPower = new Power( maxP );
		}

		return maxPower;
	}
	
	/**
	 * The key identifier is passed through unchanged to every listener on the dispatch thread.
	 */
	public void locked( final String keyId ) {
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				for ( DecimatorModelListener dml : _decimatorModelListeners ) {
					dml.locked( keyId );
				}
			}
		});
	}
	
	public void unlocked() {
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				for ( DecimatorModelListener dml : _decimatorModelListeners ) {
					dml.unlocked();
				}
			}
		});
	}
	
	public void licensedFeaturesRxd() {
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				for ( DecimatorModelListener dml : _decimatorModelListeners ) {
					dml.licensedFeaturesRxd();
				}
			}
		});
	}
	
	/**
	 * Called on the dispatch thread after each non-overview trace is stored. It re-attaches every
	 * marker slot to the newest trace data and recomputes delta band power and co-pol/cross-pol
	 * markers.
	 */
	private void updateMarkerModel() {
		
		CrossPolMode cpMode = (CrossPolMode)_desiredSettings.getSetting( SettingKey.CROSS_POL_MODE );
		
		// Co-pol/cross-pol markers are freed whenever cross-pol mode is off, so the loop below
		// never sees that style outside cross-pol mode.
		if ( cpMode.getValue() == false ) {
			clearMarkerModelForCrossPol();
		}
		
		int countCrossPolMarkers = 0;
		
		MarkerModel mm = getMarkerModel();
		
		for ( int i = 0; i < NUM_MARKERS; i++ ) {
			MarkerMemoryModel mmm = mm.getMarkerMemoryModel( i );
			
			MarkerStyle markerStyle = mmm.getMarkerStyle();
			
			// Normal and delta markers keep their frequency and snap to the nearest point of their
			// selected trace. If that trace is absent, they keep their old trace point.
			if ( markerStyle == MarkerStyle.NORMAL ||
				 markerStyle == MarkerStyle.DELTA ) {
				
				Trace t = getTrace( mmm );
				
				if ( t != null ) {
					Frequency markerFrequency = mmm.getFrequency();
					
					int index = t.getNearestIndex( markerFrequency );
					
					TracePoint tp = t.getTracePoint( index );
					
					mmm.setTracePoint( tp );
				}
					
			}
			
			// Delta markers also snap their reference point and measure band power between the
			// marker and the reference.
			if ( markerStyle == MarkerStyle.DELTA ) {
				Trace t = getTrace( mmm );

				if ( t != null ) {
					Frequency referenceFrequency = mmm.getReferenceFrequency();
					
					int index = t.getNearestIndex( referenceFrequency );
					
					TracePoint rtp = t.getTracePoint( index );

					mmm.setReferenceTracePoint( rtp );

					Frequency marker = mmm.getTracePoint().getFrequency();
					Frequency reference = referenceFrequency;
					Power bandPower = null;

					// The frequencies are ordered low to high before the call. For example, a
					// marker at 12 MHz and a reference at 10 MHz are passed as 10 then 12. The RBW
					// is taken from the settings read back from the hardware.
					Rbw rbw = (Rbw)getActualSettings().getSetting( SettingKey.RBW );
					if (marker.getValueHz() < reference.getValueHz()) {
						bandPower = t.computeBandPower( marker, reference, rbw );
					} else {
						bandPower = t.computeBandPower( reference, marker, rbw );
					}
					
					mmm.setBandPower( bandPower );
				} else {
					mmm.setBandPower( null );
				}
			} else {
				// Any style other than delta has its band power cleared, so stale values are not
				// shown after a style change.
				mmm.setBandPower( null );
			}
			
			if ( markerStyle == MarkerStyle.COPOL_CROSSPOL ) {
				CrossPolMode cpm = (CrossPolMode)getDesiredSettings().getSetting( SettingKey.CROSS_POL_MODE );

				if ( cpm.getValue() ) {
					Trace t = null;

					// Slots are visited in index order. The first co-pol/cross-pol marker goes on
					// the active (co-pol) trace, and any later one on the cross-pol trace.
					if ( countCrossPolMarkers == 0 ) {
						t = _traceModel.getActiveTraceModel().getTrace();
						mmm.setMarkerTrace( MarkerTrace.CURRENT );
					} else {
						t = _traceModel.getCrossPolTraceModel().getTrace();
						mmm.setMarkerTrace( MarkerTrace.CROSS_POL );
					}

					/* Re-run the peak search for the marker on both the co-pol and
					 * cross-pol traces.
					 */
					CrossPolPeakMarkerMode cppmm = (CrossPolPeakMarkerMode)getDesiredSettings().getSetting( SettingKey.CROSS_POL_PEAK_MARKER_MODE );

					// With peak lock the peak is searched again on every trace. In draggable mode
					// it is searched only when the marker has no frequency yet, so a position the
					// user dragged to is kept.
					if ( cppmm == CrossPolPeakMarkerMode.PEAK_LOCK
							|| ( cppmm == CrossPolPeakMarkerMode.DRAGGABLE && mmm.getFrequency() == null )) {
						TracePoint tpMarker = TraceSearcher.peakSearch( t );
						mmm.setFrequency( tpMarker.getFrequency() );
						mmm.setFrequencyImage( MarkerBuilder.createImage( mmm.getMarkerShape(), 
								MarkerBuilder.MARKER_PIXEL_SIZE, 
								mmm.getColor() ) );

						mmm.setTracePoint( tpMarker );
					}

					// The reference is placed once, at the trace minimum, and kept until the
					// marker is cleared.
					if ( mmm.getReferenceFrequency() == null ) {
						TracePoint tpRef = TraceSearcher.minSearch( t );
						Frequency referenceFreq = tpRef.getFrequency();
						mmm.setReferenceFrequency( referenceFreq );

						/* Average the power over the points around the reference. */
						int halfAveragePoints = 20;
						int numberPoints = t.getNumPoints();
						int referenceIndex = t.getNearestIndex(referenceFreq);
						
						// halfAveragePoints / 2 is 10, so the average covers up to 21 points
						// around the reference. Near an edge the window is clipped: for example,
						// reference index 3 averages indexes 0 to 13, which is 14 points.
						int averageStartIndex = referenceIndex - halfAveragePoints / 2;
						int averageStopIndex = referenceIndex + halfAveragePoints / 2;
						
						/* Bound the indexes to min and max for the current trace. */
						if (averageStartIndex < 0) {
							averageStartIndex = 0;
						}
						if (averageStopIndex > numberPoints-1) {
							averageStopIndex = numberPoints-1;
						}
						
						/* Count the number of points in the average. */
						int count = averageStopIndex - averageStartIndex + 1;
						
						/* Sum the power values. */
						double sumPower = 0;
						for (int j=averageStartIndex; j<=averageStopIndex; j++) {
							TracePoint tp = t.getTracePoint(j);
							sumPower += tp.getPower().getValue();
						}
					
						/* Compute the average. */
						double averagePower = sumPower / count;
						Power averageRefPower = new Power(averagePower);

						TracePoint averageRefTracePoint = new TracePoint(referenceFreq, averageRefPower);
						mmm.setReferenceFrequencyImage( MarkerBuilder.createImage( mmm.getMarkerShape(), 
								                                                   MarkerBuilder.MARKER_PIXEL_SIZE, 
								                                                   mmm.getColor() ));
						mmm.setReferenceTracePoint(averageRefTracePoint);
					}

					countCrossPolMarkers++;
				}
			}
		}
	}
	
	/**
	 * Listeners are called directly when already on the dispatch thread, so traceRxd notifies
	 * within its own task; other threads post the notification instead.
	 */
	public void fireTraceChanged() {
		if ( SwingUtilities.isEventDispatchThread() ) {
			/* We are already on the event dispatch thread, so we don't need to invokeLater.
			 */
			for ( DecimatorModelListener dml : _decimatorModelListeners ) {
				dml.traceChanged();
			}
		} else {
			/* We are presumably not on the event dispatch thread, so lets go get ourselves 
		       on it.
			 */
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					for ( DecimatorModelListener dml : _decimatorModelListeners ) {
						dml.traceChanged();
					}
				}
			});
		}
	}
	
	public void fireTraceAcquisitionTimedOut() {
		if ( SwingUtilities.isEventDispatchThread() ) {
			/* We are already on the event dispatch thread, so we don't need to invokeLater.
			 */
			for ( DecimatorModelListener dml : _decimatorModelListeners ) {
				dml.traceAcquisitionTimedOut();
			}
		} else {
			/* We are presumably not on the event dispatch thread, so lets go get ourselves 
		       on it.
			 */
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					for ( DecimatorModelListener dml : _decimatorModelListeners ) {
						dml.traceAcquisitionTimedOut();
					}
				}
			});
		}
	}
	
	public void fireTraceTraceBeingAcquired( final long msTimeout ) {
		if ( SwingUtilities.isEventDispatchThread() ) {
			/* We are already on the event dispatch thread, so we don't need to invokeLater.
			 */
			for ( DecimatorModelListener dml : _decimatorModelListeners ) {
				dml.traceBeingAcquired( msTimeout );
			}
		} else {
			/* We are presumably not on the event dispatch thread, so lets go get ourselves 
		       on it.
			 */
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					for ( DecimatorModelListener dml : _decimatorModelListeners ) {
						dml.traceBeingAcquired( msTimeout );
					}
				}
			});
		}
	}

	/**
	 * The live and cross-pol traces are always drawn with absolute frequency. Markers on stored
	 * traces ONE to FOUR use the rendering of trace memories 0 to 3. Any other marker trace yields
	 * null.
	 */
	public FrequencyRendering getFrequencyRendering( MarkerMemoryModel markerModel ) {

		FrequencyRendering fr = null;

		MarkerTrace mt = markerModel.getMarkerTrace();

		switch ( mt ) {

		case CURRENT:
		case CROSS_POL:
			fr = FrequencyRendering.ABSOLUTE;
			break;

		case ONE:
			fr = getTraceModel().getTraceMemoryModel( 0 ).getFrequencyRendering();
			break;

		case TWO:
			fr = getTraceModel().getTraceMemoryModel( 1 ).getFrequencyRendering();
			break;

		case THREE:
			fr = getTraceModel().getTraceMemoryModel( 2 ).getFrequencyRendering();
			break;

		case FOUR:
			fr = getTraceModel().getTraceMemoryModel( 3 ).getFrequencyRendering();
			break;

		default:
			break;
		}

		return fr;
	}

	/**
	 * Same mapping as getFrequencyRendering: live traces always render to scale, stored traces use
	 * their memory's amplitude rendering, and any other value yields null.
	 */
	public AmplitudeRendering getAmplitudeRendering( MarkerMemoryModel markerModel ) {
		AmplitudeRendering ar = null;

		MarkerTrace mt = markerModel.getMarkerTrace();

		switch ( mt ) {

		case CURRENT:
		case CROSS_POL:
			ar = AmplitudeRendering.TO_SCALE;
			break;

		case ONE:
			ar = getTraceModel().getTraceMemoryModel( 0 ).getAmplitudeRendering();
			break;

		case TWO:
			ar = getTraceModel().getTraceMemoryModel( 1 ).getAmplitudeRendering();
			break;

		case THREE:
			ar = getTraceModel().getTraceMemoryModel( 2 ).getAmplitudeRendering();
			break;

		case FOUR:
			ar = getTraceModel().getTraceMemoryModel( 3 ).getAmplitudeRendering();
			break;

		default:
			break;
		}

		return ar;
	}
	
	/**
	 * Returns the trace which corresponds to the trace specified on the marker model.
	 * 
	 * @param markerModel
	 * 
	 * @return  trace corresponding to marker model trace enum, or null
	 */
	public Trace getTrace( MarkerMemoryModel markerModel ) {

		// The trace can be null when the selected trace has not been received or stored yet;
		// callers such as updateMarkerModel check for that.
		Trace t = null;

		MarkerTrace mt = markerModel.getMarkerTrace();

		switch ( mt ) {

		case CURRENT:
			t = getTraceModel().getActiveTraceModel().getTrace();
			break;

		case CROSS_POL:
			t = getTraceModel().getCrossPolTraceModel().getTrace();
			break;

		case ONE:
			t = getTraceModel().getTraceMemoryModel( 0 ).getTrace();
			break;

		case TWO:
			t = getTraceModel().getTraceMemoryModel( 1 ).getTrace();
			break;

		case THREE:
			t = getTraceModel().getTraceMemoryModel( 2 ).getTrace();
			break;

		case FOUR:
			t = getTraceModel().getTraceMemoryModel( 3 ).getTrace();
			break;

		default:
			break;
		}

		return t;
	}
	
	/**
	 * Frees all co-pol/cross-pol markers, then gives that style to the first two slots that are
	 * OFF, in index order. For example, with slots 0 and 2 in use, slots 1 and 3 are taken. With
	 * fewer than two free slots, only those available are used.
	 */
	private void clearAndInitializeCoPolAndCrossPolMarkers() {
		clearMarkerModelForCrossPol();
			
		/* Allocate two co-pol/cross-pol markers */
		MarkerModel markerModel = getMarkerModel();
		
		int numberAllocated = 0;
		for ( int i = 0; i < NUM_MARKERS; i++ ) {
			MarkerMemoryModel mmm = markerModel.getMarkerMemoryModel( i );
			
			if ( mmm.getMarkerStyle() == MarkerStyle.OFF ) {
				numberAllocated++;
				mmm.setMarkerStyle( MarkerStyle.COPOL_CROSSPOL );
				
				if ( numberAllocated == 2 ) {
					break;
				}
			}
		}
	}
	
	/**
	 * Freed slots are set to OFF and cleared, which also drops their frequency and reference. The
	 * next co-pol/cross-pol setup therefore runs a fresh peak and minimum search.
	 */
	protected void clearMarkerModelForCrossPol() {
		/* De-allocate all of the co-pol/cross-pol markers */
		MarkerModel markerModel = getMarkerModel();
		
		for ( int i = 0; i < NUM_MARKERS; i++ ) {
			MarkerMemoryModel mmm = markerModel.getMarkerMemoryModel( i );
			
			if ( mmm.getMarkerStyle() == MarkerStyle.COPOL_CROSSPOL ) {
				mmm.setMarkerStyle( MarkerStyle.OFF );
				mmm.clear();
			}
		}
	}
	
	/**
	 * The next non-overview trace replaces the held trace instead of merging with it. The min/max
	 * traces are nulled so they start again from a copy of that trace.
	 */
	public void resetHoldMode() {
		_restart.set(true);
		_traceModel.getMinTraceModel().setTrace( null );
		_traceModel.getMaxTraceModel().setTrace( null );
	}
	
	/**
	 * Returns null unless the RBW mode is AUTO. In AUTO mode the RBW is the span in hertz divided
	 * by the ratio, expressed in the largest unit that keeps the value at or above 1.
	 */
	public static Rbw getRbw( RbwMode rbwMode, Span span, Ratio ratio ) {
		Rbw rbw = null;
		
		if ( rbwMode == RbwMode.AUTO ) {
			
			double r = span.getValueHz() / ratio.getValue();
			
			// The unit is chosen by thresholds of 1e3, 1e6 and 1e9 Hz. For example, a 1,000,000 Hz
			// span with ratio 500 gives r = 2000, which is stored as 2 kHz.
			if ( r < 1000 ) {
				rbw = new Rbw( r, FrequencyUnit.HZ );
			} else if ( r < 1000000 ) {
				rbw = new Rbw( r / 1000, FrequencyUnit.KHZ );
			} else if ( r < 1000000000 ) {
				rbw = new Rbw( r / 1000000, FrequencyUnit.MHZ );
			} else {
				rbw = new Rbw( r / 1000000000, FrequencyUnit.GHZ );
			}
		}
		
		return rbw;
	}
}

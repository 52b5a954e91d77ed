package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.ToDebugString;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.util.DecimatorLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Settings meant to hold a state so they can be sent to listeners.
 */
public class Settings implements ToDebugString {
	private CenterFrequency   _centerFrequency        = new CenterFrequency();
	private Span              _span                   = new Span();
	private DecimatorStatus   _decimatorStatus        = new DecimatorStatus();
	private Ratio             _ratio                  = new Ratio();
	private Rbw               _rbw                    = new Rbw();
	private RbwMode           _rbwMode                = RbwMode.AUTO;
	private Vbw               _vbw                    = new Vbw();
	private VbwMode           _vbwMode                = VbwMode.AVERAGES;
	private FftWindow         _fftWindow              = FftWindow.BLACKMAN_HARRIS;
	private FftOverlap        _fftOverlap             = new FftOverlap();
	private NumAverages       _numAverages            = new NumAverages();
	private FftLength         _fftLength              = new FftLength();
	private CaptureMode       _captureMode            = CaptureMode.STOPPED;
	private DataFormat        _dataFormat             = DataFormat.LOG_DOMAIN;
	private DetectorMode      _detectorMode           = DetectorMode.NORMAL;
	private SpectralInversion _spectralInversion      = new SpectralInversion();
	private ReferenceSelect   _referenceSelect        = ReferenceSelect.INTERNAL;
	private AttenuationRange  _attenuationRange       = new AttenuationRange();
	private AutoAttenuation   _autoAttenuation        = new AutoAttenuation();
	private Attenuation       _attenuation            = new Attenuation();
	private MinSpan           _minSpan                = new MinSpan();
	private MaxDecimatorSpan  _maxDecimatorSpan       = new MaxDecimatorSpan();
	private MaxSpan           _maxSpan                = new MaxSpan();
	private MinCenterFrequency _minCenterFrequency    = new MinCenterFrequency();
	private MaxCenterFrequency _maxCenterFrequency    = new MaxCenterFrequency();
	private SwitchCount       _switchCount            = new SwitchCount();
	private SwitchPort        _switchPort             = new SwitchPort();
	private CrossPolSwitchPort _crossPolSwitchPort    = new CrossPolSwitchPort();
	private CrossPolMode      _crossPolMode           = new CrossPolMode();
	private CrossPolPeakMarkerMode _crossPolPeakMarkerMode = CrossPolPeakMarkerMode.PEAK_LOCK;
	private Optimization      _optimization           = new Optimization();
	private CardId            _cardId                 = new CardId();
	private AutoYaxis         _autoYaxis              = new AutoYaxis();
	private ReferenceLevel    _referenceLevel         = new ReferenceLevel();
	private DbPerDiv          _dbPerDiv               = new DbPerDiv();
	private HoldMode          _holdMode               = HoldMode.NORMAL;
	private ColorScheme       _colorScheme            = ColorScheme.NORMAL;
	private SwitchPortNames   _switchPortNames        = new SwitchPortNames();
	private ConnectionTimeout _connectionTimeout      = new ConnectionTimeout();
	private OverviewMode      _overviewMode           = OverviewMode.OFF;
	private SessionName       _sessionName            = new SessionName();
	private VirtualKeyboardMode _virtualKeyboardMode  = new VirtualKeyboardMode();
	private PointsPerBlock      _pointsPerBlock       = new PointsPerBlock();

	/**
	 * The web server port.
	 */
	public static long WEB_PORT = 80;

	/**
	 * Listeners to settings objects.
	 */
	private ArrayList<SettingsListener> _settingsListeners = new ArrayList<SettingsListener>();

	/**
	 * Used locking the list.
	 */
	private final Object _settingsListenersLock = new Object();

	/**
	 * Used for locking the data.
	 */
	private final Object _dataLock = new Object();

	/**
	 * Used for logging.
	 */
	private static Logger _logger = DecimatorLogger.getLogger(Settings.class.getName());

	/**
	 * Empty constructor
	 */
	public Settings() {
	}

	/**
	 * Constructs a copy of an existing settings object.
	 *
	 * @param other The object to be copied.
	 */
	public Settings(final Settings other) {
		// Each value is fetched with its own getSetting call, and each call takes other's lock
		// separately. A concurrent update to other can therefore mix old and new values in the
		// copy. A key that other does not return yields null, which fails in the constructor
		// below.
		this((CenterFrequency)other.getSetting(SettingKey.CENTER_FREQUENCY),
			 (Span)other.getSetting(SettingKey.SPAN),
			 (DecimatorStatus)other.getSetting(SettingKey.STATUS),
			 (Ratio)other.getSetting(SettingKey.RATIO),
			 (Rbw)other.getSetting(SettingKey.RBW),
			 (RbwMode)other.getSetting(SettingKey.RBW_MODE),
			 (Vbw)other.getSetting(SettingKey.VBW),
			 (VbwMode)other.getSetting(SettingKey.VBW_MODE),
			 (FftWindow)other.getSetting(SettingKey.FFT_WINDOW),
			 (FftOverlap)other.getSetting(SettingKey.FFT_OVERLAP),
			 (NumAverages)other.getSetting(SettingKey.NUM_AVERAGES),
			 (FftLength)other.getSetting(SettingKey.FFT_LENGTH),
			 (CaptureMode)other.getSetting(SettingKey.CAPTURE_MODE),
			 (DataFormat)other.getSetting(SettingKey.DATA_FORMAT),
			 (DetectorMode)other.getSetting(SettingKey.DETECTOR_MODE),
			 (SpectralInversion)other.getSetting(SettingKey.SPECTRAL_INVERSION),
			 (ReferenceSelect)other.getSetting(SettingKey.REFERENCE_SELECT),
			 (AttenuationRange)other.getSetting(SettingKey.ATTENUATION_RANGE),
			 (AutoAttenuation)other.getSetting(SettingKey.AUTO_ATTENUATION),
			 (Attenuation)other.getSetting(SettingKey.ATTENUATION),
			 (MinSpan)other.getSetting(SettingKey.MIN_SPAN),
			 (MaxDecimatorSpan)other.getSetting(SettingKey.MAX_DECIMATOR_SPAN),
			 (MaxSpan)other.getSetting(SettingKey.MAX_SPAN),
			 (MinCenterFrequency)other.getSetting(SettingKey.MIN_CENTER_FREQUENCY),
			 (MaxCenterFrequency)other.getSetting(SettingKey.MAX_CENTER_FREQUENCY),
			 (SwitchCount)other.getSetting(SettingKey.SWITCH_COUNT),
			 (SwitchPort)other.getSetting(SettingKey.SWITCH_PORT),
			 (CrossPolSwitchPort)other.getSetting(SettingKey.CROSS_POL_SWITCH_PORT),
			 (SwitchPortNames)other.getSetting(SettingKey.SWITCH_PORT_NAMES),
			 (CrossPolMode)other.getSetting(SettingKey.CROSS_POL_MODE),
			 (CrossPolPeakMarkerMode)other.getSetting(SettingKey.CROSS_POL_PEAK_MARKER_MODE),
			 (Optimization)other.getSetting(SettingKey.OPTIMIZATION),
			 (CardId)other.getSetting(SettingKey.CARD_ID),
			 (AutoYaxis)other.getSetting(SettingKey.AUTO_YAXIS),
			 (ReferenceLevel)other.getSetting(SettingKey.REF_LEVEL),
			 (DbPerDiv)other.getSetting(SettingKey.DB_PER_DIV),
			 (HoldMode)other.getSetting(SettingKey.HOLD_MODE),
			 (ColorScheme)other.getSetting(SettingKey.COLOR_SCHEME),
			 (ConnectionTimeout)other.getSetting(SettingKey.CONNECTION_TIMEOUT),
			 (OverviewMode)other.getSetting(SettingKey.OVERVIEW_MODE),
			 (SessionName)other.getSetting(SettingKey.SESSION_NAME),
			 (VirtualKeyboardMode)other.getSetting(SettingKey.VIRTUAL_KEYBOARD_MODE),
			 (PointsPerBlock)other.getSetting(SettingKey.POINTS_PER_BLOCK));
	}

	/**
	 * Class constructor.
	 *
	 * @param centerFrequency
	 *            Object containing value for center frequency.
	 * @param span
	 *            Object containing value for span
	 * @param status
	 *            Object containing value for status.
	 * @param ratio
	 *            Object containing value for ratio.
	 * @param rbw
	 *            Object containing value for RBW.
	 * @param vbw
	 *            Object containing value for VBW.
	 * @param fftWindow
	 *            Object containing value for FFT window.
	 * @param fftOverlap
	 *            Object containing value for FFT overlap.
	 * @param numAverages
	 *            Object containing value for num averages.
	 * @param fftLength
	 *            Object containing value for FFT length.
	 * @param captureMode
	 *            Object containing value for capture mode.
	 */
	public Settings(final CenterFrequency centerFrequency,
					final Span span,
					final DecimatorStatus status,
					final Ratio ratio,
				    final Rbw rbw,
	                final RbwMode rbwMode,
				    final Vbw vbw,
	                final VbwMode vbwMode,
				    final FftWindow fftWindow,
				    final FftOverlap fftOverlap,
				    final NumAverages numAverages,
				    final FftLength fftLength,
				    final CaptureMode captureMode,
	                final DataFormat dataFormat,
	                final DetectorMode detectorMode,
	                final SpectralInversion spectralInversion,
	                final ReferenceSelect referenceSelect,
	                final AttenuationRange attenuationRange,
	                final AutoAttenuation autoAttenuation,
	                final Attenuation attenuation,
	                final MinSpan minSpan,
	                final MaxDecimatorSpan maxDecimatorSpan,
	                final MaxSpan maxSpan,
	                final MinCenterFrequency minCenterFrequency,
	                final MaxCenterFrequency maxCenterFrequency,
	                final SwitchCount switchCount,
	                final SwitchPort switchPort,
	                final CrossPolSwitchPort crossPolSwitchPort,
	                final SwitchPortNames switchPortNames,
	                final CrossPolMode crossPolMode,
	                final CrossPolPeakMarkerMode crossPolPeakMarkerMode,
	                final Optimization optimization,
	                final CardId cardId,
	                final AutoYaxis autoYaxis,
	                final ReferenceLevel referenceLevel,
	                final DbPerDiv dbPerDiv,
	                final HoldMode holdMode,
	                final ColorScheme colorScheme,
	                final ConnectionTimeout connectionTimeout,
	                final OverviewMode overviewMode,
					final SessionName sessionName,
					final VirtualKeyboardMode virtualKeyboardMode,
					final PointsPerBlock pointsPerBlock) {
		// The value is read back in its own unit and rebuilt with that same unit, so a span stored
		// in MHz stays in MHz in the copy. Every argument that is dereferenced here must be
		// non-null.
		this._centerFrequency = new CenterFrequency(centerFrequency.getValue(centerFrequency.getFrequencyUnit()),
				                                    centerFrequency.getFrequencyUnit());
		this._span = new Span(span.getValue(span.getFrequencyUnit()),
				              span.getFrequencyUnit());
		this._decimatorStatus = new DecimatorStatus(status);
		this._ratio = new Ratio(ratio);
		this._rbw = new Rbw(rbw.getValue(rbw.getFrequencyUnit()),
				            rbw.getFrequencyUnit());
		// Mode constants are kept as the same shared instances rather than copied.
		this._rbwMode = rbwMode;
		this._vbw = new Vbw(vbw.getValue(vbw.getFrequencyUnit()),
				            vbw.getFrequencyUnit());
		this._vbwMode = vbwMode;
		this._fftWindow = fftWindow;
		// This argument, and the last few below, are stored by reference without a copy. The
		// caller and this object then share the same instance.
		this._fftOverlap = fftOverlap;
		this._numAverages = new NumAverages(numAverages);
		this._fftLength = new FftLength(fftLength);
		this._captureMode = captureMode;
		this._dataFormat = dataFormat;
		this._detectorMode = detectorMode;
		this._spectralInversion = new SpectralInversion(spectralInversion);
		this._referenceSelect = referenceSelect;
		this._attenuationRange = new AttenuationRange(attenuationRange);
		this._autoAttenuation = new AutoAttenuation(autoAttenuation);
		this._attenuation = new Attenuation(attenuation);
		this._minSpan = new MinSpan(minSpan);
		this._maxDecimatorSpan = new MaxDecimatorSpan(maxDecimatorSpan);
		this._maxSpan = new MaxSpan(maxSpan);
		this._minCenterFrequency = new MinCenterFrequency(minCenterFrequency);
		this._maxCenterFrequency = new MaxCenterFrequency(maxCenterFrequency);
		this._switchCount = new SwitchCount(switchCount);
		this._switchPort = new SwitchPort(switchPort);
		this._crossPolSwitchPort = new CrossPolSwitchPort(crossPolSwitchPort);
		this._switchPortNames = new SwitchPortNames(switchPortNames);
		this._crossPolMode = new CrossPolMode(crossPolMode);
		this._crossPolPeakMarkerMode = crossPolPeakMarkerMode;
		this._optimization = new Optimization(optimization);
		this._cardId = new CardId(cardId);
		this._autoYaxis = new AutoYaxis(autoYaxis);
		this._referenceLevel = new ReferenceLevel(referenceLevel);
		this._dbPerDiv = new DbPerDiv(dbPerDiv);
		this._holdMode = holdMode;
		this._colorScheme = colorScheme;
		this._connectionTimeout = connectionTimeout;
		this._overviewMode = overviewMode;
		this._sessionName = sessionName;
		this._virtualKeyboardMode = virtualKeyboardMode;
		this._pointsPerBlock = pointsPerBlock;
	}

	/**
	 * Adds a listener that wants to be notified when settings change.
	 * @param settingsListener a settings listener.
	 */
	public void addSettingsListener(SettingsListener settingsListener) {
		synchronized(_settingsListenersLock) {
			// The list allows duplicates, so adding the same listener twice makes it notified
			// twice per event.
			_settingsListeners.add(settingsListener);
		}
	}


	@Override
	public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means a subclass instance is never equal to a plain Settings.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Settings other = (Settings)obj;
		// Fields are compared with their own equals methods. Any null field makes this throw
		// instead of returning false.
		if (!_centerFrequency.equals(other._centerFrequency) ||
		    !_span.equals(other._span) ||
		    !_ratio.equals(other._ratio) ||
		    !_rbw.equals(other._rbw) ||
		    !_rbwMode.equals(other._rbwMode) ||
		    !_vbw.equals(other._vbw) ||
		    !_vbwMode.equals(other._vbwMode) ||
		    !_fftWindow.equals(other._fftWindow) ||
		    !_fftOverlap.equals(other._fftOverlap) ||
		    !_numAverages.equals(other._numAverages) ||
		    !_fftLength.equals(other._fftLength) ||
		    !_captureMode.equals(other._captureMode) ||
		    !_dataFormat.equals(other._dataFormat) ||
		    !_detectorMode.equals(other._detectorMode) ||
		    !_spectralInversion.equals(other._spectralInversion) ||
		    !_referenceSelect.equals(other._referenceSelect) ||
		    !_attenuationRange.equals(other._attenuationRange) ||
		    !_autoAttenuation.equals(other._autoAttenuation) ||
		    !_attenuation.equals(other._attenuation) ||
		    !_minSpan.equals(other._minSpan) ||
		    !_maxDecimatorSpan.equals(other._maxDecimatorSpan) ||
		    !_maxSpan.equals(other._maxSpan) ||
		    !_minCenterFrequency.equals(other._minCenterFrequency) ||
		    !_maxCenterFrequency.equals(other._maxCenterFrequency) ||
		    !_switchCount.equals(other._switchCount) ||
		    !_switchPort.equals(other._switchPort) ||
		    !_crossPolSwitchPort.equals(other._crossPolSwitchPort) ||
		    !_crossPolMode.equals(other._crossPolMode) ||
		    !_crossPolPeakMarkerMode.equals(other._crossPolPeakMarkerMode) ||
		    !_optimization.equals(other._optimization) ||
		    !_autoYaxis.equals(other._autoYaxis) ||
		    !_referenceLevel.equals(other._referenceLevel) ||
		    !_dbPerDiv.equals(other._dbPerDiv) ||
		    !_holdMode.equals(other._holdMode) ||
		    !_colorScheme.equals(other._colorScheme) ||
		    !_connectionTimeout.equals(other._connectionTimeout) ||
		    !_cardId.equals(other._cardId) ||
		    !_overviewMode.equals(other._overviewMode) ||
		    !_sessionName.equals(other._sessionName) ||
		    !_virtualKeyboardMode.equals(other._virtualKeyboardMode) ||
		    !_pointsPerBlock.equals(other._pointsPerBlock))
			return false;

		return true;
	}

	/**
	 * Fires a message to all listeners containing all of the current
	 * settings.
	 */
	public void fireSettingsChanged() {
		// Listeners receive fresh clones of every setting, so changes they make to the list or its
		// items do not reach the stored state.
		fireSettingsChanged(getSettings());

	}

	/**
	 * Fires a message to all listeners indicating that the settings have
	 * changed.
	 * @param changedSettings the settings which changed.
	 */
	private void fireSettingsChanged(List<Setting> changedSettings) {
		// Listeners run on the calling thread, in the order they were added. A listener that
		// throws stops the remaining ones from being notified.
		List<SettingsListener> listeners;
		synchronized(_settingsListenersLock) {
			listeners = new ArrayList<SettingsListener>(_settingsListeners);
		}
		for (SettingsListener settingsListener : listeners) {
			settingsListener.settingsChanged(changedSettings);
		}
	}

	/**
	 * This is probably a method you should avoid if you can help it just to
	 * keep the number of clones to a minimum. Gets the setting associated with
	 * the specified key.
	 *
	 * @param key The identifier of the setting to look for.
	 *
	 * @return A clone of the setting or null if the setting is not found.
	 */
	public Setting getSetting(SettingKey key) {
		//Use the getSettings(List<T>) method to do our work. Thus we only need to
		//deal with data synchronization in one place.
		List<SettingKey> keys = new ArrayList<SettingKey>();
		// Delegating to getSettings(List) keeps all locking in one place.
		keys.add(key);
		List<Setting> settings = getSettings(keys);

		Setting ret = null;
		// The list is empty when no branch handles the key, so null is returned for an unknown
		// key.
		if (settings.size() == 1) {
			ret = settings.get(0);
		}

		return ret;
	}

	/**
	 * Gets clones of all settings.
	 * @return an list of settings
	 */
	public List<Setting> getSettings() {
		//Add settings to data set.
		List<Setting> settings = new ArrayList<Setting>();

		// Object-valued settings are copied while the lock is held, which gives a consistent
		// snapshot. Constant-valued modes are added as the shared instances.
		synchronized(_dataLock) {
			settings.add(new CenterFrequency(_centerFrequency));
			settings.add(new Span(_span));
			settings.add(new DecimatorStatus(_decimatorStatus));
			settings.add(new Ratio(_ratio));
			settings.add(new Rbw(_rbw));
			settings.add(_rbwMode);
			settings.add(new Vbw(_vbw));
			settings.add(_vbwMode);
			settings.add(_fftWindow);
			settings.add(new FftOverlap(_fftOverlap));
			settings.add(_captureMode);
			settings.add(new NumAverages(_numAverages));
			settings.add(new FftLength(_fftLength));
			settings.add(_dataFormat);
			settings.add(_detectorMode);
			settings.add(new SpectralInversion(_spectralInversion));
			settings.add(_referenceSelect);
			settings.add(new AttenuationRange(_attenuationRange));
			settings.add(new AutoAttenuation(_autoAttenuation));
			settings.add(new Attenuation(_attenuation));
			settings.add(new MinSpan(_minSpan));
			settings.add(new MaxDecimatorSpan(_maxDecimatorSpan));
			settings.add(new MaxSpan(_maxSpan));
			settings.add(new MinCenterFrequency(_minCenterFrequency));
			settings.add(new MaxCenterFrequency(_maxCenterFrequency));
			settings.add(new SwitchCount(_switchCount));
			settings.add(new SwitchPort(_switchPort));
			settings.add(new CrossPolSwitchPort(_crossPolSwitchPort));
			settings.add(new CrossPolMode(_crossPolMode));
			settings.add(_crossPolPeakMarkerMode);
			settings.add(new Optimization(_optimization));
			settings.add(new AutoYaxis(_autoYaxis));
			settings.add(new ReferenceLevel(_referenceLevel));
			settings.add(new DbPerDiv(_dbPerDiv));
			settings.add(_holdMode);
			settings.add(new CardId(_cardId));
			settings.add(_colorScheme);
			settings.add(new ConnectionTimeout(_connectionTimeout));
			settings.add(_overviewMode);
			settings.add(new SessionName(_sessionName));
			settings.add(new VirtualKeyboardMode(_virtualKeyboardMode));
			settings.add(new PointsPerBlock(_pointsPerBlock));
		}
		return settings;
	}

	/**
	 * Gets settings associated with the specified keys.
	 *
	 * @param keys
	 *            The identifiers of the settings to look for.
	 *
	 * @return A clones of settings associated with the keys.
	 */
	public List<Setting> getSettings(List<SettingKey> keys) {
		// The result follows the order of keys. A key repeated in the list gives repeated entries,
		// and an unknown key is skipped, so the result can be shorter than keys.
		List<Setting> settings = new ArrayList<Setting>();

		synchronized(_dataLock) {
			for (SettingKey key : keys) {
				if (key == SettingKey.CENTER_FREQUENCY) {
					settings.add(new CenterFrequency(_centerFrequency));
				} else if (key == SettingKey.SPAN) {
					settings.add(new Span(_span));
				} else if (key == SettingKey.STATUS) {
					settings.add(new DecimatorStatus(_decimatorStatus));
				} else if (key == SettingKey.RATIO) {
					settings.add(new Ratio(_ratio));
				} else if (key == SettingKey.RBW) {
					settings.add(new Rbw(_rbw));
				} else if (key == SettingKey.RBW_MODE) {
					settings.add(_rbwMode);
				} else if (key == SettingKey.VBW) {
					settings.add(new Vbw(_vbw));
				} else if (key == SettingKey.VBW_MODE) {
					settings.add(_vbwMode);
				} else if (key == SettingKey.FFT_WINDOW) {
					settings.add(_fftWindow);
				} else if (key == SettingKey.FFT_OVERLAP) {
					settings.add(new FftOverlap(_fftOverlap));
				} else if (key == SettingKey.CAPTURE_MODE) {
					settings.add(_captureMode);
				} else if (key == SettingKey.NUM_AVERAGES) {
					settings.add(new NumAverages(_numAverages));
				} else if (key == SettingKey.FFT_LENGTH) {
					settings.add(new FftLength(_fftLength));
				}  else if (key == SettingKey.DATA_FORMAT) {
					settings.add(_dataFormat);
				}  else if (key == SettingKey.DETECTOR_MODE) {
					settings.add(_detectorMode);
				}  else if (key == SettingKey.SPECTRAL_INVERSION) {
					settings.add(new SpectralInversion(_spectralInversion));
				}  else if (key == SettingKey.REFERENCE_SELECT) {
					settings.add(_referenceSelect);
				}  else if (key == SettingKey.ATTENUATION_RANGE) {
					settings.add(new AttenuationRange(_attenuationRange));
				}  else if (key == SettingKey.AUTO_ATTENUATION) {
					settings.add(new AutoAttenuation(_autoAttenuation));
				}  else if (key == SettingKey.ATTENUATION) {
					settings.add(new Attenuation(_attenuation));
				}  else if (key == SettingKey.MIN_SPAN) {
					settings.add(new MinSpan(_minSpan));
				}  else if (key == SettingKey.MAX_DECIMATOR_SPAN) {
					settings.add(new MaxDecimatorSpan(_maxDecimatorSpan));
				}  else if (key == SettingKey.MAX_SPAN) {
					settings.add(new MaxSpan(_maxSpan));
				}  else if (key == SettingKey.MIN_CENTER_FREQUENCY) {
					settings.add(new MinCenterFrequency(_minCenterFrequency));
				}  else if (key == SettingKey.MAX_CENTER_FREQUENCY) {
					settings.add(new MaxCenterFrequency(_maxCenterFrequency));
				}  else if (key == SettingKey.SWITCH_COUNT) {
					settings.add(new SwitchCount(_switchCount));
				}  else if (key == SettingKey.SWITCH_PORT) {
					settings.add(new SwitchPort(_switchPort));
				}  else if (key == SettingKey.CROSS_POL_SWITCH_PORT) {
					settings.add(new CrossPolSwitchPort(_crossPolSwitchPort));
				}  else if (key == SettingKey.SWITCH_PORT_NAMES) {
					settings.add(new SwitchPortNames(_switchPortNames));
				}  else if (key == SettingKey.CROSS_POL_MODE) {
					settings.add(new CrossPolMode(_crossPolMode));
				} else if (key == SettingKey.CROSS_POL_PEAK_MARKER_MODE) {
					settings.add(_crossPolPeakMarkerMode);
				} else if (key == SettingKey.OPTIMIZATION) {
					settings.add(new Optimization(_optimization));
				}  else if (key == SettingKey.CARD_ID) {
					settings.add(new CardId(_cardId));
				}  else if (key == SettingKey.AUTO_YAXIS) {
					settings.add(new AutoYaxis(_autoYaxis));
				}  else if (key == SettingKey.REF_LEVEL) {
					settings.add(new ReferenceLevel(_referenceLevel));
				} else if (key == SettingKey.DB_PER_DIV) {
					settings.add(new DbPerDiv(_dbPerDiv));
				} else if (key == SettingKey.HOLD_MODE) {
					settings.add(_holdMode);
				} else if (key == SettingKey.COLOR_SCHEME) {
					settings.add(_colorScheme);
				} else if (key == SettingKey.CONNECTION_TIMEOUT) {
					settings.add(new ConnectionTimeout(_connectionTimeout));
				}  else if (key == SettingKey.OVERVIEW_MODE) {
					settings.add(_overviewMode);
				}  else if (key == SettingKey.SESSION_NAME) {
					settings.add(new SessionName(_sessionName));
				}  else if (key == SettingKey.VIRTUAL_KEYBOARD_MODE) {
					settings.add(new VirtualKeyboardMode(_virtualKeyboardMode));
				} else if (key == SettingKey.POINTS_PER_BLOCK) {
					settings.add(new PointsPerBlock(_pointsPerBlock));
				}
			}
		}

		return settings;
	}

	/**
	 * Gets clones of settings associated with the specified key.
	 *
	 * @param keys The identifier of the setting to look for.
	 * @return A clones of settings associated with the key.
	 */
	public List<Setting> getSettings(SettingKey[] keys) {
		// Arrays.asList wraps the array without copying it. A null array throws
		// NullPointerException.
		return getSettings(Arrays.asList(keys));
	}

	/**
	 * This is very similar to getSettings(key), except this method provides you the
	 * settings in the form of a map rather than a list.
	 * @param keys The keys to the settings you want.
	 * @return a map of settings with the key as the map's key and the setting as the
	 * value.
	 */
	public HashMap<SettingKey,Setting> getSettingsMap(SettingKey[] keys) {
		// Repeated keys collapse to a single map entry here.
		return listToMap(getSettings(Arrays.asList(keys)));
	}

	/**
	 * Turns a list of settings into a map of setting key to setting.
	 * @param settings the list of settings.
	 * @return a mapping of setting key to setting.
	 */
	public static HashMap<SettingKey,Setting> listToMap(List<Setting> settings) {
		HashMap<SettingKey,Setting> ret = new HashMap<SettingKey,Setting>();

		for (Setting setting : settings) {
			try {
				// For a duplicate key, the later setting replaces the earlier one in the map.
				ret.put(setting.getKey(), setting);
			} catch (Exception e) {
				// A setting that fails here is logged and left out, and the rest of the list is
				// still mapped.
				_logger.log(Level.SEVERE,  e.getMessage(),  e);
			}
		}

		return ret;
	}

	/**
	 * Removes a listener so it no longer are notified when settings change.
	 * @param settingsListener a settings listener.
	 */
	public void removeSettingsListener(SettingsListener settingsListener) {
		synchronized(_settingsListenersLock) {
			// ArrayList.remove drops only the first matching entry, so a listener added twice
			// needs two removals.
			_settingsListeners.remove(settingsListener);
		}
	}


    /**
     * Sets the attenuation range value for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param attenuationRange the attenuation range to use.
     * @return true if the attenuation range was changed, otherwise false.
     */
    private boolean setAttenuationRange(AttenuationRange attenuationRange) {
    	boolean ret = false;

		// Change detection relies on the setting's own equals. An equal value keeps the existing
		// object, and no event is produced for it unless setAllSettings is set. Like the other
		// private setters, this must only be called while _dataLock is held.
		if (!_attenuationRange.equals(attenuationRange)) {
			// The reference is taken over directly; callers that keep the object share it with
			// this Settings instance.
			_attenuationRange = attenuationRange;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the attenuation for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the attenuation to use.
     * @return true if the attenuation was changed, otherwise false.
     */
    private boolean setAttenuation(Attenuation settingToUse) {
    	boolean ret = false;

		if (!_attenuation.equals(settingToUse)) {
			_attenuation = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the auto attenuation for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the auto attenuation to use.
     * @return true if the auto attenuation was changed, otherwise false.
     */
    private boolean setAutoAttenuation(AutoAttenuation settingToUse) {
    	boolean ret = false;

		if (!_autoAttenuation.equals(settingToUse)) {
			_autoAttenuation = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the detector mode for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the detector mode to use.
     * @return true if the detector mode was changed, otherwise false.
     */
    private boolean setDetectorMode(DetectorMode settingToUse) {
    	boolean ret = false;

		if (!_detectorMode.equals(settingToUse)) {
			_detectorMode = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the capture mode for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the capture mode to use.
     * @return true if the capture mode was changed, otherwise false.
     */
    private boolean setCaptureMode(CaptureMode settingToUse) {
    	boolean ret = false;

		if (!_captureMode.equals(settingToUse)) {
			_captureMode = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the card id for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the card id to use.
     * @return true if the card id was changed, otherwise false.
     */
    private boolean setCardId(CardId settingToUse) {
    	boolean ret = false;

		if (!_cardId.equals(settingToUse)) {
			_cardId = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the center frequency for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the center frequency to use.
     * @return true if the center frequency was changed, otherwise false.
     */
    private boolean setCenterFrequency(CenterFrequency settingToUse) {
    	boolean ret = false;

		if (!_centerFrequency.equals(settingToUse)) {
			_centerFrequency = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the data format for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the data format to use.
     * @return true if the data format was changed, otherwise false.
     */
    private boolean setDataFormat(DataFormat settingToUse) {
    	boolean ret = false;

		if (!_dataFormat.equals(settingToUse)) {
			_dataFormat = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the dpPerDiv value for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the dbPerDiv value to use.
     * @return true if the dbPerDiv value was changed, otherwise false.
     */
    private boolean setDbPerDiv(DbPerDiv settingToUse) {
    	boolean ret = false;

		if (!_dbPerDiv.equals(settingToUse)) {
			_dbPerDiv = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the hold mode for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the hold mode to use.
     * @return true if the hold mode was changed, otherwise false.
     */
    private boolean setHoldMode(HoldMode settingToUse) {
    	boolean ret = false;

		if (!_holdMode.equals(settingToUse)) {
			_holdMode = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the color scheme for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the color scheme to use.
     * @return true if the color scheme was changed, otherwise false.
     */
    private boolean setColorScheme(ColorScheme settingToUse) {
    	boolean ret = false;

		if (!_colorScheme.equals(settingToUse)) {
			_colorScheme = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the connection timeout for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the detector connection timeout to use.
     * @return true if the detector connection timeout was changed, otherwise false.
     */
    private boolean setConnectionTimeout(ConnectionTimeout settingToUse) {
    	boolean ret = false;

		if (!_connectionTimeout.equals(settingToUse)) {
			_connectionTimeout = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the entire decimator status value for the settings object.
     * This method assumes the settings lock has been obtained.
     * @param settingToUse the decimator status to use.
     * @return true if the decimator status was changed, otherwise false.
     */
    private boolean setDecimatorStatus(DecimatorStatus settingToUse) {
    	boolean ret = false;

		if (!_decimatorStatus.equals(settingToUse)) {
			_decimatorStatus = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the optimization value for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the optimization to use.
     * @return true if the optimization was changed, otherwise false.
     */
    private boolean setOptimization(Optimization settingToUse) {
    	boolean ret = false;

		if (!_optimization.equals(settingToUse)) {
			_optimization = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the FFT length value for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the fft length to use.
     * @return true if the fft length was changed, otherwise false.
     */
    private boolean setFftLength(FftLength settingToUse) {
    	boolean ret = false;

		if (!_fftLength.equals(settingToUse)) {
			_fftLength = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the FFT overlap value for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the fft overlap to use.
     * @return true if the fft overlap was changed, otherwise false.
     */
    private boolean setFftOverlap(FftOverlap settingToUse) {
    	boolean ret = false;

		if (!_fftOverlap.equals(settingToUse)) {
			_fftOverlap = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the FFT window value for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the fft window to use.
     * @return true if the fft window was changed, otherwise false.
     */
    private boolean setFftWindow(FftWindow settingToUse) {
    	boolean ret = false;

		if (!_fftWindow.equals(settingToUse)) {
			_fftWindow = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the reference select for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the reference select to use.
     * @return true if the reference select was changed, otherwise false.
     */
    private boolean setReferenceSelect(ReferenceSelect settingToUse) {
    	boolean ret = false;

		if (!_referenceSelect.equals(settingToUse)) {
			_referenceSelect = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the max center frequency value for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the max center frequency to use.
     * @return true if the max center frequency was changed, otherwise false.
     */
    private boolean setMaxCenterFrequency(MaxCenterFrequency settingToUse) {
    	boolean ret = false;

		if (!_maxCenterFrequency.equals(settingToUse)) {
			_maxCenterFrequency = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the max decimator span value for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the max decimator span to use.
     * @return true if the max decimator span was changed, otherwise false.
     */
    private boolean setMaxDecimatorSpan(MaxDecimatorSpan settingToUse) {
    	boolean ret = false;

		if (!_maxDecimatorSpan.equals(settingToUse)) {
			_maxDecimatorSpan = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the max span value for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the max span to use.
     * @return true if the max span was changed, otherwise false.
     */
    private boolean setMaxSpan(MaxSpan settingToUse) {
    	boolean ret = false;

		if (!_maxSpan.equals(settingToUse)) {
			_maxSpan = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the min center frequency value for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the min center frequency to use.
     * @return true if the min center frequency was changed, otherwise false.
     */
    private boolean setMinCenterFrequency(MinCenterFrequency settingToUse) {
    	boolean ret = false;

		if (!_minCenterFrequency.equals(settingToUse)) {
			_minCenterFrequency = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the min span value for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the min span to use.
     * @return true if the min span was changed, otherwise false.
     */
    private boolean setMinSpan(MinSpan settingToUse) {
    	boolean ret = false;

		if (!_minSpan.equals(settingToUse)) {
			_minSpan = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the num averages for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the num averages to use.
     * @return true if the num averages was changed, otherwise false.
     */
    private boolean setNumAverages(NumAverages settingToUse) {
    	boolean ret = false;

		if (!_numAverages.equals(settingToUse)) {
			_numAverages = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the ratio for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the ratio to use.
     * @return true if the ratio was changed, otherwise false.
     */
    private boolean setRatio(Ratio settingToUse) {
    	boolean ret = false;

		if (!_ratio.equals(settingToUse)) {
			_ratio = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the RBW for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the RBW to use.
     * @return true if the RBW was changed, otherwise false.
     */
    private boolean setRbw(Rbw settingToUse) {
    	boolean ret = false;

		if (!_rbw.equals(settingToUse)) {
			_rbw = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the RBW mode for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the RBW mode to use.
     * @return true if the RBW mode was changed, otherwise false.
     */
    private boolean setRbwMode(RbwMode settingToUse) {
    	boolean ret = false;

		if (!_rbwMode.equals(settingToUse)) {
			_rbwMode = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the VBW for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the VBW to use.
     * @return true if the VBW was changed, otherwise false.
     */
    private boolean setVbw(Vbw settingToUse) {
    	boolean ret = false;

		if (!_vbw.equals(settingToUse)) {
			_vbw = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the VBW mode for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the VBW mode to use.
     * @return true if the VBW mode was changed, otherwise false.
     */
    private boolean setVbwMode(VbwMode settingToUse) {
    	boolean ret = false;

		if (!_vbwMode.equals(settingToUse)) {
			_vbwMode = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the auto yaxis for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the auto yaxis to use.
     * @return true if the auto yaxis was changed, otherwise false.
     */
    private boolean setAutoYaxis(AutoYaxis settingToUse) {
    	boolean ret = false;

		if (!_autoYaxis.equals(settingToUse)) {
			_autoYaxis = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the reference level for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the reference level to use.
     * @return true if the reference level was changed, otherwise false.
     */
    private boolean setReferenceLevel(ReferenceLevel settingToUse) {
    	boolean ret = false;

		if (!_referenceLevel.equals(settingToUse)) {
			_referenceLevel = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the overview mode for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the overview mode to use.
     * @return true if the overview mode was changed, otherwise false.
     */
    private boolean setOverviewMode(OverviewMode settingToUse) {
    	boolean ret = false;

		if (!_overviewMode.equals(settingToUse)) {
			_overviewMode = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the session name for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the session name to use.
     * @return true if the session name was changed, otherwise false.
     */
    private boolean setSessionName(SessionName settingToUse) {
    	boolean ret = false;

		if (!_sessionName.equals(settingToUse)) {
			_sessionName = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the virtual keyboard mode for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the virtual keyboard mode to use.
     * @return true if the virtual keyboard mode was changed, otherwise false.
     */
    private boolean setVirtualKeyboardMode(VirtualKeyboardMode settingToUse) {
    	boolean ret = false;

		if (!_virtualKeyboardMode.equals(settingToUse)) {
			_virtualKeyboardMode = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the points per block for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the points per block.
     * @return true if the points per block was changed, otherwise false.
     */
    private boolean setPointsPerBlock(PointsPerBlock settingToUse) {
    	boolean ret = false;

		if (!_pointsPerBlock.equals(settingToUse)) {
			_pointsPerBlock = settingToUse;
			ret = true;
		}

    	return ret;
    }

	/**
	 * Sets a settings value and fires a settings changed event if anything
	 * is reported as changed.
	 *
	 * @param setting indicating the new value for the settings object.
	 * @param setAllSettings indicates whether the setting value should always
	 *     be set, even if it is the same as the current value.
	 *
	 */
    public void setSetting(Setting setting, boolean setAllSettings) {
    	List<Setting> settings = new ArrayList<Setting>();
    	settings.add(setting);
    	// A single setting goes through the batch path, so it gets the same locking and event
    	// rules.
    	setSettings(settings, setAllSettings);
    }

	/**
	 * Sets settings values and fires a settings changed event if anything
	 * is reported as changed.
	 *
	 * @param settingsList a list of setting objects agreeing the settings to
	 *                     change.
	 * @param setAllSettings indicates whether the setting value should always
	 *     be set, even if it is the same as the current value.
	 *
	 */
	public void setSettings(List<Setting> settingsList, boolean setAllSettings) {
		// This overload never suppresses the change event.
		setSettings(settingsList, setAllSettings, false);
	}

	/**
	 * Sets settings values.
	 *
	 * @param settingsList a list of setting objects agreeing the settings to change.
	 * @param setAllSettings indicates whether all the settings should be set
	 *     even if the value is the same or only the changed settings should be set.
	 * @param supressEvent supresses sending out an update event.
	 *
	 */
	public void setSettings(List<Setting> settingsList,
			                 boolean setAllSettings,
			                 boolean supressEvent ) {

		//The list to store settings that have changed.
		List<Setting> changedSettings = new ArrayList<Setting>();

		// Every field update in this loop happens under _dataLock, so readers taking clones
		// through getSettings never see a half-applied batch. Listeners are notified only after
		// the lock is released, further down.
		synchronized(_dataLock) {

			for (Setting setting : settingsList) {
				// Dispatch is on getKey(), and the object is then cast to the matching class. A
				// Setting whose key does not match its runtime class throws ClassCastException
				// partway through the batch, after earlier entries in the list were already
				// applied. A key with no branch is ignored silently.
				if (setting.getKey() == SettingKey.CENTER_FREQUENCY) {
					CenterFrequency centerFrequency = (CenterFrequency)setting;
					// The setter is called before setAllSettings is tested, so the value is always
					// stored. If the operands were swapped, a true setAllSettings would
					// short-circuit and the new value would be reported to listeners but never
					// stored. The same order holds in every branch below.
					if (setCenterFrequency(centerFrequency) || setAllSettings) {
						// The caller's object is stored and reported as is, not copied. Changing
						// it after this call changes the stored state outside the lock.
						changedSettings.add(centerFrequency);
					}
				} else if (setting.getKey() == SettingKey.SPAN) {
					Span span = (Span)setting;
					if (setSpan(span) || setAllSettings) {
						changedSettings.add(span);
					}
				} else if (setting.getKey() == SettingKey.STATUS) {
					DecimatorStatus decimatorStatus = (DecimatorStatus)setting;
					if (setDecimatorStatus(decimatorStatus) || setAllSettings) {
						changedSettings.add(decimatorStatus);
					}
				} else if (setting.getKey() == SettingKey.CAPTURE_MODE) {
					CaptureMode captureMode = (CaptureMode)setting;
					if (setCaptureMode(captureMode) || setAllSettings) {
						changedSettings.add(captureMode);
					}
				} else if (setting.getKey() == SettingKey.RATIO) {
					Ratio ratio = (Ratio)setting;
					if (setRatio(ratio) || setAllSettings) {
						changedSettings.add(ratio);
					}
				} else if (setting.getKey() == SettingKey.RBW) {
					Rbw rbw = (Rbw)setting;
					if (setRbw(rbw) || setAllSettings) {
						changedSettings.add(rbw);
					}
				} else if (setting.getKey() == SettingKey.RBW_MODE) {
					RbwMode rbwMode = (RbwMode)setting;
					if (setRbwMode(rbwMode) || setAllSettings) {
						changedSettings.add(rbwMode);
					}
				} else if (setting.getKey() == SettingKey.VBW) {
					Vbw vbw = (Vbw)setting;
					if (setVbw(vbw) || setAllSettings) {
						changedSettings.add(vbw);
					}
				} else if (setting.getKey() == SettingKey.VBW_MODE) {
					VbwMode vbwMode = (VbwMode)setting;
					if (setVbwMode(vbwMode) || setAllSettings) {
						changedSettings.add(vbwMode);
					}
				} else if (setting.getKey() == SettingKey.FFT_WINDOW) {
					FftWindow fftWindow = (FftWindow)setting;
					if (setFftWindow(fftWindow) || setAllSettings) {
						changedSettings.add(fftWindow);
					}
				} else if (setting.getKey() == SettingKey.FFT_OVERLAP) {
					FftOverlap fftOverlap = (FftOverlap)setting;
					if (setFftOverlap(fftOverlap) || setAllSettings) {
						changedSettings.add(fftOverlap);
					}
				} else if (setting.getKey() == SettingKey.NUM_AVERAGES) {
					NumAverages numAverages = (NumAverages)setting;
					if (setNumAverages(numAverages) || setAllSettings) {
						changedSettings.add(numAverages);
					}
				} else if (setting.getKey() == SettingKey.FFT_LENGTH) {
					FftLength fftLength = (FftLength)setting;
					if (setFftLength(fftLength) || setAllSettings) {
						changedSettings.add(fftLength);
					}
				} else if (setting.getKey() == SettingKey.CAPTURE_MODE) {
					CaptureMode captureMode = (CaptureMode)setting;
					if (setCaptureMode(captureMode) || setAllSettings) {
						changedSettings.add(captureMode);
					}
				} else if (setting.getKey() == SettingKey.DATA_FORMAT) {
					DataFormat dataFormat = (DataFormat)setting;
					if (setDataFormat(dataFormat) || setAllSettings) {
						changedSettings.add(dataFormat);
					}
				}  else if (setting.getKey() == SettingKey.DETECTOR_MODE) {
					DetectorMode detectorMode = (DetectorMode)setting;
					if (setDetectorMode(detectorMode) || setAllSettings) {
						changedSettings.add(detectorMode);
					}
				}  else if (setting.getKey() == SettingKey.SPECTRAL_INVERSION) {
					SpectralInversion spectralInversion = (SpectralInversion)setting;
					if (setSpectralInversion(spectralInversion) || setAllSettings) {
						changedSettings.add(spectralInversion);
					}
				}  else if (setting.getKey() == SettingKey.REFERENCE_SELECT) {
					ReferenceSelect referenceSelect = (ReferenceSelect)setting;
					if (setReferenceSelect(referenceSelect) || setAllSettings) {
						changedSettings.add(referenceSelect);
					}
				}  else if (setting.getKey() == SettingKey.ATTENUATION_RANGE) {
					AttenuationRange attenuationRange = (AttenuationRange)setting;
					if (setAttenuationRange(attenuationRange) || setAllSettings) {
						changedSettings.add(attenuationRange);
					}
				}  else if (setting.getKey() == SettingKey.AUTO_ATTENUATION) {
					AutoAttenuation autoAttenuation = (AutoAttenuation)setting;
					if (setAutoAttenuation(autoAttenuation) || setAllSettings) {
						changedSettings.add(autoAttenuation);
					}
				}  else if (setting.getKey() == SettingKey.ATTENUATION) {
					Attenuation attenuation = (Attenuation)setting;
					if (setAttenuation(attenuation) || setAllSettings) {
						changedSettings.add(attenuation);
					}
				}  else if (setting.getKey() == SettingKey.MIN_SPAN) {
					MinSpan minSpan = (MinSpan)setting;
					if (setMinSpan(minSpan) || setAllSettings) {
						changedSettings.add(minSpan);
					}
				}  else if (setting.getKey() == SettingKey.MAX_DECIMATOR_SPAN) {
					MaxDecimatorSpan maxDecimatorSpan = (MaxDecimatorSpan)setting;
					if (setMaxDecimatorSpan(maxDecimatorSpan) || setAllSettings) {
						changedSettings.add(maxDecimatorSpan);
					}
				}  else if (setting.getKey() == SettingKey.MAX_SPAN) {
					MaxSpan maxSpan = (MaxSpan)setting;
					if (setMaxSpan(maxSpan) || setAllSettings) {
						changedSettings.add(maxSpan);
					}
				}  else if (setting.getKey() == SettingKey.MIN_CENTER_FREQUENCY) {
					MinCenterFrequency minCenterFrequency = (MinCenterFrequency)setting;
					if (setMinCenterFrequency(minCenterFrequency) || setAllSettings) {
						changedSettings.add(minCenterFrequency);
					}
				}  else if (setting.getKey() == SettingKey.MAX_CENTER_FREQUENCY) {
					MaxCenterFrequency maxCenterFrequency = (MaxCenterFrequency)setting;
					if (setMaxCenterFrequency(maxCenterFrequency) || setAllSettings) {
						changedSettings.add(maxCenterFrequency);
					}
				}  else if (setting.getKey() == SettingKey.SWITCH_COUNT) {
					SwitchCount switchCount = (SwitchCount)setting;
					if (setSwitchCount(switchCount) || setAllSettings) {
						changedSettings.add(switchCount);
					}
				}  else if (setting.getKey() == SettingKey.SWITCH_PORT) {
					SwitchPort switchPort = (SwitchPort)setting;
					if (setSwitchPort(switchPort) || setAllSettings) {
						changedSettings.add(switchPort);
					}
				}  else if (setting.getKey() == SettingKey.SWITCH_PORT_NAMES) {
					SwitchPortNames switchPortNames = (SwitchPortNames)setting;
					if (setSwitchPortNames(switchPortNames) || setAllSettings) {
						changedSettings.add(switchPortNames);
					}
				}  else if (setting.getKey() == SettingKey.CROSS_POL_SWITCH_PORT) {
					CrossPolSwitchPort crossPolSwitchPort = (CrossPolSwitchPort)setting;
					if (setCrossPolSwitchPort(crossPolSwitchPort) || setAllSettings) {
						changedSettings.add(crossPolSwitchPort);
					}
				}  else if (setting.getKey() == SettingKey.CROSS_POL_MODE) {
					CrossPolMode crossPolMode = (CrossPolMode)setting;
					if (setCrossPolMode(crossPolMode) || setAllSettings) {
						changedSettings.add(crossPolMode);
					}
				} else if (setting.getKey() == SettingKey.CROSS_POL_PEAK_MARKER_MODE) {
					CrossPolPeakMarkerMode crossPolPeakMarkerMode = (CrossPolPeakMarkerMode)setting;
					if (setCrossPolPeakMarkerMode(crossPolPeakMarkerMode) || setAllSettings) {
						changedSettings.add(crossPolPeakMarkerMode);
					}
				} else if (setting.getKey() == SettingKey.OPTIMIZATION) {
					Optimization optimization = (Optimization)setting;
					if (setOptimization(optimization) || setAllSettings) {
						changedSettings.add(optimization);
					}
				} else if (setting.getKey() == SettingKey.CARD_ID) {
					CardId cardId = (CardId)setting;
					if (setCardId(cardId) || setAllSettings) {
						changedSettings.add(cardId);
					}
				}  else if (setting.getKey() == SettingKey.AUTO_YAXIS) {
					AutoYaxis autoYaxis = (AutoYaxis)setting;
					if (setAutoYaxis(autoYaxis) || setAllSettings) {
						changedSettings.add(autoYaxis);
					}
				}  else if (setting.getKey() == SettingKey.REF_LEVEL) {
					ReferenceLevel referenceLevel = (ReferenceLevel)setting;
					if (setReferenceLevel(referenceLevel) || setAllSettings) {
						changedSettings.add(referenceLevel);
					}
				} else if (setting.getKey() == SettingKey.DB_PER_DIV) {
					DbPerDiv dbPerDiv = (DbPerDiv)setting;
					if (setDbPerDiv(dbPerDiv) || setAllSettings) {
						changedSettings.add(dbPerDiv);
					}
				} else if (setting.getKey() == SettingKey.HOLD_MODE) {
					HoldMode holdMode = (HoldMode)setting;
					if (setHoldMode(holdMode) || setAllSettings) {
						changedSettings.add(holdMode);
					}
				} else if (setting.getKey() == SettingKey.COLOR_SCHEME) {
					ColorScheme colorScheme = (ColorScheme)setting;
					if (setColorScheme(colorScheme) || setAllSettings) {
						changedSettings.add(colorScheme);
					}
				} else if (setting.getKey() == SettingKey.CONNECTION_TIMEOUT) {
					ConnectionTimeout connectionTimeout = (ConnectionTimeout)setting;
					if (setConnectionTimeout(connectionTimeout) || setAllSettings) {
						changedSettings.add(connectionTimeout);
					}
				} else if (setting.getKey() == SettingKey.OVERVIEW_MODE) {
					OverviewMode overviewMode = (OverviewMode)setting;
					if (setOverviewMode(overviewMode) || setAllSettings) {
						changedSettings.add(overviewMode);
					}
				}  else if (setting.getKey() == SettingKey.SESSION_NAME) {
					SessionName sessionName = (SessionName)setting;
					if (setSessionName(sessionName) || setAllSettings) {
						changedSettings.add(sessionName);
					}
				} else if (setting.getKey() == SettingKey.VIRTUAL_KEYBOARD_MODE) {
					VirtualKeyboardMode virtualKeyboardMode = (VirtualKeyboardMode)setting;
					if (setVirtualKeyboardMode(virtualKeyboardMode) || setAllSettings) {
						changedSettings.add(virtualKeyboardMode);
					}
				} else if (setting.getKey() == SettingKey.POINTS_PER_BLOCK) {
					PointsPerBlock pointsPerBlock = (PointsPerBlock)setting;
					if (setPointsPerBlock(pointsPerBlock) || setAllSettings) {
						changedSettings.add(pointsPerBlock);
					}
				}
			}
		}


		//If any settings have actually been updated, fire
		//a settings changed event.
		if (changedSettings.size() > 0 && supressEvent == false) {
			// Only the settings that changed, or all submitted ones when setAllSettings is true,
			// are passed on, in the order they appeared in settingsList.
			fireSettingsChanged(changedSettings);
		}
	}

    /**
     * Sets the span value for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the span to use.
     * @return true if the span was changed, otherwise false.
     */
    private boolean setSpan(Span settingToUse) {
    	boolean ret = false;

		if (!_span.equals(settingToUse)) {
			_span = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the spectral inversion for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the spectral inversion to use.
     * @return true if the spectral inversion was changed, otherwise false.
     */
    private boolean setSpectralInversion(SpectralInversion settingToUse) {
    	boolean ret = false;

		if (!_spectralInversion.equals(settingToUse)) {
			_spectralInversion = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the switch count for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse is the switch count we want to use.
     * @return true if the switch count was changed, otherwise false.
     */
    private boolean setSwitchCount(SwitchCount settingToUse) {
    	boolean ret = false;

		if (!_switchCount.equals(settingToUse)) {
			_switchCount = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the switch port for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse is the switch port we want to use.
     * @return true if the switch port was actually changed, otherwise false.
     */
    private boolean setSwitchPort(SwitchPort settingToUse) {
    	boolean ret = false;

		if (!_switchPort.equals(settingToUse)) {
			_switchPort = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the switch port names for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse is the switch port names we want to use.
     * @return true if the switch port names changed, otherwise false.
     */
    private boolean setSwitchPortNames(SwitchPortNames settingToUse) {
    	boolean ret = false;

		if (!_switchPortNames.equals(settingToUse)) {
			_switchPortNames = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the cross pol switch port for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse is the cross pol switch port we want to use.
     * @return true if the cross pol switch port was actually changed, otherwise false.
     */
    private boolean setCrossPolSwitchPort(CrossPolSwitchPort settingToUse) {
    	boolean ret = false;

		if (!_crossPolSwitchPort.equals(settingToUse)) {
			_crossPolSwitchPort = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the cross pol mode for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the cross pol mode to use.
     * @return true if the cross pol mode was changed, otherwise false.
     */
    private boolean setCrossPolMode(CrossPolMode settingToUse) {
    	boolean ret = false;

		if (!_crossPolMode.equals(settingToUse)) {
			_crossPolMode = settingToUse;
			ret = true;
		}

    	return ret;
    }

    /**
     * Sets the cross pol peak marker mode for the settings object. This method
     * assumes the settings lock has been obtained.
     * @param settingToUse the cross pol peak marker mode to use.
     * @return true if the cross pol peak marker mode was changed, otherwise false.
     */
    private boolean setCrossPolPeakMarkerMode(CrossPolPeakMarkerMode settingToUse) {
    	boolean ret = false;

		if (!_crossPolPeakMarkerMode.equals(settingToUse)) {
			_crossPolPeakMarkerMode = settingToUse;
			ret = true;
		}

    	return ret;
    }

	/**
	 * Takes all of the settings and appends them into an HTML table.
	 * @return an html representation of the settings held by this object.
	 */
	public String toHtmlTable() {
		// Formatting is left to the current product, which receives this whole object.
		return CurrentProduct.instance().toHtmlTable(this);
	}

	@Override
	public String toDebugString() {
		// The result has one line per setting, each ending in a newline.
		StringBuffer ret = new StringBuffer();

		// The lock keeps all the lines from one consistent state.
		synchronized(_dataLock) {
			ret.append(_centerFrequency.toDebugString());
			ret.append("\n");
			ret.append(_span.toDebugString());
			ret.append("\n");
			ret.append(_decimatorStatus.toDebugString());
			ret.append("\n");
			ret.append(_ratio.toDebugString());
			ret.append("\n");
			ret.append(_rbw.toDebugString());
			ret.append("\n");
			ret.append(_rbwMode.toDebugString());
			ret.append("\n");
			ret.append(_vbw.toDebugString());
			ret.append("\n");
			ret.append(_vbwMode.toDebugString());
			ret.append("\n");
			ret.append(_fftWindow.toDebugString());
			ret.append("\n");
			ret.append(_fftOverlap.toDebugString());
			ret.append("\n");
			ret.append(_numAverages.toDebugString());
			ret.append("\n");
			ret.append(_fftLength.toDebugString());
			ret.append("\n");
			ret.append(_captureMode.toDebugString());
			ret.append("\n");
			ret.append(_dataFormat.toDebugString());
			ret.append("\n");
			ret.append(_detectorMode.toDebugString());
			ret.append("\n");
			ret.append(_spectralInversion.toDebugString());
			ret.append("\n");
			ret.append(_referenceSelect.toDebugString());
			ret.append("\n");
			ret.append(_attenuationRange.toDebugString());
			ret.append("\n");
			ret.append(_autoAttenuation.toDebugString());
			ret.append("\n");
			ret.append(_attenuation.toDebugString());
			ret.append("\n");
			ret.append(_minSpan.toDebugString());
			ret.append("\n");
			ret.append(_maxDecimatorSpan.toDebugString());
			ret.append("\n");
			ret.append(_maxSpan.toDebugString());
			ret.append("\n");
			ret.append(_minCenterFrequency.toDebugString());
			ret.append("\n");
			ret.append(_maxCenterFrequency.toDebugString());
			ret.append("\n");
			ret.append(_switchCount.toDebugString());
			ret.append("\n");
			ret.append(_switchPort.toDebugString());
			ret.append("\n");
			ret.append(_crossPolSwitchPort.toDebugString());
			ret.append("\n");
			ret.append(_crossPolMode.toDebugString());
			ret.append("\n");
			ret.append(_crossPolPeakMarkerMode.toDebugString());
			ret.append("\n");
			ret.append(_optimization.toDebugString());
			ret.append("\n");
			ret.append(_autoYaxis.toDebugString());
			ret.append("\n");
			ret.append(_referenceLevel.toDebugString());
			ret.append("\n");
			ret.append(_dbPerDiv.toDebugString());
			ret.append("\n");
			ret.append(_cardId.toDebugString());
			ret.append("\n");
			ret.append(_holdMode.toDebugString());
			ret.append("\n");
			ret.append(_colorScheme.toDebugString());
			ret.append("\n");
			ret.append(_connectionTimeout.toDebugString());
			ret.append("\n");
			ret.append(_overviewMode.toDebugString());
			ret.append("\n");
			ret.append(_sessionName.toDebugString());
			ret.append("\n");
			ret.append(_virtualKeyboardMode.toDebugString());
			ret.append("\n");
		}
		return ret.toString();
	}

    /**
     * This gets the factory set default settings.
     * @param cardId the card id that the settings belong to.
     * @return a list of default settings.
     */
    public static ArrayList<Setting> getDefault(CardId cardId) {
        ArrayList<Setting> ret = getDefault();

    	//Remove existing card id.
    	for (Setting setting : ret) {
    		// Only the first CARD_ID entry is removed. The break also ends the loop right after
    		// the removal, which avoids iterating a list that was just modified.
    		if (setting.getKey() == SettingKey.CARD_ID) {
    			ret.remove(setting);
    			break;
    		}
    	}

    	//Add the card id as specified.
        ret.add(cardId);

        return ret;
    }


    /**
     * This gets the factory default settings.
     * @return a list of default settings.
     */
    public static ArrayList<Setting> getDefault() {
    	// A new list is built on every call, so callers may change it freely.
    	ArrayList<Setting> settings = new ArrayList<Setting>();
    	settings.add(new CardId("192.168.10.1"));
    	settings.add(new CenterFrequency(1550.0, FrequencyUnit.MHZ));
    	final Span span = new Span(50.0, FrequencyUnit.MHZ);
    	settings.add(span);
    	settings.add(new AutoYaxis(true));
    	settings.add(new AutoAttenuation(true));
    	settings.add(new Attenuation(0.0));
    	settings.add(CaptureMode.CONTINUOUS);
    	settings.add(new FftLength(0));
    	settings.add(new FftOverlap(0.5));
    	settings.add(FftWindow.BLACKMAN_HARRIS);
    	settings.add(DetectorMode.NORMAL);
    	settings.add(HoldMode.NORMAL);
    	settings.add(new NumAverages(5));
    	settings.add(ReferenceSelect.INTERNAL);
    	settings.add(new Optimization(true));

    	// A default-constructed Ratio is used both as a listed setting and as the divisor for RBW
    	// and VBW.
    	Ratio ratio = new Ratio();
    	settings.add(ratio);
    	settings.add(RbwMode.AUTO);

    	// RBW starts as the span in kHz divided by the ratio's value. For example, a 50 MHz span
    	// is 50000 kHz, and if the ratio value were 500, RBW would be 100 kHz.
    	settings.add(new Rbw(span.getValuekHz() / ratio.getValue(), FrequencyUnit.KHZ));
    	settings.add(VbwMode.AVERAGES);
    	// VBW starts from the same formula as RBW, so both begin equal.
    	settings.add(new Vbw(span.getValuekHz() / ratio.getValue(), FrequencyUnit.KHZ));

    	settings.add(new SpectralInversion(false));
    	settings.add(new ReferenceLevel(-20.0));
    	settings.add(new DbPerDiv(10.0));
    	settings.add(ColorScheme.NORMAL);
    	settings.add(new CrossPolMode(false));
    	settings.add(new ConnectionTimeout());
    	settings.add(OverviewMode.OFF);
    	settings.add(CrossPolPeakMarkerMode.PEAK_LOCK);
    	settings.add(new SwitchPort(1));
    	settings.add(new CrossPolSwitchPort(2));
    	settings.add(new SessionName());
    	settings.add(new VirtualKeyboardMode());
    	return settings;
    }
}

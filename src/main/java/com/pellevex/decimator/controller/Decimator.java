/*
 * Drives a measurement card through a single worker thread that takes queued transactions one at a
 * time from a priority queue and runs each against the current desired settings. Callers and the
 * connection layer only add transactions. Settings changes go through a single-thread executor
 * that records the new values, queues the card writes they need and then queues the sweep that
 * fits the capture mode, data format, span and lock state. Incoming messages, samples, errors and
 * connection events go to whichever transaction is running, and listeners are told of results.
 * `_queueLock` guards the queue and is held while each settings change is applied.
 */
package com.pellevex.decimator.controller;

import com.pellevex.decimator.controller.comm.Connection;
import com.pellevex.decimator.controller.comm.DataReceiver;
import com.pellevex.decimator.controller.comm.MessageType;
import com.pellevex.decimator.controller.transaction.ConnectTransaction;
import com.pellevex.decimator.controller.transaction.CopolCrosspolSweepTransaction;
import com.pellevex.decimator.controller.transaction.DisconnectTransaction;
import com.pellevex.decimator.controller.transaction.GetAttenuationRangeTransaction;
import com.pellevex.decimator.controller.transaction.GetAttenuationTransaction;
import com.pellevex.decimator.controller.transaction.GetConfigTransaction;
import com.pellevex.decimator.controller.transaction.GetDitheringTransaction;
import com.pellevex.decimator.controller.transaction.GetLicensedFeaturesTransaction;
import com.pellevex.decimator.controller.transaction.GetLimitsTransaction;
import com.pellevex.decimator.controller.transaction.GetSwitchPortNameListTransaction;
import com.pellevex.decimator.controller.transaction.GetSwitchPortTransaction;
import com.pellevex.decimator.controller.transaction.InitializeSweepingTransaction;
import com.pellevex.decimator.controller.transaction.IqDataTransaction;
import com.pellevex.decimator.controller.transaction.LockedOutSweepTransaction;
import com.pellevex.decimator.controller.transaction.OverviewSweepTransaction;
import com.pellevex.decimator.controller.transaction.PingTransaction;
import com.pellevex.decimator.controller.transaction.Priority;
import com.pellevex.decimator.controller.transaction.RecoverTransaction;
import com.pellevex.decimator.controller.transaction.SetAttenuationTransaction;
import com.pellevex.decimator.controller.transaction.SetConfigTransaction;
import com.pellevex.decimator.controller.transaction.SetDitheringTransaction;
import com.pellevex.decimator.controller.transaction.SetMaxCaptureTimeTransaction;
import com.pellevex.decimator.controller.transaction.SetSwitchPortTransaction;
import com.pellevex.decimator.controller.transaction.SoftResetTransaction;
import com.pellevex.decimator.controller.transaction.StatusTransaction;
import com.pellevex.decimator.controller.transaction.StopContinuousAbortTransaction;
import com.pellevex.decimator.controller.transaction.SweepTransaction;
import com.pellevex.decimator.controller.transaction.SwitchCountTransaction;
import com.pellevex.decimator.controller.transaction.Transaction;
import com.pellevex.decimator.controller.transaction.WideSpanSweepTransaction;
import com.pellevex.decimator.model.iqdata.IqData;
import com.pellevex.decimator.model.settings.Attenuation;
import com.pellevex.decimator.model.settings.AutoAttenuation;
import com.pellevex.decimator.model.settings.CaptureMode;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.ConnectionTimeout;
import com.pellevex.decimator.model.settings.CrossPolMode;
import com.pellevex.decimator.model.settings.DataFormat;
import com.pellevex.decimator.model.settings.DetectorMode;
import com.pellevex.decimator.model.settings.FftLength;
import com.pellevex.decimator.model.settings.FftOverlap;
import com.pellevex.decimator.model.settings.FftWindow;
import com.pellevex.decimator.model.settings.MaxSpan;
import com.pellevex.decimator.model.settings.NumAverages;
import com.pellevex.decimator.model.settings.Optimization;
import com.pellevex.decimator.model.settings.OverviewMode;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.ReferenceSelect;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.SpectralInversion;
import com.pellevex.decimator.model.settings.SwitchCount;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.util.DecimatorLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Decimator extends Thread implements DataReceiver
{
	/**
	 * Shared by every instance and changed only in getNextSessionId. Starting from 0, the first
	 * call yields 1 and a wrap yields 2, so the value 1 comes only from the first call after the
	 * class loads.
	 */
	private static int	_sessionId = 0;

	/**
	 * Replaced by a copy on each connect call. Connection-loss and disconnectReconnect reconnects
	 * reuse it.
	 */
	private CardId _cardId =new CardId();

	protected Connection 						_connection = new Connection();

	private final ReentrantLock					_queueLock = new ReentrantLock();
	/**
	 * Set by the queue thread to the transaction it is running and cleared after execute returns.
	 * Incoming messages, samples, errors and connection events are routed to whatever it holds.
	 */
	private AtomicReference<Transaction>		_currentTransaction = new AtomicReference<Transaction>();
	/**
	 * Filled from MAX_SPAN values reported through fireSettingsRxd. It stays null until the card
	 * reports one, and getMaxSpan then falls back to the desired settings.
	 */
	private MaxSpan _maxSpan =null;
	/**
	 * When true, startSweepIfNecessary queues a LockedOutSweepTransaction in place of a normal or
	 * overview sweep.
	 */
	private final AtomicReference<Boolean>      _locked = new AtomicReference<Boolean>(false);

	private Comparator<Transaction>				_priorityQueueComparator = new PriorityQueueComparator();
	/**
	 * The comparator decides which queued transaction the run loop takes next. The initial
	 * capacity of 10 is only a sizing hint.
	 */
	private PriorityQueue<Transaction>			_transactionQueue = new PriorityQueue<Transaction>(10, _priorityQueueComparator);

	/**
	 * The settings every transaction is executed against. setSettings replaces the whole object
	 * with the caller's instance and then writes the changed values into it.
	 */
	private Settings							_currentDesiredSettings;
	/**
	 * A copy of the settings passed to setOverviewMode, used when the overview sweep is eventually
	 * queued.
	 */
	private Settings							_currentOverviewSettings;

	/**
	 * A copy-on-write list, so each fire method iterates a snapshot and listeners may add or
	 * remove themselves during a callback without breaking the loop.
	 */
	private CopyOnWriteArrayList<DecimatorControllerListener>			_decimatorControllerListeners = new CopyOnWriteArrayList<DecimatorControllerListener>();
	private final Object 								_decimatorControllerListenersLock = new Object(); 

	private boolean 							_running = false;
	private boolean 							_autoReconnect = false;

	/**
	 * Set when overview is switched on and consumed by addOverviewTransaction. One request
	 * therefore yields at most one overview sweep.
	 */
	private final AtomicBoolean 				_overviewRequested = new AtomicBoolean(false);

	/**
	 * Settings changes run on this single thread, one setSettings call at a time in the order they
	 * were made; _queueLock is what keeps each call's queue edits together.
	 */
	private ExecutorService _decimatorThreadExecutor = Executors.newSingleThreadExecutor();

	private static Logger _logger = DecimatorLogger.getLogger(Decimator.class.getName());

	/**
	 * Starts the queue thread immediately, so transactions can be queued as soon as construction
	 * returns. The desired settings begin with capture mode STOPPED, so no sweep starts until a
	 * capture mode is set.
	 */
	public Decimator()
	{
		_running = true;
		_currentDesiredSettings = new Settings();
		_currentDesiredSettings.setSetting(CaptureMode.STOPPED, false);
		start();

		try
		{
			// Waits one second after starting the thread before returning. An interrupt only cuts
			// the wait short and is logged.
			Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
			_logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param autoReconnect - When true, Decimator will try automatically 
	 *               to reconnect when its connection is broken. 
	 */
	public Decimator(boolean autoReconnect)
	{
		// The queue thread is already running when the flag is assigned, because this() starts it.
		this();
		_autoReconnect = autoReconnect;

	}

	/**
	 * Advances the session counter, wrapping back to 2 after Integer.MAX_VALUE.
	 * 
	 * @return the next sessionId
	 */
	public static SessionId getNextSessionId()
	{
		// Wraps to 2 rather than 1 or 0. For example, at 2147483647 the next id is 2, which keeps
		// later sessions away from the first-session value 1 that connected() treats specially.
		// The counter has no synchronization, so concurrent callers could observe the same value.
		if ( _sessionId == Integer.MAX_VALUE )
		{
			_sessionId = 2;
		}
		else
		{
			_sessionId++;
		}

		return new SessionId(_sessionId);
	}

	public static SessionId getCurrentSessionId()
	{
		// Reports the last value handed out without advancing it, and 0 before any call.
		return new SessionId(_sessionId);
	}

	public CardId getCardId()
	{
		return _cardId;
	}

	public void setAutoReconnect(boolean autoReconnect)
	{
		this._autoReconnect = autoReconnect;
	}

	public void addDecimatorControllerListener(DecimatorControllerListener decimatorControllerListener)
	{
		synchronized(_decimatorControllerListenersLock)
		{
			_decimatorControllerListeners.add(decimatorControllerListener);
		}
	}

	public void removeDecimatorControllerListener(DecimatorControllerListener decimatorControllerListener)
	{
		synchronized(_decimatorControllerListenersLock)
		{
			_decimatorControllerListeners.remove(decimatorControllerListener);
		}
	}

	/**
	 * Caches any MAX_SPAN in the list before notifying listeners, so later sweeps use the card's
	 * reported maximum span. If the list holds several, the last one wins.
	 */
	public void fireSettingsRxd(List<Setting> settings)
	{
		for(Setting setting : settings)
		{
			if ( setting.getKey().equals(SettingKey.MAX_SPAN) )
			{
				this._maxSpan = (MaxSpan)setting;
			}
		}
		for (DecimatorControllerListener decimatorControllerListener : _decimatorControllerListeners)
		{
			decimatorControllerListener.settingsRxd(settings);
		}
	}

	public void fireErrorRxd(String message)
	{
		for (DecimatorControllerListener decimatorControllerListener : _decimatorControllerListeners)
		{
			decimatorControllerListener.rxError(message);
		}
	}

	public void fireTraceRxd(Trace trace)
	{
		for (DecimatorControllerListener decimatorControllerListener : _decimatorControllerListeners)
		{
			decimatorControllerListener.traceRxd(trace);
		}
	}

	public void fireIqDataRxd(IqData iqData)
	{
		for (DecimatorControllerListener decimatorControllerListener : _decimatorControllerListeners)
		{
			decimatorControllerListener.iqDataRxd(iqData);
		}
	}

	public void fireTraceTraceAcquisitionTimedOut()
	{
		for (DecimatorControllerListener decimatorControllerListener : _decimatorControllerListeners)
		{
			decimatorControllerListener.traceAcquisitionTimedOut();
		}
	}

	public void fireTraceTraceBeingAcquired(long timeBeingAcquired)
	{
		for (DecimatorControllerListener decimatorControllerListener : _decimatorControllerListeners)
		{
			decimatorControllerListener.traceBeingAcquired(timeBeingAcquired);
		}
	}

	public void fireLocked(String message)
	{
		for (DecimatorControllerListener decimatorControllerListener : _decimatorControllerListeners)
		{
			decimatorControllerListener.locked(message);
		}
	}

	public void fireUnlocked()
	{
		for (DecimatorControllerListener decimatorControllerListener : _decimatorControllerListeners)
		{
			decimatorControllerListener.unlocked();
		}
	}

	public void fireLicensedFeaturesRx()
	{
		for (DecimatorControllerListener decimatorControllerListener : _decimatorControllerListeners)
		{
			decimatorControllerListener.licensedFeaturesRxd();
		}
	}

	/**
	 * Only queues the connect. The connection is made later on the queue thread, and connected()
	 * or connectionLost() reports the outcome.
	 */
	public void connect(CardId cardId, SessionId sessionId)
	{
		_logger.fine("Received a request to connect on: " + cardId.toDebugString());
		this._cardId = new CardId(cardId);

		addTransaction(new ConnectTransaction(this, sessionId, _cardId));
	}

	public void connect(String ipAddress, int port, SessionId sessionId)
	{
		// connect copies this CardId again before storing it.
		this._cardId = new CardId(ipAddress, port);

		connect(_cardId, sessionId);
	}

	/**
	 * Has no effect while connected. Otherwise it drops all pending work and stops the running
	 * transaction, so the recover transaction is not stuck behind stale requests.
	 */
	public void recover(CardId cardID, SessionId sessionId)
	{
		_logger.fine("Recovery requested");
		if(!isConnected())
		{
			clearQueue();
			addTransaction(new RecoverTransaction(this, sessionId, cardID));
		}
	}

	public void sendPing()
	{
		_logger.fine("Received a request to ping");
		addTransaction(new PingTransaction(this, SessionId.DEFAULT));
	}

	/**
	 * Binary sample frames belong to whichever transaction is running. With none running they are
	 * logged and dropped.
	 */
	@Override
	public void messageRxd(String messageHeader, long contentLength, long timestampSec, float[] samples)
	{
		_logger.info("Received some samples: "+messageHeader);

		Transaction transaction = _currentTransaction.get();

		if ( transaction != null)
		{
			transaction.messageRxd(messageHeader, contentLength,timestampSec,	samples);
		}
		else
		{
			_logger.fine("Discarding trace rxed.  No Transaction.");
		}
	}

	/**
	 * Runs when the link comes up. The running transaction, usually the connect, is told first and
	 * supplies the session id for the follow-up work; without one, SessionId.DEFAULT is used.
	 */
	@Override
	public void connected()
	{
		_logger.info("Connected.");

		SessionId sessionId = SessionId.DEFAULT;

		if ( _currentTransaction.get()  != null )
		{
			_currentTransaction.get().connected();
			sessionId = _currentTransaction.get().getSessionId();
		}

		fireConnected();

		// Any continuous capture left running on the card is aborted before the read-only values
		// are queried.
		addTransaction(new StopContinuousAbortTransaction(this, sessionId));
		loadReadOnlyValuesFromCard(sessionId);

		// Session 1 is the first session since the class loaded, so the writable values are read
		// from the card. Any later session, such as a reconnect, writes the cached UI values back
		// to the card instead.
		if ( sessionId.getValue() ==1)
		{
			loadReadWriteDefaultsFromCard(sessionId);
		}
		else
		{
			setReadWriteUiCachedValuesOnCard(sessionId);
		}

		// With auto-reconnect, capture resumes in the desired data format. IQ data restarts an IQ
		// transaction, continuous only when the capture mode is CONTINUOUS. Any other format
		// queues sweeping initialization with an empty change list.
		if ( _autoReconnect ) 
		{
			DataFormat dataFormat = (DataFormat)getCurrentDesiredSettings().getSetting(SettingKey.DATA_FORMAT);

			if ( dataFormat == DataFormat.IQ_DATA)
			{
				boolean continuous = (CaptureMode)getCurrentDesiredSettings().getSetting(SettingKey.CAPTURE_MODE) == CaptureMode.CONTINUOUS;
				this.addTransaction(new IqDataTransaction(this, sessionId, continuous));
			}
			else
			{
			  this.addTransaction(new InitializeSweepingTransaction(this, sessionId, null, new ArrayList<Setting>()));
			}
		}
	}

	/*
	 * Initialize Read Only Values
	 */
	private void loadReadOnlyValuesFromCard(SessionId sessionId)
	{
		// All of these except the switch port name list run at the critical priority, so the
		// comparator can place them ahead of ordinary queued work.
		addTransaction(new GetLicensedFeaturesTransaction(this, sessionId, Priority.CRITICAL_RESETS_RECOVERS));

		addTransaction(new StatusTransaction(this, sessionId, Priority.CRITICAL_RESETS_RECOVERS));

		addTransaction(new GetLimitsTransaction(this, sessionId, Priority.CRITICAL_RESETS_RECOVERS));

		addTransaction(new GetAttenuationRangeTransaction(this, sessionId, Priority.CRITICAL_RESETS_RECOVERS));

		addTransaction(new GetConfigTransaction(this, sessionId, Priority.CRITICAL_RESETS_RECOVERS));

		addTransaction(new SwitchCountTransaction(this, sessionId, Priority.CRITICAL_RESETS_RECOVERS));

		addTransaction(new GetSwitchPortNameListTransaction(this, sessionId));
	}

	private void setReadWriteUiCachedValuesOnCard(SessionId sessionId)
	{
		// send the current desired ready-write settings to card.
		Setting s = _currentDesiredSettings.getSetting(SettingKey.SWITCH_COUNT);
		// A switch port write is sent only when the cached switch count exceeds 1, for example 2
		// or more; a count of 1 or no stored count skips it.
		if ( s != null && ((SwitchCount)s).getValue() > 1 )
		{
			addTransaction(new SetSwitchPortTransaction(this, sessionId));
		}
		// The attenuation and dithering writes are always queued, whatever the switch count.
		addTransaction(new SetAttenuationTransaction(this, sessionId));
		addTransaction(new SetDitheringTransaction(this, sessionId));
	}

	/*
	 * Initialize Writable Values from Card.
	 */
	protected void loadReadWriteDefaultsFromCard(SessionId sessionId) 
	{
		addTransaction(new GetSwitchPortTransaction(this, sessionId, Priority.CRITICAL_RESETS_RECOVERS));

		addTransaction(new GetAttenuationTransaction(this, sessionId, Priority.CRITICAL_RESETS_RECOVERS));

		addTransaction(new GetDitheringTransaction(this, sessionId, Priority.CRITICAL_RESETS_RECOVERS));
	}

	public void fireConnected()
	{
		for ( DecimatorControllerListener decimatorControllerListener : _decimatorControllerListeners )
		{
			decimatorControllerListener.connected();
		}
	}

	public void fireDisconnected(String message)
	{
		for ( DecimatorControllerListener decimatorControllerListener : _decimatorControllerListeners )
		{
			decimatorControllerListener.connectionLost(message);
		}
	}

	/**
	 * Notifies the running transaction and the listeners, then drops all pending work and stops
	 * the running transaction.
	 */
	@Override
	public void connectionLost(String message)
	{
		_logger.info("Connection lost, cleaning up connection status.");

		if ( _currentTransaction.get()  != null )
		{
			_currentTransaction.get().connectionLost(message);
		}

		fireDisconnected(message);

		clearQueue();

		// The counter is advanced here, and a reconnect advances it again. After a loss at counter
		// 5, for example, the reconnect uses session 7, which connected() treats as a later
		// session and so restores the cached values.
		getNextSessionId();

		if ( _autoReconnect ) 
		{
			connect(this._cardId, getNextSessionId());
		}
	}

	/**
	 * Text messages with the error prefix become errors, and everything else goes to the running
	 * transaction.
	 */
	@Override
	public void messageRxd(String message)
	{
		_logger.info("Decimator received a message: "+message);

		if ( message.startsWith(MessageType.ERROR.getPrefix()) )
		{
			rxError(message);
		}
		else if ( _currentTransaction.get()  != null )
		{
			_currentTransaction.get().messageRxd(message);
		}

		// Checked independently of the branch above, so an error-prefixed message containing this
		// text reaches rxError twice.
		if ( message.contains("Already in use by") )
		{
			rxError(message);
		}

	}

	/**
	 * A running transaction gets the error and decides what to do. With none running, the error
	 * goes to listeners, except a "Continuous capture not running" report, which is dropped.
	 */
	public void rxError(String message)
	{
		_logger.severe("Decimator received an error message: "+message);

		if (_currentTransaction.get()!= null)
		{
			_currentTransaction.get().rxError(message);
		}
		else if ( !message.contains("Continuous capture not running") ) 
		{
			fireErrorRxd(message);
		}
	}

	public void disconnect()
	{
		_logger.info("Received a request to disconnect");
		try
		{
			// clearQueue takes and releases the lock itself. The disconnect is then queued under
			// the lock again, which is allowed because the lock is reentrant and addTransaction
			// also locks it.
			clearQueue();

			_queueLock.lock();
			addTransaction(new DisconnectTransaction(this, SessionId.DEFAULT));
		}
		finally
		{
			_queueLock.unlock();
		}
	}

	/**
	 * Empties the pending queue and asks the running transaction to stop. The running transaction
	 * is not removed; the run loop clears it when execute returns.
	 */
	public void clearQueue()
	{
		_logger.fine("Clearing queue.");
		try
		{
			_queueLock.lock();
			_transactionQueue.clear();
			
			if ( _currentTransaction.get() != null ) 
			{
				_currentTransaction.get().stop();
			}
		}
		finally
		{
			_queueLock.unlock();
		}
	}

	public void softReset(SessionId sessionId)
	{
		_logger.fine("Attempting reset.");
		// Pending work is discarded first so the reset is not delayed by older requests.
		clearQueue();
		addTransaction(new SoftResetTransaction(this, sessionId));
	}

	public void setOverviewMode(OverviewMode overviewMode, Settings settings, SessionId sessionId)
	{
		// The flag is set before the change is submitted, so startSweepIfNecessary on the executor
		// thread sees the request. Any mode other than OFF counts as a request.
		_overviewRequested.set(overviewMode !=OverviewMode.OFF);

		_currentOverviewSettings = new Settings(settings);

		// Reads the current desired settings on the caller's thread; setSettings will install that
		// same object.
		setSetting(overviewMode, _currentDesiredSettings, sessionId);
	}

	public void setSetting(final Setting setting, final Settings desiredSettings, final SessionId sessionId)
	{
		List<Setting> settingList = new ArrayList<Setting>();
		settingList.add(setting);
		setSettings(settingList, desiredSettings, sessionId);
	}

	/**
	 * Returns at once, and the work runs later on the executor thread. Changes are applied in the
	 * order they were submitted.
	 */
	public void setSettings(final List<Setting> settingList, final Settings desiredSettings, final SessionId sessionId)
	{
		_decimatorThreadExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.currentThread().setName("Decimator setSetting");
					// Holding the queue lock for the whole change keeps the run loop from taking a
					// half-built set of transactions. The nested addTransaction calls relock the
					// same reentrant lock.
					_queueLock.lock();

					HashMap<SettingKey, Setting> settingHashMap = Settings.listToMap(settingList);

					// The caller's object becomes the live settings, and the changed values below
					// are written into that same object.
					_currentDesiredSettings = desiredSettings;

					if (_currentTransaction.get() != null)
					{
						// The running sweep is stopped so the transaction queued below, which uses
						// the new settings, can take over.
						_currentTransaction.get().stop(); // stop current sweep.
					}

					// The plain stores come first so the values are in place before the
					// transactions that write them to the card are queued and before the sweep
					// choice reads them.
					storeGetDataIfNecessary(settingHashMap);

					storeCaptureModeIfNecessary(settingHashMap);

					storeSpectrumConfigIfNecessary(settingHashMap);

					queueConfigIfNecessary(settingHashMap, sessionId);

					queueSwitchPortIfNecessary(settingHashMap, sessionId);

					queueDitheringIfNecessary(settingHashMap, sessionId);

					queueAttenuationIfNecessary(settingHashMap, sessionId);

					queueSetMaxCaptureIfNecessary(settingHashMap, sessionId);

					// Adds the matching measurement after the configuration writes. The
					// comparator, not this order, decides which runs first.
					startSweepIfNecessary(sessionId);
				}
				catch (Exception e)
				{
					_logger.log(Level.SEVERE, e.getMessage(), e);
				}
				finally
				{
					_queueLock.unlock();
				}
			}
		});

	}

	public Settings getCurrentDesiredSettings()
	{
		return _currentDesiredSettings;
	}

	/**
	 * Prefers the maximum span reported by the card and falls back to the desired settings. The
	 * fallback may be null if neither has one.
	 */
	private MaxSpan getMaxSpan()
	{
		MaxSpan maxSpan = _maxSpan;
		if ( maxSpan == null )
		{
			maxSpan = (MaxSpan)getCurrentDesiredSettings().getSetting(SettingKey.MAX_SPAN);
		}

		return maxSpan;
	}

	/**
	 * Chooses the measurement for the desired settings. Non-IQ spans above the maximum get a
	 * wide-span sweep. For example, a 100 MHz span with a 40 MHz maximum queues
	 * WideSpanSweepTransaction, while a 40 MHz span runs a normal sweep. Any failure, such as a
	 * missing setting, is logged and nothing is queued.
	 */
	private void startSweepIfNecessary(SessionId sessionId)
	{
		try
		{

			// See what is set to restart by looking at desired settings
			CaptureMode captureMode = (CaptureMode)getCurrentDesiredSettings().getSetting(SettingKey.CAPTURE_MODE);

			if ( captureMode == CaptureMode.SINGLE || captureMode == CaptureMode.CONTINUOUS)
			{
				boolean continuous = captureMode == CaptureMode.CONTINUOUS;
				//second see what data format....
				DataFormat dataFormat = (DataFormat)getCurrentDesiredSettings().getSetting(SettingKey.DATA_FORMAT);

				if ( dataFormat == DataFormat.IQ_DATA)
				{
					this.addTransaction(new IqDataTransaction(this, sessionId, continuous));
				}
				else
				{	
					//third see what span is set to so we know if we need WideSpan, etc.
					Span span = (Span)getCurrentDesiredSettings().getSetting(SettingKey.SPAN);
					// A copy of the maximum span is made, and that copy is handed to the wide-span
					// sweep.
					MaxSpan maxSpan = new MaxSpan(getMaxSpan());

					if ( span.getValueMHz() <= maxSpan.getValueMHz() )
					{
						if ( _locked.get() ) 
						{
							this.addTransaction(new LockedOutSweepTransaction(this, sessionId, continuous));
						}
						else if ( !addOverviewTransaction(sessionId) )
						{
							// Assumes a cross-pol mode setting is present. If it is missing, the
							// cast result is null and the catch below logs the failure.
							boolean crossPolMode = ((CrossPolMode)getCurrentDesiredSettings().getSetting(SettingKey.CROSS_POL_MODE)).getValue();

							if ( crossPolMode == true )
							{
								addTransaction(new CopolCrosspolSweepTransaction(this, sessionId, continuous));
							}
							else
							{
								addTransaction(new SweepTransaction(this, sessionId, continuous));
							}
						}
					}
					else
					{
						addTransaction(new WideSpanSweepTransaction(this, sessionId, continuous, maxSpan));
					}
				}
			}
			else
			{
				// With capture neither single nor continuous, only a pending overview is started.
				addOverviewTransaction(sessionId);
			}
		}
		catch (Exception e)
		{
			_logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	private boolean addOverviewTransaction(SessionId sessionId)
	{
		boolean transactionAdded = false;

		OverviewMode overviewMode = (OverviewMode)getCurrentDesiredSettings().getSetting(SettingKey.OVERVIEW_MODE);

		// compareAndSet consumes the request in the same step, so two changes racing here queue
		// only one overview.
		if ( overviewMode != OverviewMode.OFF  && _overviewRequested.compareAndSet(true, false))
		{
			addTransaction(new OverviewSweepTransaction(this, _currentOverviewSettings, sessionId));			
			transactionAdded = true;
		}

		return transactionAdded;
	}

	/**
	 * These store methods copy values into the live settings without queuing any card write; the
	 * transactions read them from there.
	 */
	private void storeCaptureModeIfNecessary(HashMap<SettingKey, Setting> desiredSettings)
	{
		if ( desiredSettings.containsKey(SettingKey.CAPTURE_MODE))
		{
			CaptureMode captureMode = (CaptureMode)desiredSettings.get(SettingKey.CAPTURE_MODE);

			getCurrentDesiredSettings().setSetting(captureMode, false);
		}
	}

	private void storeGetDataIfNecessary(HashMap<SettingKey, Setting> desiredSettings)
	{
		if ( desiredSettings.containsKey(SettingKey.DETECTOR_MODE))
		{
			DetectorMode detectorMode = (DetectorMode)desiredSettings.get(SettingKey.DETECTOR_MODE);

			getCurrentDesiredSettings().setSetting(detectorMode, false);
		}
		if ( desiredSettings.containsKey(SettingKey.DATA_FORMAT))
		{
			DataFormat dataFormat = (DataFormat)desiredSettings.get(SettingKey.DATA_FORMAT);
			getCurrentDesiredSettings().setSetting(dataFormat, false);
		}
	}

	private void storeSpectrumConfigIfNecessary(HashMap<SettingKey, Setting> desiredSettings)
	{
		if ( desiredSettings.containsKey(SettingKey.CENTER_FREQUENCY))
		{
			CenterFrequency centerFrequency = (CenterFrequency)desiredSettings.get(SettingKey.CENTER_FREQUENCY);
			getCurrentDesiredSettings().setSetting(centerFrequency, false);
		}
		if ( desiredSettings.containsKey(SettingKey.SPAN))
		{
			Span span = (Span)desiredSettings.get(SettingKey.SPAN);
			getCurrentDesiredSettings().setSetting(span, false);
		}
		if ( desiredSettings.containsKey(SettingKey.RBW))
		{
			Rbw rbw = (Rbw)desiredSettings.get(SettingKey.RBW);
			getCurrentDesiredSettings().setSetting(rbw, false);
		}
		if ( desiredSettings.containsKey(SettingKey.FFT_WINDOW))
		{
			FftWindow fftWindow = (FftWindow)desiredSettings.get(SettingKey.FFT_WINDOW);
			getCurrentDesiredSettings().setSetting(fftWindow, false);
		}
		if ( desiredSettings.containsKey(SettingKey.FFT_OVERLAP))
		{
			FftOverlap fftOverlap = (FftOverlap)desiredSettings.get(SettingKey.FFT_OVERLAP);
			getCurrentDesiredSettings().setSetting(fftOverlap, false);
		}
		if ( desiredSettings.containsKey(SettingKey.NUM_AVERAGES))
		{
			NumAverages numAverages = (NumAverages)desiredSettings.get(SettingKey.NUM_AVERAGES);
			getCurrentDesiredSettings().setSetting(numAverages, false);
		}
		if ( desiredSettings.containsKey(SettingKey.FFT_LENGTH))
		{
			FftLength fftLength = (FftLength)desiredSettings.get(SettingKey.FFT_LENGTH);
			getCurrentDesiredSettings().setSetting(fftLength, false);
		}
	}

	/**
	 * Any of the three config keys leads to exactly one SetConfigTransaction carrying all of the
	 * stored values, even when only one key changed.
	 */
	private void queueConfigIfNecessary(HashMap<SettingKey, Setting> desiredSettings, SessionId sessionId)
	{
		if ( desiredSettings.containsKey(SettingKey.SPECTRAL_INVERSION) || 
				desiredSettings.containsKey(SettingKey.AUTO_ATTENUATION) ||
				desiredSettings.containsKey(SettingKey.REFERENCE_SELECT))
		{
			if ( desiredSettings.containsKey(SettingKey.SPECTRAL_INVERSION))
			{
				SpectralInversion spectralInversion = (SpectralInversion)desiredSettings.get(SettingKey.SPECTRAL_INVERSION);

				getCurrentDesiredSettings().setSetting(spectralInversion, false);
			}
			if ( desiredSettings.containsKey(SettingKey.AUTO_ATTENUATION))
			{
				AutoAttenuation autoAttenuation = (AutoAttenuation)desiredSettings.get(SettingKey.AUTO_ATTENUATION);

				getCurrentDesiredSettings().setSetting(autoAttenuation, false);

				// Turning automatic attenuation off queues a read of the card's attenuation, so
				// the cached value matches the card before manual control.
				if (  true !=autoAttenuation.getValue() ) 
				{
					addTransaction(new GetAttenuationTransaction(this, sessionId));
				}
			}
			if ( desiredSettings.containsKey(SettingKey.REFERENCE_SELECT))
			{
				ReferenceSelect referenceSelect = (ReferenceSelect)desiredSettings.get(SettingKey.REFERENCE_SELECT);

				getCurrentDesiredSettings().setSetting(referenceSelect, false);
			}

			addTransaction(new SetConfigTransaction(this, sessionId));
		}
	}

	private void queueSwitchPortIfNecessary(HashMap<SettingKey, Setting> desiredSettings, SessionId sessionId)
	{
		if ( desiredSettings.containsKey(SettingKey.SWITCH_PORT))
		{
			SwitchPort switchPort = (SwitchPort)desiredSettings.get(SettingKey.SWITCH_PORT);

			getCurrentDesiredSettings().setSetting(switchPort, false);

			addTransaction(new SetSwitchPortTransaction(this, sessionId));
		}
	}

	private void queueAttenuationIfNecessary(HashMap<SettingKey, Setting> desiredSettings, SessionId sessionId)
	{
		if ( desiredSettings.containsKey(SettingKey.ATTENUATION))
		{
			Attenuation attenuation =(Attenuation)desiredSettings.get(SettingKey.ATTENUATION);

			getCurrentDesiredSettings().setSetting(attenuation, false);

			addTransaction(new SetAttenuationTransaction(this, sessionId));
		}
	}

	private void queueSetMaxCaptureIfNecessary(HashMap<SettingKey, Setting> desiredSettings, SessionId sessionId)
	{
		// Skipped entirely when the product cannot set a maximum capture time. The timeout value
		// is then neither stored nor sent.
		if (CurrentProduct.instance().supportsSetMaxCaptureTime()
				&& desiredSettings.containsKey(SettingKey.CONNECTION_TIMEOUT))
		{
			ConnectionTimeout connectionTimeout =(ConnectionTimeout)desiredSettings.get(SettingKey.CONNECTION_TIMEOUT);

			getCurrentDesiredSettings().setSetting(connectionTimeout, false);

			addTransaction(new SetMaxCaptureTimeTransaction(this, sessionId));
		}
	}

	private void queueDitheringIfNecessary(HashMap<SettingKey, Setting> desiredSettings, SessionId sessionId)
	{
		if ( desiredSettings.containsKey(SettingKey.OPTIMIZATION))
		{
			Optimization optimization =(Optimization)desiredSettings.get(SettingKey.OPTIMIZATION);

			getCurrentDesiredSettings().setSetting(optimization, false);

			addTransaction(new SetDitheringTransaction(this, sessionId));
		}
	}

	/**
	 * Every transaction enters the queue through here. A new measurement first evicts queued
	 * measurements, and duplicate sweeping initializations and back-to-back overviews are dropped.
	 */
	public void addTransaction(Transaction transaction)
	{
		try
		{
			_queueLock.lock();

			purgeMeasurementTransactions(transaction);

			boolean queueTransaction = true;

			if (anyInitializeSweepingTransactionQueued(transaction))
			{
				queueTransaction = false;
			}

			if (isCurrentTransactionAndThisTransactionAnOverview(transaction))
			{
				queueTransaction = false;
			}

			if (queueTransaction)
			{
				_logger.info("adding transaction " + transaction.getClass().getName());
				_transactionQueue.add(transaction);
			}
			else
			{
				_logger.info("Not adding transaction " + transaction.getClass().getName() + " since one is already queued");
			}
		}
		finally
		{
			_queueLock.unlock();
		}
	}

	private boolean anyInitializeSweepingTransactionQueued(Transaction transaction)
	{
		boolean anyInitializeSweepingTransactions = false;

		// Compares exact class names, so subclasses do not match. A second
		// InitializeSweepingTransaction is refused while one is waiting, but not while one is
		// running.
		if (transaction.getClass().getName().equals(InitializeSweepingTransaction.class.getName()))
		{
			for (Transaction transactionInQueue : _transactionQueue)
			{
				if (transactionInQueue.getClass().getName().equals(InitializeSweepingTransaction.class.getName()))
				{
					anyInitializeSweepingTransactions =true;
				}
			}
		}

		return anyInitializeSweepingTransactions;
	}

	/**
	 * Refuses a new overview only while an overview is running. A queued overview has already been
	 * evicted by the purge step.
	 */
	private boolean isCurrentTransactionAndThisTransactionAnOverview(Transaction transaction)
	{
		boolean currentOverview = false;

		if (transaction.getClass().getName().equals(OverviewSweepTransaction.class.getName()))
		{
			Transaction curTransaction = _currentTransaction.get();

			if ( curTransaction != null && curTransaction.getClass().getName().equals(OverviewSweepTransaction.class.getName()))
			{
				currentOverview = true;
			}
		}

		return currentOverview;
	}

	/**
	 * Affects only sweep, wide-span, locked-out and overview transactions; IQ and copol/crosspol
	 * transactions are neither evicted nor evicting. For example, a queue of Status, Sweep and
	 * SetAttenuation that receives a new Sweep keeps Status and SetAttenuation, and the new Sweep
	 * is added afterwards.
	 */
	private void purgeMeasurementTransactions(Transaction futureTransaction)
	{
		String futureTransactionString = futureTransaction.getClass().getName();

		if (futureTransactionString.equals(SweepTransaction.class.getName()) ||
				futureTransactionString.equals(WideSpanSweepTransaction.class.getName()) ||
				futureTransactionString.equals(LockedOutSweepTransaction.class.getName()) ||
				futureTransactionString.equals(OverviewSweepTransaction.class.getName()))
		{
			boolean purge = false;

			Iterator<Transaction> iter = _transactionQueue.iterator();
			ArrayList<Transaction> tempHolder = new ArrayList<Transaction>();

			while (iter.hasNext())
			{
				Transaction transaction = iter.next();
				String transactionString = transaction.getClass().getName();
				if(	transactionString.equals(SweepTransaction.class.getName()) ||

						transactionString.equals(WideSpanSweepTransaction.class.getName()) ||
						transactionString.equals(LockedOutSweepTransaction.class.getName()) ||			
						transactionString.equals(OverviewSweepTransaction.class.getName()))
				{
					purge = true;
				}
				else
				{
					tempHolder.add(transaction);
				}
			}

			// The queue is rebuilt only when something was evicted. Re-adding the kept
			// transactions lets the comparator restore their order.
			if ( purge == true) 
			{
				_transactionQueue.clear();

				for(Transaction transaction : tempHolder)
				{
					_transactionQueue.add(transaction);
				}
			}
		}
	}


	public boolean isConnected()
	{
		return _connection.isConnected();
	}

	public Connection getConnection()
	{
		return _connection;
	}

	/**
	 * Ends the run loop after the transaction in progress finishes. The thread cannot be restarted
	 * afterwards.
	 */
	public void stopQueue()
	{
		_running = false;
	}

	/**
	 * The queue thread. It takes the highest-priority transaction under the lock, but runs it with
	 * the lock released, so new work can be queued and the running transaction stopped in the
	 * meantime. A caught exception ends only the current pass, and the loop keeps going.
	 */
	@Override
	public void run()
	{
		_logger.info("Starting Decimator queueing...");

		int executionTimeMsCounter = 0;
		int sleepTimeMs = 100;

		while (_running)
		{
			try
			{
				Transaction transaction = null;
				try
				{
					_queueLock.lock();
					transaction = _transactionQueue.peek();

					if ( transaction != null )
					{
						// Removes the head seen by peek, which holds because the lock is held
						// between the two calls.
						_currentTransaction.set(_transactionQueue.remove());
					}
				}
				finally
				{
					_queueLock.unlock();
				}

				if (transaction != null)
				{
					executionTimeMsCounter = 0;
					// Blocks the queue thread until the transaction finishes. Nothing else runs
					// meanwhile, so a continuous sweep occupies the thread until it is stopped.
					_currentTransaction.get().execute(getCurrentDesiredSettings());
					_currentTransaction.set(null);
				}
				else
				{
					try
					{
						// Counts only consecutive idle time, and running any transaction resets
						// it. At 100 ms per sleep the counter passes 60000 after 601 idle sleeps,
						// about 60.1 s, and then a status poll is queued.
						executionTimeMsCounter += sleepTimeMs;
						Thread.sleep(sleepTimeMs);
					}
					catch (InterruptedException e)
					{
						_logger.log(Level.SEVERE, e.getMessage(), e);
					}

					// 1 minute
					if (executionTimeMsCounter > 60000)
					{
						executionTimeMsCounter = 0;
						addStatusTransaction();
					}
				}
			}
			catch (Exception e)
			{
				_logger.log(Level.SEVERE, e.getMessage(), e);
			}

		}
	}

	/**
	 * The poll is skipped while disconnected, and the idle counter then restarts from 0.
	 */
	private void addStatusTransaction()
	{
		if (_connection.isConnected())
		{
			this.addTransaction(new StatusTransaction(this, SessionId.DEFAULT));
		}
	}

	/**
	 * Replaces the live settings directly without taking the queue lock or queuing any card write.
	 */
	public void setDesiredSettings(Settings settings)
	{
		this._currentDesiredSettings = settings;
	}

	public void disconnectReconnect()
	{
		// Does nothing when not connected. disconnect only queues the disconnect, so the second
		// check sees whatever state the queue thread has reached, and a reconnect with a new
		// session is queued only if it still reports connected.
		if ( this.isConnected() )
		{
			disconnect();
			if ( this.isConnected() )
			{
				connect(_cardId, getNextSessionId());
			}
		}
	}

	/**
	 * Read when the next sweep is chosen. A change has no effect on a sweep already queued or
	 * running.
	 */
	public void setLocked(boolean locked)
	{
		_locked.set(locked);
	}

	public boolean isLocked()
	{
		return _locked.get();
	}
}

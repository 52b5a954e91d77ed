/*
 * Reads a saved project XML file and copies its contents into the application model and, when
 * asked, into the connected device. parseAndLoadProjectFile runs two phases. parse builds a DOM
 * with the bundled schema, rejects files whose major.minor version or switch settings do not fit
 * the target, and keeps the document in a field. load then stops continuous capture and copies
 * traces, markers, saved states, carrier-monitor configuration, optional desired settings,
 * reference lines, frequency lines and overview states into the model. load reads the document
 * that parse stored, so parse must succeed first; while stopping capture the class registers
 * itself as a controller listener and waits on a latch that traceRxd releases.
 */
package com.pellevex.decimator.view.menu.saveopen;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.DecimatorControllerListener;
import com.pellevex.decimator.controller.carriermonitor.email.AesEncryptDecrypt;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.CarrierWatchMode;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.CarrierWatchModel;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.CarrierWatchUserDefinedListModel;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.HistoricalAlarmTimeUnits;
import com.pellevex.decimator.model.carriermonitor.email.AuthenticationStyle;
import com.pellevex.decimator.model.carriermonitor.email.EmailModel;
import com.pellevex.decimator.model.carriermonitor.email.From;
import com.pellevex.decimator.model.carriermonitor.email.MailAuthentication;
import com.pellevex.decimator.model.carriermonitor.email.MailServer;
import com.pellevex.decimator.model.carriermonitor.email.Recipient;
import com.pellevex.decimator.model.carriermonitor.email.RecipientStyle;
import com.pellevex.decimator.model.carriermonitor.email.Recipients;
import com.pellevex.decimator.model.carriermonitor.measurement.EmailNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.SnmpNotificationType;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameterType;
import com.pellevex.decimator.model.carriermonitor.snmp.SnmpModel;
import com.pellevex.decimator.model.carriermonitor.snmp.TrapDestination;
import com.pellevex.decimator.model.carriermonitor.snmp.TrapDestinations;
import com.pellevex.decimator.model.frequencyline.FrequencyLineCfg;
import com.pellevex.decimator.model.iqdata.IqData;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerShape;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.marker.MarkerTrace;
import com.pellevex.decimator.model.refline.RefLineCfg;
import com.pellevex.decimator.model.refline.RefLinePowerCfg;
import com.pellevex.decimator.model.settings.Attenuation;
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
import com.pellevex.decimator.model.settings.Ratio;
import com.pellevex.decimator.model.settings.Rbw;
import com.pellevex.decimator.model.settings.RbwMode;
import com.pellevex.decimator.model.settings.ReferenceLevel;
import com.pellevex.decimator.model.settings.ReferenceSelect;
import com.pellevex.decimator.model.settings.SessionName;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.SpectralInversion;
import com.pellevex.decimator.model.settings.SwitchCount;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.model.settings.Vbw;
import com.pellevex.decimator.model.settings.VbwMode;
import com.pellevex.decimator.model.settings.VirtualKeyboardMode;
import com.pellevex.decimator.model.trace.ActiveTraceModel;
import com.pellevex.decimator.model.trace.AmplitudeRendering;
import com.pellevex.decimator.model.trace.FrequencyRendering;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceMemoryModel;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.trace.TraceThickness;
import com.pellevex.decimator.model.trace.TraceVisibility;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;
import com.pellevex.decimator.model.types.Power;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.util.XmlUtilities;
import com.pellevex.decimator.view.menu.marker.MarkerBuilder;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Implements the controller listener so ensureStopped can learn when the next trace arrives.
 * traceRxd is the only callback with a body; every other callback is empty.
 */
public class ProjectOpener implements DecimatorControllerListener
{
  private DecimatorModel _decimatorModel;
  /**
   * Device controller. It is used to check the connection, stop capture, send desired settings and
   * register this object as a listener.
   */
  private Decimator _decimator;
  /**
   * Session passed along with every setting sent to the device, so those changes are made on
   * behalf of the session that opened the project.
   */
  private SessionId _sessionId;
  /**
   * Set by parse and read by every load step. It stays null until a parse succeeds, so load
   * depends on a prior successful parse on the same instance.
   */
  private Document _document = null;
  /**
   * Created only by ensureStopped when it stops continuous capture. traceRxd counts it down, and
   * the null check there covers traces that arrive before any stop was requested.
   */
  private CountDownLatch _countdownLatch = null;

  private static Logger _logger = DecimatorLogger.getLogger(ProjectOpener.class.getName());

  /**
   * Only stores the collaborators; no file access or device traffic happens until a parse or load
   * method is called.
   */
  public ProjectOpener(DecimatorModel decimatorModel, Decimator decimator, SessionId sessionId)
  {
    _decimatorModel = decimatorModel;
    _decimator = decimator;
    _sessionId = sessionId;
  }

  /**
   * Convenience form that passes false, so the device's desired settings are left untouched and
   * only the local model is restored.
   */
  public boolean parseAndLoadProjectFile(URL xmlFile)
  {
    return parseAndLoadProjectFile(xmlFile, false);
  }

  /**
   * Returns true only when the URL is non-null, readable, parses and verifies, and every load step
   * completes. A null URL or unreadable file returns false after a severe log. A parse or
   * verification error is logged and skips loading. A load error is logged and flips the result
   * back to false. No exception escapes this method.
   */
  public boolean parseAndLoadProjectFile(URL xmlFile, boolean bLoadDesiredSettings)
  {
    boolean bRet = false;

    // A null URL is rejected before projectExists is called, because that method dereferences the
    // URL to open a stream.
    if (xmlFile == null)
    {
      _logger.severe("Please provide a project xml file.");
    }
    else if (!projectExists(xmlFile))
    {
      // getFile gives only the path part of the URL, so the message shows the location without the
      // protocol.
      _logger.severe("Project xml file [" + xmlFile.getFile() + "] does not exist.");
    }
    else
    {
      try
      {
        // Any exception here, including the version and switch mismatches thrown during
        // verification, leaves bRet false and skips the load phase below.
        parse(xmlFile);
        bRet = true;
      }
      catch (Exception e)
      {
        // Schema and syntax errors arrive as SAXParseException, which carries the line and column
        // of the offending text, so that case logs the position as well.
        if (e instanceof SAXParseException)
        {
          SAXParseException ex = (SAXParseException) e;
          _logger.log(Level.SEVERE, "Failed to open.\nReason: " + e.getMessage() + "\nLine = " + ex.getLineNumber()
              + "\nColumn = " + ex.getColumnNumber() + ".  Terminating.", e);
        }
        else
          _logger.log(Level.SEVERE, "Failed to open.\nReason: " + e.getMessage() + ".  Terminating.", e);
      }
    }
    // Loading runs only after a successful parse, because load works on the document that parse
    // stored.
    if (bRet)
    {
      try
      {
        // The flag decides whether the file's DesiredSettings section is also sent to the device;
        // see load.
        load(bLoadDesiredSettings);
        _logger.info("Waiting for 10 seconds after loading the project file for things to settle down.");
        try
        {
          // Fixed ten-second pause after a successful load and before returning true. If the
          // thread is interrupted, the pause ends early and the interruption is ignored.
          Thread.sleep(10000);
        }
        catch (Exception e)
        {
        }
      }
      catch (Exception e)
      {
        // By this point some sections may already be in the model, because load applies them one
        // after another. The result still reports failure.
        bRet = false;
        _logger.log(Level.SEVERE, "Failed to open.\nReason: " + e.getMessage() + ".  Terminating.", e);
      }
    }
    return bRet;
  }

  /**
   * Checks that the URL can be read by opening a stream and closing it at once. This works the
   * same for file, jar and network URLs, and the content is read later by parse.
   */
  private boolean projectExists(URL xmlFile)
  {
    boolean bRet = false;
    try
    {
      InputStream inputStream = xmlFile.openStream();
      inputStream.close();
      bRet = true;
    }
    catch (MalformedURLException e)
    {
      // Both failure types are logged and return false; the caller then logs its own "does not
      // exist" message as well.
      _logger.log(Level.SEVERE, e.getMessage(), e);
    }
    catch (IOException e)
    {
      _logger.log(Level.SEVERE, e.getMessage(), e);
    }
    return bRet;
  }

  /**
   * Public so callers can parse and load in separate steps. It throws on a schema, syntax, version
   * or switch-setting problem, and it changes nothing in the model.
   */
  public void parse(URL xmlFile) throws Exception
  {
    // The schema is read from the class path next to this class. If it is absent, getResource
    // returns null and the toURI call throws, which the caller reports as a failed open.
    URI schemaUri = getClass().getClassLoader().getResource("com/pellevex/decimator/view/menu/saveopen/project.xsd")
        .toURI();
    // The URL is passed as a string, so any URL form accepted by XmlUtilities.getDocument can be
    // used.
    _document = XmlUtilities.getDocument(schemaUri, xmlFile.toString());
    // Version and switch checks run before load, so a rejected file leaves the model and the
    // device as they were.
    verifyVersion(_document);
    // The switch checks compare the file against the device's actual settings in the model, so
    // those settings must be current when parse is called.
    verifySwitchCountsAndSwitchPorts(_document, _decimatorModel);
  }

  /**
   * Applies the parsed document in a fixed order, with capture stopped first. The first exception
   * aborts the rest of the sequence, and sections already applied stay in place.
   */
  public void load(boolean bLoadDesiredSettings) throws TransformerConfigurationException,
      TransformerFactoryConfigurationError, TransformerException, Exception
  {
    // Capture is stopped before any model state is replaced, so incoming traces do not mix with
    // the loaded ones.
    ensureStopped();
    loadTraces(_decimatorModel, _document);
    loadMarkers(_decimatorModel, _document);
    loadStates(_decimatorModel, _document);
    loadCarrierMonitor(_decimatorModel, _document);
    // Only this step sends settings to the device; every other step changes only the local model.
    if (bLoadDesiredSettings)
    {
      loadDesiredSettings(_decimatorModel, _decimator, _sessionId, _document);
    }
    // Reference lines, frequency lines and overview states are optional sections in the file;
    // their loaders return quietly when the section is absent.
    loadRefLines(_decimatorModel, _document);
    loadFreqLines(_decimatorModel, _document);
    loadOverviewStates(_decimatorModel, _document);
  }

  /**
   * Acts only when the device is connected and the desired capture mode is CONTINUOUS. In that
   * case it sends STOPPED and blocks for up to ten seconds or until the next trace arrives,
   * whichever comes first. The await result is not checked, so a timeout continues the same way as
   * a received trace.
   */
  public void ensureStopped()
  {
    if (_decimator.isConnected())
    {
      CaptureMode desiredCaptureMode = (CaptureMode) _decimatorModel.getDesiredSettings().getSetting(
          SettingKey.CAPTURE_MODE);
      if (desiredCaptureMode == CaptureMode.CONTINUOUS)
      {
        // The listener is added before the stop request goes out, so a trace sent in reply is not
        // missed. A trace arriving before the latch exists finds it null and is skipped by
        // traceRxd.
        _decimator.addDecimatorControllerListener(this);
        _countdownLatch = new CountDownLatch(1);
        // Only the capture mode is sent, and the current desired settings are passed along with
        // it.
        _decimator.setSetting(CaptureMode.STOPPED, _decimatorModel.getDesiredSettings(), _sessionId);
        try
        {
          // A count of one means the first trace received after registration releases the wait. An
          // interrupt also ends the wait, and it is not reported further.
          _countdownLatch.await(10000, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
        }
        finally
        {
          // The listener is always removed, even after a timeout or interrupt, so later traces no
          // longer reach this object.
          _decimator.removeDecimatorControllerListener(this);
        }
      }
    }
  }

  /**
   * Reads the DesiredSettings section without a CardId, because getSettings is called with false.
   * It then sends the settings to the device before storing them as the model's desired settings.
   */
  private void loadDesiredSettings(DecimatorModel decimatorModel, Decimator decimator, SessionId sessionId,
      Document document) throws Exception
  {
    ArrayList<Setting> settings = getSettings(document,
        XmlUtilities.findChildElement(document.getDocumentElement(), "DesiredSettings"), false);

    decimator.setSettings(settings, decimatorModel.getDesiredSettings(), sessionId);
    // The model is updated only after setSettings on the controller has returned. If sending
    // throws, the desired settings in the model stay as they were.
    decimatorModel.getDesiredSettings().setSettings(settings, true);
  }

  /**
   * Applies the active trace's look, then clears the stored trace slots and refills them from
   * Trace elements. A stored trace takes its display attributes, its settings from Details, and
   * its points from TracePoints.
   */
  private void loadTraces(DecimatorModel decimatorModel, Document document) throws Exception
  {
    Element element = XmlUtilities.findChildElement(document.getDocumentElement(), "Traces");
    // The null check makes the ActiveTrace entry optional. Each ActiveTrace element overwrites the
    // same active trace model, so if several are present the last one wins.
    ArrayList<Element> childElements = XmlUtilities.getChildElements(element, "ActiveTrace");
    if (childElements != null)
    {
      for (Element activeTraceChild : childElements)
      {
        ActiveTraceModel activeTraceModel = decimatorModel.getTraceModel().getActiveTraceModel();
        activeTraceModel.setVisible(TraceVisibility.convert(XmlUtilities.findChildElement(activeTraceChild, "Visible")
            .getTextContent()));
        activeTraceModel.setColor(getColor(document, XmlUtilities.findChildElement(activeTraceChild, "Color")));
        activeTraceModel.setThickness(TraceThickness.convert(XmlUtilities.findChildElement(activeTraceChild,
            "Thickness").getTextContent()));
      }
    }
    childElements = XmlUtilities.getChildElements(element, "Trace");
    // The first four trace memory slots are emptied before loading, so slots with no Trace element
    // in the file end up without a trace rather than keeping older data.
    for (int i = 0; i < 4; ++i)
      decimatorModel.getTraceModel().getTraceMemoryModel(i).setTrace(null);
    for (Element traceChild : childElements)
    {
      Element id = XmlUtilities.findChildElement(traceChild, "Id");
      // Ids in the file start at one: an Id of 3 selects slot index 2.
      int traceIndex = Integer.valueOf(id.getTextContent()) - 1;
      TraceMemoryModel traceMemoryModel = decimatorModel.getTraceModel().getTraceMemoryModel(traceIndex);
      traceMemoryModel.setVisible(TraceVisibility.convert(XmlUtilities.findChildElement(traceChild, "Visible")
          .getTextContent()));
      traceMemoryModel.setColor(getColor(document, XmlUtilities.findChildElement(traceChild, "Color")));
      traceMemoryModel.setThickness(TraceThickness.convert(XmlUtilities.findChildElement(traceChild, "Thickness")
          .getTextContent()));
      traceMemoryModel.setFrequencyRendering(FrequencyRendering.convert(XmlUtilities.findChildElement(traceChild,
          "FreqRendering").getTextContent()));
      traceMemoryModel.setAmplitudeRendering(AmplitudeRendering.convert(XmlUtilities.findChildElement(traceChild,
          "AmplRendering").getTextContent()));
      // Trace details include CardId, so each stored trace keeps the address and port it was
      // captured from.
      ArrayList<Setting> settings = getSettings(document, XmlUtilities.findChildElement(traceChild, "Details"), true);
      Settings traceSettings = new Settings();
      // The trace's own Settings object is filled with false as the flag. Desired settings use
      // true instead.
      traceSettings.setSettings(settings, false);
      traceMemoryModel.setSettings(traceSettings);
      ArrayList<Element> tracePointElements = XmlUtilities.getChildElements(
          XmlUtilities.findChildElement(traceChild, "TracePoints"), "TracePoint");
      ArrayList<TracePoint> tracePoints = new ArrayList<TracePoint>();
      for (Element tracePointChild : tracePointElements)
      {
        Element freq = XmlUtilities.findChildElement(tracePointChild, "Freq");
        // The frequency text is parsed through Float before it is wrapped as a Frequency in hertz.
        // Power text is parsed as a double.
        float fFreq = Float.valueOf(freq.getTextContent());
        Frequency frequency = new Frequency(fFreq, FrequencyUnit.HZ);
        Element amplitude = XmlUtilities.findChildElement(tracePointChild, "Power");
        double fAmplitude = Double.valueOf(amplitude.getTextContent());
        Power power = new Power(fAmplitude);
        tracePoints.add(new TracePoint(frequency, power));
      }
      // The Trace is built from its points plus the center frequency, span and RBW taken from the
      // trace's Details settings. All three are required elements in getSettings, so the casts
      // receive the values just parsed.
      traceMemoryModel.setTrace(new Trace(tracePoints, (CenterFrequency) traceSettings.getSetting(SettingKey.CENTER_FREQUENCY),
          (Span) traceSettings.getSetting(SettingKey.SPAN), (Rbw) traceSettings.getSetting(SettingKey.RBW)));
    }
  }

  /**
   * First resets stored markers that are not tied to a live trace, then applies each Marker
   * element to its slot. The details read depend on the marker style: every active marker gets a
   * position; DELTA and COPOL_CROSSPOL also get a reference point; DELTA also gets band power.
   */
  private void loadMarkers(DecimatorModel decimatorModel, Document document) throws Exception
  {
    ArrayList<Element> childElements = XmlUtilities.getChildElements(
        XmlUtilities.findChildElement(document.getDocumentElement(), "Markers"), "Marker");
    // Walks the first five marker slots. A marker is switched off and cleared only if it is on and
    // its trace is neither CURRENT nor CROSS_POL. For example, an active marker on CURRENT
    // survives, while an active marker on any other trace is reset.
    for (int i = 0; i < 5; ++i)
    {
      MarkerMemoryModel markerMemoryModel = decimatorModel.getMarkerModel().getMarkerMemoryModel(i);
      if (markerMemoryModel.getMarkerStyle() != MarkerStyle.OFF
          && (markerMemoryModel.getMarkerTrace() != MarkerTrace.CURRENT && markerMemoryModel.getMarkerTrace() != MarkerTrace.CROSS_POL))
      {
        markerMemoryModel.setMarkerStyle(MarkerStyle.OFF);
        markerMemoryModel.clear();
      }
    }
    for (Element markerChild : childElements)
    {
      Element id = XmlUtilities.findChildElement(markerChild, "Id");
      // Ids are one-based, as for traces: Id 1 selects marker slot 0.
      int markerIndex = Integer.valueOf(id.getTextContent()) - 1;
      MarkerMemoryModel markerMemoryModel = decimatorModel.getMarkerModel().getMarkerMemoryModel(markerIndex);
      MarkerStyle markerStyle = MarkerStyle.convert(XmlUtilities.findChildElement(markerChild, "MarkerStyle")
          .getTextContent());
      // A marker saved as OFF is skipped entirely and does not change its slot, so the slot keeps
      // whatever the reset loop above left there.
      if (markerStyle != MarkerStyle.OFF)
      {
        MarkerTrace markerTrace = MarkerTrace.convert(XmlUtilities.findChildElement(markerChild, "MarkerTrace")
            .getTextContent());
        markerMemoryModel.setMarkerStyle(markerStyle);
        markerMemoryModel.setMarkerTrace(markerTrace);
        MarkerShape markerShape = MarkerShape.convert(XmlUtilities.findChildElement(markerChild, "MarkerShape")
            .getTextContent());
        markerMemoryModel.setMarkerShape(markerShape);
        Color color = getColor(document, XmlUtilities.findChildElement(markerChild, "Color"));
        markerMemoryModel.setColor(color);
        // The frequency image is built from the saved shape and color at the builder's standard
        // pixel size, so it matches the loaded appearance.
        markerMemoryModel.setFrequencyImage(MarkerBuilder.createImage(markerShape, MarkerBuilder.MARKER_PIXEL_SIZE,
            color));
        Element element = XmlUtilities.findChildElement(markerChild, "Frequency");
        markerMemoryModel.setFrequency(new Frequency(Double.valueOf(element.getTextContent()), FrequencyUnit.HZ));
        element = XmlUtilities.findChildElement(markerChild, "TracePoint");
        Element freq = XmlUtilities.findChildElement(element, "Freq");
        Frequency frequency = new Frequency(Double.valueOf(freq.getTextContent()), FrequencyUnit.HZ);
        Element power = XmlUtilities.findChildElement(element, "Power");
        Power p = new Power(Double.valueOf(power.getTextContent()));
        markerMemoryModel.setTracePoint(new TracePoint(frequency, p));
        // DELTA and COPOL_CROSSPOL markers also have a reference point. They get a second image in
        // the same shape and color, plus a reference frequency and a reference trace point.
        if (markerStyle == MarkerStyle.DELTA || markerStyle == MarkerStyle.COPOL_CROSSPOL)
        {
          markerMemoryModel.setReferenceFrequencyImage(MarkerBuilder.createImage(markerShape,
              MarkerBuilder.MARKER_PIXEL_SIZE, color));
          element = XmlUtilities.findChildElement(markerChild, "ReferenceFrequency");
          markerMemoryModel.setReferenceFrequency(new Frequency(Double.valueOf(element.getTextContent()),
              FrequencyUnit.HZ));
          element = XmlUtilities.findChildElement(markerChild, "ReferenceTracePoint");
          freq = XmlUtilities.findChildElement(element, "Freq");
          frequency = new Frequency(Double.valueOf(freq.getTextContent()), FrequencyUnit.HZ);
          power = XmlUtilities.findChildElement(element, "Power");
          p = new Power(Double.valueOf(power.getTextContent()));
          markerMemoryModel.setReferenceTracePoint(new TracePoint(frequency, p));
          // Only DELTA markers carry BandPower. For COPOL_CROSSPOL that element is not read.
          if (markerStyle == MarkerStyle.DELTA)
          {
            element = XmlUtilities.findChildElement(markerChild, "BandPower");
            markerMemoryModel.setBandPower(new Power(Double.valueOf(element.getTextContent())));
          }
        }
      }
    }
  }

  /**
   * Builds an RGB color from the Red, Green and Blue child integers; for example 255, 128, 0 gives
   * orange. java.awt.Color throws IllegalArgumentException for any component outside 0 to 255. The
   * document parameter is not used.
   */
  private Color getColor(Document document, Element parentElement) throws Exception
  {
    Element elm = XmlUtilities.findChildElement(parentElement, "Red");
    int red = Integer.valueOf(elm.getTextContent());
    elm = XmlUtilities.findChildElement(parentElement, "Green");
    int green = Integer.valueOf(elm.getTextContent());
    elm = XmlUtilities.findChildElement(parentElement, "Blue");
    int blue = Integer.valueOf(elm.getTextContent());
    return new Color(red, green, blue);
  }

  /**
   * Clears the saved state slots and fills them from State elements. An Id may carry a name after
   * an equals sign.
   */
  private void loadStates(DecimatorModel decimatorModel, Document document) throws Exception
  {
    ArrayList<Element> childElements = XmlUtilities.getChildElements(
        XmlUtilities.findChildElement(document.getDocumentElement(), "States"), "State");
    // The first ten state slots are cleared first, so states missing from the file do not survive
    // the load.
    for (int i = 0; i < 10; ++i)
      decimatorModel.getStateModel().clear(i);
    for (Element stateChild : childElements)
    {
      Element id = XmlUtilities.findChildElement(stateChild, "Id");
      int stateIndex = 0;
      String idText = id.getTextContent();
      // The Id is split at the first equals sign. "3=Uplink" gives slot index 2 and saves the name
      // "Uplink"; "3" gives index 2 and saves no name. The name may itself contain further equals
      // signs.
      if (idText.contains("="))
      {
        stateIndex = Integer.valueOf(idText.substring(0, idText.indexOf("="))) - 1;
        String stateName = idText.substring(idText.indexOf("=") + 1);
        decimatorModel.getStateModel().saveName(stateIndex, stateName);
      }
      else
        stateIndex = Integer.valueOf(idText) - 1;
      // Settings are read from the State element itself and include CardId.
      ArrayList<Setting> settings = getSettings(document, stateChild, true);
      Settings state = new Settings();
      // The state gets a new Settings object filled with false as the flag, the same as trace
      // settings.
      state.setSettings(settings, false);
      decimatorModel.getStateModel().save(stateIndex, state);
    }
  }

  /**
   * Replaces the carrier-monitor configuration in order: general values, email, SNMP, analysis
   * defaults, measurements, then carrier watch. Measurements must be loaded before carrier watch,
   * because carrier watch looks them up by name.
   */
  private void loadCarrierMonitor(DecimatorModel decimatorModel, Document document) throws Exception
  {
    CarrierMonitorModel carrierMonitorModel = decimatorModel.getCarrierMonitorModel();
    Element element = XmlUtilities.findChildElement(document.getDocumentElement(), "CarrierMonitor");
    Element measurementDelay = XmlUtilities.findChildElement(element, "MeasurementDelay");
    carrierMonitorModel.setMeasurementDelay(Double.valueOf(measurementDelay.getTextContent()));
    Element logDirectory = XmlUtilities.findChildElement(element, "LogDirectory");
    carrierMonitorModel.setLogDirectory(logDirectory.getTextContent());
    Element logFileLifespan = XmlUtilities.findChildElement(element, "LogFileLifespan");
    // LogFileLifespan is optional. When it is absent, the model keeps its current lifespan.
    if (logFileLifespan != null)
    {
      carrierMonitorModel.setLogFileLifespan(Integer.valueOf(logFileLifespan.getTextContent()));
    }
    // Email
    EmailModel emailModel = carrierMonitorModel.getEmailModel();
    Element rootElement = XmlUtilities.findChildElement(element, "Email");
    Element masterSwitchElement = XmlUtilities.findChildElement(rootElement, "MasterSwitch");
    // Boolean.valueOf returns true only for "true" in any letter case; any other text, such as
    // "yes", turns the master switch off.
    emailModel.setMasterSwitchEnabled(Boolean.valueOf(masterSwitchElement.getTextContent()));
    Element mailServerElement = XmlUtilities.findChildElement(rootElement, "MailServer");
    Element nestedElement = XmlUtilities.findChildElement(mailServerElement, "Name");
    String mailServerName = nestedElement.getTextContent();
    nestedElement = XmlUtilities.findChildElement(mailServerElement, "Port");
    int mailServerPort = Integer.valueOf(nestedElement.getTextContent());
    emailModel.setMailServer(new MailServer(mailServerName, mailServerPort));
    Element mailAuthenticationElement = XmlUtilities.findChildElement(rootElement, "MailAuthentication");
    // MailAuthentication is optional. When it is absent, the model's existing authentication is
    // not replaced.
    if (mailAuthenticationElement != null)
    {
      nestedElement = XmlUtilities.findChildElement(mailAuthenticationElement, "MailAuthenticationStyle");
      AuthenticationStyle authenticationStyle = AuthenticationStyle.convert(nestedElement.getTextContent());
      nestedElement = XmlUtilities.findChildElement(mailAuthenticationElement, "SslUserName");
      String sslUserName = nestedElement.getTextContent();
      nestedElement = XmlUtilities.findChildElement(mailAuthenticationElement, "SslPassword");
      // Passwords are stored encrypted in the file and are turned back into plain text through
      // AesEncryptDecrypt before the MailAuthentication is built. The user names are stored as
      // plain text.
      String sslPassword = AesEncryptDecrypt.decrypt(nestedElement.getTextContent());
      nestedElement = XmlUtilities.findChildElement(mailAuthenticationElement, "TlsUserName");
      String tlsUserName = nestedElement.getTextContent();
      nestedElement = XmlUtilities.findChildElement(mailAuthenticationElement, "TlsPassword");
      String tlsPassword = AesEncryptDecrypt.decrypt(nestedElement.getTextContent());
      emailModel.setMailAuthentication(new MailAuthentication(authenticationStyle, sslUserName, sslPassword,
          tlsUserName, tlsPassword));
    }
    Element fromElement = XmlUtilities.findChildElement(rootElement, "From");
    nestedElement = XmlUtilities.findChildElement(fromElement, "Email");
    String fromEmail = nestedElement.getTextContent();
    nestedElement = XmlUtilities.findChildElement(fromElement, "Name");
    String fromName = nestedElement.getTextContent();
    emailModel.setFrom(new From(fromName, fromEmail));
    Element containerElement = XmlUtilities.findChildElement(rootElement, "Recipients");
    ArrayList<Element> nestedElements = XmlUtilities.getChildElements(containerElement, "Recipient");
    // A fresh Recipients list is set on the model before it is filled, so recipients from an
    // earlier project are not kept. An empty Recipients element gives an empty list.
    Recipients recipients = new Recipients();
    emailModel.setRecipients(recipients);
    for (Element recipient : nestedElements)
    {
      nestedElement = XmlUtilities.findChildElement(recipient, "Email");
      String recipientEmail = nestedElement.getTextContent();
      nestedElement = XmlUtilities.findChildElement(recipient, "Name");
      String recipientName = nestedElement.getTextContent();
      nestedElement = XmlUtilities.findChildElement(recipient, "RecipientStyle");
      // Each recipient's style is converted from its stored text by RecipientStyle.convert.
      RecipientStyle recipientStyle = RecipientStyle.convert(nestedElement.getTextContent());
      recipients.add(new Recipient(recipientEmail, recipientName, recipientStyle));
    }
    // Snmp
    SnmpModel snmpModel = carrierMonitorModel.getSnmpModel();
    rootElement = XmlUtilities.findChildElement(element, "Snmp");
    Element snmpMasterSwitchElement = XmlUtilities.findChildElement(rootElement, "MasterSwitch");
    snmpModel.setMasterSwitchEnabled(Boolean.valueOf(snmpMasterSwitchElement.getTextContent()));
    Element trapDestinationsElement = XmlUtilities.findChildElement(rootElement, "TrapDestinations");
    ArrayList<Element> trapDestinationElements = XmlUtilities.getChildElements(trapDestinationsElement,
        "TrapDestination");
    // As with recipients, a fresh TrapDestinations container is set on the model and then filled
    // from the file.
    TrapDestinations trapDestinations = new TrapDestinations();
    snmpModel.setTrapDestinations(trapDestinations);
    for (Element trapDestinationElement : trapDestinationElements)
    {
      nestedElement = XmlUtilities.findChildElement(trapDestinationElement, "IpAddress");
      String ipAddress = nestedElement.getTextContent();
      nestedElement = XmlUtilities.findChildElement(trapDestinationElement, "Port");
      // The port must be a plain decimal integer; any other text throws NumberFormatException and
      // aborts the load.
      int port = Integer.valueOf(nestedElement.getTextContent());
      nestedElement = XmlUtilities.findChildElement(trapDestinationElement, "Community");
      String community = nestedElement.getTextContent();
      trapDestinations.add(new TrapDestination(ipAddress, port, community));
    }
    // Analysis Defaults
    Element analysisDefaultsElement = XmlUtilities.findChildElement(element, "AnalysisDefaults");
    // Defaults are stored in AnalysisParameter's static, name-keyed store. They are loaded before
    // measurements because the measurement loop below reads them back through getDefaultValue.
    ArrayList<Element> analysisElements = XmlUtilities.getChildElements(analysisDefaultsElement, "Analysis");
    for (Element analysisElement : analysisElements)
    {
      Element analysisNameElement = XmlUtilities.findChildElement(analysisElement, "AnalysisName");
      String analysisName = analysisNameElement.getTextContent();
      Element analysisParametersElement = XmlUtilities.findChildElement(analysisElement, "AnalysisParameters");
      ArrayList<Element> analysisParameterElements = XmlUtilities.getChildElements(analysisParametersElement,
          "AnalysisParameter");
      for (Element analysisParameterElement : analysisParameterElements)
      {
        Element analysisParameterNameElement = XmlUtilities.findChildElement(analysisParameterElement, "Name");
        String analysisParameterName = analysisParameterNameElement.getTextContent();
        Element analysisParameterValueElement = XmlUtilities.findChildElement(analysisParameterElement, "Value");
        Double analysisParameterValue = Double.valueOf(analysisParameterValueElement.getTextContent());
        // A default is keyed by analysis name and parameter name, so a later entry with the same
        // pair overwrites an earlier one.
        AnalysisParameter.setDefaultValue(analysisName, analysisParameterName, analysisParameterValue);
      }
    }
    // Measurements
    carrierMonitorModel.getMeasurementModel().clear();
    // The measurement model was cleared just before this, so only the file's measurements remain
    // afterwards.
    Element measurementsElement = XmlUtilities.findChildElement(element, "Measurements");
    analysisElements = XmlUtilities.getChildElements(measurementsElement, "Measurement");
    for (Element analysisElement : analysisElements)
    {
      // Name
      Element measurementNameElement = XmlUtilities.findChildElement(analysisElement, "MeasurementName");
      String measurementName = measurementNameElement.getTextContent();
      // IsCarrierBandwidthOverride
      boolean isCarrierBandwidthOverride = false;
      Element isCarrierBandwidthOverrideElement = XmlUtilities.findChildElement(analysisElement,
          "IsCarrierBandwidthOverride");
      // IsCarrierBandwidthOverride is optional and counts as false when it is absent, in which
      // case the span below is never read.
      if (isCarrierBandwidthOverrideElement != null)
        isCarrierBandwidthOverride = Boolean.valueOf(isCarrierBandwidthOverrideElement.getTextContent());
      // Carrier Bandwidth Span (if present)
      Frequency carrierBandwidthSpan = null;
      // With the override on, the span comes from Freq and Units children, for example Freq 36
      // with Units MHz. If that element is missing or unreadable, the exception is swallowed and
      // the measurement is built with a null span, while the override flag stays true.
      try
      {
        if (isCarrierBandwidthOverride)
        {
          Element carrierBandwidthSpanElement = XmlUtilities.findChildElement(analysisElement, "CarrierBandwidthSpan");
          String span = getFrequency(carrierBandwidthSpanElement);
          String spanUnits = getFrequencyUnit(carrierBandwidthSpanElement);
          carrierBandwidthSpan = new Frequency(Double.valueOf(span), FrequencyUnit.stringTo(spanUnits));
        }
      }
      catch (Exception e)
      {
      } // A missing or invalid CarrierBandwidthSpan leaves the span null.
      // Analyses
      Element analysesElement = XmlUtilities.findChildElement(analysisElement, "Analyses");
      ArrayList<Element> analysisNestedElements = XmlUtilities.getChildElements(analysesElement, "Analysis");
      // Collects the analysis objects returned by CarrierMonitorModel.create, one per Analysis
      // element, in file order.
      ArrayList analyses = new ArrayList<>();
      for (Element analysisChild : analysisNestedElements)
      {
        Element analysisNameElement = XmlUtilities.findChildElement(analysisChild, "AnalysisName");
        String analysisName = analysisNameElement.getTextContent();
        Element analysisParametersElement = XmlUtilities.findChildElement(analysisChild, "AnalysisParameters");
        ArrayList<Element> list = XmlUtilities.getChildElements(analysisParametersElement, "AnalysisParameter");
        ArrayList<AnalysisParameter> analysisParameters = new ArrayList<AnalysisParameter>();
        for (Element analysisParameterElement : list)
        {
          Element analysisParameterNameElement = XmlUtilities.findChildElement(analysisParameterElement, "Name");
          String analysisParameterName = analysisParameterNameElement.getTextContent();
          Element useDefaultElement = XmlUtilities.findChildElement(analysisParameterElement, "UseDefault");
          boolean useDefault = Boolean.valueOf(useDefaultElement.getTextContent());
          Element overrideValueElement = XmlUtilities.findChildElement(analysisParameterElement, "Override");
          // The parameter type comes from the static definitions for the analysis name and
          // parameter name, not from the file. That type decides how the Override text is parsed.
          AnalysisParameterType analysisParameterType = AnalysisParameter.getAnalysisParameterType(analysisName,
              analysisParameterName);
          Object analysisParameterValue = null;
          // With UseDefault set, the stored override is a placeholder of the matching type: 0.0, 0
          // or an empty string. The real default is passed separately below. For a type outside
          // the three handled here, the value stays null.
          if (analysisParameterType == AnalysisParameterType.DOUBLE)
          {
            if (useDefault)
              analysisParameterValue = 0.0;
            else
              analysisParameterValue = Double.valueOf(overrideValueElement.getTextContent());
          }
          else if (analysisParameterType == AnalysisParameterType.INTEGER)
          {
            if (useDefault)
              analysisParameterValue = 0;
            else
              analysisParameterValue = Integer.valueOf(overrideValueElement.getTextContent());
          }
          else if (analysisParameterType == AnalysisParameterType.STRING)
          {
            if (useDefault)
              analysisParameterValue = "";
            else
              analysisParameterValue = overrideValueElement.getTextContent();
          }

          // The constructor receives the use-default flag, the parsed override, the current
          // default, the type and the units. Defaults loaded from AnalysisDefaults above are
          // therefore already in effect.
          analysisParameters.add(new AnalysisParameter(analysisName, analysisParameterName, useDefault,
              analysisParameterValue, AnalysisParameter.getDefaultValue(analysisName, analysisParameterName),
              AnalysisParameter.getAnalysisParameterType(analysisName, analysisParameterName), AnalysisParameter
                  .getUnits(analysisName, analysisParameterName)));
        }
        analyses.add(CarrierMonitorModel.create(analysisName, analysisParameters));
      }
      // State
      Element state = XmlUtilities.findChildElement(analysisElement, "State");
      // The measurement's State element holds a full settings block, including CardId.
      ArrayList<Setting> settings = getSettings(document, state, true);
      Settings analysisSettings = new Settings();
      analysisSettings.setSettings(settings, false);
      // Notification
      Element notificationElement = XmlUtilities.findChildElement(analysisElement, "Notification");
      // Each measurement's notification choices are two converted values: whether to send email
      // and whether to raise an SNMP trap.
      Element emailNestedElement = XmlUtilities.findChildElement(notificationElement, "SendEmail");
      EmailNotificationType sendEmail = EmailNotificationType.convert(emailNestedElement.getTextContent());
      Element snmpNestedElement = XmlUtilities.findChildElement(notificationElement, "RaiseSnmpTrap");
      SnmpNotificationType raiseSnmpTrap = SnmpNotificationType.convert(snmpNestedElement.getTextContent());

      Measurement measurement = new Measurement(measurementName, analysisSettings, isCarrierBandwidthOverride,
          carrierBandwidthSpan, analyses, sendEmail, raiseSnmpTrap);
      // Measurements are added in file order. Later name lookups by carrier watch depend on this
      // model.
      carrierMonitorModel.getMeasurementModel().addMeasurement(measurement);
    }
    // Carrier Watch (if present)
    CarrierWatchModel carrierWatchModel = carrierMonitorModel.getCarrierWatchModel();
    // Carrier watch is cleared whether or not the file has a CarrierWatch section, so a project
    // without one leaves it empty.
    carrierWatchModel.clear();
    Element carrierWatchElement = XmlUtilities.findChildElement(element, "CarrierWatch");
    if (carrierWatchElement != null)
    {
      // Get carrier watch mode.
      Element carrierWatchModeElement = XmlUtilities.findChildElement(carrierWatchElement, "CarrierWatchMode");
      // CarrierWatchMode and CarrierWatchNumCols are required once the section is present.
      carrierWatchModel.setCarrierWatchMode(CarrierWatchMode.convert(carrierWatchModeElement.getTextContent()));
      // Get carrier watch number of columns.
      Element carrierWatchNumColsElement = XmlUtilities.findChildElement(carrierWatchElement, "CarrierWatchNumCols");
      carrierWatchModel.setNumColumns(Integer.valueOf(carrierWatchNumColsElement.getTextContent()));
      // Get carrier watch user defined measurement names.
      Element carrierWatchUserDefinedMeasurementNamesElement = XmlUtilities.findChildElement(carrierWatchElement,
          "CarrierWatchUserDefinedMeasurementNames");
      // The user-defined list is filled with measurement objects found by name in the measurements
      // just loaded.
      CarrierWatchUserDefinedListModel carrierWatchUserDefinedListModel = carrierWatchModel.getCarrierWatchUserDefinedListModel();
      analysisElements = XmlUtilities.getChildElements(carrierWatchUserDefinedMeasurementNamesElement,
          "MeasurementName");
      for (Element analysisElement : analysisElements)
      {
        // Name
        String carrierWatchUserDefinedMeasurementName = analysisElement.getTextContent();
        // Add to the user defined list model.
        Measurement measurement = carrierMonitorModel.getMeasurementModel().getMeasurement(
            carrierWatchUserDefinedMeasurementName);
        // A name that matches no loaded measurement throws and aborts the rest of the load. The
        // caller then logs the failure and returns false.
        if (measurement != null)
          carrierWatchUserDefinedListModel.addMeasurement(measurement);
        else
          throw new Exception("Carrier Watch User Defined Measurement Name not found in Carrier Monitoring Measurements: "
              + carrierWatchUserDefinedMeasurementName);
      }

      // Get historical alarm.
      Element historicalAlarmElement = XmlUtilities.findChildElement(carrierWatchElement,
          "CarrierWatchHistoricalAlarm");
      Element alarmValueElement = XmlUtilities.findChildElement(historicalAlarmElement,
          "CarrierWatchHistoricalAlarmValue");
      // The historical alarm is a number with a time unit, for example 30 with units converted by
      // HistoricalAlarmTimeUnits, and both are passed to the alarm list model together.
      int value = Integer.valueOf(alarmValueElement.getTextContent());
      Element alarmUnitsElement = XmlUtilities.findChildElement(historicalAlarmElement,
          "CarrierWatchHistoricalAlarmTimeUnits");
      HistoricalAlarmTimeUnits units = HistoricalAlarmTimeUnits.convert(alarmUnitsElement.getTextContent());
      carrierWatchModel.getCarrierWatchHistoricalAlarmListModel().setHistoricalAlarm(value, units);
      // Get playback delay (if present)
      Element playbackDelayElement = XmlUtilities.findChildElement(carrierWatchElement, "CarrierWatchZoomPlaybackDelay");
      // CarrierWatchZoomPlaybackDelay is optional. When it is absent, setPlaybackDelay is not
      // called.
      if (playbackDelayElement != null)
        carrierWatchModel.setPlaybackDelay(Integer.valueOf(playbackDelayElement.getTextContent()));
    }
  }

  /**
   * RefLine1 and RefLine2 are looked up under RefLines. When either one is absent there, it is
   * skipped.
   */
  private void loadRefLines(DecimatorModel decimatorModel, Document document) throws Exception
  {
    // The whole RefLines section is optional; without it, every reference line keeps its current
    // configuration.
    Element refLinesElement = XmlUtilities.findChildElement(document.getDocumentElement(), "RefLines");
    if (refLinesElement != null)
    {
      Element refLineElement = XmlUtilities.findChildElement(refLinesElement, "RefLine1");
      if (refLineElement != null)
      {
        loadRefLinePowerCfg(document, XmlUtilities.getChildElements(refLinesElement, "RefLine1"), decimatorModel
            .getRefLineModel().getRefLine1Cfg());
      }
      refLineElement = XmlUtilities.findChildElement(refLinesElement, "RefLine2");
      if (refLineElement != null)
      {
        loadRefLinePowerCfg(document, XmlUtilities.getChildElements(refLinesElement, "RefLine2"), decimatorModel
            .getRefLineModel().getRefLine2Cfg());
      }
      // MaxRefLine and MinRefLine have no presence check here; loadRefLineCfg itself skips a null
      // list.
      loadRefLineCfg(document, XmlUtilities.getChildElements(refLinesElement, "MaxRefLine"), decimatorModel
          .getRefLineModel().getMaxRefLineCfg());
      loadRefLineCfg(document, XmlUtilities.getChildElements(refLinesElement, "MinRefLine"), decimatorModel
          .getRefLineModel().getMinRefLineCfg());
    }
  }

  /**
   * Copies visibility, power, color and thickness into the power-line configuration. Every element
   * in the list writes into the same configuration object, so with duplicates the last one wins; a
   * null list changes nothing.
   */
  private void loadRefLinePowerCfg(Document document, ArrayList<Element> refLineList, RefLinePowerCfg refLineCfg)
      throws Exception
  {
    if (refLineList != null)
    {
      for (Element refLineChild : refLineList)
      {
        refLineCfg.setVisible(TraceVisibility.convert(XmlUtilities.findChildElement(refLineChild, "Visible")
            .getTextContent()));
        Element amplitude = XmlUtilities.findChildElement(refLineChild, "Power");
        double fPower = Double.valueOf(amplitude.getTextContent());
        Power power = new Power(fPower);
        refLineCfg.setPower(power);
        refLineCfg.setColor(getColor(document, XmlUtilities.findChildElement(refLineChild, "Color")));
        refLineCfg.setThickness(TraceThickness.convert(XmlUtilities.findChildElement(refLineChild, "Thickness")
            .getTextContent()));
      }
    }
  }

  /**
   * Same as loadRefLinePowerCfg but without a power value. These lines take only visibility, color
   * and thickness; the last element in the list wins.
   */
  private void loadRefLineCfg(Document document, ArrayList<Element> refLineList, RefLineCfg refLineCfg)
      throws Exception
  {
    if (refLineList != null)
    {
      for (Element refLineChild : refLineList)
      {
        refLineCfg.setVisible(TraceVisibility.convert(XmlUtilities.findChildElement(refLineChild, "Visible")
            .getTextContent()));
        refLineCfg.setColor(getColor(document, XmlUtilities.findChildElement(refLineChild, "Color")));
        refLineCfg.setThickness(TraceThickness.convert(XmlUtilities.findChildElement(refLineChild, "Thickness")
            .getTextContent()));
      }
    }
  }

  /**
   * FreqLines is optional, and so are FreqLine1 and FreqLine2 inside it. A missing entry leaves
   * that line's configuration unchanged.
   */
  private void loadFreqLines(DecimatorModel decimatorModel, Document document) throws Exception
  {
    Element freqLinesElement = XmlUtilities.findChildElement(document.getDocumentElement(), "FreqLines");
    if (freqLinesElement != null)
    {
      Element freqLineElement = XmlUtilities.findChildElement(freqLinesElement, "FreqLine1");
      if (freqLineElement != null)
      {
        loadFreqLineCfg(document, XmlUtilities.getChildElements(freqLinesElement, "FreqLine1"), decimatorModel
            .getFrequencyLineModel().getFrequencyLine1Cfg());
      }
      freqLineElement = XmlUtilities.findChildElement(freqLinesElement, "FreqLine2");
      if (freqLineElement != null)
      {
        loadFreqLineCfg(document, XmlUtilities.getChildElements(freqLinesElement, "FreqLine2"), decimatorModel
            .getFrequencyLineModel().getFrequencyLine2Cfg());
      }
    }
  }

  /**
   * Each line frequency is built from the LineFreq element's Freq and Units children, for example
   * 1.2 with GHz. When the list has several elements, the last one overwrites the others.
   */
  private void loadFreqLineCfg(Document document, ArrayList<Element> freqLineList, FrequencyLineCfg freqLineCfg)
      throws Exception
  {
    if (freqLineList != null)
    {
      for (Element freqLineChild : freqLineList)
      {
        freqLineCfg.setVisible(TraceVisibility.convert(XmlUtilities.findChildElement(freqLineChild, "Visible")
            .getTextContent()));
        Element lineFreq = XmlUtilities.findChildElement(freqLineChild, "LineFreq");
        String freq = getFrequency(lineFreq);
        String freqUnit = getFrequencyUnit(lineFreq);
        freqLineCfg.setFrequency(new Frequency(Double.valueOf(freq), FrequencyUnit.stringTo(freqUnit)));
        freqLineCfg.setColor(getColor(document, XmlUtilities.findChildElement(freqLineChild, "Color")));
        freqLineCfg.setThickness(TraceThickness.convert(XmlUtilities.findChildElement(freqLineChild, "Thickness")
            .getTextContent()));
      }
    }
  }

  /**
   * Works like loadStates, with the same optional name after an equals sign. The slots are cleared
   * only when an OverviewStates section exists; without one, the saved overview states are kept.
   */
  private void loadOverviewStates(DecimatorModel decimatorModel, Document document) throws Exception
  {
    Element overviewStatesElement = XmlUtilities.findChildElement(document.getDocumentElement(), "OverviewStates");
    if (overviewStatesElement != null)
    {
      ArrayList<Element> statesList = XmlUtilities.getChildElements(overviewStatesElement, "OverviewState");
      // The first eight overview state slots are cleared before refilling, so entries absent from
      // the file are dropped.
      for (int i = 0; i < 8; ++i)
        decimatorModel.getOverviewStateModel().clear(i);
      for (Element stateChild : statesList)
      {
        Element id = XmlUtilities.findChildElement(stateChild, "Id");
        int stateIndex = 0;
        String idText = id.getTextContent();
        // "2=Wideband" gives slot index 1 and saves the name "Wideband"; a bare "2" gives index 1
        // with no name.
        if (idText.contains("="))
        {
          stateIndex = Integer.valueOf(idText.substring(0, idText.indexOf("="))) - 1;
          String stateName = idText.substring(idText.indexOf("=") + 1);
          decimatorModel.getOverviewStateModel().saveName(stateIndex, stateName);
        }
        else
          stateIndex = Integer.valueOf(idText) - 1;
        ArrayList<Setting> settings = getSettings(document, stateChild, true);
        Settings state = new Settings();
        state.setSettings(settings, false);
        decimatorModel.getOverviewStateModel().save(stateIndex, state);
      }
    }
  }

  /**
   * Compares only the major and minor parts. A file version of 2.2.7 passes, 2.3.0 throws "Version
   * mismatch", and a version with two or fewer dot-separated parts, such as 2.2, skips the check
   * entirely.
   */
  private void verifyVersion(Document document) throws Exception
  {
    // Ensure the file version matches the expected version.
    String version = XmlUtilities.findChildElement(document.getDocumentElement(), "Version").getTextContent();
    // split takes a regular expression, so the dot has to be escaped. An unescaped dot would match
    // every character and return no parts.
    String[] verParts = version.split("\\.");
    if (verParts.length > 2)
    {
      version = verParts[0] + "." + verParts[1];
      // Expected project file version
      String fileVersion = "2.2.0";
      // The expected version string is split the same way and trimmed to major.minor, so a change
      // to its patch number has no effect on which files are accepted.
      verParts = fileVersion.split("\\.");
      if (verParts.length > 2)
      {
        // Use only to Major.Minor version numbers.
        fileVersion = verParts[0] + "." + verParts[1];
        if (!version.equalsIgnoreCase(fileVersion))
          throw new Exception("Version mismatch. File version: " + version + ".  Expected version: " + fileVersion);
      }
    }
  }

  /**
   * Returns nothing; it only throws. The device's switch count found here is also used as the
   * bound for both port checks.
   */
  private void verifySwitchCountsAndSwitchPorts(Document document, DecimatorModel decimatorModel) throws Exception
  {
    int switchCount = verifySwitchCount(document, decimatorModel);
    verifySwitchPort(document, switchCount, "SwitchPort");
    verifySwitchPort(document, switchCount, "CrossPolSwitchPort");
  }

  /**
   * Checks every element of the given name that XmlUtilities.getChildElements returns for the
   * document root. A null list means there is nothing to check.
   */
  private void verifySwitchPort(Document document, int switchCount, String elementName) throws Exception
  {
    ArrayList<Element> switchPortChildren = XmlUtilities.getChildElements(document.getDocumentElement(), elementName);
    if (switchPortChildren != null)
    {
      for (int i = 0; i < switchPortChildren.size(); ++i)
      {
        Element switchPortChild = switchPortChildren.get(i);
        // The text is trimmed before parsing, so whitespace around the number is accepted;
        // non-numeric text throws NumberFormatException.
        int switchPort = Integer.valueOf(switchPortChild.getTextContent().trim());
        // The allowed range depends on the switch count. With count 0, any port must be 0. With
        // count 1 and a CrossPolSwitchPort, 0 or 1 is allowed. Otherwise the port must lie between
        // 1 and the count. For example, with count 4, SwitchPort 5 or 0 throws and 3 passes.
        if (switchCount == 0)
        {
          if (switchPort != 0)
            throw new Exception("Target Decimator contains " + switchCount
                + " switch(es).  \nProject file contains a " + elementName + " element with a value = " + switchPort
                + ".  \nSingle Port Decimators must have a " + elementName + " = 0." + "\nRejecting project file.");
        }
        else if (switchCount == 1 && elementName.equals("CrossPolSwitchPort"))
        {
          // With a single switch the CrossPolSwitchPort may be 0 or 1.
          if (switchPort != 0 && switchPort != 1)
            throw new Exception("Target Decimator contains " + switchCount
                + " switch(es).  \nProject file contains a " + elementName + " element with a value = " + switchPort
                + ".  \nSingle Port Decimators must have a " + elementName + " = 0 or 1."
                + "\nRejecting project file.");
        }
        else if (switchPort <= 0 || switchPort > switchCount)
          throw new Exception("Target Decimator contains " + switchCount + " switch(es).  \nProject file contains a "
              + elementName + " element with a value = " + switchPort + ".  \nProject file must contain a "
              + elementName + " between 1 and " + switchCount + " inclusive.");
      }
    }
  }

  /**
   * Reads the switch count from the device's actual settings in the model and requires every
   * SwitchCount element returned for the document root to equal it. A mismatch, such as a file
   * value of 2 on a device reporting 4, rejects the file.
   */
  private int verifySwitchCount(Document document, DecimatorModel decimatorModel) throws Exception
  {
    // The cast and getValue assume the actual settings hold a SWITCH_COUNT entry.
    int switchCount = ((SwitchCount) decimatorModel.getActualSettings().getSetting(SettingKey.SWITCH_COUNT)).getValue();
    ArrayList<Element> switchCountChildren = XmlUtilities.getChildElements(document.getDocumentElement(), "SwitchCount");
    if (switchCountChildren != null)
    {
      for (int i = 0; i < switchCountChildren.size(); ++i)
      {
        Element switchCountChild = switchCountChildren.get(i);
        int value = Integer.valueOf(switchCountChild.getTextContent().trim());
        if (value != switchCount)
          throw new Exception("Target Decimator contains " + switchCount + " switches.  \nProject file contains a "
              + "SwitchCount" + " element with a value = " + value + ".  \nThese must match.  " + "\nRejecting project file.");
      }
    }
    return switchCount;
  }

  /**
   * Builds one settings list from the child elements of parentElement, in a fixed order. Most
   * entries are required, and a missing one throws when its text is read. A few are optional and
   * are added only when present. CardId is read only when bIncludeCardId is true.
   */
  private ArrayList<Setting> getSettings(Document document, Element parentElement, boolean bIncludeCardId)
      throws Exception
  {
    ArrayList<Setting> ret = new ArrayList<Setting>();

    Element elm = XmlUtilities.findChildElement(parentElement, "Attenuation");
    // Numeric settings parse their text directly, and enumerated settings go through each type's
    // convert method. Either way, a bad value throws and aborts the whole read.
    ret.add(new Attenuation(Double.valueOf(elm.getTextContent())));

    elm = XmlUtilities.findChildElement(parentElement, "AutoAttenuation");
    ret.add(new AutoAttenuation(Boolean.valueOf(elm.getTextContent())));

    elm = XmlUtilities.findChildElement(parentElement, "AutoYaxis");
    ret.add(new AutoYaxis(Boolean.valueOf(elm.getTextContent())));

    elm = XmlUtilities.findChildElement(parentElement, "CaptureMode");
    ret.add(CaptureMode.convert(elm.getTextContent()));

    // CardId is a nested IpAddress and Port pair. Saved states, trace details and measurement
    // states include it; the desired-settings block does not.
    if (bIncludeCardId)
    {
      elm = XmlUtilities.findChildElement(parentElement, "CardId");
      Element nestedElement = XmlUtilities.findChildElement(elm, "IpAddress");
      String ipAddress = nestedElement.getTextContent();
      nestedElement = XmlUtilities.findChildElement(elm, "Port");
      int port = Integer.valueOf(nestedElement.getTextContent());
      ret.add(new CardId(ipAddress, port));
    }

    // Each frequency-type setting is stored as a Freq value plus a Units string, for example 1450
    // and MHz; FrequencyUnit.stringTo maps the unit text.
    elm = XmlUtilities.findChildElement(parentElement, "CenterFrequency");
    String cf = getFrequency(elm);
    String cfUnit = getFrequencyUnit(elm);
    ret.add(new CenterFrequency(Double.valueOf(cf), FrequencyUnit.stringTo(cfUnit)));

    elm = XmlUtilities.findChildElement(parentElement, "ColorScheme");
    ret.add(ColorScheme.convert(elm.getTextContent()));

    elm = XmlUtilities.findChildElement(parentElement, "ConnectionTimeout");
    // ConnectionTimeout is always added: the no-argument default when the element is absent, or
    // the parsed value when it is present.
    ConnectionTimeout connectionTimeout = new ConnectionTimeout();
    // ConnectionTimeout is optional; use the default if it is absent.
    if (elm != null)
      connectionTimeout = new ConnectionTimeout(Integer.parseInt(elm.getTextContent()));
    ret.add(connectionTimeout);

    elm = XmlUtilities.findChildElement(parentElement, "DataFormat");
    ret.add(DataFormat.convert(elm.getTextContent()));

    elm = XmlUtilities.findChildElement(parentElement, "DbPerDiv");
    ret.add(new DbPerDiv(Double.valueOf(elm.getTextContent())));

    elm = XmlUtilities.findChildElement(parentElement, "DetectorMode");
    ret.add(DetectorMode.convert(elm.getTextContent()));

    elm = XmlUtilities.findChildElement(parentElement, "FftLength");
    ret.add(new FftLength(Integer.parseInt(elm.getTextContent())));

    elm = XmlUtilities.findChildElement(parentElement, "FftOverlap");
    ret.add(new FftOverlap(Double.parseDouble(elm.getTextContent())));

    elm = XmlUtilities.findChildElement(parentElement, "FftWindow");
    ret.add(FftWindow.convert(elm.getTextContent()));

    elm = XmlUtilities.findChildElement(parentElement, "HoldMode");
    ret.add(HoldMode.convert(elm.getTextContent()));

    elm = XmlUtilities.findChildElement(parentElement, "MaxCenterFrequency");
    String maxFreq = getFrequency(elm);
    String maxFreqUnit = getFrequencyUnit(elm);
    ret.add(new MaxCenterFrequency(Double.valueOf(maxFreq), FrequencyUnit.stringTo(maxFreqUnit)));

    elm = XmlUtilities.findChildElement(parentElement, "MaxDecimatorSpan");
    String maxDecimatorSpan = getFrequency(elm);
    String maxDecimatorSpanUnit = getFrequencyUnit(elm);
    ret.add(new MaxDecimatorSpan(Double.valueOf(maxDecimatorSpan), FrequencyUnit.stringTo(maxDecimatorSpanUnit)));

    elm = XmlUtilities.findChildElement(parentElement, "MaxSpan");
    String maxSpan = getFrequency(elm);
    String maxSpanUnit = getFrequencyUnit(elm);
    ret.add(new MaxSpan(Double.valueOf(maxSpan), FrequencyUnit.stringTo(maxSpanUnit)));

    elm = XmlUtilities.findChildElement(parentElement, "MinCenterFrequency");
    String minFreq = getFrequency(elm);
    String minFreqUnit = getFrequencyUnit(elm);
    ret.add(new MinCenterFrequency(Double.valueOf(minFreq), FrequencyUnit.stringTo(minFreqUnit)));

    elm = XmlUtilities.findChildElement(parentElement, "MinSpan");
    String minSpan = getFrequency(elm);
    String minSpanUnit = getFrequencyUnit(elm);
    ret.add(new MinSpan(Double.valueOf(minSpan), FrequencyUnit.stringTo(minSpanUnit)));

    elm = XmlUtilities.findChildElement(parentElement, "NumAverages");
    ret.add(new NumAverages(Integer.parseInt(elm.getTextContent())));

    elm = XmlUtilities.findChildElement(parentElement, "Optimization");
    ret.add(Optimization.convert(elm.getTextContent()));

    elm = XmlUtilities.findChildElement(parentElement, "OverviewMode");
    // OverviewMode, Ratio, RbwMode, SessionName, CrossPolPeakMarkerMode, Vbw, VbwMode and
    // VirtualKeyboardMode are optional. When absent, they are simply missing from the returned
    // list rather than given defaults.
    if (elm != null)
      ret.add(OverviewMode.convert(elm.getTextContent()));

    elm = XmlUtilities.findChildElement(parentElement, "Ratio");
    if (elm != null)
      ret.add(new Ratio(Integer.parseInt(elm.getTextContent())));

    elm = XmlUtilities.findChildElement(parentElement, "Rbw");
    String rbw = getFrequency(elm);
    String rbwUnit = getFrequencyUnit(elm);
    ret.add(new Rbw(Double.valueOf(rbw), FrequencyUnit.stringTo(rbwUnit)));

    elm = XmlUtilities.findChildElement(parentElement, "RbwMode");
    if (elm != null)
      ret.add(RbwMode.convert(elm.getTextContent()));

    elm = XmlUtilities.findChildElement(parentElement, "ReferenceLevel");
    ret.add(new ReferenceLevel(Double.parseDouble(elm.getTextContent())));

    elm = XmlUtilities.findChildElement(parentElement, "ReferenceSelect");
    ret.add(ReferenceSelect.convert(elm.getTextContent()));

    elm = XmlUtilities.findChildElement(parentElement, "SessionName");
    if (elm != null)
      ret.add(new SessionName(elm.getTextContent()));

    elm = XmlUtilities.findChildElement(parentElement, "Span");
    String pushSpan = getFrequency(elm);
    String pushSpanUnit = getFrequencyUnit(elm);
    ret.add(new Span(Double.valueOf(pushSpan), FrequencyUnit.stringTo(pushSpanUnit)));

    elm = XmlUtilities.findChildElement(parentElement, "SpectralInversion");
    ret.add(SpectralInversion.convert(elm.getTextContent()));

    // SwitchCount, SwitchPort and CrossPolSwitchPort are required in every settings block. Their
    // values are parsed as stored, without trimming.
    elm = XmlUtilities.findChildElement(parentElement, "SwitchCount");
    ret.add(new SwitchCount(Integer.parseInt(elm.getTextContent())));

    elm = XmlUtilities.findChildElement(parentElement, "SwitchPort");
    ret.add(new SwitchPort(Integer.parseInt(elm.getTextContent())));

    elm = XmlUtilities.findChildElement(parentElement, "CrossPolSwitchPort");
    ret.add(new CrossPolSwitchPort(Integer.parseInt(elm.getTextContent())));

    elm = XmlUtilities.findChildElement(parentElement, "CrossPolMode");
    // Unlike the other enumerated settings, the converted cross-pol value is wrapped in a new
    // CrossPolMode before it is added.
    ret.add(new CrossPolMode(CrossPolMode.convert(elm.getTextContent())));

    elm = XmlUtilities.findChildElement(parentElement, "CrossPolPeakMarkerMode");
    if (elm != null)
    {
      ret.add(CrossPolPeakMarkerMode.convert(elm.getTextContent()));
    }

    elm = XmlUtilities.findChildElement(parentElement, "Vbw");
    if (elm != null)
    {
      String vbw = getFrequency(elm);
      String vbwUnit = getFrequencyUnit(elm);
      ret.add(new Vbw(Double.valueOf(vbw), FrequencyUnit.stringTo(vbwUnit)));
    }
    elm = XmlUtilities.findChildElement(parentElement, "VbwMode");
    if (elm != null)
    {
      ret.add(VbwMode.convert(elm.getTextContent()));
    }
    elm = XmlUtilities.findChildElement(parentElement, "VirtualKeyboardMode");
    if (elm != null)
    {
      ret.add(VirtualKeyboardMode.convert(elm.getTextContent()));
    }
    // The list holds each setting at most once. Its order follows the reads above, not the order
    // of the elements in the file.
    return ret;
  }

  /**
   * Returns the text of the Freq child of a frequency element, unparsed. The caller pairs it with
   * getFrequencyUnit and converts both.
   */
  private String getFrequency(Element parentElement)
  {
    Element nestedElement = XmlUtilities.findChildElement(parentElement, "Freq");
    return nestedElement.getTextContent();
  }

  /**
   * Returns the raw text of the Units child; FrequencyUnit.stringTo turns it into a unit at the
   * call sites.
   */
  private String getFrequencyUnit(Element parentElement)
  {
    Element nestedElement = XmlUtilities.findChildElement(parentElement, "Units");
    return nestedElement.getTextContent();
  }

  /**
   * Empty, like the other callbacks apart from traceRxd: the opener only needs to know when a
   * trace arrives while capture is being stopped.
   */
  @Override
  public void connectionLost(String message)
  {
  }

  @Override
  public void connected()
  {
  }

  @Override
  public void settingsRxd(List<Setting> settings)
  {
  }

  /**
   * Releases ensureStopped's wait on the first trace received while this object is registered.
   * Further countDown calls on a latch already at zero have no effect.
   */
  @Override
  public void traceRxd(Trace trace)
  {
    // The latch is null until ensureStopped creates it, so a trace delivered between registration
    // and latch creation is ignored.
    if (_countdownLatch != null)
      _countdownLatch.countDown();
  }

  @Override
  public void iqDataRxd(IqData iqData)
  {
  }

  @Override
  public void rxError(String message)
  {
  }

  @Override
  public void traceAcquisitionTimedOut()
  {
  }

  @Override
  public void traceBeingAcquired(long elapsedMs)
  {
  }

  @Override
  public void locked(String ipAddress)
  {
  }

  @Override
  public void unlocked()
  {
  }

  @Override
  public void licensedFeaturesRxd()
  {
  }
}

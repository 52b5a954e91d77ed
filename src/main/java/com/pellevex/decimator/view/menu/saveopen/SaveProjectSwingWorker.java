/*
 * Saves the application's models as an indented XML project file the user picks in a save dialog.
 * uiBefore shows the dialog on the calling thread and builds the whole DOM there with makeDoc. It
 * stores the parent, file and document in fields and only then starts the worker, so the
 * background step only serializes a finished tree. makeDoc hangs one section per model under a
 * Decimator root, and helper methods fill each section; createSettings, createFrequency,
 * createColor and createTracePoint are shared by several sections, so changing one alters every
 * place it writes. doInBackground passes the tree to writeDocument, which returns a transform
 * failure as a value, and done shows that failure in an error dialog.
 */
package com.pellevex.decimator.view.menu.saveopen;

import com.pellevex.decimator.controller.carriermonitor.email.AesEncryptDecrypt;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.CarrierMonitorModel;
import com.pellevex.decimator.model.carriermonitor.carrierwatch.CarrierWatchModel;
import com.pellevex.decimator.model.carriermonitor.email.AuthenticationStyle;
import com.pellevex.decimator.model.carriermonitor.email.EmailModel;
import com.pellevex.decimator.model.carriermonitor.email.From;
import com.pellevex.decimator.model.carriermonitor.email.MailAuthentication;
import com.pellevex.decimator.model.carriermonitor.email.MailServer;
import com.pellevex.decimator.model.carriermonitor.email.Recipient;
import com.pellevex.decimator.model.carriermonitor.measurement.Measurement;
import com.pellevex.decimator.model.carriermonitor.measurement.MeasurementModel;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.Analysis;
import com.pellevex.decimator.model.carriermonitor.measurement.analysis.AnalysisParameter;
import com.pellevex.decimator.model.carriermonitor.snmp.SnmpModel;
import com.pellevex.decimator.model.carriermonitor.snmp.TrapDestination;
import com.pellevex.decimator.model.frequencyline.FrequencyLineCfg;
import com.pellevex.decimator.model.frequencyline.FrequencyLineModel;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerModel;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.marker.MarkerTrace;
import com.pellevex.decimator.model.refline.RefLineCfg;
import com.pellevex.decimator.model.refline.RefLineModel;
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
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.model.settings.Settings;
import com.pellevex.decimator.model.settings.Span;
import com.pellevex.decimator.model.settings.SpectralInversion;
import com.pellevex.decimator.model.settings.SwitchCount;
import com.pellevex.decimator.model.settings.SwitchPort;
import com.pellevex.decimator.model.settings.Vbw;
import com.pellevex.decimator.model.settings.VbwMode;
import com.pellevex.decimator.model.settings.VirtualKeyboardMode;
import com.pellevex.decimator.model.state.StateModel;
import com.pellevex.decimator.model.trace.ActiveTraceModel;
import com.pellevex.decimator.model.trace.Trace;
import com.pellevex.decimator.model.trace.TraceMemoryModel;
import com.pellevex.decimator.model.trace.TraceModel;
import com.pellevex.decimator.model.trace.TracePoint;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.Power;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Worker whose result is the exception caught while writing the file, or null when no transformer
 * error was caught. Each instance holds the state of one save, and a SwingWorker runs only once,
 * so every save needs a new worker.
 */
public class SaveProjectSwingWorker extends SwingWorker<Exception, Exception> {

   /**
    * Component the dialogs are centered on; set in uiBefore and read again in done for the failure
    * message.
    */
   private Component _parent;

   /**
    * Target file as returned by the filter's approve step; it is only used once the user has
    * confirmed and approve has returned non-null.
    */
   private File _file;

   /**
    * Tree built from the model before execute; doInBackground reads only this field and _file,
    * never the live models.
    */
   private Document _doc;

   /**
    * Entry point: shows the save dialog with the XML filter, then builds and writes the document.
    * Nothing happens if the user does not approve the dialog or either file check yields null. Any
    * exception from makeDoc is shown at once in an error dialog and execute is never reached, so
    * no background write starts with a partial tree.
    */
   public void uiBefore(Component parent, DecimatorModel decimatorModel, JFileChooser fileChooser) {
      _parent = parent;

      fileChooser.setDialogTitle("Save Project");
      XmlFileFilter xffilter = new XmlFileFilter();
      fileChooser.setFileFilter(xffilter);
      // Only APPROVE_OPTION goes on; cancel and error returns leave the method without a message.
      if (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
         _file = fileChooser.getSelectedFile();
         if (_file != null) {
            // The file written is whatever approve returns; a null return ends the save with no
            // message from this method.
            _file = xffilter.approve(_file, parent);
            if (_file != null) {
               try {
                  // The document must exist before execute, because doInBackground uses _doc
                  // without a null check; building it here also keeps all model reads on the
                  // calling thread.
                  _doc = makeDoc(decimatorModel);
                  // Starts the background write; done later runs on the event thread and reads the
                  // returned exception.
                  this.execute();
               } catch (Exception ex) {
                  // Build failures, including any thrown out of createCarrierMonitor, are reported
                  // here with the exception's message.
                  JOptionPane.showMessageDialog(_parent, "Failed to save.\nReason: " + ex.getMessage(), "Error",
                           JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      }
   }

   @Override
   protected Exception doInBackground() {
      Exception result = null;
      // Passing null in means writeDocument returns null when the transform succeeds.
      result = writeDocument(result, _doc, _file);
      return result;
   }

   /**
    * Serializes doc to file with indentation and returns either the incoming result or the caught
    * failure. When nothing fails, result comes back exactly as passed, so a caller passing a
    * non-null value gets it back even after a successful write. The three catches cover
    * transformer configuration, factory configuration and transform errors; other throwables are
    * not caught here and reach the caller.
    */
   public static Exception writeDocument(Exception result, Document doc, File file) {
      // write the content into xml file
      DOMSource source = new DOMSource(doc);
      // A StreamResult built from a File lets the transformer open and write the file itself.
      StreamResult streamResult = new StreamResult(file);
      Transformer transformer;
      try {
         transformer = TransformerFactory.newInstance().newTransformer();
         // INDENT yes turns on line breaks and nesting; the next property, in the xml.apache.org
         // xslt namespace, sets the indent width to three spaces per level.
         transformer.setOutputProperty(OutputKeys.INDENT, "yes");
         transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
         transformer.transform(source, streamResult);
      } catch (TransformerConfigurationException e) {
         result = e;
      } catch (TransformerFactoryConfigurationError e) {
         // The factory problem is an Error, not an Exception, so the exception it wraps is stored
         // instead, keeping the Exception result type.
         result = e.getException();
      } catch (TransformerException e) {
         result = e;
      }
      return result;
   }

   @Override
   protected void done() {
      try {
         // done runs only after the background work has finished, so get returns at once; anything
         // get throws, including a wrapped throwable from doInBackground, falls into the empty
         // catch below and shows no dialog.
         Exception result = this.get();
         if (result != null) {
            JOptionPane.showMessageDialog(_parent, "Failed to save.\nReason: " + result.getMessage(), "Error",
                     JOptionPane.ERROR_MESSAGE);
         }
      } catch (Exception ex) {
         // don't care...best effort.
      }
   }

   /**
    * Builds the complete project tree from decimatorModel. Sections are appended under the root in
    * a fixed order: Version, DesiredSettings, Traces, Markers, States, CarrierMonitor, RefLines,
    * FreqLines, OverviewStates. Each create method receives its section element already attached
    * and only adds children to it. Exception is declared because createCarrierMonitor declares it,
    * and any failure aborts the build with no document returned.
    */
   public static Document makeDoc(DecimatorModel decimatorModel) throws Exception {
      // A fresh empty DOM; elements are created with plain names and no namespaces.
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

      // The single root element; every section below is a direct child of it.
      Node decimator = doc.createElement("Decimator");
      doc.appendChild(decimator);

      Node version = doc.createElement("Version");
      decimator.appendChild(version);
      // Fixed version text written into every file, regardless of the model.
      version.appendChild(doc.createTextNode("2.2.0"));

      Element desiredSettings = doc.createElement("DesiredSettings");
      decimator.appendChild(desiredSettings);
      // Only the desired settings go here; the same createSettings layout is reused for trace
      // details, states, overview states and measurement states.
      createSettings(decimatorModel.getDesiredSettings(), doc, desiredSettings);

      Element traces = doc.createElement("Traces");
      decimator.appendChild(traces);
      createTraces(decimatorModel, doc, traces);

      Element markers = doc.createElement("Markers");
      decimator.appendChild(markers);
      createMarkers(decimatorModel, doc, markers);

      Element states = doc.createElement("States");
      decimator.appendChild(states);
      createStates(decimatorModel, doc, states);

      Element carrierMonitor = doc.createElement("CarrierMonitor");
      decimator.appendChild(carrierMonitor);
      createCarrierMonitor(decimatorModel, doc, carrierMonitor);

      Element refLines = doc.createElement("RefLines");
      decimator.appendChild(refLines);
      createRefLines(decimatorModel, doc, refLines);

      Element freqLines = doc.createElement("FreqLines");
      decimator.appendChild(freqLines);
      createFreqLines(decimatorModel, doc, freqLines);

      Element overviewStates = doc.createElement("OverviewStates");
      decimator.appendChild(overviewStates);
      createOverviewStates(decimatorModel, doc, overviewStates);

      return doc;
   }

   /**
    * Writes one child per setting under e, in alphabetical order of tag name. Each value is looked
    * up by its SettingKey and cast to its concrete class, so a key holding an object of another
    * class throws ClassCastException and aborts the whole makeDoc. No key is optional: a null
    * setting fails with NullPointerException at its toString or getter call.
    */
   private static void createSettings(Settings settings, Document doc, Node e) {
      Node temp;

      temp = doc.createElement("Attenuation");
      // Most plain settings are written with toString, so the saved text is whatever that type's
      // toString produces.
      temp.appendChild(doc.createTextNode(((Attenuation)settings.getSetting(SettingKey.ATTENUATION)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("AutoAttenuation");
      temp.appendChild(doc.createTextNode(((AutoAttenuation)settings.getSetting(SettingKey.AUTO_ATTENUATION)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("AutoYaxis");
      temp.appendChild(doc.createTextNode(((AutoYaxis)settings.getSetting(SettingKey.AUTO_YAXIS)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("CaptureMode");
      temp.appendChild(doc.createTextNode(((CaptureMode)settings.getSetting(SettingKey.CAPTURE_MODE)).toString()));
      e.appendChild(temp);

      // CardId is the one compound setting here; it gets nested IpAddress and Port children
      // instead of a single text node.
      CardId cardId = (CardId)settings.getSetting(SettingKey.CARD_ID);
      Node cardIdNode = doc.createElement("CardId");
      e.appendChild(cardIdNode);

      temp = doc.createElement("IpAddress");
      temp.appendChild(doc.createTextNode(cardId.getIpAddress()));
      cardIdNode.appendChild(temp);

      temp = doc.createElement("Port");
      // The port is numeric and is turned into text with String.valueOf.
      temp.appendChild(doc.createTextNode(String.valueOf(cardId.getPort())));
      cardIdNode.appendChild(temp);

      // Frequency-valued settings go through createFrequency and get a Freq and Units pair rather
      // than one text node.
      createFrequency(doc, e, "CenterFrequency", (CenterFrequency)settings.getSetting(SettingKey.CENTER_FREQUENCY));

      temp = doc.createElement("ColorScheme");
      temp.appendChild(doc.createTextNode(((ColorScheme)settings.getSetting(SettingKey.COLOR_SCHEME)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("ConnectionTimeout");
      temp.appendChild(doc.createTextNode(((ConnectionTimeout)settings.getSetting(SettingKey.CONNECTION_TIMEOUT)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("CrossPolMode");
      temp.appendChild(doc.createTextNode(((CrossPolMode)settings.getSetting(SettingKey.CROSS_POL_MODE)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("CrossPolPeakMarkerMode");
      temp.appendChild(doc.createTextNode(((CrossPolPeakMarkerMode)settings.getSetting(SettingKey.CROSS_POL_PEAK_MARKER_MODE)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("CrossPolSwitchPort");
      temp.appendChild(doc.createTextNode(((CrossPolSwitchPort)settings.getSetting(SettingKey.CROSS_POL_SWITCH_PORT)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("DataFormat");
      temp.appendChild(doc.createTextNode(((DataFormat)settings.getSetting(SettingKey.DATA_FORMAT)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("DbPerDiv");
      temp.appendChild(doc.createTextNode(((DbPerDiv)settings.getSetting(SettingKey.DB_PER_DIV)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("DetectorMode");
      temp.appendChild(doc.createTextNode(((DetectorMode)settings.getSetting(SettingKey.DETECTOR_MODE)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("FftLength");
      temp.appendChild(doc.createTextNode(((FftLength)settings.getSetting(SettingKey.FFT_LENGTH)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("FftOverlap");
      temp.appendChild(doc.createTextNode(((FftOverlap)settings.getSetting(SettingKey.FFT_OVERLAP)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("FftWindow");
      temp.appendChild(doc.createTextNode(((FftWindow)settings.getSetting(SettingKey.FFT_WINDOW)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("HoldMode");
      temp.appendChild(doc.createTextNode(((HoldMode)settings.getSetting(SettingKey.HOLD_MODE)).toString()));
      e.appendChild(temp);

      // These five limits share the Freq and Units layout used for CenterFrequency.
      createFrequency(doc, e, "MaxCenterFrequency", (MaxCenterFrequency)settings.getSetting(SettingKey.MAX_CENTER_FREQUENCY));

      createFrequency(doc, e, "MaxDecimatorSpan", (MaxDecimatorSpan)settings.getSetting(SettingKey.MAX_DECIMATOR_SPAN));

      createFrequency(doc, e, "MaxSpan", (MaxSpan)settings.getSetting(SettingKey.MAX_SPAN));

      createFrequency(doc, e, "MinCenterFrequency", (MinCenterFrequency)settings.getSetting(SettingKey.MIN_CENTER_FREQUENCY));

      createFrequency(doc, e, "MinSpan", (MinSpan)settings.getSetting(SettingKey.MIN_SPAN));

      temp = doc.createElement("NumAverages");
      temp.appendChild(doc.createTextNode(((NumAverages)settings.getSetting(SettingKey.NUM_AVERAGES)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("Optimization");
      temp.appendChild(doc.createTextNode(((Optimization)settings.getSetting(SettingKey.OPTIMIZATION)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("OverviewMode");
      temp.appendChild(doc.createTextNode(((OverviewMode)settings.getSetting(SettingKey.OVERVIEW_MODE)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("Ratio");
      temp.appendChild(doc.createTextNode(((Ratio)settings.getSetting(SettingKey.RATIO)).toString()));
      e.appendChild(temp);

      createFrequency(doc, e, "Rbw", (Rbw)settings.getSetting(SettingKey.RBW));

      temp = doc.createElement("RbwMode");
      temp.appendChild(doc.createTextNode(String.valueOf(((RbwMode)settings.getSetting(SettingKey.RBW_MODE)).toString())));
      e.appendChild(temp);

      temp = doc.createElement("ReferenceLevel");
      // ReferenceLevel is written from getValue rather than toString, so the tag holds
      // String.valueOf of that value.
      temp.appendChild(doc.createTextNode(String.valueOf(((ReferenceLevel)settings.getSetting(SettingKey.REF_LEVEL)).getValue())));
      e.appendChild(temp);

      temp = doc.createElement("ReferenceSelect");
      temp.appendChild(doc.createTextNode(String.valueOf(((ReferenceSelect)settings.getSetting(SettingKey.REFERENCE_SELECT)).toString())));
      e.appendChild(temp);

      temp = doc.createElement("SessionName");
      // SessionName writes its getValue string directly as the text.
      temp.appendChild(doc.createTextNode(((SessionName)settings.getSetting(SettingKey.SESSION_NAME)).getValue()));
      e.appendChild(temp);

      createFrequency(doc, e, "Span", (Span)settings.getSetting(SettingKey.SPAN));

      temp = doc.createElement("SpectralInversion");
      temp.appendChild(doc.createTextNode(((SpectralInversion)settings.getSetting(SettingKey.SPECTRAL_INVERSION)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("SwitchCount");
      temp.appendChild(doc.createTextNode(((SwitchCount)settings.getSetting(SettingKey.SWITCH_COUNT)).toString()));
      e.appendChild(temp);

      temp = doc.createElement("SwitchPort");
      temp.appendChild(doc.createTextNode(((SwitchPort)settings.getSetting(SettingKey.SWITCH_PORT)).toString()));
      e.appendChild(temp);

      createFrequency(doc, e, "Vbw", (Vbw)settings.getSetting(SettingKey.VBW));

      temp = doc.createElement("VbwMode");
      temp.appendChild(doc.createTextNode(String.valueOf(((VbwMode)settings.getSetting(SettingKey.VBW_MODE)).toString())));
      e.appendChild(temp);

      temp = doc.createElement("VirtualKeyboardMode");
      temp.appendChild(doc.createTextNode(String.valueOf(((VirtualKeyboardMode)settings.getSetting(SettingKey.VIRTUAL_KEYBOARD_MODE)).toString())));
      e.appendChild(temp);
   }

   /**
    * Writes a named element with two children: Freq, the value expressed in the frequency's own
    * unit, and Units, the text of that unit. Reading the value through getFrequencyUnit keeps the
    * pair consistent: a frequency held as 2.5 in some unit is saved as Freq 2.5 plus that unit,
    * not converted to hertz. The element is attached to e only after both children are added.
    */
   private static void createFrequency(Document doc, Node e, String elementName, Frequency freq) {
      Node parent = doc.createElement(elementName);

      Node temp;

      temp = doc.createElement("Freq");
      temp.appendChild(doc.createTextNode(String.valueOf(freq.getValue(freq.getFrequencyUnit()))));
      parent.appendChild(temp);

      temp = doc.createElement("Units");
      temp.appendChild(doc.createTextNode(String.valueOf(freq.getFrequencyUnit())));
      parent.appendChild(temp);

      e.appendChild(parent);
   }

   /**
    * Writes the active trace's display settings, then one Trace element per memory slot 0 to 3
    * that holds trace data. The active trace gets only Visible, Color and Thickness, with no
    * points or settings. A slot whose getTrace returns null produces no element, so the Id values
    * in the file can skip numbers.
    */
   private static void createTraces(DecimatorModel decimatorModel, Document doc, Node n) {
      Node temp;

      TraceModel traceModel = decimatorModel.getTraceModel();

      ActiveTraceModel activeTraceModel = traceModel.getActiveTraceModel();

      Node activeTrace = doc.createElement("ActiveTrace");
      n.appendChild(activeTrace);

      temp = doc.createElement("Visible");
      temp.appendChild(doc.createTextNode(activeTraceModel.getVisible().toString()));
      activeTrace.appendChild(temp);

      createColor(doc, activeTrace, activeTraceModel.getColor());

      temp = doc.createElement("Thickness");
      temp.appendChild(doc.createTextNode(activeTraceModel.getThickness().toString()));
      activeTrace.appendChild(temp);

      // Four memory slots are scanned; the bound is fixed here rather than read from the model.
      for (int traceId = 0; traceId < 4; ++traceId) {
         TraceMemoryModel traceMemoryModel = traceModel.getTraceMemoryModel(traceId);
         Trace trace = traceMemoryModel.getTrace();
         if (trace != null) {
            Node traceNode = doc.createElement("Trace");
            n.appendChild(traceNode);

            temp = doc.createElement("Id");
            // Slot indexes are stored one-based: slot 0 is written as Id 1 and slot 3 as Id 4.
            temp.appendChild(doc.createTextNode(String.valueOf(traceId + 1)));
            traceNode.appendChild(temp);

            temp = doc.createElement("Visible");
            temp.appendChild(doc.createTextNode(traceMemoryModel.getVisible().toString()));
            traceNode.appendChild(temp);

            createColor(doc, traceNode, traceMemoryModel.getColor());

            temp = doc.createElement("Thickness");
            temp.appendChild(doc.createTextNode(traceMemoryModel.getThickness().toString()));
            traceNode.appendChild(temp);

            temp = doc.createElement("FreqRendering");
            temp.appendChild(doc.createTextNode(traceMemoryModel.getFrequencyRendering().toString()));
            traceNode.appendChild(temp);

            temp = doc.createElement("AmplRendering");
            temp.appendChild(doc.createTextNode(traceMemoryModel.getAmplitudeRendering().toString()));
            traceNode.appendChild(temp);

            Element detailsNode = doc.createElement("Details");
            traceNode.appendChild(detailsNode);

            Settings traceSettings = traceMemoryModel.getSettings();
            // The settings kept with the trace are nested under Details in the same layout as
            // DesiredSettings.
            createSettings(traceSettings, doc, detailsNode);

            Element tracePointsNode = doc.createElement("TracePoints");
            traceNode.appendChild(tracePointsNode);

            // Points are written in list order; a trace with no points still gets an empty
            // TracePoints element.
            List<TracePoint> tracePoints = trace.getTracePointListCopy();
            for (TracePoint tracePoint : tracePoints) {
               createTracePoint("TracePoint", doc, tracePointsNode, tracePoint);
            }
         }
      }
   }

   /**
    * Writes one point as an element named by the caller, with Freq in hertz and Power as its
    * toString text. Unlike createFrequency no unit is stored, because the frequency is always read
    * through getValueHz. The caller-supplied name lets one layout serve trace points, marker
    * points and marker reference points.
    */
   private static void createTracePoint(String tracePointElementName, Document doc, Node n, TracePoint tracePoint) {
      Node tracePointNode = doc.createElement(tracePointElementName);
      n.appendChild(tracePointNode);

      Node temp;

      temp = doc.createElement("Freq");
      temp.appendChild(doc.createTextNode(String.valueOf(tracePoint.getFrequency().getValueHz())));
      tracePointNode.appendChild(temp);

      temp = doc.createElement("Power");
      temp.appendChild(doc.createTextNode(tracePoint.getPower().toString()));
      tracePointNode.appendChild(temp);
   }

   /**
    * Writes each of the five marker slots whose style is not OFF, with one-based Ids 1 to 5. Every
    * written marker has style, shape, color, trace, frequency in hertz and its TracePoint.
    * ReferenceFrequency and ReferenceTracePoint are added only when the reference frequency is
    * non-null, and BandPower only when that reference exists and the style is DELTA.
    */
   private static void createMarkers(DecimatorModel decimatorModel, Document doc, Node n) {
      Node temp;

      MarkerModel markerModel = decimatorModel.getMarkerModel();

      for (int markerId = 0; markerId < 5; ++markerId) {
         MarkerMemoryModel markerMemoryModel = markerModel.getMarkerMemoryModel(markerId);
         MarkerTrace markerTrace = markerMemoryModel.getMarkerTrace();
         if (markerMemoryModel.getMarkerStyle() != MarkerStyle.OFF
                  && (markerTrace != MarkerTrace.CURRENT || markerTrace != MarkerTrace.CROSS_POL)) {
            Node markerNode = doc.createElement("Marker");
            n.appendChild(markerNode);

            temp = doc.createElement("Id");
            temp.appendChild(doc.createTextNode(String.valueOf(markerId + 1)));
            markerNode.appendChild(temp);

            temp = doc.createElement("MarkerStyle");
            // Style, shape and trace are saved as their toString text.
            temp.appendChild(doc.createTextNode(markerMemoryModel.getMarkerStyle().toString()));
            markerNode.appendChild(temp);

            temp = doc.createElement("MarkerShape");
            temp.appendChild(doc.createTextNode(markerMemoryModel.getMarkerShape().toString()));
            markerNode.appendChild(temp);

            createColor(doc, markerNode, markerMemoryModel.getColor());

            temp = doc.createElement("MarkerTrace");
            temp.appendChild(doc.createTextNode(markerTrace.toString()));
            markerNode.appendChild(temp);

            temp = doc.createElement("Frequency");
            temp.appendChild(doc.createTextNode(String.valueOf(markerMemoryModel.getFrequency().getValueHz())));
            markerNode.appendChild(temp);

            // The marker's trace point must be non-null here, since createTracePoint calls
            // getFrequency on it.
            createTracePoint("TracePoint", doc, markerNode, markerMemoryModel.getTracePoint());

            if (markerMemoryModel.getReferenceFrequency() != null) {
               temp = doc.createElement("ReferenceFrequency");
               temp.appendChild(doc.createTextNode(String.valueOf(markerMemoryModel.getReferenceFrequency().getValueHz())));
               markerNode.appendChild(temp);

               // The reference point is written without a check, so a set reference frequency
               // needs a non-null reference trace point.
               createTracePoint("ReferenceTracePoint", doc, markerNode, markerMemoryModel.getReferenceTracePoint());

               if (markerMemoryModel.getMarkerStyle() == MarkerStyle.DELTA) {
                  Node bandPower = doc.createElement("BandPower");
                  Power bp = markerMemoryModel.getBandPower();
                  // clamp an overflowed band power to the -1e8 floor
                  if (bp.getValue() < -1e8) {
                     bp = new Power(-1e8);
                  }
                  // A band power of -3e9 is saved as -1e8, while -5e7 passes through unchanged;
                  // only the local bp is replaced, and the model's own Power object is left alone.
                  bandPower.appendChild(doc.createTextNode(bp.toString()));
                  markerNode.appendChild(bandPower);
               }
            }
         }
      }
   }

   /**
    * Writes a Color element with Red, Green and Blue children, each 0 to 255 as returned by
    * java.awt.Color. Alpha is not written, and the caller must pass a non-null color.
    */
   private static void createColor(Document doc, Node n, Color color) {
      Node temp;

      Node colorNode = doc.createElement("Color");
      n.appendChild(colorNode);

      temp = doc.createElement("Red");
      temp.appendChild(doc.createTextNode(String.valueOf(color.getRed())));
      colorNode.appendChild(temp);

      temp = doc.createElement("Green");
      temp.appendChild(doc.createTextNode(String.valueOf(color.getGreen())));
      colorNode.appendChild(temp);

      temp = doc.createElement("Blue");
      temp.appendChild(doc.createTextNode(String.valueOf(color.getBlue())));
      colorNode.appendChild(temp);
   }

   /**
    * Writes the saved states in slots 0 to 9 that hold settings and skips empty slots. Each State
    * holds an Id followed directly by the settings children, with no wrapper element, unlike the
    * Details element used for traces.
    */
   private static void createStates(DecimatorModel decimatorModel, Document doc, Node n) {
      StateModel stateModel = decimatorModel.getStateModel();

      for (int stateIndex = 0; stateIndex < 10; ++stateIndex) {
         Settings settings = stateModel.getSettings(stateIndex);
         if (settings != null) {
            Node stateNode = doc.createElement("State");
            n.appendChild(stateNode);

            Node stateIdNode = doc.createElement("Id");

            String id = String.valueOf(stateIndex + 1);
            String name = stateModel.getStateName(stateIndex);
            if (name == null) {
               stateIdNode.appendChild(doc.createTextNode(id));
            } else {
               // A named state joins the one-based index and the name with '=', so slot 2 named
               // Home is written as 3=Home; an unnamed slot 2 writes just 3.
               stateIdNode.appendChild(doc.createTextNode(id + "=" + name));
            }
            stateNode.appendChild(stateIdNode);

            createSettings(settings, doc, stateNode);
         }
      }
   }

   /**
    * Writes the carrier monitor configuration: logging values, email settings, SNMP trap
    * destinations, default analysis parameters, each measurement with its analyses, settings and
    * notifications, and the carrier watch display values. The declared Exception lets failures
    * here pass through makeDoc, and in uiBefore they become an error dialog.
    */
   private static void createCarrierMonitor(DecimatorModel decimatorModel, Document doc, Node n) throws DOMException,
            Exception {
      Node temp;

      CarrierMonitorModel carrierMonitorModel = decimatorModel.getCarrierMonitorModel();

      /* Add measurement delay */
      temp = doc.createElement("MeasurementDelay");
      temp.appendChild(doc.createTextNode(String.valueOf(carrierMonitorModel.getMeasurementDelay())));
      n.appendChild(temp);

      /* Add log directory */
      temp = doc.createElement("LogDirectory");
      temp.appendChild(doc.createTextNode(String.valueOf(carrierMonitorModel.getLogDirectory())));
      n.appendChild(temp);

      /* Add log file lifespan */
      temp = doc.createElement("LogFileLifespan");
      temp.appendChild(doc.createTextNode(String.valueOf(carrierMonitorModel.getLogFileLifespan())));
      n.appendChild(temp);

      /* Add email config */
      Node email = doc.createElement("Email");
      n.appendChild(email);

      EmailModel emailModel = carrierMonitorModel.getEmailModel();

      /* Add master switch setting */
      temp = doc.createElement("MasterSwitch");
      // The email master switch is saved as true or false from isMasterSwitchEnabled.
      temp.appendChild(doc.createTextNode(String.valueOf(emailModel.isMasterSwitchEnabled())));
      email.appendChild(temp);

      /* Add mail server config */
      Node mailServer = doc.createElement("MailServer");
      email.appendChild(mailServer);

      MailServer emailServerModel = emailModel.getMailServer();

      temp = doc.createElement("Name");
      // The server name is written as text directly; the port is converted with String.valueOf.
      temp.appendChild(doc.createTextNode(emailServerModel.getName()));
      mailServer.appendChild(temp);

      temp = doc.createElement("Port");
      temp.appendChild(doc.createTextNode(String.valueOf(emailServerModel.getPort())));
      mailServer.appendChild(temp);

      /* Add mail server authentication config */
      MailAuthentication mailAuthentication = emailModel.getMailAuthentication();
      Node mailAuthenticationNode = doc.createElement("MailAuthentication");
      email.appendChild(mailAuthenticationNode);

      /* AuthenticationStyle */
      AuthenticationStyle authenticationStyle = mailAuthentication.getAuthenticationStyle();
      Node mailAuthenticationStyle = doc.createElement("MailAuthenticationStyle");
      mailAuthenticationStyle.appendChild(doc.createTextNode(authenticationStyle.toString()));
      mailAuthenticationNode.appendChild(mailAuthenticationStyle);

      /* SslUserName */
      Node sslUserName = doc.createElement("SslUserName");
      // User names are stored as plain text next to the passwords.
      sslUserName.appendChild(doc.createTextNode(mailAuthentication.getSslUsername()));
      mailAuthenticationNode.appendChild(sslUserName);

      /* SslPassword (Encrypted) */
      Node sslPassword = doc.createElement("SslPassword");
      // The password is passed through AesEncryptDecrypt.encrypt and only the returned string is
      // written; whatever encrypt throws propagates out of makeDoc.
      String sslPasswordEncrypted = AesEncryptDecrypt.encrypt(mailAuthentication.getSslPassword());
      sslPassword.appendChild(doc.createTextNode(sslPasswordEncrypted));
      mailAuthenticationNode.appendChild(sslPassword);

      /* TlsUserName */
      Node tlsUserName = doc.createElement("TlsUserName");
      tlsUserName.appendChild(doc.createTextNode(mailAuthentication.getTlsUsername()));
      mailAuthenticationNode.appendChild(tlsUserName);

      /* TlsPassword (Encrypted) */
      Node tlsPassword = doc.createElement("TlsPassword");
      // The TLS password is encrypted separately from the SSL one, by the same call.
      String tlsPasswordEncrypted = AesEncryptDecrypt.encrypt(mailAuthentication.getTlsPassword());
      tlsPassword.appendChild(doc.createTextNode(tlsPasswordEncrypted));
      mailAuthenticationNode.appendChild(tlsPassword);

      /* Add from config */
      From from = emailModel.getFrom();
      Node fromNode = doc.createElement("From");
      email.appendChild(fromNode);

      temp = doc.createElement("Email");
      temp.appendChild(doc.createTextNode(from.getEmail()));
      fromNode.appendChild(temp);
      temp = doc.createElement("Name");
      temp.appendChild(doc.createTextNode(from.getName()));
      fromNode.appendChild(temp);

      /* Add recipients config */
      ArrayList<Recipient> recipients = emailModel.getRecipients().getRecipients();
      Node emailRecipients = doc.createElement("Recipients");
      email.appendChild(emailRecipients);
      for (Recipient recipient : recipients) {
         Node emailRecipient = doc.createElement("Recipient");
         emailRecipients.appendChild(emailRecipient);

         /* Email */
         temp = doc.createElement("Email");
         temp.appendChild(doc.createTextNode(recipient.getEmailAddress()));
         emailRecipient.appendChild(temp);

         /* Name */
         temp = doc.createElement("Name");
         temp.appendChild(doc.createTextNode(recipient.getName()));
         emailRecipient.appendChild(temp);

         /* RecipientStyle */
         temp = doc.createElement("RecipientStyle");
         temp.appendChild(doc.createTextNode(recipient.getRecipientStyle().toString()));
         emailRecipient.appendChild(temp);
      }

      /* Add SNMP config */
      Node snmp = doc.createElement("Snmp");
      n.appendChild(snmp);

      SnmpModel snmpModel = carrierMonitorModel.getSnmpModel();

      /* Add master switch setting */
      temp = doc.createElement("MasterSwitch");
      temp.appendChild(doc.createTextNode(String.valueOf(snmpModel.isMasterSwitchEnabled())));
      snmp.appendChild(temp);

      /* Add trap destinations config */
      ArrayList<TrapDestination> trapDestinations = snmpModel.getTrapDestinations().getTrapDestinations();
      Node snmpTrapDestinations = doc.createElement("TrapDestinations");
      snmp.appendChild(snmpTrapDestinations);
      for (TrapDestination trapDestination : trapDestinations) {
         Node snmpTrapDestination = doc.createElement("TrapDestination");
         snmpTrapDestinations.appendChild(snmpTrapDestination);

         /* IpAddress */
         temp = doc.createElement("IpAddress");
         temp.appendChild(doc.createTextNode(trapDestination.getIpAddress()));
         snmpTrapDestination.appendChild(temp);

         /* Port */
         temp = doc.createElement("Port");
         temp.appendChild(doc.createTextNode(String.valueOf(trapDestination.getPort())));
         snmpTrapDestination.appendChild(temp);

         /* Community */
         temp = doc.createElement("Community");
         temp.appendChild(doc.createTextNode(trapDestination.getCommunity()));
         snmpTrapDestination.appendChild(temp);
      }

      /* Add default analyses */
      Node analysisDefaults = doc.createElement("AnalysisDefaults");
      n.appendChild(analysisDefaults);

      for (Analysis analysis : carrierMonitorModel.getAvailableAnalyses()) {
         Node analysisNode = doc.createElement("Analysis");
         analysisDefaults.appendChild(analysisNode);

         /* Name */
         temp = doc.createElement("AnalysisName");
         temp.appendChild(doc.createTextNode(analysis.getName()));
         analysisNode.appendChild(temp);

         /* Parameters */
         Node analysisParameters = doc.createElement("AnalysisParameters");
         analysisNode.appendChild(analysisParameters);
         for (AnalysisParameter analysisParameter : analysis.getAnalysisParameters()) {
            Node analysisParameterNode = doc.createElement("AnalysisParameter");
            analysisParameters.appendChild(analysisParameterNode);

            /* Name */
            Node nameNode = doc.createElement("Name");
            nameNode.appendChild(doc.createTextNode(analysisParameter.getParameterName()));
            analysisParameterNode.appendChild(nameNode);

            /* Default Value */
            temp = doc.createElement("Value");
            // The value comes from the static AnalysisParameter.getDefaultValue, looked up by
            // analysis and parameter name, not from analysisParameter itself; its result must be
            // non-null because toString is called on it.
            temp.appendChild(doc.createTextNode(AnalysisParameter.getDefaultValue(analysis.getName(),
                     analysisParameter.getParameterName()).toString()));
            analysisParameterNode.appendChild(temp);
         }
      }

      /* Add measurements */
      MeasurementModel measurementModel = carrierMonitorModel.getMeasurementModel();

      Node measurements = doc.createElement("Measurements");
      n.appendChild(measurements);

      // Measurements are written in the order of getMeasurementOrderedNames, each fetched from the
      // map by name, so the file follows that list and not the HashMap's iteration order. Every
      // ordered name needs a map entry, or the isOverrideSpan call fails on null.
      ArrayList<String> measurementNames = measurementModel.getMeasurementOrderedNames();
      HashMap<String, Measurement> measurementHashMap = measurementModel.getMeasurements();

      for (String measurementName : measurementNames) {
         Node measurementNode = doc.createElement("Measurement");
         measurements.appendChild(measurementNode);

         Measurement measurement = measurementHashMap.get(measurementName);

         /* Name */
         temp = doc.createElement("MeasurementName");
         temp.appendChild(doc.createTextNode(measurementName));
         measurementNode.appendChild(temp);

         /* CarrierBandwidthOverride */
         temp = doc.createElement("IsCarrierBandwidthOverride");
         temp.appendChild(doc.createTextNode(String.valueOf(measurement.isOverrideSpan())));
         measurementNode.appendChild(temp);

         // The span is written only when the override flag is true; the IsCarrierBandwidthOverride
         // flag above is written in both cases.
         if (measurement.isOverrideSpan()) {
            createFrequency(doc, measurementNode, "CarrierBandwidthSpan", measurement.getCarrierBandwidthOverride());
         }

         /* Analyses */
         Node analyses = doc.createElement("Analyses");
         measurementNode.appendChild(analyses);

         for (Analysis analysis : measurement.getAnalyses()) {
            Node analysisNode = doc.createElement("Analysis");
            analyses.appendChild(analysisNode);

            /* Name */
            temp = doc.createElement("AnalysisName");
            temp.appendChild(doc.createTextNode(analysis.getName()));
            analysisNode.appendChild(temp);

            /* Parameters */
            Node analysisParameters = doc.createElement("AnalysisParameters");
            analysisNode.appendChild(analysisParameters);
            for (AnalysisParameter analysisParameter : analysis.getAnalysisParameters()) {
               Node analysisParameterNode = doc.createElement("AnalysisParameter");
               analysisParameters.appendChild(analysisParameterNode);

               /* Name */
               Node nameNode = doc.createElement("Name");
               nameNode.appendChild(doc.createTextNode(analysisParameter.getParameterName()));
               analysisParameterNode.appendChild(nameNode);

               /* Use Default */
               temp = doc.createElement("UseDefault");
               temp.appendChild(doc.createTextNode(String.valueOf(analysisParameter.isUseDefault())));
               analysisParameterNode.appendChild(temp);

               /* Override Value */
               temp = doc.createElement("Override");
               // A null override value still produces an Override element, with empty text, so
               // every parameter has the same three children.
               if (analysisParameter.getValue() != null) {
                  temp.appendChild(doc.createTextNode(analysisParameter.getValue().toString()));
               } else {
                  temp.appendChild(doc.createTextNode(""));
               }
               analysisParameterNode.appendChild(temp);
            }
         }

         /* Add the measurements settings */
         Settings settings = measurement.getSettings();
         // The measurement's settings reuse createSettings under an element named State, the same
         // tag used in the States section.
         Element stateNode = doc.createElement("State");
         measurementNode.appendChild(stateNode);
         createSettings(settings, doc, stateNode);

         /* Add Notification Settings */
         Node notification = doc.createElement("Notification");
         measurementNode.appendChild(notification);

         // The email and SNMP notification types are written with toString.
         temp = doc.createElement("SendEmail");
         temp.appendChild(doc.createTextNode(measurement.getEmailNotificationType().toString()));
         notification.appendChild(temp);

         temp = doc.createElement("RaiseSnmpTrap");
         temp.appendChild(doc.createTextNode(measurement.getSnmpNotificationType().toString()));
         notification.appendChild(temp);
      }

      /* Add Carrier Watch Config */

      // Get carrier watch model
      CarrierWatchModel carrierWatchModel = carrierMonitorModel.getCarrierWatchModel();

      // Create carrier watch node
      Node carrierWatch = doc.createElement("CarrierWatch");
      n.appendChild(carrierWatch);

      // Create carrier watch mode node
      Node carrierWatchMode = doc.createElement("CarrierWatchMode");
      // The carrier watch mode is stored as toString text, and the column count below with
      // String.valueOf.
      carrierWatchMode.appendChild(doc.createTextNode(carrierWatchModel.getCarrierWatchMode().toString()));
      carrierWatch.appendChild(carrierWatchMode);

      // Create carrier watch columns node
      Node carrierWatchNumColumns = doc.createElement("CarrierWatchNumCols");
      carrierWatchNumColumns.appendChild(doc.createTextNode(String.valueOf(carrierWatchModel.getNumColumns())));
      carrierWatch.appendChild(carrierWatchNumColumns);

      // Create user defined measurements node
      Node carrierWatchUserDefinedMeasurementNamesNode = doc.createElement("CarrierWatchUserDefinedMeasurementNames");
      carrierWatch.appendChild(carrierWatchUserDefinedMeasurementNamesNode);

      // For each user defined measurement name
      for (String carrierWatchUserDefinedMeasurementName : carrierWatchModel
               .getCarrierWatchUserDefinedListModel().getMeasurementNames()) {
         // Create user defined measurement name node
         Node carrierWatchUserDefinedMeasurementNameNode = doc.createElement("MeasurementName");
         carrierWatchUserDefinedMeasurementNameNode
                  .appendChild(doc.createTextNode(carrierWatchUserDefinedMeasurementName));
         carrierWatchUserDefinedMeasurementNamesNode.appendChild(carrierWatchUserDefinedMeasurementNameNode);
      }

      // Create Historical Panel Alarm node
      Node carrierWatchHistoricalAlarmNode = doc.createElement("CarrierWatchHistoricalAlarm");
      carrierWatch.appendChild(carrierWatchHistoricalAlarmNode);

      // Create historical alarm value node
      Node carrierWatchHistoricalAlarmValueNode = doc.createElement("CarrierWatchHistoricalAlarmValue");
      // The historical alarm is split into a value and its time units under one parent element.
      carrierWatchHistoricalAlarmValueNode
               .appendChild(doc.createTextNode(String.valueOf(carrierWatchModel
                        .getCarrierWatchHistoricalAlarmListModel().getHistoricalAlarmValue())));
      carrierWatchHistoricalAlarmNode.appendChild(carrierWatchHistoricalAlarmValueNode);

      // Create historical alarm time units node
      Node carrierWatchHistoricalAlarmTimeUnitsNode = doc.createElement("CarrierWatchHistoricalAlarmTimeUnits");
      carrierWatchHistoricalAlarmTimeUnitsNode.appendChild(doc.createTextNode(carrierWatchModel
               .getCarrierWatchHistoricalAlarmListModel().getHistoricalAlarmTimeUnits().toString()));
      carrierWatchHistoricalAlarmNode.appendChild(carrierWatchHistoricalAlarmTimeUnitsNode);

      // Create zoom playback delay node
      Node carrierWatchZoomPlaybackDelayNode = doc.createElement("CarrierWatchZoomPlaybackDelay");
      // The zoom playback delay is written with String.valueOf of the model's value.
      carrierWatchZoomPlaybackDelayNode.appendChild(doc.createTextNode(String.valueOf(carrierWatchModel.getPlaybackDelay())));
      carrierWatch.appendChild(carrierWatchZoomPlaybackDelayNode);
   }

   /**
    * Writes four reference lines in fixed order. RefLine1 and RefLine2 use the power layout with a
    * Power child; MaxRefLine and MinRefLine use the plain layout with only Visible, Color and
    * Thickness.
    */
   private static void createRefLines(DecimatorModel decimatorModel, Document doc, Node n) {
      RefLineModel refLineModel = decimatorModel.getRefLineModel();

      Element refLine1 = doc.createElement("RefLine1");
      n.appendChild(refLine1);
      createRefLinePowerCfg(doc, refLineModel.getRefLine1Cfg(), refLine1);

      Element refLine2 = doc.createElement("RefLine2");
      n.appendChild(refLine2);
      createRefLinePowerCfg(doc, refLineModel.getRefLine2Cfg(), refLine2);

      Element maxRefLine = doc.createElement("MaxRefLine");
      n.appendChild(maxRefLine);
      createRefLineCfg(doc, refLineModel.getMaxRefLineCfg(), maxRefLine);

      Element minRefLine = doc.createElement("MinRefLine");
      n.appendChild(minRefLine);
      createRefLineCfg(doc, refLineModel.getMinRefLineCfg(), minRefLine);
   }

   /**
    * Children go in the order Visible, Power, Color, Thickness. Power is written with
    * toOutputString rather than toString, unlike the Power values in trace points and marker band
    * power.
    */
   private static void createRefLinePowerCfg(Document doc, RefLinePowerCfg refLinePowerCfg, Node n) {
      Node temp;

      temp = doc.createElement("Visible");
      temp.appendChild(doc.createTextNode(refLinePowerCfg.getVisible().toString()));
      n.appendChild(temp);

      temp = doc.createElement("Power");
      temp.appendChild(doc.createTextNode(refLinePowerCfg.getPower().toOutputString()));
      n.appendChild(temp);

      createColor(doc, n, refLinePowerCfg.getColor());

      temp = doc.createElement("Thickness");
      temp.appendChild(doc.createTextNode(refLinePowerCfg.getThickness().toString()));
      n.appendChild(temp);
   }

   /**
    * Same as the power layout without the Power child: Visible, Color, Thickness.
    */
   private static void createRefLineCfg(Document doc, RefLineCfg refLineCfg, Node n) {
      Node temp;

      temp = doc.createElement("Visible");
      temp.appendChild(doc.createTextNode(refLineCfg.getVisible().toString()));
      n.appendChild(temp);

      createColor(doc, n, refLineCfg.getColor());

      temp = doc.createElement("Thickness");
      temp.appendChild(doc.createTextNode(refLineCfg.getThickness().toString()));
      n.appendChild(temp);
   }

   /**
    * Writes the two frequency lines as FreqLine1 and FreqLine2, in that order, each through
    * createFreqLineCfg.
    */
   private static void createFreqLines(DecimatorModel decimatorModel, Document doc, Node n) {
      FrequencyLineModel frequencyLineModel = decimatorModel.getFrequencyLineModel();

      Element freqLine1 = doc.createElement("FreqLine1");
      n.appendChild(freqLine1);
      createFreqLineCfg(doc, frequencyLineModel.getFrequencyLine1Cfg(), freqLine1);

      Element freqLine2 = doc.createElement("FreqLine2");
      n.appendChild(freqLine2);
      createFreqLineCfg(doc, frequencyLineModel.getFrequencyLine2Cfg(), freqLine2);
   }

   /**
    * Each line stores Visible, then its frequency as a LineFreq Freq and Units pair from
    * createFrequency, then Color and Thickness.
    */
   private static void createFreqLineCfg(Document doc, FrequencyLineCfg freqLineCfg, Node n) {
      Node temp;

      temp = doc.createElement("Visible");
      temp.appendChild(doc.createTextNode(freqLineCfg.getVisible().toString()));
      n.appendChild(temp);

      createFrequency(doc, n, "LineFreq", freqLineCfg.getFrequency());

      createColor(doc, n, freqLineCfg.getColor());

      temp = doc.createElement("Thickness");
      temp.appendChild(doc.createTextNode(freqLineCfg.getThickness().toString()));
      n.appendChild(temp);
   }

   /**
    * Mirrors createStates for the overview state model, but scans only slots 0 to 7 and names each
    * element OverviewState. Ids are one-based with an optional name suffix, so slot 7 named Wide
    * becomes 8=Wide, and empty slots are skipped.
    */
   private static void createOverviewStates(DecimatorModel decimatorModel, Document doc, Node n) {
      StateModel overviewStateModel = decimatorModel.getOverviewStateModel();

      for (int stateIndex = 0; stateIndex < 8; ++stateIndex) {
         Settings settings = overviewStateModel.getSettings(stateIndex);
         if (settings != null) {
            Node stateNode = doc.createElement("OverviewState");
            n.appendChild(stateNode);

            Node stateIdNode = doc.createElement("Id");

            String id = String.valueOf(stateIndex + 1);
            String name = overviewStateModel.getStateName(stateIndex);
            if (name == null) {
               stateIdNode.appendChild(doc.createTextNode(id));
            } else {
               stateIdNode.appendChild(doc.createTextNode(id + "=" + name));
            }
            stateNode.appendChild(stateIdNode);

            createSettings(settings, doc, stateNode);
         }
      }
   }
}

package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.product.CurrentProduct;

import java.util.ArrayList;

/**
 * An immutable model of the current status for an instrument.
 */
public class DecimatorStatus
  implements Setting {

  //*************************************************************************************************
  // Attributes
  //*************************************************************************************************

  /**
   * The maximum number of voltage values to be expected.
   */
  public final static int MAX_NUM_VOLTAGES = 5;

  /**
   * The firmware version.
   */
  private final String _firmwareVersion;

  /**
   * The software version.
   */
  private final String _softwareVersion;

  /**
   * An indication of whether the clipping detection is engaged.
   */
  private final boolean _overload;

  /**
   * An indication of whether any part of the device has failed.
   */
  private final boolean _deviceFailure;

  /**
   * The current device temperature in degrees Celsius.
   */
  private final double _temperature;

  /**
   * The mixer calibration status of the instrument.
   */
  private final String _mixerCalibrationValid;

  /**
   * The baseband calibration status of the instrument.
   */
  private final String _basebandCalibrationValid;

  /**
   * The serial number of the device.
   */
  private final int _serialNumber;

  /**
   * The list of voltages for the device.
   */
  private final ArrayList<Double> _voltageValueList = new ArrayList<Double>(MAX_NUM_VOLTAGES);

  //*************************************************************************************************
  // Setting Methods
  //*************************************************************************************************

  /**** Construction ****/
  /**
   * Default constructor.
   */
  public DecimatorStatus() {
    _firmwareVersion = "";
    _softwareVersion = "";
    _overload = false;
    _deviceFailure = false;
    _temperature = 0.000;
    _mixerCalibrationValid = "";
    _basebandCalibrationValid = "";
    _serialNumber = 0;
    // Fills all MAX_NUM_VOLTAGES slots with 0.0, so getVoltageValue(0..4), equals() and hashCode()
    // work on a default instance.
    for (int i = 0; i < MAX_NUM_VOLTAGES; i++) {
      _voltageValueList.add(0.00);
    }
  }

  /**
   * Copy constructor.
   */
  public DecimatorStatus(DecimatorStatus newDecimatorStatus) {
    // Copies exactly indices 0 to 4. This matches MAX_NUM_VOLTAGES = 5, and changing that constant
    // requires changing this call, the component constructor and hashCode() too.
    this(newDecimatorStatus.getFirmwareVersion(), newDecimatorStatus.getSoftwareVersion(),
        newDecimatorStatus.isOverload(), newDecimatorStatus.isDeviceFailure(),
        newDecimatorStatus.getTemperature(), newDecimatorStatus.getMixerCalibrationValid(),
        newDecimatorStatus.getBasebandCalibrationValid(), newDecimatorStatus.getSerialNumber(),
        newDecimatorStatus.getVoltageValue(0), newDecimatorStatus.getVoltageValue(1),
        newDecimatorStatus.getVoltageValue(2), newDecimatorStatus.getVoltageValue(3),
        newDecimatorStatus.getVoltageValue(4));
  }

  /**
   * Component-based constructor. This constructor always produces a complete and valid object.
   */
  public DecimatorStatus(String firmwareVersion, String softwareVersion, boolean overload,
      boolean deviceFailure, double temperature, String mixerCalibrationValid,
      String basebandCalibrationValid, int serialNumber, double firstVoltageValue,
      double secondVoltageValue, double thirdVoltageValue, double fourthVoltageValue,
      double fifthVoltageValue) {
    _firmwareVersion = firmwareVersion;
    _softwareVersion = softwareVersion;
    _overload = overload;
    _deviceFailure = deviceFailure;
    _temperature = temperature;
    _mixerCalibrationValid = mixerCalibrationValid;
    _basebandCalibrationValid = basebandCalibrationValid;
    _serialNumber = serialNumber;
    // The list starts empty at this point, so the five adds give indices 0 to 4 in argument order.
    _voltageValueList.add(firstVoltageValue);
    _voltageValueList.add(secondVoltageValue);
    _voltageValueList.add(thirdVoltageValue);
    _voltageValueList.add(fourthVoltageValue);
    _voltageValueList.add(fifthVoltageValue);
  }

  @Override
  public SettingKey getKey() {
    return SettingKey.STATUS;
  }

  //*************************************************************************************************
  // Object Methods
  //*************************************************************************************************

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    DecimatorStatus other = (DecimatorStatus) obj;
    // Null-tolerant comparisons keep equals() consistent with hashCode(), which maps a null string
    // to 0.
    if (_basebandCalibrationValid == null) {
      if (other._basebandCalibrationValid != null)
        return false;
    } else if (!_basebandCalibrationValid.equals(other._basebandCalibrationValid))
      return false;
    if (_deviceFailure != other._deviceFailure)
      return false;
    if (_firmwareVersion == null) {
      if (other._firmwareVersion != null)
        return false;
    } else if (!_firmwareVersion.equals(other._firmwareVersion))
      return false;
    if (_mixerCalibrationValid == null) {
      if (other._mixerCalibrationValid != null)
        return false;
    } else if (!_mixerCalibrationValid.equals(other._mixerCalibrationValid))
      return false;
    if (_overload != other._overload)
      return false;
    // Compares doubles by their bits, as hashCode() does. So NaN equals NaN, while 0.0 and -0.0
    // differ.
    for (int i = 0; i < _voltageValueList.size(); i++) {
      if (Double.doubleToLongBits(getVoltageValue(i)) != Double
          .doubleToLongBits(other.getVoltageValue(i)))
        return false;
    }
    if (_serialNumber != other._serialNumber)
      return false;
    if (_softwareVersion == null) {
      if (other._softwareVersion != null)
        return false;
    } else if (!_softwareVersion.equals(other._softwareVersion))
      return false;
    if (Double.doubleToLongBits(_temperature) != Double.doubleToLongBits(other._temperature))
      return false;
    return true;
  }

  //*************************************************************************************************
  // DecimatorStatus Methods
  //*************************************************************************************************

  /**
   * Getter.
   *
   * @return the baseband calibration status of the instrument.
   */
  public String getBasebandCalibrationValid() {
    return _basebandCalibrationValid;
  }

  /**
   * The firmware revision.
   *
   * @return the firmware revision
   */
  public String getFirmwareVersion() {
    return _firmwareVersion;
  }

  /**
   * The firmware revision as a double.
   *
   * @return the numeric value of the firmware revision
   */
  public double getFirmwareVersionDouble() {
    double result = 0.00;

    try {
      // Expects a plain number such as "1.5". Text like "1.5.2" or null fails to parse and yields
      // 0.0, since every exception is swallowed.
      result = Double.valueOf(_firmwareVersion);
    } catch (Exception e) {
      // if we couldn't parse the firmware version then we will just return 0.00
    }

    return result;
  }

  /**
   * Getter.
   *
   * @return the mixer calibration status of the instrument.
   */
  public String getMixerCalibrationValid() {
    return _mixerCalibrationValid;
  }

  //*************************************************************************************************
  // Public Methods
  //*************************************************************************************************

  /**
   * The specified voltage value.
   *
   * @param index the interested voltage value index
   *
   * @return the voltage value
   */
  public double getVoltageValue(int index) {
    // Throws IndexOutOfBoundsException outside the range 0 to 4. Every constructor fills exactly
    // five entries.
    double result = _voltageValueList.get(index);

    return result;
  }

  /**
   * The serial number.
   *
   * @return the serial number
   */
  public int getSerialNumber() {
    return _serialNumber;
  }

  /**
   * Getter.
   *
   * @return the software version of the instrument.
   */
  public String getSoftwareVersion() {
    return _softwareVersion;
  }

  /**
   * The current temperature in degrees celsius.
   *
   * @return the temperature in degrees celsius
   */
  public double getTemperature() {
    return _temperature;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals() compares, each folded into a multiplier of 31. The
    // constants 1231 and 1237 are the values Boolean.hashCode() uses.
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((_basebandCalibrationValid == null) ? 0 : _basebandCalibrationValid.hashCode());
    result = prime * result + (_deviceFailure ? 1231 : 1237);
    result =
        prime * result + ((_firmwareVersion == null) ? 0 : _firmwareVersion.hashCode());
    result =
        prime * result + ((_mixerCalibrationValid == null) ? 0 : _mixerCalibrationValid.hashCode());
    result = prime * result + (_overload ? 1231 : 1237);
    long temp;
    // Each double folds its 64-bit pattern into an int by XORing the high and low halves.
    temp = Double.doubleToLongBits(getVoltageValue(0));
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(getVoltageValue(1));
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(getVoltageValue(2));
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(getVoltageValue(3));
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(getVoltageValue(4));
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + _serialNumber;
    result = prime * result + ((_softwareVersion == null) ? 0 : _softwareVersion.hashCode());
    temp = Double.doubleToLongBits(_temperature);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  /**
   * Getter -- defaults to false if no value is set.
   *
   * @return true if the instrument has failed.
   */
  public boolean isDeviceFailure() {
    return _deviceFailure;
  }

  /**
   * Getter.
   *
   * @return true if clipping detection is engaged.
   */
  public boolean isOverload() {
    return _overload;
  }

  @Override
  public String toDebugString() {
    return getKey().toString() + " = " + super.toString();
  }

  /**
   * Builds an html status table for the instrument
   * @return the html status table
   */
  public String toHtmlTable() {
    StringBuffer htmlTableStringBuffer = new StringBuffer();

    // Field values are appended without escaping, so markup in the version or calibration strings
    // passes into the HTML as is.
    htmlTableStringBuffer.append("<html>");
    htmlTableStringBuffer.append("<table border=\"1\">");
    htmlTableStringBuffer.append("<tr>");
    htmlTableStringBuffer.append("<td>Hardware Version</td>");
    htmlTableStringBuffer.append("<td>");
    htmlTableStringBuffer.append(_firmwareVersion);
    htmlTableStringBuffer.append("</td>");
    htmlTableStringBuffer.append("</tr>");
    htmlTableStringBuffer.append("<tr>");
    htmlTableStringBuffer.append("<td>Software Version</td>");
    htmlTableStringBuffer.append("<td>");
    htmlTableStringBuffer.append(_softwareVersion);
    htmlTableStringBuffer.append("</td>");
    htmlTableStringBuffer.append("</tr>");
    htmlTableStringBuffer.append("<tr>");
    htmlTableStringBuffer.append("<td>Serial Number</td>");
    htmlTableStringBuffer.append("<td>");
    htmlTableStringBuffer.append(_serialNumber);
    htmlTableStringBuffer.append("</td>");
    htmlTableStringBuffer.append("</tr>");
    htmlTableStringBuffer.append("<tr>");
    htmlTableStringBuffer.append("<td>Device Status</td>");
    htmlTableStringBuffer.append("<td>");
    String deviceStatus = "OK";
    if (_deviceFailure) {
      deviceStatus = "Failed";
    }
    htmlTableStringBuffer.append(deviceStatus);
    htmlTableStringBuffer.append("</td>");
    htmlTableStringBuffer.append("</tr>");
    htmlTableStringBuffer.append("<tr>");
    htmlTableStringBuffer.append("<td>Mixer Calibration Status</td>");
    htmlTableStringBuffer.append("<td>");
    htmlTableStringBuffer.append(_mixerCalibrationValid);
    htmlTableStringBuffer.append("</td>");
    htmlTableStringBuffer.append("</tr>");
    htmlTableStringBuffer.append("<tr>");
    htmlTableStringBuffer.append("<td>Baseband Calibration Status</td>");
    htmlTableStringBuffer.append("<td>");
    htmlTableStringBuffer.append(_basebandCalibrationValid);
    htmlTableStringBuffer.append("</td>");
    htmlTableStringBuffer.append("</tr>");
    htmlTableStringBuffer.append("<tr>");
    htmlTableStringBuffer.append("<td>Temperature (C)</td>");
    htmlTableStringBuffer.append("<td>");
    htmlTableStringBuffer.append(_temperature);
    htmlTableStringBuffer.append("</td>");
    htmlTableStringBuffer.append("</tr>");
    // Shows only the voltage rows that the current product gives a non-blank name for, so a
    // product can hide unused rails.
    for (int i = 0; i < _voltageValueList.size(); i++) {
      String decimatorStatusVoltageName =
          CurrentProduct.instance().getDecimatorStatusVoltageName(i);
      if ((decimatorStatusVoltageName != null) && (decimatorStatusVoltageName.trim().length() > 0)) {
        htmlTableStringBuffer.append("<tr>");
        htmlTableStringBuffer.append("<td>");
        htmlTableStringBuffer.append(decimatorStatusVoltageName);
        htmlTableStringBuffer.append("</td>");
        htmlTableStringBuffer.append("<td>");
        // Appends the raw double, for example 3.3 shown as "3.3", without formatting.
        htmlTableStringBuffer.append(_voltageValueList.get(i));
        htmlTableStringBuffer.append("</td>");
        htmlTableStringBuffer.append("</tr>");
      }
    }
    htmlTableStringBuffer.append("</table>");
    htmlTableStringBuffer.append("</html>");

    return htmlTableStringBuffer.toString();
  }

}

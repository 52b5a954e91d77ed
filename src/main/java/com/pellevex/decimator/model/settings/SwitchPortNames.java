/*
 * Maps switch port numbers to display names, starting from a shared default map that names port 1
 * "1". Lookups, equality and toString all walk port numbers from 1 up to the number of entries, so
 * they expect keys that run contiguously from 1. Instances either refer to a map as given or build
 * their own copy, depending on the constructor.
 */
package com.pellevex.decimator.model.settings;

import java.util.HashMap;

public class SwitchPortNames implements Setting
{
  //@formatter:off
  public static final HashMap<Integer,String> DEFAULT_NAMES = new HashMap<Integer,String>() {
                                                                                               // The anonymous subclass inherits Serializable from
                                                                                               // HashMap and so declares its own serialVersionUID.
                                                                                               private static final long serialVersionUID = -8401231848036130046L;

                                                                                               {
                                                                                                 // The instance initializer of the anonymous subclass
                                                                                                 // puts the one default entry: key 1 mapped to the
                                                                                                 // text "1".
                                                                                                 put(new Integer(SwitchPort.DEFAULT), String.valueOf(SwitchPort.DEFAULT));
                                                                                               }
                                                                                             };
  //@formatter:on

  private HashMap<Integer, String> _names = DEFAULT_NAMES;

  /**
   * With no argument, the instance refers to DEFAULT_NAMES itself rather than a copy.
   */
  public SwitchPortNames()
  {
  }

  /**
   * Stores the caller's map as it is, so later changes to that map show through this instance.
   */
  public SwitchPortNames(final HashMap<Integer, String> names)
  {
    _names = names;
  }

  public SwitchPortNames(final SwitchPortNames switchPortNames)
  {
    // Work on a private copy so the shared defaults stay untouched
    _names = new HashMap<Integer, String>(DEFAULT_NAMES);
    if (switchPortNames != null)
    {
      // Overlays the names for ports 1 to count of the source on top of the defaults; a null
      // source leaves just the default entry.
      for (int i = 1; i <= switchPortNames.getNumPortNames(); i++)
        _names.put(new Integer(i), switchPortNames.getPortName(i));
    }
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    final SwitchPortNames other = (SwitchPortNames)obj;

    // Instances with different entry counts are unequal before any names are compared.
    if (getNumPortNames() != other.getNumPortNames())
      return false;

    for (int i = 1; i <= getNumPortNames(); i++)
    {
      if (!getPortName(i).equals(other.getPortName(i)))
      {
        return false;
      }
    }

    return true;
  }

  public int getNumPortNames()
  {
    return _names.keySet().size();
  }

  public String getPortName(final int portNumber)
  {
    //@formatter:off
    return _names.get(new Integer(portNumber));
    //@formatter:on
  }

  @Override
  public SettingKey getKey()
  {
    return SettingKey.SWITCH_PORT_NAMES;
  }

  @Override
  public String toDebugString()
  {
    return getKey().toString() + " = [" + toString() + "]";
  }

  @Override
  public String toString()
  {
    final StringBuffer buf = new StringBuffer();

    // Example: names {1="1", 2="Aux"} give "(1=1),(2=Aux)"; no comma is added after the last
    // entry.
    for (int i = 1; i <= getNumPortNames(); i++)
    {
      buf.append("(");
      buf.append(i);
      buf.append("=");
      buf.append(getPortName(i));
      buf.append(")");
      if (i !=  getNumPortNames())
        buf.append(",");
    }
    return buf.toString();
  }
}

/*
 * Video bandwidth setting: a Frequency value, defaulting to 100 Hz, that also carries a list of
 * selectable bandwidths. The value-only constructors fill that list with six fixed rates through
 * loadDefaults, while the three-argument constructor keeps the list it is given. Display text
 * switches between whole hertz and kHz truncated to three significant digits. allEquals extends
 * Frequency equality so that the available lists are compared too.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.Frequency;
import com.pellevex.decimator.model.types.FrequencyUnit;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

public class Vbw extends Frequency implements Setting, QueryString
{
  private static final int DEFAULT_HZ = 100;

  /**
   * Each instance starts with its own empty list, which loadDefaults then fills or the
   * three-argument constructor replaces.
   */
  private ArrayList<Vbw> _availableVbwList = new ArrayList<Vbw>();

  public Vbw()
  {
    super(DEFAULT_HZ, FrequencyUnit.HZ);

    loadDefaults();
  }

  public Vbw(final Vbw vbw)
  {
    // The new instance shares the source's list object, so changes made to the list through either
    // instance are seen by both.
    this(vbw.getValue(), vbw.getFrequencyUnit(), vbw.getAvailableVbwList());
  }

  public Vbw(final double value, final FrequencyUnit frequencyUnit)
  {
    super(value, frequencyUnit);

    loadDefaults();
  }

  public Vbw(final double value, final FrequencyUnit frequencyUnit, final ArrayList<Vbw> availableVbwList)
  {
    super(value, frequencyUnit);

    // loadDefaults is not called here, so the given list is kept exactly as passed.
    _availableVbwList = availableVbwList;
  }

  private void loadDefaults()
  {
    // Clearing first keeps repeated calls from appending a second set of entries.
    _availableVbwList.clear();
    // Each entry gets its own empty list through the three-argument constructor; building entries
    // with a value-only constructor would call loadDefaults again for every entry and recurse
    // without end.
    _availableVbwList.add(new Vbw(15904.009342, FrequencyUnit.HZ, new ArrayList<Vbw>()));
    _availableVbwList.add(new Vbw(31808.018684, FrequencyUnit.HZ, new ArrayList<Vbw>()));
    _availableVbwList.add(new Vbw(63616.037369, FrequencyUnit.HZ, new ArrayList<Vbw>()));
    _availableVbwList.add(new Vbw(127232.074738, FrequencyUnit.HZ, new ArrayList<Vbw>()));
    _availableVbwList.add(new Vbw(254464.149475, FrequencyUnit.HZ, new ArrayList<Vbw>()));
    _availableVbwList.add(new Vbw(508928.29895, FrequencyUnit.HZ, new ArrayList<Vbw>()));
  }

  @Override
  public String toString()
  {
    // Example: 100 Hz is below 1000 and shows as "100 Hz"; 15904.009342 Hz is above it, so it is
    // shown in kHz.
    if (getValueHz() < 1000.0)
    {
      return toValueString(FrequencyUnit.HZ) + " " + FrequencyUnit.HZ;
    }
    else
    {
      return toValueString(FrequencyUnit.KHZ) + " " + FrequencyUnit.KHZ;
    }
  }

  @Override
  public String toValueString(final FrequencyUnit frequencyUnit)
  {
    String toReturn = "";

    if (frequencyUnit == FrequencyUnit.GHZ)
    {
      final MathContext mathContext = new MathContext(4, RoundingMode.DOWN);
      // RoundingMode.DOWN truncates instead of rounding, and toPlainString avoids exponent
      // notation: with four digits 1272.3 becomes 1272, and with three digits it becomes 1270
      // rather than 1.27E+3.
      toReturn = new BigDecimal(getValueGHz(), mathContext).toPlainString();
    }
    else if (frequencyUnit == FrequencyUnit.MHZ)
    {
      final MathContext mathContext = new MathContext(4, RoundingMode.DOWN);
      toReturn = new BigDecimal(getValueMHz(), mathContext).toPlainString();
    }
    else if (frequencyUnit == FrequencyUnit.KHZ)
    {
      final MathContext mathContext = new MathContext(3, RoundingMode.DOWN);
      // Three significant digits, truncated: 15.904 becomes 15.9 and 127.23 becomes 127.
      toReturn = new BigDecimal(getValuekHz(), mathContext).toPlainString();
    }
    else if (frequencyUnit == FrequencyUnit.HZ)
    {
      // Gives whole hertz, rounded half up by Math.round, so 99.5 gives "100"; a unit that matches
      // no branch returns the empty string.
      toReturn = String.valueOf(Math.round(getValueHz()));
    }

    return toReturn;
  }

  @Override
  public SettingKey getKey()
  {
    return SettingKey.VBW;
  }

  @Override
  public QueryStringKey getQueryStringKey()
  {
    return QueryStringKey.VBW;
  }

  @Override
  public String getErrorValidMessage(final String errorDescription)
  {
    String msg = "Invalid " + errorDescription + " for ";

    msg += getQueryStringKey() + "=[positive decimal]";

    return msg;
  }

  @Override
  public String toDebugString()
  {
    return getKey().toString() + " = " + super.toString();
  }

  @Override
  public String toThreeDecimalString()
  {
    // Appends the unit name after Frequency's three-decimal text.
    return super.toThreeDecimalString() + " " + getFrequencyUnit().toString();
  }

  public ArrayList<Vbw> getAvailableVbwList()
  {
    return _availableVbwList;
  }

  public boolean allEquals(final Vbw other)
  {
    boolean allEquals = false;
    if (other.equals(this))
    {
      // Make sure the availableVBWLists are the same
      final ArrayList<Vbw> availableVBWListOld = getAvailableVbwList();
      final ArrayList<Vbw> availableVBWListNew = other.getAvailableVbwList();
      // Order is ignored: the lists match when their sizes agree and every entry of the other list
      // is found in this one by equals.
      if (availableVBWListOld.size() == availableVBWListNew.size())
      {
        allEquals = true;
        for (final Vbw vbw : availableVBWListNew)
        {
          if (!availableVBWListOld.contains(vbw))
          {
            allEquals = false;
          }
        }
      }
    }

    return allEquals;
  }
}

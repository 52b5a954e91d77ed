/*
 * Holds a resolution bandwidth setting as a Frequency together with a list of selectable Rbw
 * entries. Constructors that take no list fill it with six fixed entries, while the copy and list
 * constructors adopt the given list object. toString picks Hz or kHz by size and formats through
 * toValueString, and allEquals compares both the value and the list contents.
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
import java.util.Iterator;

public class Rbw extends Frequency implements Setting, QueryString {
	private static final int DEFAULT_HZ = 100;
	
	/**
	 * The list constructor replaces this outright, so copies made by Rbw(Rbw) share one list
	 * object with their source, and a change through either shows in both.
	 */
	private ArrayList<Rbw> _availableRbwList = new ArrayList<Rbw>();

	public Rbw() {
		super(DEFAULT_HZ, FrequencyUnit.HZ);
		loadDefaults();
	}
	
	public Rbw(Rbw rbw) {
		this(rbw.getValue(), rbw.getFrequencyUnit(), rbw.getAvailableRbwList());
	}
	
	public Rbw(double value, FrequencyUnit frequencyUnit) {
		super(value, frequencyUnit);
		loadDefaults();
	}
	
	public Rbw(double value, FrequencyUnit frequencyUnit, ArrayList<Rbw> availableRbwList){
		super(value, frequencyUnit);
		_availableRbwList = availableRbwList;
	}
	
	private void loadDefaults() {
		_availableRbwList.clear();
		// Each entry is built with the list constructor and an empty list, because the
		// two-argument constructor would call loadDefaults again and recurse without end. Each of
		// the six values is roughly twice the one before it.
		_availableRbwList.add(new Rbw(15904.009342, FrequencyUnit.HZ, new ArrayList<Rbw>()));
		_availableRbwList.add(new Rbw(31808.018684, FrequencyUnit.HZ, new ArrayList<Rbw>()));
		_availableRbwList.add(new Rbw(63616.037369, FrequencyUnit.HZ, new ArrayList<Rbw>()));
		_availableRbwList.add(new Rbw(127232.074738, FrequencyUnit.HZ, new ArrayList<Rbw>()));
		_availableRbwList.add(new Rbw(254464.149475, FrequencyUnit.HZ, new ArrayList<Rbw>()));
		_availableRbwList.add(new Rbw(508928.29895, FrequencyUnit.HZ, new ArrayList<Rbw>()));
	}
	
	public String toString() {
		String rbwStr = "";
		// Compares the stored value in its own unit, not converted to Hz, against 1000.
		if (getValue() < 1e3)
		{
			rbwStr = toValueString(FrequencyUnit.HZ) + " " + FrequencyUnit.HZ;
		}
		else
		{
			rbwStr = toValueString(FrequencyUnit.KHZ) + " " + FrequencyUnit.KHZ;
		}
		return rbwStr;
	}

	public String toValueString(FrequencyUnit frequencyUnit) {
		String msg = "";
		if (frequencyUnit == FrequencyUnit.GHZ)
		{
			// DOWN truncates to four significant digits, so 1.23456 becomes 1.234; toPlainString
			// keeps the text free of exponent notation.
			MathContext mc = new MathContext(4, RoundingMode.DOWN);
			BigDecimal bd = new BigDecimal(getValueGHz(), mc);
			msg = bd.toPlainString();
		}
		else if (frequencyUnit == FrequencyUnit.MHZ)
		{
			MathContext mc = new MathContext(4, RoundingMode.DOWN);
			BigDecimal bd = new BigDecimal(getValueMHz(), mc);
			msg = bd.toPlainString();
		}
		else if (frequencyUnit == FrequencyUnit.KHZ)
		{
			// Keeps three significant digits, rounded down, so a kHz value of 15.904009 becomes
			// 15.9.
			MathContext mc = new MathContext(3, RoundingMode.DOWN);
			BigDecimal bd = new BigDecimal(getValuekHz(), mc);
			msg = bd.toPlainString();
		}
		else if (frequencyUnit == FrequencyUnit.HZ)
		{
			// Rounds to the nearest whole hertz, so 99.6 gives "100"; a unit other than the four
			// checked here returns "".
			msg = String.valueOf(Math.round(getValueHz()));
		}
		return msg;
	}

	@Override
	public SettingKey getKey() {
		return SettingKey.RBW;
	}
	
	@Override
	public QueryStringKey getQueryStringKey() {
		return QueryStringKey.RBW;
	}
	
	@Override
	public String getErrorValidMessage(String prefix) {
		String msg = "Invalid " + prefix + " for ";
		msg = msg + this.getQueryStringKey() + "=[decimal Hz]";
		msg = msg + "]";
		return msg;
	}
	
	@Override
	public String toDebugString() {
		return this.getKey().toString() + " = " + super.toString();
	}
	
	@Override
	public String toThreeDecimalString() {
		return super.toThreeDecimalString() + " " + this.getFrequencyUnit().toString();
	}

	public ArrayList<Rbw> getAvailableRbwList() {
		return _availableRbwList;
	}

	public boolean allEquals(Rbw o) {
		boolean equal = false;
		// Relies on the inherited equals for the value; the lists must then match in size, and
		// every entry of o must be found in this list, in any order.
		if (o.equals(this))
		{
			ArrayList<Rbw> myAvailableRbwList = getAvailableRbwList();
			ArrayList<Rbw> otherAvailableRbwList = o.getAvailableRbwList();
			
			if (myAvailableRbwList.size() == otherAvailableRbwList.size())
			{
				boolean itemsFound = true;
				Iterator<Rbw> it = otherAvailableRbwList.iterator();
				while (it.hasNext())
				{
					Rbw rbw = it.next();
					if (!myAvailableRbwList.contains(rbw))
					{
						itemsFound = false;
					}
				}
				equal = itemsFound;
			}
		}
		return equal;
	}
}

/*
 * Holds the points-per-block count as an int setting, default 2560, that also serves as a
 * query-string value; buildValid clamps to 1 through MAX_VALUE, and the error message quotes that
 * same bound.
 */
package com.pellevex.decimator.model.settings;

import com.pellevex.decimator.model.querystring.QueryString;
import com.pellevex.decimator.model.querystring.QueryStringKey;
import com.pellevex.decimator.model.types.IntWrapper;

public class PointsPerBlock extends IntWrapper implements Setting, QueryString {
	private static final int DEFAULT = 2560;
	private static final int MAX_VALUE = 33546240;

	public PointsPerBlock() {
		super(DEFAULT);
	}
	
	public PointsPerBlock(PointsPerBlock pointsPerBlock) {
		this(pointsPerBlock.getValue());
	}

	public PointsPerBlock(int value) {
		super(value);
	}
	
	public static PointsPerBlock buildValid(int value) {
		// 0 becomes 1, anything above MAX_VALUE becomes MAX_VALUE, and 2560 passes unchanged; the
		// constructors themselves do not clamp.
		int validPointsPerBlock = value;
		if (value < 1)
			validPointsPerBlock = 1;
		else if (value > MAX_VALUE)
			validPointsPerBlock = MAX_VALUE;
		return new PointsPerBlock(validPointsPerBlock);
	}
	
	@Override
	public SettingKey getKey() {
		return SettingKey.POINTS_PER_BLOCK;
	}
	
	@Override
	public QueryStringKey getQueryStringKey() {
		return QueryStringKey.POINTS_PER_BLOCK;
	}
	
	@Override
	public String getErrorValidMessage(String prefix) {
		String msg = "Invalid " + prefix + " for ";
		msg = msg + this.getQueryStringKey() + "=[positive decimal(1,";
		// Built from MAX_VALUE, so the message stays in step with the clamp in buildValid.
		msg = msg + MAX_VALUE + ")]";
		return msg;
	}
	
	@Override
	public String toDebugString() {
		return this.getKey().toString() + " = " + super.toString();
	}

}

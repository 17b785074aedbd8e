package com.syvevex.yuediao.wheelview;

import java.util.Locale;

/**
 * The whole numbers from minValue to maxValue, each written with the format (e.g. "%02d") or
 * plainly when it is null.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(Locale.US, format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		if (getItemsCount() <= 0) {
			return -1;
		}
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}

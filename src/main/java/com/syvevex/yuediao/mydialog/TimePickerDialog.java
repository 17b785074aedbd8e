/*
 * A tap runs showPicker, which parses the current text, builds a new dialog with wheels starting
 * at that date, and keeps the day wheel's range in step with the month through setDays, both at
 * start and on each year or month change. Wheel items are zero-based offsets: year minus 1930,
 * Calendar's month (0 to 11), day minus 1; OK turns them back into text.
 */
package com.syvevex.yuediao.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.wheelview.NumericWheelAdapter;
import com.syvevex.yuediao.wheelview.OnWheelChangedListener;
import com.syvevex.yuediao.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A text field holding a date (yyyy-MM-dd). A tap opens a dialog (time_layout) with year, month
 * and day wheels, starting at the shown date (or today); its OK writes the chosen date.
 */
public class TimePickerDialog extends TextView implements View.OnClickListener {

	/**
	 * Lowest year on the wheel; the highest is the current year.
	 */
	private static final int START_YEAR = 1930;

	public TimePickerDialog(Context context) {
		this(context, null);
	}

	public TimePickerDialog(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public TimePickerDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		showPicker();
	}

	private void showPicker() {
		Calendar date = Calendar.getInstance();
		// Taken before parsing so the year wheel ends at the real current year, not the shown one.
		int lastYear = date.get(Calendar.YEAR);
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			// Strict parsing rejects out-of-range parts instead of rolling them into the next
			// month, so such text, like empty text, starts the dialog at today.
			format.setLenient(false);
			date.setTime(format.parse(getText().toString().trim()));
		} catch (ParseException e) {
			// no date shown yet: start at today
		}

		final Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.time_layout);
		final WheelView year = (WheelView) dialog.findViewById(R.id.year);
		final WheelView month = (WheelView) dialog.findViewById(R.id.month);
		final WheelView day = (WheelView) dialog.findViewById(R.id.day);

		year.setAdapter(new NumericWheelAdapter(START_YEAR, lastYear, null));
		year.setCurrentItem(date.get(Calendar.YEAR) - START_YEAR);
		month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month.setCyclic(true);
		month.setCurrentItem(date.get(Calendar.MONTH));
		day.setCyclic(true);
		// Must run before the day is selected: the day wheel has no adapter until setDays gives it
		// one.
		setDays(day, START_YEAR + year.getCurrentItem(), month.getCurrentItem());
		day.setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);

		// Ignores the values it is passed and reads both wheels, so a change on either recomputes
		// the month length.
		OnWheelChangedListener monthLength = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setDays(day, START_YEAR + year.getCurrentItem(), month.getCurrentItem());
			}
		};
		year.addChangingListener(monthLength);
		month.addChangingListener(monthLength);

		dialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locale.US keeps ASCII digits whatever the device locale, so the text parses
				// again on the next tap.
				setText(String.format(Locale.US, "%04d-%02d-%02d", START_YEAR + year.getCurrentItem(),
						month.getCurrentItem() + 1, day.getCurrentItem() + 1));
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Gives the day wheel the days of that month (month from 0), keeping its day where it can. */
	private static void setDays(WheelView day, int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time and fields, so only the year, month and day 1 count.
		c.clear();
		c.set(year, month, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		int current = day.getCurrentItem();
		day.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
		// Clamped: the 31st (item 30) moved to a 30-day month becomes item 29, the 30th.
		day.setCurrentItem(Math.min(current, days - 1));
	}
}

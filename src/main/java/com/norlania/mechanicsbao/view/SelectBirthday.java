/*
 * Full-width bottom popup with three NumberPickers that start at today. Year and month changes
 * call updateDays to bound the day picker. The caller's listener handles submit and can then read
 * getTimeDate; cancel only dismisses.
 */
package com.norlania.mechanicsbao.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.norlania.mechanicsbao.R;

import java.util.Calendar;
import java.util.Locale;

/** Bottom popup with year / month / day pickers; the "submit" click goes to the caller's listener. */
public class SelectBirthday extends PopupWindow {

	private NumberPicker year, month, day;

	public SelectBirthday(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.pop_select_birthday, null);
		year = (NumberPicker) menuView.findViewById(R.id.birthday_year);
		month = (NumberPicker) menuView.findViewById(R.id.birthday_month);
		day = (NumberPicker) menuView.findViewById(R.id.birthday_day);

		Calendar now = Calendar.getInstance();
		// Years run from 1950 to the current year. Calendar.MONTH is zero-based, hence the + 1 for
		// a 1..12 picker.
		year.setMinValue(1950);
		year.setMaxValue(now.get(Calendar.YEAR));
		year.setValue(now.get(Calendar.YEAR));
		month.setMinValue(1);
		month.setMaxValue(12);
		month.setValue(now.get(Calendar.MONTH) + 1);
		day.setMinValue(1);
		// The day maximum must match the current month before today's day is set, or a day such as
		// 31 could lie outside the picker's range.
		updateDays();
		day.setValue(now.get(Calendar.DAY_OF_MONTH));

		// Only year and month change the number of days, so the day picker needs no listener.
		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		year.setOnValueChangedListener(change);
		month.setOnValueChangedListener(change);

		menuView.findViewById(R.id.submit).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.birthday_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(menuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// The month goes back to zero-based. Clearing first drops the time fields, and
		// getActualMaximum gives 28 to 31, e.g. 29 for a leap-year February.
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** The chosen date as yyyy-MM-dd. */
	public String getTimeDate() {
		// Locale.US keeps ASCII digits, and %02d pads month and day, so 3 becomes 03.
		return String.format(Locale.US, "%d-%02d-%02d", year.getValue(), month.getValue(),
				day.getValue());
	}
}

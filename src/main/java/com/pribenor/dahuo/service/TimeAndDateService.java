/*
 * Fills an EditText from system picker dialogs. Both public entry points go through pick, which
 * opens a date dialog set to today. Without time it writes yyyy-MM-dd at once; with time it chains
 * a 24-hour time dialog and writes the date plus HH:mm only once both have been chosen.
 */
package com.pribenor.dahuo.service;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期、时间选择框：选中的日期（yyyy-MM-dd）或日期加时间（yyyy-MM-dd HH:mm）写入输入框。
 */
public class TimeAndDateService {
	Context context;
	EditText editText;

	public TimeAndDateService(Context context, EditText editText) {
		this.context = context;
		this.editText = editText;
	}

	public void showDatePicker() {
		pick(false);
	}

	public void showDateAndTimePicker() {
		pick(true);
	}

	private void pick(final boolean withTime) {
		// One Calendar read supplies the start values for both dialogs, so the time dialog opens
		// at the hour and minute when pick was called, not when it appears.
		final Calendar now = Calendar.getInstance();
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months count from 0, hence month + 1: a picked month value of 2 is
				// written as 03.
				final String date = String.format("%04d-%02d-%02d", year, month + 1, day);
				if (!withTime) {
					editText.setText(date);
					return;
				}
				// 选完日期再选时间
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// The date from the first dialog is captured here, so cancelling the time
						// dialog leaves the field as it was.
						editText.setText(date + String.format(" %02d:%02d", hour, minute));
					}
				}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
			}
		}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
	}
}

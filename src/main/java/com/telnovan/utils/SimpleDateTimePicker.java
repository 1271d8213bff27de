/*
 * Builds a dialog that edits one point in time. make stores the title, start date, listener and
 * fragment manager on a new instance, show attaches it under a fixed tag, and onCreateDialog seeds
 * both pickers from the start date. Pressing Set rebuilds a date from the two pickers and passes
 * it to the listener, while Cancel only closes the dialog.
 */
package com.telnovan.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.telnovan.driver.one.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Class shows a dialog with a date picker and a time picker that start at the given date, and hands
 * the chosen date and time to the listener when Set is pressed.
 */
public class SimpleDateTimePicker extends DialogFragment {

	/**
	 * Tag under which show adds the dialog to the stored fragment manager.
	 */
	private static final String TAG = "SimpleDateTimePicker";

	private String mTitle;
	private Date mInitialDate;
	private OnDateTimeSetListener mListener;
	private FragmentManager mFragmentManager;

	/**
	 * The fields are assigned directly rather than through a constructor, so show and
	 * onCreateDialog rely on make having been used to create the instance.
	 */
	public static SimpleDateTimePicker make(String title, Date initialDate,
			OnDateTimeSetListener listener, FragmentManager fragmentManager) {
		SimpleDateTimePicker picker = new SimpleDateTimePicker();
		picker.mTitle = title;
		picker.mInitialDate = initialDate;
		picker.mListener = listener;
		picker.mFragmentManager = fragmentManager;
		return picker;
	}

	public void show() {
		show(mFragmentManager, TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.date_time_picker, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_time_picker_date);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.date_time_picker_time);

		Calendar calendar = Calendar.getInstance();
		// Calendar splits the start date into fields in the default time zone; MONTH is
		// zero-based, as DatePicker.updateDate expects, so no offset is applied.
		calendar.setTime(mInitialDate);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		return new AlertDialog.Builder(getActivity()).setTitle(mTitle).setView(view)
				.setPositiveButton("Set", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// chosen starts at the current time, and set replaces year through second
						// only, so milliseconds still come from the current time. For example,
						// picking 2026-3-4 at 6:30 yields 4 March 2026 06:30:00.
						Calendar chosen = Calendar.getInstance();
						chosen.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute(), 0);
						mListener.DateTimeSet(chosen.getTime());
					}
				}).setNegativeButton("Cancel", null).create();
	}
}

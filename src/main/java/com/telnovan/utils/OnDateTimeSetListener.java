package com.telnovan.utils;

import java.util.Date;

/**
 * Interface receives the date and time chosen in a SimpleDateTimePicker.
 */
public interface OnDateTimeSetListener {

	void DateTimeSet(Date date);
}

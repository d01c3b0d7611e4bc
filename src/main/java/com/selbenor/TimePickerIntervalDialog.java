/*
 * TimePickerDialog that snaps the minute to multiples of intervalo. Each minute change from the
 * picker is rounded by getRoundedMinute and written back to the picker.
 */
package com.selbenor;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.widget.TimePicker;

public class TimePickerIntervalDialog extends TimePickerDialog {
	/**
	 * Set while the rounded minute is written back. setCurrentMinute fires onTimeChanged again,
	 * and this flag stops that nested call from rounding and writing once more.
	 */
	private boolean mIgnoreEvent = false;
	private int intervalo = 1;

	public TimePickerIntervalDialog(Context context,
                                    OnTimeSetListener callBack, int hourOfDay, int minute,
                                    boolean is24HourView, int intervalo) {
		super(context, callBack, hourOfDay, minute, is24HourView);
		this.intervalo = intervalo;
	}

	@Override
	public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
		super.onTimeChanged(timePicker, hourOfDay, minuteOfHour);

		if (!mIgnoreEvent) { 
			minuteOfHour = getRoundedMinute(minuteOfHour, intervalo);
			Log.i("MINUTE", "onTimeChanged: " + minuteOfHour);

			mIgnoreEvent = true;
			timePicker.setCurrentMinute(minuteOfHour);
			mIgnoreEvent = false;
		}
	}

	// Arredonda para o intervalo anterior; se o minuto avancou um passo, pula para o proximo intervalo
	public static int getRoundedMinute(int minute, int intervalo) {
		// With intervalo 15: 7 gives floor 0, and 7 is not 0+1, so the result is 0. 16 is floor 15
		// plus one step, so it becomes 30. 46 gives 60, which wraps to 0. 30 is already a multiple
		// and stays.
		if ((minute % intervalo) != 0) {
			int minuteFloor = minute - (minute % intervalo);
			minute = minuteFloor + (minute == minuteFloor + 1 ? intervalo : 0);
			if (minute == 60) {
				minute = 0;
			}
		}
		Log.i("MINUTE", minute+"");
		return minute;
	}
}

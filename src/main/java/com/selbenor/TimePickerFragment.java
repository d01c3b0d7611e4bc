/*
 * DialogFragment that builds a TimePickerIntervalDialog from its argument bundle and forwards the
 * chosen time to the hosting activity. Callers put HORAS, MINUTOS, INTERVALO and IS_24_FORMAT into
 * the arguments before showing it.
 */
package com.selbenor;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{
	public static final String HORAS = "HORAS";
	public static final String MINUTOS = "MINUTOS";
	public static final String INTERVALO = "INTERVALO";
	public static final String IS_24_FORMAT = "IS_24_FORMAT";
	
	public interface SetTimePickerDialogListener {
		public void onFinishTimePickerDialog(int horas, int minutos);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// getArguments must be non-null here; keys absent from the bundle read as 0 or false.
    	Bundle args = getArguments();
        int horas = args.getInt(HORAS);
        int minutos = args.getInt(MINUTOS);
        int intervalo = args.getInt(INTERVALO);
        boolean is_24_format = args.getBoolean(IS_24_FORMAT);

        return new TimePickerIntervalDialog(getActivity(),
                this, horas, minutos, is_24_format, intervalo);
    }

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// The host activity must implement SetTimePickerDialogListener, or this cast throws
		// ClassCastException when the time is set.
		SetTimePickerDialogListener listener = (SetTimePickerDialogListener) getActivity();
		listener.onFinishTimePickerDialog(hourOfDay, minute);
	}
}

package com.selbenor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Needs arguments holding a Date under DATA_TERMINO, which is the day the picker opens on.
 */
public class DataPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
	public static final String DATA_TERMINO = "DATA_TERMINO";
	
	public interface SetDatePickerDialogListener {
		public void onFinishDatePickerDialog(Date data);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Date data = (Date) getArguments().getSerializable(DATA_TERMINO);
    	Calendar c = Calendar.getInstance();
    	c.setTime(data);

        return new DatePickerDialog(getActivity(), this,
        		c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only the day changes; the time of day of the seeded date is kept.
		Calendar c = Calendar.getInstance();
		c.setTime((Date) getArguments().getSerializable(DATA_TERMINO));
		c.set(year, monthOfYear, dayOfMonth);
		// The hosting activity must implement SetDatePickerDialogListener, or this cast throws.
		SetDatePickerDialogListener listener = (SetDatePickerDialogListener) getActivity();
		listener.onFinishDatePickerDialog(c.getTime());
	}
}

/*
 * Shows a dialog for picking a quick silent duration, or ends quick silent if it is already on.
 * First it seeds two private preferences if they were never set. If quick silent is active, the
 * activity broadcasts a turn-off request to WIDGET_RECEIVER and closes. Otherwise it shows a
 * 24-hour picker starting at 00:00. onQuickSet broadcasts the end time, the picked duration and
 * the vibrate choice, then closes.
 */
package com.welnonex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.google.analytics.tracking.android.EasyTracker;
import com.hw.devlib.R;
import com.utils.Constantes;
import com.utils.Util;

import java.util.Calendar;

public class QuickSilent extends Activity
{
	private TimePicker tpkQuick;
	private CheckBox chkVibrar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SharedPreferences pref = Util.getPrivateSharedPreference(this);
		// -1 marks a first run. vezes starts at 0 and QUICK_SILENT at false, written once.
		if (pref.getInt("vezes", -1) == -1)
		{
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("vezes", 0);
			edit.putBoolean("QUICK_SILENT", false);
			edit.commit();
		}

		if (!Util.estaEmQuickSilent(this, false))
		{
			setContentView(R.layout.quick_silent_dialog);
			tpkQuick = (TimePicker) findViewById(R.id.tpkQuick);
			tpkQuick.setIs24HourView(true);
			tpkQuick.setCurrentHour(0);
			tpkQuick.setCurrentMinute(0);
			chkVibrar = (CheckBox) findViewById(R.id.chkVibrar);
		}
		else
		{
			// The three extras ask the receiver to turn quick silent off. The activity then closes
			// without showing any layout.
			Intent it = new Intent("WIDGET_RECEIVER").putExtra("QUICK_SILENT_NOTIF", true).putExtra(
					"QUICK_SILENT_OFF", Constantes.QUICK_SILENT_OFF_CODE).putExtra("DESATIVAR_QUICK_SILENT", true);
			sendBroadcast(it);
			finish();
		}
	}

	public void onQuickCancel(View v)
	{
		finish();
	}

	public void onQuickSet(View v)
	{
		int minute = tpkQuick.getCurrentMinute();
		int hourOfDay = tpkQuick.getCurrentHour();

		// A 00:00 duration sends nothing, and the dialog just closes.
		if (minute != 0 || hourOfDay != 0)
		{
			// tempo is today's date at the picked clock time, for example 01:30. It is sent as
			// FALTAM.
			Calendar tempo = Calendar.getInstance();
			tempo.set(Calendar.HOUR_OF_DAY, hourOfDay);
			tempo.set(Calendar.MINUTE, minute);
			tempo.set(Calendar.SECOND, 0);
			tempo.set(Calendar.MILLISECOND, 0);
			if (!Util.obterHora(tempo).equals("00:00"))
			{
				// termino is now plus the picked duration. At 14:50 with 1:30 picked it becomes
				// 16:20, with seconds and milliseconds zeroed.
				Calendar termino = Calendar.getInstance();
				termino.add(Calendar.HOUR_OF_DAY, hourOfDay);
				termino.add(Calendar.MINUTE, minute);
				termino.set(Calendar.SECOND, 0);
				termino.set(Calendar.MILLISECOND, 0);
				
				Intent it = new Intent("WIDGET_RECEIVER").putExtra("QUICK_SILENT_ON", Constantes.QUICK_SILENT_ON_CODE);
				
				it.putExtra("termino", termino.getTimeInMillis());
				it.putExtra("FALTAM", tempo.getTimeInMillis());
				it.putExtra("VIBRAR", chkVibrar.isChecked());
				sendBroadcast(it);
			}
		}		
		
		// The dialog closes whether or not a broadcast was sent.
		finish();
	}
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop()
	{
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
}

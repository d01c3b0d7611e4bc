/*
 * Starts SincronizarContatosService, then schedules this same broadcast for 01:00 the next day, so
 * one run keeps the daily cycle going.
 */
package com.rentavan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.services.SincronizarContatosService;

import java.util.Calendar;

public class SincronizarContatosReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent it = new Intent(context, SincronizarContatosService.class);
		context.startService(it);
		
		//ADICIONA A ROTINA PARA EXECUTAR NO DIA SEGUINTE
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// A run at 23:50 on the 5th schedules 01:00:00.000 on the 6th, and one at 00:30 on the 6th
		// schedules 01:00 on the 7th.
		c.add(Calendar.DAY_OF_MONTH, 1);
    	c.set(Calendar.HOUR_OF_DAY,01);
        c.set(Calendar.MINUTE,00);
        c.set(Calendar.MILLISECOND, 0);
    	c.set(Calendar.SECOND,00);        
        // A fixed request code with FLAG_UPDATE_CURRENT keeps a single pending alarm for this
        // action.
        PendingIntent p = PendingIntent.getBroadcast(context, 0, new Intent("SINCRONIZAR_CONTATOS_RECEIVER"), PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), p);
	}
}

/*
 * Runs the daily routine. It picks a tipo from the intent extras, has the horario DAO register the
 * day's alarms for that tipo, and then schedules the next ROTINA_RECEIVER broadcast for the coming
 * midnight. Finally it tells the backup manager that data changed.
 */
package com.rentavan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnenex.HorarioDaoImp;
import com.belnenex.ORMLiteHelper;
import com.utils.Constantes;

import java.util.Calendar;

public class RotinaReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 1: alarme diário, 0: vindo do boot, 2: vindo da tela inicial
		int tipo = Constantes.TIPO_ROTINA_DIARIA;
		
		// Only BOOT equal to 100 marks a boot call. Otherwise from_home is checked, and anything
		// else stays the daily type.
		int from_boot = intent.getIntExtra("BOOT", 1);
		if(from_boot == 100) {
			tipo = Constantes.TIPO_BOOT;
		} else {
			int from_home = intent.getIntExtra("from_home", 1);
			if(from_home == Constantes.TIPO_FROM_HOME) {
				tipo = Constantes.TIPO_FROM_HOME;
			}
		}

		HorarioDaoImp horarioDao = ORMLiteHelper.getInstance(context).getHorarioDao();
		horarioDao.cadastrarAlarmsDoDia(context, tipo);
		// Midnight of the next day. A run at 14:30 on the 5th schedules 00:00:00.000 on the 6th.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);		
		c.add(Calendar.DAY_OF_MONTH, 1);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so each run
        // replaces the previously pending alarm instead of adding one.
        PendingIntent p = PendingIntent.getBroadcast(context, 0, new Intent("ROTINA_RECEIVER"), PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), p);
        BackupManager bm = new BackupManager(context);
        bm.dataChanged();
	}
}

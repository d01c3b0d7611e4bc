/*
 * Sets a one-shot alarm that deletes a schedule once its end date has been reached. It truncates
 * today and the end date to midnight, compares them, and, when they are due, sends
 * EXCLUIR_HORARIO_RECEIVER with the schedule at the interval's final time.
 */
package com.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dradedex.Horario;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class HorarioUtil {
	
	/**
	 * True when today's midnight is on or after the end date's midnight; an end date later than
	 * today returns false.
	 */
	private static boolean isNecessarioAgendarExclusao(Horario horario, Calendar data_atual) {
		Calendar data_horario = Calendar.getInstance();
		data_horario.setTime(horario.data_termino);
		setOnlyDateToCalendar(data_horario);

		return (data_atual.getTimeInMillis() >= data_horario.getTimeInMillis());
	}
	
	public static void agendarExclusaoHorario(Context context, Horario horario) {
		
		if(horario.data_termino != null){
													
			Calendar data_atual = Calendar.getInstance();
			setOnlyDateToCalendar(data_atual);
						
			if(isNecessarioAgendarExclusao(horario, data_atual)){
								
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				
				// The schedule id is used as the request code, so each schedule gets its own
				// pending intent.
				PendingIntent p = PendingIntent.getBroadcast(context, horario.id,
						new Intent(Constantes.EXCLUIR_HORARIO_RECEIVER).putExtra(Constantes.HORARIO, horario),
						PendingIntent.FLAG_ONE_SHOT);
				
				Calendar greg = GregorianCalendar.getInstance();
				greg.setTime(horario.intervalo.hora_final);
				
				data_atual.set(Calendar.HOUR_OF_DAY, greg.get(Calendar.HOUR_OF_DAY));
				data_atual.set(Calendar.MINUTE, greg.get(Calendar.MINUTE));
				// The alarm fires two seconds after the interval ends; for example, a hora_final
				// of 22:30 gives today at 22:30:02.
				data_atual.add(Calendar.SECOND, 2);
				
				// Interval crosses midnight, so it ends on the next day
				if(!horario.intervalo.isNormal())
					data_atual.add(Calendar.DAY_OF_YEAR, 1);
				
				am.set(AlarmManager.RTC_WAKEUP, data_atual.getTimeInMillis(), p);
			}
		}
	}
	
	/**
	 * Clears the time fields in place and returns the same instance.
	 */
	public static Calendar setOnlyDateToCalendar(Calendar c){
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		return c;
	}
}

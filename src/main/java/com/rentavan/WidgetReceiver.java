/*
 * Switches quick silent from the widget. The on code sets the flag, refreshes the widget, asks
 * QS_NOTIFICACAO_RECEIVER to show the notification and schedules a WIDGET_RECEIVER off broadcast
 * at termino. Any other value clears the flag, sends the off notification with the current hour
 * and refreshes the widget.
 */
package com.rentavan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utils.Constantes;
import com.utils.Util;

import java.util.Calendar;

public class WidgetReceiver extends BroadcastReceiver {
	/**
	 * The request code for the pending end-of-quick-silent alarm. With FLAG_UPDATE_CURRENT, each
	 * new activation replaces the earlier end time.
	 */
	public static int PENDING_INTENT_END_QS_ACTION = 102034;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as 0, so intents without the on code, including the scheduled off
		// alarm, take the off branch.
		int qs_status = intent.getIntExtra("QUICK_SILENT_ON", 0);
		if(qs_status == Constantes.QUICK_SILENT_ON_CODE) {
			Util.setQuickSilent(context, true);
			Util.atualizarAppWidget(context);
			// termino is an absolute wall-clock time for the RTC alarm. If it is missing it reads
			// as 0, a time already past, so the off alarm fires right away.
			long termino = intent.getLongExtra("termino", 0);
			long faltam = intent.getLongExtra("FALTAM", 0);
			Intent it = new Intent("QS_NOTIFICACAO_RECEIVER").putExtra("silent_mode", Constantes.SILENT_MODE_YES).putExtra("FALTAM", faltam)
					.putExtra("VIBRAR", intent.getBooleanExtra("VIBRAR", false));
			context.sendBroadcast(it);//enviando pra exibir a notificação
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent p = PendingIntent.getBroadcast(context, PENDING_INTENT_END_QS_ACTION,
					new Intent("WIDGET_RECEIVER").putExtra("QUICK_SILENT_OFF", Constantes.QUICK_SILENT_OFF_CODE),
					PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, termino, p);
		} else {
			Util.setQuickSilent(context, false);
			Calendar c = Calendar.getInstance();
			String hora_atual = Util.obterHora(c);
			Intent it = new Intent("QS_NOTIFICACAO_RECEIVER").putExtra("silent_mode", Constantes.SILENT_MODE_NO).putExtra("termino",hora_atual)
					.putExtra("DESATIVAR_QUICK_SILENT", intent.getBooleanExtra("DESATIVAR_QUICK_SILENT", false));
			context.sendBroadcast(it);
			Util.atualizarAppWidget(context);
		}
	}
}

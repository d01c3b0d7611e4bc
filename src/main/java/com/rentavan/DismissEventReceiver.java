/*
 * Handles a dismiss event by cancelling the notification with id Constantes.COD_NOTIFICACAO,
 * turning silent mode off through UtilAlarm and storing the dismissed horario's id in preferences.
 */
package com.rentavan;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradedex.Horario;
import com.utils.Constantes;
import com.utils.Util;
import com.utils.UtilAlarm;

public class DismissEventReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent it) {
		NotificationManager gerenciador = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		gerenciador.cancel(Constantes.COD_NOTIFICACAO);
		UtilAlarm.desativarSilentMode(context);
		Horario h = (Horario) it.getSerializableExtra("horario");
		// The horario extra may be absent, and then only the notification and silent mode are
		// cleared.
		if(h != null) {
			Util.setPrefDismiss(context, h.id);
		}
	}
	
}

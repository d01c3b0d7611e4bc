package com.belrivio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dradedex.Horario;
import com.hw.devlib.R;
import com.utils.Constantes;

/**
 * Base for the silent-mode receivers. The tipo_notificacao code (the NOTIF_ values in Constantes)
 * tells criarNotificacao which variant to build: schedule, quick silent or place, each entering
 * or leaving.
 */
public abstract class NotifReceiver extends BroadcastReceiver{

	/**
	 * Subclasses pass their own code from the set above. It decides icons, actions, sound and
	 * whether the notification is ongoing.
	 */
	protected abstract void notificar(Context contexto, int tipo_notificacao, Intent intent);
	
	/**
	 * horario may be null, as in the quick-silent case. Every use of it here is null-checked, and
	 * the dismiss action that carries it is never added for the quick-silent codes or place leaving.
	 */
	public static void criarNotificacao(Context contexto, SharedPreferences pref,int tipo_notificacao, String titulo,  String mensagem, Horario horario) {

		// Use NotificationCompat.Builder to set up our notification.
		NotificationCompat.Builder notif = new NotificationCompat.Builder(contexto);

		// icone da notificacao
		if(tipo_notificacao == Constantes.NOTIF_ATIVAR_SILENT || tipo_notificacao == Constantes.NOTIF_ATIVAR_QUICK_SILENT
				|| tipo_notificacao == Constantes.NOTIF_ATIVAR_SILENT_LUGAR){
			// Quick silent gets no dismiss action. FLAG_CANCEL_CURRENT with the fixed request
			// code replaces any earlier dismiss intent, so only the latest horario is sent.
			if(tipo_notificacao != Constantes.NOTIF_ATIVAR_QUICK_SILENT)
				notif.addAction(0, contexto.getString(R.string.dispensar), 
						PendingIntent.getBroadcast(contexto, 94583, 
						new Intent("DISMISS_EVENT_RECEIVER").putExtra("horario", horario), PendingIntent.FLAG_CANCEL_CURRENT));

			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				notif.setLargeIcon(BitmapFactory.decodeResource(contexto.getResources(), R.drawable.ic_stat_notify_audio_no_novo));
			}
			else if(Build.VERSION.SDK_INT==Build.VERSION_CODES.GINGERBREAD || Build.VERSION.SDK_INT==Build.VERSION_CODES.GINGERBREAD_MR1){
				notif.setSmallIcon(R.drawable.ic_stat_notify_audio_no);
			}
			else{
				notif.setSmallIcon(R.drawable.audio_no_antigo);
			}
			if(horario != null && horario.vibrar)
				notif.setTicker(contexto.getString(R.string.notif_entrando_vibration));
			else
				notif.setTicker(contexto.getString(R.string.notif_entrando_silent));

		}else{
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				notif.setLargeIcon(BitmapFactory.decodeResource(contexto.getResources(), R.drawable.ic_stat_notify_audio_yes_novo));
			}
			else if(Build.VERSION.SDK_INT==Build.VERSION_CODES.GINGERBREAD || Build.VERSION.SDK_INT==Build.VERSION_CODES.GINGERBREAD_MR1){
				notif.setSmallIcon(R.drawable.ic_stat_notify_audio_yes);
			}
			else{
				notif.setSmallIcon(R.drawable.audio_yes_antigo);
			}
			if(horario != null && horario.vibrar)
				notif.setTicker(contexto.getString(R.string.notif_saindo_vibration));
			else
				notif.setTicker(contexto.getString(R.string.notif_saindo_silent));
		}

		// On HONEYCOMB and later the state is shown by the large icon, so the small icon is always
		// the app icon. This overrides nothing set above, because those branches only set small
		// icons below HONEYCOMB.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			notif.setSmallIcon(R.drawable.ic_stat_notify_app_icon);

		notif.setWhen(System.currentTimeMillis());

		PendingIntent p;
		// Only schedule notifications open Home. The other codes get an empty Intent, so
		// tapping the notification launches nothing.
		if(tipo_notificacao == Constantes.NOTIF_ATIVAR_SILENT || tipo_notificacao == Constantes.NOTIF_DESATIVAR_SILENT){
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setComponent(new ComponentName(contexto.getPackageName(), "com.welnonex.Home"));
			p = PendingIntent.getActivity(contexto, 0, it, 
					PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			p = PendingIntent.getActivity(contexto, 0, 
					 new Intent(), 
					 PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// vibracao
		if((tipo_notificacao != Constantes.NOTIF_ATIVAR_QUICK_SILENT) && pref.getBoolean(contexto.getString(R.string.prefKeyVibrate), true)){
			// No initial delay, then one 500 ms vibration. Quick-silent entry skips it, because
			// that notification is re-posted every minute.
			notif.setVibrate(new long[]{0, 500});
		}

		// som
		if(tipo_notificacao != Constantes.NOTIF_ATIVAR_QUICK_SILENT){

			// led
			if(pref.getBoolean(contexto.getString(R.string.prefKeyLed), true))
				notif.setLights(Color.GREEN, 300, 1000);

			// When no ringtone is stored, the literal "DEFAULT_VALUE" is what gets parsed as the
			// sound URI.
			String ringtone = pref.getString(contexto.getString(R.string.prefKeyRingtone), "DEFAULT_VALUE");
			notif.setSound(Uri.parse(ringtone));
		}

		// The quick-silent countdown must stay until its leave broadcast cancels or replaces it.
		// All other codes clear when tapped.
		if(tipo_notificacao == Constantes.NOTIF_ATIVAR_QUICK_SILENT)
			notif.setOngoing(true);
		else
			notif.setAutoCancel(true);

		notif.setContentTitle(titulo);
		notif.setContentText(mensagem);
		notif.setContentIntent(p);
		notif.setPriority(Notification.PRIORITY_HIGH);

		Notification n = notif.build();

		// Every variant uses id COD_NOTIFICACAO, so each notification replaces the previous one.
		// QSNotificacaoReceiver cancels by this same id.
		NotificationManager nm = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);

		// enviar notificacao
		nm.notify(Constantes.COD_NOTIFICACAO, n);
	}
	
}

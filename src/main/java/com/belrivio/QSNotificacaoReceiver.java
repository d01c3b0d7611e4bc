package com.belrivio;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradedex.Intervalo;
import com.belnenex.HorarioDaoImp;
import com.belnenex.ORMLiteHelper;
import com.hw.devlib.R;
import com.rentavan.WidgetReceiver;
import com.utils.Constantes;
import com.utils.Util;
import com.utils.UtilAlarm;

import java.sql.SQLException;
import java.util.Calendar;

public class QSNotificacaoReceiver extends NotifReceiver {

	/**
	 * The tick alarm and its cancellation must use this request code, so the PendingIntent created
	 * on cancel matches the scheduled one.
	 */
	static final int COD_PENDING_INTENT = 465836;

	@Override
	public void onReceive(Context context, Intent intent) {

		// A missing extra is treated as entering.
		int silent_mode = intent.getIntExtra("silent_mode", Constantes.SILENT_MODE_YES);

		// verifica se deve ENTRAR no silent mode ou SAIR do silent mode
		// 1 = ENTRAR / outro valor = SAIR
		if(silent_mode == Constantes.SILENT_MODE_YES){

			Calendar c = Calendar.getInstance();
			// "FALTAM" carries the remaining time in milliseconds and is formatted as a clock
			// value by Util.obterHora.
			c.setTimeInMillis(intent.getLongExtra("FALTAM", 0));

			// entrando no silent mode...
			notificar(context, Constantes.NOTIF_ATIVAR_QUICK_SILENT, intent);
			
			String hora = Util.obterHora(c);
			// Once the remaining time reads 00:01, no further tick is scheduled. That last
			// countdown notification stays until the leave broadcast.
			if(!hora.equals("00:01")){
				// diminuir o tempo restante
				c.add(Calendar.MINUTE, -1);
				// The decremented value goes back into this same intent, which becomes the next
				// alarm's intent. FLAG_UPDATE_CURRENT makes the pending alarm carry the new extra.
				intent.putExtra("FALTAM", c.getTimeInMillis());
				// setar alarm para alterar o visual da notificacao
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				// setar o horario
				Calendar c_novo_tempo = Calendar.getInstance();
				// Next tick is at the start of the next minute. For example, now 10:15:37 gives
				// 10:16:00.
				c_novo_tempo.add(Calendar.MINUTE, 1);
				c_novo_tempo.set(Calendar.SECOND, 0);
				c_novo_tempo.set(Calendar.MILLISECOND, 0);

				//intent
				PendingIntent p = PendingIntent.getBroadcast(context,
						COD_PENDING_INTENT, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				// acionar o alarm
				am.set(AlarmManager.RTC_WAKEUP,
						c_novo_tempo.getTimeInMillis(),
						p);
			}
			
			// Repeated ticks must not re-activate silent mode.
			if(!UtilAlarm.estaEmSilentMode(context))
				UtilAlarm.ativarSilentMode(context, intent.getBooleanExtra("VIBRAR", false));

		}else{
			UtilAlarm.desativarSilentMode(context);
			
			// cadastrar alarms novamente
			HorarioDaoImp horarioDao = ORMLiteHelper.getInstance(context).getHorarioDao();
			// If re-registering fails, it is only logged, and cancellation or notification still
			// proceed.
			try{
				horarioDao.recadastrarAlarms(context);
			}catch(SQLException e){e.printStackTrace();}
			
			// On manual cancel the pending tick and end alarm are removed and the countdown
			// notification is cleared instead of showing a leave message.
			if(intent.getBooleanExtra("DESATIVAR_QUICK_SILENT", false)){
				PendingIntent p = PendingIntent.getBroadcast(context,
						COD_PENDING_INTENT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				am.cancel(p);
				am.cancel(PendingIntent.getBroadcast(context, WidgetReceiver.PENDING_INTENT_END_QS_ACTION,
						new Intent("WIDGET_RECEIVER"), PendingIntent.FLAG_UPDATE_CURRENT));
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
				nm.cancel(Constantes.COD_NOTIFICACAO);
			}else{
				// saindo do silent mode...
				notificar(context, Constantes.NOTIF_DESATIVAR_QUICK_SILENT, intent);
			}

		}

	}

	/* 
	 * 2 = entrando
	 * 3 = saindo
	 */
	@Override
	protected void notificar(Context contexto, int tipo_notificacao, Intent intent){

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(contexto);

		if(pref.getBoolean(contexto.getString(R.string.prefKeyNotification), true)){

			String tempo;
			String mensagem;

			// Entering shows the remaining time. Leaving formats the "termino" extra.
			if(tipo_notificacao == Constantes.NOTIF_ATIVAR_QUICK_SILENT){
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(intent.getLongExtra("FALTAM", 0));
				tempo = Util.obterHora(c);
				mensagem = contexto.getString(R.string.notif_msg_faltam);
			}else{
				tempo = Intervalo.getHoras(intent.getStringExtra("termino"), pref.getBoolean(contexto.getString(com.hw.silentfree.R.string.prefKeyHora), true));
				mensagem = contexto.getString(R.string.notif_msg_saiu_silent);
			}
			
			String titulo = contexto.getString(R.string.app_name);

			mensagem = mensagem.replace("?", tempo);

			criarNotificacao(contexto, pref, tipo_notificacao,
					titulo,
					mensagem,
					null);

		}
	}


}

package com.belrivio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradedex.Horario;
import com.dradedex.Intervalo;
import com.dradedex.Lugar;
import com.hw.devlib.R;
import com.utils.Constantes;
import com.utils.Util;
import com.utils.UtilAlarm;

import java.util.Calendar;

public class NotificacaoLugarReceiver extends NotifReceiver {

	/**
	 * Receives place enter/leave broadcasts. The "horario" extra is required on leave, and both
	 * "horario" and "Lugar" are required whenever a notification is built.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Quick-silent and dismiss state live in this private store. The notification settings in
		// notificar come from the default preferences instead.
		SharedPreferences pref = Util.getPrivateSharedPreference(context);

		// A missing extra is treated as entering.
		int silent_mode = intent.getIntExtra("silent_mode", Constantes.SILENT_MODE_YES);

		// verifica se deve ENTRAR no silent mode ou SAIR do silent mode
		// 1 = ENTRAR / outro valor = SAIR
		if(silent_mode == Constantes.SILENT_MODE_YES){
			
			// verifica se o quick silent foi ativado
			if(!pref.getBoolean("QUICK_SILENT", false)){
				
				// entrando no silent mode (?)
				if(!UtilAlarm.estaEmSilentMode(context)){
					// Notifies only when the device is not already silent, and before switching.
					// Entering a place that is already silent changes nothing.
					notificar(context, Constantes.NOTIF_ATIVAR_SILENT_LUGAR, intent);
					// setar alarm para alterar o estado do silent mode
					UtilAlarm.entrarNoSilentMode(context, (Horario)intent.getSerializableExtra("horario"), false);
				}
			}
			
		}else{
			
			// verifica se o quick silent foi ativado
			if(!pref.getBoolean("QUICK_SILENT", false)){
				
				// saindo do silent mode (?)
				// verifica se foi realmente ativado o silent mode
				if(pref.getInt("DISMISS_SCHEDULE_ID", -1) == ((Horario)intent.getSerializableExtra("horario")).id){
					// tira da pref o id autorizando o desligamento
					Util.setPrefDismiss(context, -1);
				}else if(UtilAlarm.estaEmSilentMode(context)){
					// desabilita o silent
					UtilAlarm.desativarSilentMode(context);
					// This is reached only when the user has not dismissed this horario's id and
					// the device is actually silent. A matching id only clears that flag and
					// leaves the ringer as it is.
					notificar(context, Constantes.NOTIF_DESATIVAR_SLIENT_LUGAR, intent);
				}
			}
			
		}

	}

	/* 
	 * 4 = entrando
	 * 5 = saindo
	 */
	@Override
	protected void notificar(Context contexto, int tipo_notificacao, Intent intent){

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(contexto);

		// With notifications turned off, nothing is posted. The silent-mode change in onReceive
		// still happens.
		if(pref.getBoolean(contexto.getString(R.string.prefKeyNotification), true)){

			Horario horario = (Horario) intent.getSerializableExtra("horario");

			String horaTermino;
			String tempo;

			// Entering shows the interval's end time. Leaving uses the current time.
			if(tipo_notificacao == Constantes.NOTIF_ATIVAR_SILENT_LUGAR){
				horaTermino = horario.intervalo.getHoraFinal(pref.getBoolean(contexto.getString(com.hw.silentfree.R.string.prefKeyHora), true));
			}else{
				Calendar c = Calendar.getInstance();
				horaTermino = Util.obterHora(c);
			}

			tempo = Intervalo.getHoras(horaTermino, pref.getBoolean(contexto.getString(com.hw.silentfree.R.string.prefKeyHora), true));

			String mensagem;
			String titulo;
			Lugar l = (Lugar) intent.getSerializableExtra("Lugar");

			if(tipo_notificacao == Constantes.NOTIF_ATIVAR_SILENT_LUGAR){
				
				// The "[lugar]" placeholder in the title takes the place name.
				titulo = contexto.getString(R.string.notif_msg_lugar_entrou).replace("[lugar]", l.nome);

				// ENTRANDO...
				if(horario.vibrar){
					mensagem = contexto.getString(R.string.notif_msg_entrou_vibration);
				}else{
					mensagem = contexto.getString(R.string.notif_msg_entrou_silent);
				}
				
			}else{
				
				titulo = contexto.getString(R.string.notif_msg_lugar_saiu).replace("[lugar]", l.nome);

				// SAINDO...
				if(horario.vibrar){
					mensagem = contexto.getString(R.string.notif_msg_saiu_vibration);
				}else{
					mensagem = contexto.getString(R.string.notif_msg_saiu_silent);
				}
			}

			// Every "?" in the message is replaced by the computed time.
			mensagem = mensagem.replace("?", tempo);

			criarNotificacao(contexto, pref, tipo_notificacao,
					titulo, 
					mensagem,
					horario);

		}
	}


}

package com.belrivio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradedex.Horario;
import com.hw.devlib.R;
import com.utils.Constantes;
import com.utils.Util;
import com.utils.UtilAlarm;

/**
 * Receives schedule enter/leave broadcasts. The "horario" extra is required on leave, and whenever
 * notifications are enabled.
 */
public class NotificacaoReceiver extends NotifReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences pref = Util.getPrivateSharedPreference(context);

		int silent_mode = intent.getIntExtra("silent_mode", Constantes.SILENT_MODE_YES);

		// verifica se deve ENTRAR no silent mode ou SAIR do silent mode
		// 1 = ENTRAR / outro valor = SAIR
		if(silent_mode == Constantes.SILENT_MODE_YES){
			
			// verifica se o quick silent foi ativado
			if(!pref.getBoolean("QUICK_SILENT", false)){
					// Unlike the place receiver, it notifies and activates without checking
					// whether the device is already silent.
					notificar(context, Constantes.NOTIF_ATIVAR_SILENT, intent);
					// setar alarm para alterar o estado do silent mode
					Horario horario = (Horario)intent.getSerializableExtra("horario");
					UtilAlarm.ativarSilentMode(context, horario, false);
			}
			
		}else{
			
			// verifica se o quick silent foi ativado
			if(!pref.getBoolean("QUICK_SILENT", false)){
				// saindo do silent mode (?)
				// verifica se foi realmente ativado o silent mode
				if(pref.getInt("DISMISS_SCHEDULE_ID", -1) == ((Horario)intent.getSerializableExtra("horario")).id){
					// tira da pref o id autorizando o desligamento
					Util.setPrefDismiss(context, -1);
				}else{
						// desabilita o silent
						UtilAlarm.desativarSilentMode(context);
						// Unless the user dismissed this horario, leaving always turns silent off,
						// even if it was not on.
						notificar(context, Constantes.NOTIF_DESATIVAR_SILENT, intent);
				}
			}
			
		}

	}

	/* 
	 * 0 = entrando
	 * 1 = saindo
	 */
	@Override
	protected void notificar(Context contexto, int tipo_notificacao, Intent intent){

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(contexto);

		if(pref.getBoolean(contexto.getString(R.string.prefKeyNotification), true)){

			Horario horario = (Horario) intent.getSerializableExtra("horario");
			String tempo;

			// The same end-of-interval time is substituted for both entering and leaving.
			tempo = horario.intervalo.getHoraFinal(pref.getBoolean(contexto.getString(com.hw.silentfree.R.string.prefKeyHora), true));

			String mensagem;
			String titulo;

			// An empty horario name falls back to the app name as the title.
			if(!horario.nome.equals(""))
				titulo = horario.nome; // se tiver nome
			else
				titulo = contexto.getString(R.string.app_name);

			if(tipo_notificacao == Constantes.NOTIF_ATIVAR_SILENT){

				// ENTRANDO...
				if(horario.vibrar){
					mensagem = contexto.getString(R.string.notif_msg_entrou_vibration);
				}else{
					mensagem = contexto.getString(R.string.notif_msg_entrou_silent);
				}

			}else{

				// SAINDO...
				if(horario.vibrar){
					mensagem = contexto.getString(R.string.notif_msg_saiu_vibration);
				}else{
					mensagem = contexto.getString(R.string.notif_msg_saiu_silent);
				}
			}

			// Every "?" in the message becomes the end time.
			mensagem = mensagem.replace("?", tempo);
			criarNotificacao(contexto, pref, tipo_notificacao,
					titulo, 
					mensagem,
					horario);

		}
	}


}

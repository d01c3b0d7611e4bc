package com.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.dradedex.Horario;
import com.belnenex.ORMLiteHelper;
import com.hw.devlib.R;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

//alarmes utils
public class UtilAlarm {

	public final static int UM_QUINTO_SEGUNDO = 200;

	private static final String RING_VOLUME 				= "RING_VOLUME";
	private static final String VIBRATE_WHEN_RING 			= "VIBRATE_WHEN_RING";
	private static final String VIBRATE_TYPE_NOTIFICATION 	= "VIBRATE_TYPE_NOTIFICATION";
	private static final String VIBRATE_TYPE_RINGER 		= "VIBRATE_TYPE_RINGER";

	//cadastra uma lista de objetos horario, verificando se estes não esta com quick_silent ativado.
	public static void cadastrarAlarms(Context contexto, SharedPreferences pref, AlarmManager am, List<Horario> horarios){
		for (Horario horario : horarios) {
			cadastrarAlarm(contexto, pref, am, horario);
		}
	}

	//silent_mode do PendingIntent: 0 sai do modo silencioso, 1 entra no modo silencioso
	public static void cadastrarAlarm(Context contexto, SharedPreferences pref, AlarmManager am, Horario h){
		// With QUICK_SILENT on, no alarm is scheduled.
		if(!pref.getBoolean("QUICK_SILENT", false)){
			//zera os segundos e milisegundos para poder comparar e cadastrar os alarmes
			Calendar c = Calendar.getInstance();
			// Truncating to the minute means a start equal to the current minute is not scheduled.
			// For example, at 10:30:45 h_atu is 10:30:00, so h_ini at 10:30:00 is skipped and
			// 10:31:00 is scheduled.
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			long h_atu = c.getTimeInMillis();

			if(h.hasDiaAtual()){

				long h_ini = h.intervalo.getHoraInicial();
				long h_fin = h.intervalo.getHoraFinal();

				if(h.intervalo.isNormal()) {

					if(h_fin > h_atu){
						// The exit uses request code h.alarm+1 and the entry uses h.alarm. Both
						// use the same action, so another horario whose codes land on either
						// number would have its pending alarm replaced.
						am.set(AlarmManager.RTC_WAKEUP, h_fin	, getPendingIntent(contexto, h.alarm+1, Constantes.SILENT_MODE_NO, h));
					}
					if(h_ini > h_atu){
						// The entry fires 200 ms after h_ini. If one interval ends at the instant
						// the next begins, that exit runs before this entry.
						am.set(AlarmManager.RTC_WAKEUP, h_ini+UM_QUINTO_SEGUNDO	, getPendingIntent(contexto, h.alarm, 	Constantes.SILENT_MODE_YES, h));
					}

				} else {

					// For a non-normal interval only the entry is scheduled today. Its exit is
					// scheduled through the hasDiaAnterior branch on the following day.
					if(h_ini > h_atu){
						am.set(AlarmManager.RTC_WAKEUP, h_ini+UM_QUINTO_SEGUNDO	, getPendingIntent(contexto, h.alarm, 	Constantes.SILENT_MODE_YES, h));
					}
				}
			}
			// Also on a day of its own: the interval that began yesterday still ends today.
			if(h.hasDiaAnterior() && !h.intervalo.isNormal()){

				long h_fin = h.intervalo.getHoraFinal();

				if(h_fin > h_atu){
					am.set(AlarmManager.RTC_WAKEUP, h_fin	, getPendingIntent(contexto, h.alarm+1, Constantes.SILENT_MODE_NO, h));
				}

			}
		}
	}

	//Coloca o aparelho em modo silencioso

	//entra no modo silencioso ou vibração
	public static void ativarSilentMode(Context contexto, boolean vibrar){
		entrarNoSilentMode(contexto, vibrar);
	}

	//entra no modo silencioso ou vibração conforme o horário. Se o horário possui lugar, envia um broadcast para verificá-lo.
	public static void ativarSilentMode(Context contexto, Horario h, boolean toast) {
		try {
			// Both branches silence the device. A horario with lugar also sends the check
			// broadcast afterwards.
			if (!ORMLiteHelper.getInstance(contexto).getHorarioLugarDao().queryForEq("horario_id", h).isEmpty()) {
				entrarNoSilentMode(contexto, h, toast);
				contexto.sendBroadcast(new Intent("VERIFICAR_LUGAR_RECEIVER").putExtra("horario", h).putExtra("EXIBIR_TOAST", toast));
			} else {
				entrarNoSilentMode(contexto, h, toast);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//entra no modo silencioso ou vibração
	public static void entrarNoSilentMode(Context contexto, boolean vibrar) {
		AudioManager am = (AudioManager) contexto.getSystemService(Context.AUDIO_SERVICE);
		// The current settings must be saved before silenciar changes them. Otherwise the restore
		// would bring back the silenced values.
		salvarConfVibracao(contexto, am);
		salvarVomumeDoRing(contexto, am);
		silenciar(contexto, am, vibrar);
	}

	//entra no modo silencioso ou vibração
	public static void entrarNoSilentMode(Context contexto, Horario h, boolean toast) {

		AudioManager am = (AudioManager) contexto.getSystemService(Context.AUDIO_SERVICE);
		// Already silenced (by another schedule, or rung through for a call of its groups): the
		// settings saved then are the ones to restore.
		if(!estaEmSilentMode(contexto) && !Util.estaBloqueado(contexto, false)){
			salvarConfVibracao(contexto, am);
			salvarVomumeDoRing(contexto, am);
		}
		// With a null h the ringer mode is left unchanged, and the toast shows the silent
		// message.
		if(h != null) silenciar(contexto, am, h.vibrar);

		if(toast){
			if(h != null && h.vibrar) {
				Toast.makeText(contexto, contexto.getString(R.string.toa_sm_entrou_vibration), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(contexto, contexto.getString(R.string.toa_sm_entrou_silent), Toast.LENGTH_SHORT).show();
			}
		}
	}

	//Seta as configurações conforme a vibração esteja ligada ou desligada.
	private static void silenciar(Context contexto, AudioManager am, boolean com_vibracao) {
		boolean versao_desseseis_ou_mais = isVersaoDesseseisOuMais();

		if(com_vibracao) {
			if(versao_desseseis_ou_mais){
				Settings.System.putInt(contexto.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 1);
			}else{
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
			}
			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else {
			if(versao_desseseis_ou_mais){
				Settings.System.putInt(contexto.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING ,0);
			}else{
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
				am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
			}
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	}

	//Salva na preference o volume atual do ring.
	private static void salvarVomumeDoRing(Context contexto, AudioManager am){
		SharedPreferences pref = Util.getPrivateSharedPreference(contexto);
		SharedPreferences.Editor editor = pref.edit();

		int volume = am.getStreamVolume(AudioManager.STREAM_RING);
		// A volume of 0 is never saved. Half the maximum is saved instead, for example 3 when the
		// maximum is 7.
		if(volume > 0){
			editor.putInt(RING_VOLUME, volume);
		}else{
			int volumeDefault = am.getStreamMaxVolume(AudioManager.STREAM_RING) / 2;
			editor.putInt(RING_VOLUME, volumeDefault);
		}
		editor.commit();
	}

	//Tenta setar o volume anterior, caso o mesmo não seja encontrado ajusta para o padrão.
	private static void restaurarVolumeDoRing(Context context, AudioManager am){
		SharedPreferences pref = Util.getPrivateSharedPreference(context);
		// With no saved value, the volume falls back to half the stream maximum.
		am.setStreamVolume(AudioManager.STREAM_RING, pref.getInt(RING_VOLUME, am.getStreamMaxVolume(AudioManager.STREAM_RING)/2), AudioManager.FLAG_ALLOW_RINGER_MODES);
	}

	//Salva a configuração anterior de vibração.
	private static void salvarConfVibracao(Context contexto, AudioManager am){
		boolean versao_desseseis_ou_mais = isVersaoDesseseisOuMais();
		SharedPreferences pref = Util.getPrivateSharedPreference(contexto);
		SharedPreferences.Editor editor = pref.edit();

		if(versao_desseseis_ou_mais){
			try {
				// If the setting is missing, nothing is stored, and the restore then writes 0.
				editor.putInt(VIBRATE_WHEN_RING, Settings.System.getInt(contexto.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING));
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			editor.putInt(VIBRATE_TYPE_RINGER, am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
			editor.putInt(VIBRATE_TYPE_NOTIFICATION, am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));
		}
		editor.commit();
	}

	//Tenta setar a vibração do sistema conforme configuração anterior.
	private static void restaurarConfVibracao(Context context, AudioManager am){
		SharedPreferences	pref			= Util.getPrivateSharedPreference(context);
		if(isVersaoDesseseisOuMais()){
			// The defaults of 0 apply when nothing was saved.
			Settings.System.putInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, pref.getInt(VIBRATE_WHEN_RING, 0));
		}else{
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, pref.getInt(VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF));
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, pref.getInt(VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF));
		}
	}

	//verifica se a versão do android é a partir da versão 4.1
	private static boolean isVersaoDesseseisOuMais(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	//Coloca o aparelho em modo normal
	public static void desativarSilentMode(Context contexto, Horario horario){
		desativarSilentMode(contexto);
		if(horario != null && horario.vibrar) {
			Toast.makeText(contexto, contexto.getString(R.string.toa_sm_saiu_vibration), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(contexto, contexto.getString(R.string.toa_sm_saiu_silent), Toast.LENGTH_SHORT).show();
		}
	}

	//Coloca o aparelho em modo normal
	public static void desativarSilentMode(Context contexto){
		// Restoring happens only while in silent or vibrate mode. If the user already returned to
		// normal, the saved values are left untouched.
		if(estaEmSilentMode(contexto)){
			AudioManager am = (AudioManager) contexto.getSystemService(Context.AUDIO_SERVICE);
			restaurarConfVibracao(contexto, am);
			// The vibration setting is restored before the ringer returns to normal, and the ring
			// volume is set only after it.
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			restaurarVolumeDoRing(contexto, am);
		}
	}

	//retorna TRUE se estiver em algum modo silencioso
	public static boolean estaEmSilentMode(Context context){
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
	}

	//retorna true se o modo vibrar estiver ativo
	public static boolean estaEmSilentModeAndVibration(Context context){
		if(estaEmSilentMode(context)){
			boolean versao_desseseis_ou_mais = isVersaoDesseseisOuMais();
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if(versao_desseseis_ou_mais) 
				try {
					return Settings.System.getInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING) == 1;
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
			else {
				return am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON &&
						am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION) == AudioManager.VIBRATE_SETTING_ON;
			}
		}
		return false;
	}

	//retorna um PendingIntent para cadastrar no AlarmManager
	public static PendingIntent getPendingIntent(Context contexto, int cod_alarm, int silent_mode, Horario horario) {
		// PendingIntents with equal request code and action are the same alarm.
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one with this silent_mode and
		// horario.
		return PendingIntent.getBroadcast(contexto, cod_alarm, new Intent("NOTIFICACAO_RECEIVER").putExtra("silent_mode", silent_mode).putExtra("horario", horario), PendingIntent.FLAG_UPDATE_CURRENT);
	}

}

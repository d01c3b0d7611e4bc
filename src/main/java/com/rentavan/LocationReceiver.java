/*
 * Takes a location delivered for a horario and checks it against the horario's lugares. Only a
 * fresh fix or a recent last-known one is used. The check runs only while the horario is current
 * and still enabled in the database. notificarSeEstaNoLugar then broadcasts
 * NOTIFICACAO_LUGAR_RECEIVER to turn silent mode on for each lugar in range, or off with the
 * nearest lugar when none is in range.
 */
package com.rentavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dradedex.Horario;
import com.dradedex.Lugar;
import com.belnenex.HorarioDaoImp;
import com.belnenex.HorarioLugarDaoImp;
import com.belnenex.ORMLiteHelper;
import com.hw.devlib.R;
import com.utils.Constantes;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

/**
 * Recebe a localização obtida pelo LocationPoller e verifica se o usuário
 * está em algum dos lugares do horário.
 */
public class LocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {		
		Bundle b = intent.getExtras();	
		Horario h = (Horario) b.getSerializable("horario"); //Pegando o horario	
		// Currency is read from the intent's copy, while the enabled status is read from the
		// database row below.
		boolean is_corrente = h.isCorrente();
		try {
			HorarioDaoImp horarioDao = ORMLiteHelper.getInstance(context).getHorarioDao();
			//verificando se o horário ainda está a status ativo		
			Horario horario = horarioDao.queryForId(h.id);
			boolean cont_habilitado;
			if(horario.status) {
				cont_habilitado = true;
			} else {
				cont_habilitado = false;
			}
			if(is_corrente && cont_habilitado) {
				Location loc = (Location) b.get("com.commonsware.cwac.locpoll.EXTRA_LOCATION");
				if(loc == null) { //se a loc for null significa que só iremos obter a lastknown_loc
					Location lastknown_loc = (Location)b.get("com.commonsware.cwac.locpoll.EXTRA_LASTKNOWN");
					if(lastknown_loc!=null) {
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				    	// The preference is stored as a string of minutes and must parse as an
				    	// int, or NumberFormatException escapes the receiver.
				    	String freq = pref.getString(context.getString(R.string.prefKeyLugarIntervalo), context.getString(R.string.arr_freq_default));
				    	int freq_value = Integer.parseInt(freq);
						Calendar c = Calendar.getInstance();
						// A last-known fix counts only if it is newer than half the polling
						// interval. With a frequency of 10 the window is 5 minutes, and with 15
						// integer division gives 7 minutes.
						c.add(Calendar.MINUTE, (freq_value/2)*(-1));
						if(lastknown_loc.getTime() > c.getTimeInMillis()) {
							notificarSeEstaNoLugar(lastknown_loc, context, h);
						}
					}
				} else {
					notificarSeEstaNoLugar(loc, context, h);
				}
			} 
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares l_atual with each lugar of h, using the lugar's radius as the match threshold, and
	 * reports the result by broadcast. Nothing is sent when the horario has no lugares.
	 */
	private void notificarSeEstaNoLugar(Location l_atual, Context context, Horario h) {
		try {
			HorarioLugarDaoImp horarioLugarDao = ORMLiteHelper.getInstance(context).getHorarioLugarDao();
			List<Lugar> lugares = horarioLugarDao.lookupLugaresPorHorario(h);
			if(lugares.size() > 0) {
				float dist_mais_prox = 0;
				Lugar mais_prox = null;
				boolean esta_no_lugar = false;
				for (Lugar l : lugares) {
					// The stored coordinates are divided by 1E6 to give degrees for Location. The
					// provider string only labels the temporary Location.
					Location lugar = new Location(l_atual.getProvider());
					lugar.setLatitude(l.latitude/1E6);
					lugar.setLongitude(l.longitude/1E6);
					float metros = l_atual.distanceTo(lugar);
					//quer dizer que a distancia é menor ou igual ao raio então ela está nesse lugar
					if(metros <= l.raio) {
						esta_no_lugar = true;
						context.sendBroadcast(new Intent("NOTIFICACAO_LUGAR_RECEIVER").
								putExtra("silent_mode", Constantes.SILENT_MODE_YES).putExtra("horario", h).
								putExtra("VEIO_DE_VERIFICAR_LUGAR", true).putExtra("Lugar", l));
					} else {
						// Only lugares out of range take part in the nearest search, and the first
						// one seeds the minimum.
						if(mais_prox == null) {							
							dist_mais_prox = metros;
							mais_prox = l;
						} else {
							if(metros < dist_mais_prox) {
								dist_mais_prox = metros;
								mais_prox = l;
							}
						}
					}					
				}
				// Reached only when no lugar matched, so mais_prox is non-null here because the
				// list was non-empty.
				if(!esta_no_lugar) {		
					context.sendBroadcast(new Intent("NOTIFICACAO_LUGAR_RECEIVER").
							putExtra("silent_mode", Constantes.SILENT_MODE_NO).putExtra("horario", h).
							putExtra("VEIO_DE_VERIFICAR_LUGAR", true).putExtra("Lugar", mais_prox));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}

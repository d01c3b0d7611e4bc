/*
 * Checks location periodically while a horario is current and enabled and has at least one lugar.
 * A recent last-known location is sent straight to LocationReceiver. Otherwise a LocationPoller
 * request is broadcast with a coarse, low-power provider that is network or GPS. After either
 * path, the next run is scheduled freq minutes ahead, but only while that time falls before the
 * horario's final hour.
 */
package com.rentavan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.dradedex.Horario;
import com.commonsware.cwac.locpoll.LocationPoller;
import com.belnenex.HorarioDaoImp;
import com.belnenex.HorarioLugarDaoImp;
import com.belnenex.ORMLiteHelper;
import com.hw.devlib.R;
import com.utils.Util;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class VerificarLugarReceiver extends BroadcastReceiver {		

	@Override
	public void onReceive(Context context, Intent intent) {
		try {		
			Horario h = (Horario) intent.getSerializableExtra("horario");
			// A horario that is no longer current ends the cycle, because no further alarm is
			// scheduled.
			if(h.isCorrente()) {
				HorarioDaoImp horarioDao = ORMLiteHelper.getInstance(context).getHorarioDao();
				HorarioLugarDaoImp horarioLugarDao = ORMLiteHelper.getInstance(context).getHorarioLugarDao();
				//verificando se o horário ainda está a status ativo
				
				Horario h1 = horarioDao.queryForId(h.id);
				boolean cont_habilitado = false;
				boolean possui_lugar = false;
				if(h1 != null) {
					if(h1.status){
						cont_habilitado = true;
					} else {
						cont_habilitado = false;
					}
					
					// Lugares are looked up by the horario_id column, and an empty result stops
					// polling.
					if(horarioLugarDao.queryForEq("horario_id", h1).isEmpty()) {
						possui_lugar = false;
					} else {
						possui_lugar = true;
					}
				}
				if(cont_habilitado && possui_lugar) {
					Intent i = new Intent(context, LocationPoller.class);
					// The poller is given the intent it should deliver to LocationReceiver,
					// carrying the stored horario.
					i.putExtra("com.commonsware.cwac.locpoll.EXTRA_INTENT", new Intent(context, LocationReceiver.class).putExtra("horario", h1));
					LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
					int freq = Integer.valueOf(pref.getString(context.getString(R.string.prefKeyLugarIntervalo), context.getString(R.string.arr_freq_default)));
					// A recent enough fix skips polling entirely, and LocationReceiver gets it as
					// a fresh location.
					Location bestLocation = getBestKnowLocation(lm, freq);
					if(bestLocation != null) {
						Intent it = new Intent(context, LocationReceiver.class);
						it.putExtra("horario", h1);
						it.putExtra("com.commonsware.cwac.locpoll.EXTRA_LOCATION", bestLocation);
						context.sendBroadcast(it);
					} else {
						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_COARSE);
						criteria.setPowerRequirement(Criteria.POWER_LOW);
						
						String provider = lm.getBestProvider(criteria, true);
						// With no enabled provider matching the criteria, network is tried. Any
						// other provider name skips this run's poll, but the next run is still
						// scheduled.
						if (provider == null) {
							provider = LocationManager.NETWORK_PROVIDER;
						}
						if(provider.equals(LocationManager.NETWORK_PROVIDER) || provider.equals(LocationManager.GPS_PROVIDER)) {
							try {
								i.putExtra("com.commonsware.cwac.locpoll.EXTRA_PROVIDER", provider);	
								// The poll is not sent while Util.estaBloqueado reports true.
								if(!Util.estaBloqueado(context, false)) {
									context.sendBroadcast(i);
								}						
							} catch(IllegalArgumentException e) {}
						}
					}
										
					// The next run is freq minutes from now, with seconds cleared. With freq 10, a
					// run at 09:03:27 gives 09:13:00.
					Calendar c = Calendar.getInstance();
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					c.add(Calendar.MINUTE, freq);
					long prox_exe = c.getTimeInMillis();
					
					if(h1.intervalo.isNormal()) {
						//o tempo de inicio não verificarei pois ele pode fazer o próximo alarm antes do horário de início
						if(h1.intervalo.getHoraFinal() > prox_exe) {
							agendarProxExecusao(context, h1, prox_exe);
						}
					} else {
						// For a non-normal intervalo, the final hour is moved one day forward
						// before the comparison, so 06:00 today becomes 06:00 tomorrow.
						c.setTimeInMillis(h1.intervalo.getHoraFinal());
						c.add(Calendar.DAY_OF_YEAR, 1);
						if(c.getTimeInMillis() > prox_exe) {
							agendarProxExecusao(context, h1, prox_exe);
						}
					}
				    
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the most accurate last-known location from any provider that is newer than half of
	 * tempo minutes. It returns null when no provider has one.
	 */
	private Location getBestKnowLocation(LocationManager lm, int tempo) {
		// With tempo 10, this is 10*60*1000/2 = 300000 ms, which is 5 minutes.
		int tempo_em_mili = tempo*60*1000/2;
		long minTime = System.currentTimeMillis() - tempo_em_mili;
	    Location bestResult = null;
	    float bestAccuracy = Float.MAX_VALUE;

	    List<String> matchingProviders = lm.getAllProviders();
	    for (String provider : matchingProviders) {
	        Location location = lm.getLastKnownLocation(provider);
	        if (location != null) {
	            float accuracy = location.getAccuracy();
	            long time = location.getTime();

	            // Strict comparisons mean that, on equal accuracy, the provider met first is kept.
	            if (time > minTime && accuracy < bestAccuracy) {
	                bestResult = location;
	                bestAccuracy = accuracy;
	            }
	        }
	    }
	    return bestResult;
	}
	
	
	private void agendarProxExecusao(Context context, Horario h, long quando) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code 10100 plus the horario id gives each horario its own PendingIntent, and
        // FLAG_ONE_SHOT makes it usable once.
        PendingIntent p = PendingIntent.getBroadcast(context, 10100 + h.id, 
        		new Intent("VERIFICAR_LUGAR_RECEIVER").putExtra("horario", h), PendingIntent.FLAG_ONE_SHOT);
        am.set(AlarmManager.RTC_WAKEUP, quando, p);    		
	}
}

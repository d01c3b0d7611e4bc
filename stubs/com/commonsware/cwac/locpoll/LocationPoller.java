/*
 * Stand-in for CommonsWare's LocationPoller (com.commonsware.cwac.locpoll), written from how
 * com.rentavan.VerificarLugarReceiver and com.rentavan.LocationReceiver use it.
 */
package com.commonsware.cwac.locpoll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the provider named by EXTRA_PROVIDER for one fix and broadcasts the Intent given in
 * EXTRA_INTENT with the fix in EXTRA_LOCATION. When no fix comes within TIMEOUT, that Intent is
 * broadcast with the provider's last known location in EXTRA_LASTKNOWN instead.
 */
public class LocationPoller extends BroadcastReceiver {

	public static final String EXTRA_INTENT = "com.commonsware.cwac.locpoll.EXTRA_INTENT";
	public static final String EXTRA_PROVIDER = "com.commonsware.cwac.locpoll.EXTRA_PROVIDER";
	public static final String EXTRA_LOCATION = "com.commonsware.cwac.locpoll.EXTRA_LOCATION";
	public static final String EXTRA_LASTKNOWN = "com.commonsware.cwac.locpoll.EXTRA_LASTKNOWN";

	/** Milliseconds to wait for a fix before falling back to the last known location. */
	public static final long TIMEOUT = 10000;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context appContext = context.getApplicationContext();
		final Intent destino = new Intent((Intent) intent.getParcelableExtra(EXTRA_INTENT));
		final String provider = intent.getStringExtra(EXTRA_PROVIDER);
		final LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		final PendingResult pendente = goAsync();
		final Handler handler = new Handler(Looper.getMainLooper());

		final LocationListener[] ouvinte = new LocationListener[1];
		final Runnable tempoEsgotado = new Runnable() {
			@Override
			public void run() {
				lm.removeUpdates(ouvinte[0]);
				destino.putExtra(EXTRA_LASTKNOWN, lm.getLastKnownLocation(provider));
				appContext.sendBroadcast(destino);
				pendente.finish();
			}
		};
		ouvinte[0] = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				handler.removeCallbacks(tempoEsgotado);
				lm.removeUpdates(this);
				destino.putExtra(EXTRA_LOCATION, location);
				appContext.sendBroadcast(destino);
				pendente.finish();
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {}

			@Override
			public void onProviderEnabled(String p) {}

			@Override
			public void onProviderDisabled(String p) {}
		};

		lm.requestLocationUpdates(provider, 0, 0, ouvinte[0], Looper.getMainLooper());
		handler.postDelayed(tempoEsgotado, TIMEOUT);
	}
}

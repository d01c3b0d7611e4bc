/*
 * Runs contact synchronization on the IntentService worker thread for each delivered intent,
 * handing all work to Util.
 */
package com.services;

import android.app.IntentService;
import android.content.Intent;

import com.utils.Util;

public class SincronizarContatosService extends IntentService {

	public SincronizarContatosService() {
		super("SincronizarContatos");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Util.sincronizarContatos(this);
	}	
}

/*
 * On boot, turns quick silent and bloqueado off, sets the dismiss preference to -1, then calls
 * Util.iniciarRotinas to restart the routines.
 */
package com.rentavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utils.Util;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		 Util.setQuickSilent(context, false);	 
		 Util.setBloqueado(context, false);
		 Util.setPrefDismiss(context, -1);
		 Util.iniciarRotinas(context);
	}

}

/*
 * When a horario is current at broadcast time, registers a new MyPhoneStateListener bound to that
 * horario for call-state changes.
 */
package com.rentavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dradedex.Horario;
import com.belnenex.HorarioDaoImp;
import com.belnenex.ORMLiteHelper;
import com.utils.MyPhoneStateListener;

public class InterceptadorDeChamadasReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		HorarioDaoImp horarioDao = ORMLiteHelper.getInstance(context).getHorarioDao();
		Horario h = horarioDao.hasHorarioCorrente(context);
		if(h != null) {
			// Each broadcast that finds a current horario registers a new listener, and no
			// reference to it is kept here.
			MyPhoneStateListener phoneListener = new MyPhoneStateListener(context, h);
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
}

/*
 * Reacts to call-state changes for one schedule (Horario). While silent mode is on, a ringing call
 * from one of the schedule's linked contacts restores ringing or vibration and calls
 * Util.setBloqueado(true). When the state becomes idle or offhook, the schedule's silent mode is
 * entered again unless its id is the stored DISMISS_SCHEDULE_ID, and setBloqueado is reset to
 * false. checkExisteExecao matches the caller first by contact lookup key and then by a
 * digits-only number suffix.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dradedex.Contato;
import com.dradedex.Horario;
import com.belnenex.HorarioGrupoDaoImp;
import com.belnenex.ORMLiteHelper;
import com.hw.devlib.R;

import java.sql.SQLException;
import java.util.List;

public class MyPhoneStateListener extends PhoneStateListener {

	private final Context mContext;
	/**
	 * Schedule whose linked contacts are the exceptions and whose silent mode is re-entered after
	 * each call.
	 */
	private final Horario horario;

	public MyPhoneStateListener(final Context context, final Horario horario) {
		mContext = context;
		this.horario = horario;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// The call is over: stop listening (once this callback is done), so calls after the
		// schedule change nothing.
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
							.listen(MyPhoneStateListener.this, LISTEN_NONE);
				}
			});
		}
		// && binds tighter than ||, so a ringing call is handled only when it carries a non-empty
		// number, which the contact matching needs; idle and offhook states always pass.
		if (incomingNumber != null && !"".equals(incomingNumber)
				|| state != TelephonyManager.CALL_STATE_RINGING) {
			// Nothing changes while Util.estaEmQuickSilent returns true.
			if (!Util.estaEmQuickSilent(mContext, false)) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
				case TelephonyManager.CALL_STATE_OFFHOOK:
					final SharedPreferences pref = Util
							.getPrivateSharedPreference(mContext);
					// When the stored DISMISS_SCHEDULE_ID equals this schedule's id, silent mode
					// is not entered again; setBloqueado(false) runs either way.
					final int schedule_id = pref
							.getInt("DISMISS_SCHEDULE_ID", -1);

					if (schedule_id != horario.id) {
						UtilAlarm.entrarNoSilentMode(mContext, horario, false);
					}

					Util.setBloqueado(mContext, false);

					break;
				case TelephonyManager.CALL_STATE_RINGING:
					// Exceptions are checked only while silent mode is active, so a ringer that is
					// already normal is left alone.
					boolean deveDesabilitar = UtilAlarm
							.estaEmSilentMode(mContext);
					if (deveDesabilitar) {
						boolean deveTocar = checkExisteExecao(horario,
								incomingNumber);
						if (deveTocar) {
							final SharedPreferences prefPadrao = PreferenceManager
									.getDefaultSharedPreferences(mContext);

							// The exceptions preference, true by default, picks full ringing over
							// vibration for a matching caller.
							if (prefPadrao.getBoolean(
									mContext.getString(R.string.prefKeyExcecoes),
									true)) {
								desativarSilentModeSemEstadoTocar(mContext);
							} else {
								desativarSilentModeSemEstadoVibrar(mContext);
							}

							Util.setBloqueado(mContext, true);
						}
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Returns true if the incoming number belongs to a contact linked to h. The first pass asks
	 * PhoneLookup for the number and compares each result's lookup key with every linked contact's
	 * key. The second pass compares digits-only numbers by suffix. An empty contact list, a
	 * NullPointerException such as one from a null cursor, or a SQLException all give false.
	 */
	private boolean checkExisteExecao(final Horario h,
			final String incomingNumber) {
		try {
			final HorarioGrupoDaoImp horarioGrupoDao = ORMLiteHelper
					.getInstance(mContext).getHorarioGrupoDao();

			final List<Contato> contatos = horarioGrupoDao
					.lookupContatosPorHorario(h);

			if (contatos.size() > 0) {
				String[] projecao = new String[] { Phone._ID, Phone.LOOKUP_KEY,
						Phone.DISPLAY_NAME };

				String selecao = Phone.HAS_PHONE_NUMBER + " = 1";

				Cursor c_incoming = mContext.getContentResolver().query(
						Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
								Uri.encode(incomingNumber)),
						new String[] { PhoneLookup.LOOKUP_KEY,
								PhoneLookup.NUMBER }, null, null, null);

				while (c_incoming.moveToNext()) {
					String lookup_key_incomming = c_incoming
							.getString(c_incoming
									.getColumnIndex(PhoneLookup.LOOKUP_KEY));

					for (Contato contato : contatos) {
						Uri contato_uri = Uri.withAppendedPath(
								Contacts.CONTENT_LOOKUP_URI, contato.lookup_key);

						Cursor c = mContext.getContentResolver().query(
								contato_uri, projecao, selecao, null, null);

						if (c.moveToNext()) {
							String lookup_key = c.getString(c
									.getColumnIndex(Phone.LOOKUP_KEY));

							if (lookup_key.equals(lookup_key_incomming)) {
								c.close();
								c_incoming.close();
								return true;
							}
						}

						if (c != null) {
							c.close();
						}
					}
				}

				if (c_incoming != null) {
					c_incoming.close();
				}

				String tel_recebido = obterApenasNumeros(incomingNumber);

				for (Contato contato : contatos) {
					Uri contato_uri = Uri.withAppendedPath(
							Contacts.CONTENT_LOOKUP_URI, contato.lookup_key);

					Cursor c = mContext.getContentResolver().query(contato_uri,
							projecao, selecao, null, null);

					if (c.moveToNext()) {
						String lookup_key = c.getString(c
								.getColumnIndex(Phone.LOOKUP_KEY));

						String selecaoTel = Phone.LOOKUP_KEY + " = ? ";

						Cursor phones = mContext.getContentResolver().query(
								Phone.CONTENT_URI,
								new String[] { Phone.NUMBER }, selecaoTel,
								new String[] { lookup_key }, null);

						while (phones.moveToNext()) {
							String telefone = phones.getString(phones
									.getColumnIndex(Phone.NUMBER));

							telefone = obterApenasNumeros(telefone);

							// The shorter digit string must end the longer one, so numbers written
							// with or without a country or area code still match: a stored
							// 5511912345678 matches an incoming 912345678.
							if (telefone.length() > tel_recebido.length()) {
								if (telefone.endsWith(tel_recebido)) {
									c.close();
									phones.close();
									return true;
								}
							} else {
								if (tel_recebido.endsWith(telefone)) {
									c.close();
									phones.close();
									return true;
								}
							}
						}

						if (phones != null) {
							phones.close();
						}
					}

					if (c != null) {
						c.close();
					}
				}

				return false;
			} else {
				return false;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Keeps only the digit characters, e.g. "+55 (11) 9123-4567" becomes "551191234567".
	 */
	private String obterApenasNumeros(String telefone) {
		StringBuilder sb = new StringBuilder();

		int tam = telefone.length();

		for (int i = 0; i < tam; i++) {
			if (Character.isDigit(telefone.charAt(i))) {
				sb.append(telefone.charAt(i));
			}
		}

		return sb.toString();
	}

	/**
	 * Restores normal ringing and, if the ring stream is at 0, raises it to its maximum; the 0
	 * flags argument shows no volume UI.
	 */
	private void desativarSilentModeSemEstadoTocar(final Context contexto) {
		AudioManager am = (AudioManager) contexto
				.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		if (am.getStreamVolume(AudioManager.STREAM_RING) == 0) {
			am.setStreamVolume(AudioManager.STREAM_RING,
					am.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
		}
	}

	/**
	 * Switches the ringer to vibrate only and leaves the volume unchanged.
	 */
	private void desativarSilentModeSemEstadoVibrar(Context contexto) {
		AudioManager am = (AudioManager) contexto
				.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	}

}

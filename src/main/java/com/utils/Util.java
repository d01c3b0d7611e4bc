/*
 * Static helpers shared across the app: scheduling startup alarms, refreshing the home-screen
 * widget, mirroring phone contacts that have numbers into the local ORMLite contact table, storing
 * flags in a private preferences file, and small formatting and string routines. The QUICK_SILENT
 * flag is written by setQuickSilent and read by estaEmQuickSilent and atualizarAppWidget, so the
 * widget icon only shows a change after atualizarAppWidget runs again. sincronizarContatos and
 * obterContato work as a pair: the sync walks contact cursors, and obterContato turns each row
 * into a Contato, or null when the contact has no phone number.
 */
package com.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dradedex.Contato;
import com.belnenex.ContatoDaoImp;
import com.belnenex.ORMLiteHelper;
import com.hw.devlib.R;
import com.j256.ormlite.misc.TransactionManager;
import com.rentavan.Widget;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class Util {

	public static String getAppInBillingKey(Context context) {
		return "YOUR_BILLING_PUBLIC_KEY";
	}

	/**
	 * True only when the app's own package info can be read and the device runs API 11 (Honeycomb)
	 * or later; if the package is not found, the result stays false.
	 */
	public static boolean isVersaoOnzeOuSuperior(Context contexto) {

		boolean resultado = false;

		try {

			PackageManager pm = contexto.getPackageManager();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(
					contexto.getPackageName(), 0);

			if (applicationInfo != null
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				resultado = true;
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return resultado;
	}

	/**
	 * Schedules two one-shot RTC_WAKEUP broadcasts: the routine receiver 45 seconds from now and
	 * the contact sync 30 minutes from now.
	 */
	public static void iniciarRotinas(Context contexto) {

		AlarmManager am = (AlarmManager) contexto
				.getSystemService(Context.ALARM_SERVICE);

		iniciarRotinaReceiver(contexto, am);
		iniciarSincronizarContatosReceiver(contexto, am);
	}

	private static void iniciarRotinaReceiver(Context contexto, AlarmManager am) {

		Calendar c = Calendar.getInstance();
		c.add(Calendar.SECOND, 45);

		Intent it = new Intent("ROTINA_RECEIVER");
		it.putExtra("BOOT", 100);

		// The request code and the action both differ from the sync alarm's, so the two pending
		// broadcasts do not replace each other.
		PendingIntent p = PendingIntent.getBroadcast(contexto, 10000, it,
				PendingIntent.FLAG_ONE_SHOT);
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), p);
	}

	private static void iniciarSincronizarContatosReceiver(Context contexto, AlarmManager am) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 30);

		Intent it = new Intent("SINCRONIZAR_CONTATOS_RECEIVER");

		PendingIntent p = PendingIntent.getBroadcast(contexto, 10001, it,
				PendingIntent.FLAG_ONE_SHOT);
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), p);
	}

	/**
	 * Formats the time in 24-hour form with both parts zero-padded, e.g. 9:05 becomes "09:05"
	 * while 14:30 stays "14:30".
	 */
	public static String obterHora(Calendar c) {

		StringBuilder sb = new StringBuilder("");

		int hora = c.get(Calendar.HOUR_OF_DAY);
		int minuto = c.get(Calendar.MINUTE);

		if (hora < 10) {
			sb.append("0" + hora);
		} else {
			sb.append(hora);
		}

		sb.append(":");

		if (minuto < 10) {
			sb.append("0" + minuto);
		} else {
			sb.append(minuto);
		}

		return sb.toString();
	}

	/**
	 * Rebuilds every placed instance of Widget. Each one gets a tap action that starts the
	 * activity named in the intent, and an icon chosen from the QUICK_SILENT flag, which shows off
	 * when the flag is unset.
	 */
	public static void atualizarAppWidget(Context contexto) {

		ComponentName thisWidget = new ComponentName(contexto, Widget.class);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(contexto);

		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		SharedPreferences pref = getPrivateSharedPreference(contexto);

		for (int widgetId : allWidgetIds) {

			RemoteViews views = new RemoteViews(contexto.getPackageName(),
					R.layout.widget);

			Intent it = new Intent(android.content.Intent.ACTION_VIEW);
			it.setComponent(new ComponentName(contexto.getPackageName(),
					"com.welnonex.QuickSilent"));
			it.putExtra("views", views).putExtra("appWidgetIds", allWidgetIds);

			PendingIntent pendingIntent = PendingIntent.getActivity(contexto, 0,
					it, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget, pendingIntent);

			if (pref.getBoolean("QUICK_SILENT", false)) {
				views.setImageViewResource(R.id.widget, R.drawable.widget_on);
			} else {
				views.setImageViewResource(R.id.widget, R.drawable.widget_off);
			}

			appWidgetManager.updateAppWidget(widgetId, views);
		}

	}

	/**
	 * Reads only contacts with HAS_PHONE_NUMBER = 1 and runs the whole sync inside one ORMLite
	 * transaction, so a thrown exception rolls back the table changes; exceptions are printed and
	 * not rethrown.
	 */
	public static void sincronizarContatos(final Context contexto) {

		final String[] projecao = new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME };

		// Both branches below read this cursor, and the finally block closes it whatever happens.
		final Cursor contatos = contexto.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, projecao,
				ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1' ", null,
				null);

		try {
			TransactionManager.callInTransaction(
					ORMLiteHelper.getInstance(contexto).getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {

							ContatoDaoImp contatoDao = ORMLiteHelper
									.getInstance(contexto).getContatoDao();

							List<Contato> m_contatos = contatoDao.queryForAll();

							// não existe nenhum contato no BD
							if (m_contatos.isEmpty()) {

								// With an empty table, each phone contact is inserted as new,
								// skipping rows that obterContato maps to null.
								while (contatos.moveToNext()) {

									Contato contato = Util.obterContato(
											contexto, contatos);

									if (contato != null)
										contatoDao.create(contato);

									contatoDao.callBatchTasks(new Callable<Void>() {

										public Void call() throws Exception {
											return null;
										}
									});

								}

								return null;

							} else {

								// Otherwise each stored contact is re-read by its lookup key.
								// Found contacts are updated in place and their key is recorded;
								// contacts no longer on the phone are deleted.
								TreeSet<String> lookup_keys = new TreeSet<String>();

								for (Contato m_contato : m_contatos) {

									Uri contato_uri = Uri.withAppendedPath(
											ContactsContract.Contacts.CONTENT_LOOKUP_URI,
											m_contato.lookup_key);

									Cursor contato = contexto
											.getContentResolver().query(
													contato_uri,
													projecao,
													ContactsContract.Contacts.HAS_PHONE_NUMBER
															+ " = '1' ", null,
													null);

									if (contato.moveToNext()) {

										Contato contato_obj = Util.obterContato(
												contexto, contato);
										
										//contato ainda existe
										if (contato_obj != null){
											
											lookup_keys.add(contato_obj.lookup_key);
											// Copying the stored id makes the update overwrite the
											// existing row.
											contato_obj.id = m_contato.id;
                                            
											contatoDao.update(contato_obj);
										}

									} else {

										Log.i("TESTE", "Deletar - " + m_contato.nome);

										// o contato não existe mais no
										// telefone
										contatoDao.deletar(m_contato);
									}

									contato.close();
								}

								// Second pass over all phone contacts: any contact whose lookup
								// key was not recorded above is new and is inserted.
								while (contatos.moveToNext()) {

									String lookup_key = contatos
											.getString(contatos
													.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

									if (!lookup_keys.contains(lookup_key)) {

										Contato contato = Util.obterContato(
												contexto, contatos);

										if (contato != null)
											contatoDao.create(contato);
									}
								}

								return null;
							}
						}
					});

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (contatos != null)
				contatos.close();
		}

	}

	/**
	 * Expects a cursor positioned on a row that carries the _ID, LOOKUP_KEY and DISPLAY_NAME
	 * columns. It queries that contact's phone numbers, joins them with ", " and returns null when
	 * there are none.
	 */
	public static Contato obterContato(Context contexto, Cursor contato) {

		Contato contatoRetorno = null;

		String lookup_key = contato.getString(contato
				.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
		String nome = contato.getString(contato
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

		Cursor phones = contexto
				.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?",
						new String[] { contato.getString(contato
								.getColumnIndex(ContactsContract.Contacts._ID)) },
						null);

		StringBuilder sb = new StringBuilder();

		if (phones.getCount() > 0) {

			phones.moveToFirst();

			do {
				sb.append(phones.getString(phones
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
						+ ", ");
			} while (phones.moveToNext());

			phones.close();

			// Drops the trailing ", " left by the loop, so the numbers A and B become "A, B".
			String telefones = sb.substring(0, sb.length() - 2);

			contatoRetorno = new Contato(lookup_key, nome, telefones);

		} else {
			phones.close();
		}

		return contatoRetorno;
	}

	/**
	 * True only for an active, connected network; the toast appears only when offline and
	 * show_toast is set.
	 */
	public static boolean estaOnline(Context contexto, boolean show_toast) {

		boolean resultado = false;

		ConnectivityManager cm = (ConnectivityManager) contexto
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null && ni.isConnected()) {
			resultado = true;
		} else if (show_toast) {
			Toast.makeText(contexto,
					contexto.getString(R.string.toa_nao_conectado),
					Toast.LENGTH_SHORT).show();
		}

		return resultado;
	}

	/**
	 * The interval is stored as a string preference and parsed here; if the stored text is not a
	 * number, 5 is returned.
	 */
	public static int getPrefIntervaloTempo(Context context) {

		int intValue = 5;

		try {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			intValue = Integer.parseInt(pref.getString(
					context.getString(R.string.prefKeyIntervaloTempo),
					context.getString(R.string.arr_freq_tempo_intervalo_default)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return intValue;
	}

	public static boolean getPrefHora(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		return pref.getBoolean(context.getString(R.string.prefKeyHora), true);
	}

	public static SharedPreferences getPrivateSharedPreference(Context contexto) {
		// Mode 0 is Context.MODE_PRIVATE. Every private-flag helper below reads and writes this
		// one file, so their keys must stay distinct.
		return contexto.getSharedPreferences("pref_privada", 0);
	}

	public static boolean estaEmQuickSilent(Context contexto,
			boolean default_value) {

		SharedPreferences pref = getPrivateSharedPreference(contexto);
		return pref.getBoolean("QUICK_SILENT", default_value);
	}

	public static void setQuickSilent(Context contexto, boolean valor) {

		SharedPreferences pref = getPrivateSharedPreference(contexto);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("QUICK_SILENT", valor);
		edit.commit();
	}

	public static boolean estaBloqueado(Context contexto, boolean default_value) {

		SharedPreferences pref = getPrivateSharedPreference(contexto);
		return pref.getBoolean("bloqueado", default_value);
	}

	public static void setBloqueado(Context contexto, boolean valor) {

		SharedPreferences pref = getPrivateSharedPreference(contexto);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("bloqueado", valor);
		edit.commit();
	}

	public static void setPrefDismiss(Context contexto, int valor) {

		SharedPreferences pref = getPrivateSharedPreference(contexto);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("DISMISS_SCHEDULE_ID", valor);
		edit.commit();
	}

	/**
	 * True if either the pro flag or the no-ads flag is set; both default to false.
	 */
	public static boolean hasAdFree(Context contexto) {

		SharedPreferences pref = getPrivateSharedPreference(contexto);

		return pref.getBoolean("PREF_SILENT_PRO", false)
				|| pref.getBoolean("PREF_NO_ADS", false);
	}

	/**
	 * Tries the store's market scheme first. If starting it throws, for example because no app
	 * handles that scheme, the same package page is opened through a web address instead.
	 */
	public static void abrirGooglePlay(Context contexto, String packageName) {

		try {

			Uri marketAppUri = Uri.parse("market://details?id=" + packageName);

			Intent intent = new Intent(Intent.ACTION_VIEW, marketAppUri);
			contexto.startActivity(intent);

		} catch (Exception e) {

			Uri marketWebUri = Uri.parse("http://market.android.com/details?id="
					+ packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, marketWebUri);
			contexto.startActivity(intent);
		}
	}

	/**
	 * Screen width in pixels: API 13 and later use Display.getSize, older versions use
	 * Display.getWidth.
	 */
	public static int obterWidth(Context contexto) {

		int x = 0;
		WindowManager w = (WindowManager) contexto.getSystemService(Context.WINDOW_SERVICE);

		Point size = new Point();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			w.getDefaultDisplay().getSize(size);
			x = size.x;
		} else {
			Display d = w.getDefaultDisplay();
			x = d.getWidth();
		}

		return x;
	}

	/**
	 * Buckets a usage count: below 15 gives "experimentado", 15 to 39 gives "usando", and 40 or
	 * more gives "gostando"; negative counts fall in the first bucket.
	 */
	public static String getUserType(int vezes) {

		String type = "";

		if (vezes < 15) {
			type = "experimentado";
		} else if (vezes >= 15 && vezes < 40) {
			type = "usando";
		} else {
			type = "gostando";
		}

		return type;
	}
	
	/**
	 * Adding 1 to a char yields an int, so the codes run together with no separator, e.g. "ab"
	 * gives "9899".
	 */
	public static String incrementeCadaLetra(String letras) {
		
		StringBuilder letrasIncrementadas = new StringBuilder();
		
		for(int i = 0; i < letras.length(); i++) {
			
			// appends the numeric code of each incremented character
			letrasIncrementadas.append(letras.charAt(i) + 1);
		}
		
		return letrasIncrementadas.toString();
	}
	
    /**
     * Walks from the last character down to the first, so "abc" gives "cba" and an empty string
     * gives an empty string.
     */
    public static String inverterString(String letras) {
		
		StringBuilder letrasInvertidas = new StringBuilder();
		
		for(int i = letras.length(); i > 0; i--) {
			
			letrasInvertidas.append(letras.charAt(i - 1));
		}
		
		return letrasInvertidas.toString();
	}

}

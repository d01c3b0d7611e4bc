/*
 * Builds the settings screen from an XML resource and wires click handlers for buying, more
 * options, rating and feedback. The place interval list shows the display name of its stored value
 * in its summary, through obterNomeApartirDoValor. The summary is set on open and again on each
 * change. Whether the about and feedback dialogs were visible is saved and restored, so they
 * reopen after recreation. Two clicks and the activity lifecycle are reported to analytics.
 */
package com.welnonex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.hw.devlib.R;
import com.utils.MyDialog;
import com.utils.Util;

public class Preferencias extends SherlockPreferenceActivity implements Preference.OnPreferenceChangeListener
{
	/**
	 * Bundle keys recording whether each dialog was showing.
	 */
	private static final String P_DIALOG_SOBRE = "P_DIALOG_SOBRE";
	private static final String P_DIALOG_FEEDBACK = "P_DIALOG_FEEDBACK";
	/**
	 * Null until the dialog is first opened. Each open replaces the reference with a new instance.
	 */
	private MyDialog mdSobre;
	private MyDialog mdFeedback;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so it is in place before the preference views are
		// built.
		setTheme(R.style.Theme_ActionBarPreferenceStyle);
		super.onCreate(savedInstanceState);
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(getString(com.hw.silentfree.R.string.ga_trackingId));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		addPreferencesFromResource(com.hw.silentfree.R.xml.preferencias);
		// Each click handler returns true to mark the click as handled.
		findPreference(getString(R.string.prefKeyComprar)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Logs the click as a ui_category event with a value of 0, then opens the shop
                // screen.
                mGaTracker.sendEvent("ui_category", "button_clicked", "comprar_config", 0L);
                startActivity(new Intent(Preferencias.this, ShoppingActivity.class));
                return true;
            }
        });
		findPreference(getString(R.string.prefKeyMais)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                startActivity(new Intent(Preferencias.this, PreferenciasMais.class));
                return true;
            }
        });
		findPreference(getString(R.string.prefKeyAvaliar)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				mGaTracker.sendEvent("ui_category", "button_clicked", "avaliar_config", 0L);
				// The app's own package name chooses which store listing opens.
				String packageName = getApplicationInfo().packageName;
				Util.abrirGooglePlay(Preferencias.this, packageName);
				return true;
			}
		});
		findPreference(getResources().getString(R.string.prefKeyFeedBack)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                showFeedback();
                return true;
            }
        });
		ListPreference pref_lugares_intervalo = (ListPreference) findPreference(getString(com.hw.silentfree.R.string.prefKeyLugarIntervalo));
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored value, or arr_freq_default when none is stored, is mapped to its display
		// name.
		String valor = obterNomeApartirDoValor(pref.getString(getString(com.hw.silentfree.R.string.prefKeyLugarIntervalo), getString(com.hw.silentfree.R.string.arr_freq_default)));
		// An empty name means no entry matched, and the XML summary is kept as it is.
		if (!valor.equals(""))
		{
			String sum = getString(R.string.prefSumLugarIntervalo);
			pref_lugares_intervalo.setSummary(sum + " (" + valor + ")");
		}
		// Later changes update the summary through onPreferenceChange.
		pref_lugares_intervalo.setOnPreferenceChangeListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Salvar o estado dos Dialog´s
		super.onSaveInstanceState(savedInstanceState);
		// A dialog that was never created writes no key, and getBoolean then reads false on
		// restore.
		if (mdSobre != null)
		{
			savedInstanceState.putBoolean(P_DIALOG_SOBRE, mdSobre.isShowing());
		}
		if (mdFeedback != null)
		{
			savedInstanceState.putBoolean(P_DIALOG_FEEDBACK, mdFeedback.isShowing());	
		}
	}	

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		//Restaurar o estado dos Dialog´s
		super.onRestoreInstanceState(savedInstanceState);
		// Each dialog that was showing is rebuilt through the same method that first opened it.
		if (savedInstanceState.getBoolean(P_DIALOG_SOBRE))
		{
			showSobre();
		}
		if (savedInstanceState.getBoolean(P_DIALOG_FEEDBACK))
		{
			showFeedback();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.opcoes_preferencias, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
			break;
			case R.id.sobre:
				showSobre();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void showSobre()
	{
		// Every call builds a new dialog, so a restore after recreation needs no old instance.
		mdSobre = new MyDialog(this);
		mdSobre.construirSobre();
	}
	
	private void showFeedback()
	{
		mdFeedback = new MyDialog(this);
		mdFeedback.construirFeedback();
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		String sum = getString(R.string.prefSumLugarIntervalo);
		// An unknown value maps to an empty name, so the summary ends in " ()".
		preference.setSummary(sum + " (" + obterNomeApartirDoValor(newValue.toString()) + ")");
		// Returning true lets the new value be stored.
		return true;
	}
	
	private String obterNomeApartirDoValor(String valor)
	{
		// frequencias_valores and frequencias are parallel arrays. A match at index i returns
		// frequencias[i], and no match returns "".
		String[] f_valores = getResources().getStringArray(R.array.frequencias_valores);
		String[] f = getResources().getStringArray(R.array.frequencias);
		for (int i = 0; i < f_valores.length; i++)
		{
			if (f_valores[i].equals(valor))
			{
				return f[i];
			}
		}
		return "";
	}
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop()
	{
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
}

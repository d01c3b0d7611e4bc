/*
 * Settings screen built from an XML resource: onCreate applies the theme and loads the
 * preferences, the up button closes the screen, and onStart/onStop report the screen's visibility
 * to EasyTracker.
 */
package com.welnonex;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.hw.devlib.R;

/**
 * The further settings opened from Preferencias. Everything here is declared in
 * preferencias_mais and saved by the preference framework itself.
 */
public class PreferenciasMais extends SherlockPreferenceActivity
{
	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity; this silences that warning.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the theme is in place when the window is created.
		setTheme(R.style.Theme_ActionBarPreferenceStyle);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		addPreferencesFromResource(com.hw.silentfree.R.xml.preferencias_mais);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Finishing returns to whatever screen is below in the stack, rather than starting
				// Home.
				finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	    // Paired with activityStop in onStop, so each visible stretch is reported once.
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop()
	{
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
}

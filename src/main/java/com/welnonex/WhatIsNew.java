/*
 * Shows the what's-new screen in the full light theme, with the action bar hidden.
 */
package com.welnonex;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.hw.devlib.R;

public class WhatIsNew extends SherlockActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyTheme_LightComplete);		
		setContentView(R.layout.activity_what_is_new);
		
		//Not Display actionBar
		getSupportActionBar().hide();
	}
	
}

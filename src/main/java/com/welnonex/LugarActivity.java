/*
 * Shows the place list screen. onCreate sets the theme, layout and up arrow and gives the list
 * fragment from the layout its own menu items. Home reopens Home with CLEAR_TOP.
 */
package com.welnonex;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zalnevan.LugarListFragment;
import com.hw.silentfree.R;

public class LugarActivity extends SherlockFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyTheme_LightComplete);
		setContentView(com.hw.devlib.R.layout.activity_lugar);
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		LugarListFragment lugarListFrag = (LugarListFragment) getSupportFragmentManager().findFragmentById(com.hw.devlib.R.id.lugar_list_fragment);
		if (lugarListFrag != null)
		{
			// The lookup is by layout id, and the null check skips layouts that lack this
			// fragment.
			lugarListFrag.setHasOptionsMenu(true);
		}
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			Intent intent = new Intent(this, Home.class); 
			// CLEAR_TOP drops the activities above an existing Home instance rather than adding
			// another.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}

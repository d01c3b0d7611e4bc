package com.welnonex;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zalnevan.ShoppingFragment;
import com.hw.silentfree.R;

public class ShoppingActivity extends SherlockFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyTheme_LightComplete);
		setContentView(com.hw.devlib.R.layout.activity_shopping);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The purchase flow is started with the activity, so its result arrives here and not at
		// the fragment. It is passed on to the fragment, whose billing helper handles it.
		ShoppingFragment shoppingFrag = (ShoppingFragment) getSupportFragmentManager().findFragmentById(com.hw.devlib.R.id.shopping_fragment);
		if (shoppingFrag != null)
		{
			shoppingFrag.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
	        case android.R.id.home:
		        Intent intent = new Intent(this, Home.class); 
		        // CLEAR_TOP returns to an existing Home and finishes the activities above it,
		        // instead of stacking a second Home.
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}

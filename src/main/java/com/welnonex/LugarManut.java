/*
 * Hosts the place edit fragment. On first launch it builds the fragment from the op_tipo and Lugar
 * intent extras. Up closes the screen. Results from a place search arrive through the Pesquisar
 * listener and are passed to that fragment.
 */
package com.welnonex;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zalnevan.LugarManutFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.hw.devlib.R;
import com.utils.Constantes;
import com.utils.Lugar;
import com.utils.Pesquisar;

public class LugarManut extends SherlockFragmentActivity implements Pesquisar.SearchListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyTheme_Light);
		setContentView(R.layout.activity_lugar_manut);
		ActionBar act_bar = getSupportActionBar();
		act_bar.setDisplayHomeAsUpEnabled(true);
		// The title is hidden, leaving only the up arrow in the action bar.
		act_bar.setDisplayShowTitleEnabled(false);

		LugarManutFragment lManutFrag = (LugarManutFragment) getSupportFragmentManager().findFragmentByTag(LugarManutFragment.class.getName());
		if (lManutFrag == null)
		{
			lManutFrag = new LugarManutFragment();
			Bundle args = new Bundle();
			// op_tipo defaults to OP_INSERT. Only OP_EDIT also hands the Lugar extra to the fragment.
			args.putInt("op_tipo", getIntent().getIntExtra("op_tipo", Constantes.OP_INSERT));
			if (getIntent().getIntExtra("op_tipo", Constantes.OP_INSERT) == Constantes.OP_EDIT)
			{
				args.putSerializable("Lugar", getIntent().getSerializableExtra("Lugar"));
			}
			lManutFrag.setArguments(args);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// add rather than replace is used, but it runs only when no fragment with this tag
			// exists, so recreation does not stack a second copy.
			ft.add(R.id.lugar_manut_container, lManutFrag, LugarManutFragment.class.getName());
			ft.commit();
		}
		// Set for both a new and a restored fragment so its menu shows.
		lManutFrag.setHasOptionsMenu(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
	        case android.R.id.home:
	        	// Up finishes this screen and returns to whatever launched it.
	        	finish();
			break;
		}
		return super.onOptionsItemSelected(item);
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
	
	@Override
	public void onSearchFinishListener(Lugar lugar_encontrado)
	{
		LugarManutFragment lManutFrag = (LugarManutFragment) getSupportFragmentManager().findFragmentByTag(LugarManutFragment.class.getName());
		// A search result that arrives while no fragment is attached under the tag is dropped.
		if (lManutFrag != null)
		{
			lManutFrag.onSearchFinishListener(lugar_encontrado);
		}
	}
}

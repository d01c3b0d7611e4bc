/*
 * Hosts the group edit fragment and relays its callbacks while a contacts update runs in a
 * headless task fragment. The edit fragment calls onAtualizarContatos, which starts the task
 * fragment tagged "task". The task then reports begin and finish through onAtualizarContatosBegin
 * and onAtualizarContatosFinishe, which show and dismiss a progress dialog. Whether that dialog
 * was visible is saved in the instance state, so it can be shown again after the activity is
 * recreated.
 */
package com.welnonex;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selbenor.EditTextDialog;
import com.zalnevan.AtualizarContatosTaskFragment;
import com.zalnevan.GrupoManutFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.hw.silentfree.R;
import com.utils.Constantes;

public class GrupoManut extends SherlockFragmentActivity implements
	  EditTextDialog.EditTextDialogListener, AtualizarContatosTaskFragment.OnAtualizarContatosFinisheListener,
	  GrupoManutFragment.OnAtualizarContatosListener
{	
	/**
	 * Bundle key for whether the progress dialog was showing when state was saved.
	 */
	private static final String STATE_PROG_DIALOG = "prog_dialog";
	/**
	 * Null until the first startProgressDialog call. Each call replaces it with a new dialog.
	 */
	private ProgressDialog mProg;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyTheme_LightComplete);
		setContentView(com.hw.devlib.R.layout.activity_grupo_manut);
		ActionBar act_bar = getSupportActionBar();
		act_bar.setDisplayHomeAsUpEnabled(true);
		
		// After recreation the fragment manager restores the fragment under this tag, so a new one
		// is built only on first launch.
		GrupoManutFragment gManutFrag = (GrupoManutFragment) getSupportFragmentManager().findFragmentByTag(GrupoManutFragment.class.getName());
		if (gManutFrag == null)
		{
			gManutFrag = new GrupoManutFragment();
			Bundle args = new Bundle();
			// op_tipo defaults to OP_INSERT. Only OP_EDIT also hands the Grupo extra to the fragment.
			args.putInt("op_tipo", getIntent().getIntExtra("op_tipo", Constantes.OP_INSERT));
			if (getIntent().getIntExtra("op_tipo", Constantes.OP_INSERT) == Constantes.OP_EDIT)
			{
				args.putSerializable("Grupo", getIntent().getSerializableExtra("Grupo"));
			}
			gManutFrag.setArguments(args);
			FragmentTransaction ftrans = getSupportFragmentManager().beginTransaction();
			ftrans.replace(com.hw.devlib.R.id.grupo_manut_container, gManutFrag, GrupoManutFragment.class.getName());
			ftrans.commit();
		}
		// Runs for both a new and a restored fragment, so its menu items appear either way.
		gManutFrag.setHasOptionsMenu(true);
		
		// A dialog made by ProgressDialog.show is not restored with the activity, so it is shown
		// again here from the saved flag.
		if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_PROG_DIALOG))
		{
			startProgressDialog();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
			break;			
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// False when the dialog was never created or has already been closed.
		outState.putBoolean(STATE_PROG_DIALOG, mProg != null && mProg.isShowing());
	}
	
	@Override
	public void onFinishEditTextDialog(String msg)
	{
		GrupoManutFragment gManutFragment = (GrupoManutFragment) getSupportFragmentManager().findFragmentByTag(GrupoManutFragment.class.getName());
		// Text results from the dialog are passed on to the edit fragment, found by its class-name
		// tag.
		gManutFragment.onFinishEditTextDialog(msg);
	}

	@Override
	public void onAtualizarContatosBegin()
	{
		GrupoManutFragment gManutFrag = (GrupoManutFragment) getSupportFragmentManager().findFragmentByTag(GrupoManutFragment.class.getName());
		gManutFrag.onAtualizarContatosBegin();
		// The fragment is told first, then the blocking dialog opens over it.
		startProgressDialog();
	}
	
	private void startProgressDialog()
	{
		mProg = ProgressDialog.show(this, getString(R.string.dlg_t_aguardando), getString(R.string.dlg_msg_pesquisando));
		// The dialog ignores touches outside it, but the back key can still cancel it.
		mProg.setCanceledOnTouchOutside(false);
	        mProg.setCancelable(true);
	}

	@Override
	public void onAtualizarContatosFinishe()
	{
		GrupoManutFragment gManutFrag = (GrupoManutFragment) getSupportFragmentManager().findFragmentByTag(GrupoManutFragment.class.getName());
		gManutFrag.onAtualizarContatosFinishe();
		finishProDialog();		
	}
	
	private void finishProDialog()
	{
		// The guard lets this run when no dialog was ever shown or it is already closed, as it may
		// be when called from onDestroy.
		if (mProg != null && mProg.isShowing())
		{
			mProg.dismiss();
		}
	}

	@Override
	public void onAtualizarContatos()
	{
		AtualizarContatosTaskFragment aContatosTaskFrag;
		// The tag "task" identifies the headless worker fragment, which has no view.
		aContatosTaskFrag = (AtualizarContatosTaskFragment) getSupportFragmentManager().findFragmentByTag("task");
		if (aContatosTaskFrag == null)
		{
			aContatosTaskFrag = new AtualizarContatosTaskFragment();
			getSupportFragmentManager().beginTransaction().add(aContatosTaskFrag, "task").commit();
		} 
		else
		{
			// A task that is still running is cancelled, then removed and replaced by a fresh
			// instance in one transaction, so only one task fragment sits under "task".
			aContatosTaskFrag.cancelarThread();
			getSupportFragmentManager().beginTransaction().detach(aContatosTaskFrag).remove(aContatosTaskFrag).add(
					new AtualizarContatosTaskFragment(), "task").commit();
		}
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
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the dialog so it does not outlive its activity window.
		finishProDialog();
	}
}

/*
 * Lists every place from the DAO in one ListView and shows an empty-state text when there are
 * none. A plain click opens LugarManut for editing, but only when online. A long click opens an
 * action mode in which clicks toggle selection; its only action deletes the selected places, with
 * an optional confirmation. Adding goes through an info dialog until dismissed for good and,
 * without either unlock flag, is capped at two places. An open action mode and its selection
 * survive recreation through saved state and are reapplied in onResume once the adapter exists.
 */
package com.zalnevan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.welnonex.LugarManut;
import com.welnonex.ShoppingActivity;
import com.meldeto.LugarAdapter;
import com.dradedex.Lugar;
import com.belnenex.LugarDaoImp;
import com.belnenex.ORMLiteHelper;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.hw.devlib.R;
import com.interfaces.IListar;
import com.utils.Constantes;
import com.utils.MyDialog;
import com.utils.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class LugarListFragment extends SherlockFragment implements OnItemLongClickListener, IListar {
	
	private static final String P_IS_ACTION_MODE = "P_IS_ACTION_MODE";
	private static final String P_SELECIONADOS = "P_SELECIONADOS";

	private ListView lvwLugares;

	private ActionMode mMode;
	private SherlockFragmentActivity mContext;

	private LugarDaoImp lugarDao = null;

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	/**
	 * Selection waiting to be applied to the next adapter built in onResume, otherwise null;
	 * filled from saved state in onActivityCreated or from the live adapter on a resume with the
	 * mode open.
	 */
	private ArrayList<Object> selecionados;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		lugarDao = ORMLiteHelper.getInstance(getActivity()).getLugarDao();
		return inflater.inflate(R.layout.lugar_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = (SherlockFragmentActivity) getActivity();
		
		lvwLugares = (ListView) mContext.findViewById(R.id.lvwLugar);

		lvwLugares.setOnItemClickListener(item_click);
		lvwLugares.setOnItemLongClickListener(this);

		// Google Analytics
		mGaInstance = GoogleAnalytics.getInstance(mContext);
		// The tracker is passed to the paid-version dialog that adicionar shows once the place
		// limit is reached.
		mGaTracker = mGaInstance.getTracker(getString(com.hw.silentfree.R.string.ga_trackingId));
		
		// Obtem o estado o action mode anterior (se hover)
		if (savedInstanceState != null) {
			// The mode is restarted at once, but the saved selection is only kept for later
			// because the list gets its adapter in onResume, not here.
			if (savedInstanceState.getBoolean(P_IS_ACTION_MODE)) {
				mMode = mContext.startActionMode(new AnActionModeOfEpicProportions());
				selecionados = (ArrayList<Object>) savedInstanceState.getSerializable(P_SELECIONADOS);
			}
		}
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Guarda o estado do action mode (se hover)
        ArrayList<Object> selecionados = ((LugarAdapter) lvwLugares.getAdapter()).obterSelecionados();
        if (mMode != null) {
        	outState.putBoolean(P_IS_ACTION_MODE, true);
        	outState.putSerializable(P_SELECIONADOS, selecionados);
        }
	}
	 
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.opcoes_lugares_acoes, menu);
	}
	 
	OnItemClickListener item_click =  new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Editing needs a connection; when Util.estaOnline returns false the click does
			// nothing here.
			if (Util.estaOnline(mContext, true)) {
				Intent it = new Intent(mContext, LugarManut.class).putExtra("Lugar", (Lugar) lvwLugares.getItemAtPosition(position))
				        														.putExtra("op_tipo", Constantes.OP_EDIT);
				startActivity(it);
			}
		}
	};
	
	/**
	 * Click listener used while the action mode is open: it toggles the clicked row instead of
	 * opening it.
	 */
	OnItemClickListener select_item_click =  new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mudarSelecao(position);
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
	    case com.hw.silentfree.R.id.adicionar:
	    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
	    	// The info dialog appears until the user ticks its do-not-remind box; adicionar runs
	    	// on confirm either way.
	    	if (pref.getBoolean(getString(R.string.prefKeyInfLugar), true)) {
				final MyDialog md = new MyDialog(mContext);
				md.construirInf(R.string.dlg_t_lugares_inf, R.string.dlg_inf_lugares, R.string.dlg_inf_lugares_exemplo, 
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (md.isNaoLembrarNovamente()) {
											SharedPreferences.Editor editor = pref.edit();
											editor.putBoolean(getString(R.string.prefKeyInfLugar), false);
											editor.commit();
										}
										adicionar();
										md.dismiss();
									}
								});
	    	}
	    	else
	    		adicionar();
	    break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void adicionar() {
		try {
			SharedPreferences pref = Util.getPrivateSharedPreference(getSherlockActivity());
			// Either private flag removes the limit on places.
			if (pref.getBoolean("PREF_SILENT_PRO", false) || pref.getBoolean("PREF_UNLIMITED_PLACES", false))
				startActivityLugarManut();
			else {
				// Without the flags a third place is refused: with 2 places stored, countOf() is
				// 2, so the paid-version dialog opens; with 1 stored, the form opens. A
				// SQLException while counting is printed and nothing opens.
				if (lugarDao.countOf() >= 2L) {
					MyDialog md = new MyDialog(mContext);
					md.construirVersaoPagaDialog(2, mGaTracker, ShoppingActivity.class);
				}
				else 
					startActivityLugarManut();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void startActivityLugarManut() {
		startActivityForResult(new Intent(mContext, LugarManut.class).putExtra("op_tipo", Constantes.OP_INSERT), 
																       Constantes.RC_LUGARES);
	}
	
	private void deletar() {
		try {
			// The list is rebuilt from the database after deleting; on SQLException it is not
			// refreshed.
			lugarDao.deletarLugares(obterSelecionados());
			atualizarListView();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // The adapter is replaced on every resume. A restored selection is applied to the new
	    // adapter once and then cleared, so later resumes don't apply it again. An action mode left
	    // open by a pause keeps its selection the same way.
	    if (selecionados == null && mMode != null)
	    	selecionados = ((LugarAdapter) lvwLugares.getAdapter()).obterSelecionados();
	    // Reads the whole table again on each resume, so changes made in LugarManut show up when
	    // returning.
	    atualizarListView();
		if (selecionados != null) {
			((LugarAdapter)lvwLugares.getAdapter()).selecionarItens(mMode, selecionados);
			// A reapplied selection means the mode is active, so clicks must toggle rows rather
			// than open them.
			lvwLugares.setOnItemClickListener(select_item_click);
			selecionados = null;
		}
	}
	
	@Override
	public void mudarSelecao(int position) {
		LugarAdapter l_adapter = (LugarAdapter) lvwLugares.getAdapter();
		l_adapter.selecionarItem(mMode, position);
	}      

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (mMode == null){ // trecho para iniciar o actionMode
			mMode  = mContext.startActionMode(new AnActionModeOfEpicProportions());
			mudarSelecao(position);
			lvwLugares.setOnItemClickListener(select_item_click);
		}
		else { // actionMode ja foi iniciado
			mudarSelecao(position);
		}
		// Returning true consumes the long click so the plain click listener does not also fire.
		return true;
	}
	
	private void atualizarListView() {
		try {
			// Each call installs a new adapter, dropping any selection held by the old one, and
			// the empty text is shown instead of the list when the query returns no rows.
			lvwLugares.setAdapter(new LugarAdapter(mContext, lugarDao.queryForAll()));
			if (lvwLugares.getCount() == 0) {
				((TextView)mContext.findViewById(R.id.tvwEmpty)).setVisibility(View.VISIBLE);
				lvwLugares.setVisibility(View.GONE);
			}
			else {
				((TextView)mContext.findViewById(R.id.tvwEmpty)).setVisibility(View.GONE);
				lvwLugares.setVisibility(View.VISIBLE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Casts each object the adapter reports as selected to Lugar; an empty selection yields an
	 * empty list.
	 */
	private ArrayList<Lugar> obterSelecionados() {
		ArrayList<Lugar> lugares;
		LugarAdapter l_adapter = (LugarAdapter)lvwLugares.getAdapter();
		ArrayList<Object> selecionados = l_adapter.obterSelecionados();
		lugares = new ArrayList<Lugar>();
		for (Iterator<Object> iter = selecionados.iterator(); iter.hasNext();)
			lugares.add((Lugar)iter.next());
		return lugares;
	}
	
	public final class AnActionModeOfEpicProportions implements ActionMode.Callback {
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mContext.getSupportMenuInflater().inflate(R.menu.opcoes_lugares, menu);
			return true;
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the mode the menu did not change after creation.
			return false; 
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			// Delete is the only action handled, yet true is returned for every item.
			case com.hw.silentfree.R.id.deletar:
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
				if (pref.getBoolean(getString(com.hw.silentfree.R.string.prefKeyDelete), true)) {
					final MyDialog md = new MyDialog(mContext);
					md.construirConfirm(Constantes.D_DELETE, 
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (md.isNaoLembrarNovamente()) {
													SharedPreferences.Editor editor = pref.edit();
													editor.putBoolean(getString(com.hw.silentfree.R.string.prefKeyDelete), false);
													editor.commit();
												}
												deletar();
												md.dismiss();
												// Ending the mode after deleting runs
												// onDestroyActionMode, which clears the selection on
												// the freshly built adapter and restores normal
												// clicks.
												mMode.finish();
											}
										}, 
										null);
				}
				else {
					deletar();
					mMode.finish();
				}
				break; 
			}
			return true;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			LugarAdapter l_adapter = (LugarAdapter) lvwLugares.getAdapter();
			l_adapter.deselecionarTodos();      
			lvwLugares.setOnItemClickListener(item_click);
			// Cleared so the next long click starts a new mode and onSaveInstanceState stops
			// saving a selection.
			mMode = null;
		}
	}
}

/*
 * Fragment listing groups from GrupoDaoImp. A tap opens the editor, and a long press enters a
 * contextual action mode in which taps toggle selection and the delete item removes the selected
 * groups. The adapter is rebuilt on every resume, so the selection is carried separately.
 * onSaveInstanceState stores it while the mode is open, onActivityCreated restarts the mode and
 * parks the selection in selecionados, and onResume reapplies it to the new adapter. Adding passes
 * through an information dialog and, without an unlock preference, a two-group limit.
 */
package com.zalnevan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.welnonex.GrupoManut;
import com.welnonex.ShoppingActivity;
import com.meldeto.GrupoAdapter;
import com.dradedex.Grupo;
import com.belnenex.GrupoDaoImp;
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

public class GrupoListFragment extends SherlockFragment implements AdapterView.OnItemLongClickListener, IListar {
	/**
	 * Bundle keys for the selected items and for whether the action mode was open when state was
	 * saved.
	 */
	private static final String P_SELECIONADOS = "P_SELECIONADOS";
	private static final String P_IS_ACTION_MODE = "P_IS_ACTION_MODE";
	private SherlockFragmentActivity mContext;
	private ListView lvwGrupo;
	private GrupoDaoImp grupoDao = null;
	private ActionMode mMode;
	private ArrayList<Object> selecionados;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The DAO is fetched here, before onResume uses it to fill the list.
		grupoDao = ORMLiteHelper.getInstance(getActivity()).getGrupoDao();
		return inflater.inflate(R.layout.grupo_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mContext = (SherlockFragmentActivity) getActivity();

		// The list is looked up through the activity, so the inflated layout must already be
		// attached when this runs.
		lvwGrupo = (ListView) mContext.findViewById(R.id.lvwGrupo);
		lvwGrupo.setOnItemClickListener(item_click);
		lvwGrupo.setOnItemLongClickListener(this);

		mGaInstance = GoogleAnalytics.getInstance(mContext);
		mGaTracker = mGaInstance.getTracker(getString(com.hw.silentfree.R.string.ga_trackingId));

		if (savedInstanceState != null) {
			// The saved selection is held in selecionados rather than applied now, because
			// onResume replaces the adapter and would lose it.
			if (savedInstanceState.getBoolean(P_IS_ACTION_MODE)) {
				mMode = mContext.startActionMode(new AnActionModeOfEpicProportions());
				selecionados = (ArrayList<Object>) savedInstanceState.getSerializable(P_SELECIONADOS);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// An action mode left open by a pause keeps its selection through the new adapter.
		if (selecionados == null && mMode != null)
			selecionados = ((GrupoAdapter) lvwGrupo.getAdapter()).obterSelecionados();
		// Always replaces the adapter with a fresh query, which drops any selection held inside
		// the old one.
		atualizarListView();

		if (selecionados != null) {
			((GrupoAdapter) lvwGrupo.getAdapter()).selecionarItens(mMode, selecionados);
			// While a selection is active, taps toggle items instead of opening the editor.
			// Clearing selecionados makes the next resume read the selection from the adapter
			// again.
			lvwGrupo.setOnItemClickListener(select_item_click);
			selecionados = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read on every save but stored only while the action mode is open, so a restore without
		// the mode starts with nothing selected.
		ArrayList<Object> selecionados = ((GrupoAdapter) lvwGrupo.getAdapter()).obterSelecionados();
		if (mMode != null) {
			outState.putBoolean(P_IS_ACTION_MODE, true);
			outState.putSerializable(P_SELECIONADOS, selecionados);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.opcoes_grupos_acoes, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case com.hw.silentfree.R.id.adicionar:

			// The information dialog appears until the user ticks its do-not-remind option, which
			// writes false under prefKeyInfGrupo. Adding proceeds only from the dialog's click
			// handler.
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (pref.getBoolean(getString(R.string.prefKeyInfGrupo), true)) {
				final MyDialog md = new MyDialog(mContext);
				md.construirInf(R.string.dlg_t_grupo_inf, R.string.dlg_inf_grupos, R.string.dlg_inf_grupos_exemplo, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (md.isNaoLembrarNovamente()) {
							SharedPreferences.Editor editor = pref.edit();
							editor.putBoolean(getString(R.string.prefKeyInfGrupo), false);
							editor.commit();	
						}
						adicionar();
						md.dismiss();
					}
				});
			}
			else {
				adicionar();
			}

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void adicionar() {
		try {
			SharedPreferences pref = Util.getPrivateSharedPreference(getSherlockActivity());

			// Without either unlock flag the limit is two groups. With 1 stored the editor opens,
			// and with 2 or more a paid-version dialog is shown instead. A count failure is only
			// printed.
			if (pref.getBoolean("PREF_SILENT_PRO", false) || pref.getBoolean("PREF_UNLIMITED_GROUPS", false)) {
				startActivityGrupoManut();
			}
			else {
				if (grupoDao.countOf() >= 2) {
					MyDialog md = new MyDialog(mContext);
					md.construirVersaoPagaDialog(0, mGaTracker, ShoppingActivity.class);
				}
				else {
					startActivityGrupoManut();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void startActivityGrupoManut() {
		// Opens the editor in insert mode; the list shows the new group when onResume reloads it
		// on return.
		startActivityForResult(new Intent(mContext, GrupoManut.class).putExtra("op_tipo", Constantes.OP_INSERT), Constantes.RC_GRUPO);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The first long press starts the action mode and switches taps to selection; later ones
		// just toggle. Returning true consumes the press, so no tap is delivered as well.
		if (mMode == null) {
			mMode = mContext.startActionMode(new AnActionModeOfEpicProportions());
			mudarSelecao(position);
			lvwGrupo.setOnItemClickListener(select_item_click);
		} else mudarSelecao(position);
		return true;
	}

	AdapterView.OnItemClickListener item_click = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Passes the tapped Grupo in the intent and opens the editor in edit mode.
			Intent it = new Intent(mContext, GrupoManut.class)
					.putExtra("Grupo", (Grupo) lvwGrupo.getItemAtPosition(position))
					.putExtra("op_tipo", Constantes.OP_EDIT);
			GrupoListFragment.this.startActivity(it);
		}
	};

	AdapterView.OnItemClickListener select_item_click = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mudarSelecao(position);
		}
	};

	@Override
	public void mudarSelecao(int position) {
		// Toggling is delegated to the adapter, which receives mMode along with the position.
		GrupoAdapter g_adapter = (GrupoAdapter) lvwGrupo.getAdapter();
		g_adapter.selecionarItem(mMode, position);
	}

	private void atualizarListView() {
		try {
			lvwGrupo.setAdapter(new GrupoAdapter(mContext, grupoDao.queryForAll()));

			// An empty result hides the list and shows tvwEmpty; otherwise the reverse.
			if (lvwGrupo.getCount() == 0) {
				((TextView) mContext.findViewById(R.id.tvwEmpty)).setVisibility(View.VISIBLE);
				lvwGrupo.setVisibility(View.GONE);
			} else {
				((TextView) mContext.findViewById(R.id.tvwEmpty)).setVisibility(View.GONE);
				lvwGrupo.setVisibility(View.VISIBLE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void deletar() {
		try {
			// Deletes every selected group in one DAO call, then reloads so the removed rows
			// disappear. Errors are only printed.
			grupoDao.deletar(obterSelecionados());
			atualizarListView();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private ArrayList<Grupo> obterSelecionados() {
		GrupoAdapter g_adapter = (GrupoAdapter) lvwGrupo.getAdapter();
		ArrayList<Object> selecionados = g_adapter.obterSelecionados();
		ArrayList<Grupo> grupos = new ArrayList<Grupo>();
		// The adapter returns its items as Object, so each one is cast to Grupo for the DAO.
		for (Object o : selecionados) {
			grupos.add((Grupo) o);
		}

		return grupos;
	}

	public final class AnActionModeOfEpicProportions implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mContext.getSupportMenuInflater().inflate(R.menu.opcoes_grupos, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu needs no change after creation.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case com.hw.silentfree.R.id.deletar:
				final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
				// Deletion asks for confirmation until the do-not-remind option writes false under
				// prefKeyDelete. Either way the mode is finished after deleting, which runs
				// onDestroyActionMode.
				if (pref.getBoolean(getString(com.hw.silentfree.R.string.prefKeyDelete), true)) {
					final MyDialog md = new MyDialog(mContext);
					md.construirConfirm(Constantes.D_DELETE, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (md.isNaoLembrarNovamente()) {
								SharedPreferences.Editor editor = pref.edit();
								editor.putBoolean(getString(com.hw.silentfree.R.string.prefKeyDelete), false);
								editor.commit();
							}
							deletar();
							md.dismiss();
							mMode.finish();
						}
					}, null);
				}
				else {
					deletar();
					mMode.finish();
				}

				break;
			}

			// Every item click is reported as handled, including ids other than deletar.
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			((GrupoAdapter) lvwGrupo.getAdapter()).deselecionarTodos();
			lvwGrupo.setOnItemClickListener(item_click);
			mMode = null;
		}
	}
}

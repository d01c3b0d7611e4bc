/*
 * Loads schedules from the DAO into a ListView, shows an empty-state text instead when there are
 * none, and opens the schedule editor to add a schedule or to edit a tapped one. A long press
 * starts an action mode. While it is open, the adapter's own checking is turned off and taps go to
 * select_item_click, which toggles selection through mudarSelecao. The mode's callback deletes,
 * enables or disables the selected schedules through the DAO, then reloads the list. Whether the
 * mode was open, and its selection, are saved with the instance state and reapplied in onResume
 * once the adapter exists again.
 */
package com.zalnevan;

import android.app.Activity;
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
import com.welnonex.HorariosManut;
import com.meldeto.HorarioAdapter;
import com.dradedex.Horario;
import com.belnenex.HorarioDaoImp;
import com.belnenex.ORMLiteHelper;
import com.hw.devlib.R;
import com.interfaces.IListar;
import com.utils.Constantes;
import com.utils.MyDialog;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * List of schedules. A tap opens the editor with OP_EDIT, and a long press starts an action
 * mode for selecting several items. The activity must implement OnViewChangedListener.
 */
public class HorarioListFragment extends SherlockFragment implements IListar {
	private ListView lvwHorarios;
	private TextView tvwEmpty;
	private HorarioDaoImp horarioDao;
	/**
	 * Assigned in onActivityCreated; every method that uses it assumes that has already run.
	 */
	public SherlockFragmentActivity mContext;
	/**
	 * Non-null only while the action mode is open. onDestroyActionMode nulls it, and the action
	 * handlers call mMode.finish() assuming it is still set.
	 */
	public ActionMode mMode;
	/**
	 * Selection waiting to be reapplied in onResume; null means nothing is pending.
	 */
	private ArrayList<Object> selecionados;
	private static final String P_IS_ACTION_MODE = "P_IS_ACTION_MODE";
	private static final String P_SELECIONADOS = "P_SELECIONADOS";
	OnViewChangedListener mListener;
	/**
	 * Read from the default preferences in onCreateView, falling back to ORG_POR_HORAS, and passed
	 * to the DAO query on every reload.
	 */
	public int organizar_por;

	public interface OnViewChangedListener {
		public void onViewChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		organizar_por = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("ORGANIZAR_POR", Constantes.ORG_POR_HORAS);
		horarioDao = ORMLiteHelper.getInstance(getActivity()).getHorarioDao();
		return inflater.inflate(R.layout.horarios_list_horarios, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = (SherlockFragmentActivity) getActivity();
		// The views are looked up on the activity, not on this fragment's view, so the inflated
		// layout must already be attached when this runs.
		lvwHorarios = (ListView) mContext.findViewById(R.id.lvwHorarios);
		lvwHorarios.setOnItemClickListener(item_click);
		lvwHorarios.setOnItemLongClickListener(item_long_click);
		tvwEmpty = (TextView) mContext.findViewById(R.id.tvwEmpty);

		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean(P_IS_ACTION_MODE)) {
				// Only the mode is restarted here. Its items are selected in onResume, because the
				// adapter is created there by atualizarHorarios.
				mMode = mContext.startActionMode(new AnActionModeOfEpicProportions());
				selecionados = (ArrayList) savedInstanceState.getSerializable(P_SELECIONADOS);
			}
		}
	}

	/**
	 * Saves the selected items
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The selection is read even when no mode is open, but it is written to the bundle only
		// when mMode is set. A restore without the flag therefore leaves selecionados null.
		ArrayList<Object> selecionados = new ArrayList<Object>();
		if (lvwHorarios != null && lvwHorarios.getAdapter() != null) {
			HorarioAdapter h_adapter = (HorarioAdapter) lvwHorarios.getAdapter();
			selecionados = h_adapter.obterSelecionados();
		}
		if (mMode != null) {
			outState.putBoolean(P_IS_ACTION_MODE, true);
			outState.putSerializable(P_SELECIONADOS, selecionados);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnViewChangedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnViewChangedListener");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(com.hw.silentfree.R.menu.opcoes_horarios_acoes, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case com.hw.silentfree.R.id.adicionar:
			// RC_HORARIO is used for both adding (OP_INSERT) and editing.
			startActivityForResult(new Intent(mContext, HorariosManut.class).putExtra("op_tipo", Constantes.OP_INSERT), Constantes.RC_HORARIO);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is rebuilt on every resume, so restored selections must be applied
		// afterwards. The field is then cleared so later resumes do not apply them again. An action
		// mode left open by a pause keeps its selection the same way.
		if (selecionados == null && mMode != null)
			selecionados = ((HorarioAdapter) lvwHorarios.getAdapter()).obterSelecionados();
		// This replaces the adapter, so any selection still held by the old adapter is gone after
		// this call.
		atualizarHorarios();
		// Highlight the items restored from the saved state
		if (selecionados != null) {
			((HorarioAdapter) lvwHorarios.getAdapter()).selecionarItens(mMode, selecionados);
			((HorarioAdapter) lvwHorarios.getAdapter()).setCanChecked(false);
			// Sends taps to selection toggling, as a long press does, because the restored mode is
			// still open.
			lvwHorarios.setOnItemClickListener(select_item_click);
			selecionados = null;
		}
	}

	/**
	 * The DAO builds the adapter from the ListView it is given. A count of zero hides the list and
	 * shows tvwEmpty, and any other count does the reverse.
	 */
	public void atualizarHorarios() {
		lvwHorarios.setAdapter(horarioDao.getHorariosPorHorario(mContext, lvwHorarios, Constantes.VIS_POR_HORARIOS, organizar_por));
		if (lvwHorarios.getCount() == 0) {
			lvwHorarios.setVisibility(View.GONE);
			tvwEmpty.setVisibility(View.VISIBLE);
		} else {
			lvwHorarios.setVisibility(View.VISIBLE);
			tvwEmpty.setVisibility(View.GONE);
		}
	}

	private ArrayList<Horario> obterItensSelecionados() {
		return obterHorarios();
	}

	private void deletar() {
		ArrayList<Horario> t_horarios = obterItensSelecionados();
		horarioDao.deletar(mContext, t_horarios);
		atualizarHorarios();
	}

	private void habilitar() {
		final ArrayList<Horario> t_horarios = obterItensSelecionados();
		// An empty conflict set means the schedules were enabled, so the list is reloaded and the
		// mode ends. Otherwise the mode stays open until the user picks one of the dialog's two
		// resolutions.
		final TreeSet<Horario> conflitos = horarioDao.habilitar(mContext, t_horarios);
		if (conflitos.isEmpty()) {
			atualizarHorarios();
			mMode.finish();
		} else {
			// The prefKeyHora preference defaults to true and is passed straight to the conflict
			// dialog.
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			final MyDialog dc = new MyDialog(mContext);
			// The first listener resolves conflicts through habilitarResolverExcluir and the
			// second through habilitarResolverDesabilitar. Both reload the list, close the dialog
			// and end the mode.
			dc.construirConflito(pref.getBoolean(mContext.getString(com.hw.silentfree.R.string.prefKeyHora), true), conflitos, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					horarioDao.habilitarResolverExcluir(mContext, new ArrayList<Horario>(conflitos), t_horarios);
					atualizarHorarios();
					dc.dismiss();
					mMode.finish();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					horarioDao.habilitarResolverDesabilitar(mContext, new ArrayList<Horario>(conflitos), t_horarios);
					atualizarHorarios();
					dc.dismiss();
					mMode.finish();
				}
			});
		}
	}

	/**
	 * Casts each selected object to Horario, so the adapter must report only Horario items; any
	 * other type throws ClassCastException.
	 */
	private ArrayList<Horario> obterHorarios() {
		ArrayList<Object> horarios = ((HorarioAdapter) lvwHorarios.getAdapter()).obterSelecionados();
		ArrayList<Horario> t_horarios = new ArrayList<Horario>();
		for (Object obj : horarios) {
			t_horarios.add(((Horario) obj));
		}
		return t_horarios;
	}

	public final class AnActionModeOfEpicProportions implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mContext.getSupportMenuInflater().inflate(com.hw.silentfree.R.menu.opcoes_horarios, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the action mode that the menu inflated in onCreateActionMode
			// was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// False is returned only for item ids not handled below, telling the mode the click
			// was not consumed.
			boolean flag = true;
			switch (item.getItemId()) {
			case com.hw.silentfree.R.id.deletar:
				final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
				// The prefKeyDelete preference defaults to true, so a confirmation is shown. If
				// the dialog's opt-out is checked, false is stored and later deletes run at once.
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
				} else {
					deletar();
					mMode.finish();
				}
				break;
			// habilitar ends the mode itself, and only after enabling succeeds or a conflict is
			// resolved.
			case com.hw.silentfree.R.id.habilitar:
				habilitar();
				break;
			case com.hw.silentfree.R.id.desabilitar:
				ArrayList<Horario> t_horarios = obterItensSelecionados();
				horarioDao.desabilitar(mContext, t_horarios);
				atualizarHorarios();
				mMode.finish();
				break;
			default:
				flag = false;
				break;
			}
			return flag;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs however the mode ends. It clears every selection, gives checking back to the
			// adapter, restores the edit-on-tap listener and nulls mMode, so the next long press
			// starts a fresh mode.
			HorarioAdapter h_adapter = (HorarioAdapter) lvwHorarios.getAdapter();
			h_adapter.deselecionarTodos();
			h_adapter.setCanChecked(true);
			lvwHorarios.setOnItemClickListener(item_click);
			mMode = null;
		}
	}

	@Override
	public void mudarSelecao(int position) {
		HorarioAdapter h_adapter = (HorarioAdapter) lvwHorarios.getAdapter();
		// The current mode is passed along with the position. If no mode is open, mMode is null
		// here.
		h_adapter.selecionarItem(mMode, position);
	}

	/* listeners */
	AdapterView.OnItemClickListener item_click = new AdapterView.OnItemClickListener() {
		// Active only outside the action mode. It opens the editor in OP_EDIT with the tapped
		// Horario, using the same RC_HORARIO request code as adding.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Horario horario = (Horario) lvwHorarios.getItemAtPosition(position);
			Intent it = new Intent(mContext, HorariosManut.class).putExtra("horario", horario).putExtra("op_tipo", Constantes.OP_EDIT);
			startActivityForResult(it, Constantes.RC_HORARIO);
		}
	};

	AdapterView.OnItemClickListener select_item_click = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mudarSelecao(position);
		}
	};

	AdapterView.OnItemLongClickListener item_long_click = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The first long press starts the mode and selects the pressed row. Later long presses
			// only toggle a row, like taps. Returning true consumes the event so no click follows.
			if (mMode == null) {
				mMode = mContext.startActionMode(new AnActionModeOfEpicProportions());
				mudarSelecao(position);
				((HorarioAdapter) lvwHorarios.getAdapter()).setCanChecked(false);
				lvwHorarios.setOnItemClickListener(select_item_click);
			} else {
				mudarSelecao(position);
			}
			return true;
		}
	};
}

package com.zalnevan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.welnonex.ShoppingActivity;
import com.meldeto.ContatoAdapter;
import com.dradedex.Contato;
import com.dradedex.Grupo;
import com.belnenex.ContatoDaoImp;
import com.belnenex.GrupoContatoDaoImp;
import com.belnenex.GrupoDaoImp;
import com.belnenex.ORMLiteHelper;
import com.selbenor.EditTextDialog;
import com.exceptions.NomeJaExistente;
import com.hw.devlib.R;
import com.utils.Constantes;
import com.utils.MyDialog;
import com.utils.Util;
import com.utils.UtilDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * List of contacts with checkboxes for building a group. OP_INSERT creates a group and OP_EDIT
 * edits the Grupo passed in the arguments under "Grupo". The hosting activity must implement
 * OnAtualizarContatosListener, or the cast in onAttach throws ClassCastException.
 */
public class GrupoManutFragment extends SherlockListFragment {
	private int op_tipo;
	private static final String V_DIALOG = "DIALOG_VALUE";
	private static final String P_DIALOG = "DIALOG";
	private static final String P_CONTATOS = "CONTATOS";
	private ArrayList<Contato> contatosSelecionados;
	private EditTextDialog etdDialog;
	private ContatoDaoImp contatoDao;
	private GrupoContatoDaoImp grupoContatoDao;
	OnAtualizarContatosListener mCallback;

	public interface OnAtualizarContatosListener {
		public void onAtualizarContatos();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.grupo_manut, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ORMLiteHelper ormlite_helper = ORMLiteHelper.getInstance(getSherlockActivity());
		contatoDao = ormlite_helper.getContatoDao();
		grupoContatoDao = ormlite_helper.getGrupoContatoDao();
		// check the op_tipo, whether if is update or insert
		if (getArguments() != null && !getArguments().isEmpty()) {
			op_tipo = getArguments().getInt("op_tipo");
			switch (op_tipo) {
			case Constantes.OP_INSERT:
				getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
				contatosSelecionados = new ArrayList<Contato>();
				break;
			case Constantes.OP_EDIT:
				getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
				Grupo grupo = (Grupo) getArguments().getSerializable("Grupo");
				getSherlockActivity().getSupportActionBar().setTitle(grupo.nome);
				contatosSelecionados = obterContatosSelecionados(grupo);
				break;
			}
		}

		if (savedInstanceState == null) {
			SharedPreferences pref = Util.getPrivateSharedPreference(getSherlockActivity());
			Calendar c = Calendar.getInstance();
			// Refreshes contacts at most once per day. Only the day-of-year number is compared,
			// and the default of -1 never matches, so the first launch always refreshes.
			if (pref.getInt("ULT_DIA_ATU_CONTATOS", -1) != c.get(Calendar.DAY_OF_YEAR)) {
				// updateList is not called on this path, so the list stays empty until
				// onAtualizarContatosFinishe runs.
				mCallback.onAtualizarContatos();
				SharedPreferences.Editor edit = pref.edit();
				edit.putInt("ULT_DIA_ATU_CONTATOS", c.get(Calendar.DAY_OF_YEAR));
				edit.commit();
			} else {
				updateList();
			}
		} else {
			// The saved selection replaces the one taken from the arguments, so checks the user
			// has not yet saved survive recreation.
			contatosSelecionados = (ArrayList<Contato>) savedInstanceState.getSerializable(P_CONTATOS);
			updateList();
			if (savedInstanceState.getBoolean(P_DIALOG)) {
				etdDialog = new EditTextDialog(getSherlockActivity());
				// Reopens the name dialog with the text typed before recreation.
				etdDialog.showDialog(getString(R.string.dlg_t_grupo_name), getString(R.string.hintNomeGrupo), savedInstanceState.getString(V_DIALOG));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// save the selected contacts
		super.onSaveInstanceState(outState);
		// Reads the checks from the ListView, not the field, so taps made since the last load are
		// the ones saved.
		contatosSelecionados = obterContatosSelecionados();
		outState.putSerializable(P_CONTATOS, contatosSelecionados);
		// is dialog actually showing? if it has, save dialog parameters
		if (etdDialog != null && etdDialog.isShowing()) {
			outState.putBoolean(P_DIALOG, true);
			outState.putString(V_DIALOG, etdDialog.getEditTextValue());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallback = (OnAtualizarContatosListener) activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.opcoes_grupos_manut, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.salvar:
			try {
				// Throws when nothing is checked. The message is then shown and the name dialog
				// never opens.
				contatosSelecionados = saveContatosSelecionados();
				// abrir o dialog para inserir o nome do grupo
				etdDialog = new EditTextDialog(getSherlockActivity());
				String texto = null;
				// When editing, the dialog starts with the current group name.
				if (op_tipo == Constantes.OP_EDIT) {
					Grupo grupo = (Grupo) getArguments().getSerializable("Grupo");
					texto = grupo.nome;
				}
				etdDialog.showDialog(getString(R.string.dlg_t_grupo_name), getString(R.string.hintNomeGrupo), texto);
			} catch (Exception e) {
				UtilDialog.criarDialogMessage(getSherlockActivity(), e.getMessage());
			}
			break;
		case R.id.recarregar:
			mCallback.onAtualizarContatos();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Obter todos os contatos cadastrados no banco de daps por grupo
	 * 
	 * @param grupo
	 * @return ArrayList<Contato>
	 */
	private ArrayList<Contato> obterContatosSelecionados(Grupo grupo) {
		ArrayList<Contato> contatosSelecionados;
		try {
			contatosSelecionados = (ArrayList<Contato>) grupoContatoDao.lookupContatosPorGrupo(grupo);
		} catch (SQLException e) {
			e.printStackTrace();
			contatosSelecionados = null;
		}
		return contatosSelecionados;
	}

	/**
	 * Will insert or update grupo
	 * 
	 * @param grupo
	 * @throws SQLException
	 */
	private void cadastrar(Grupo grupo) throws SQLException {
		// caso seja inserir um novo grupo
		if (op_tipo == Constantes.OP_INSERT) {
			Grupo grupoInserido = grupoContatoDao.inserir(grupo, contatosSelecionados);
			// VEIO_HORARIO_MANUT_VALOR returns result code RC_HORARIO_GRUPO with the new group in
			// the "Grupo" extra. Any other value returns RESULT_OK only.
			if (getArguments().getInt("VEIO_HORARIO_MANUT", 0) == Constantes.VEIO_HORARIO_MANUT_VALOR) {
				Intent it = new Intent().putExtra("Grupo", grupoInserido);
				getSherlockActivity().setResult(Constantes.RC_HORARIO_GRUPO, it);
			} else {
				getSherlockActivity().setResult(Activity.RESULT_OK);
			}
			getSherlockActivity().finish();
		} else {
			// caso seja atualizar
			Grupo g = (Grupo) getArguments().getSerializable("Grupo");
			// The Grupo built from the dialog holds only a name, so the id is copied from the
			// edited group for the update to hit the same row.
			grupo.id = g.id;
			grupoContatoDao.alterar(grupo, contatosSelecionados);
			getSherlockActivity().setResult(Activity.RESULT_OK);
			getSherlockActivity().finish();
		}
	}

	/**
	 * Get all checked contacts (highlight ones)
	 * 
	 * @return ArrayList<Contato>
	 */
	private ArrayList<Contato> obterContatosSelecionados() {
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		int count = getListView().getCount();
		ArrayList<Contato> contatos = new ArrayList<Contato>();
		for (int i = 0; i < count; i++) {
			// A position missing from the sparse array reads as false, that is, unchecked.
			if (checked.get(i)) {
				contatos.add((Contato) getListView().getItemAtPosition(i));
			}
		}
		return contatos;
	}

	private ArrayList<Contato> saveContatosSelecionados() throws Exception {
		ArrayList<Contato> contatos = obterContatosSelecionados();
		if (contatos.size() == 0) {
			throw new Exception(getResources().getString(R.string.excepContatos));
		}
		return contatos;
	}

	/**
	 * Show which contacts is inserted previously by user (just do highlight that contacts in the loop)
	 * 
	 * @param contatos
	 */
	private void setContatosNaLista(List<Contato> contatos) {
		int count = getListView().getCount();

		for (int i = 0; i < count; i++) {
			Object obj = getListView().getItemAtPosition(i);
			// Matching uses equals, because the given contacts are not the instances the adapter
			// just loaded.
			if (obj instanceof Contato && contatos.contains(obj)) {
				getListView().setItemChecked(i, true);
			}
		}
	}

	/**
	 * Runs only after an insert or update threw SQLException. An existing row with "nome" leads to
	 * a NomeJaExistente.
	 */
	private void checkIfNomeAlreadyExist(Grupo grupo) {
		GrupoDaoImp grupoDao = ORMLiteHelper.getInstance(getSherlockActivity()).getGrupoDao();
		try {
			if (!grupoDao.queryForEq("nome", grupo).isEmpty()) {
				new NomeJaExistente(getSherlockActivity());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Will be called by Dialog
	 * 
	 * @param msg
	 */
	public void onFinishEditTextDialog(String msg) {
		Grupo grupo = new Grupo(msg);
		try {
			SharedPreferences pref = Util.getPrivateSharedPreference(getSherlockActivity());

			// Either preference lifts the limit. Without them, 5 or more contacts open the
			// paid-version dialog and nothing is saved, while 4 or fewer are saved.
			if (pref.getBoolean("PREF_SILENT_PRO", false) || pref.getBoolean("PREF_UNLIMITED_GROUPS", false)) {
				cadastrar(grupo);
			} else {
				if (contatosSelecionados.size() > 4) {
					MyDialog md = new MyDialog(getSherlockActivity());
					md.construirVersaoPagaDialog(1, null, ShoppingActivity.class);
				} else {
					cadastrar(grupo);
				}
			}
		} catch (SQLException e) {
			// A SQLException from cadastrar is treated as a possible duplicate group name.
			checkIfNomeAlreadyExist(grupo);
		} catch (Exception ex) {
			UtilDialog.criarDialogMessage(getSherlockActivity(), ex.getMessage());
		}
	}

	/**
	 * Save current selected contatos before contatos be updated (It is called by activity)
	 */
	public void onAtualizarContatosBegin() {
		// Captures the checks before the adapter is replaced, because updateList rebuilds it and
		// positions may shift. Before the first load the list holds no checks, so the group's
		// contacts read in onActivityCreated are kept.
		if (getListAdapter() != null) contatosSelecionados = obterContatosSelecionados();
	}

	/**
	 * Update list view with all contatos and set the contatos selected (It is called by activity)
	 */
	public void onAtualizarContatosFinishe() {
		updateList();
	};

	private void updateList() {
		// carregar a lista de contatos
		ContatoAdapter contatoAdapter = null;
		try {
			// Contacts are reloaded ordered by name, and the checks are reapplied by value rather
			// than by position.
			contatoAdapter = new ContatoAdapter(getSherlockActivity(), contatoDao.queryForAllOrderByName(), true);
			setListAdapter(contatoAdapter);
			setContatosNaLista(contatosSelecionados);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}

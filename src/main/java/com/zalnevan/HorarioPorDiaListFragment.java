/*
 * Shows schedules in a ViewPager with one page per weekday; each page is a HorarioDiaFragment
 * whose list is filled on request through updateAdapter from the DAO, sorted by the ORGANIZAR_POR
 * preference. A long click on a row opens a contextual action mode. While it is open, row clicks
 * toggle selection instead of opening the edit activity. Finishing the mode, from a menu action or
 * a page swipe, restores normal clicks and clears mMode. Checkbox callbacks enable or disable
 * schedules directly, and enabling shows a conflict dialog when the DAO returns clashes.
 */
package com.zalnevan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.meldeto.HorarioAdapter;
import com.meldeto.HorarioAdapter.OnHorarioCheckBoxListener;
import com.meldeto.HorarioFragmentPagerAdapter;
import com.meldeto.HorarioFragmentPagerAdapter.HorarioDiaFragment;
import com.meldeto.HorarioFragmentPagerAdapter.OnHorarioListListener;
import com.dradedex.Horario;
import com.belnenex.HorarioDaoImp;
import com.belnenex.ORMLiteHelper;
import com.hw.devlib.R;
import com.utils.Constantes;
import com.utils.MyDialog;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.TreeSet;

public class HorarioPorDiaListFragment extends SherlockFragment implements OnHorarioListListener, OnHorarioCheckBoxListener {
	
	/**
	 * Host activity, cast in onAttach; attaching to an activity that does not implement
	 * OnViewChangedListener throws ClassCastException.
	 */
	OnViewChangedListener mListener;
	private static final String P_CURRENT_PAGE = "P_CURRENT_PAGE";
	
	private SherlockFragmentActivity mContext;
	/**
	 * Page shown before the latest swipe, -1 until onActivityCreated sets it; saved under
	 * P_CURRENT_PAGE so a recreated fragment reopens on the same day.
	 */
	public int lastPage = -1;
	public HorarioDaoImp horarioDao;
	/**
	 * The open contextual action mode, or null; set by the first long click and cleared only in
	 * onDestroyActionMode.
	 */
	public ActionMode mMode;
	/**
	 * Sort order passed to the DAO on every updateAdapter call; it is read only in onCreateView,
	 * so a changed preference applies once the view is recreated.
	 */
	public int organizar_por;
	
	private TitlePageIndicator indicator;
	public ViewPager mPager;
	HorarioFragmentPagerAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		organizar_por = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("ORGANIZAR_POR", Constantes.ORG_POR_HORAS);
		horarioDao = ORMLiteHelper.getInstance(getActivity()).getHorarioDao();
		return inflater.inflate(R.layout.horarios_list_dias, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = (SherlockFragmentActivity) getActivity();
		
		mPager = (ViewPager)getActivity().findViewById(R.id.viewpager);
		// The child fragment manager is used because the day pages are fragments nested inside
		// this one.
		mAdapter = new HorarioFragmentPagerAdapter(getChildFragmentManager(), getPageTitles());
		mPager.setAdapter(mAdapter);
		indicator = (TitlePageIndicator)mContext.findViewById(R.id.indicator);
		
		int initialPosition;
		// On first creation the pager opens on the day from Horario.getDiaAtual(), and after
		// recreation on the saved page; either value is used as an index into the seven titles.
		if (savedInstanceState != null)
			initialPosition = savedInstanceState.getInt(P_CURRENT_PAGE);
		else
			initialPosition = Horario.getDiaAtual();
		// lastPage must start equal to the shown page so the first swipe can reset the page being
		// left.
		indicator.setViewPager(mPager, initialPosition);
		lastPage = initialPosition;

		// The listener is set on the indicator, which receives the pager's page events once
		// setViewPager has linked them.
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The page being left is reset here because finishing the mode runs
				// onDestroyActionMode on mPager.getCurrentItem(), which is already the new page,
				// so the old page would otherwise keep its selection and disabled checkboxes.
				if (mMode != null) {
					resetParansFragment(lastPage);
					mMode.finish();
				}
				lastPage = position;
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(P_CURRENT_PAGE, lastPage);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnViewChangedListener) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnViewChangedListener");
		}
	}
	 
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.opcoes_horarios_acoes, menu);
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int menu_id = item.getItemId();
		if (menu_id == R.id.adicionar) {
			// Same op_tipo values as the place list: OP_INSERT when adding with no item, OP_EDIT
			// when editing with the clicked item.
			startHorarioManutActivity(Constantes.OP_INSERT, null);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// mAdapter is still null before onActivityCreated; otherwise the pages are refreshed, e.g.
		// after returning from the edit activity.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Titles run from Sunday to Saturday, so position 0 is Sunday and 6 is Saturday; this same
	 * position is the day passed to updateAdapter and getItem.
	 */
	private String[] getPageTitles() {
		return new String[] {
			mContext.getString(R.string.domingo),
			mContext.getString(R.string.segunda),
			mContext.getString(R.string.terca),
			mContext.getString(R.string.quarta),
			mContext.getString(R.string.quinta),
			mContext.getString(R.string.sexta),
			mContext.getString(R.string.sabado) 
		};
	}
	
	@Override
	public void onHorarioItemClickListener(Horario horario) {
		startHorarioManutActivity(Constantes.OP_EDIT, horario);
	}
	
	/**
	 * Opens the edit activity by class name within this app's package; the Horario is added only
	 * when editing, so an insert carries just op_tipo.
	 */
	private void startHorarioManutActivity(int op_tipo, Horario horario) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setComponent(new ComponentName(mContext.getPackageName(), "com.welnonex.HorariosManut"));
		it.putExtra("op_tipo", op_tipo);
		if (horario != null)
			it.putExtra("horario", horario);
		
		startActivityForResult(it, Constantes.RC_HORARIO);
	}
	
	@Override
	public void onHorarioSelectItemClickListener(HorarioAdapter horarioAdapter, int position) {
		horarioAdapter.selecionarItem(mMode, position);
	}
	
	@Override
	public void onHorarioItemLongClickListener(HorarioAdapter horarioAdapter, int position, ListView list) {
		// Only the first long click starts the mode; it turns off the row checkboxes and switches
		// the list to the page's selection listener. Every long click then toggles the pressed
		// row, including one made while the mode is already open.
		if (mMode == null) { // inicia o actionMode
			mMode  = mContext.startActionMode(new HorarioActionMode());
			// The fragment is taken from the pager's current item, so the long-clicked list is
			// expected to be on the visible page.
			HorarioDiaFragment frag = (HorarioDiaFragment) mAdapter.getItem(mPager.getCurrentItem());
			horarioAdapter.setCanChecked(false);
			list.setOnItemClickListener(frag.mSelectItemClickListener);
		}
		onHorarioSelectItemClickListener(horarioAdapter, position);
	}
	
	@Override
	public void updateAdapter(int dia) {
		if (mAdapter != null) {
			try {
				// An IllegalStateException while filling the page is printed and the page keeps
				// its previous list.
				HorarioDiaFragment frag = (HorarioDiaFragment)mAdapter.getItem(dia);
				frag.setListAdapter(horarioDao.getHorariosPorDia(mContext, this, dia, Constantes.VIS_POR_DIAS, organizar_por));
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void desabilitar(ArrayList<Horario> selecionados) {
		horarioDao.desabilitar(mContext, selecionados);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Asks the DAO to enable the schedules and gets back the set of clashes. With no clashes the
	 * pages refresh, the mode ends and an optional toast is shown. Otherwise a dialog offers two
	 * resolutions, and both buttons refresh, dismiss, end the mode and toast in the same way.
	 * toast is true from the checkbox path and false from the action menu.
	 */
	private void habilitar(ArrayList<Horario> selecionados, final boolean toast) {
		// tem q ser final para funcionar dentro do onClick
		final ArrayList<Horario> t_horarios = selecionados;
		final TreeSet<Horario> conflitos = horarioDao.habilitar(mContext, t_horarios);
		if (conflitos.isEmpty()) {
			mAdapter.notifyDataSetChanged();
			if (mMode != null)
				mMode.finish();
			if (toast)
				Toast.makeText(mContext, mContext.getString(R.string.horario_habilitado), Toast.LENGTH_SHORT).show();
		}
		else {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			final MyDialog dc = new MyDialog(mContext);
			// The prefKeyHora preference, default true, is passed to the dialog together with the
			// clashes and the two handlers.
			dc.construirConflito(pref.getBoolean(mContext.getString(R.string.prefKeyHora), true), conflitos, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clash set is copied into a new list before being passed to the DAO.
					horarioDao.habilitarResolverExcluir(mContext, new ArrayList<Horario>(conflitos), 
																t_horarios);
					mAdapter.notifyDataSetChanged();
					dc.dismiss();
					if (mMode != null)
						mMode.finish();
					if (toast)
						Toast.makeText(mContext, mContext.getString(R.string.horario_habilitado), Toast.LENGTH_SHORT).show();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					horarioDao.habilitarResolverDesabilitar(mContext, new ArrayList<Horario>(conflitos), 
																	 t_horarios);
					mAdapter.notifyDataSetChanged();
					dc.dismiss();
					if (mMode != null)
						mMode.finish();
					if (toast)
						Toast.makeText(mContext, mContext.getString(R.string.horario_habilitado), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Undoes the action-mode state on one page: clears its selection, turns checkboxes back on and
	 * restores the normal click listener if another listener is set.
	 */
	private void resetParansFragment(int page) {
		HorarioDiaFragment frag = (HorarioDiaFragment)mAdapter.getItem(page);
		HorarioAdapter adapter = (HorarioAdapter)frag.getListAdapter();
		adapter.deselecionarTodos();
		adapter.setCanChecked(true);
		if (frag.getListView().getOnItemClickListener() != frag.mItemClickListener)
			frag.getListView().setOnItemClickListener(frag.mItemClickListener);
	}
	
	@Override
	public void checkOff(ArrayList<Horario> selecionado) {
		desabilitar(selecionado);
	}
	
	@Override
	public void checkOn(ArrayList<Horario> selecionado) {
		habilitar(selecionado, true);
	}
	
	public class HorarioActionMode implements ActionMode.Callback{
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mContext.getSupportMenuInflater();
			inflater.inflate(R.menu.opcoes_horarios, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled = true;
			// The page is fetched before the menu id is checked; the delete confirmation reads
			// frag.getSelecionados() only when the user confirms.
			final HorarioDiaFragment frag = (HorarioDiaFragment)mAdapter.getItem(mPager.getCurrentItem());
			int menu_id = item.getItemId();
			
			if (menu_id == R.id.deletar) { // clicou em deletar
				final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
				// Default true, so deletes are confirmed until the user ticks the dialog's
				// do-not-remind box, which stores false.
				if (pref.getBoolean(getString(R.string.prefKeyDelete), true)) {
					final MyDialog md = new MyDialog(mContext);
					md.construirConfirm(Constantes.D_DELETE, new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (md.isNaoLembrarNovamente()) {
								Editor editor = pref.edit();
								editor.putBoolean(getString(R.string.prefKeyDelete), false);
								editor.commit();
							}
							
							horarioDao.deletar(mContext, frag.getSelecionados());
							
							mAdapter.notifyDataSetChanged();
							md.dismiss();
							mMode.finish();
						}
					}, null);
				}
				else {
					horarioDao.deletar(mContext, frag.getSelecionados());
					mAdapter.notifyDataSetChanged();
					mMode.finish();
				}
			}
			else if (menu_id == R.id.habilitar) 
				habilitar(frag.getSelecionados(), false);
			else if (menu_id == R.id.desabilitar) {
				desabilitar(frag.getSelecionados());
				mMode.finish();
			}
			else 
				handled = false;
			
			return handled;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Resets the page current when the mode ends; a swipe has already reset the previous
			// page in onPageSelected.
			HorarioDiaFragment frag = (HorarioDiaFragment)mAdapter.getItem(mPager.getCurrentItem());
			HorarioAdapter horarioAdapter = (HorarioAdapter) frag.getListAdapter();
			horarioAdapter.deselecionarTodos();
			horarioAdapter.setCanChecked(true);
			frag.getListView().setOnItemClickListener(frag.mItemClickListener);
			
			// Cleared last so the next long click starts a new mode and page swipes no longer try
			// to finish one.
			mMode = null;
		}
	}
	
    public interface OnViewChangedListener{
        public void onViewChanged();
    }
}

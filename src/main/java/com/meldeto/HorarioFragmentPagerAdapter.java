/*
 * Feeds a ViewPager one list page per title, and each page is a HorarioDiaFragment whose index is
 * also the day number it shows. The adapter builds all page fragments up front and keeps that list
 * matched to the fragment the pager actually attaches. Each page gets its list adapter from its
 * parent fragment, cast to HorarioPorDiaListFragment, through the parent's horarioDao. Clicks,
 * long clicks and selection queries go back to that parent. If the parent or its DAO is missing
 * when a page loads, the page stays without an adapter.
 */
package com.meldeto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradedex.Horario;
import com.zalnevan.HorarioPorDiaListFragment;
import com.hw.devlib.R;
import com.utils.Constantes;

import java.util.ArrayList;

public class HorarioFragmentPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * The number of titles sets both the page count and the number of fragments built.
	 */
	private String[] titulos = null;
	private ArrayList<HorarioDiaFragment> fragments;
	
	public HorarioFragmentPagerAdapter(FragmentManager fm, String[] titulos) {
		super(fm);

		this.titulos = titulos;
		fragments = new ArrayList<HorarioDiaFragment>();
		
		// Position i becomes day i, so titles are matched to days only by their order.
		for (int i = 0; i < titulos.length; i++) {
			fragments.add(HorarioDiaFragment.newInstance(i));
		}
	}
	
	@Override
	public Fragment getItem(int position) {		
		return fragments.get(position);
	}
	
	@Override
	public int getCount() {
		return titulos.length;
	}
	
	@Override
	public String getPageTitle(int position) {		
		return titulos[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base class can return a fragment restored from saved state instead of the one built
		// here. Swapping it into the list keeps getItem pointing at the live page, and Fragment
		// equality is identity.
		HorarioDiaFragment myListFrag = (HorarioDiaFragment) super.instantiateItem(container, position);
		
		if (!fragments.get(position).equals(myListFrag)) {
			fragments.remove(position);
			fragments.add(position, myListFrag);
		}
		
		return myListFrag;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged drop and re-create every page instead of
		// keeping the current ones.
		return POSITION_NONE;
	}

	//Dia Fragment
	public static class HorarioDiaFragment extends ListFragment {
		public static final String DIA = "DIA";
		/**
		 * Stays -1 until onCreate reads the argument.
		 */
		public int dia = -1;

		static HorarioDiaFragment newInstance(int dia) {
			HorarioDiaFragment f = new HorarioDiaFragment();

			Bundle args = new Bundle();
			args.putInt(HorarioDiaFragment.DIA, dia);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// With no arguments the day falls back to 0.
			dia = getArguments() != null ? getArguments().getInt(DIA) : 0;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
			// ListFragment's getListView needs this layout to hold a ListView with id
			// android.R.id.list.
			View v = inflater.inflate(R.layout.pager_layout, container, false);

			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Runs once the view exists, because setListAdapter and getListView need it.
			updateAdapter();

			getListView().setOnItemLongClickListener(mItemLongClickListener);
			getListView().setOnItemClickListener(mItemClickListener);
		}
		
		public void updateAdapter() {
			try {
				// A null parent or a null DAO is thrown and swallowed here, leaving the current
				// adapter in place. A parent of another type throws ClassCastException, which this
				// catch does not handle.
				HorarioPorDiaListFragment frag = (HorarioPorDiaListFragment) getParentFragment();

				if (frag == null) throw new NullPointerException("From frag");
				if (frag.horarioDao == null) throw new NullPointerException("From HorarioDao");
				setListAdapter(frag.horarioDao.getHorariosPorDia(frag.getActivity(), frag, dia, Constantes.VIS_POR_DIAS, frag.organizar_por));
			} catch (NullPointerException e) {
			}
		}
		
		public AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HorarioPorDiaListFragment frag = (HorarioPorDiaListFragment) getParentFragment();
				frag.onHorarioItemClickListener((Horario) getListAdapter().getItem(position));
			}
		};
		
		/**
		 * Not attached in this class. It passes the adapter and position to the parent instead of
		 * the clicked item.
		 */
		public AdapterView.OnItemClickListener mSelectItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				HorarioPorDiaListFragment frag = (HorarioPorDiaListFragment) getParentFragment();
				frag.onHorarioSelectItemClickListener((HorarioAdapter) getListAdapter(), position);
			}
		};

		public AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				HorarioPorDiaListFragment frag = (HorarioPorDiaListFragment) getParentFragment();
				frag.onHorarioItemLongClickListener((HorarioAdapter) getListAdapter(), position, (ListView) parent);
				// Returning true consumes the long press, so the plain click listener does not
				// also fire.
				return true;
			}
		};
		
		public ArrayList<Horario> getSelecionados() {
			// Copies the adapter's untyped selection into a typed list, and each element must be a
			// Horario.
			ArrayList<Object> itens = ((HorarioAdapter) getListAdapter()).obterSelecionados();
			ArrayList<Horario> horarios = new ArrayList<Horario>();
			
			for (Object o : itens) {
				horarios.add((Horario) o);
			}
			
			return horarios;
		}
	}
	
	/**
	 * Callbacks with the same shape as the calls the page fragments make on their parent, plus
	 * updateAdapter for a given day.
	 */
	public interface OnHorarioListListener {
		public void updateAdapter(final int dia);
		public void onHorarioItemClickListener(final Horario horario);
		public void onHorarioSelectItemClickListener(final HorarioAdapter adapter, final int position);
		public void onHorarioItemLongClickListener(final HorarioAdapter adapter, final int position, final ListView parent);
	}
}

/*
 * Base list adapter that holds a backing list and a sorted set of selected positions, for lists
 * that use action-mode multi-selection. Subclasses supply getView. The selection methods toggle or
 * add positions, set the ActionMode title to the count plus a singular or plural label, and call
 * notifyDataSetChanged so the rows redraw. Selection is stored by index, so it always refers to
 * whatever item is at that index at the time.
 */
package com.meldeto;

import android.content.Context;
import android.widget.BaseAdapter;

import com.actionbarsherlock.view.ActionMode;
import com.hw.devlib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Adapter Abstract Class - 
 * 	Implements some useful common methods and
 * 	have the common attributes of an adapter
 *
 */
public abstract class Adapter extends BaseAdapter{

	protected final Context mContext;
	protected final ArrayList<?> itens;
	/**
	 * Holds positions, not items, in ascending order, so obterSelecionados returns items in list
	 * order. The indices are not shifted when the list changes.
	 */
	protected TreeSet<Integer> selecionados;

	public Adapter(Context contexto, ArrayList<?> itens) {
		mContext = contexto;
		this.itens = itens;
		selecionados = new TreeSet<Integer>();
	}

	@Override
	public int getCount() {
		return this.itens.size();
	}

	@Override
	public Object getItem(int position) {
		return this.itens.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids are not stable when the list changes.
		return position;
	}
	
	/**
	 * Reads the set in ascending order. For example, positions added as 4 and then 1 yield
	 * itens[1] and then itens[4].
	 */
	public ArrayList<Object> obterSelecionados() {		
		ArrayList<Object> itens_selecionados = new ArrayList<Object>();
		
		Iterator<Integer> it = selecionados.iterator();
		
		while(it.hasNext()){
			itens_selecionados.add(this.itens.get(it.next()));			
		}
		
		return itens_selecionados;
	}

	public void deselecionarTodos() {
		selecionados.clear();
		notifyDataSetChanged();
	}

	public void selecionarItem(ActionMode mMode, int position) {		
		// Toggles the position, so a second call on the same position unselects it. One selected
		// item gets the singular label and any other count gets the plural one, so zero also shows
		// the plural label. A null mMode ends in the caught NullPointerException, and the list
		// still refreshes.
		if(selecionados.contains(position))
			selecionados.remove(position);
		else
			selecionados.add(position);
		
		//change action mode title
		try{
			int count = getCountItensSelecionados();
			
			if(selecionados.size() == 1){
				String s = mContext.getString(R.string.abs_t_selecionado);			
				mMode.setTitle(count + " " + s);
			}else{
				String s = mContext.getString(R.string.abs_t_selecionados);			
				mMode.setTitle(count+ " " + s);
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
		notifyDataSetChanged();
	}

	public void selecionarItens(ActionMode mMode, ArrayList<Object> selecionados) {
		// Matches by equals through indexOf, so the first equal item wins; an item no longer in
		// the list is skipped. Earlier selections are kept, not replaced.
		for(Object obj: selecionados){
			int posicao = itens.indexOf(obj);
			if(posicao >= 0)
				this.selecionados.add(posicao);
		}
		
		//change action mode title
		try{
			// Uses the same title rule as selecionarItem, with the count taken after all matches
			// are added.
			int count = getCountItensSelecionados();
			
			if(this.selecionados.size() == 1){
				String s = mContext.getString(R.string.abs_t_selecionado);			
				mMode.setTitle(count+ " " + s);
			}else{
				String s = mContext.getString(R.string.abs_t_selecionados);
				
				mMode.setTitle(count + " " + s);
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
		notifyDataSetChanged();
	}

	public int getCountItensSelecionados() {		
		return selecionados.size();
	}

}

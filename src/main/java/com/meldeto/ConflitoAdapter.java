/*
 * Shows a list of Horario entries. They are copied from a TreeSet into an ArrayList so they keep
 * the set's order and can be reached by index. Each row uses one of two layouts: entries with a
 * non-empty name get a layout with a name field, and all others get a layout without one. Every
 * row shows the interval text, formatted by the is_24h flag, and the abbreviated days. The days
 * are loaded from the database through the Horario DAO when they are not loaded yet.
 */
package com.meldeto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradedex.Horario;
import com.belnenex.HorarioDaoImp;
import com.belnenex.ORMLiteHelper;
import com.hw.devlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ConflitoAdapter extends BaseAdapter {
	
	private static final int TYPE_COM_NOME = 0;
	private static final int TYPE_SEM_NOME = 1;
	
	/**
	 * Types are 0 and 1, so the count is one past the highest. getViewTypeCount must cover every
	 * value that getItemViewType returns, so that recycled views match their layout.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEM_NOME + 1;
	
	private final List<Horario> lista;
	private final Context mContext;
	private final LayoutInflater mInflater;
	
	private final boolean is_24h;
	private final HorarioDaoImp horarioDao;
	
	public ConflitoAdapter(Context contexto, LayoutInflater inflater, boolean is_24h, TreeSet<Horario> lista){
		this.lista = new ArrayList<Horario>(lista);
		
		mContext = contexto;
		mInflater = inflater;
		this.is_24h = is_24h;
		
		horarioDao = ORMLiteHelper.getInstance(contexto).getHorarioDao();
	}
	
	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public int getItemViewType(int position) {
        return ((Horario)getItem(position)).nome.equals("") ? 
        																	TYPE_SEM_NOME : 
        																	TYPE_COM_NOME;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int tipo = getItemViewType(position);
		ViewHolder holder;
		
		// The list recycles a view only within the same type, so the tagged holder has exactly the
		// fields that type's layout filled in. The no-name holder leaves nome null, which is why
		// nome is written only for TYPE_COM_NOME.
		if(convertView == null){
			holder = new ViewHolder();
			
			switch(tipo){
        	case TYPE_COM_NOME:
        		convertView = mInflater.inflate(R.layout.list_item_conflito, null);            		
        		
        		holder.horario = (TextView) convertView.findViewById(R.id.tvwConfHorario);
        		holder.nome = (TextView) convertView.findViewById(R.id.tvwConfNome);
        		holder.dias = (TextView) convertView.findViewById(R.id.tvwConfDias);        		        		
        		
        		break;
        	case TYPE_SEM_NOME:
        		convertView = mInflater.inflate(R.layout.list_item_conflito_sem_nome, null);
        		
        		holder.horario = (TextView) convertView.findViewById(R.id.tvwConfHorario);
        		holder.dias = (TextView) convertView.findViewById(R.id.tvwConfDias);
        	}
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();			
		}
		
		Horario h = lista.get(position);
		
		if(tipo == TYPE_COM_NOME)
			holder.nome.setText(h.nome);
		
		holder.horario.setText(h.intervalo.getIntervalo(is_24h));
		
		// Days that are not loaded yet are refreshed from the database first. On SQLException the
		// error is logged and the row is still bound with whatever h holds.
		if(h.dias == null){
			try {
				horarioDao.refresh(h);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
			
		holder.dias.setText(h.getAbreviacaoDias(mContext));
		
		return convertView;
	}			

	private static class ViewHolder{
		public TextView nome;
		public TextView horario, dias;
	}
	
}

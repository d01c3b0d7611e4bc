package com.meldeto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradedex.Lugar;
import com.hw.devlib.R;

import java.util.List;

/**
 * Spinner adapter for places. It uses the group spinner row with the contacts icon hidden. The
 * item id is the list index, not the place's id.
 */
public class LugarSpinnerAdapter extends BaseAdapter
{
	private final LayoutInflater mInflater;
	private final List<Lugar> lugares;
	
	public LugarSpinnerAdapter(Context contexto, List<Lugar> lugares)
	{
		this.lugares = lugares;
		this.mInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		return lugares.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return lugares.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_grupo_spinner, null);
			
			holder.contatos = (ImageView) convertView.findViewById(R.id.imgContatos);
			holder.lugar = (TextView) convertView.findViewById(R.id.tvwGrupo);
			
			// A place has no contacts to show.
			holder.contatos.setVisibility(View.GONE);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.lugar.setText(lugares.get(position).nome);
		
		return convertView;
	}
	
	private static class ViewHolder
	{
		public TextView lugar;
		public ImageView contatos;
	}
	
}

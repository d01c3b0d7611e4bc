/*
 * Backs a spinner with a list of Grupo, showing each group's name and a contacts icon that opens a
 * MyDialog listing that group's contacts. A group whose id is -1 gets no icon. Rows are inflated
 * once and their views cached in a holder stored in the tag; the context is kept for building the
 * dialog on click.
 */
package com.meldeto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradedex.Grupo;
import com.hw.devlib.R;
import com.utils.MyDialog;

import java.util.List;

public class GrupoSpinnerAdapter extends BaseAdapter
{
	private final LayoutInflater mInflater;
	private final List<Grupo> grupos;
	/**
	 * Kept only so the click listeners can build a MyDialog.
	 */
	private Context mContext;
	
	public GrupoSpinnerAdapter(Context contexto, List<Grupo> grupos)
	{
		this.grupos = grupos;
		this.mContext = contexto;
		this.mInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		return grupos.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return grupos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Returns the position, not grupo.id, as the row id.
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
			holder.grupo = (TextView) convertView.findViewById(R.id.tvwGrupo);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Grupo grupo = grupos.get(position);
		
		// Visibility is set in both branches because a recycled row may come from a group with the
		// other setting.
		if (grupo.id == -1)
		{
			holder.contatos.setVisibility(View.GONE);
		}
		else
		{
			holder.contatos.setVisibility(View.VISIBLE);
		}
		
		// The listener is attached even when the icon is GONE; a GONE view receives no clicks, so
		// it has no effect there.
		holder.contatos.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MyDialog md = new MyDialog(mContext);
				md.construirContatos(grupo);
			}
		});
		
		// Rebound on every call so recycled rows show the current group's name.
		holder.grupo.setText(grupo.nome);
		
		return convertView;
	}
	
	private static class ViewHolder
	{
		public TextView grupo;
		public ImageView contatos;
	}
	
}

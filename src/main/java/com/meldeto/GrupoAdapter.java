/*
 * Shows each Grupo from the inherited itens list as a row with its name, a highlight when its
 * position is in selecionados, and its contact count. The count is fetched from the group-contact
 * DAO on every bind. Tapping the contacts frame opens a MyDialog built from that row's group. Row
 * views are inflated once and cached in a holder kept in the view tag.
 */
package com.meldeto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradedex.Grupo;
import com.belnenex.GrupoContatoDaoImp;
import com.belnenex.ORMLiteHelper;
import com.hw.devlib.R;
import com.utils.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class GrupoAdapter extends Adapter
{
	private final LayoutInflater mInflater;
	
	public GrupoAdapter(Context contexto, List<Grupo> grupos)
	{
		// The raw cast needs the given list to be an ArrayList at runtime; any other List
		// implementation throws ClassCastException here.
		super(contexto, (ArrayList) grupos);
		this.mInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_grupo, null);
			
			holder.grupos = (TextView) convertView.findViewById(R.id.tvwGrupo);
			holder.contatos = (FrameLayout) convertView.findViewById(R.id.fmlContatos);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.lrlItem);
			holder.numContatos = (TextView) convertView.findViewById(R.id.tvwNumContatos);
				
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Grupo grupo = (Grupo) itens.get(position);
		
		// Both branches set a background because a recycled row would otherwise keep the highlight
		// of the position it showed before.
		if (selecionados.contains(position))
		{
			holder.layout.setBackgroundResource(R.color.azul_cabecalho);
		}
		else
		{
			holder.layout.setBackgroundResource(R.drawable.list_item_background);
		}
		
		// The listener is replaced on every bind so that a recycled row opens the dialog for the
		// group it now shows, which is captured in the final grupo.
		holder.contatos.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MyDialog md = new MyDialog(mContext);
				md.construirContatos(grupo);
			}
		});
		
		// The DAO is asked for the count each time a row is bound, so scrolling triggers one query
		// per displayed row.
		GrupoContatoDaoImp grupoContatoDao = ORMLiteHelper.getInstance(mContext).getGrupoContatoDao();
		holder.numContatos.setText(String.valueOf(grupoContatoDao.getNumContatosPorGrupo(grupo)));
		
		holder.grupos.setText(grupo.nome);
		
		return convertView;
	}
	
	private static class ViewHolder
	{
		public TextView grupos;
		public FrameLayout contatos;
		public TextView numContatos;
		public LinearLayout layout;
	}
}

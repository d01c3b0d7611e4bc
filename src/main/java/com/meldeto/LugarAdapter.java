/*
 * Shows Lugar names in a list, one per row. Rows whose position is in the inherited selecionados
 * collection get the highlight color, and the rest get the normal background. Row views are reused
 * through a ViewHolder kept in the view tag. selecionarItems rebuilds a selection from Lugar
 * objects, then calls the inherited selecionarItem for each selected position.
 */
package com.meldeto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.dradedex.Lugar;
import com.hw.devlib.R;

import java.util.ArrayList;
import java.util.List;

public class LugarAdapter extends Adapter {	
	private final LayoutInflater mInflater;

	public LugarAdapter(Context contexto, List<Lugar> lugares) {
		// Because of the raw cast, the list passed in must be an ArrayList at runtime.
		super(contexto, (ArrayList) lugares);

		mInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_lugar, null);

			holder.layout = (LinearLayout) convertView.findViewById(R.id.lrlItem);
			holder.lugar = (TextView) convertView.findViewById(R.id.tvwLugar);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Lugar lugar = (Lugar) itens.get(position);

		// The background is set in both branches, because a reused row could still carry the other
		// state.
		if (selecionados.contains(position)) {
			holder.layout.setBackgroundResource(R.color.azul_cabecalho);
		} else {
			holder.layout.setBackgroundResource(R.drawable.list_item_background);
		}

		holder.lugar.setText(lugar.nome);

		return convertView;
	}
	
	public void selecionarItems(ActionMode mMode, ArrayList<Object> lugares) {
		for (Object lugar : lugares) {
			// indexOf returns -1 for a Lugar not in itens, and that -1 is added as well.
			selecionados.add(itens.indexOf((Lugar) lugar));
		}
		
		// Goes over every entry in selecionados, including positions that were selected before
		// this call.
		for (Integer position : selecionados) {
			selecionarItem(mMode, position);
		}
	}

	private static class ViewHolder {		
		public LinearLayout layout;
		public TextView lugar;
	}
}

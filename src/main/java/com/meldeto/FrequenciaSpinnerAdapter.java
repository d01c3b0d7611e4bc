/*
 * Supplies a fixed array of strings to an adapter view, one text row per array entry. Each new row
 * is inflated once and keeps a holder in its tag, so recycled rows skip the view lookup.
 */
package com.meldeto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hw.devlib.R;

public class FrequenciaSpinnerAdapter extends BaseAdapter
{
	private final LayoutInflater mInflater;
	private final String[] frequencias;

	public FrequenciaSpinnerAdapter(Context contexto, String[] frequencias)
	{
		this.frequencias = frequencias;
		this.mInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		// The row count is simply the array length, so every entry is shown in array order.
		return frequencias.length;
	}

	@Override
	public Object getItem(int position)
	{
		return frequencias[position];
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it changes if the array contents are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		// A null convertView means a new row: inflate it, find the text view once and store the
		// holder in the tag, which the else branch casts back.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_frequencia_spinner, null);
			
			holder.frequencia = (TextView) convertView.findViewById(R.id.tvwFrequencia);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The text is set on every call because a recycled row still shows its previous entry.
		holder.frequencia.setText(frequencias[position]);
		
		return convertView;
	}
	
	private static class ViewHolder
	{
		public TextView frequencia;
	}
}

package com.meldeto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradedex.Produto;
import com.hw.devlib.R;

import java.util.List;

/**
 * List adapter for the shop's products. A bought product shows the bought text in place of its
 * price. The item id is the list index.
 */
public class ShoppingAdapter extends BaseAdapter
{
	private final LayoutInflater mInflater;
	private final List<Produto> produtos;
	private Context mContext;
	
	public ShoppingAdapter(Context contexto, List<Produto> produtos)
	{
		this.produtos = produtos;
		this.mContext = contexto;
		this.mInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		return produtos.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return produtos.get(position);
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
			convertView = mInflater.inflate(R.layout.list_item_produto, null);
			
			holder.titulo = (TextView) convertView.findViewById(R.id.tvwTitulo);
			holder.descricao = (TextView) convertView.findViewById(R.id.tvwDescricao);
			holder.preco = (TextView) convertView.findViewById(R.id.tvwPreco);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Produto produto = produtos.get(position);
		
		holder.titulo.setText(produto.titulo);
		holder.descricao.setText(produto.descricao);
		
		// Both branches set the text because a recycled row keeps the text of the row it showed
		// before.
		if (produto.comprado)
		{
			holder.preco.setText(mContext.getString(R.string.produto_comprado));
		}
		else
		{
			holder.preco.setText(produto.preco);
		}
		
		return convertView;
	}
	
	private static class ViewHolder
	{
		public TextView titulo;
		public TextView descricao;
		public TextView preco;
	}
}

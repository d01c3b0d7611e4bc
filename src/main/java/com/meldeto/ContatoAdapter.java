/*
 * Lists contacts under letter headers, for a list with an alphabet section index. The constructor
 * walks the contacts in the given order and inserts a header string before the first contact of
 * each new initial, grouping digits under "#". The item list therefore mixes String headers and
 * Contato rows. It then records each header's position for the section index. getView inflates a
 * header row or a contact row by item type, and for contacts it queries the contacts provider for
 * a photo on every bind. Only contact rows are clickable, and only when selection is shown.
 */
package com.meldeto;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dradedex.Contato;
import com.hw.devlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ContatoAdapter extends BaseAdapter implements SectionIndexer{
		
	private static final int TYPE_CONTACT = 0;
	private static final int TYPE_SEPARATOR = 1;
	
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	
	private final List<Object> contatos = new ArrayList<Object>();
	private final Context mContext;
	private final LayoutInflater mInflater;
	
	private boolean exibir_selecao;
	
	private HashMap<String, Integer> alphaIndexer;
    private final String[] sections;

	public ContatoAdapter(Context contexto, List<Contato> contatos, boolean exibir_selecao){
		TreeSet<String> letras = new TreeSet<String>();
		
		//Organiza contatos em lista de objetos, com a letra inicial antes do primeiro contato de cada letra.		
		for(Contato contato: contatos){
			// nome must be non-empty, because substring(0, 1) needs one character. For example,
			// "ana" gives "A" and "9abc" gives "#".
			String letra = contato.nome.substring(0, 1).toUpperCase();			
			
			//verifica se é numérico			 
			if(Character.isDigit(letra.charAt(0))){ 
				letra = "#";
			}
			
			// letras remembers initials already seen, so each initial gets one header, placed at
			// the first contact with it. Contacts stay grouped only if the input is sorted by
			// name. For input "Ana", "Bia", "Alice" the list becomes A, Ana, B, Bia, Alice.
			if(!letras.contains(letra)){
				letras.add(letra);
				this.contatos.add(letra); //adiciona a letra do nome na lista				
			}
			
			this.contatos.add(contato); //adiciona o contato na lista			
		}
		
		//TODO Ordenar contatos por telefone
		
		mContext = contexto;
		this.exibir_selecao = exibir_selecao;
		
		mInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//Criação de sessions do AlphaIndexer
		alphaIndexer = new HashMap<String, Integer>();
        int lenght = this.contatos.size();
       
        // Only String entries are headers, and each maps its letter to its own index. For A, Ana,
        // Alice, B, Bia the map is A to 0 and B to 3.
        for (int i = 0; i < lenght; i++)
        {
            Object obj = this.contatos.get(i);
           
            if(obj instanceof String){
                String s = ((String)obj).substring(0, 1).toUpperCase();
               
                alphaIndexer.put(s, i);
            }           
        }
       
        Set<String> sectionLetters = alphaIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
       
        // The sections array is sorted by letter, while positions come from the map, so each
        // section still points to its header. "#" sorts before the uppercase letters in String
        // order.
        Collections.sort(sectionList);
       
        sections = new String[sectionList.size()];
       
        sectionList.toArray(sections); 
	}
 
	@Override
	public int getCount() {
		return contatos.size();
	}

	@Override
	public Object getItem(int position) {
		return contatos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position){
		// Headers are never clickable, and when exibir_selecao is false no row is clickable.
		return exibir_selecao ? 
						(getItemViewType(position) == TYPE_CONTACT) 
												: 
												false;
	}
	
	@Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof Contato ? 
        														TYPE_CONTACT : 
        														TYPE_SEPARATOR;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int tipo = getItemViewType(position);
		ViewHolder holder;
		
		if(convertView == null){
			holder = new ViewHolder();
			
			switch(tipo){
        	case TYPE_CONTACT:
        		convertView = mInflater.inflate(R.layout.list_item_contato, null);            		
        		
        		holder.nome = (TextView) convertView.findViewById(R.id.tvwNome);
        		holder.telefone = (TextView) convertView.findViewById(R.id.tvwTelefone);
        		holder.foto = (ImageView) convertView.findViewById(R.id.imvFoto);
        		holder.selecao = (CheckedTextView) convertView.findViewById(R.id.chlSelecao);
        		
        		break;
        	case TYPE_SEPARATOR:
        		convertView = mInflater.inflate(R.layout.list_item_contato_header, null);
        		
        		holder.nome = (TextView) convertView.findViewById(R.id.tvwHeader);
        	}
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();			
		}
		// The telefone, foto and selecao fields exist only in contact holders, so they are used
		// only in this branch.
		if(tipo == TYPE_CONTACT){			
			Contato contato = (Contato)contatos.get(position);
			
			holder.nome.setText(contato.nome);
			holder.telefone.setText(contato.telefone);
			
			if(!exibir_selecao){
				holder.selecao.setVisibility(View.GONE);
			}
						
			//TODO Melhorar - Buscar Foto.
			//Fotografia
			Bitmap photoBitmap = null;
	        try
	        {
	            final String photo_id =  ContactsContract.Contacts.PHOTO_ID;
	            String[] projection = 
	            	{
	            		photo_id
	            	};
	            
	            // Looks up the contact by lookup_key to get its PHOTO_ID, then reads the photo
	            // blob from the Data row with that _ID. Both queries run on every bind, on the
	            // thread that calls getView.
	            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contato.lookup_key);
	            
	            Cursor cc = mContext.getContentResolver().query(uri, projection, null, null,null);
	            
	            if(cc.moveToFirst())
	            {
	                String photoId = cc.getString(cc.getColumnIndex(photo_id));
	                if(photoId != null){
	                    Cursor photo = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Contacts.Photo.PHOTO}, ContactsContract.Data._ID+"=?", new String []{photoId}, null);
	                    
	                    if(photo.moveToFirst()){
	                        byte[] photoBlob = photo.getBlob(photo.getColumnIndex(ContactsContract.Contacts.Photo.PHOTO));
	                        photoBitmap = BitmapFactory.decodeByteArray(photoBlob, 0, photoBlob.length);
	                    }
	                    photo.close();
	                } 
	            }
	            cc.close();
	        } catch (Exception ex){ ex.printStackTrace(); }
	        
	        // Any caught exception, a missing photo id or an empty result leaves photoBitmap null,
	        // and the default icon is shown.
	        if(photoBitmap == null){
	        	holder.foto.setImageResource(R.drawable.ic_foto);
	        }else{
	        	holder.foto.setImageBitmap(photoBitmap);
	        }
			
		}else{
			// Header rows show the letter string itself.
			holder.nome.setText(contatos.get(position).toString());
		}

		return convertView;
	}
	
	private static class ViewHolder{
		public TextView nome, telefone;
		public ImageView foto;
		public CheckedTextView selecao;
	}

	@Override
	public int getPositionForSection(int section) {
        int i = 0;
       
        try{
            // An out-of-range section index, or a letter with no entry (a null unboxed), is caught
            // and gives position 0.
            i = alphaIndexer.get(sections[section]);
        }catch(Exception exception){}
       
        return i;
    }

	@Override
	public int getSectionForPosition(int position) {
		return 1;
	}

	@Override
	public Object[] getSections() {
        return sections;
    }
		
}

/*
 * Lists the help topics for one subject and opens TopicoSelecionadoView for the chosen one. The
 * "topicos" extra, which defaults to 0, picks the title and the string array of topic names, and
 * subjects 1 and 2 share one array. onListItemClick passes the same subject index on and maps the
 * clicked row position to one of the action constants, which the detail screen switches on.
 */
package com.welnonex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.hw.devlib.R;

public class TopicosList extends SherlockListActivity{		

	/**
	 * Action codes sent under TOPICO. The click handler maps row i to code i, so they follow the
	 * row order of the topic arrays.
	 */
	public static final int INSERIR=0;
	public static final int ALTERAR=1;
	public static final int DELETAR=2;
	public static final int HAB_DESAB=3;
	public static final int VIS_ORG=4;
	public static final String TOPICO="topico"; 
	
	
	/**
	 * Kept from onCreate so that the click handler knows which subject the list shows.
	 */
	private int tipo;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyTheme_Light);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		ArrayAdapter<String> adapter = null;
		int layout=android.R.layout.simple_list_item_1, 
			text=android.R.id.text1;
		
		tipo = getIntent().getIntExtra("topicos",0);			
		
		switch(tipo){
		case 0:
			this.getSupportActionBar().setTitle(R.string.tit_horarios);
			
			adapter=new ArrayAdapter<String>(TopicosList.this, 
										layout , text, 
										this.getResources().getStringArray(R.array.ajuda_top_horarios));

			break;			
		case 1:
			this.getSupportActionBar().setTitle(R.string.tit_grupos);
			
			adapter=new ArrayAdapter<String>(TopicosList.this, 
										layout , text, 
										this.getResources().getStringArray(R.array.ajuda_top_grupo_lugares));

			break;
		case 2:
			this.getSupportActionBar().setTitle(com.hw.silentfree.R.string.tit_lugares);
			
			adapter=new ArrayAdapter<String>(TopicosList.this, 
										layout , text, 
										this.getResources().getStringArray(R.array.ajuda_top_grupo_lugares));

			break;
		case 3:
			this.getSupportActionBar().setTitle(R.string.tit_configuracoes);
			//TODO pensar em o que será inserido
			break;
		
		}
		
		setListAdapter(adapter);
		
		
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id){
		Intent it=new Intent(TopicosList.this, TopicoSelecionadoView.class);
		
		// Subject 0 maps five rows, and subjects 1 and 2 map three. Any other row or subject adds
		// no TOPICO extra, so the detail screen falls back to the FAQ.
		switch(tipo){
		case 0:
			it.putExtra("topicos", 0);
			switch(position){		
			case 0:
				it.putExtra(TopicosList.TOPICO, TopicosList.INSERIR);			
				break;
			case 1:
				it.putExtra(TopicosList.TOPICO, TopicosList.ALTERAR);			
				break;
			case 2:
				it.putExtra(TopicosList.TOPICO, TopicosList.DELETAR);	
				break;
			case 3:
				it.putExtra(TopicosList.TOPICO, TopicosList.HAB_DESAB);	
				break;
			case 4:
				it.putExtra(TopicosList.TOPICO, TopicosList.VIS_ORG);	
				break;
			}
			break;
			
		case 1:
			it.putExtra("topicos", 1);
			switch(position){		
			case 0:
				it.putExtra(TopicosList.TOPICO, TopicosList.INSERIR);			
				break;
			case 1:
				it.putExtra(TopicosList.TOPICO, TopicosList.ALTERAR);			
				break;
			case 2:
				it.putExtra(TopicosList.TOPICO, TopicosList.DELETAR);			
				break;
				}
			break;
			
		case 2:
			it.putExtra("topicos", 2);
			switch(position){		
			case 0:
				it.putExtra(TopicosList.TOPICO, TopicosList.INSERIR);			
				break;
			case 1:
				it.putExtra(TopicosList.TOPICO, TopicosList.ALTERAR);			
				break;
			case 2:
				it.putExtra(TopicosList.TOPICO, TopicosList.DELETAR);			
				break;
				}
			break;
		}
		startActivity(it);
	}
	
	  @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch(item.getItemId()){
			case android.R.id.home:	
				// Same home navigation as in TopicoSelecionadoView: back to Home, clearing the
				// activities above it.
				Intent intent = new Intent(this, Home.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
			
			return super.onOptionsItemSelected(item);
		}
		
		@Override
		protected void onStart() {
			super.onStart();
			// Reports the screen to EasyTracker while started, paired with activityStop in onStop.
			EasyTracker.getInstance().activityStart(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			EasyTracker.getInstance().activityStop(this);		
		}
	
}

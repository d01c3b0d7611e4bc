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

/**
 * Help index. The first three rows open TopicosList for schedules (0), groups (1) and places (2)
 * under the "topicos" extra; the last row opens the FAQ in TopicoSelecionadoView, which shows it
 * when no TOPICO extra is given.
 */
public class AjudaList extends SherlockListActivity{
	
	private static final int FAQ=3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyTheme_Light);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setTitle(R.string.tit_ajuda);
		
		int layout=android.R.layout.simple_list_item_1, 
			text=android.R.id.text1;
		
		// The row order is the "topicos" value sent, with the FAQ last.
		String[] itens = new String[]{
				getString(R.string.tit_horarios),
				getString(R.string.tit_grupos),
				getString(com.hw.silentfree.R.string.tit_lugares),
				getString(R.string.faq)};
		
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(AjudaList.this, 
				layout , text, itens);
		
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id){
		Intent it;
		
		if(position == FAQ){
			// No TOPICO extra, so the FAQ page is shown.
			it=new Intent(AjudaList.this, TopicoSelecionadoView.class);
			it.putExtra("topicos", FAQ);
		}else{
			it=new Intent(AjudaList.this, TopicosList.class);
			it.putExtra("topicos", position);
		}
		startActivity(it);
	}
	
	  @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch(item.getItemId()){
			case android.R.id.home:	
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
			EasyTracker.getInstance().activityStart(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			EasyTracker.getInstance().activityStop(this);		
		}
	
}

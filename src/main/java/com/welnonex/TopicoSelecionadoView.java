/*
 * Help screen for one topic, chosen by two intent extras. "topicos" picks the subject, an index
 * from 0 to 3 that selects string resources. TopicosList.TOPICO picks the action, such as insert,
 * edit, delete, enable/disable or view/organize. onCreate sets the action bar title, inflates the
 * matching help layout and fills the "[1]" placeholders in instruction strings with the subject's
 * plural or singular name. Without a TOPICO extra it shows the FAQ layout instead. The home button
 * returns to Home, and onStart and onStop report to EasyTracker.
 */
package com.welnonex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.hw.devlib.R;

public class TopicoSelecionadoView extends SherlockActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyTheme_Light);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Computed before the switch because most branches put this plural name into the "[1]"
		// slot of an instruction string.
		String topico_name= getTopicoName();
		// -1 stands for a missing extra, and a missing extra leads to the FAQ branch.
		int topico = getIntent().getIntExtra(TopicosList.TOPICO, -1);
		if(topico != -1){
			switch(topico){
			case TopicosList.INSERIR:
				int topicos = getIntent().getIntExtra("topicos", 0);
				this.getSupportActionBar().setTitle(R.string.arr_top_inserir);
			
				// The subject picks the layout. Subject 0 uses the three-step layout, while
				// subjects 1 and 2 share ajuda_adicionar but set different icons and texts. Any
				// other subject sets no content view.
				if(topicos == 0){
					setContentView( R.layout.ajuda_tres_ins);
					((TextView)this.findViewById(R.id.tvwText2)).setText( getString(R.string.navegacao_ins_dois).replace("[1]", topico_name));
				}else if(topicos == 1){
					// For subject 1 tvwText13 is hidden, while subject 2 gives it a map icon
					// instead.
					setContentView( R.layout.ajuda_adicionar);
					((TextView)this.findViewById(R.id.tvwText4)).setText( getString(R.string.navegacao_ins_dois).replace("[1]", topico_name));
					((TextView)this.findViewById(R.id.tvwText5)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_add_grupo_light, 0);

					((TextView)this.findViewById(R.id.tvwText8)).setText( getString(R.string.navegacao_ins_dois).replace("[1]", getString(R.string.tit_horarios)));
					((TextView)this.findViewById(R.id.tvwText10)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_add_grupo_light, 0);
					
					((TextView)this.findViewById(R.id.tvwText12)).setText( getString(R.string.grupo_ins_um));
					((TextView)this.findViewById(R.id.tvwText13)).setVisibility(View.GONE);
				}else if(topicos == 2){
					setContentView( R.layout.ajuda_adicionar);
					((TextView)this.findViewById(R.id.tvwText4)).setText( getString(R.string.navegacao_ins_dois).replace("[1]", topico_name));
					((TextView)this.findViewById(R.id.tvwText5)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_add_lugar_light, 0);

					((TextView)this.findViewById(R.id.tvwText8)).setText( getString(R.string.navegacao_ins_dois).replace("[1]", getString(R.string.tit_horarios)));
					
					((TextView)this.findViewById(R.id.tvwText12)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pesquisar, 0);
					((TextView)this.findViewById(R.id.tvwText13)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_posicao_mapa, 0);
				}
				
				break;
				
			case TopicosList.ALTERAR:
				this.getSupportActionBar().setTitle(R.string.arr_top_editar);
				// The edit help uses the singular name, so subject 1 reads R.string.grupo.
				setContentView( R.layout.ajuda_alterar);
				((TextView)this.findViewById(R.id.tvwText2)).setText( getString(R.string.navegacao_ins_dois).replace("[1]", topico_name));
				((TextView)this.findViewById(R.id.tvwText3)).setText( getString(R.string.alterar_ins_dois).replace("[1]", getSingularTopicoName()));
				break;
				
			case TopicosList.DELETAR:
				this.getSupportActionBar().setTitle(R.string.arr_top_deletar);
				setContentView( R.layout.ajuda_deletar);
				((TextView)this.findViewById(R.id.tvwText1)).setText( getString(R.string.deletar_ins_um).replace("[1]", topico_name));
				((TextView)this.findViewById(R.id.tvwText2)).setText( getString(R.string.deletar_ins_dois).replace("[1]", topico_name));
				break;
							
			case TopicosList.HAB_DESAB:
				this.getSupportActionBar().setTitle(R.string.arr_top_hab_desab);
				// Static layout with no placeholders to fill.
				setContentView( R.layout.ajuda_hab_desab);
				break;
							
			case TopicosList.VIS_ORG:
				this.getSupportActionBar().setTitle(R.string.arr_top_vis_org);
				setContentView( R.layout.ajuda_tres_ins);				
				
				((TextView)this.findViewById(R.id.tvwText2)).setText( getString(R.string.navegacao_ins_dois).replace("[1]", topico_name));
				((TextView)this.findViewById(R.id.tvwText3)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mais_opcoes, 0);
				((TextView)this.findViewById(R.id.tvwText4)).setText( getString(R.string.vis_org_ins_tres));
				break;
							
			}
		}else{
			this.getSupportActionBar().setTitle(R.string.faq);
			setContentView( R.layout.ajuda_faq);
		}
	}

	//Get the name of the type (Singular)
	private String getSingularTopicoName() {
		// A missing extra counts as subject 0, the same default as in getTopicoName. An index
		// outside 0 to 3 leaves the name as the initial empty string.
		int topicos = getIntent().getIntExtra("topicos", 0);
		String name = "";
		
		switch(topicos){
			case 0:
				name = getString(R.string.horario);
				break;
			case 1:
				name = getString(R.string.grupo);
				break;
			case 2:
				name = getString(R.string.lugar);
				break;
			case 3:
				name = getString(R.string.faq);
		}
		
		return name;
	}

	//Get the name of the type (Plural)
	private String getTopicoName() {
		// Plural counterpart, used for titles and the "[1]" placeholder. Index 3 returns the FAQ
		// label in both name methods.
		int topicos = getIntent().getIntExtra("topicos", 0);
		String name = "";
		
		switch(topicos){
			case 0:
				name = getString(R.string.tit_horarios);
				break;
			case 1:
				name = getString(R.string.tit_grupos);
				break;
			case 2:
				name = getString(com.hw.silentfree.R.string.tit_lugares);
				break;
			case 3:
				name = getString(R.string.faq);
		}
		
		return name;
	}
	
	  @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch(item.getItemId()){
			case android.R.id.home:
				// CLEAR_TOP brings back an existing Home in the task and finishes the activities
				// above it. super is still called afterwards.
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
			// Paired with activityStop in onStop, so analytics covers the time the screen is
			// started.
			EasyTracker.getInstance().activityStart(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			EasyTracker.getInstance().activityStop(this);		
		}
		
}

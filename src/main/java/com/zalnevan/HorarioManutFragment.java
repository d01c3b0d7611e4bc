/*
 * Drives a form for creating or editing a schedule (Horario): its name, start and end times,
 * weekdays, on and vibrate toggles, an optional end date, and growing lists of group and place
 * spinners. onActivityCreated wires the buttons, then fills the form from the "horario" argument
 * in edit mode, then restores the picked times and date from saved state. The time and date
 * pickers are shown as child fragments, and their results come back through
 * onFinishTimePickerDialog and onFinishDatePickerDialog; the isHoraInicial flag decides which time
 * field is written. salvar (insert) and alterar (edit) build a Horario with getHorario, collect
 * the selected groups and places, and hand everything to the DAO. If the DAO reports conflicting
 * schedules, a dialog lets the user delete or disable them before the screen finishes with
 * RESULT_OK.
 */
package com.zalnevan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.welnonex.GrupoManut;
import com.welnonex.LugarManut;
import com.welnonex.ShoppingActivity;
import com.meldeto.GrupoSpinnerAdapter;
import com.meldeto.LugarSpinnerAdapter;
import com.dradedex.Dia;
import com.dradedex.Grupo;
import com.dradedex.Horario;
import com.dradedex.Intervalo;
import com.dradedex.Lugar;
import com.belnenex.GrupoDaoImp;
import com.belnenex.HorarioDaoImp;
import com.belnenex.HorarioGrupoDaoImp;
import com.belnenex.HorarioLugarDaoImp;
import com.belnenex.ORMLiteHelper;
import com.selbenor.DataPickerFragment;
import com.selbenor.TimePickerFragment;
import com.selbenor.TimePickerIntervalDialog;
import com.exceptions.HorarioJaExpirou;
import com.exceptions.PeloMenosUmDiaDeveSerSelecionado;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.hw.devlib.R;
import com.j256.ormlite.dao.Dao;
import com.utils.Constantes;
import com.utils.HorarioUtil;
import com.utils.MyDialog;
import com.utils.MySpinner;
import com.utils.Util;
import com.utils.UtilDialog;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * Outside code is expected to call salvar in insert mode and alterar in edit mode. The two public
 * onFinish methods marked as callbacks receive the picker results.
 */
public class HorarioManutFragment extends SherlockFragment{

	/**
	 * Bundle keys under which onSaveInstanceState stores the picked times and end date, so they
	 * survive recreation.
	 */
	private static final String P_HORA_INICIAL = "hora_inicial";
	private static final String P_HORA_FINAL = "hora_final";
	private static final String P_DATA_TERMINO = "data_termino";

	//Atributos
	private HorarioDaoImp horarioDao;
	private Dao<Lugar, Integer> lugarDao;
	private GrupoDaoImp grupoDao;
	/**
	 * Holds Constantes.OP_INSERT or OP_EDIT, read from the "op_tipo" argument. It stays at the int
	 * default when the arguments are missing or empty.
	 */
	private int op_tipo;
	/**
	 * The schedule being edited, set only in the OP_EDIT branch. getHorario copies its ids and
	 * alarm whenever op_tipo is not OP_INSERT.
	 */
	private Horario horario_antigo;
	private Button btnAte;
	/**
	 * Working hour and minute shared by both time buttons. The listeners seed the picker with
	 * them, and onFinishTimePickerDialog overwrites them before updateDisplay formats them.
	 */
	private int mHour, mMinute;
	/**
	 * Times in the 24-hour form that getHorario parses with "HH:mm". They stay null until picked
	 * or loaded, and getHorario throws a resource-message Exception while either is null.
	 */
	private String hora_inicial, hora_final;
	/**
	 * End date shown on btnAte. It defaults to now, and only its date part is used once chkAte is
	 * checked.
	 */
	private Date data_termino;
	/**
	 * Display preference only: it changes the button text, while hora_inicial and hora_final stay
	 * in 24-hour form.
	 */
	private boolean is_24h;
	/**
	 * Each child is one row inflated by criarNovo, with a MySpinner at index 0 and an ImageButton
	 * at index 1. The last child is always the row whose button adds a new entry.
	 */
	private LinearLayout lrlGrupos, lrlLugares;
	private ScrollView sclForm;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	private static final String P_IS_HORARIO_INICIAL = "IS_HORARIO_INICIAL";
	/**
	 * Records which time button opened the picker, so the shared callback knows whether to write
	 * hora_inicial or hora_final. It is saved in state because the picker dialog can outlive a
	 * recreation of this fragment.
	 */
	private boolean isHoraInicial;

	/**
	 * Opens the shared time picker for the start time. The picker arguments carry the hour, the
	 * minute, the minute step preference and the 24-hour flag.
	 */
	View.OnClickListener btnHoraInicialListener = new View.OnClickListener() {
		public void onClick(View v) { 
			String horas = ((Button)v).getText().toString();
			// Edit mode, or insert mode once a time was picked: the picker opens on the time held in
			// hora_inicial (24-hour form). Otherwise only the minute is set from now,
			// rounded to the configured step; mHour keeps its last value.
			if(op_tipo==Constantes.OP_EDIT
					|| (op_tipo==Constantes.OP_INSERT && !horas.equals(getString(R.string.formHoraInicialDefault)))){
				mHour = Intervalo.getHoras(hora_inicial);
				mMinute = Intervalo.getMinutos(hora_inicial);
			}
			else{
				Calendar c = Calendar.getInstance();
				mMinute = c.get(Calendar.MINUTE);
				mMinute = TimePickerIntervalDialog.getRoundedMinute(mMinute, Util.getPrefIntervaloTempo(getSherlockActivity()));
			}

			TimePickerFragment newFragment = new TimePickerFragment();
			Bundle b = new Bundle();
			b.putInt("HORAS", mHour);
			b.putInt("MINUTOS", mMinute);
			b.putInt("INTERVALO", Util.getPrefIntervaloTempo(getSherlockActivity()));
			b.putBoolean("IS_24_FORMAT", is_24h);
			newFragment.setArguments(b);

			// show only commits a fragment transaction, so setting the flag right after it still
			// happens before the user can confirm a time.
			newFragment.show(getChildFragmentManager(), "timePicker");
			isHoraInicial = true;
		}
	};

	/**
	 * Mirror of the start-time listener for the end time. It seeds from hora_final unless the
	 * button still shows the end-time default text, and then clears isHoraInicial.
	 */
	View.OnClickListener btnHoraFinalListener = new View.OnClickListener() {
		public void onClick(View v) { 
			String horas = ((Button)v).getText().toString(); 
			if(op_tipo==Constantes.OP_EDIT ||
					(op_tipo==Constantes.OP_INSERT &&  !horas.equals(getString(R.string.formHoraFinalDefault)))){
				mHour = Intervalo.getHoras(hora_final);
				mMinute = Intervalo.getMinutos(hora_final);
			}
			else{
				Calendar c = Calendar.getInstance();
				mMinute = c.get(Calendar.MINUTE);
				mMinute = TimePickerIntervalDialog.getRoundedMinute(mMinute, Util.getPrefIntervaloTempo(getSherlockActivity()));
			}

			TimePickerFragment newFragment= new TimePickerFragment();		 
			Bundle b = new Bundle();
			b.putInt("HORAS", mHour);
			b.putInt("MINUTOS", mMinute);
			b.putInt("INTERVALO", Util.getPrefIntervaloTempo(getSherlockActivity()));
			b.putBoolean("IS_24_FORMAT", is_24h);
			newFragment.setArguments(b);

			newFragment.show(getChildFragmentManager(), "timePicker");
			isHoraInicial = false;
		}
	};

	/**
	 * Keeps each spinner list in the shape "removable rows, then one add row". The spinner's
	 * parent is the row, and the row's parent is lrlGrupos or lrlLugares, so the same listener
	 * serves both lists.
	 */
	IcsAdapterView.OnItemSelectedListener selected_item = new IcsAdapterView.OnItemSelectedListener() {

		public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
			LinearLayout lrl = (LinearLayout)((MySpinner)parent).getParent().getParent();
			ViewGroup rtl = (ViewGroup)((MySpinner)parent).getParent(); 
			// The last child is the add row, which this method compares against.
			ViewGroup rtl_utl = (ViewGroup)lrl.getChildAt(lrl.getChildCount()-1);
			boolean s_vazio = false;      

			if(lrl.getId()==lrlGrupos.getId()){
				Grupo grupo = ((Grupo)((MySpinner)parent).getSelectedItem());

				// The comparison object has the same shape as the placeholder that getGrupoItens
				// puts at position 0, so s_vazio marks the "choose a group" entry.
				if(grupo.equals(new Grupo(-1, ""))){
					s_vazio = true;
				}
			}
			else{
				Lugar lugar = ((Lugar)((MySpinner)parent).getSelectedItem());

				if(lugar.equals(new Lugar(-1, "", 0, 0, 0))){
					s_vazio = true;
				}
			}

			// Picking the placeholder in a removable row deletes that row. Picking it in the add
			// row leaves the row in place, so the list never loses its add row.
			if(s_vazio){
				if(rtl!=rtl_utl){
					lrl.removeView(rtl);
				}
			}
			else{
				// Picking a real item in the add row turns that row into a removable one and
				// appends a fresh add row. Real picks in rows that are already removable change
				// nothing here.
				if(rtl==rtl_utl){
					ImageButton ibt = (ImageButton)rtl.getChildAt(1);
					ibt.setImageResource(R.drawable.ic_menu_cancelar_light);
					ibt.setOnClickListener(excluir_click);

					if(lrl.getId()==lrlGrupos.getId()){
						criarNovoGrupo(false);
					}
					else{
						criarNovoLugar(false);
					}

					// post delays the scroll until after the new row has been laid out, so
					// fullScroll reaches the real bottom.
					sclForm.post(new Runnable() {                    
						public void run() {
							sclForm.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}
		}

		public void onNothingSelected(IcsAdapterView<?> parent) {}
	};

	/**
	 * Removes the row that holds the clicked button. Rows built with cancelar=true, or converted
	 * by selected_item, use this listener.
	 */
	View.OnClickListener excluir_click = new View.OnClickListener() {      
		public void onClick(View v) {
			LinearLayout lrl =(LinearLayout)v.getParent().getParent();
			ViewGroup rtl = (ViewGroup)v.getParent();
			lrl.removeView(rtl);      
		}
	};

	/**
	 * Attached only to the add-row button. Before adding a group or place it shows an info dialog,
	 * until the user ticks its "don't remind again" option, which saves the preference as false.
	 */
	View.OnClickListener adicionar_click = new View.OnClickListener() {      
		public void onClick(View v) {
			final LinearLayout lrl = (LinearLayout)v.getParent().getParent();
			if(lrl.getId()==lrlGrupos.getId()){
				final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
				// The default of true means the info dialog appears until the user opts out.
				if(pref.getBoolean(getString(R.string.prefKeyInfGrupo), true)){
					final MyDialog md = new MyDialog(getSherlockActivity());      
					md.construirInf(R.string.dlg_t_grupo_inf,
							R.string.dlg_inf_grupos, 
							R.string.dlg_inf_grupos_exemplo,
							new View.OnClickListener() {      
						public void onClick(View v) {
							if(md.isNaoLembrarNovamente()){
								//Salvar preferência
								SharedPreferences.Editor e = pref.edit();
								e.putBoolean(getString(R.string.prefKeyInfGrupo), false);
								e.commit();
							}

							adicionarGrupo();
							md.dismiss();
						}
					});
				}
				else
					adicionarGrupo();
			}
			else{
				final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
				if(pref.getBoolean(getString(R.string.prefKeyInfLugar), true)){
					final MyDialog md = new MyDialog(getSherlockActivity());      
					md.construirInf(R.string.dlg_t_lugares_inf,
							R.string.dlg_inf_lugares, 
							R.string.dlg_inf_lugares_exemplo,
							new View.OnClickListener() {      
						public void onClick(View v) {
							if(md.isNaoLembrarNovamente()){
								//Salvar preferência
								SharedPreferences.Editor e = pref.edit();
								e.putBoolean(getString(R.string.prefKeyInfLugar), false);
								e.commit();
							}

							adicionarLugar();
							md.dismiss();
						}
					});
				}
				else
					adicionarLugar();
			}     
		}
	};

	/**
	 * Only inflates the view. All lookups go through the activity in onActivityCreated, which runs
	 * after this view is attached.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.horarios_manut, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// All three DAOs come from the same ORMLiteHelper instance.
		horarioDao = ORMLiteHelper.getInstance(getSherlockActivity()).getHorarioDao();
		lugarDao = ORMLiteHelper.getInstance(getSherlockActivity()).getLugarDao();
		grupoDao = ORMLiteHelper.getInstance(getSherlockActivity()).getGrupoDao();

		lrlGrupos = (LinearLayout)getSherlockActivity().findViewById(R.id.lrlGrupos);
		lrlLugares = (LinearLayout)getSherlockActivity().findViewById(R.id.lrlLugares);
		//Pega o ScrollView
		sclForm = (ScrollView)getSherlockActivity().findViewById(R.id.sclForm);

		//Botoes Hora inicial
		Button btnHoraInicial = (Button)getSherlockActivity().findViewById(R.id.btnHoraInicial);
		btnHoraInicial.setOnClickListener(btnHoraInicialListener);
		//Botoes Hora final
		Button btnHoraFinal = (Button)getSherlockActivity().findViewById(R.id.btnHoraFinal);
		btnHoraFinal.setOnClickListener(btnHoraFinalListener);

		ImageButton ibtLimpar = (ImageButton)getSherlockActivity().findViewById(R.id.ibtLimpar);
		ibtLimpar.setOnClickListener(btnLimparListener);

		// Read before any button text is set, because every text below depends on it.
		is_24h = Util.getPrefHora(getSherlockActivity());

		//Se o botão Ate for clicado
		btnAte = (Button)getSherlockActivity().findViewById(R.id.btnAte);
		btnAte.setOnClickListener(showDataPickerListener);

		//Inserir (10) ou editar (20), conforme os argumentos
		if(this.getArguments() != null && !this.getArguments().isEmpty()){  
			Log.i("HORARIO_MANUT", "Fragment: args diferente de null"); 
			op_tipo = getArguments().getInt("op_tipo");

			switch (op_tipo) {
			// A new schedule starts with one empty add row in each list and today's date on
			// btnAte.
			case Constantes.OP_INSERT:
				criarNovoGrupo(false);
				criarNovoLugar(false);
				this.data_termino = Calendar.getInstance().getTime();
				btnAte.setText(getDataFormatada());
				break;
			case Constantes.OP_EDIT:
				try{
					// The schedule arrives as a Serializable argument and is refreshed through
					// horarioDao before any field is read.
					horario_antigo = (Horario)getArguments().getSerializable("horario");
					//Popula o form com os atributos do horario 
					horarioDao.refresh(horario_antigo);
					((EditText)getSherlockActivity().findViewById(com.hw.silentfree.R.id.edtNome)).setText(horario_antigo.nome);
					// The stored fields keep the 24-hour form for parsing, while the buttons get
					// text in the user's chosen format.
					this.hora_inicial = horario_antigo.intervalo.getHoraInicial(true);
					this.hora_final = horario_antigo.intervalo.getHoraFinal(true);
					((Button)getSherlockActivity().findViewById(R.id.btnHoraInicial)).setText(horario_antigo.intervalo.getHoraInicial(is_24h));
					((Button)getSherlockActivity().findViewById(R.id.btnHoraFinal)).setText(horario_antigo.intervalo.getHoraFinal(is_24h));

					if(horario_antigo.status)
						((ToggleButton)getSherlockActivity().findViewById(R.id.tglEstado)).setChecked(true);
					else
						((ToggleButton)getSherlockActivity().findViewById(R.id.tglEstado)).setChecked(false);

					if(horario_antigo.vibrar)
						((ToggleButton)getSherlockActivity().findViewById(R.id.tglVibrar)).setChecked(true);
					else
						((ToggleButton)getSherlockActivity().findViewById(R.id.tglVibrar)).setChecked(false);

					// With no stored end date, the check box stays as the layout left it, and
					// data_termino still gets today's date so the date picker has a starting
					// value.
					if(horario_antigo.data_termino != null){
						((CheckBox)getSherlockActivity().findViewById(R.id.chkAte)).setChecked(true);
						btnAte.setEnabled(true);
						this.data_termino = horario_antigo.data_termino;
						btnAte.setText(getDataFormatada());
					}
					else{
						this.data_termino = Calendar.getInstance().getTime();
						btnAte.setText(getDataFormatada());
					}

					// The days, groups and places are loaded after the other fields. An
					// SQLException from the refresh or from these lookups is only printed, and the
					// form stays partly filled.
					setarDias();
					setarGrupos();
					setarLugares();
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
				break;  	    
			}
		}

		//Se o check Ate for clicado
		((CheckBox)getSherlockActivity().findViewById(R.id.chkAte)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton component, boolean checked) {
				if(checked)
					btnAte.setEnabled(true);
				else
					btnAte.setEnabled(false);
			}
		});

		//Define hora de agora 
		Calendar c = Calendar.getInstance();
		// The current hour is the starting point for a first pick in insert mode, because the
		// listeners then replace only the minute.
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		// This runs after the argument handling, so restored times and dates override the ones
		// loaded from horario_antigo in edit mode. Days, groups and places are not part of the
		// saved state.
		if(savedInstanceState!=null){
			String hora_inicial = savedInstanceState.getString(P_HORA_INICIAL);
			String hora_final = savedInstanceState.getString(P_HORA_FINAL);
			Serializable data_termino = savedInstanceState.getSerializable(P_DATA_TERMINO);

			if(hora_inicial!=null){ 
				this.hora_inicial = hora_inicial;
				((Button)getSherlockActivity().findViewById(R.id.btnHoraInicial)).setText(Intervalo.getHoras(hora_inicial, is_24h));
			}

			if(hora_final!=null){ 
				this.hora_final = hora_final;	
				((Button)getSherlockActivity().findViewById(R.id.btnHoraFinal)).setText(Intervalo.getHoras(hora_final, is_24h));
			}

			if(data_termino!=null){ 
				this.data_termino = (Date) data_termino;
				((Button)getSherlockActivity().findViewById(R.id.btnAte)).setText(getDataFormatada());
			}

			isHoraInicial = savedInstanceState.getBoolean(P_IS_HORARIO_INICIAL);
		}

		// Enable Google Analytics with the following code. 
		this.mGaInstance = GoogleAnalytics.getInstance(this.getActivity());
		// The tracker is passed to the paid-version dialog in adicionarGrupo and adicionarLugar.
		this.mGaTracker = mGaInstance.getTracker(getString(com.hw.silentfree.R.string.ga_trackingId));
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);

		// Null fields are skipped, so a restore leaves the "not chosen" state and the default
		// button text in place.
		if(this.hora_inicial!=null)
			outState.putString(P_HORA_INICIAL, this.hora_inicial);

		if(this.hora_final!=null)
			outState.putString(P_HORA_FINAL, this.hora_final);

		if(this.data_termino!=null)
			outState.putSerializable(P_DATA_TERMINO, this.data_termino);

		outState.putBoolean(P_IS_HORARIO_INICIAL, isHoraInicial);
	}

	/**
	 * Insert path. An empty conflict set finishes the screen at once. Otherwise the dialog's first
	 * button inserts and deletes the conflicting schedules, and its second inserts and disables
	 * them; both then finish.
	 */
	public void salvar(){
		try{
			Horario horario = getHorario();
			TreeSet<Grupo> grupos = obterGrupos();
			TreeSet<Lugar> lugares = obterLugares();

			final TreeSet<Horario> conflitos = horarioDao.inserir(this.getSherlockActivity(), horario, grupos, lugares);

			//Verificar se existe algum conflito
			if(conflitos.isEmpty()){
				//Final a activity
				finishScreen();
			}
			else{
				//Construi lista de conflitante				
				final MyDialog dc = new MyDialog(getSherlockActivity());
				dc.construirConflito(is_24h, conflitos, new View.OnClickListener() {      
					public void onClick(View v) { 
						horarioDao.inserirResolverExcluir(getSherlockActivity(), horario, new ArrayList<Horario>(conflitos), grupos, lugares);
						dc.dismiss();

						//Final a activity
						finishScreen();
					}
				},        
				new View.OnClickListener() {                
					public void onClick(View v) { 
						horarioDao.inserirResolverDesabilitar(getSherlockActivity(), horario, new ArrayList<Horario>(conflitos), grupos, lugares);
						dc.dismiss();

						//Final a activity
						finishScreen();
					}
				});

			}

		}catch(PeloMenosUmDiaDeveSerSelecionado e){
			e.printStackTrace();
		}catch(HorarioJaExpirou e){
			e.printStackTrace();
		}catch(Exception e){
			UtilDialog.criarDialogMessage(getSherlockActivity(), e.getMessage());
		}
	}

	/**
	 * Edit path, shaped like salvar but passing horario_antigo to the DAO alongside the new
	 * values. Here every exception is only printed.
	 */
	public void alterar(){

		try { 	      
			Horario horario = getHorario();
			TreeSet<Grupo> grupos = obterGrupos();
			TreeSet<Lugar> lugares = obterLugares();

			final TreeSet<Horario> conflitos = horarioDao.alterar(getSherlockActivity(), horario_antigo, horario, grupos, lugares);

			//Verificar se existe algum conflito
			if(conflitos.isEmpty()){
				//Final a activity
				finishScreen();
			}
			else{
				//Construi lista de conflitante				
				final MyDialog dc = new MyDialog(getSherlockActivity());
				dc.construirConflito(is_24h, conflitos, new View.OnClickListener() {      
					public void onClick(View v) { 
						horarioDao.alterarResolverExcluir(getSherlockActivity(), new ArrayList<Horario>(conflitos), horario_antigo, horario, grupos, lugares);
						dc.dismiss();

						//Final a activity
						finishScreen();
					}
				},        
				new View.OnClickListener() {                
					public void onClick(View v) { 
						horarioDao.alterarResolverDesabilitar(getSherlockActivity(), new ArrayList<Horario>(conflitos), horario_antigo, horario, grupos, lugares);
						dc.dismiss();

						//Final a activity
						finishScreen();
					}
				});
			}
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the chosen group from every row and skips placeholder selections. Because a TreeSet
	 * is used, rows that pick the same group count once, by the ordering Grupo defines.
	 */
	private TreeSet<Grupo> obterGrupos(){
		TreeSet<Grupo> grupos = new TreeSet<Grupo>();
		MySpinner spr;
		Grupo grupo;
		int i, count;

		count = lrlGrupos.getChildCount();

		for(i=0; i<count; i++){
			spr = (MySpinner)((ViewGroup)lrlGrupos.getChildAt(i)).getChildAt(0);
			grupo = (Grupo)spr.getSelectedItem();

			if(!grupo.equals(new Grupo(-1, ""))){
				grupos.add(grupo);
			}
		}

		return grupos;
	}

	/**
	 * Same scan as obterGrupos for the place rows, again skipping the placeholder entry.
	 */
	private TreeSet<Lugar> obterLugares(){
		TreeSet<Lugar> lugares = new TreeSet<Lugar>();
		ViewGroup rtl;
		MySpinner spr;
		Lugar l;
		int i, count;

		count = lrlLugares.getChildCount();

		for(i=0; i<count; i++){
			rtl = (ViewGroup)lrlLugares.getChildAt(i);
			spr = (MySpinner)rtl.getChildAt(0);
			l = (Lugar)spr.getSelectedItem();

			if(!l.equals(new Lugar(-1, "", 0, 0, 0))){
				lugares.add(l);
			}
		}

		return lugares;
	}

	/**
	 * Checks in order: start time, end time, at least one weekday, then the parse. The first
	 * failure is thrown, so the caller sees only one error at a time.
	 */
	private Horario getHorario() throws PeloMenosUmDiaDeveSerSelecionado,
	IllegalArgumentException,
	Exception{
		String nome = ((EditText)getSherlockActivity().findViewById(com.hw.silentfree.R.id.edtNome)).getText().toString();
		boolean status, vibrar;

		if(this.hora_inicial==null){
			throw new Exception(getString(R.string.excepHora_ini));
		}

		if(this.hora_final==null){
			throw new Exception(getString(R.string.excepHora_fin));
		}

		if(((ToggleButton)getSherlockActivity().findViewById(R.id.tglEstado)).isChecked())
			status = true; 
		else
			status = false;

		if(((ToggleButton)getSherlockActivity().findViewById(R.id.tglVibrar)).isChecked())
			vibrar = true; 
		else
			vibrar = false;

		Collection<Dia> dias = new ArrayList<Dia>(); 

		if(((CheckBox)getSherlockActivity().findViewById(R.id.chkDomingo)).isChecked())
			dias.add(new Dia(Constantes.DOMINGO));
		if(((CheckBox)getSherlockActivity().findViewById(R.id.chkSegunda)).isChecked())
			dias.add(new Dia(Constantes.SEGUNDA));
		if(((CheckBox)getSherlockActivity().findViewById(R.id.chkTerca)).isChecked())
			dias.add(new Dia(Constantes.TERCA));
		if(((CheckBox)getSherlockActivity().findViewById(R.id.chkQuarta)).isChecked())
			dias.add(new Dia(Constantes.QUARTA));
		if(((CheckBox)getSherlockActivity().findViewById(R.id.chkQuinta)).isChecked())
			dias.add(new Dia(Constantes.QUINTA));
		if(((CheckBox)getSherlockActivity().findViewById(R.id.chkSexta)).isChecked())
			dias.add(new Dia(Constantes.SEXTA));
		if(((CheckBox)getSherlockActivity().findViewById(R.id.chkSabado)).isChecked())
			dias.add(new Dia(Constantes.SABADO));

		if(dias.isEmpty()){ 
			throw new PeloMenosUmDiaDeveSerSelecionado(getSherlockActivity());
		}
		else{
			Date h_inicial = new Date();              
			Date h_final = new Date();              

			try {
				// Parsing "HH:mm" gives both times the same calendar day, so the after() check
				// below compares only the time of day.
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				h_inicial = format.parse(this.hora_inicial);
				h_final = format.parse(this.hora_final);
			} catch (ParseException e) {
				throw new IllegalArgumentException();
			}
			Horario h = null;
			Calendar data_termino = Calendar.getInstance();

			// Example: with start 22:00, end 06:00 and the 10th chosen, the end becomes the 10th
			// at 06:00. Since 22:00 is after 06:00, one day is added, giving the 11th at 06:00. If
			// that moment is not later than now, HorarioJaExpirou is thrown.
			if(((CheckBox)getSherlockActivity().findViewById(R.id.chkAte)).isChecked()){
				data_termino.setTime(this.data_termino); 

				Calendar hora_f = Calendar.getInstance();
				hora_f.setTime(h_final);

				//A data de término deve ser a data do termino mais a hora final do horário
				data_termino.set(Calendar.HOUR_OF_DAY, hora_f.get(Calendar.HOUR_OF_DAY));
				data_termino.set(Calendar.MINUTE, hora_f.get(Calendar.MINUTE));

				//Se a hora inicial for depois da hora final. Significa que a data de término é o dia posterior a data de término selecionada
				if(h_inicial.after(h_final)){
					data_termino.add(Calendar.DAY_OF_YEAR, 1);
				}

				//Caso a data de término for menor que a data atual
				if(data_termino.getTimeInMillis()<=Calendar.getInstance().getTimeInMillis()){
					throw new HorarioJaExpirou(this.getSherlockActivity());  	          	  
				}else{
					//Cria um novo obj horario
					HorarioUtil.setOnlyDateToCalendar(data_termino);

					h = new Horario(status, nome, vibrar, new Intervalo(h_inicial, h_final), dias, data_termino.getTime());
				}  	          		
			}
			else{ 
				// Without chkAte the schedule has no end date, whatever data_termino holds.
				h = new Horario(status, nome, vibrar, new Intervalo(h_inicial, h_final), dias, null);
			}
			
			// Editing reuses the old ids and alarm number of the schedule and its interval, so the DAO updates the
			// existing rows.
			if(this.op_tipo!=Constantes.OP_INSERT){
				h.id = horario_antigo.id;
				h.intervalo.id = horario_antigo.intervalo.id;
				h.alarm = horario_antigo.alarm;
			}
			
			return h;
		}
	}

	private String getDataFormatada(){    
		// DateFormat.getDateInstance uses the default locale's medium date style.
		return DateFormat.getDateInstance().format(data_termino);
	}

	private void criarNovoGrupo(boolean cancelar){
		criarNovo(lrlGrupos, cancelar);
	}

	private void criarNovoLugar(boolean cancelar){
		criarNovo(lrlLugares, cancelar);
	}

	/**
	 * Builds one row for either list. Each row gets its own adapter over a fresh database query.
	 * cancelar picks a remove button; otherwise the row gets an add button with the icon for its
	 * list.
	 */
	private void criarNovo(LinearLayout lrl_tipo, boolean cancelar){
		LayoutInflater inflater = (LayoutInflater)getSherlockActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup)inflater.inflate( R.layout.item_grupo_ou_lugar, null);
		MySpinner spr = (MySpinner)layout.getChildAt(0);
		spr.setOnItemSelectedListener(selected_item);
		ImageButton ibt = (ImageButton)layout.getChildAt(1);

		if(lrl_tipo.getId()==lrlGrupos.getId()){
			spr.setAdapter(new GrupoSpinnerAdapter(getSherlockActivity(), getGrupoItens()));

			if(cancelar){
				ibt.setImageResource(R.drawable.ic_menu_cancelar_light);
				ibt.setOnClickListener(excluir_click);
			}
			else{
				ibt.setImageResource(R.drawable.ic_menu_add_grupo_light);
				ibt.setOnClickListener(adicionar_click);
			}
		}
		else{    
			spr.setAdapter(new LugarSpinnerAdapter(getSherlockActivity(), getLugarItens()));

			if(cancelar){
				ibt.setImageResource(R.drawable.ic_menu_cancelar_light);
				ibt.setOnClickListener(excluir_click);
			}
			else{
				ibt.setImageResource(R.drawable.ic_menu_add_lugar_light);
				ibt.setOnClickListener(adicionar_click);
			}
		}

		// The row is always appended last, so the caller decides whether it becomes the new add
		// row.
		lrl_tipo.addView(layout);
	}

	/**
	 * Returns every stored group with the placeholder at index 0, which is the entry
	 * selected_item, obterGrupos and the reload methods treat as empty. On SQLException it returns
	 * null.
	 */
	private List<Grupo> getGrupoItens(){
		List<Grupo> list;

		try {
			list = grupoDao.queryForAll();
			//Adiciona em primeiro um selecionar grupo
			list.add(0, new Grupo(-1, getResources().getString(R.string.spr_s_grupo)));
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}

	/**
	 * Place version of getGrupoItens. On SQLException the list stays null and null is returned.
	 */
	private List<Lugar> getLugarItens(){    
		List<Lugar> list = null;

		try {
			list = lugarDao.queryForAll();
			//Adiciona em primeiro um selecionar lugar
			list.add(0, new Lugar(-1, getResources().getString(R.string.spr_s_lugar), 0, 0, 0));

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Unless either unlock flag is set in the private preferences, two or more stored groups bring
	 * up the paid-version dialog instead. For example, 1 stored group opens GrupoManut, while 2
	 * show the dialog.
	 */
	private void adicionarGrupo(){
		try {
			SharedPreferences pref = Util.getPrivateSharedPreference(getSherlockActivity());

			if(!pref.getBoolean("PREF_UNLIMITED_GROUPS", false)
					&& !pref.getBoolean("PREF_SILENT_PRO", false)){
				if (grupoDao.countOf()>=2) {                
					MyDialog md = new MyDialog(getActivity());
					md.construirVersaoPagaDialog(0, mGaTracker, ShoppingActivity.class);
				}
				else { 				  
					//Iniciar activity GrupoManut.class para adicionar grupo
					startGrupoManutActivity();
				}
			}
			else { 				  
				//Iniciar activity GrupoManut.class para adicionar grupo
				startGrupoManutActivity();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void startGrupoManutActivity(){
		// RC_HORARIO_GRUPO routes the result to recarregarSpinnerGrupo.
		startActivityForResult(new Intent(getActivity(), GrupoManut.class).
				putExtra("op_tipo", Constantes.OP_INSERT)
				.putExtra("VEIO_HORARIO_MANUT", Constantes.VEIO_HORARIO_MANUT_VALOR)
				,Constantes.RC_HORARIO_GRUPO);
	}

	/**
	 * Same limit as adicionarGrupo, checked against the place count and the places unlock flag.
	 */
	private void adicionarLugar(){
		try {
			SharedPreferences pref = Util.getPrivateSharedPreference(getSherlockActivity());

			if(!pref.getBoolean("PREF_UNLIMITED_PLACES", false)
					&& !pref.getBoolean("PREF_SILENT_PRO", false)){            
				if (lugarDao.countOf()>=2) {                
					MyDialog md = new MyDialog(getActivity());
					md.construirVersaoPagaDialog(2, mGaTracker, ShoppingActivity.class);
				}
				else {          				  
					//Iniciar activity LugarManut.class para adicionar lugar
					startLugarManutActivity();
				}
			}
			else {          				  
				//Iniciar activity LugarManut.class para adicionar lugar
				startLugarManutActivity();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * LugarManut opens only when Util.estaOnline returns true; otherwise nothing is started here.
	 * RC_HORARIO_LUGAR routes the result to recarregarSpinnerLugar.
	 */
	private void startLugarManutActivity(){
		if(Util.estaOnline(getActivity(), true)){
			startActivityForResult(new Intent(getActivity(), LugarManut.class).
					putExtra("op_tipo", Constantes.OP_INSERT)
					.putExtra("VEIO_HORARIO_MANUT", Constantes.VEIO_HORARIO_MANUT_VALOR)
					, Constantes.RC_HORARIO_LUGAR);
		}
	}

	/**
	 * Ticks the box for each stored day. It never unticks any, and day values outside the seven
	 * constants are ignored.
	 */
	private void setarDias(){
		Collection<Dia> dias = horario_antigo.getDias();        

		for (Dia dia : dias) {
			switch (dia.dia) {
			case Constantes.DOMINGO:
				((CheckBox)getSherlockActivity().findViewById(R.id.chkDomingo)).setChecked(true);
				break;
			case Constantes.SEGUNDA:
				((CheckBox)getSherlockActivity().findViewById(R.id.chkSegunda)).setChecked(true);
				break;
			case Constantes.TERCA:
				((CheckBox)getSherlockActivity().findViewById(R.id.chkTerca)).setChecked(true);
				break;
			case Constantes.QUARTA:
				((CheckBox)getSherlockActivity().findViewById(R.id.chkQuarta)).setChecked(true);
				break;
			case Constantes.QUINTA:
				((CheckBox)getSherlockActivity().findViewById(R.id.chkQuinta)).setChecked(true);
				break;
			case Constantes.SEXTA:
				((CheckBox)getSherlockActivity().findViewById(R.id.chkSexta)).setChecked(true);
				break;
			case Constantes.SABADO:
				((CheckBox)getSherlockActivity().findViewById(R.id.chkSabado)).setChecked(true);
				break;
			}
		}
	}

	/**
	 * For each stored group, it appends a removable row and selects the matching spinner item
	 * using equals. If no item matches, the selection is left unchanged. The add row is appended
	 * last to keep the rule that the last child is the add row.
	 */
	private void setarGrupos() throws SQLException{
		ORMLiteHelper orml_helper = ORMLiteHelper.getInstance(getSherlockActivity());    
		HorarioGrupoDaoImp horarioGrupoDao = orml_helper.getHorarioGrupoDao();
		List<Grupo> grupos = horarioGrupoDao.lookupGruposPorHorario(horario_antigo);
		int num_grupos = grupos.size();

		for(int i=0; i<num_grupos; i++){
			criarNovoGrupo(true);
			int last_index_child = lrlGrupos.getChildCount()-1;
			ViewGroup rtl = (ViewGroup)lrlGrupos.getChildAt(last_index_child);
			MySpinner spr = (MySpinner)rtl.getChildAt(0);
			int num_itens = spr.getCount();

			for(int j=0; j<num_itens; j++){               
				Grupo grupo = grupos.get(i);

				if(((Grupo)spr.getItemAtPosition(j)).equals(grupo)){
					spr.setSelection(j);

					break;
				}
			}
		}

		criarNovoGrupo(false);
	}

	/**
	 * Same rebuild as setarGrupos for the place rows, also ending with an add row.
	 */
	private void setarLugares() throws SQLException{
		ORMLiteHelper orml_helper = ORMLiteHelper.getInstance(getSherlockActivity());    
		HorarioLugarDaoImp horarioLugarDao = orml_helper.getHorarioLugarDao();
		List<Lugar> lugares = horarioLugarDao.lookupLugaresPorHorario(horario_antigo);
		int num_lugares = lugares.size();

		for(int i=0; i<num_lugares; i++){
			criarNovoLugar(true);
			int last_index_child = lrlLugares.getChildCount()-1;
			ViewGroup rtl = (ViewGroup)lrlLugares.getChildAt(last_index_child);
			MySpinner spr = (MySpinner)rtl.getChildAt(0);
			int num_itens = spr.getCount();

			for(int j=0; j<num_itens; j++){
				Lugar l = lugares.get(i);

				if(((Lugar)spr.getItemAtPosition(j)).equals(l)){
					spr.setSelection(j);

					break;
				}
			}
		}

		criarNovoLugar(false);
	}

	/**
	 * RESULT_OK lets the calling activity know the schedule was saved or changed.
	 */
	private void finishScreen(){    
		getSherlockActivity().setResult(Activity.RESULT_OK);
		getSherlockActivity().finish();
	}

	// Atualiza o horário exibido no botão de hora inicial ou final
	private void updateDisplay() {
		// The stored string is the 24-hour text that getHorario later parses with "HH:mm"; only
		// the button text follows is_24h.
		String h = Intervalo.toTwoDecimal(mHour) + ":" + Intervalo.toTwoDecimal(mMinute);
		String hora = Intervalo.getHoras(h, is_24h);

		if(isHoraInicial){
			this.hora_inicial = h;
			((Button)getSherlockActivity().findViewById(R.id.btnHoraInicial)).setText(hora);
		}
		else{
			this.hora_final = h;
			((Button)getSherlockActivity().findViewById(R.id.btnHoraFinal)).setText(hora);
		}
	}

	/**
	 * Clears only the name field.
	 */
	View.OnClickListener btnLimparListener = new View.OnClickListener() {
		public void onClick(View v) {
			((EditText)getSherlockActivity().findViewById(com.hw.silentfree.R.id.edtNome)).setText("");
		}
	};  

	/**
	 * Called after GrupoManut returns. Each row gets a freshly queried adapter, and its previous
	 * choice is restored with equals. A newly added group is not selected automatically, and a
	 * choice that is no longer listed is not restored.
	 */
	public void recarregarSpinnerGrupo(){
		int i, j;
		int count = lrlGrupos.getChildCount();
		int num_itens;
		MySpinner spr;

		for(i=0; i<count; i++){
			spr = (MySpinner)((ViewGroup)lrlGrupos.getChildAt(i)).getChildAt(0);
			Grupo g_selected = (Grupo)spr.getSelectedItem();
			//Recarregar o spinner
			spr.setAdapter(new GrupoSpinnerAdapter(getSherlockActivity(), getGrupoItens()));
			//Seta o spinner para o item que foi selecionado antes
			num_itens = spr.getCount();

			for(j=0; j<num_itens; j++){
				Grupo g = (Grupo)spr.getItemAtPosition(j);

				if(g.equals(g_selected)){
					spr.setSelection(j);
					break;
				}
			}
		}

		sclForm.post(new Runnable() {                    
			public void run() {
				sclForm.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});  
	}

	/**
	 * Place version of recarregarSpinnerGrupo, called after LugarManut returns.
	 */
	public void recarregarSpinnerLugar(){    
		int i, j;
		int count = lrlLugares.getChildCount();
		int num_itens;
		MySpinner spr;

		for(i=0; i<count; i++){
			spr = (MySpinner)((ViewGroup)lrlLugares.getChildAt(i)).getChildAt(0);
			Lugar l_selected = (Lugar)spr.getSelectedItem();
			//Recarregar o spinner
			spr.setAdapter(new LugarSpinnerAdapter(getSherlockActivity(), getLugarItens()));
			//Seta o spinner para o item que foi selecionado antes
			num_itens = spr.getCount();

			for(j=0; j<num_itens; j++){
				Lugar l = (Lugar)spr.getItemAtPosition(j);

				if(l.equals(l_selected)){
					spr.setSelection(j);
					break;
				}
			}
		}

		sclForm.post(new Runnable() {                    
			public void run() {
				sclForm.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	//Callback
	public void onFinishTimePickerDialog(int horas, int minutos) {
		// Which field receives the picked time depends on isHoraInicial, as set by the button that
		// opened the picker.
		this.mHour = horas;
		this.mMinute = minutos;
		updateDisplay();
	}

	//Callback
	public void onFinishDatePickerDialog(Date date) {
		// Only the date is kept here; getHorario later takes the time of day from hora_final.
		data_termino = date;
		btnAte.setText(getDataFormatada());
	}

	View.OnClickListener showDataPickerListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The picker opens on the current data_termino, which is never null after
			// onActivityCreated.
			DataPickerFragment newFragment = new DataPickerFragment();
			Bundle b = new Bundle();
			b.putSerializable("DATA_TERMINO", data_termino);
			newFragment.setArguments(b);

			newFragment.show(getChildFragmentManager(), "datePicker");
		}
	};	

	/**
	 * The spinners are reloaded for any resultCode, including a cancelled add.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==Constantes.RC_HORARIO_GRUPO){
			this.recarregarSpinnerGrupo();
		}
		else if(requestCode==Constantes.RC_HORARIO_LUGAR){
			this.recarregarSpinnerLugar();
		}
	}
}

/*
 * Keeps the database rows of each Horario (its Intervalo, its Dia rows, and its group and place
 * links) in step with its AlarmManager alarms and the phone's silent mode. The public insert,
 * alter and enable methods first collect enabled horarios that overlap and return them, saving
 * nothing if any exist; the ...Resolver... variants delete or disable those horarios first, then
 * save. Each write runs inside TransactionManager.callInTransaction, and several methods
 * afterwards compare the old and new current horarios to switch silent mode. Each horario owns two
 * alarm request codes: alarm for its start (SILENT_MODE_YES) and alarm + 1 for its end
 * (SILENT_MODE_NO). A horario whose start is not before its end is a broken ("quebrado") one that
 * runs on into the next day, so lookups for a day also check the previous day's broken horario.
 */
package com.belnenex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ListView;

import com.meldeto.HorarioAdapter;
import com.dradedex.Dia;
import com.dradedex.Grupo;
import com.dradedex.Horario;
import com.dradedex.HorarioGrupo;
import com.dradedex.HorarioLugar;
import com.dradedex.Intervalo;
import com.dradedex.Lugar;
import com.zalnevan.HorarioPorDiaListFragment;
import com.interfaces.HorarioDao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.utils.Constantes;
import com.utils.HorarioUtil;
import com.utils.Util;
import com.utils.UtilAlarm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * The inherited create, update, delete, refresh, queryForId and queryRaw act on Horario rows
 * through connectionSource, which the helper DAOs below also use.
 */
public class HorarioDaoImp extends BaseDaoImpl<Horario,Integer> implements HorarioDao {
	
	/**
	 * The helper DAOs stay null until their getters first create them, so code should go through
	 * getDiaDao() and the other getters rather than read these fields.
	 */
	private DiaDaoImp diaDao = null;
	private Dao<Intervalo,Integer> intervaloDao = null;
	private HorarioGrupoDaoImp horarioGrupoDao = null;
	private HorarioLugarDaoImp horarioLugarDao = null;
	
	/**
	 * Each prepared query is built on first use and then reused; every call sets its argument
	 * holders again before running it.
	 */
	private PreparedQuery<Horario> horarioQuebradoPorDiaQuery = null;
	private PreparedQuery<Horario> horarioQuebradoPorDiaAndStatusQuery = null;
	private PreparedQuery<Horario> horariosHabilitadosAteQuery = null;
	
	public HorarioDaoImp(ConnectionSource connectionSource)throws SQLException{
		super(connectionSource,Horario.class);
	}
	
	@Override
	public TreeSet<Horario> inserir(final Context contexto, final Horario horario, final TreeSet<Grupo> grupos, final TreeSet<Lugar> lugares) {
		TreeSet<Horario> conflitos = new TreeSet<Horario>();
		try {
			if(horario.status == true){ //Só faz se o status do horário for ativado.
				conflitos = getConflitos(horario);
			}
			if(conflitos.isEmpty() == true){
				TransactionManager.callInTransaction(connectionSource,new Callable<Void>() {
					public Void call() throws Exception {
						inserirHorario(contexto,horario,grupos,lugares);
						return null;
					}
				});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return conflitos;
	}
	
	@Override
	public void inserirResolverExcluir(final Context contexto,final Horario horario, final List<Horario> excluir, final TreeSet<Grupo> grupos,final TreeSet<Lugar> lugares){
		try{
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				public Void call() throws Exception {
					deleteHorarios(contexto,excluir,true);
					sairDoSilentModeSeCorrente(contexto,excluir);
					inserirHorario(contexto,horario,grupos,lugares);
					return null;
				}
			});
			List<Horario> horarios = new ArrayList<Horario>();
			horarios.add(horario);
			necessarioToast(contexto,excluir,horarios);
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void inserirResolverDesabilitar(final Context contexto,final Horario horario, final List<Horario> desabilitar, final TreeSet<Grupo> grupos,final TreeSet<Lugar> lugares){
		try{
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				public Void call() throws Exception {
					desabilitarHorarios(contexto,desabilitar);
					sairDoSilentModeSeCorrente(contexto,desabilitar);
					inserirHorario(contexto,horario,grupos,lugares);
					return null;
				}
			});
			List<Horario> horarios = new ArrayList<Horario>();
			horarios.add(horario);
			necessarioToast(contexto,desabilitar,horarios);
		}catch(SQLException e){
			e.printStackTrace();
		}
	}

	@Override
	public TreeSet<Horario> alterar(final Context contexto, final Horario horario_antigo, final Horario horario, final TreeSet<Grupo> grupos,final TreeSet<Lugar> lugares) {
		TreeSet<Horario> conflitos = new TreeSet<Horario>();
		try {
			if(horario.status == true){ //Só faz se o novo status do horário for ativado.
				conflitos = getConflitos(horario);
				conflitos.remove(horario); //Tira da lista de conflitos o próprio horário que foi alterado.
			}
			if(conflitos.isEmpty() == true){
				TransactionManager.callInTransaction(connectionSource,new Callable<Void>() {
					public Void call() throws Exception {
						alterarHorario(contexto,horario_antigo,horario,grupos,lugares);
						return null;
					}
				});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return conflitos;
	}
	
	@Override
	public void alterarResolverExcluir(final Context contexto,final List<Horario> excluir, final Horario horario_antigo, final Horario horario, final TreeSet<Grupo> grupos,final TreeSet<Lugar> lugares){
		try{
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				public Void call() throws Exception {
					deleteHorarios(contexto,excluir,true);
					sairDoSilentModeSeCorrente(contexto,excluir);
					alterarHorario(contexto,horario_antigo,horario,grupos,lugares);
					return null;
				}
			});
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void alterarResolverDesabilitar(final Context contexto, final List<Horario> desabilitar, final Horario horario_antigo, final Horario horario, final TreeSet<Grupo> grupos,final TreeSet<Lugar> lugares) {
		try{
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				public Void call() throws Exception {
					desabilitarHorarios(contexto,desabilitar);
					sairDoSilentModeSeCorrente(contexto,desabilitar);
					alterarHorario(contexto,horario_antigo,horario,grupos,lugares);
					return null;
				}
			});
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Alarms are cancelled using horario_antigo, so the old days and times decide which pending
	 * alarms are removed before the new ones are set.
	 */
	private void alterarHorario(final Context contexto, final Horario horario_antigo, final Horario horario, final TreeSet<Grupo> grupos,final TreeSet<Lugar> lugares) throws SQLException {
		// Days are replaced rather than updated. The intervalo keeps its id and the horario keeps
		// its alarm number; the old version's alarms are cancelled first.
		cancelarAlarm(contexto,Util.getPrivateSharedPreference(contexto),(AlarmManager)contexto.getSystemService(Context.ALARM_SERVICE),horario_antigo);
		// Only the rows in the old dias collection are deleted; the new days are then written as
		// fresh Dia rows that point to horario.
		getDiaDao().delete(horario_antigo.getDias()); //Exclui os dias antigos.
		for(Dia dia : horario.getDias()){ //Cadastra os novos dias.
			getDiaDao().create(new Dia(dia.dia,horario));
		}
		getIntervaloDao().update(horario.intervalo);
		update(horario);
		getHorarioGrupoDao().alterarPorHorario(horario,grupos);
		getHorarioLugarDao().alterarPorHorario(horario, lugares);
		
		List<Horario> horarios_antigos = new ArrayList<Horario>();
		horarios_antigos.add(horario_antigo);
		List<Horario> horarios_novos = new ArrayList<Horario>();
		horarios_novos.add(horario);
		// A disabled edit gets no alarms; necessarioToast below still turns silent mode off if the
		// old version was the current one.
		if(horario.status == true){
			SharedPreferences pref = Util.getPrivateSharedPreference(contexto);
			AlarmManager am = (AlarmManager)contexto.getSystemService(Context.ALARM_SERVICE);
			UtilAlarm.cadastrarAlarm(contexto,pref,am,horario);
			if(horario.isCorrente() == true){
				UtilAlarm.ativarSilentMode(contexto,horario,true);
			}
		}
		necessarioToast(contexto,horarios_antigos,horarios_novos);
		
		// Runs for every edited horario, whatever its status.
		HorarioUtil.agendarExclusaoHorario(contexto,horario);
	}
	
	@Override
	public void deletar(final Context contexto, final List<Horario> deletar) {
		try{
			TransactionManager.callInTransaction(connectionSource,new Callable<Void>() {
				public Void call() throws Exception {
					deleteHorarios(contexto,deletar,true);
					Horario h = getCorrente(deletar);
					if(h != null){
						UtilAlarm.desativarSilentMode(contexto, h);
					}
					return null;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public TreeSet<Horario> habilitar(final Context contexto,final List<Horario> habilitar) {
		final TreeSet<Horario> conflitos = new TreeSet<Horario>();
		try {
			TransactionManager.callInTransaction(connectionSource,new Callable<Void>() {
				public Void call() throws Exception {
					for(Horario horario : habilitar){
						if(horario.status == false){
							TreeSet<Horario> con = getConflitos(horario);
							horario.status = true;
							update(horario);
							// Restores the in-memory flag after the row is written as enabled.
							horario.status = false;  //Esse 'false' não é usado. É usado apenas para não ter alguém falando que o objeto horário não está consistente com o banco de dados, pois poderiam existem outros habilitar com o status falso.
							for(Horario h : con){ //Pega cada horário conflitante,e coloca em 'conflitos'.
								conflitos.add(h);
							}
						}
					}
					if(conflitos.isEmpty() == false){
						// Throwing inside callInTransaction rolls back every status update made by
						// the loop. The empty catch below swallows it, so the caller gets the
						// conflict set and nothing is saved.
						throw new SQLException();
					}
					// Alarms and silent mode are only touched once the whole list is known to be
					// free of conflicts.
					SharedPreferences pref = Util.getPrivateSharedPreference(contexto);
					AlarmManager am = (AlarmManager)contexto.getSystemService(Context.ALARM_SERVICE);
					UtilAlarm.cadastrarAlarms(contexto,pref,am,habilitar);
					Horario h = getCorrente(habilitar);
					if(h != null){
						UtilAlarm.ativarSilentMode(contexto, h,true);
					}
					return null;
				}
			});
		} catch (SQLException e) {
		}
		return conflitos;
	}
	
	@Override
	public void habilitarResolverExcluir(final Context contexto, final List<Horario> excluir, final List<Horario> habilitar) {
		try {
			TransactionManager.callInTransaction(connectionSource,new Callable<Void>() {
				public Void call() throws Exception {
					deleteHorarios(contexto,excluir,true);
					sairDoSilentModeSeCorrente(contexto,excluir);
					habilitarHorarios(contexto,habilitar);
					return null;
				}
			});
			necessarioToast(contexto,excluir,habilitar);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void habilitarResolverDesabilitar(final Context contexto, final List<Horario> desabilitar,final List<Horario> habilitar) {
		try {
			TransactionManager.callInTransaction(connectionSource,new Callable<Void>() {
				public Void call() throws Exception {
					desabilitarHorarios(contexto,desabilitar);
					sairDoSilentModeSeCorrente(contexto,desabilitar);
					habilitarHorarios(contexto,habilitar);
					return null;
				}
			});
			necessarioToast(contexto,desabilitar,habilitar);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/*Habilita a lista de horários e cadastra os alarmes para cada horário 'habilitado'*/
	private void habilitarHorarios(final Context contexto,List<Horario> horarios) throws SQLException {
		SharedPreferences pref = Util.getPrivateSharedPreference(contexto);
		AlarmManager am = (AlarmManager)contexto.getSystemService(Context.ALARM_SERVICE);
		for(Horario horario : horarios){
			horario.status = true;
			update(horario);
			UtilAlarm.cadastrarAlarm(contexto,pref,am,horario);
		}
	}
	
	/*Deleta a lista de horários especificada e seus dias, intervalos e alarmes*/
	private void deleteHorarios(Context contexto,List<Horario> horarios,boolean cancelar) throws SQLException{
		SharedPreferences pref = Util.getPrivateSharedPreference(contexto);
		AlarmManager am = (AlarmManager)contexto.getSystemService(Context.ALARM_SERVICE);
		delete(horarios);
		for(Horario horario : horarios){
			getDiaDao().delete(horario.dias); //Exclui os dias.
			getIntervaloDao().delete(horario.intervalo); //Exclui o intervalo
			getHorarioGrupoDao().deletePorHorario(horario);
			getHorarioLugarDao().deletePorHorario(horario);
			if(cancelar == true){
				cancelarAlarm(contexto,pref,am,horario); //Cancela o alarme.
			}
		}
		setPrefDismiss(contexto,horarios); //Se o horário a ser excluído estiver parado, então descarta de parar ao final dele.
	}
	
	@Override
	public void desabilitar(final Context contexto, final List<Horario> horarios) {
		try {
			TransactionManager.callInTransaction(connectionSource,new Callable<Void>() {
				public Void call() throws Exception {
					desabilitarHorarios(contexto,horarios);
					return null;
				}
			});
			Horario h = getCorrente(horarios);
			if(h != null){
				UtilAlarm.desativarSilentMode(contexto, h);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public HorarioAdapter getHorariosPorDia(Context contexto,HorarioPorDiaListFragment frag, int dia, int visualizar_por, int organizar_por) {
		List<Horario> horarios = new ArrayList<Horario>();
		try {
			List<Horario> quebrados = getHorarioQuebrado(Horario.getDiaAnterior(dia));
			for(Horario horario : quebrados){
				horarios.add(horario);
			}
			List<Horario> normais = getDiaDao().lookupHorariosPorDia(dia,organizar_por);
			for(Horario horario : normais){
				horarios.add(horario);
			}
			if(organizar_por == Constantes.ORG_POR_NOME){ //Organizar por nome.
				Collections.sort(horarios,new Comparator<Horario>(){
					@Override
					public int compare(Horario one, Horario other) {
						return one.nome.compareTo(other.nome);
					}
				});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new HorarioAdapter(contexto,horarios,frag,dia,visualizar_por,organizar_por);
	}

	@Override
	public HorarioAdapter getHorariosPorHorario(Context contexto,ListView current,int visualizar_por,int organizar_por) {
		List<Horario> horarios = new ArrayList<Horario>();
		try {
			horarios = getHorarios(organizar_por);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new HorarioAdapter(contexto,horarios,current,visualizar_por,organizar_por);
	}

	@Override
	public void cadastrarAlarmsDoDia(Context contexto,int tipo) {
		try {
			AlarmManager am = (AlarmManager)contexto.getSystemService(Context.ALARM_SERVICE);
			boolean possui_intervalo_corrente = false;
			int dia_atual = Horario.getDiaAtual();
			Horario h_dia_ant = getHorarioQuebradoHabilitado(Horario.getDiaAnterior(dia_atual));
			
			// Seconds and milliseconds are zeroed so that an interval ending in this very minute
			// compares equal to now, not less than it.
			Calendar ca = Calendar.getInstance();
			ca.set(Calendar.SECOND,0);
			ca.set(Calendar.MILLISECOND,0);
			
			long h_atu = ca.getTimeInMillis();
			if(h_dia_ant != null){
				boolean cadas_final = false;
				// The previous day's broken interval is still running if its end is after now.
				// With TIPO_BOOT or TIPO_ROTINA_DIARIA it also counts when the end is exactly this
				// minute, because the else branch only reaches equality.
				if(h_dia_ant.intervalo.getHoraFinal() > h_atu){
					cadas_final = true;
				}else if((h_dia_ant.intervalo.getHoraFinal() >= h_atu) && ((tipo == Constantes.TIPO_BOOT) || (tipo == Constantes.TIPO_ROTINA_DIARIA))){
					cadas_final = true;
				}
				if(cadas_final == true){
					possui_intervalo_corrente = true;
					long h_fin = h_dia_ant.intervalo.getHoraFinal();
					// The end alarm uses request code alarm + 1 with SILENT_MODE_NO, the same pair
					// that cancelarAlarm cancels.
					am.set(AlarmManager.RTC_WAKEUP,h_fin,UtilAlarm.getPendingIntent(contexto,h_dia_ant.alarm + 1,Constantes.SILENT_MODE_NO,h_dia_ant));
					if(tipo == Constantes.TIPO_BOOT){
						// On boot, the start is rebuilt on yesterday's date from hora_inicial's
						// hour and minute. For example, a 22:00–06:00 horario booted at 03:00
						// Tuesday gets Monday 22:00, a past time, and AlarmManager fires past-due
						// alarms at once, so silent mode is restored.
						Calendar greg = GregorianCalendar.getInstance();
						greg.setTime(h_dia_ant.intervalo.hora_inicial);
						Calendar c = Calendar.getInstance();
						c.set(Calendar.SECOND,0);
						c.set(Calendar.MILLISECOND,0);
						c.set(Calendar.HOUR_OF_DAY,greg.get(Calendar.HOUR_OF_DAY));
						c.set(Calendar.MINUTE,greg.get(Calendar.MINUTE));
						c.add(Calendar.DAY_OF_YEAR,-1);
						long h_ini = c.getTimeInMillis();
						am.set(AlarmManager.RTC_WAKEUP,h_ini + UtilAlarm.UM_QUINTO_SEGUNDO,UtilAlarm.getPendingIntent(contexto,h_dia_ant.alarm,Constantes.SILENT_MODE_YES,h_dia_ant));
					}
				}
			}
			
			// Only enabled normal horarios on today that end after the current minute come back,
			// so horarios that have already finished get no alarms.
			List<Horario> horarios = getHorariosNormaisHabilitadosApartir(dia_atual,new Date(ca.getTimeInMillis()));
			for(Horario horario : horarios){
				// Rows from the raw query can come back without dias loaded; refresh reloads them
				// because isCorrente uses the days.
				if(horario.dias == null){
					try {
						refresh(horario);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				if(horario.isCorrente() == true){
					possui_intervalo_corrente = true;
				}
				boolean cadas_inicial = false;
				if(tipo == Constantes.TIPO_BOOT){
					cadas_inicial = true;
				}else if(horario.intervalo.getHoraInicial() > h_atu){
					cadas_inicial = true;
				}else if((horario.intervalo.getHoraInicial() <= h_atu) && (tipo == Constantes.TIPO_ROTINA_DIARIA) && (horario.intervalo.getHoraInicial() >= h_atu)){
					cadas_inicial = true;
				}
				if(cadas_inicial == true){
					// Only start alarms are offset by UM_QUINTO_SEGUNDO; end alarms fire at the
					// exact end time.
					am.set(AlarmManager.RTC_WAKEUP,horario.intervalo.getHoraInicial() + UtilAlarm.UM_QUINTO_SEGUNDO,UtilAlarm.getPendingIntent(contexto,horario.alarm,Constantes.SILENT_MODE_YES,horario));
				}
				if(horario.intervalo.getHoraFinal() > h_atu){
					am.set(AlarmManager.RTC_WAKEUP,horario.intervalo.getHoraFinal(),UtilAlarm.getPendingIntent(contexto,horario.alarm + 1,Constantes.SILENT_MODE_NO,horario));
				}
			}
			
			Horario h_dia_atual = getHorarioQuebradoHabilitado(dia_atual);
			// Only today's broken horario's start is set here. Its end falls tomorrow, when the
			// first block of this method handles it as the previous day's horario.
			if(h_dia_atual != null){
				if((tipo == Constantes.TIPO_BOOT) || (h_dia_atual.intervalo.getHoraInicial() > h_atu)){
					am.set(AlarmManager.RTC_WAKEUP,h_dia_atual.intervalo.getHoraInicial() + UtilAlarm.UM_QUINTO_SEGUNDO,UtilAlarm.getPendingIntent(contexto,h_dia_atual.alarm,Constantes.SILENT_MODE_YES,h_dia_atual));
				}
			}
			
			// Only a full reschedule (TIPO_BOOT) turns silent mode off when no interval is current.
			if((tipo == Constantes.TIPO_BOOT) && (possui_intervalo_corrente == false)){
				UtilAlarm.desativarSilentMode(contexto);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// This phase still runs if the scheduling above failed. A normal horario ending today is
		// passed to agendarExclusaoHorario, and an older normal one is deleted. A broken horario
		// whose data_termino was yesterday is still running into today, so it gets a one-shot
		// broadcast for today's end time + 2 s; older broken horarios are deleted. A broken
		// horario ending today is left for tomorrow's run.
		List<Horario> horarios = getHorariosWithDataTerminoLEDataAtual();
		List<Horario> deletar = new ArrayList<Horario>();
		AlarmManager am = (AlarmManager)contexto.getSystemService(Context.ALARM_SERVICE);
		long hoje = HorarioUtil.setOnlyDateToCalendar(Calendar.getInstance()).getTimeInMillis();
		for(Horario horario : horarios){
			// This is today's date at hora_final's hour and minute, plus 2 s so the exclusion
			// comes after the end alarm. Example: for a 22:00–06:00 horario ending Monday, the
			// exclusion fires Tuesday 06:00:02. It is only used in the yesterday branch.
			Calendar data_atual = Calendar.getInstance();
			HorarioUtil.setOnlyDateToCalendar(data_atual);
			
			Calendar greg = GregorianCalendar.getInstance();
			greg.setTime(horario.intervalo.hora_final);
			
			data_atual.set(Calendar.HOUR_OF_DAY,greg.get(Calendar.HOUR_OF_DAY));
			data_atual.set(Calendar.MINUTE,greg.get(Calendar.MINUTE));
			data_atual.add(Calendar.SECOND,2); //Adiciona 2 segundos

			Calendar h_data_termino = Calendar.getInstance();
			h_data_termino.setTime(horario.data_termino);
			HorarioUtil.setOnlyDateToCalendar(h_data_termino);
			
			if(h_data_termino.getTimeInMillis() == hoje){ //Se a data de término for igual a data atual
				if(horario.intervalo.isNormal()){
					HorarioUtil.agendarExclusaoHorario(contexto,horario);
				}
			}else{
				if(horario.intervalo.isNormal()){
					deletar.add(horario);
				}else{
					h_data_termino.add(Calendar.DAY_OF_YEAR,1);
					if(h_data_termino.getTimeInMillis() == hoje){ //Se a data de término for de ontem.
						// The request code is horario.id, so a later run for the same horario
						// replaces the pending exclusion instead of adding a second one.
						PendingIntent p = PendingIntent.getBroadcast(contexto,horario.id,new Intent("EXCLUIR_HORARIO_RECEIVER").putExtra("horario",horario),PendingIntent.FLAG_ONE_SHOT);
						am.set(AlarmManager.RTC_WAKEUP,data_atual.getTimeInMillis(),p);
					}else{
						deletar.add(horario);
					}
				}
			}
			try {
				refresh(horario);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Deletion goes through deletar so alarms are cancelled and silent mode is released in its
		// own transaction.
		deletar(contexto,deletar);
	}
	
	@Override
	public Horario hasHorarioCorrente(Context contexto) {
		try {
			int dia_atual = Horario.getDiaAtual();
			Horario h = getHorarioQuebradoHabilitado(Horario.getDiaAnterior(dia_atual));
			Calendar ca = Calendar.getInstance();
			ca.set(Calendar.SECOND,0);
			ca.set(Calendar.MILLISECOND,0);
			long h_atu = ca.getTimeInMillis(); //Horário atual
			if(h != null){
				Log.i("TESTE","Possui horário quebrado dia anterior.");
				if(h.intervalo.getHoraFinal() > h_atu){
					Log.i("TESTE","Horario final é depois do atual.");
					return h;
				}
			}
			List<Horario> horarios = getHorariosNormaisHabilitadosApartir(dia_atual,new Date(ca.getTimeInMillis()));
			for(Horario horario : horarios){
				if(horario.dias == null){
					try {
						refresh(horario);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				if(horario.isCorrente() == true){
					Log.i("TESTE","Possui horário normal corrente.");
					return horario;
				}
			}
			h = getHorarioQuebradoHabilitado(dia_atual);
			if(h != null){
				if(h.isCorrente() == true){
					return h;
				}else{
					return null;
				}
			}else{
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void recadastrarAlarms(Context contexto)throws SQLException {
		Horario h = hasHorarioCorrente(contexto);
		if(h != null){
			Log.i("TESTE","Existe um horário corrente.");
			AlarmManager am = (AlarmManager)contexto.getSystemService(Context.ALARM_SERVICE);
			Calendar greg = GregorianCalendar.getInstance();
			greg.setTime(h.intervalo.hora_inicial);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND,0);
			c.set(Calendar.MILLISECOND,0);
			long hora_atu = c.getTimeInMillis();
			c.set(Calendar.HOUR_OF_DAY,greg.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE,greg.get(Calendar.MINUTE));
			c.add(Calendar.DAY_OF_YEAR,-1);
			long h_ini = c.getTimeInMillis();
			long h_fin = h.intervalo.getHoraFinal();
			// For a normal horario, both the end alarm and a start alarm on yesterday's date are
			// set; that start is already past, so AlarmManager fires it at once and silent mode is
			// applied again.
			if(h.intervalo.isNormal() == true){
				am.set(AlarmManager.RTC_WAKEUP,h_fin,UtilAlarm.getPendingIntent(contexto,h.alarm + 1,Constantes.SILENT_MODE_NO,h));
				am.set(AlarmManager.RTC_WAKEUP,h_ini + UtilAlarm.UM_QUINTO_SEGUNDO,UtilAlarm.getPendingIntent(contexto,h.alarm,Constantes.SILENT_MODE_YES,h));
			}else{
				// For a broken horario only one alarm is set: the start alarm when the rebuilt
				// start is not after now, otherwise the end alarm when the end has already passed.
				if(h_ini <= hora_atu){
					am.set(AlarmManager.RTC_WAKEUP,h_ini + UtilAlarm.UM_QUINTO_SEGUNDO,UtilAlarm.getPendingIntent(contexto,h.alarm,Constantes.SILENT_MODE_YES,h));
				}else if(h_fin < hora_atu){
					am.set(AlarmManager.RTC_WAKEUP,h_fin,UtilAlarm.getPendingIntent(contexto,h.alarm + 1,Constantes.SILENT_MODE_NO,h));
				}
			}
		}
	}
	
	/*Desabilita a lista de horários passada e cancela cada alarm de cada horário.*/
	private void desabilitarHorarios(Context contexto,List<Horario> desabilitar) throws SQLException {
		SharedPreferences pref = Util.getPrivateSharedPreference(contexto);
		AlarmManager am = (AlarmManager)contexto.getSystemService(Context.ALARM_SERVICE);
		for(Horario horario : desabilitar){
			horario.status = false;
			update(horario);
			cancelarAlarm(contexto,pref,am,horario);
		}
		setPrefDismiss(contexto,desabilitar);
	}
	
	/*Para cada dia de um horário, verifica se existe algum horário conflitante habilitado.*/
	private TreeSet<Horario> getConflitos(Horario horario) throws SQLException {
		TreeSet<Horario> conflitos = new TreeSet<Horario>(); //Lista da coleção que não possui repetidos e ordenada.
		try{
			boolean is_horario_normal = horario.intervalo.isNormal();
			for(Dia dia : horario.getDias()){
				if(is_horario_normal == true){
					Horario h = getHorarioQuebradoHabilitado(Horario.getDiaAnterior(dia.dia));
					//Possível de existir apenas um horário quebrado por dia.
					if((h != null) && (horario.intervalo.hora_inicial.before(h.intervalo.hora_final))){ //Verifica se o horário que já existe da véspera coincide com horário inserido.
						conflitos.add(h);
					}
					List<Horario> horarios = getHorariosNormaisHabilitadosApartir(dia.dia,horario.intervalo.hora_inicial); //A lista só terá horários que terminem depois do início do horário atual.
					for(Horario ho : horarios){
						if(isConflito(horario,ho)){
							conflitos.add(ho);
						}
					}
					h = getHorarioQuebradoHabilitado(dia.dia);
					if((h != null) && (h.intervalo.hora_inicial.before(horario.intervalo.hora_final))){
						conflitos.add(h);
					}
				}else{
					Horario h = getHorarioQuebradoHabilitado(dia.dia); //Possível de existir apenas um horário quebrado por dia.
					if(h != null){
						conflitos.add(h);
					}
					List<Horario> horarios = getHorariosNormaisHabilitadosApartir(dia.dia,horario.intervalo.hora_inicial);
					for(Horario ho : horarios){
						if(ho.intervalo.hora_final.after(horario.intervalo.hora_inicial)){ //Só adiciona se o horário existente terminar depois do início do horário.
							conflitos.add(ho);
						}
					}
					// The query keeps next-day horarios with hora_inicial <= the new end, and the
					// check below makes it strict. For example, a new 22:00–06:00 horario does not
					// conflict with a 06:00–07:00 horario on the next day.
					horarios = getHorariosHabilitadosAte(Horario.getDiaPosterior(dia.dia),horario.intervalo.hora_final); //Possível de ter mais de um coincidindo tanto por hora_inicial quanto hora_final.
					for(Horario ho : horarios){
						if(ho.intervalo.hora_inicial.before(horario.intervalo.hora_final)){ //Só adiciona se o horário do dia seguinte começar antes do término do horário.
							conflitos.add(ho);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return conflitos;
	}
	
	/*Retorna horário quebrado habilitado do dia passado. Como há a possibilidade de existir apenas um, então se achar um então pode retornar esse único horário.*/
	private Horario getHorarioQuebradoHabilitado(int dia) throws SQLException{
		// With status = true, getHorarioQuebrado stops at the first broken horario, so at most one
		// comes back.
		List<Horario> horarios = getHorarioQuebrado(dia,true);
		return horarios.isEmpty() ? null : horarios.get(0);
	}
	
	/**
	 * The prepared query has no status test and cannot test interval type, so broken horarios are
	 * picked out in Java, and disabled ones are included.
	 */
	private List<Horario> getHorarioQuebrado(int dia) throws SQLException {
		if (horarioQuebradoPorDiaQuery == null) {
			horarioQuebradoPorDiaQuery = makeHorarioQuebradoPorDiaQuery();
		}
		// Argument 0 is the dia SelectArg inside the Dia subquery.
		horarioQuebradoPorDiaQuery.setArgumentHolderValue(0,dia);
		List<Horario> horarios = query(horarioQuebradoPorDiaQuery);
		List<Horario> quebrados = new ArrayList<Horario>();
		for(Horario horario : horarios){
			if(horario.intervalo.isNormal() == false){
				quebrados.add(horario);
			}
		}
		return quebrados;
	}
	
	private List<Horario> getHorarioQuebrado(int dia,boolean status) throws SQLException{
		if (horarioQuebradoPorDiaAndStatusQuery == null) {
			horarioQuebradoPorDiaAndStatusQuery = makeHorarioQuebradoPorDiaAndStatusQuery();
		}
		horarioQuebradoPorDiaAndStatusQuery.setArgumentHolderValue(0,dia);
		// Argument 1 is the status SelectArg; argument 0 is the dia in the subquery.
		horarioQuebradoPorDiaAndStatusQuery.setArgumentHolderValue(1,status);
		List<Horario> horarios = query(horarioQuebradoPorDiaAndStatusQuery);
		List<Horario> quebrados = new ArrayList<Horario>();
		for(Horario horario : horarios){
			if(horario.intervalo.isNormal()){
				continue;
			}
			quebrados.add(horario);
			if(status == true){//Se procurando um horário quebrado habilitado, então já retorna ao encontrar apenas um único.
				break;
			}
		}
		return quebrados;
	}
	
	/**
	 * Selects horarios whose id is IN (SELECT horario_id FROM dia WHERE dia = ?), joined with
	 * intervalo. Whether a horario is broken is decided by the callers.
	 */
	private PreparedQuery<Horario> makeHorarioQuebradoPorDiaQuery() throws SQLException {
		QueryBuilder<Dia,Integer> diaQb = getDiaDao().queryBuilder();
		diaQb.selectColumns("horario_id");
		SelectArg diaSelectArg = new SelectArg();
		diaQb.where().eq("dia",diaSelectArg);
		QueryBuilder<Intervalo,Integer> intervaloQb = getIntervaloDao().queryBuilder();
		intervaloQb.selectColumns("hora_inicial","hora_final");
		QueryBuilder<Horario,Integer> horarioQb = queryBuilder();
		horarioQb.where().in("id",diaQb);
		horarioQb.join(intervaloQb);
		return horarioQb.prepare();
	}
	
	/**
	 * Same as makeHorarioQuebradoPorDiaQuery, plus status = ? as the second argument.
	 */
	private PreparedQuery<Horario> makeHorarioQuebradoPorDiaAndStatusQuery() throws SQLException {
		QueryBuilder<Dia,Integer> diaQb = getDiaDao().queryBuilder();
		diaQb.selectColumns("horario_id");
		SelectArg diaSelectArg = new SelectArg();
		diaQb.where().eq("dia",diaSelectArg);
		QueryBuilder<Intervalo,Integer> intervaloQb = getIntervaloDao().queryBuilder();
		intervaloQb.selectColumns("hora_inicial","hora_final");
		QueryBuilder<Horario,Integer> horarioQb = queryBuilder();
		SelectArg statusSelectArg = new SelectArg();
		horarioQb.where().in("id",diaQb).and().eq("status",statusSelectArg);
		horarioQb.join(intervaloQb);
		return horarioQb.prepare();
	}
	
	/*Retorna horários normais habilitados.*/
	private List<Horario> getHorariosNormaisHabilitadosApartir(int dia,Date apartir_de) throws SQLException {
		String select = queryJoinWithIntervalo();
		String where_dia = whereHasDia(dia);
		String where_normal = whereInterevaloNormal();
		String hora = "'" + Intervalo.getHoraFrom(apartir_de) + "'";
		GenericRawResults<Horario> resultados = queryRaw(select + " WHERE status = 1 AND " + where_dia + " AND " + where_normal + " AND intervalo.hora_final > " + hora,getRawRowMapper());
		return resultados.getResults();
	}
	
	@Override
	public List<Horario> getHorariosWithDataTerminoLEDataAtual() {
		List<Horario> results;
		try {
			GenericRawResults<Horario> resultados = queryRaw(queryJoinWithIntervalo() + " WHERE horario.data_termino <= CURRENT_TIMESTAMP",getRawRowMapper());
			results = resultados.getResults();
		} catch (SQLException e) {
			e.printStackTrace();
			results = new ArrayList<Horario>();
		}
		return results;
	}
	
	/**
	 * Returns enabled horarios of any interval type on the given day whose hora_inicial is <=
	 * hora.
	 */
	public List<Horario> getHorariosHabilitadosAte(int dia,Date hora) throws SQLException{
		if (horariosHabilitadosAteQuery == null) {
			horariosHabilitadosAteQuery = makeHorariosHabilitadosAteQuery();
		}
		horariosHabilitadosAteQuery.setArgumentHolderValue(0,dia);
		horariosHabilitadosAteQuery.setArgumentHolderValue(1,hora);
		return query(horariosHabilitadosAteQuery);
	}
	
	/**
	 * Argument 0 is the dia SelectArg in the subquery and argument 1 is the hora_inicial bound on
	 * the joined intervalo; status is a fixed true.
	 */
	private PreparedQuery<Horario> makeHorariosHabilitadosAteQuery() throws SQLException {
		QueryBuilder<Dia,Integer> diaQb = getDiaDao().queryBuilder();
		diaQb.selectColumns("horario_id");
		SelectArg diaSelectArg = new SelectArg();
		diaQb.where().eq("dia",diaSelectArg);
		QueryBuilder<Intervalo,Integer> intervaloQb = getIntervaloDao().queryBuilder();
		SelectArg horaSelectArg = new SelectArg();
		intervaloQb.where().le("hora_inicial",horaSelectArg);
		QueryBuilder<Horario,Integer> horarioQb = queryBuilder();
		horarioQb.join(intervaloQb);
		horarioQb.where().in("id",diaQb).and().eq("status",true);
		return horarioQb.prepare();
	}
	

	/**
	 * Returns every horario, enabled or not. Name order sorts by nome and then hora_inicial; any
	 * other organizar_por sorts by hora_inicial and then nome.
	 */
	private List<Horario> getHorarios(int organizar_por) throws SQLException{
		String order_by = "";
		StringBuilder sb = new StringBuilder();
		if(organizar_por == Constantes.ORG_POR_NOME){ //Organizar por nome.
			sb.append("horario");
			sb.append(".");
			sb.append("nome");
			sb.append(" ASC,  ");
			sb.append("intervalo");
			sb.append(".");
			sb.append("hora_inicial");
			sb.append(" ASC");
			order_by = sb.toString();
		}else{
			sb.append("intervalo");
			sb.append(".");
			sb.append("hora_inicial");
			sb.append(" ASC,  ");
			sb.append("horario");
			sb.append(".");
			sb.append("nome");
			sb.append(" ASC");
			order_by = sb.toString();
		}
		GenericRawResults<Horario> resultados = queryRaw(queryJoinWithIntervalo() + " ORDER BY " + order_by,getRawRowMapper());
		return resultados.getResults();
	}
	
	/*Dado dois horários, o primeiro(h_existente) é um horário já existente da lista e o segundo(h) é o horário fornecido para comparação com o primeiro. Se ocorrer um conflito, então é retornado 'true', caso contrário, é retornado 'false'.*/
	private static boolean isConflito(Horario h,Horario h_existente){
		long h_ini = h.intervalo.getHoraInicial();
		long h_fin = h.intervalo.getHoraFinal();

		long h_exi_ini = h_existente.intervalo.getHoraInicial(); //Horário de início de um horário salvo no banco de dados.
		long h_exi_fin = h_existente.intervalo.getHoraFinal(); //Horário de término de um horário salvo no banco de dados.

		if (((h_ini >= h_exi_ini) && (h_ini < h_exi_fin)) || ((h_fin > h_exi_ini) && (h_fin < h_exi_fin)) || ((h_exi_ini > h_ini) && (h_exi_fin <= h_fin))){ //Condições para haver conflito de horários.
			return true;
		}else{
			return false;
		}
	}

	/*Cadastra um horário com seu intervalo, dias, grupos e lugares e agenda o seu alarme se estiver habilitado.*/
	private void inserirHorario(Context contexto,Horario horario,TreeSet<Grupo> grupos,TreeSet<Lugar> lugares) throws SQLException {
		SharedPreferences pref = Util.getPrivateSharedPreference(contexto);
		AlarmManager am = (AlarmManager)contexto.getSystemService(Context.ALARM_SERVICE);
		
		getIntervaloDao().create(horario.intervalo); //Salva o intervalo do horário.
		horario.alarm = gerarNumAlarm();
		create(horario);
		for(Dia dia : horario.getDias()){
			getDiaDao().create(new Dia(dia.dia,horario)); //Salva os dias do horário novo.
		}
		for(Grupo grupo : grupos){
			getHorarioGrupoDao().create(new HorarioGrupo(horario,grupo));
		}
		for(Lugar lugar : lugares){
			getHorarioLugarDao().create(new HorarioLugar(horario,lugar));
		}
		if(horario.status == true){
			UtilAlarm.cadastrarAlarm(contexto,pref,am,horario);
			if(horario.isCorrente() == true){
				UtilAlarm.ativarSilentMode(contexto,horario,true);
			}
		}
	}
	
	/*Gera o número interno de um alarm: o primeiro múltiplo de 2 que não coincide com os alarms salvos no banco de dados, lidos em ordem crescente.*/
	private int gerarNumAlarm(){
		int value = 0;
		try {
			List<Horario> horarios = queryBuilder().orderBy("alarm", true).query();
			for(Horario horario : horarios){
				if(horario.alarm != value){
					return value;
				}else{
					value = value + 2;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/*Cancela o alarme do horário correspondente se for do dia de hoje e o modo silencioso rápido não estiver ativado.*/
	private void cancelarAlarm(Context contexto,SharedPreferences pref,AlarmManager am,Horario horario) throws SQLException{
		// Nothing is cancelled when the QUICK_SILENT preference is on or the horario does not
		// include today.
		if((pref.getBoolean("QUICK_SILENT",false) == false) && (horario.hasDiaAtual() == true)){
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND,0);
			c.set(Calendar.MILLISECOND,0);
			
			long h_atu = c.getTimeInMillis();
			long h_ini = horario.intervalo.getHoraInicial();
			long h_fin = horario.intervalo.getHoraFinal();
			// The end alarm is only cancelled for a horario whose end is after its start and after
			// now; a start alarm is only cancelled if it is still in the future.
			if(h_fin > h_ini){
				if(h_fin > h_atu){
					am.cancel(UtilAlarm.getPendingIntent(contexto,horario.alarm + 1,Constantes.SILENT_MODE_NO,horario));
				}
			}
			if(h_ini > h_atu){
				am.cancel(UtilAlarm.getPendingIntent(contexto,horario.alarm,Constantes.SILENT_MODE_YES,horario));
			}
		}
	}
	
	/*Ativa ou desativa o modo silencioso do celular conforme os horários correntes antigos e novos.*/
	private void necessarioToast(Context contexto,List<Horario> antigos,List<Horario> novos) throws SQLException {
		Horario cor_ant = getCorrente(antigos); //'corrente_anterior'
		Horario cor_nov = getCorrente(novos); //'corrente_novo'
		if(cor_ant != null){
			cor_ant = queryForId(cor_ant.id);
		}
		if(cor_nov != null){
			cor_nov = queryForId(cor_nov.id);
		}
		if((cor_ant != null) && (cor_nov == null)){ //Se apenas o horário anterior for corrente.
			if(cor_ant.status == true){
				UtilAlarm.desativarSilentMode(contexto,cor_ant);
			}
		}else if((cor_ant == null) && (cor_nov != null)){ //Se apenas o horário novo for corrente.
			if(cor_nov.status == true){
				UtilAlarm.ativarSilentMode(contexto,cor_nov,true);
			}
		}else if((cor_ant != null) && (cor_nov != null)){ //Se os dois horários forem correntes.
			if((cor_ant.status == true) && (cor_nov.status == true)){
				UtilAlarm.ativarSilentMode(contexto,cor_nov,false);
			}else if((cor_ant.status == true) && (cor_nov.status == false)){ //Se o horário anterior habilitado e o horário novo desabilitado.
				UtilAlarm.desativarSilentMode(contexto,cor_nov);
			}else if((cor_ant.status == false) && (cor_nov.status == true)){ //Se o horário anterior desabilitado e o horário novo habilitado.
				UtilAlarm.ativarSilentMode(contexto,cor_nov,true);
			}else if((cor_ant.status == false) && (cor_nov.status == false)){ //Se os dois horários estiverem desabilitados.
				UtilAlarm.desativarSilentMode(contexto,cor_nov);
			}
		}
	}

	/**
	 * The generic return of DaoManager.createDao is assigned to DiaDaoImp, so the DAO created for
	 * Dia must be of that class.
	 */
	private DiaDaoImp getDiaDao() throws SQLException {
		if(diaDao == null){
			diaDao = DaoManager.createDao(connectionSource,Dia.class);
		}
		return diaDao;
	}
	
	private Dao<Intervalo,Integer> getIntervaloDao() throws SQLException {
		if(intervaloDao == null){
			intervaloDao = DaoManager.createDao(connectionSource,Intervalo.class);
		}
		return intervaloDao;
	}
	
	/**
	 * As with getDiaDao, the DAO created for HorarioGrupo must be a HorarioGrupoDaoImp.
	 */
	private HorarioGrupoDaoImp getHorarioGrupoDao() throws SQLException {
		if(horarioGrupoDao == null){
			horarioGrupoDao = DaoManager.createDao(connectionSource,HorarioGrupo.class);
		}
		return horarioGrupoDao;
	}
	
	/**
	 * As with getDiaDao, the DAO created for HorarioLugar must be a HorarioLugarDaoImp.
	 */
	private HorarioLugarDaoImp getHorarioLugarDao() throws SQLException {
		if(horarioLugarDao == null){
			horarioLugarDao = DaoManager.createDao(connectionSource,HorarioLugar.class);
		}
		return horarioLugarDao;
	}
	
	/*O horário corrente excluído ou desabilitado deixa de silenciar.*/
	private void sairDoSilentModeSeCorrente(Context contexto,List<Horario> horarios){
		Horario corrente = getCorrente(horarios);
		if(corrente != null) UtilAlarm.desativarSilentMode(contexto,corrente);
	}
	
	/*Retorna o primeiro horário corrente da lista, ou null se não houver.*/
	private Horario getCorrente(List<Horario> horarios){
		for(Horario horario : horarios){
			if(horario.isCorrente()){
				return horario;
			}
		}
		return null;
	}
	
	/**
	 * Only horario's own columns are selected, so getRawRowMapper can map each row to a Horario.
	 * Callers append WHERE or ORDER BY clauses.
	 */
	public static String queryJoinWithIntervalo(){ 
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("horario");
		sb.append(".*");
		sb.append(" FROM ");
		sb.append("horario");
		sb.append(" INNER JOIN ");
		sb.append("intervalo");
		sb.append(" ON ");
		sb.append("horario");
		sb.append(".");
		sb.append("intervalo_id");
		sb.append(" = ");
		sb.append("intervalo");
		sb.append(".");
		sb.append("id");
		return sb.toString();
	}
	
	/**
	 * In SQL, a normal interval has its start strictly before its end, so equal start and end
	 * counts as broken.
	 */
	private String whereInterevaloNormal(){
		StringBuilder sb = new StringBuilder();
		sb.append("intervalo");
		sb.append(".");
		sb.append("hora_inicial");
		sb.append(" < ");
		sb.append("intervalo");
		sb.append(".");
		sb.append("hora_final");
		return sb.toString();
	}
	
	/**
	 * dia is an int, so the concatenation can only insert digits.
	 */
	public static String whereHasDia(int dia){ //Tabela Horário e Dia 
		return " horario.id IN ( SELECT horario_id FROM dia WHERE dia = " + dia + ")";
	}
	
	/*Se o horário a ser salvo está parado durante a chamada deste método, descarta de parar ao final desse horário.*/
	private void setPrefDismiss(Context context,List<Horario> horarios){
		// DISMISS_SCHEDULE_ID holds the id of the horario that is paused; -1 means none, and it is
		// also the default when unset.
		SharedPreferences private_pref = Util.getPrivateSharedPreference(context);
		for(Horario horario : horarios){
			if(private_pref.getInt("DISMISS_SCHEDULE_ID",-1) == horario.id){
				Util.setPrefDismiss(context,-1);
				break;
			}
		}
	}
}

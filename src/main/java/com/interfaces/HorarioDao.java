/*
 * Declares the persistence contract for Horario records on top of ORMLite's generic Dao keyed by
 * Integer ids. Most operations take an Android Context; inserts and alterations take sorted sets
 * of Grupo and Lugar to attach, and the two list queries return a HorarioAdapter instead of raw
 * rows.
 */
package com.interfaces;

import android.content.Context;
import android.widget.ListView;

import com.meldeto.HorarioAdapter;
import com.dradedex.Grupo;
import com.dradedex.Horario;
import com.dradedex.Lugar;
import com.zalnevan.HorarioPorDiaListFragment;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.TreeSet;

public interface HorarioDao extends Dao<Horario, Integer> {

	/**
	 * Takes the day and the two int options visualizar_por and organizar_por along with the
	 * fragment that shows the list; getHorariosPorHorario takes a ListView in the fragment's
	 * place.
	 */
	HorarioAdapter getHorariosPorDia(Context context, HorarioPorDiaListFragment fragment, int dia, int visualizar_por, int organizar_por);

	HorarioAdapter getHorariosPorHorario(Context context, ListView syncListView, int visualizar_por, int organizar_por);

	TreeSet<Horario> inserir(Context context, Horario horario, TreeSet<Grupo> grupos, TreeSet<Lugar> lugares);

	List<Horario> getHorariosWithDataTerminoLEDataAtual();

	TreeSet<Horario> alterar(Context context, Horario horarioAntigo, Horario horarioNovo, TreeSet<Grupo> mGrupoListSelected, TreeSet<Lugar> mLugarListSelected);
	
	/**
	 * Each ResolverDesabilitar and ResolverExcluir method pairs the arguments of inserir,
	 * habilitar or alterar with listHorariosConflitantes, and returns nothing, unlike those three.
	 */
	void inserirResolverDesabilitar(Context context, Horario novoHorario, List<Horario> listHorariosConflitantes, TreeSet<Grupo> mGrupoListSelected, TreeSet<Lugar> mLugarListSelected);
	
	void habilitarResolverDesabilitar(Context context, List<Horario> listHorariosConflitantes, List<Horario> listHorariosHabilitar);
	
	void alterarResolverDesabilitar(Context context, List<Horario> listHorariosConflitantes, Horario horarioAntigo, Horario horarioNovo, TreeSet<Grupo> mGrupoListSelected, TreeSet<Lugar> mLugarListSelected);

	void inserirResolverExcluir(Context context, Horario novoHorario, List<Horario> listHorariosConflitantes, TreeSet<Grupo> mGrupoListSelected, TreeSet<Lugar> mLugarListSelected);
	
	void habilitarResolverExcluir(Context context, List<Horario> listHorariosConflitantes, List<Horario> listHorariosHabilitar);
	
	void alterarResolverExcluir(Context context, List<Horario> listHorariosConflitantes, Horario horarioAntigo, Horario horarioNovo, TreeSet<Grupo> mGrupoListSelected, TreeSet<Lugar> mLugarListSelected);

	void deletar(Context context, List<Horario> listHorariosSelected);

	TreeSet<Horario> habilitar(Context context, List<Horario> listHorariosSelected);

	void desabilitar(Context context, List<Horario> listHorariosSelected);

	/**
	 * The only method here that declares SQLException; the others expose no checked database error
	 * to callers.
	 */
	void recadastrarAlarms(Context context) throws SQLException;

	Horario hasHorarioCorrente(Context context);

	void cadastrarAlarmsDoDia(Context context, int tipo);
	
}

/*
 * Deletes groups together with their dependent rows inside transactions. For one group, deletar
 * removes its contact links, then its schedule rows, then the group itself; the list overload
 * calls that method for each group inside an outer transaction, so one failure rolls back the
 * whole batch. The link and schedule DAOs are created on first use from the same connection source
 * and cached.
 */
package com.belnenex;

import com.dradedex.Grupo;
import com.dradedex.GrupoContato;
import com.dradedex.HorarioGrupo;
import com.interfaces.GrupoDao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class GrupoDaoImp extends BaseDaoImpl<Grupo, Integer> implements
		GrupoDao {
	
	private GrupoContatoDaoImp grupoContatoDao = null;
	private HorarioGrupoDaoImp horarioGrupoDao = null;

	public GrupoDaoImp(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Grupo.class);
	}

	@Override
	public int deletar(final Grupo grupo) throws SQLException {
		// Dependent rows go first and the group row last, all in one transaction, so no link or
		// schedule is left pointing at a deleted group.
		int num = TransactionManager.callInTransaction(connectionSource,
		        new Callable<Integer>() {
		         @Override
		         public Integer call() throws Exception {
		        	 //Deleto o relacionamento Grupo-Contato
		        	 getGrupContatoDao().deletePorGrupo(grupo);
		        	 //Deleto o horário 
		        	 getHorarioGrupoDao().deletePorGrupo(grupo);
		        	 //Deleto o grupo
		             return delete(grupo);
		         }
		     });
		return num;
	}

	@Override
	public int deletar(final List<Grupo> grupos) throws SQLException {
		int num = TransactionManager.callInTransaction(connectionSource,
		        new Callable<Integer>() {
		         @Override
		         public Integer call() throws Exception {
		        	 int num_rows = 0;
		            for(Grupo grupo: grupos){
		            	// The sum counts only group rows, as returned by delete(grupo); link and
		            	// schedule rows are not counted, and an empty list returns 0.
		            	num_rows += deletar(grupo);
		            }
		            return num_rows;
		         }
		     });
		return num;
	}
	
	private GrupoContatoDaoImp getGrupContatoDao() throws SQLException {
		if(grupoContatoDao == null){
			grupoContatoDao = DaoManager.createDao(connectionSource, GrupoContato.class);
		}
		return grupoContatoDao;
	}

	private HorarioGrupoDaoImp getHorarioGrupoDao() throws SQLException {
		if (horarioGrupoDao == null) {
			horarioGrupoDao = DaoManager.createDao(connectionSource,
					HorarioGrupo.class);
		}
		return horarioGrupoDao;
	}
	

}

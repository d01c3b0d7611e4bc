/*
 * Keeps the link table between Horario and Lugar. It deletes links by horario or by lugar,
 * replaces a horario's set of places, lists the Lugar rows linked to a horario and counts that
 * horario's links. Each statement is prepared on first use, cached in a field with one SelectArg,
 * and rebound at index 0 on every call. The Lugar DAO is also fetched on first use.
 */
package com.belnenex;

import com.dradedex.Horario;
import com.dradedex.HorarioLugar;
import com.dradedex.Lugar;
import com.interfaces.HorarioLugarDao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.TreeSet;

public class HorarioLugarDaoImp extends BaseDaoImpl<HorarioLugar, Integer> implements HorarioLugarDao {

	private LugarDaoImp lugarDao = null;

	private PreparedDelete<HorarioLugar> deletePorHorarioQuery = null;
	private PreparedDelete<HorarioLugar> deletePorLugarQuery = null;

	private PreparedQuery<Lugar> lugaresPorHorarioQuery = null;
	private PreparedQuery<HorarioLugar> numLugaresPorHorarioQuery = null;


	public HorarioLugarDaoImp(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, HorarioLugar.class);
	}

	/**
	 * Unlike the Grupo version, this drops the count of deleted rows.
	 */
	@Override
	public void deletePorHorario(Horario horario) throws SQLException {
		if (deletePorHorarioQuery == null)
			deletePorHorarioQuery = makeDeletePorHorarioQuery();
		
		deletePorHorarioQuery.setArgumentHolderValue(0, horario);
		delete(deletePorHorarioQuery);
	}
	
	private PreparedDelete<HorarioLugar> makeDeletePorHorarioQuery() throws SQLException {
		DeleteBuilder<HorarioLugar, Integer> horarioLugarDb = deleteBuilder();
		SelectArg horarioSelectArg = new SelectArg();
		horarioLugarDb.where().eq("horario_id", horarioSelectArg);

		return horarioLugarDb.prepare();
	}

	@Override
	public void deletePorLugar(Lugar lugar) throws SQLException {
		if (deletePorLugarQuery == null)
			deletePorLugarQuery = makeDeletePorLugarQuery();
		
		deletePorLugarQuery.setArgumentHolderValue(0, lugar);
		delete(deletePorLugarQuery);
	}
	
	private PreparedDelete<HorarioLugar> makeDeletePorLugarQuery() throws SQLException {
		DeleteBuilder<HorarioLugar, Integer> horarioLugarDb = deleteBuilder();
		SelectArg lugarSelectArg = new SelectArg();
		horarioLugarDb.where().eq("lugar_id", lugarSelectArg);

		return horarioLugarDb.prepare();
	}

	/**
	 * Works the same way as for groups. Each stored lugar found in the set is kept and taken out
	 * of it, each one not found is deleted, and the rest of the set becomes new links. The given
	 * set is left holding only the added places. Matching uses the TreeSet's ordering of Lugar.
	 */
	@Override
	public void alterarPorHorario(Horario horario, TreeSet<Lugar> lugares) throws SQLException {
		List<HorarioLugar> existentes =
				queryBuilder().where().eq("horario_id", horario).query();

		for (HorarioLugar horarioLugar : existentes) {
			// lugar não existe mais
			if (!lugares.remove(horarioLugar.lugar)) {
				delete(horarioLugar);
			}
		}

		for (Lugar lugar : lugares) {
			create(new HorarioLugar(horario, lugar));
		}
	}

	@Override
	public List<Lugar> lookupLugaresPorHorario(Horario horario) throws SQLException{
		if (lugaresPorHorarioQuery == null) {
			lugaresPorHorarioQuery = makeLugaresPorHorarioQuery();
		}

		lugaresPorHorarioQuery.setArgumentHolderValue(0, horario);
		List<Lugar> lugares = getLugarDao().query(lugaresPorHorarioQuery);
		return  lugares;
	}
	
	/**
	 * Selects the Lugar rows whose id is in the lugar_id column of this horario's links; the one
	 * SelectArg is index 0.
	 */
	private PreparedQuery<Lugar> makeLugaresPorHorarioQuery() throws SQLException{
		QueryBuilder<HorarioLugar, Integer> horarioLugarQb = queryBuilder();
		horarioLugarQb.selectColumns("lugar_id");
		SelectArg horarioSelectArg = new SelectArg();
		horarioLugarQb.where().eq("horario_id", horarioSelectArg);

		QueryBuilder<Lugar, Integer> lugarQb = getLugarDao().queryBuilder();
		lugarQb.where().in("id", horarioLugarQb);
		return lugarQb.prepare();
	}

	/**
	 * Runs the cached count query. On SQLException the trace is printed and zero is returned, the
	 * same result as for a horario with no places.
	 */
	@Override
	public long getNumLugaresPorHorario(Horario horario) {
		long countOf;
		try {
			if (numLugaresPorHorarioQuery == null) {
				numLugaresPorHorarioQuery = makeNumLugaresPorHorarioQuery();
			}
			numLugaresPorHorarioQuery.setArgumentHolderValue(0, horario);
			countOf = countOf(numLugaresPorHorarioQuery);
		} catch (SQLException e) {
			e.printStackTrace();
			countOf = 0;
		}
		return countOf;
	}
	
	/**
	 * setCountOf lets the prepared query be used with countOf, which returns a single number
	 * instead of HorarioLugar rows.
	 */
	private PreparedQuery<HorarioLugar> makeNumLugaresPorHorarioQuery() throws SQLException{
		QueryBuilder<HorarioLugar, Integer> horarioLugarQb = queryBuilder();
		horarioLugarQb.setCountOf(true);
		horarioLugarQb.selectColumns("lugar_id");
		SelectArg horarioSelectArg = new SelectArg();
		horarioLugarQb.where().eq("horario_id", horarioSelectArg);

		return horarioLugarQb.prepare();
	}

	/**
	 * Created on first call and reused after that; the DAO that DaoManager makes for Lugar has to
	 * be a LugarDaoImp for this assignment to succeed.
	 */
	private LugarDaoImp getLugarDao() throws SQLException {
		if (lugarDao == null) {
			lugarDao = DaoManager.createDao(connectionSource, Lugar.class);
		}
		return lugarDao;
	}

}

/*
 * DAO for Lugar whose batch delete removes each place's HorarioLugar links before the place
 * itself, all inside one transaction.
 */
package com.belnenex;

import com.dradedex.HorarioLugar;
import com.dradedex.Lugar;
import com.interfaces.LugarDao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class LugarDaoImp extends BaseDaoImpl<Lugar, Integer> implements LugarDao {

	private HorarioLugarDaoImp horarioLugarDao = null;


	public LugarDaoImp(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Lugar.class);
	}
	

	/**
	 * Links are deleted first, so no HorarioLugar row points at a deleted lugar. If any delete
	 * throws, callInTransaction rolls back the whole batch. An empty list does nothing.
	 */
	@Override
	public void deletarLugares(final List<Lugar> lugares) throws SQLException {
		// deleta em cascada

		TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
			@Override
			public Void call() throws Exception {

			for (Lugar lugar : lugares) {
			getHorarioLugarDao().deletePorLugar(lugar);
			delete(lugar);
			}
			return null;
			}
		});
	}

	/**
	 * Created from the same connection source on first call and kept for later calls.
	 */
	private HorarioLugarDaoImp getHorarioLugarDao() throws SQLException {
		if (horarioLugarDao == null) {
			horarioLugarDao = DaoManager.createDao(connectionSource, HorarioLugar.class);
		}
		return horarioLugarDao;
	}
	


}

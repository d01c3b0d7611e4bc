/*
 * Reads the schedules (Horario rows) filtered by a given day through a raw SQL query. The query
 * text comes from HorarioDaoImp's join-with-intervalo and day-filter helpers; this class adds an
 * ORDER BY chosen by organizar_por and maps rows back with the Horario DAO's raw row mapper, which
 * is created on first use and cached.
 */
package com.belnenex;

import com.dradedex.Dia;
import com.dradedex.Horario;
import com.dradedex.Intervalo;
import com.interfaces.DiaDao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.utils.Constantes;

import java.sql.SQLException;
import java.util.List;

public class DiaDaoImp
extends
		BaseDaoImpl<Dia, Integer>
		implements
		DiaDao {

	private HorarioDaoImp horarioDao;

	public DiaDaoImp(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Dia.class);
	}

	@Override
	public List<Horario> lookupHorariosPorDia(int dia, int organizar_por) throws SQLException {
		StringBuilder sb = new StringBuilder();
		String order_by;
		// 1: ordena primeiro pelo nome do horário; senão, pela hora inicial
		if(organizar_por == Constantes.ORG_POR_NOME){
			sb.append("horario");
			sb.append(".");
			sb.append("nome");
			sb.append(" ASC, " + " ");

			sb.append(Intervalo.INTERVALO_TABLE_NAME);
			sb.append(".");
			sb.append(Intervalo.HORA_INICIAL_FIELD_NAME);
			sb.append(" ASC");
			order_by = sb.toString();
		}else{
			sb.append(Intervalo.INTERVALO_TABLE_NAME);
			sb.append(".");
			sb.append(Intervalo.HORA_INICIAL_FIELD_NAME);
			sb.append(" ASC,  ");

			sb.append("horario");
			sb.append(".");
			sb.append("nome");
			sb.append(" ASC");
			order_by = sb.toString();
		}
		
		StringBuilder query_builder = new StringBuilder();
		query_builder.append(HorarioDaoImp.queryJoinWithIntervalo());
		query_builder.append(" WHERE ");
		query_builder.append(HorarioDaoImp.whereHasDia(dia));
		query_builder.append(" ORDER BY ");
		query_builder.append(order_by);
		String query = query_builder.toString();

		// queryRaw runs on this Dia DAO, but the rows are Horario rows, so the Horario DAO's
		// mapper builds the objects; hora_inicial is stored as zero-padded HH:mm text, so its
		// ascending sort is chronological.
		GenericRawResults<Horario> resultados = queryRaw(query,
				getHorarioDao().getRawRowMapper());
		return resultados.getResults();
	}

	private HorarioDaoImp getHorarioDao() throws SQLException {
		if(horarioDao == null){
			horarioDao = DaoManager.createDao(connectionSource, Horario.class);
		}
		return horarioDao;
	}

	
}

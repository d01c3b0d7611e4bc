package com.interfaces;

import com.dradedex.Horario;
import com.dradedex.HorarioLugar;
import com.dradedex.Lugar;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.TreeSet;

public interface HorarioLugarDao extends Dao<HorarioLugar, Integer> {

	// Retorna uma lista de lugares do horario passado
	public List<Lugar> lookupLugaresPorHorario(Horario horario)
			throws java.sql.SQLException;
	
	// Deleta as ocorrencias de um Lugar na tabela relacional
	public void deletePorLugar(Lugar l) throws java.sql.SQLException;
	
	// Deleta as ocorrencias de um Horario na tabela relacional
	public void deletePorHorario(Horario horario) throws java.sql.SQLException;

	public long getNumLugaresPorHorario(Horario horario);

	// Altera a localidade de um horario, alterando na tabela relacional
	public void alterarPorHorario(Horario horario, TreeSet<Lugar> listaLugares)
			throws java.sql.SQLException;
	
}

package com.interfaces;

import com.dradedex.Dia;
import com.dradedex.Horario;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public interface DiaDao extends Dao<Dia, Integer>{
	// Horarios de um dia da semana, organizados por hora (0) ou por nome (1)
	public List<Horario> lookupHorariosPorDia(int dia, int organizar_por) throws java.sql.SQLException;
}

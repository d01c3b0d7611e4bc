package com.interfaces;

import com.dradedex.Contato;
import com.dradedex.Grupo;
import com.dradedex.Horario;
import com.dradedex.HorarioGrupo;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.TreeSet;

public interface HorarioGrupoDao extends Dao<HorarioGrupo, Integer> {

	// Retorna uma lista de contatos do horario passado
	public List<Contato> lookupContatosPorHorario(Horario horario)
			throws java.sql.SQLException;

	// Retorna uma lista de grupos do horario passado
	public List<Grupo> lookupGruposPorHorario(Horario horario)
			throws java.sql.SQLException;

	// Retorna o numero de contatos do horario passado por parametro
	public long getNumContatosPorHorario(Horario horario);

	// Deleta as ocorrencias de um Horario na tabela relacional
	public int deletePorHorario(Horario horario) throws java.sql.SQLException;

	// Deleta as ocorrencias de um Grupo na tabela relacional
	public int deletePorGrupo(Grupo g) throws java.sql.SQLException;
	
	public void alterarPorHorario(Horario horario, TreeSet<Grupo> listaGrupos) throws java.sql.SQLException;
}

package com.interfaces;

import com.dradedex.Grupo;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public interface GrupoDao extends Dao<Grupo, Integer>{
	// Retorna a quantidade de itens deletados
	public int deletar(List<Grupo> g) throws java.sql.SQLException;
	// Deleta um unico grupo
	public int deletar(Grupo g) throws java.sql.SQLException;
}

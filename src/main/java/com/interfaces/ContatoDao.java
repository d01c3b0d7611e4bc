package com.interfaces;

import com.dradedex.Contato;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public interface ContatoDao extends Dao<Contato, Integer>{
	
	/* Métodos que poderão ser invocados */
	public List<Contato> queryForAllOrderByName() throws java.sql.SQLException;
	// Deleta um Contato especifico
	public int deletar(Contato c) throws java.sql.SQLException;
	
}

/*
 * Extends ORMLite's Dao for Lugar records, keyed by Integer, with a bulk delete.
 */
package com.interfaces;

import com.dradedex.Lugar;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public interface LugarDao extends Dao<Lugar, Integer> {
	
	public void deletarLugares(List<Lugar> listLugar) throws java.sql.SQLException;
	
}

/*
 * Join row that links a Horario to a Lugar through the non-null horario_id and lugar_id columns.
 */
package com.dradedex;

import com.belnenex.HorarioLugarDaoImp;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "horario_lugar", daoClass = HorarioLugarDaoImp.class)
public class HorarioLugar implements Serializable
{
	private static final long serialVersionUID = 6774201819758627874L;
	public static final String HORARIO_ID_FIELD_NAME = "horario_id";
	public static final String LUGAR_ID_FIELD_NAME = "lugar_id";
	
	@DatabaseField(generatedId = true)
	public int id;
	/**
	 * Together with lugar, uniqueCombo allows only one row for each schedule and place pair.
	 */
	@DatabaseField(foreign = true, uniqueCombo = true, columnName = HORARIO_ID_FIELD_NAME, canBeNull = false)
	public Horario horario;
	@DatabaseField(foreign = true, uniqueCombo = true, columnName = LUGAR_ID_FIELD_NAME, canBeNull = false)
	public Lugar lugar;
		
	public HorarioLugar()
	{
		
	}
	
	/**
	 * Only the ids of both objects are written to the row.
	 */
	public HorarioLugar(final Horario horario, final Lugar lugar)
	{
		this.horario = horario;
		this.lugar = lugar;
	}
}

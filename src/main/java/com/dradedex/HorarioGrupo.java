/*
 * Join row that links a Horario to a Grupo through the non-null horario_id and grupo_id columns.
 */
package com.dradedex;

import com.belnenex.HorarioGrupoDaoImp;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "horario_grupo", daoClass = HorarioGrupoDaoImp.class)
public class HorarioGrupo implements Serializable
{
	private static final long serialVersionUID = -2776964757559616023L;
	public static final String HORARIO_ID_FIELD_NAME = "horario_id";
	public static final String GRUPO_ID_FIELD_NAME = "grupo_id";
	
	
	@DatabaseField(generatedId = true)
	public int id;
	/**
	 * Together with grupo, uniqueCombo allows only one row for each schedule and group pair.
	 */
	@DatabaseField(foreign = true, uniqueCombo = true, columnName = HORARIO_ID_FIELD_NAME, canBeNull = false)
	public Horario horario;
	@DatabaseField(foreign = true, uniqueCombo = true, columnName = GRUPO_ID_FIELD_NAME, canBeNull = false)
	public Grupo grupo;
		
	public HorarioGrupo()
	{
		
	}
	
	/**
	 * Only the ids of both objects are written to the row.
	 */
	public HorarioGrupo(final Horario horario, final Grupo grupo)
	{
		this.horario = horario;
		this.grupo = grupo;
	}
}

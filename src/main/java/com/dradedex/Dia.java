/*
 * Maps one weekday entry of a Horario as an int day number plus a foreign horario_id column, and
 * Horario's eager dias collection is loaded through that column.
 */
package com.dradedex;

import com.belnenex.DiaDaoImp;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = Dia.DIA_TABLE_NAME, daoClass = DiaDaoImp.class)
public class Dia implements Serializable
{
	private static final long serialVersionUID = -7268441647807242459L;
	public static final String HORARIO_ID_FIELD_NAME = "horario_id";	
	public static final String DIA_FIELD_NAME = "dia";
	public static final String DIA_TABLE_NAME = "dia";
	
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField(canBeNull = false)
	public int dia;
	/**
	 * Only the parent's id is stored, and on read only that id is filled in unless the object is
	 * refreshed.
	 */
	@DatabaseField(foreign = true, columnName = HORARIO_ID_FIELD_NAME)
	public Horario horario;
	
	public Dia()
	{		
		
	}
	
	public Dia(final int dia)
	{		
		this.dia = dia;
	}
	
	public Dia(final int dia, final Horario horario)
	{		
		this.dia = dia;	
		this.horario = horario;
	}
}

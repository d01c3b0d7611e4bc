/*
 * Join row that links one Grupo to one Contato, each stored as a non-null foreign id column, so a
 * contact can belong to many groups and a group can hold many contacts.
 */
package com.dradedex;

import com.belnenex.GrupoContatoDaoImp;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = GrupoContato.GRUPO_CONTATO_TABLE_NAME, daoClass = GrupoContatoDaoImp.class)
public class GrupoContato implements Serializable
{
	private static final long serialVersionUID = -2240299305845786550L;
	public static final String CONTATO_ID_FIELD_NAME = "contato_id";
	public static final String GRUPO_CONTATO_TABLE_NAME = "grupo_contato";
	public static final String GRUPO_ID_FIELD_NAME = "grupo_id";	
	
	@DatabaseField(generatedId = true)
	public int id;
	/**
	 * uniqueCombo on both foreign columns lets each group and contact pair appear only once, and
	 * the database rejects a duplicate insert.
	 */
	@DatabaseField(foreign = true, uniqueCombo = true, columnName = GRUPO_ID_FIELD_NAME, canBeNull = false)
	public Grupo grupo;
	@DatabaseField(foreign = true, uniqueCombo = true, columnName = CONTATO_ID_FIELD_NAME, canBeNull = false)
	public Contato contato;
	
	public GrupoContato()
	{
		
	}
	
	/**
	 * Only the ids of the two objects are written, so both need their ids set.
	 */
	public GrupoContato(final Grupo grupo, final Contato contato)
	{		
		this.grupo = grupo;
		this.contato = contato;
	}
}

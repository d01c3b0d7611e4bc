/*
 * Maps a named group with a generated id and a unique name of up to 60 characters. toString shows
 * the name, while equality and ordering use only the id.
 */
package com.dradedex;

import com.belnenex.GrupoDaoImp;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "grupo", daoClass = GrupoDaoImp.class)
public class Grupo implements Serializable, Comparable<Grupo> {
	private static final long serialVersionUID = 5977307686760209384L;
	public static final String NOME_FIELD_NAME = "nome";
	public static final String ID_FIELD_NAME = "id";

	@DatabaseField(generatedId = true, columnName = ID_FIELD_NAME)
	public int id;
	/**
	 * unique = true makes the database reject a second group with the same name.
	 */
	@DatabaseField(columnName = NOME_FIELD_NAME, width = 60, canBeNull = false, unique = true)
	public String nome;

	public Grupo() {

	}
	
	public Grupo(final int id) {
		this.id = id;
	}

	public Grupo(final int id, final String nome) {
		this.nome = nome;
		this.id = id;
	}

	public Grupo(final String nome) {		
		this.nome = nome;
	}
	
	@Override
	public String toString() {
		return nome;
	}

	@Override
	public boolean equals(Object obj) {
		return id == ((Grupo) obj).id;
	}

	public int compareTo(Grupo obj) throws ClassCastException {
		// Orders by ascending id by subtraction, so ids 3 and 5 give -2.
		return id - obj.id;
	}
}

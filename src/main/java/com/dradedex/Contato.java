/*
 * Maps a contact row for ORMLite, with a generated id, a required name, phone text and lookup key,
 * and names its DAO class in the table annotation. Equality compares the id alone.
 */
package com.dradedex;

import com.belnenex.ContatoDaoImp;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "contato", daoClass = ContatoDaoImp.class)
public class Contato implements Serializable
{
	private static final long serialVersionUID = 3806296535588313583L;
	public static final String NOME_FIELD_NAME = "nome";
	public static final String ID_FIELD_NAME = "id";
	
	@DatabaseField(generatedId = true, columnName = ID_FIELD_NAME)
	public int id;
	@DatabaseField(columnName = NOME_FIELD_NAME, width = 80, canBeNull = false)
	public String nome;
	@DatabaseField(width = 300, canBeNull = false)	
	public String telefone;
	@DatabaseField(width = 50, canBeNull = false)
	public String lookup_key;
	
	public Contato()
	{
		
	}
	
	/**
	 * Sets only the key. The three text columns are declared non-null, so this object cannot be
	 * inserted as it stands.
	 */
	public Contato(final int id)
	{		
		this.id = id;
	}
	
	public Contato(final String lookup_key, final String nome, final String telefone)
	{		
		this.nome = nome;
		this.telefone = telefone;		
		this.lookup_key = lookup_key;
	}
	
	public Contato(final int id, final String lookup_key, final String nome, final String telefone)
	{
		// Delegates the text fields to the three-argument form, then sets id, which that form
		// leaves at 0.
		this(lookup_key, nome, telefone);
		
		this.id = id;
	}
	
	@Override
	public boolean equals(Object c)
	{ 
		return id == ((Contato) c).id;
	}
}

package com.interfaces;

import com.dradedex.Contato;
import com.dradedex.Grupo;
import com.dradedex.GrupoContato;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public interface GrupoContatoDao extends Dao<GrupoContato, Integer>{
		
	// Retorna uma lista de contatos do grupo passado
	public List<Contato> lookupContatosPorGrupo(Grupo group) throws java.sql.SQLException;
	
	// Retorna o numero de contatos do grupo passado por parametro
	public long getNumContatosPorGrupo(Grupo grupo);
	
	// Retorna o numero de contatos nos quais os grupos passados por parametro fazem parte
	public long getNumContatosPorGrupos(List<Grupo> grupos);
	
	// Insere na tabela relacional GrupoContato os dados de uma lista de contatos
	// associadas a um grupo novo ou não
	public Grupo inserir(Grupo g , List<Contato> listaContatos)
			throws java.sql.SQLException;
	
	// Deleta as ocorrencias de um Grupo na tabela relacional
	public int deletePorGrupo(Grupo g) throws java.sql.SQLException;
	
	// Deleta as ocorrencias de um Contato na tabela relacional
	public int deletePorContato(Contato c) throws java.sql.SQLException;
	
	// Altera os dados sobre determinado grupo
	public void alterar(Grupo g, List<Contato> c) throws java.sql.SQLException;
}

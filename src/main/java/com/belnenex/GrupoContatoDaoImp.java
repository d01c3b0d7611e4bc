package com.belnenex;

import com.dradedex.Contato;
import com.dradedex.Grupo;
import com.dradedex.GrupoContato;
import com.interfaces.GrupoContatoDao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class GrupoContatoDaoImp extends BaseDaoImpl<GrupoContato, Integer> implements GrupoContatoDao {
	private ContatoDaoImp contatoDao = null;
	private GrupoDaoImp grupoDao = null;
	/**
	 * Each prepared statement is built on first use and then reused. Every call only replaces its
	 * single argument at index 0.
	 */
	private PreparedQuery<Contato> contatosPorGrupoQuery = null;
	private PreparedDelete<GrupoContato> deletePorContatoQuery = null;
	private PreparedDelete<GrupoContato> deletePorGrupoQuery = null;
	private PreparedQuery<GrupoContato> numContatosPorGrupoQuery = null;

	public GrupoContatoDaoImp(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, GrupoContato.class);
	}

	/** Retorna a lista de contatos relacionados com 'grupo' em ordem alfabética */
	@Override
	public List<Contato> lookupContatosPorGrupo(Grupo grupo) throws SQLException {
		if(contatosPorGrupoQuery == null){
			contatosPorGrupoQuery = makeContatosPorGrupoQuery();
		}
		// Index 0 is the only SelectArg, the grupo_id in the sub-query.
		contatosPorGrupoQuery.setArgumentHolderValue(0, grupo);
		return getContatoDao().query(contatosPorGrupoQuery);
	}

	private PreparedQuery<Contato> makeContatosPorGrupoQuery() throws SQLException {
		// build our sub-query
		QueryBuilder<GrupoContato, Integer> grupoContatoQb = queryBuilder();
		// just select the column we need
		grupoContatoQb.selectColumns("contato_id");
		// you could also just create a Grupo object and not have to specify the id
		SelectArg grupoSelectArg = new SelectArg();
		grupoContatoQb.where().eq("grupo_id", grupoSelectArg);

		// build our outer query
		QueryBuilder<Contato, Integer> contatoQb = getContatoDao().queryBuilder();
		// Selects contacts whose id appears among the contato_id values linked to the group,
		// sorted by nome ascending.
		contatoQb.where().in("id", grupoContatoQb);
		contatoQb.orderBy("nome", true);
		
		// the prepared query is now ready
		return contatoQb.prepare();
	}

	@Override
	public Grupo inserir(final Grupo grupo, final List<Contato> contatos) throws SQLException {
		
		// The group row is created first so that its generated id exists when the links reference
		// it. The group and all its links commit together, or roll back together if any link
		// fails.
		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						// Insiro o novo grupo
						getGrupoDao().create(grupo);
						// Insiro o novo relacionamento
						for(Contato contato: contatos){
							// An empty contatos list creates the group with no links.
							create(new GrupoContato(grupo, contato));
						}
						return null;
					}
				});
		//Retorno o grupo que foi inserido, agora com o id atualizado
		return grupo;
	}


	/**
	 * Altera o grupo 'grupo' e seus relacionamentos (contatos participantes)
	 */
	@Override
	public void alterar(final Grupo grupo, final List<Contato> contatos) throws SQLException {

		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						// Atualizo o grupo
						getGrupoDao().update(grupo);
						//Obtenho os contatos desse grupo
						List<GrupoContato> existentes = queryBuilder().where().eq("grupo_id", grupo).query();


						// Verifico se tem algum dos atuais contatos
						// Se não tiver, deleto
						for(GrupoContato grupoContato: existentes){
							// The caller's contatos list is changed in place. Each contact that is
							// already linked is removed from it, so afterwards it holds only the
							// contacts that get new links. Matching uses Contato.equals. remove()
							// takes one occurrence per call, so a contact listed twice that is
							// already linked still receives one new link, and one listed twice
							// that is not yet linked receives two.
							if(!contatos.remove(grupoContato.contato)){
								delete(grupoContato);
							}
						}
						// Insiro os novos relacionamentos
						for(Contato c: contatos){
							create(new GrupoContato(grupo, c));
						}
						return null;
					}});
	}

	@Override
	public int deletePorContato(Contato contato) throws SQLException {
		if (deletePorContatoQuery == null) {
			deletePorContatoQuery = makeDeletePorContatoQuery();
		}
		deletePorContatoQuery.setArgumentHolderValue(0, contato);
		// Returns the number of link rows removed, which is 0 when the contact belongs to no
		// group.
		return delete(deletePorContatoQuery);
	}

	private PreparedDelete<GrupoContato> makeDeletePorContatoQuery() throws SQLException {
		DeleteBuilder<GrupoContato, Integer> grupoContatoDb = deleteBuilder();
		
		SelectArg contatoSelectArg = new SelectArg();
		grupoContatoDb.where().eq("contato_id", contatoSelectArg);
		
		return grupoContatoDb.prepare();
	}
	
	@Override
	public int deletePorGrupo(Grupo grupo) throws SQLException {
		if (deletePorGrupoQuery == null) {
			deletePorGrupoQuery = makeDeletePorGrupoQuery();
		}
		deletePorGrupoQuery.setArgumentHolderValue(0, grupo);
		return delete(deletePorGrupoQuery);
	}

	private PreparedDelete<GrupoContato> makeDeletePorGrupoQuery() throws SQLException {
		DeleteBuilder<GrupoContato, Integer> grupoContatoDb = deleteBuilder();
		
		// you could also just create a Grupo object and not have to specify the id
		SelectArg grupoSelectArg = new SelectArg();
		grupoContatoDb.where().eq("grupo_id", grupoSelectArg);
		
		return grupoContatoDb.prepare();
	}

	@Override
	public long getNumContatosPorGrupo(Grupo grupo) {
		long countOf = 0;
		try {
			if(numContatosPorGrupoQuery == null){
				numContatosPorGrupoQuery = makeNumContatosPorGrupoQuery();
			}
			numContatosPorGrupoQuery.setArgumentHolderValue(0, grupo);
			// On SQLException the stack trace is printed and 0 is returned, so an error looks the
			// same as an empty group.
			countOf = countOf(numContatosPorGrupoQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return countOf;
	}

	private PreparedQuery<GrupoContato> makeNumContatosPorGrupoQuery() throws SQLException {
		// build our sub-query
		QueryBuilder<GrupoContato, Integer> grupoContatoQb = queryBuilder();
		// Faz o count ao invés de across columns
		grupoContatoQb.setCountOf(true); 
		// just select the column we need
		grupoContatoQb.selectColumns("contato_id");
		//you could also just create a Grupo object and not have to specify the id
		SelectArg grupoSelectArg = new SelectArg();
		grupoContatoQb.where().eq("grupo_id", grupoSelectArg);

		// the prepared query is now ready
		return grupoContatoQb.prepare();
	}
	
	@Override
	public long getNumContatosPorGrupos(List<Grupo> grupos) {
		long countOf=0;
		try {
			// Counts contacts across all the given groups. A contact linked to groups A and B
			// counts once because the count is distinct. Errors print the stack trace and return
			// 0.
			countOf = Long.parseLong(makeNumContatosProGruposQuery(grupos).queryRawFirst()[0]);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return countOf;
	}
	
	/**
	 * Retorna um objeto do tipo QueryBuilder para 'List<Grupo> grupos', um argumento por grupo
	 * ->
	 * SELECT COUNT(DISTINCT GrupoContato.contato_id)

	 * FROM GrupoContato

	 * WHERE GrupoContato.grupo_id IN (grupos)
	 */
	private QueryBuilder<GrupoContato, Integer> makeNumContatosProGruposQuery(List<Grupo> grupos) throws SQLException {
		QueryBuilder<GrupoContato, Integer> grupoContatoQb = queryBuilder();
		// NECESSÁRIO PARA GARANTIR que os contatos que se repetem em 'grupos'
		// sejam contados apenas uma vez.
		// Ex.: Contato A, possui o relacionamento com Grupo A, B e C.
		// Sem esse "DISTINCT", o Contato A seria contado 3x,
		// um para cada Grupo
		grupoContatoQb.selectRaw("COUNT(DISTINCT contato_id)");

		grupoContatoQb.where().in("grupo_id", grupos);

		return grupoContatoQb;
	}

	private GrupoDaoImp getGrupoDao() throws SQLException {
		if(grupoDao == null){
			grupoDao = DaoManager.createDao(connectionSource, Grupo.class);
		}
		return grupoDao;
	}

	private ContatoDaoImp getContatoDao() throws SQLException {
		if(contatoDao == null){
			contatoDao = DaoManager.createDao(connectionSource, Contato.class);
		}
		return contatoDao;
	}

	
}

/*
 * Deletes contacts with cascading cleanup and lists them sorted by name, on top of ORMLite's
 * generic DAO. deletar runs in one transaction: it removes the contact row, then its group links,
 * then every group left with no contacts along with that group's schedules. The helper DAOs for
 * links, groups and schedules are created on first use from this DAO's connection source and kept
 * in fields.
 */
package com.belnenex;

import com.dradedex.Contato;
import com.dradedex.Grupo;
import com.dradedex.GrupoContato;
import com.dradedex.HorarioGrupo;
import com.interfaces.ContatoDao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ContatoDaoImp
extends
		BaseDaoImpl<Contato, Integer>
		implements
		ContatoDao {
	
	private GrupoContatoDaoImp grupoContatoDao = null;
	private GrupoDaoImp grupoDao = null;
	private HorarioGrupoDaoImp horarioGrupoDao = null;

	public ContatoDaoImp(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, Contato.class);
	}

	@Override
	public int deletar(final Contato contato) throws SQLException {
		// If any step throws, the transaction rolls back, so a contact is never removed while its
		// links or its emptied groups stay behind.
		int num = TransactionManager.callInTransaction(connectionSource,
				new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						int rows_alteradas = delete(contato);
						// Links are removed before the group scan so the deleted contact no longer
						// counts as a member; a group whose only member was this contact then
						// shows up empty.
						getGrupoContatoDao().deletePorContato(contato);

						// Verifica se ficou algum grupo sem nenhum contato.
						List<Grupo> grupos = getGrupoDao().queryForAll();
						for (Grupo grupo : grupos) {
							List<Contato> contatos = getGrupoContatoDao()
									.lookupContatosPorGrupo(grupo);
							// Caso o grupo não tenha nenhum contato, eu deleto
							// o grupo com todos os seus horários
							if (contatos.isEmpty()) {
								getGrupoDao().delete(grupo);
								getHorarioGrupoDao().deletePorGrupo(grupo);
							}
						}

						// Only the rows deleted for the contact itself are counted, not links,
						// groups or schedules.
						return rows_alteradas;
					}
				});
		return num;
	}
	
	@Override
	public List<Contato> queryForAllOrderByName() throws SQLException {
		//Usei 'COLLATE NOCASE' porque assim faz a comparação
		//ignorando se a letra é maiúscula ou não
		QueryBuilder<Contato, Integer> queryBuilder = queryBuilder();
		queryBuilder.orderByRaw("nome COLLATE NOCASE");
		List<Contato> contatos = queryBuilder.query();
		return contatos;
	}

	private GrupoContatoDaoImp getGrupoContatoDao() throws SQLException {
		if (grupoContatoDao == null) {
			grupoContatoDao = DaoManager.createDao(connectionSource,
					GrupoContato.class);
		}
		return grupoContatoDao;
	}

	private GrupoDaoImp getGrupoDao() throws SQLException {
		if (grupoDao == null) {
			grupoDao = DaoManager.createDao(connectionSource, Grupo.class);
		}
		return grupoDao;
	}

	private HorarioGrupoDaoImp getHorarioGrupoDao() throws SQLException {
		if (horarioGrupoDao == null) {
			horarioGrupoDao = DaoManager.createDao(connectionSource,
					HorarioGrupo.class);
		}
		return horarioGrupoDao;
	}

	
}

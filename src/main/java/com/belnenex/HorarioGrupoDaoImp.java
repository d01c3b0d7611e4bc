/*
 * Keeps the link table that joins Horario to Grupo. It deletes links by either side, replaces a
 * horario's set of groups, and looks up the groups or contacts reached through a horario. Each
 * prepared statement and each DAO for Grupo, Contato and GrupoContato is built on first use and
 * kept in a field. Later calls only rebind the single SelectArg at index 0 and run the statement
 * again. Contact lookups go from the horario to its groups, from the groups to their contacts, and
 * then to the Contato rows.
 */
package com.belnenex;

import com.dradedex.Contato;
import com.dradedex.Grupo;
import com.dradedex.GrupoContato;
import com.dradedex.Horario;
import com.dradedex.HorarioGrupo;
import com.interfaces.HorarioGrupoDao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.TreeSet;

public class HorarioGrupoDaoImp extends BaseDaoImpl<HorarioGrupo, Integer> implements HorarioGrupoDao {

    private ContatoDaoImp contatoDao;
    private GrupoDaoImp grupoDao = null;
    private GrupoContatoDaoImp grupoContatoDao = null;
    /**
     * Each cached statement holds one SelectArg, which setArgumentHolderValue(0, ...) fills before
     * every run; the field stays null until the statement is first used.
     */
    private PreparedDelete<HorarioGrupo> deletePorHorarioQuery = null;
    private PreparedDelete<HorarioGrupo> deletePorGrupoQuery = null;
    private PreparedQuery<Contato> contatosPorHorarioQuery = null;
    private PreparedQuery<Grupo> gruposPorHorarioQuery = null;

    public HorarioGrupoDaoImp(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, HorarioGrupo.class);
    }

    @Override
    public int deletePorHorario(Horario horario) throws SQLException {
        if (deletePorHorarioQuery == null)
            deletePorHorarioQuery = makeDeletePorHorarioQuery();
        // Returns the number of link rows removed, which is zero when the horario has no groups.
        deletePorHorarioQuery.setArgumentHolderValue(0, horario);
        return delete(deletePorHorarioQuery);
    }

    private PreparedDelete<HorarioGrupo> makeDeletePorHorarioQuery() throws SQLException {
        DeleteBuilder<HorarioGrupo, Integer> horarioGrupoDb = deleteBuilder();
        SelectArg horarioSelectArg = new SelectArg();
        horarioGrupoDb.where().eq("horario_id", horarioSelectArg);

        return horarioGrupoDb.prepare();
    }

    /**
     * Makes the stored groups match the given set. A stored group still in the set is kept and
     * taken out of the set, a stored group not in it is deleted, and whatever is left in the set
     * gets a new link. Example: stored A and B with {B, C} given deletes A, keeps B and creates C.
     * The caller's set is changed and ends up holding only the added groups. An empty set deletes
     * every link. TreeSet.remove compares by the set's ordering, so that ordering decides which
     * Grupo counts as the same.
     */
    @Override
    public void alterarPorHorario(Horario horario, TreeSet<Grupo> grupos) throws SQLException {
        List<HorarioGrupo> existentes =
                queryBuilder().where().eq("horario_id", horario).query();

        for (HorarioGrupo horarioGrupo : existentes) {
            // grupo não existe mais
            if (!grupos.remove(horarioGrupo.grupo)) {
                delete(horarioGrupo);
            }
        }

        for (Grupo grupo : grupos) {
            create(new HorarioGrupo(horario, grupo));
        }

    }

    @Override
    public int deletePorGrupo(Grupo grupo) throws SQLException {
        if (deletePorGrupoQuery == null)
            deletePorGrupoQuery = makeDeletePorGrupoQuery();
        deletePorGrupoQuery.setArgumentHolderValue(0, grupo);
        return delete(deletePorGrupoQuery);
    }

    private PreparedDelete<HorarioGrupo> makeDeletePorGrupoQuery() throws SQLException {
        DeleteBuilder<HorarioGrupo, Integer> horarioGrupoDb = deleteBuilder();
        SelectArg grupoSelectArg = new SelectArg();
        horarioGrupoDb.where().eq("grupo_id", grupoSelectArg);

        return horarioGrupoDb.prepare();
    }

    @Override
    public List<Contato> lookupContatosPorHorario(Horario horario) throws SQLException {

        if (contatosPorHorarioQuery == null)
            contatosPorHorarioQuery = makeContatosPorHorarioQuery();

        contatosPorHorarioQuery.setArgumentHolderValue(0, horario);
        List<Contato> contatos = getContatoDao().query(contatosPorHorarioQuery);
        return contatos;

    }


    /**
     * Builds a nested IN query in three levels: the grupo_id of this horario's links, then the
     * distinct contato_id of those groups, then the Contato rows with those ids, sorted by nome
     * ascending. Only the innermost query has a SelectArg, so it is argument 0. A contact in two
     * of the groups comes back once, because the outer filter is an IN on id.
     */
    private PreparedQuery<Contato> makeContatosPorHorarioQuery() throws SQLException {
        QueryBuilder<HorarioGrupo, Integer> horarioGrupoQb = queryBuilder();
        horarioGrupoQb.selectColumns("grupo_id");
        SelectArg horarioSelectArg = new SelectArg();
        horarioGrupoQb.where().eq("horario_id", horarioSelectArg);

        QueryBuilder<GrupoContato, Integer> grupoContatoQb = getGrupoContatoDao().queryBuilder();
        grupoContatoQb.selectColumns("contato_id");
        grupoContatoQb.distinct();
        grupoContatoQb.where().in("grupo_id", horarioGrupoQb);


        QueryBuilder<Contato, Integer> contatoQb = getContatoDao().queryBuilder();
        contatoQb.where().in("id", grupoContatoQb);
        contatoQb.orderBy("nome", true);
        return contatoQb.prepare();

    }


    @Override
    public List<Grupo> lookupGruposPorHorario(Horario horario) throws SQLException {
        if (gruposPorHorarioQuery == null) {
            gruposPorHorarioQuery = makeGruposPorHorarioQuery();
        }

        gruposPorHorarioQuery.setArgumentHolderValue(0, horario);
        List<Grupo> grupos = getGrupoDao().query(gruposPorHorarioQuery);
        return grupos;
    }

    /**
     * Selects the Grupo rows whose id appears in this horario's links; no order is set.
     */
    private PreparedQuery<Grupo> makeGruposPorHorarioQuery() throws SQLException {
        QueryBuilder<HorarioGrupo, Integer> horarioGrupoQb = queryBuilder();
        horarioGrupoQb.selectColumns("grupo_id");
        SelectArg horarioSelectArg = new SelectArg();
        horarioGrupoQb.where().eq("horario_id", horarioSelectArg);


        QueryBuilder<Grupo, Integer> grupoQb = getGrupoDao().queryBuilder();
        grupoQb.where().in("id", horarioGrupoQb);

        return grupoQb.prepare();

    }

    /**
     * Adds up getNumContatosPorGrupo over each group of the horario, so no groups gives zero. An
     * SQLException is printed and also gives zero, so a caller cannot tell a failure from an empty
     * result.
     */
    @Override
    public long getNumContatosPorHorario(Horario horario) {

        try {
            long num_contatos = 0;

            List<Grupo> grupos = lookupGruposPorHorario(horario);

            for (Grupo g : grupos) {
                num_contatos += getGrupoContatoDao().getNumContatosPorGrupo(g);
            }

            return num_contatos;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * The DAO that DaoManager creates for GrupoContato must be a GrupoContatoDaoImp. Otherwise
     * this throws ClassCastException.
     */
    private GrupoContatoDaoImp getGrupoContatoDao() throws SQLException {
        if (grupoContatoDao == null) {
            grupoContatoDao = DaoManager.createDao(connectionSource, GrupoContato.class);
        }
        return grupoContatoDao;
    }

    /**
     * Created through DaoManager on first call. The result is assigned to GrupoDaoImp, so the DAO
     * that DaoManager creates for Grupo must be that class; the same holds for the Contato getter.
     */
    private GrupoDaoImp getGrupoDao() throws SQLException {

        if (grupoDao == null) {
            grupoDao = DaoManager.createDao(connectionSource, Grupo.class);
        }
        return grupoDao;
    }

    private ContatoDaoImp getContatoDao() throws SQLException {
        if (contatoDao == null) {
            contatoDao = DaoManager.createDao(connectionSource, Contato.class);
        }
        return contatoDao;
    }

}

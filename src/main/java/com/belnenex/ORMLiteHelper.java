package com.belnenex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dradedex.Contato;
import com.dradedex.Dia;
import com.dradedex.Grupo;
import com.dradedex.GrupoContato;
import com.dradedex.Horario;
import com.dradedex.HorarioGrupo;
import com.dradedex.HorarioLugar;
import com.dradedex.Intervalo;
import com.dradedex.Lugar;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of your database. This class also usually provides
 * the DAOs used by the other classes.
 */
public class ORMLiteHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file
	public static final String DATABASE_NAME = "silent.db";
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 2;
	/**
	 * Created from the application context, so the shared helper does not hold on to an Activity.
	 */
	private static ORMLiteHelper mInstance = null;

	private ContatoDaoImp contatoDao = null;
	private LugarDaoImp lugarDao = null;
	private GrupoDaoImp grupoDao = null;
	private GrupoContatoDaoImp grupoContatoDao = null;
	private DiaDaoImp diaDao = null;
	private Dao<Intervalo, Integer> intervaloDao = null;
	private HorarioDaoImp horarioDao = null;
	private HorarioGrupoDaoImp horarioGrupoDao = null;
	private HorarioLugarDaoImp horarioLugarDao = null;

	public ORMLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * This is called when the database is first created. Usually you should call createTable statements here to create
	 * the tables that will store your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// The join tables HorarioGrupo and HorarioLugar are created last, after the tables
			// their rows refer to.
			TableUtils.createTable(connectionSource, Grupo.class);
			TableUtils.createTable(connectionSource, Contato.class);
			TableUtils.createTable(connectionSource, Lugar.class);
			TableUtils.createTable(connectionSource, GrupoContato.class);
			TableUtils.createTable(connectionSource, Intervalo.class);
			TableUtils.createTable(connectionSource, Horario.class);
			TableUtils.createTable(connectionSource, Dia.class);
			TableUtils.createTable(connectionSource, HorarioGrupo.class);
			TableUtils.createTable(connectionSource, HorarioLugar.class);

		} catch (SQLException e) {
			// Rethrown unchecked so that opening the database fails instead of continuing with
			// missing tables.
			throw new RuntimeException(e);
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher version number. This allows you to adjust the
	 * various data to match the new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		// Only the 1 to 2 step is handled. Any other version pair leaves the schema unchanged.
		if (oldVersion == 1 && newVersion == 2) {

			try {
				// The DAO is used only to run raw SQL on this connection source.
				HorarioDaoImp horarioDao = getHorarioDao();
				// Existing rows get NULL in data_termino because of the explicit default.
				String alteraTabela = "ALTER TABLE 'horario' ADD COLUMN data_termino TIMESTAMP DEFAULT NULL;";
				horarioDao.executeRaw(alteraTabela);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}

		}
	}

	public static ORMLiteHelper getInstance(Context context){
		if(mInstance == null){
			mInstance = new ORMLiteHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * On SQLException the error is only printed and null is returned. This applies to every getter
	 * below, and a later call tries again.
	 */
	public ContatoDaoImp getContatoDao() {

		try {
			if (contatoDao == null) {
				// The DAO type is inferred from the field. It must match the DAO class registered
				// for the entity, or this throws ClassCastException.
				contatoDao = getDao(Contato.class);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return contatoDao;
	}

	public LugarDaoImp getLugarDao() {

		try {
			if (lugarDao == null) {
				lugarDao = getDao(Lugar.class);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return lugarDao;
	}

	public GrupoDaoImp getGrupoDao() {
		try {
			if (grupoDao == null) {
				grupoDao = getDao(Grupo.class);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return grupoDao;
	}

	public GrupoContatoDaoImp getGrupoContatoDao() {
		try {
			if (grupoContatoDao == null) {
				grupoContatoDao = getDao(GrupoContato.class);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return grupoContatoDao;
	}

	public DiaDaoImp getDiaDao() {
		try {
			if (diaDao == null) {
				diaDao = getDao(Dia.class);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return diaDao;
	}

	public Dao<Intervalo, Integer> getIntervaloDao() {
		try {
			if (intervaloDao == null) {
				intervaloDao = getDao(Intervalo.class);
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return intervaloDao;
	}

	public HorarioDaoImp getHorarioDao() {
		try {
			if (horarioDao == null) {
				horarioDao = getDao(Horario.class);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return horarioDao;
	}

	public HorarioGrupoDaoImp getHorarioGrupoDao() {
		try {
			if (horarioGrupoDao == null) {
				horarioGrupoDao = getDao(HorarioGrupo.class);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return horarioGrupoDao;
	}

	public HorarioLugarDaoImp getHorarioLugarDao() {
		try {
			if (horarioLugarDao == null) {
				horarioLugarDao = getDao(HorarioLugar.class);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return horarioLugarDao;
	}

	private static final String ALTER_TABLE = "ALTER TABLE ";
	private static final String ADD_COLUMN = " ADD COLUMN ";

}

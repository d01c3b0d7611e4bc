/*
 * Checks the backup set-up. Sending the daily routine broadcast must mark backup data as changed,
 * and the manifest must name SilentBackupAgent. The agent's dispatcher must hold a "database"
 * helper pointing at the ORMLite database file and a "silent_time_prefs" helper pointing at the
 * default shared preferences. Those private helper fields are read through campo.
 */
package com.zenvevia;

import static com.zalnevan.Telas.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupHelperDispatcher;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.belnenex.BancoDeTeste;
import com.belnenex.ORMLiteHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataOutputFactory;

/**
 * Robolectric builds the agent and runs its onCreate and onBackup, but the helpers' native parts
 * (FileBackupHelperBase, BackupHelperDispatcher headers) do nothing here, so no entity is written;
 * the test checks what the helpers would back up.
 */
@RunWith(RobolectricTestRunner.class)
public class SilentBackupAgentTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		BancoDeTeste.reiniciar();
	}

	/**
	 * getDeclaredField searches only the class given, so callers pass the class that declares the
	 * field: BackupHelperDispatcher for mHelpers, and the helper's own runtime class for mFiles
	 * and mPrefGroups.
	 */
	private static Object campo(Object o, Class<?> c, String nome) throws Exception {
		Field f = c.getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void dailyRoutineAsksForABackupOfTheDatabaseAndTheSettings() throws Exception {
		ctx.sendBroadcast(new Intent("ROTINA_RECEIVER"));
		idle();
		assertTrue(shadowOf(new BackupManager(ctx)).isDataChanged());
		assertEquals(SilentBackupAgent.class.getName(), ctx.getApplicationInfo().backupAgentName);

		SilentBackupAgent agente = Robolectric.setupBackupAgent(SilentBackupAgent.class);
		Map<?, ?> helpers = (Map<?, ?>) campo(agente.getDispatcher(), BackupHelperDispatcher.class, "mHelpers");
		Object banco = helpers.get("database");
		// The backed-up file is mFilesDir joined with the first entry of mFiles, which must equal
		// the database path and exist on disk.
		File arquivo = new File((File) campo(banco, banco.getClass(), "mFilesDir"),
				((String[]) campo(banco, banco.getClass(), "mFiles"))[0]);
		assertEquals(ctx.getDatabasePath(ORMLiteHelper.DATABASE_NAME), arquivo);
		assertTrue(arquivo.exists());
		Object prefs = helpers.get("silent_time_prefs");
		assertArrayEquals(new String[] { PreferenceManager.getDefaultSharedPreferencesName(ctx) },
				(String[]) campo(prefs, prefs.getClass(), "mPrefGroups"));

		File estado = new File(ctx.getCacheDir(), "estado");
		// The new-state file is created in the cache dir. onBackup runs with no old state and an
		// empty output, and this test asserts nothing after it beyond the call returning.
		ParcelFileDescriptor novo = ParcelFileDescriptor.open(estado,
				ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
		agente.onBackup(null, BackupDataOutputFactory.newInstance(), novo);
	}
}

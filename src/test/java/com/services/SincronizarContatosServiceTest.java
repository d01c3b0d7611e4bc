/*
 * Checks contact syncing end to end. The SINCRONIZAR_CONTATOS_RECEIVER broadcast must start
 * SincronizarContatosService and set the next run for 01:00 tomorrow. The test then calls
 * onHandleIntent directly and compares the whole contact table as one string. After that it
 * changes the phone's contacts and syncs again. A contact gone from the phone is deleted, along
 * with any group left empty. A renamed contact keeps its id and lookup key and gathers both of its
 * numbers, and a new contact is added.
 */
package com.services;

import static com.zalnevan.Telas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.belnenex.BancoDeTeste;
import com.belnenex.ORMLiteHelper;
import com.dradedex.Contato;
import com.dradedex.Grupo;
import com.stubs.contatos.ContatosProvider;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SincronizarContatosServiceTest {

	@After
	public void tearDown() throws Exception {
		// Resets the database through BancoDeTeste after each test.
		BancoDeTeste.reiniciar();
	}

	/**
	 * Renders each row as "id name phone lookup_key; " in query order, so a single assertEquals
	 * checks the whole table.
	 */
	private static String tabela(ORMLiteHelper banco) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Contato c : banco.getContatoDao().queryForAll()) {
			sb.append(c.id).append(' ').append(c.nome).append(' ').append(c.telefone).append(' ').append(c.lookup_key).append("; ");
		}
		return sb.toString();
	}

	@Test
	public void broadcastNoturnoSincronizaContatosEApagaGrupoQueFicaVazio() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ORMLiteHelper banco = ORMLiteHelper.getInstance(app);
		// The assertion after the first sync shows these get ids 1 to 3, phones 1001 to 1003 and
		// lookup keys lk1 to lk3.
		contatos("Ana", "Bia", "Caio");
		app.sendBroadcast(new Intent("SINCRONIZAR_CONTATOS_RECEIVER"));
		idle();
		Intent it = shadowOf(app).getNextStartedService();
		assertEquals(SincronizarContatosService.class.getName(), it.getComponent().getClassName());
		// and again tomorrow at 01:00
		Calendar amanha = Calendar.getInstance();
		// Only day of year, hour and minute are compared, so the seconds of the alarm time do not
		// matter.
		amanha.add(Calendar.DAY_OF_MONTH, 1);
		Calendar alarme = Calendar.getInstance();
		alarme.setTimeInMillis(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime);
		assertEquals(amanha.get(Calendar.DAY_OF_YEAR), alarme.get(Calendar.DAY_OF_YEAR));
		assertEquals(1, alarme.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, alarme.get(Calendar.MINUTE));

		// The service is only created; calling onHandleIntent directly runs the sync on the test
		// thread, and calling it again later syncs a second time.
		SincronizarContatosService servico = Robolectric.buildIntentService(SincronizarContatosService.class, it).create().get();
		servico.onHandleIntent(it);
		assertEquals("1 Ana 1001 lk1; 2 Bia 1002 lk2; 3 Caio 1003 lk3; ", tabela(banco));

		banco.getGrupoContatoDao().inserir(new Grupo("Só Ana"), banco.getContatoDao().queryForEq("nome", "Ana"));
		// The first two rows are Ana and Bia, in id order, so deleting Ana leaves this group with
		// one member while "Só Ana" becomes empty.
		banco.getGrupoContatoDao().inserir(new Grupo("Ana e Bia"), banco.getContatoDao().queryForAll().subList(0, 2));
		// on the phone: Ana removed, Bia renamed with a second number, Davi added
		app.getContentResolver().delete(ContactsContract.Contacts.CONTENT_URI, "_id = 1", null);
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.DISPLAY_NAME, "Beatriz");
		app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, v, "_id = 2", null);
		v = new ContentValues();
		v.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, 2);
		v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "2002");
		app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
		ContatosProvider.adicionarContato(app, 4, "Davi", "1004");
		servico.onHandleIntent(it);

		// Beatriz keeps id 2 and lk2, with the new number joined to the old one by ", "; Ana's row
		// is gone and Davi takes id 4.
		assertEquals("2 Beatriz 1002, 2002 lk2; 3 Caio 1003 lk3; 4 Davi 1004 lk4; ", tabela(banco));
		// Only "Ana e Bia" is left, and its single link points to Beatriz.
		assertEquals(1, banco.getGrupoDao().countOf());
		Grupo restante = banco.getGrupoDao().queryForAll().get(0);
		assertEquals("Ana e Bia", restante.nome);
		assertEquals("Beatriz", banco.getGrupoContatoDao().lookupContatosPorGrupo(restante).get(0).nome);
		assertEquals(1, banco.getGrupoContatoDao().countOf());
	}
}

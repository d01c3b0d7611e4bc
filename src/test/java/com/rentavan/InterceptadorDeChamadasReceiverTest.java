/*
 * Drives the call interceptor through phone-state broadcasts with the clock held at 12:00. setUp
 * puts two contacts on the phone and copies them into the database with Util.sincronizarContatos.
 * It then builds the group "Familia" with Ana alone and saves a schedule for today tied to that
 * group. chamada sets the shadow call state and sends the matching broadcast, and each test reads
 * the ringer mode. A ringing call from a group member turns the ringer to normal and the call's
 * end silences it again. Once the schedule is deleted, calls change nothing.
 */
package com.rentavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belnenex.Agenda;
import com.belnenex.ORMLiteHelper;
import com.dradedex.Contato;
import com.dradedex.Grupo;
import com.dradedex.Horario;
import com.stubs.contatos.ContatosProvider;
import com.utils.TesteDeHorario;
import com.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class InterceptadorDeChamadasReceiverTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	private ShadowTelephonyManager telefone;
	private Horario aula;

	@Rule
	public final TestRule meioDia = TesteDeHorario.horaFixa(12, 0);

	@Before
	public void setUp() throws Exception {
		// Kept as a shadow so chamada can set the call state that matches the broadcast it sends.
		telefone = shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
		// Set to 1 before the schedule is saved, so the first test can check that deleting the
		// schedule brings this value back.
		Settings.System.putInt(ctx.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 1);
		Robolectric.setupContentProvider(ContatosProvider.class, ContactsContract.AUTHORITY);
		ContatosProvider.adicionarContato(ctx, 1, "Ana", "(81) 9999-1234");
		ContatosProvider.adicionarContato(ctx, 2, "Beto", "81 8888-4321");
		Util.sincronizarContatos(ctx);
		List<Contato> familia = new ArrayList<Contato>();
		for (Contato c : ORMLiteHelper.getInstance(ctx).getContatoDao().queryForAll()) {
			// Only Ana joins the group, so Beto's number serves as a known contact whose calls
			// must not ring.
			if (c.nome.equals("Ana")) {
				familia.add(c);
			}
		}
		Grupo g = ORMLiteHelper.getInstance(ctx).getGrupoContatoDao().inserir(new Grupo("Familia"), familia);
		aula = Agenda.salvar(ctx, -1, 30, false, null, g, null, Horario.getDiaAtual());
	}

	/**
	 * Any state other than CALL_STATE_RINGING is sent as EXTRA_STATE_IDLE, so the helper models
	 * only ringing and the call's end; a null number goes in as a null extra.
	 */
	private void chamada(int estado, String numero) {
		telefone.setCallState(estado, numero);
		Agenda.enviar(ctx, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, estado == TelephonyManager.CALL_STATE_RINGING
						? TelephonyManager.EXTRA_STATE_RINGING : TelephonyManager.EXTRA_STATE_IDLE)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, numero));
	}

	@Test
	public void callFromAContactOfTheGroupRingsAndTheEndOfTheCallSilencesAgain() throws Exception {
		// Silent before any call shows that the schedule is already in effect at the held noon.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		// Ana was stored as "(81) 9999-1234", so the match ignores the parentheses, spaces and
		// dash of the stored number.
		chamada(TelephonyManager.CALL_STATE_RINGING, "8199991234");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		chamada(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		// the schedule's end brings back the settings from before it, not those of the call
		ORMLiteHelper.getInstance(ctx).getHorarioDao().deletar(ctx, Collections.singletonList(aula));
		// Read after the deletion: the vibrate setting is back to the 1 written in setUp.
		assertEquals(1, Settings.System.getInt(ctx.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING));
	}

	@Test
	public void onlyNumbersOfTheGroupsContactsMatch() {
		// Beto, stored as 81 8888-4321, is a contact but not in the group, so his call leaves the
		// phone silent.
		chamada(TelephonyManager.CALL_STATE_RINGING, "8188884321");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		chamada(TelephonyManager.CALL_STATE_IDLE, null);
		chamada(TelephonyManager.CALL_STATE_RINGING, "5550000");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		chamada(TelephonyManager.CALL_STATE_IDLE, null);
		// Matches Ana even with the +55 prefix and spaces, while the unrelated "5550000" did not.
		chamada(TelephonyManager.CALL_STATE_RINGING, "+55 81 9999-1234");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void callsAfterTheScheduleIsGoneLeaveTheRingerAlone() throws Exception {
		chamada(TelephonyManager.CALL_STATE_RINGING, "8188884321");
		chamada(TelephonyManager.CALL_STATE_IDLE, null);
		ORMLiteHelper.getInstance(ctx).getHorarioDao().deletar(ctx, Collections.singletonList(aula));
		// Deleting the schedule leaves the ringer normal.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		// A later call and hang-up keep the ringer normal, since no schedule asks for silence any
		// more.
		chamada(TelephonyManager.CALL_STATE_RINGING, "8188884321");
		chamada(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}
}

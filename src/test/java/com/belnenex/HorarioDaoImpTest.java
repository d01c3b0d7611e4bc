/*
 * The clock is fixed at 10:00, so a 09:00–11:00 schedule is running when it is saved. These tests
 * use the TesteDeHorario helpers: horario builds a schedule, inserir saves it and returns the
 * clashes, novo saves one, and alarmes lists the pending alarms as "time name flag". In the
 * expected lists, each start carries 1 and each end carries 0. The tests check clash detection,
 * alarm setup and cancelling, enabling, and the Excluir and Desabilitar ways of resolving a clash.
 * They also check that ringer and vibrate settings come back once the running schedule is edited,
 * deleted or disabled.
 */
package com.belnenex;

import static com.utils.TesteDeHorario.alarmes;
import static com.utils.TesteDeHorario.horario;
import static com.utils.TesteDeHorario.inserir;
import static com.utils.TesteDeHorario.novo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.dradedex.Grupo;
import com.dradedex.Horario;
import com.dradedex.Lugar;
import com.utils.TesteDeHorario;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HorarioDaoImpTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private int hoje;
	private HorarioDaoImp dao;

	@Rule
	public final TestRule dezHoras = TesteDeHorario.horaFixa(10, 0);

	@Before
	public void setUp() {
		// JUnit rules wrap @Before, so the fixed clock is already in place when the current
		// weekday is read.
		hoje = Horario.getDiaAtual();
		dao = ORMLiteHelper.getInstance(ctx).getHorarioDao();
	}

	/** Names of the schedules a new enabled one would clash with; a clash-free one is removed again. */
	private String conflitos(String ini, String fim, int dia) throws Exception {
		// A schedule with clashes is not stored, so only a clash-free one must be deleted; this
		// keeps the table at the three seeded rows.
		Horario h = horario("novo", ini, fim, true, dia);
		TreeSet<Horario> c = inserir(h);
		if (c.isEmpty()) {
			dao.deletar(ctx, Arrays.asList(h));
		}
		StringBuilder sb = new StringBuilder();
		for (Horario x : c) {
			sb.append(x.nome);
		}
		return sb.toString();
	}

	@Test
	public void conflictsOfNormalAndOvernightSchedules() throws Exception {
		int amanha = Horario.getDiaPosterior(hoje), ontem = Horario.getDiaAnterior(hoje);
		novo("A", "12:00", "13:00", true, hoje);
		novo("Q", "22:00", "02:00", true, hoje);
		// X is disabled, so no assertion below reports it even where its hours overlap.
		novo("X", "12:00", "13:00", false, hoje);

		// Intervals that only share an endpoint do not clash. Here 13:00 is A's end.
		assertEquals("", conflitos("13:00", "14:00", hoje));
		assertEquals("", conflitos("11:00", "12:00", hoje));
		assertEquals("A", conflitos("12:30", "13:30", hoje));
		assertEquals("A", conflitos("11:00", "14:00", hoje));
		assertEquals("", conflitos("12:00", "13:00", amanha));
		// the overnight Q runs into tomorrow until 02:00, and starts today at 22:00
		assertEquals("Q", conflitos("01:00", "03:00", amanha));
		// Starting at 02:00 only touches Q's end, so there is no clash.
		assertEquals("", conflitos("02:00", "03:00", amanha));
		assertEquals("Q", conflitos("21:00", "22:30", hoje));
		// at most one overnight schedule a day
		assertEquals("Q", conflitos("23:00", "01:00", hoje));
		// an overnight one clashes with the next day's schedules that start before it ends
		assertEquals("A", conflitos("23:00", "12:30", ontem));
		// Ending at 12:00 only touches A's start the next day.
		assertEquals("", conflitos("23:00", "12:00", ontem));
		// 3 is A, Q and X, which shows that none of the clashing schedules above was saved.
		assertEquals(3, dao.countOf());
	}

	@Test
	public void alarmsOfNewSchedules() throws Exception {
		Horario a = novo("A", "12:00", "13:00", true, hoje);
		Horario n = novo("N", "22:00", "02:00", true, hoje);
		novo("O", "12:00", "13:00", true, Horario.getDiaPosterior(hoje));
		novo("D", "14:00", "15:00", false, hoje);
		novo("C", "09:00", "11:00", true, hoje);

		// C is current: the phone goes silent at once and only its end is left to come
		assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
		// The list has no entry for D, which is disabled. It also has none for O, set for
		// tomorrow, or for N's 02:00 end, which falls tomorrow.
		assertEquals(Arrays.asList("11:00 C 0", "12:00 A 1", "13:00 A 0", "22:00 N 1"), alarmes());

		// deleting cancels their alarms; new schedules then get alarm numbers no other one holds
		dao.deletar(ctx, Arrays.asList(a, n));
		novo("E", "14:00", "14:30", true, hoje);
		novo("F", "15:00", "15:30", true, hoje);
		assertEquals(Arrays.asList("11:00 C 0", "14:00 E 1", "14:30 E 0", "15:00 F 1", "15:30 F 0"), alarmes());

		// overnight on two days in a row: the night that began yesterday still ends today
		dao.deletar(ctx, dao.queryForAll());
		// M on yesterday and today gives two entries: at 10:00, yesterday's night still ends at
		// 10:30, and tonight's starts at 23:00.
		novo("M", "23:00", "10:30", true, Horario.getDiaAnterior(hoje), hoje);
		assertEquals(Arrays.asList("10:30 M 0", "23:00 M 1"), alarmes());
	}

	@Test
	public void editingTheRunningScheduleKeepsTheSettingsToRestore() throws Exception {
		ContentResolver cr = ctx.getContentResolver();
		Settings.System.putInt(cr, Settings.System.VIBRATE_WHEN_RINGING, 1);
		Horario r = novo("R", "09:00", "11:00", true, hoje);
		// Saving R while it is running silences the phone and also turns vibrate-when-ringing off.
		assertEquals(0, Settings.System.getInt(cr, Settings.System.VIBRATE_WHEN_RINGING));

		Horario antigo = dao.queryForId(r.id), editado = horario("R2", "09:00", "11:00", true, hoje);
		editado.id = antigo.id;
		editado.intervalo.id = antigo.intervalo.id;
		// These three copies make editado refer to the same row, interval and alarm number as the
		// stored R.
		editado.alarm = antigo.alarm;
		dao.alterar(ctx, antigo, editado, new TreeSet<Grupo>(), new TreeSet<Lugar>());
		dao.deletar(ctx, Arrays.asList(editado));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
		// Deleting the edited schedule restores the ringer and the vibrate value of 1 saved when R
		// started, so the edit kept them.
		assertEquals(1, Settings.System.getInt(cr, Settings.System.VIBRATE_WHEN_RINGING));
	}

	@Test
	public void enablingWithConflictsResolvedByDisablingOrDeleting() throws Exception {
		Horario a = novo("A", "12:00", "13:00", true, hoje);
		Horario b = novo("B", "12:30", "13:30", false, hoje);
		List<Horario> soB = Arrays.asList(b), soA = Arrays.asList(a);

		// a conflict enables nothing
		assertEquals(new TreeSet<Horario>(soA), dao.habilitar(ctx, soB));
		assertFalse(dao.queryForId(b.id).status);
		assertEquals(Arrays.asList("12:00 A 1", "13:00 A 0"), alarmes());

		// The first list holds the clashes to resolve, and the second holds the schedules to
		// enable. A is disabled, and B is enabled with its own alarms.
		dao.habilitarResolverDesabilitar(ctx, soA, soB);
		assertFalse(dao.queryForId(a.id).status);
		assertTrue(dao.queryForId(b.id).status);
		assertEquals(Arrays.asList("12:30 B 1", "13:30 B 0"), alarmes());

		assertEquals(new TreeSet<Horario>(soB), dao.habilitar(ctx, soA));
		dao.habilitarResolverExcluir(ctx, soB, soA);
		assertNull(dao.queryForId(b.id));
		assertTrue(dao.queryForId(a.id).status);
		assertEquals(Arrays.asList("12:00 A 1", "13:00 A 0"), alarmes());
	}

	@Test
	public void resolvingAConflictByDeletingOrDisablingTheRunningScheduleEndsSilentMode() throws Exception {
		AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		TreeSet<Grupo> g = new TreeSet<Grupo>();
		TreeSet<Lugar> l = new TreeSet<Lugar>();
		// Each round saves the running R (09:00–11:00) again and then resolves X's clash with R in
		// one of six ways.
		for (int i = 0; i < 6; i++) {
			Horario r = novo("R", "09:00", "11:00", true, hoje);
			assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
			List<Horario> running = Arrays.asList(r);
			// X, from 10:30, clashes with R: new (0, 1), edited (2, 3) or enabled (4, 5)
			Horario x = horario("X", "10:30", "12:00", true, hoje);
			if (i == 0) {
				dao.inserirResolverExcluir(ctx, x, running, g, l);
			} else if (i == 1) {
				dao.inserirResolverDesabilitar(ctx, x, running, g, l);
			} else if (i < 4) {
				// The stored X starts as 12:00–13:00, which does not clash. The edit to 10:30 is
				// what clashes with R.
				Horario antigo = novo("X", "12:00", "13:00", true, hoje);
				x.id = antigo.id;
				x.intervalo.id = antigo.intervalo.id;
				x.alarm = antigo.alarm;
				if (i == 2) {
					dao.alterarResolverExcluir(ctx, running, antigo, x, g, l);
				} else {
					dao.alterarResolverDesabilitar(ctx, running, antigo, x, g, l);
				}
			} else {
				x.status = false;
				// With status false, X is stored without a clash check, so the round can go on to
				// enable it.
				inserir(x);
				if (i == 4) {
					dao.habilitarResolverExcluir(ctx, running, Arrays.asList(x));
				} else {
					dao.habilitarResolverDesabilitar(ctx, running, Arrays.asList(x));
				}
			}
			// In every way, taking R out of the way ends silent mode, because R was the running
			// schedule.
			assertEquals("case " + i, AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
			assertTrue(dao.queryForId(x.id).status);
			// Excluir deletes R and Desabilitar only disables it, so either outcome passes.
			assertTrue(dao.queryForId(r.id) == null || !dao.queryForId(r.id).status);
			// Emptying the table lets the next round start from nothing.
			dao.deletar(ctx, dao.queryForAll());
		}
	}
}

/*
 * With the clock fixed at 12:00, each case saves one schedule whose times are minutes from 12:00,
 * asks hasHorarioCorrente, and deletes the schedule again. An end earlier than the start makes the
 * schedule overnight. It counts as current on the day it starts only after its start, and on the
 * next day only before its end.
 */
package com.belnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dradedex.Horario;
import com.utils.TesteDeHorario;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HorarioCorrenteTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private HorarioDaoImp dao;

	@Rule
	public final TestRule meioDia = TesteDeHorario.horaFixa(12, 0);

	@Before
	public void setUp() {
		dao = ORMLiteHelper.getInstance(ctx).getHorarioDao();
	}

	/** Saves the schedule, returns what hasHorarioCorrente finds, and deletes it again. */
	private Horario corrente(int ini, int fim, int dia) throws Exception {
		Horario h = Agenda.salvar(ctx, ini, fim, false, null, null, null, dia);
		Horario c = dao.hasHorarioCorrente(ctx);
		dao.deletar(ctx, Collections.singletonList(h));
		// Comparing ids means only the schedule just saved can make the result non-null.
		return c == null || c.id != h.id ? null : c;
	}

	@Test
	public void currentScheduleIncludingOvernightOnes() throws Exception {
		int hoje = Horario.getDiaAtual();
		int ontem = Horario.getDiaAnterior(hoje);
		assertEquals("Aula", corrente(-1, 30, hoje).nome);
		// 11:57 to 11:59 ended before 12:00.
		assertNull(corrente(-3, -1, hoje));
		assertNull(corrente(-1, 30, Horario.getDiaPosterior(hoje)));
		// overnight, started yesterday at 12:31 and running until 12:30 today
		assertEquals("Aula", corrente(31, 30, ontem).nome);
		// Starts yesterday at 12:02 and ended today at 11:59, one minute before the clock.
		assertNull(corrente(2, -1, ontem));
		// overnight, started today at 11:59
		assertEquals("Aula", corrente(-1, -2, hoje).nome);
		// This runs from 12:30 to 11:58, so it starts later today and is not yet running.
		assertNull(corrente(30, -2, hoje));
	}
}

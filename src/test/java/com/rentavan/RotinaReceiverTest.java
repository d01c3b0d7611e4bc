/*
 * Checks the daily routine with the clock held at 12:00. A boot broadcast resets the quick-silent,
 * bloqueado and dismiss preferences. Firing the ROTINA_RECEIVER alarm re-arms it for the next
 * midnight and sets NOTIFICACAO_RECEIVER alarms; firing the one picked with 1 silences the ringer
 * and posts a notification. The other tests save schedules with end dates and send the routine
 * broadcast. A schedule that ended yesterday is deleted at once. One ending today, or an overnight
 * one whose last night began yesterday, stays until an EXCLUIR_HORARIO_RECEIVER alarm two seconds
 * after its end removes it.
 */
package com.rentavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.belnenex.Agenda;
import com.belnenex.HorarioDaoImp;
import com.belnenex.ORMLiteHelper;
import com.dradedex.Horario;
import com.utils.HorarioUtil;
import com.utils.TesteDeHorario;
import com.utils.Util;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class RotinaReceiverTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

	@Rule
	public final TestRule meioDia = TesteDeHorario.horaFixa(12, 0);

	@Test
	public void bootResetsStateAndTheRoutineSilencesTheCurrentSchedule() throws Exception {
		Agenda.salvar(ctx, -1, 30, false, null, null, null, Horario.getDiaAtual());
		// Each piece of state is first set away from its default, so the boot broadcast's reset
		// shows in the assertions.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Util.setQuickSilent(ctx, true);
		Util.setBloqueado(ctx, true);
		Util.setPrefDismiss(ctx, 7);

		Agenda.enviar(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
		SharedPreferences pref = Util.getPrivateSharedPreference(ctx);
		assertFalse(pref.getBoolean("QUICK_SILENT", true));
		assertFalse(pref.getBoolean("bloqueado", true));
		// -1 after boot, replacing the 7 written before it.
		assertEquals(-1, pref.getInt("DISMISS_SCHEDULE_ID", 0));

		// Firing the current routine alarm makes the receiver run and schedule the next one, which
		// is then read back.
		Agenda.disparar(Agenda.alarme(ctx, "ROTINA_RECEIVER", null));
		ScheduledAlarm meiaNoite = Agenda.alarme(ctx, "ROTINA_RECEIVER", null);
		// Tomorrow's date with the time part cleared by setOnlyDateToCalendar; the routine alarm
		// must fire exactly then.
		Calendar amanha = HorarioUtil.setOnlyDateToCalendar(Calendar.getInstance());
		amanha.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(amanha.getTimeInMillis(), meiaNoite.triggerAtTime);
		assertNotNull(Agenda.alarme(ctx, "NOTIFICACAO_RECEIVER", 0));

		// Firing the alarm selected with 1 silences the ringer and posts exactly one notification.
		Agenda.disparar(Agenda.alarme(ctx, "NOTIFICACAO_RECEIVER", 1));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void scheduleWithEndDateRunsThroughItsLastDayAndIsThenRemoved() throws Exception {
		HorarioDaoImp dao = ORMLiteHelper.getInstance(ctx).getHorarioDao();
		Horario ultimoDia = Agenda.salvar(ctx, 30, 32, false, Agenda.hoje(0), null, null, Horario.getDiaAtual());
		// Ends yesterday (hoje(-1)) and is deleted by the routine, while ultimoDia, ending today,
		// survives until its end.
		Horario vencido = Agenda.salvar(ctx, 40, 42, false, Agenda.hoje(-1), null, null, Horario.getDiaAtual());
		// Starts on the previous weekday and ends today, so the routine keeps it too.
		Horario noturno = Agenda.salvar(ctx, 50, 20, false, Agenda.hoje(0), null, null,
				Horario.getDiaAnterior(Horario.getDiaAtual()));

		Agenda.enviar(ctx, new Intent("ROTINA_RECEIVER"));
		assertNull(dao.queryForId(vencido.id));
		assertNotNull(dao.queryForId(ultimoDia.id));
		assertNotNull(dao.queryForId(noturno.id));
		assertNotNull(Agenda.alarme(ctx, "NOTIFICACAO_RECEIVER", 1));

		ScheduledAlarm exclusao = Agenda.alarme(ctx, "EXCLUIR_HORARIO_RECEIVER", null);
		// The deletion alarm is set 2000 ms after the schedule's end time, as read from its
		// Intervalo.
		assertEquals(ultimoDia.intervalo.getHoraFinal() + 2000, exclusao.triggerAtTime);
		Agenda.disparar(exclusao);
		assertNull(dao.queryForId(ultimoDia.id));
	}

	@Test
	public void anOvernightScheduleWhoseEndDateWasYesterdayRunsItsLastNightOut() throws Exception {
		HorarioDaoImp dao = ORMLiteHelper.getInstance(ctx).getHorarioDao();
		// from yesterday at 12:50 until 12:20 today
		Horario noturno = Agenda.salvar(ctx, 50, 20, false, Agenda.hoje(-1), null, null,
				Horario.getDiaAnterior(Horario.getDiaAtual()));

		Agenda.enviar(ctx, new Intent("ROTINA_RECEIVER"));
		assertNotNull(dao.queryForId(noturno.id));
		// At noon the overnight run is still going, so the ringer is silent even though the end
		// date has passed.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		ScheduledAlarm exclusao = Agenda.alarme(ctx, "EXCLUIR_HORARIO_RECEIVER", null);
		// Deletion waits until two seconds after this run ends today, not the day the end date
		// named.
		assertEquals(noturno.intervalo.getHoraFinal() + 2000, exclusao.triggerAtTime);
		Agenda.disparar(exclusao);
		assertNull(dao.queryForId(noturno.id));
	}
}

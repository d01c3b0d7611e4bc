/*
 * Tests QuickSilent, which silences the phone for a chosen time with the clock fixed at noon.
 * abrir() fills the picker and taps "Silenciar" only when the activity stays open; opening it
 * while quick silent is on makes it finish at once and end quick silent. Results are checked on
 * the shadow AudioManager's ringer mode, notification 1000, and alarms looked up and fired through
 * Agenda by their receiver action.
 */
package com.welnonex;

import static com.zalnevan.Telas.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.belnenex.Agenda;
import com.dradedex.Horario;
import com.hw.silentfree.R;
import com.utils.TesteDeHorario;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class QuickSilentTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

	@Rule
	public final TestRule meioDia = TesteDeHorario.horaFixa(12, 0);

	/** Opens QuickSilent and, when it shows its picker, sets minutos minutes and taps "Silenciar". */
	private void abrir(int minutos, boolean vibrar) {
		QuickSilent qs = Robolectric.buildActivity(QuickSilent.class).setup().get();
		// The picker is skipped when QuickSilent finishes during setup, as it does when quick
		// silent is already on.
		if (!qs.isFinishing()) {
			TimePicker tpk = (TimePicker) qs.findViewById(R.id.tpkQuick);
			// The duration is written as hours and minutes: 30 gives 0 and 30, 90 would give 1 and
			// 30.
			tpk.setCurrentHour(minutos / 60);
			tpk.setCurrentMinute(minutos % 60);
			((CheckBox) qs.findViewById(R.id.chkVibrar)).setChecked(vibrar);
			ArrayList<View> botao = new ArrayList<View>();
			// The button is found by its label, since the test has no id for it.
			qs.getWindow().getDecorView().findViewsWithText(botao, "Silenciar", View.FIND_VIEWS_WITH_TEXT);
			botao.get(0).performClick();
		}
		idle();
	}

	@Test
	public void quickSilentForAChosenTimeEndsByItselfAndPutsBackTheCurrentSchedule() throws Exception {
		// Taken before opening, so the end alarm can be bounded: after this moment plus 29
		// minutes, and no later than now plus 30 minutes.
		Calendar antes = Calendar.getInstance();
		abrir(30, true);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		Notification n = shadowOf(nm).getNotification(1000);
		// While quick silent is on, its notification is marked ongoing.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		ScheduledAlarm fim = Agenda.alarme(ctx, "WIDGET_RECEIVER", null);
		antes.add(Calendar.MINUTE, 29);
		assertTrue(fim.triggerAtTime > antes.getTimeInMillis());
		assertTrue(fim.triggerAtTime <= System.currentTimeMillis() + 30 * 60000);

		// A schedule for today is stored while quick silent is on, and no NOTIFICACAO_RECEIVER
		// alarm is set for it yet.
		Agenda.salvar(ctx, -1, 60, false, null, null, null, Horario.getDiaAtual());
		assertNull(Agenda.alarme(ctx, "NOTIFICACAO_RECEIVER", null));
		// Firing the end alarm restores the normal ringer and turns notification 1000 into a
		// non-ongoing one; only then does the stored schedule's alarm exist.
		Agenda.disparar(fim);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertTrue((shadowOf(nm).getNotification(1000).flags & Notification.FLAG_ONGOING_EVENT) == 0);

		Agenda.disparar(Agenda.alarme(ctx, "NOTIFICACAO_RECEIVER", 1));
		// Firing the schedule's alarm silences the phone.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void openingQuickSilentAgainEndsItByHand() throws Exception {
		// Without vibration the ringer goes fully silent, and a QS_NOTIFICACAO_RECEIVER alarm is
		// set.
		abrir(30, false);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertNotNull(Agenda.alarme(ctx, "QS_NOTIFICACAO_RECEIVER", null));

		// Opening again ends quick silent by hand: the ringer returns to normal, all notifications
		// go, and both alarms are cancelled.
		abrir(0, false);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertNull(Agenda.alarme(ctx, "QS_NOTIFICACAO_RECEIVER", null));
		assertNull(Agenda.alarme(ctx, "WIDGET_RECEIVER", null));
	}
}

/*
 * The clock is fixed at 12:00, and the ring volume is set to 5 before each test. Each test saves a
 * schedule from 12:30 to 12:32 today, which is not running yet. It then fires the start alarm
 * (silent_mode 1) and the end alarm (silent_mode 0) by hand through Agenda.disparar. The tests
 * check ringer mode, ring volume, notifications, and what happens when the notification's action
 * ends the silence early.
 */
package com.belrivio;

import static com.zalnevan.Telas.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

import com.belnenex.Agenda;
import com.dradedex.Horario;
import com.utils.TesteDeHorario;
import com.utils.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificacaoReceiverTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

	@Rule
	public final TestRule meioDia = TesteDeHorario.horaFixa(12, 0);

	@Before
	public void setUp() {
		// 5 is the volume the end alarm is expected to bring back.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	@Test
	public void startSilencesAndEndRestoresRingerAndVolume() throws Exception {
		Agenda.salvar(ctx, 30, 32, false, null, null, null, Horario.getDiaAtual());

		Agenda.disparar(Agenda.alarme(ctx, "NOTIFICACAO_RECEIVER", 1));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		// Starting posts exactly one notification.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// Changing the volume during the silent period must not matter: the end alarm restores 5,
		// the value from before the start.
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		Agenda.disparar(Agenda.alarme(ctx, "NOTIFICACAO_RECEIVER", 0));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void vibratingScheduleVibratesAndDismissKeepsItEndedUntilTheEnd() throws Exception {
		Agenda.salvar(ctx, 30, 32, true, null, null, null, Horario.getDiaAtual());
		Agenda.disparar(Agenda.alarme(ctx, "NOTIFICACAO_RECEIVER", 1));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// Sending the notification's first action ends the silence at once and removes the
		// notification.
		n.actions[0].actionIntent.send();
		idle();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// After that dismissal, the end alarm does not change the ringer and posts nothing.
		Agenda.disparar(Agenda.alarme(ctx, "NOTIFICACAO_RECEIVER", 0));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		// The default given is 0, so reading -1 shows that the key was written with -1 when the
		// schedule ended.
		assertEquals(-1, Util.getPrivateSharedPreference(ctx).getInt("DISMISS_SCHEDULE_ID", 0));
	}
}

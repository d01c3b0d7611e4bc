/*
 * Tests schedules tied to a place, with the clock held at 12:00. fix builds a location a given
 * number of metres due north of the place's centre. The first test saves a place with radius 250
 * and a schedule using it, then sends a reading 300 m away. It expects the ringer normal with one
 * notification. Next comes a reading 200 m away, and firing the VERIFICAR_LUGAR_RECEIVER alarm
 * then silences the ringer. The second test inserts a schedule that replaces a clashing one and
 * counts the place-check alarms carrying the new schedule.
 */
package com.rentavan;

import static com.zalnevan.Telas.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;

import com.belnenex.Agenda;
import com.belnenex.ORMLiteHelper;
import com.dradedex.Grupo;
import com.dradedex.Horario;
import com.dradedex.Lugar;
import com.utils.TesteDeHorario;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class VerificarLugarReceiverTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	private final LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

	@Rule
	public final TestRule meioDia = TesteDeHorario.horaFixa(12, 0);

	/** A fix metros metres north of the place at -8.05993, -34.93428. */
	private Location fix(String provider, double metros) {
		Location l = new Location(provider);
		// Dividing by 111195 turns metres into degrees of latitude: 300 m adds about 0.0027°. The
		// longitude stays the same, so the distance runs due north.
		l.setLatitude(-8.05993 + metros / 111195.0);
		l.setLongitude(-34.93428);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void silentInsideThePlacesRadiusNormalOutsideIt() throws Exception {
		// The integer coordinates are the degrees used in fix multiplied by 1,000,000.
		Lugar casa = new Lugar("Casa", -8059930, -34934280, 250);
		ORMLiteHelper.getInstance(ctx).getLugarDao().create(casa);
		Agenda.salvar(ctx, -1, 30, false, null, null, casa, Horario.getDiaAtual());
		// Lets the saved schedule register its location requests before the provider is chosen.
		idle();

		// Uses the network provider when a request for it was registered, and GPS otherwise, so
		// the simulated reading reaches the listener actually set up.
		String provider = shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty()
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		shadowOf(lm).simulateLocation(fix(provider, 300));
		idle();
		// 300 m lies outside the 250 radius, so the schedule does not silence, and one
		// notification has been posted.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		shadowOf(lm).simulateLocation(fix(provider, 200));
		// Firing the place-check alarm after the 200 m reading makes the check run again, this
		// time inside the radius.
		Agenda.disparar(Agenda.alarme(ctx, "VERIFICAR_LUGAR_RECEIVER", null));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void aScheduleThatReplacesAnotherGetsItsOwnPlaceChecks() throws Exception {
		Lugar casa = new Lugar("Casa", -8059930, -34934280, 250);
		ORMLiteHelper.getInstance(ctx).getLugarDao().create(casa);
		TreeSet<Lugar> lugares = new TreeSet<Lugar>(Arrays.asList(casa));
		Horario a = Agenda.salvar(ctx, -1, 30, false, null, null, casa, Horario.getDiaAtual());
		idle();
		// B clashes with A, and the conflict dialog disables A
		Horario b = TesteDeHorario.horario("B", "12:00", "12:40", true, Horario.getDiaAtual());
		ORMLiteHelper.getInstance(ctx).getHorarioDao().inserirResolverDesabilitar(ctx, b, Arrays.asList(a), new TreeSet<Grupo>(), lugares);
		idle();

		// Counts alarms with the VERIFICAR_LUGAR_RECEIVER action whose horario extra has B's id.
		// Exactly one means B got its own check and no duplicate.
		int deB = 0;
		for (ScheduledAlarm s : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent it = shadowOf(s.operation).getSavedIntent();
			if ("VERIFICAR_LUGAR_RECEIVER".equals(it.getAction()) && ((Horario) it.getSerializableExtra("horario")).id == b.id) {
				deB++;
			}
		}
		assertEquals(1, deB);
	}
}

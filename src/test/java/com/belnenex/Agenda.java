package com.belnenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dradedex.Dia;
import com.dradedex.Grupo;
import com.dradedex.Horario;
import com.dradedex.Intervalo;
import com.dradedex.Lugar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Test helper. The app reads the time of day through Calendar.getInstance() in the default time
 * zone, so meioDia() picks a time zone in which "now" is 12:00:00: schedules a few minutes around
 * now then never cross midnight, whatever the real time. Call it in @Before and restaurar() in
 * @After (it also drops the database, so ORMLite's cached date formats go with the time zone, and
 * clears ICU's cached default zone).
 */
public final class Agenda {

	private static TimeZone original;

	private Agenda() {
	}

	public static void meioDia() {
		original = TimeZone.getDefault();
		long agora = System.currentTimeMillis();
		int deslocamento = (int) (12 * 3600000L - Math.floorMod(agora, 86400000L));
		TimeZone.setDefault(new SimpleTimeZone(deslocamento, "MeioDia"));
	}

	public static void restaurar() throws Exception {
		BancoDeTeste.reiniciar();
		TimeZone.setDefault(original);
		// ICU keeps the default zone it first saw (a TimePicker reads it): let it read it again
		android.icu.util.TimeZone.setICUDefault(null);
	}

	/** The hour minutos minutes from 12:00, as the schedule screen parses it. */
	public static Date hora(int minutos) throws Exception {
		return new SimpleDateFormat("HH:mm").parse(String.format("%02d:%02d", 12 + Math.floorDiv(minutos, 60),
				Math.floorMod(minutos, 60)));
	}

	/** Saves an enabled schedule from ini to fim (minutes from 12:00) on the given weekdays. */
	public static Horario salvar(Context c, int ini, int fim, boolean vibrar, Date termino, Grupo g, Lugar l,
			int... dias) throws Exception {
		List<Dia> lista = new ArrayList<Dia>();
		for (int d : dias) {
			lista.add(new Dia(d));
		}
		Horario h = new Horario(true, "Aula", vibrar, new Intervalo(hora(ini), hora(fim)), lista, termino);
		TreeSet<Grupo> grupos = new TreeSet<Grupo>();
		if (g != null) {
			grupos.add(g);
		}
		TreeSet<Lugar> lugares = new TreeSet<Lugar>();
		if (l != null) {
			lugares.add(l);
		}
		ORMLiteHelper.getInstance(c).getHorarioDao().inserir(c, h, grupos, lugares);
		return ORMLiteHelper.getInstance(c).getHorarioDao().queryForId(h.id);
	}

	public static Date hoje(int dias) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, dias);
		return c.getTime();
	}

	/** The scheduled alarm whose intent has this action and, if given, this silent_mode. */
	public static ScheduledAlarm alarme(Context c, String acao, Integer silentMode) {
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			Intent it = shadowOf(a.operation).getSavedIntent();
			if (acao.equals(it.getAction())
					&& (silentMode == null || it.getIntExtra("silent_mode", -1) == silentMode)) {
				return a;
			}
		}
		return null;
	}

	/** Lets the alarm go off: sends its PendingIntent and runs what it starts. */
	public static void disparar(ScheduledAlarm a) throws Exception {
		((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
		a.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void enviar(Context c, Intent it) {
		c.sendBroadcast(it);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

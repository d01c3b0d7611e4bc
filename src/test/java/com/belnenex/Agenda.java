package com.belnenex;

import static com.zalnevan.Telas.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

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
import java.util.TreeSet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Test helper: schedules a few minutes around 12:00 and the alarms they set. Fix the clock at 12:00
 * with {@code @Rule public final TestRule meioDia = TesteDeHorario.horaFixa(12, 0);}.
 */
public final class Agenda {

	private Agenda() {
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
		idle();
	}

	public static void enviar(Context c, Intent it) {
		c.sendBroadcast(it);
		idle();
	}
}

package com.utils;

import static com.zalnevan.Telas.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belnenex.BancoDeTeste;
import com.belnenex.ORMLiteHelper;
import com.dradedex.Dia;
import com.dradedex.Horario;
import com.dradedex.Intervalo;
import com.hw.silentfree.R;
import com.welnonex.HorariosManut;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers for schedules: a fixed time of day, schedules saved through the DAO, and the alarms set. */
public final class TesteDeHorario {

	private static final TimeZone ORIGINAL = TimeZone.getDefault();

	private TesteDeHorario() {
	}

	/**
	 * For a @Rule: each test runs with the clock fixed at hora:minuto (fixarHora), so schedules a few
	 * minutes around it never cross midnight, whatever the real time; restaurar() follows it.
	 */
	public static TestRule horaFixa(int hora, int minuto) {
		return (teste, descricao) -> new Statement() {
			@Override
			public void evaluate() throws Throwable {
				fixarHora(hora, minuto);
				try {
					teste.evaluate();
				} finally {
					restaurar();
				}
			}
		};
	}

	/** Moves the default time zone so that the local clock reads hora:minuto. */
	public static void fixarHora(int hora, int minuto) {
		long minutosUtc = (System.currentTimeMillis() / 60000) % 1440;
		long offset = Math.floorMod(hora * 60 + minuto - minutosUtc, 1440L);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "Teste"));
	}

	/**
	 * Drops the database, so ORMLite's cached date formats go with the time zone, puts the time zone
	 * back and clears ICU's cached default zone.
	 */
	public static void restaurar() throws Exception {
		BancoDeTeste.reiniciar();
		TimeZone.setDefault(ORIGINAL);
		// ICU keeps the default zone it first saw (a TimePicker reads it): let it read it again
		android.icu.util.TimeZone.setICUDefault(null);
	}

	public static Horario horario(String nome, String ini, String fim, boolean status, int... dias) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("HH:mm");
		List<Dia> ds = new ArrayList<Dia>();
		for (int d : dias) {
			ds.add(new Dia(d));
		}
		return new Horario(status, nome, false, new Intervalo(f.parse(ini), f.parse(fim)), ds, null);
	}

	/** Saves the schedule through HorarioDaoImp.inserir, as the form does; returns the conflicts. */
	public static TreeSet<Horario> inserir(Horario h) {
		Context c = RuntimeEnvironment.getApplication();
		return ORMLiteHelper.getInstance(c).getHorarioDao().inserir(c, h, new TreeSet(), new TreeSet());
	}

	public static Horario novo(String nome, String ini, String fim, boolean status, int... dias) throws Exception {
		Horario h = horario(nome, ini, fim, status, dias);
		inserir(h);
		return h;
	}

	/** The schedule alarms set, sorted, as "HH:mm name silent_mode" (1 enters, 0 leaves). */
	public static List<String> alarmes() {
		Context c = RuntimeEnvironment.getApplication();
		List<String> r = new ArrayList<String>();
		for (ScheduledAlarm a : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent it = shadowOf(a.operation).getSavedIntent();
			if ("NOTIFICACAO_RECEIVER".equals(it.getAction())) {
				r.add(new SimpleDateFormat("HH:mm").format(a.triggerAtTime) + " "
						+ ((Horario) it.getSerializableExtra("horario")).nome + " " + it.getIntExtra("silent_mode", -1));
			}
		}
		Collections.sort(r);
		return r;
	}

	/** The form's check box for a weekday (0 Sunday .. 6 Saturday). */
	public static final int[] CHK_DIA = { R.id.chkDomingo, R.id.chkSegunda, R.id.chkTerca, R.id.chkQuarta,
			R.id.chkQuinta, R.id.chkSexta, R.id.chkSabado };

	/** Taps a time button of the schedule form and sets the time in the picker it opens. */
	public static void escolherHora(Activity a, int botao, int hora, int minuto) {
		a.findViewById(botao).performClick();
		idle();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hora, minuto);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the form's save button. */
	public static void salvar(HorariosManut m) {
		m.getSupportActionBar().getCustomView().findViewById(R.id.salvar).performClick();
		idle();
	}
}

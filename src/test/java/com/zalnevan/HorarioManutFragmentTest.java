/*
 * Robolectric tests that drive the schedule form HorariosManut the way the schedule lists open it,
 * then check what reached the database and the alarms. Each test builds an intent, opens the form
 * with abrir, and fills it with the pickers and checkboxes through helpers from TesteDeHorario and
 * Telas. It then saves and checks either the message of the latest alert dialog, the rows read
 * back through the shared db helper, or the activity's finishing state. The dezHoras rule wraps
 * every test, and setUp reads hoje afterwards so CHK_DIA[hoje] picks the checkbox of the current
 * weekday.
 */
package com.zalnevan;

import static com.utils.TesteDeHorario.CHK_DIA;
import static com.utils.TesteDeHorario.alarmes;
import static com.utils.TesteDeHorario.escolherHora;
import static com.utils.TesteDeHorario.novo;
import static com.utils.TesteDeHorario.salvar;
import static com.zalnevan.Telas.clicar;
import static com.zalnevan.Telas.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.belnenex.BancoDeTeste;
import com.belnenex.ORMLiteHelper;
import com.dradedex.Grupo;
import com.dradedex.Horario;
import com.dradedex.HorarioGrupo;
import com.dradedex.Lugar;
import com.hw.silentfree.R;
import com.utils.MySpinner;
import com.utils.TesteDeHorario;
import com.welnonex.GrupoManut;
import com.welnonex.HorariosManut;

import java.util.Calendar;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HorarioManutFragmentTest {

	private int hoje;
	/**
	 * One helper instance taken from the application; the tests create groups, places and
	 * schedules and count rows through its DAOs.
	 */
	private final ORMLiteHelper db = ORMLiteHelper.getInstance(RuntimeEnvironment.getApplication());

	@Rule
	public final TestRule dezHoras = TesteDeHorario.horaFixa(10, 0);

	@Before
	public void setUp() {
		// Read per test, after the rule has run, so the day matches the clock the form sees.
		hoje = Horario.getDiaAtual();
	}

	/** The form as the schedule lists open it: 10 adds, 20 edits the given schedule. */
	private static Intent intent(int op, Horario h) {
		return new Intent(RuntimeEnvironment.getApplication(), HorariosManut.class).putExtra("op_tipo", op).putExtra("horario", h);
	}

	private static HorariosManut abrir(Intent it) {
		// setup() takes the activity through create, start and resume; the idle that follows lets
		// work posted to the main looper finish before the test touches views.
		HorariosManut m = Robolectric.buildActivity(HorariosManut.class, it).setup().get();
		idle();
		return m;
	}

	/**
	 * Returns the message of the newest alert dialog after salvar, so each call reads the error
	 * the latest save raised.
	 */
	private static String salvarComErro(HorariosManut m) {
		salvar(m);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Taps btnAte, takes the newest dialog as a DatePickerDialog, sets year, month and day from c
	 * and confirms with the positive button.
	 */
	private static void escolherData(HorariosManut m, Calendar c) {
		m.findViewById(R.id.btnAte).performClick();
		idle();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Each row of the group and place layouts is a ViewGroup whose child 0 is the spinner;
	 * addsAGroupFromTheFormUpToTheFreeLimit taps child 1 of the same row.
	 */
	private static MySpinner spinner(LinearLayout linhas, int i) {
		return (MySpinner) ((ViewGroup) linhas.getChildAt(i)).getChildAt(0);
	}

	@Test
	public void showsErrorsForAMissingTimeNoDayOrAPastEndDateAndSavesAnEndDate() throws Exception {
		// The errors come one at a time in this order: missing start time, then missing end time,
		// then no weekday checked.
		HorariosManut m = abrir(intent(10, null));
		assertEquals(m.getString(R.string.excepHora_ini), salvarComErro(m));
		escolherHora(m, R.id.btnHoraInicial, 12, 0);
		assertEquals(m.getString(R.string.excepHora_fin), salvarComErro(m));
		escolherHora(m, R.id.btnHoraFinal, 13, 0);
		assertEquals(m.getString(R.string.excepDias), salvarComErro(m));

		((CheckBox) m.findViewById(CHK_DIA[hoje])).setChecked(true);
		((CheckBox) m.findViewById(R.id.chkAte)).setChecked(true);
		// c is moved back one day, so the end date has already passed: the save is refused with
		// excepJaExpirou, the form stays open and no row is written.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -1);
		escolherData(m, c);
		assertEquals(m.getString(R.string.excepJaExpirou), salvarComErro(m));
		assertFalse(m.isFinishing());
		assertEquals(0, db.getHorarioDao().countOf());

		// Two days on from yesterday gives tomorrow (for example day 99 becomes 101 when today is
		// 100). This save goes through and finishes the activity, and the stored data_termino
		// falls on that same day of the year.
		c.add(Calendar.DAY_OF_YEAR, 2);
		escolherData(m, c);
		salvar(m);
		assertTrue(m.isFinishing());
		Calendar termino = Calendar.getInstance();
		termino.setTime(db.getHorarioDao().queryForAll().get(0).data_termino);
		assertEquals(c.get(Calendar.DAY_OF_YEAR), termino.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void groupAndPlaceRowsFollowThePicks() throws Exception {
		Grupo g = new Grupo("Familia");
		db.getGrupoDao().create(g);
		Lugar l = new Lugar("Casa", 1, 2, 100);
		db.getLugarDao().create(l);

		// picking a group in the last row adds an empty row; picking the blank choice in another row removes it
		HorariosManut m = abrir(intent(10, null));
		LinearLayout grupos = (LinearLayout) m.findViewById(R.id.lrlGrupos);
		// Position 0 is the blank choice, so position 1 is the one group created above. Picking it
		// in the only row grows the layout to two rows, and picking blank again shrinks it back to
		// one.
		spinner(grupos, 0).setSelection(1);
		idle();
		assertEquals(2, grupos.getChildCount());
		spinner(grupos, 0).setSelection(0);
		idle();
		assertEquals(1, grupos.getChildCount());

		// a saved schedule shows one row per group or place, plus the empty last row
		Horario h = TesteDeHorario.horario("A", "12:00", "13:00", true, hoje);
		// The schedule is stored with one group and one place, so reopening it in edit mode must
		// rebuild one filled row in each list.
		db.getHorarioDao().inserir(m, h, new TreeSet<Grupo>(java.util.Arrays.asList(g)), new TreeSet<Lugar>(java.util.Arrays.asList(l)));
		m = abrir(intent(20, h));
		grupos = (LinearLayout) m.findViewById(R.id.lrlGrupos);
		// Two rows for one group: the saved group plus the empty row for a new pick.
		assertEquals(2, grupos.getChildCount());
		assertEquals(g, spinner(grupos, 0).getSelectedItem());
		assertEquals(2, ((LinearLayout) m.findViewById(R.id.lrlLugares)).getChildCount());
	}

	@Test
	public void editingOpensThePickerOnTheSavedTimeAndSwitchingOffCancelsTheAlarms() throws Exception {
		// With this preference false the start button shows 14:00 as 02:00 PM.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefKeyHora), false).commit();
		Horario a = novo("A", "14:00", "15:30", true, hoje);
		HorariosManut m = abrir(intent(20, a));
		assertEquals("02:00 PM", ((Button) m.findViewById(R.id.btnHoraInicial)).getText().toString());
		m.findViewById(R.id.btnHoraInicial).performClick();
		idle();
		// The time picker opens at hour 14, the saved start time, not at the time of the clock.
		assertEquals(14, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
		ShadowDialog.getLatestDialog().dismiss();

		// Tapping tglEstado switches the schedule off. After saving, its stored status is false
		// and alarmes() is empty.
		m.findViewById(R.id.tglEstado).performClick();
		salvar(m);
		assertFalse(db.getHorarioDao().queryForId(a.id).status);
		assertEquals(0, alarmes().size());
	}

	@Test
	public void reopensAfterTheProcessWasKilled() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefKeyHora), false).commit();
		// The start time is picked on the first instance, its state is saved to a Bundle, and the
		// activity is destroyed. reiniciar then resets the database before a new instance is set
		// up from that Bundle.
		ActivityController<HorariosManut> ctrl = Robolectric.buildActivity(HorariosManut.class, intent(10, null)).setup();
		escolherHora(ctrl.get(), R.id.btnHoraInicial, 12, 0);
		Bundle estado = new Bundle();
		ctrl.saveInstanceState(estado).pause().stop().destroy();
		BancoDeTeste.reiniciar();

		HorariosManut m = Robolectric.buildActivity(HorariosManut.class, intent(10, null)).setup(estado).get();
		idle();
		// The restored start time survives the restart, so only the end time and a weekday need
		// filling before the save succeeds.
		assertEquals("12:00 PM", ((Button) m.findViewById(R.id.btnHoraInicial)).getText().toString());
		escolherHora(m, R.id.btnHoraFinal, 13, 0);
		((CheckBox) m.findViewById(CHK_DIA[hoje])).setChecked(true);
		salvar(m);
		// Counts through a helper obtained after the reset rather than through the field db.
		assertEquals(1, ORMLiteHelper.getInstance(m).getHorarioDao().countOf());
	}

	@Test
	public void addsAGroupFromTheFormUpToTheFreeLimit() throws Exception {
		HorariosManut m = abrir(intent(10, null));
		LinearLayout grupos = (LinearLayout) m.findViewById(R.id.lrlGrupos);
		((ViewGroup) grupos.getChildAt(0)).getChildAt(1).performClick();
		idle();
		clicar(R.id.btnOk);
		Intent it = shadowOf(m).getNextStartedActivity();
		assertEquals(GrupoManut.class.getName(), it.getComponent().getClassName());
		// The group is created straight in the database, then the result is delivered as RESULT_OK
		// with no data. The spinner then holds 2 items: blank plus the new group.
		db.getGrupoDao().create(new Grupo("Trabalho"));
		shadowOf(m).receiveResult(it, Activity.RESULT_OK, null);
		idle();
		assertEquals(2, spinner(grupos, 0).getCount());

		// the info dialog is not shown again; with two groups the free version offers the shop
		db.getGrupoDao().create(new Grupo("Amigos"));
		((ViewGroup) grupos.getChildAt(0)).getChildAt(1).performClick();
		idle();
		assertNull(shadowOf(m).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnBuy) != null);
	}
}

/*
 * Tests Home's schedule screens with the clock fixed at 10:00 by the dezHoras rule, so schedules
 * at 12:00 and later still lie ahead today. Schedules are stored through TesteDeHorario.novo
 * before abrir() builds Home. abrir keeps the controller and activity in fields, so that voltar,
 * pause and resume act on the same screen. alarmes() reports the alarms that are set as "time name
 * flag" strings. In every expectation here a start time carries 1 and an end time carries 0, so
 * checking that list shows how saving, enabling, disabling and deleting reschedule alarms.
 */
package com.welnonex;

import static com.utils.TesteDeHorario.CHK_DIA;
import static com.utils.TesteDeHorario.alarmes;
import static com.utils.TesteDeHorario.escolherHora;
import static com.utils.TesteDeHorario.novo;
import static com.utils.TesteDeHorario.salvar;
import static com.zalnevan.Telas.clicar;
import static com.zalnevan.Telas.idle;
import static com.zalnevan.Telas.menu;
import static com.zalnevan.Telas.proxima;
import static com.zalnevan.Telas.voltar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenex.ORMLiteHelper;
import com.dradedex.Grupo;
import com.dradedex.Horario;
import com.dradedex.Lugar;
import com.hw.silentfree.R;
import com.meldeto.HorarioFragmentPagerAdapter.HorarioDiaFragment;
import com.utils.MySpinner;
import com.utils.TesteDeHorario;
import com.utils.Util;
import com.zalnevan.GrupoListFragment;
import com.zalnevan.HorarioListFragment;
import com.zalnevan.HorarioPorDiaListFragment;
import com.zalnevan.LugarListFragment;
import com.zalnevan.ShoppingFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Today's day index, used as the by-day pager page, the CHK_DIA index and the day given to the
	 * schedules created.
	 */
	private int hoje;
	private ActivityController<Home> ctrl;
	private Home home;

	@Rule
	public final TestRule dezHoras = TesteDeHorario.horaFixa(10, 0);

	@Before
	public void setUp() {
		hoje = Horario.getDiaAtual();
	}

	private Home abrir() {
		// ctrl is reassigned on each call, so tests that open Home twice act on the newer instance
		// afterwards.
		ctrl = Robolectric.buildActivity(Home.class).setup();
		idle();
		return home = ctrl.get();
	}

	private HorarioPorDiaListFragment porDia() {
		return (HorarioPorDiaListFragment) home.getSupportFragmentManager().findFragmentByTag("HORARIOS_POR_DIA");
	}

	/** Today's page of the by-day view. */
	private ListView hojeLista() {
		// The by-day pager's adapter yields one fragment per day; getItem(hoje) is today's page,
		// the page whose list these tests read and tap.
		return ((HorarioDiaFragment) ((com.meldeto.HorarioFragmentPagerAdapter) porDia().mPager.getAdapter()).getItem(hoje)).getListView();
	}

	private static String nome(ListView lv, int i) {
		return ((Horario) lv.getItemAtPosition(i)).nome;
	}

	private static void tocar(ListView lv, int i) {
		// The real row view is passed, so listeners that inspect the view get one.
		lv.performItemClick(lv.getChildAt(i), i, i);
		idle();
	}

	private static void tocarLongo(ListView lv, int i) {
		// The long-click listener is called directly; a long press is what starts the list's
		// action mode (mMode), and later taps add rows to the selection.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(i), i, i);
		idle();
	}

	private static List<Intent> rotinas() {
		List<Intent> r = new ArrayList<Intent>();
		// Robolectric keeps every broadcast sent in the test, so this list grows across abrir()
		// calls within one test.
		for (Intent it : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("ROTINA_RECEIVER".equals(it.getAction())) {
				r.add(it);
			}
		}
		return r;
	}

	@Test
	public void startsOnTodaysPageOfTheSchedules() {
		abrir();

		// Index 0 is the by-day view: 7 pages, one per weekday, opened on today's page.
		assertEquals(0, home.getSupportActionBar().getSelectedNavigationIndex());
		HorarioPorDiaListFragment frag = porDia();
		assertNotNull(frag);
		assertEquals(7, frag.mPager.getAdapter().getCount());
		assertEquals(Horario.getDiaAtual(), frag.mPager.getCurrentItem());
		// first launch: the routine runs once
		assertEquals(1, rotinas().size());
		// No WhatIsNew or other screen on first launch.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aNewDayRunsTheRoutineAndAnUpdateOpensWhatIsNewOnce() {
		// ultimo_dia is set to a different day of the year than today (day 40 gives 41, day 365
		// gives 1), so opening Home counts as the first launch of a new day; the stored last
		// version of 1000 is expected to bring up WhatIsNew.
		Util.getPrivateSharedPreference(RuntimeEnvironment.getApplication()).edit().putInt("vezes", 1)
				.putInt("ultimo_dia", Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % 365 + 1)
				.putInt("PREF_LAST_VERSION", 1000).commit();
		abrir();
		assertEquals(1, rotinas().size());
		// The routine broadcast sent from Home carries from_home = 2.
		assertEquals(2, rotinas().get(0).getIntExtra("from_home", 0));
		assertEquals(WhatIsNew.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The second open is the same day, so the count stays at 1; the broadcast list
		// accumulates, so no second routine was sent and WhatIsNew is not shown again.
		abrir();
		assertEquals(1, rotinas().size());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void theActionBarListSwitchesSections() {
		abrir();
		// Index i expects the fragment for navigation item (i + 1) % 4: i = 0 selects item 1
		// (groups), and i = 3 wraps round to item 0 (schedules by day).
		Class<?>[] secoes = { GrupoListFragment.class, LugarListFragment.class, ShoppingFragment.class, HorarioPorDiaListFragment.class };
		for (int i = 0; i < secoes.length; i++) {
			home.getSupportActionBar().setSelectedNavigationItem((i + 1) % 4);
			idle();
			assertEquals(secoes[i], home.getSupportFragmentManager().findFragmentById(R.id.lrlRoot).getClass());
		}
	}

	@Test
	public void viewByAndOrganizeByFromTheMenu() throws Exception {
		// "Z" starts first and "A" sorts first by name, so the first row tells which ordering is
		// in force.
		novo("Z", "08:00", "09:00", true, hoje);
		novo("A", "12:00", "13:00", true, hoje);
		abrir();
		assertEquals("Z", nome(hojeLista(), 0));

		menu(home, R.id.organizar);
		// Organize item 1 puts "A" first, that is, it orders by name; item 0 later brings back
		// order by start time.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("A", nome(hojeLista(), 0));

		menu(home, R.id.visualizar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		// View item 1 replaces the by-day pager with a single HorarioListFragment list.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.lrlRoot) instanceof HorarioListFragment);
		ListView lista = (ListView) home.findViewById(R.id.lvwHorarios);
		assertEquals("A", nome(lista, 0));

		menu(home, R.id.organizar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("Z", nome((ListView) home.findViewById(R.id.lvwHorarios), 0));
		// Both choices are stored in the default preferences: order 0 (by time) and view 1 (single
		// list).
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(home).getInt("ORGANIZAR_POR", -1));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(home).getInt("VISUALIZAR_POR", -1));
	}

	@Test
	public void createsAScheduleFromTheAddAction() throws Exception {
		ORMLiteHelper db = ORMLiteHelper.getInstance(RuntimeEnvironment.getApplication());
		Grupo familia = new Grupo("Familia");
		db.getGrupoDao().create(familia);
		Lugar casa = new Lugar("Casa", 1, 2, 100);
		db.getLugarDao().create(casa);
		abrir();

		menu(home, R.id.adicionar);
		// The HorariosManut started by the add action.
		HorariosManut m = proxima(home, HorariosManut.class);
		((EditText) m.findViewById(R.id.edtNome)).setText("Aula");
		escolherHora(m, R.id.btnHoraInicial, 12, 0);
		escolherHora(m, R.id.btnHoraFinal, 13, 0);
		((CheckBox) m.findViewById(CHK_DIA[hoje])).setChecked(true);
		m.findViewById(R.id.tglVibrar).performClick();
		for (int id : new int[] { R.id.lrlGrupos, R.id.lrlLugares }) {
			((MySpinner) ((ViewGroup) ((ViewGroup) m.findViewById(id)).getChildAt(0)).getChildAt(0)).setSelection(1);
			idle();
		}
		salvar(m);

		assertTrue(m.isFinishing());
		// Saving closes the form with RESULT_OK, and the schedule is stored enabled, set to
		// vibrate, and linked to that group and place.
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		Horario h = db.getHorarioDao().queryForAll().get(0);
		assertEquals("Aula", h.nome);
		assertTrue(h.status && h.vibrar);
		assertEquals(1, h.dias.size());
		assertEquals(hoje, h.dias.iterator().next().dia);
		assertEquals(Arrays.asList(familia), db.getHorarioGrupoDao().lookupGruposPorHorario(h));
		assertEquals(Arrays.asList(casa), db.getHorarioLugarDao().lookupLugaresPorHorario(h));
		// One alarm at the start time and one at the end time.
		assertEquals(Arrays.asList("12:00 Aula 1", "13:00 Aula 0"), alarmes());

		// Back on Home, today's list shows the new schedule.
		voltar(ctrl);
		assertEquals("Aula", nome(hojeLista(), 0));
	}

	@Test
	public void editsAScheduleByTappingItsRow() throws Exception {
		novo("A", "12:00", "13:00", true, hoje);
		Horario b = novo("B", "14:00", "15:00", true, hoje);
		abrir();

		// Rows follow start time, so row 1 is B at 14:00.
		tocar(hojeLista(), 1);
		HorariosManut m = proxima(home, HorariosManut.class);
		EditText nome = (EditText) m.findViewById(R.id.edtNome);
		assertEquals("B", nome.getText().toString());
		nome.setText("B2");
		escolherHora(m, R.id.btnHoraInicial, 16, 0);
		escolherHora(m, R.id.btnHoraFinal, 17, 0);
		salvar(m);

		assertTrue(m.isFinishing());
		Horario salvo = ORMLiteHelper.getInstance(m).getHorarioDao().queryForId(b.id);
		assertEquals("B2", salvo.nome);
		assertEquals("16:00 - 17:00", salvo.intervalo.getIntervalo(true));
		// A's alarms are untouched and B's move to its new 16:00–17:00 span.
		assertEquals(Arrays.asList("12:00 A 1", "13:00 A 0", "16:00 B2 1", "17:00 B2 0"), alarmes());
		voltar(ctrl);
		assertEquals("B2", nome(hojeLista(), 1));
	}

	@Test
	public void enablesByCheckBoxOrSeveralAtOnceResolvingConflicts() throws Exception {
		Horario a = novo("A", "12:00", "13:00", true, hoje);
		Horario b = novo("B", "12:30", "13:30", false, hoje);
		Horario c = novo("C", "15:00", "16:00", false, hoje);
		abrir();
		ORMLiteHelper db = ORMLiteHelper.getInstance(home);

		// B's check box: A conflicts, and the dialog disables it
		hojeLista().getChildAt(1).findViewById(R.id.ibtStatus).performClick();
		idle();
		// Disabling A resolves the overlap with B at 12:30, so only B's alarms remain and the
		// enabled toast shows.
		clicar(R.id.btnDesabilitar);
		assertFalse(db.getHorarioDao().queryForId(a.id).status);
		assertTrue(db.getHorarioDao().queryForId(b.id).status);
		assertEquals(home.getString(R.string.horario_habilitado), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("12:30 B 1", "13:30 B 0"), alarmes());

		// A and C at once: B conflicts, and the dialog deletes it
		tocarLongo(hojeLista(), 0);
		// A tap in action mode adds a row to the selection; rows are A, B and C by start time, so
		// A and C are now selected.
		tocar(hojeLista(), 2);
		porDia().mMode.getMenu().performIdentifierAction(R.id.habilitar, 0);
		idle();
		clicar(R.id.btnExcluir);
		assertNull(db.getHorarioDao().queryForId(b.id));
		assertTrue(db.getHorarioDao().queryForId(a.id).status && db.getHorarioDao().queryForId(c.id).status);
		assertEquals(Arrays.asList("12:00 A 1", "13:00 A 0", "15:00 C 1", "16:00 C 0"), alarmes());
		// The action mode closes after the action, and deleting B leaves two rows.
		assertNull(porDia().mMode);
		assertEquals(2, hojeLista().getCount());
	}

	@Test
	public void deletesSeveralAfterConfirmingAndThenWithoutAsking() throws Exception {
		novo("A", "11:00", "12:00", true, hoje);
		novo("B", "12:00", "13:00", true, hoje);
		novo("C", "14:00", "15:00", true, hoje);
		abrir();

		// A and B are selected; the delete dialog asks for confirmation, and ticking chkRemember
		// makes later deletes skip it.
		tocarLongo(hojeLista(), 0);
		tocar(hojeLista(), 1);
		porDia().mMode.getMenu().performIdentifierAction(R.id.deletar, 0);
		idle();
		assertEquals("Deletar", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.title)).getText().toString());
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.chkRemember)).setChecked(true);
		Dialog d = clicar(R.id.btnOk);
		assertFalse(d.isShowing());
		assertEquals(Arrays.asList("14:00 C 1", "15:00 C 0"), alarmes());
		assertEquals(1, hojeLista().getCount());

		// The same dialog instance is still the latest, so no new confirmation appeared, yet the
		// schedule was deleted and its alarms cleared.
		tocarLongo(hojeLista(), 0);
		porDia().mMode.getMenu().performIdentifierAction(R.id.deletar, 0);
		idle();
		assertEquals(d, ShadowDialog.getLatestDialog());
		assertEquals(0, ORMLiteHelper.getInstance(home).getHorarioDao().countOf());
		assertEquals(0, alarmes().size());
	}

	@Test
	public void theListKeepsItsSelectionWhenTheScreenIsLeftAndResumed() throws Exception {
		Horario a = novo("A", "12:00", "13:00", true, hoje);
		Horario b = novo("B", "14:00", "15:00", true, hoje);
		abrir();
		menu(home, R.id.visualizar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		HorarioListFragment lista = (HorarioListFragment) home.getSupportFragmentManager().findFragmentById(R.id.lrlRoot);
		ListView lv = (ListView) home.findViewById(R.id.lvwHorarios);
		ORMLiteHelper db = ORMLiteHelper.getInstance(home);

		// A is selected, and the screen is left and resumed before the action runs; the selection
		// survives, so disabling applies to A.
		tocarLongo(lv, 0);
		voltar(ctrl);
		lista.mMode.getMenu().performIdentifierAction(R.id.desabilitar, 0);
		idle();
		assertFalse(db.getHorarioDao().queryForId(a.id).status);

		// a selected schedule removed meanwhile (its end date came) is no longer selected
		tocarLongo(lv, 1);
		// B is deleted while Home is paused, the way the routine would remove it when its end date
		// comes.
		ctrl.pause();
		db.getHorarioDao().deletar(home, Arrays.asList(b));
		ctrl.resume();
		idle();
		lista.mMode.getMenu().performIdentifierAction(R.id.desabilitar, 0);
		idle();
		// With its only selected row gone, the disable action leaves no action mode open.
		assertNull(lista.mMode);
	}
}

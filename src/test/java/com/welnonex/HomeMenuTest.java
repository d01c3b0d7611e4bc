/*
 * Robolectric tests that drive Home's options menu and the screens it leads to: the settings list,
 * the extra settings list, the help sections and the share chooser. Each test reaches the next
 * screen by building that activity from the intent the previous screen actually started, so the
 * extras Home or a settings row put on the intent reach the screen under test. menuDaHome does
 * this for Home's menu and clicar does it for list rows. After every test, tearDown calls
 * BancoDeTeste.reiniciar so that nothing stored by one test carries into the next.
 */
package com.welnonex;

import static com.zalnevan.Telas.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenex.BancoDeTeste;
import com.hw.silentfree.R;
import com.utils.MyDialog;
import com.utils.Util;
import com.zalnevan.ShoppingFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home's menu: settings, more settings, help and share. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

	@After
	public void tearDown() throws Exception {
		// Runs after every test, whether it passed or failed.
		BancoDeTeste.reiniciar();
	}

	/** Opens Home, picks a menu item and returns the activity it starts. */
	private static Intent menuDaHome(int item) {
		// setup() takes Home through create, start and resume, and idle() then runs the work
		// queued on the main looper, so the menu is ready before it is clicked.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		idle();
		shadowOf(home).clickMenuItem(item);
		idle();
		// Robolectric hands back each started intent once and returns null when nothing was
		// started, so a second call after one launch gives null.
		return shadowOf(home).getNextStartedActivity();
	}

	private static Intent clicar(android.app.Activity a, ListView lv, int pos) {
		// No row view is passed, and the position doubles as the row id.
		lv.performItemClick(null, pos, pos);
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void settingsFromHomeMenu() {
		// The settings screen is built from Home's own intent rather than a fresh one.
		Preferencias pr = Robolectric.buildActivity(Preferencias.class, menuDaHome(R.id.configuracoes)).setup().get();
		idle();
		ListView lv = pr.getListView();
		// Row 0 is the check interval preference, whose summary shows the current value: 15
		// minutes when nothing has been stored yet.
		Preference intervalo = (Preference) lv.getAdapter().getItem(0);
		assertEquals("Intervalo entre as verificações (15 minutos)", intervalo.getSummary());
		clicar(pr, lv, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
		// Idling lets the dialog's listener run; choosing row 3 must both rewrite the summary and
		// store the string "30" under prefKeyLugarIntervalo.
		idle();
		assertEquals("Intervalo entre as verificações (30 minutos)", intervalo.getSummary());
		assertEquals("30", PreferenceManager.getDefaultSharedPreferences(pr).getString("prefKeyLugarIntervalo", null));

		// Row 1 opens the shop, and the shop built from that intent lists five products.
		Intent comprar = clicar(pr, lv, 1);
		ShoppingActivity loja = Robolectric.buildActivity(ShoppingActivity.class, comprar).setup().get();
		idle();
		ShoppingFragment f = (ShoppingFragment) loja.getSupportFragmentManager().findFragmentById(R.id.shopping_fragment);
		assertEquals(5, f.getListAdapter().getCount());
		// Row 2 leads to the extra settings screen.
		assertEquals(PreferenciasMais.class.getName(), clicar(pr, lv, 2).getComponent().getClassName());
		// Row 3 starts an ACTION_VIEW intent to the store page for this package.
		Intent avaliar = clicar(pr, lv, 3);
		assertEquals(Intent.ACTION_VIEW, avaliar.getAction());
		assertEquals("market://details?id=com.hw.silentfree", avaliar.getDataString());

		// Row 4 shows the feedback dialog; its send button builds an ACTION_SEND email whose
		// subject ends with the name typed in and whose body is the typed text.
		clicar(pr, lv, 4);
		Dialog feedback = ShadowDialog.getLatestDialog();
		((EditText) feedback.findViewById(R.id.EditTextName)).setText("Ana");
		((EditText) feedback.findViewById(R.id.edtFeedbackBody)).setText("Gostei");
		feedback.findViewById(R.id.btnEnviar).performClick();
		Intent email = shadowOf(pr).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("feedback@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Sugestão - Não precisa responder - Ana", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Gostei", email.getStringExtra(Intent.EXTRA_TEXT));

		// The about item belongs to the settings screen's own menu and shows a dialog with a close
		// button.
		shadowOf(pr).clickMenuItem(R.id.sobre);
		Dialog sobre = ShadowDialog.getLatestDialog();
		assertTrue(sobre.isShowing());
		assertTrue(sobre.findViewById(R.id.btnFechar) != null);
	}

	@Test
	public void moreSettingsAreTheKeysTheAppReads() {
		// Built without an intent, since this screen does not depend on Home's extras.
		PreferenciasMais pm = Robolectric.buildActivity(PreferenciasMais.class).setup().get();
		idle();
		ListView lv = pm.getListView();
		List<String> chaves = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			chaves.add(((Preference) lv.getAdapter().getItem(i)).getKey());
		}
		// The keys listed in order; the list comparison fails if the screen holds these keys in
		// any other order, or has more or fewer rows.
		int[] lidas = { R.string.prefKeyHora, R.string.prefKeyIntervaloTempo, R.string.prefKeyNotification,
				R.string.prefKeyRingtone, R.string.prefKeyVibrate, R.string.prefKeyLed, R.string.prefKeyExcecoes,
				R.string.prefKeyDelete, R.string.prefKeyInfGrupo, R.string.prefKeyInfLugar };
		List<String> esperadas = new ArrayList<String>();
		for (int id : lidas) {
			esperadas.add(pm.getString(id));
		}
		assertEquals(esperadas, chaves);

		// The hour preference reads true before anything is stored, and one click on row 0 flips
		// it to false.
		assertTrue(Util.getPrefHora(pm));
		clicar(pm, lv, 0);
		assertFalse(Util.getPrefHora(pm));
		// Row 3 of this screen's interval dialog stores 15, unlike row 3 on the settings screen,
		// which stores 30.
		clicar(pm, lv, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
		idle();
		assertEquals(15, Util.getPrefIntervaloTempo(pm));
		clicar(pm, lv, 6);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(pm);
		// The fallback given here is true, so reading false proves that the click on row 6 stored
		// false.
		assertFalse(pref.getBoolean(pm.getString(R.string.prefKeyExcecoes), true));
	}

	@Test
	public void helpFromHomeMenu() {
		// The help list comes from Home's help menu item.
		AjudaList ajuda = Robolectric.buildActivity(AjudaList.class, menuDaHome(R.id.ajuda)).setup().get();
		idle();
		// Rows 0 to 2 open one topic list each; the three arrays line up by index with the title,
		// topic count and text view each section is expected to have. For example, row 1 gives
		// "Grupos" with 3 topics, and its "Adicionar" text sits in tvwText4.
		String[] secoes = { "Horários", "Grupos", "Lugares" };
		int[] topicos = { 5, 3, 3 };
		int[] textoDaSecao = { R.id.tvwText2, R.id.tvwText4, R.id.tvwText4 };
		for (int i = 0; i < 3; i++) {
			TopicosList lista = Robolectric.buildActivity(TopicosList.class, clicar(ajuda, ajuda.getListView(), i)).setup().get();
			idle();
			assertEquals(secoes[i], lista.getSupportActionBar().getTitle());
			assertEquals(topicos[i], lista.getListAdapter().getCount());
			TopicoSelecionadoView adicionar = Robolectric.buildActivity(TopicoSelecionadoView.class,
					clicar(lista, lista.getListView(), 0)).setup().get();
			assertEquals("Adicionar", adicionar.getSupportActionBar().getTitle());
			assertEquals("Na lista da barra de ações, escolha “" + secoes[i] + "”.",
					((TextView) adicionar.findViewById(textoDaSecao[i])).getText().toString());
		}
		// Topic 2 of the groups section is the delete topic, and its text starts by naming that
		// section.
		TopicosList grupos = Robolectric.buildActivity(TopicosList.class, clicar(ajuda, ajuda.getListView(), 1)).setup().get();
		idle();
		TopicoSelecionadoView deletar = Robolectric.buildActivity(TopicoSelecionadoView.class,
				clicar(grupos, grupos.getListView(), 2)).setup().get();
		assertEquals("Deletar", deletar.getSupportActionBar().getTitle());
		assertTrue(((TextView) deletar.findViewById(R.id.tvwText2)).getText().toString().startsWith("Em “Grupos”"));

		// Row 3 opens the FAQ topic directly, with no topic list in between, and that layout has
		// no tvwText1.
		TopicoSelecionadoView faq = Robolectric.buildActivity(TopicoSelecionadoView.class,
				clicar(ajuda, ajuda.getListView(), 3)).setup().get();
		assertEquals("Perguntas frequentes", faq.getSupportActionBar().getTitle());
		assertNull(faq.findViewById(R.id.tvwText1));
	}

	@Test
	public void shareFromHomeMenu() {
		// Share wraps its ACTION_SEND in a chooser, so the actual send intent is read from
		// EXTRA_INTENT.
		Intent chooser = menuDaHome(R.id.compartilhar);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("text/plain", envio.getType());
		// The shared text is the dlg_msg_conteudo message followed by the package name.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dlg_msg_conteudo) + "com.hw.silentfree",
				envio.getStringExtra(Intent.EXTRA_TEXT));
	}
}

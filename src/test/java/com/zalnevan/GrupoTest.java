/*
 * Tests the group screens: creating a group by ticking contacts and naming it, editing, viewing
 * and deleting it, reloading contacts, the free version's limits, counting a contact shared by
 * several groups, and a reload that outlives its screen. The Telas helpers open Home and the
 * screen it starts; the helpers here seed groups straight into the database (grupo), read the list
 * as text (nomes), tick by name (marcar), save under a name (salvar) and read a group's stored
 * contacts (contatosDe). tearDown calls BancoDeTeste.reiniciar after every test, so no groups or
 * contacts carry over.
 */
package com.zalnevan;

import static com.zalnevan.Telas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenex.BancoDeTeste;
import com.belnenex.ORMLiteHelper;
import com.dradedex.Contato;
import com.dradedex.Grupo;
import com.hw.devlib.R;
import com.stubs.contatos.ContatosProvider;
import com.welnonex.GrupoManut;
import com.welnonex.Home;
import com.welnonex.ShoppingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GrupoTest {

	/**
	 * The add item id comes from the app's R; the other ids in this class come from the
	 * com.hw.devlib R that is imported.
	 */
	private static final int ADICIONAR = com.hw.silentfree.R.id.adicionar;

	@After
	public void tearDown() throws Exception {
		BancoDeTeste.reiniciar();
	}

	private static ORMLiteHelper banco() {
		return ORMLiteHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** A group saved before the test, with the contacts already read from the phone. */
	private static Grupo grupo(String nome, String... contatos) throws Exception {
		Contato[] c = new Contato[contatos.length];
		for (int i = 0; i < c.length; i++) {
			// Contact i gets key chave(i + 1) and number 1001 + i, so the first is chave(1) with
			// "1001"; the reload test follows the same pattern, with 2 and "1002" for the second
			// contact.
			c[i] = new Contato(ContatosProvider.chave(i + 1), contatos[i], "" + (1001 + i));
			banco().getContatoDao().create(c[i]);
		}
		return banco().getGrupoContatoDao().inserir(new Grupo(nome), Arrays.asList(c));
	}

	/** The names of the contacts on the list (its letter rows left out). */
	private static String nomes(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof Contato) {
				// Letter header rows are not Contato items and are skipped; ticked names get a
				// "*", so two contacts with the first ticked read "Ana* Bia".
				sb.append(((Contato) lv.getItemAtPosition(i)).nome).append(lv.isItemChecked(i) ? "* " : " ");
			}
		}
		return sb.toString().trim();
	}

	/** Taps the named contacts on GrupoManut's list. */
	private static ListView marcar(GrupoManut gm, String... nomes) {
		ListView lv = (ListView) gm.findViewById(android.R.id.list);
		for (String nome : nomes) {
			// Every row with a matching name is tapped, and a tap on a ticked row unticks it,
			// which the limit test relies on.
			for (int i = 0; i < lv.getCount(); i++) {
				if (lv.getItemAtPosition(i) instanceof Contato && ((Contato) lv.getItemAtPosition(i)).nome.equals(nome)) {
					lv.performItemClick(null, i, i);
				}
			}
		}
		// One idle after all the taps, not one per tap.
		idle();
		return lv;
	}

	private static void salvar(GrupoManut gm, String nome) throws Exception {
		menu(gm, R.id.salvar);
		// The save item opens a name dialog; the name is typed into edtNome and confirmed with
		// btnOk.
		digitar(R.id.edtNome, nome, R.id.btnOk);
	}

	private static String contatosDe(String grupo) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Takes the first group with that name; get(0) throws IndexOutOfBoundsException when none
		// exists.
		for (Contato c : banco().getGrupoContatoDao().lookupContatosPorGrupo(banco().getGrupoDao().queryForEq("nome", grupo).get(0))) {
			sb.append(c.nome).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void criaUmGrupoTicandoContatosENomeandoO() throws Exception {
		contatos("Ana", "Bia", "Caio");
		// Home opened on section 1, the groups list.
		ActivityController<Home> hc = home(1);
		menu(hc.get(), ADICIONAR);
		clicar(R.id.btnOk); // the dialog that explains groups
		GrupoManut gm = proxima(hc.get(), GrupoManut.class);
		ListView lv = marcar(gm, "Ana");
		assertEquals("Ana* Bia Caio", nomes(lv));
		// Ana's row (after the letter A) shows its tick
		CheckedTextView tick = (CheckedTextView) lv.getChildAt(1).findViewById(R.id.chlSelecao);
		StateListDrawable marca = (StateListDrawable) tick.getCheckMarkDrawable();
		// Looks up which drawable the tick uses for the checked-and-activated state; the assertion
		// shows that the tick is currently drawing that one.
		int marcada = marca.findStateDrawableIndex(new int[] {android.R.attr.state_checked, android.R.attr.state_activated});
		assertSame(marca.getStateDrawable(marcada), marca.getCurrent());
		salvar(gm, "Família");

		assertTrue(gm.isFinishing());
		assertEquals("Ana", contatosDe("Família"));
		voltar(hc);
		ListView grupos = (ListView) hc.get().findViewById(R.id.lvwGrupo);
		View linha = grupos.getAdapter().getView(0, null, grupos);
		assertEquals("Família", ((TextView) linha.findViewById(R.id.tvwGrupo)).getText().toString());
		// The row shows the group's name and its contact count, 1.
		assertEquals("1", ((TextView) linha.findViewById(R.id.tvwNumContatos)).getText().toString());
	}

	@Test
	public void editaVeOsContatosEExcluiUmGrupo() throws Exception {
		contatos("Ana", "Bia");
		grupo("Família", "Ana");
		ActivityController<Home> hc = home(1);
		ListView grupos = (ListView) hc.get().findViewById(R.id.lvwGrupo);
		grupos.performItemClick(null, 0, 0);
		// first opening of the day: the contacts are read again and the group's stay ticked
		GrupoManut gm = proxima(hc.get(), GrupoManut.class);
		assertEquals("Família", gm.getSupportActionBar().getTitle());
		// The group's stored contact comes back ticked among all the contacts read.
		assertEquals("Ana* Bia", nomes((ListView) gm.findViewById(android.R.id.list)));
		marcar(gm, "Bia");
		menu(gm, R.id.salvar);
		// The name dialog opens with the group's current name filled in, so saving keeps the name.
		assertEquals("Família", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtNome)).getText().toString());
		clicar(R.id.btnOk);
		assertEquals("Ana Bia", contatosDe("Família"));

		voltar(hc);
		// The contacts area of a row opens a dialog that lists the group's contacts.
		grupos.getAdapter().getView(0, null, grupos).findViewById(R.id.fmlContatos).performClick();
		idle();
		assertEquals("Ana Bia", nomes((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvwContatos)));
		clicar(R.id.btnFechar);

		grupos.getOnItemLongClickListener().onItemLongClick(grupos, null, 0, 0);
		// Deleting goes through the action mode started by the long click, then a confirmation;
		// both the group and its contact links are removed, and the empty view shows.
		acao(hc.get().getSupportFragmentManager().findFragmentByTag("GRUPOS"), com.hw.silentfree.R.id.deletar);
		clicar(R.id.btnOk); // confirms
		assertEquals(0, banco().getGrupoDao().countOf());
		assertEquals(0, banco().getGrupoContatoDao().countOf());
		assertEquals(View.VISIBLE, hc.get().findViewById(R.id.tvwEmpty).getVisibility());
	}

	@Test
	public void contatosSeRecarregamUmaVezAoDiaEPeloMenu() throws Exception {
		contatos("Ana");
		ActivityController<Home> hc = home(1);
		menu(hc.get(), ADICIONAR);
		clicar(R.id.btnOk);
		GrupoManut gm = proxima(hc.get(), GrupoManut.class);
		assertEquals("Ana", nomes((ListView) gm.findViewById(android.R.id.list)));
		gm.finish();

		// A contact added to the provider after the first reading.
		ContatosProvider.adicionarContato(gm, 2, "Bia", "1002");
		menu(hc.get(), ADICIONAR);
		gm = proxima(hc.get(), GrupoManut.class);
		assertEquals("Ana*", nomes(marcar(gm, "Ana"))); // not read again the same day
		// Reloading brings in the new contact and keeps the earlier tick.
		menu(gm, R.id.recarregar);
		assertEquals("Ana* Bia", nomes((ListView) gm.findViewById(android.R.id.list)));
	}

	@Test
	public void versaoGratuitaLimitaGruposEContatosENaoRepeteNomes() throws Exception {
		contatos("Ana", "Bia", "Caio", "Davi", "Eva");
		grupo("Família", "Ana");
		ActivityController<Home> hc = home(1);
		menu(hc.get(), ADICIONAR);
		clicar(R.id.btnOk);
		GrupoManut gm = proxima(hc.get(), GrupoManut.class);
		// All five contacts ticked; saving is refused with the buy-contacts dialog.
		marcar(gm, "Ana", "Bia", "Caio", "Davi", "Eva");
		salvar(gm, "Amigos");
		assertEquals(gm.getString(R.string.dlg_comprar_contatos),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvwComprarExcep)).getText().toString());
		// Unticking the fifth leaves four; naming the group after an existing one is refused with
		// excepNomeJaExiste, and no group is stored.
		marcar(gm, "Eva");
		salvar(gm, "Família");
		assertEquals(gm.getString(R.string.excepNomeJaExiste), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(1, banco().getGrupoDao().countOf());
		// The same four under a new name are saved.
		salvar(gm, "Amigos");
		assertEquals("Ana Bia Caio Davi", contatosDe("Amigos"));

		voltar(hc);
		menu(hc.get(), ADICIONAR);
		// With two groups stored, add now shows the buy-groups dialog instead of the form, and its
		// buy button opens ShoppingActivity.
		assertEquals(gm.getString(R.string.dlg_comprar_grupos),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvwComprarExcep)).getText().toString());
		clicar(R.id.btnBuy);
		assertEquals(ShoppingActivity.class.getName(), shadowOf(hc.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void contaUmaVezOContatoQueEstaEmVariosGrupos() throws Exception {
		Grupo familia = grupo("Família", "Ana", "Bia");
		Contato caio = new Contato(ContatosProvider.chave(3), "Caio", "1003");
		banco().getContatoDao().create(caio);
		// Amigos is one contact taken from Família plus Caio, so adding per group gives 2 + 2 = 4,
		// while the distinct count expected is 3.
		List<Contato> amigos = new ArrayList<Contato>(banco().getGrupoContatoDao().lookupContatosPorGrupo(familia).subList(1, 2));
		amigos.add(caio);
		Grupo g = banco().getGrupoContatoDao().inserir(new Grupo("Amigos"), amigos);
		assertEquals(3, banco().getGrupoContatoDao().getNumContatosPorGrupos(Arrays.asList(familia, g)));
	}

	@Test
	public void sairDaTelaDuranteARecargaNaoDerrubaARecarga() throws Exception {
		contatos("Ana");
		ActivityController<Home> hc = home(1);
		List<Runnable> fila = new ArrayList<Runnable>();
		// AsyncTask work is queued in fila instead of being run, so the contacts reading can be
		// held back until after the screen is gone.
		ShadowPausedAsyncTask.overrideExecutor(fila::add);
		menu(hc.get(), ADICIONAR);
		clicar(R.id.btnOk);
		// GrupoManut is built from the intent Home started.
		ActivityController<GrupoManut> gc = Robolectric.buildActivity(GrupoManut.class, shadowOf(hc.get()).getNextStartedActivity()).setup();
		idle();
		gc.pause().stop().destroy(); // back, while the contacts are still being read
		// The held-back tasks run only after the screen is destroyed.
		for (Runnable r : fila) {
			r.run();
		}
		idle();
		// The contact read is still stored.
		assertEquals(1, banco().getContatoDao().countOf());
	}
}

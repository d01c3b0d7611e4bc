/*
 * Tests place search on the new-place screen. setUp starts a local PlacesServer, points
 * Pesquisar.PLACES_API_BASE at it, goes from Home to LugarManut and opens the search box. tearDown
 * puts the address back, stops the server and resets the database. The tests type or submit
 * queries, then check the suggestions, the box's text, the toast shown for no result and the
 * choice dialog shown for several. Last they long-press the map and save the place to read where
 * the map ended up.
 */
package com.utils;

import static com.zalnevan.Telas.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.belnenex.BancoDeTeste;
import com.belnenex.ORMLiteHelper;
import com.dradedex.Lugar;
import com.hw.devlib.R;
import com.stubs.places.PlacesServer;
import com.welnonex.LugarManut;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PesquisarTest {

	/**
	 * Kept so tearDown can put back the static base address that setUp overrides for the whole
	 * run.
	 */
	private final String base = Pesquisar.PLACES_API_BASE;
	private PlacesServer servidor;
	private LugarManut tela;
	private AutoCompleteTextView busca;

	/** The new place's screen, from Home's places section, with its search box open. */
	@Before
	public void setUp() throws Exception {
		servidor = new PlacesServer();
		servidor.start();
		Pesquisar.PLACES_API_BASE = servidor.getEnderecoBase();
		com.welnonex.Home home = home(2).get();
		menu(home, com.hw.silentfree.R.id.adicionar);
		clicar(R.id.btnOk);
		tela = proxima(home, LugarManut.class);
		menu(tela, R.id.pesquisar);
		busca = (AutoCompleteTextView) tela.findViewById(R.id.actPesquisar);
		assertTrue(busca.isShown());
	}

	@After
	public void tearDown() throws Exception {
		Pesquisar.PLACES_API_BASE = base;
		servidor.stop();
		BancoDeTeste.reiniciar();
	}

	/**
	 * Sets the text, then sends the search action as the keyboard's search key would; idle lets
	 * the result reach the screen.
	 */
	private void pesquisar(String texto) {
		busca.setText(texto);
		busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	/** Marks the point the map shows and saves it; returns the saved place's coordinates. */
	private String marcarOQueOMapaMostra() throws Exception {
		// The long press marks whatever point the map is showing, so the saved place shows where
		// the search moved it.
		tela.getSupportFragmentManager().findFragmentById(R.id.map).getView().performLongClick();
		idle();
		menu(tela, R.id.salvar);
		digitar(R.id.edtNickname, "Achado", R.id.btnSim);
		Lugar l = ORMLiteHelper.getInstance(tela).getLugarDao().queryForAll().get(0);
		// Dividing by 1000 and rounding keeps only the leading digits, so a point slightly off the
		// result still matches; for instance, -22971400 gives -22971.
		return Math.round(l.latitude / 1000.0) + " " + Math.round(l.longitude / 1000.0);
	}

	@Test
	public void sugereAoDigitarEUmResultadoLevaOMapaAteEle() throws Exception {
		busca.setText("Paulista");
		// Polls up to 200 times at 25 ms each, about five seconds, and stops as soon as a
		// suggestion arrives.
		for (int i = 0; i < 200 && busca.getAdapter().getCount() == 0; i++) {
			Thread.sleep(25); // the suggestions come on the filter's own thread
			idle();
		}
		assertEquals(1, busca.getAdapter().getCount());
		assertTrue(busca.getAdapter().getItem(0).toString().startsWith("Museu de Arte de S"));
		busca.showDropDown();
		idle();
		busca.setListSelection(0);
		busca.performCompletion(); // taps the suggestion: it is searched at once
		idle();
		assertTrue(busca.getText().toString().startsWith("Av. Paulista, 1578"));

		pesquisar("Copacabana");
		// A single result replaces the query with its full address, without a dialog.
		assertEquals("Copacabana, Rio de Janeiro - RJ, Brasil", busca.getText().toString());
		assertEquals("-22971 -43183", marcarOQueOMapaMostra());
	}

	@Test
	public void variosResultadosPedemEscolhaENenhumAvisa() throws Exception {
		pesquisar("Xyzzy");
		// The message is the string resource, a space, then the query.
		assertEquals(tela.getString(R.string.dlg_msg_lugar_nao_encontrado) + " Xyzzy", ShadowToast.getTextOfLatestToast());

		pesquisar("Paulo");
		AlertDialog escolha = ShadowAlertDialog.getLatestAlertDialog();
		ListView opcoes = escolha.getListView();
		// Several results open a list of five to choose from instead of moving the map at once.
		assertEquals(5, opcoes.getCount());
		assertTrue(opcoes.getItemAtPosition(2).toString().startsWith("Av. Pedro"));
		opcoes.performItemClick(null, 2, 2); // Parque Ibirapuera
		idle();
		assertEquals("-23587 -46658", marcarOQueOMapaMostra());
	}
}

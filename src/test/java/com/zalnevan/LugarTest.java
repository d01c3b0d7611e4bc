/*
 * Robolectric tests for the places section of Home: adding a place on LugarManut, editing it,
 * deleting it, and the checks on saving. The screens are driven through the Telas helpers,
 * starting from home(2), menu, dialog taps and proxima. Results are checked by comparing
 * lugares(), a one-string dump of every stored place, and tearDown resets the database after each
 * test. The stored coordinates are integers: -8.5 is saved as -8500000, so degrees are multiplied
 * by 1,000,000.
 */
package com.zalnevan;

import static com.zalnevan.Telas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenex.BancoDeTeste;
import com.belnenex.ORMLiteHelper;
import com.dradedex.Lugar;
import com.hw.devlib.R;
import com.utils.MySpinner;
import com.welnonex.Home;
import com.welnonex.LugarManut;
import com.welnonex.ShoppingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LugarTest {

	/**
	 * Taken from com.hw.silentfree.R, while the other ids in this file come from com.hw.devlib.R.
	 */
	private static final int ADICIONAR = com.hw.silentfree.R.id.adicionar;

	@After
	public void tearDown() throws Exception {
		BancoDeTeste.reiniciar();
	}

	/**
	 * Each place adds "name latitude longitude radius; " in queryForAll order, so an empty
	 * database gives "".
	 */
	private static String lugares() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Lugar l : ORMLiteHelper.getInstance(RuntimeEnvironment.getApplication()).getLugarDao().queryForAll()) {
			sb.append(l.nome).append(' ').append(l.latitude).append(' ').append(l.longitude).append(' ').append(l.raio).append("; ");
		}
		return sb.toString();
	}

	/** Marks the point on the map with a long press, with the radius at the given spinner position. */
	private static void marcar(LugarManut lm, int raio) {
		((MySpinner) lm.findViewById(R.id.sprRaio)).setSelection(raio);
		// Sets the radius spinner first, then long-presses the map fragment's view to mark the
		// point.
		lm.getSupportFragmentManager().findFragmentById(R.id.map).getView().performLongClick();
		idle();
	}

	@Test
	public void criaEditaEExcluiUmLugar() throws Exception {
		Location aqui = new Location(LocationManager.NETWORK_PROVIDER);
		aqui.setLatitude(-8.5);
		aqui.setLongitude(-34.25);
		LocationManager lm0 = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The network provider's last known location is what the long press marks, which is why
		// the saved coordinates are -8500000 and -34250000.
		shadowOf(lm0).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, aqui);
		ActivityController<Home> hc = home(2);
		menu(hc.get(), ADICIONAR);
		clicar(R.id.btnOk); // the dialog that explains places
		LugarManut lm = proxima(hc.get(), LugarManut.class);
		assertEquals(lm.getString(R.string.msg_clique_marcar_lugar), ShadowToast.getTextOfLatestToast());
		marcar(lm, 2); // 500 m
		menu(lm, R.id.salvar);
		digitar(R.id.edtNickname, "Casa", R.id.btnSim);
		assertTrue(lm.isFinishing());
		assertEquals("Casa -8500000 -34250000 500; ", lugares());

		voltar(hc);
		ListView lista = (ListView) hc.get().findViewById(R.id.lvwLugar);
		assertEquals("Casa", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.tvwLugar)).getText().toString());
		// Tapping row 0 opens LugarManut on the saved place, with the radius spinner back at
		// position 2.
		lista.performItemClick(null, 0, 0);
		lm = proxima(hc.get(), LugarManut.class);
		assertEquals(2, ((MySpinner) lm.findViewById(R.id.sprRaio)).getSelectedItemPosition());
		((MySpinner) lm.findViewById(R.id.sprRaio)).setSelection(3); // 1 km
		menu(lm, R.id.salvar);
		digitar(R.id.edtNickname, "Praia", R.id.btnSim);
		// Editing keeps the coordinates and the single row, and replaces only the name and the
		// radius.
		assertEquals("Praia -8500000 -34250000 1000; ", lugares());

		voltar(hc);
		// The long press is sent straight to the list's listener; it opens an action mode on the
		// fragment tagged LUGARES, whose delete item and confirm empty the table and show
		// tvwEmpty.
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
		acao(hc.get().getSupportFragmentManager().findFragmentByTag("LUGARES"), com.hw.silentfree.R.id.deletar);
		clicar(R.id.btnOk); // confirms
		assertEquals("", lugares());
		assertEquals(View.VISIBLE, hc.get().findViewById(R.id.tvwEmpty).getVisibility());
	}

	@Test
	public void semPontoNaoSalvaSemApelidoFicaSemNomeEAVersaoGratuitaParaEmDois() throws Exception {
		ActivityController<Home> hc = home(2);
		menu(hc.get(), ADICIONAR);
		clicar(R.id.btnOk);
		LugarManut lm = proxima(hc.get(), LugarManut.class);
		menu(lm, R.id.salvar);
		// Saving before any point is marked gives excepLugarNaoSelecionado and writes nothing.
		assertEquals(lm.getString(R.string.excepLugarNaoSelecionado), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("", lugares());
		// no nickname, and no address found for the point
		marcar(lm, 0);
		menu(lm, R.id.salvar);
		clicar(R.id.btnNao);
		assertEquals(lm.getString(R.string.sem_nome) + " 0 0 100; ", lugares());

		voltar(hc);
		// No btnOk tap this time: proxima finds LugarManut started directly.
		menu(hc.get(), ADICIONAR);
		lm = proxima(hc.get(), LugarManut.class);
		marcar(lm, 1);
		menu(lm, R.id.salvar);
		digitar(R.id.edtNickname, "Casa", R.id.btnSim);
		voltar(hc);
		// The third add, with two places stored, opens the buy dialog instead of LugarManut.
		// btnBuy starts ShoppingActivity, and the count stays at 2.
		menu(hc.get(), ADICIONAR);
		assertEquals(lm.getString(R.string.dlg_comprar_lugares),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvwComprarExcep)).getText().toString());
		clicar(R.id.btnBuy);
		assertEquals(ShoppingActivity.class.getName(), shadowOf(hc.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, ORMLiteHelper.getInstance(lm).getLugarDao().countOf());
	}
}

/*
 * Tests the shop section and what buying unlocks. Before each test the group info preference is
 * turned off and two groups are stored, so Home's add action goes straight to the group limit
 * check. Pago.comprados sets which products count as bought before Home is built, and tearDown
 * calls it with no products so that the next test starts with none. Purchases are checked through
 * the flags in the app's private preferences, the ad banner at the top of lrlRoot, and whether
 * adding a group opens GrupoManut.
 */
package com.welnonex;

import static com.zalnevan.Telas.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.IabUtils.Pago;
import com.belnenex.BancoDeTeste;
import com.belnenex.GrupoDaoImp;
import com.belnenex.ORMLiteHelper;
import com.dradedex.Grupo;
import com.google.android.gms.ads.AdView;
import com.hw.silentfree.R;
import com.utils.Util;
import com.zalnevan.ShoppingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Home's shop section and what a purchase unlocks: the banner and the two-group limit. */
@RunWith(RobolectricTestRunner.class)
public class HomeShopTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The private preferences that hold the purchase flags PREF_NO_ADS, PREF_UNLIMITED_GROUPS and
	 * PREF_SILENT_PRO.
	 */
	private final SharedPreferences pref = Util.getPrivateSharedPreference(ctx);

	@Before
	public void duasGrupos() throws Exception {
		// commit() rather than apply() writes the value before Home is built and reads it.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("prefKeyInfGrupo", false).commit();
		GrupoDaoImp dao = ORMLiteHelper.getInstance(ctx).getGrupoDao();
		// Two stored groups put Home at the free version's two-group limit, so the next add is
		// refused unless the limit is lifted.
		dao.create(new Grupo("Família"));
		dao.create(new Grupo("Trabalho"));
	}

	@After
	public void tearDown() throws Exception {
		Pago.comprados();
		BancoDeTeste.reiniciar();
	}

	private static View banner(Home home) {
		// While ads are shown, the banner is the first child of lrlRoot; once ads are removed,
		// that child is no longer an AdView.
		return ((ViewGroup) home.findViewById(R.id.lrlRoot)).getChildAt(0);
	}

	/** Adds a group from Home's groups section; returns the activity started, if any. */
	private static Intent adicionarGrupo(Home home) {
		// Navigation index 1 is the groups section.
		home.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		shadowOf(home).clickMenuItem(R.id.adicionar);
		idle();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void shopListsProductsAndBuyingStaysUnpaid() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		idle();
		assertTrue(banner(home) instanceof AdView);
		// Navigation index 3 is the shop.
		home.getSupportActionBar().setSelectedNavigationItem(3);
		idle();
		ListView lista = ((ShoppingFragment) home.getSupportFragmentManager().findFragmentByTag("SHOPPING")).getListView();
		// populateItems lays out the adapter's rows, so that getChildCount counts all five
		// products.
		shadowOf(lista).populateItems();
		assertEquals(5, lista.getChildCount());
		View linha = lista.getChildAt(2);
		assertEquals("Grupos ilimitados", ((TextView) linha.findViewById(R.id.tvwTitulo)).getText().toString());
		assertEquals("Crie quantos grupos quiser, com quantos contatos quiser.",
				((TextView) linha.findViewById(R.id.tvwDescricao)).getText().toString());
		assertEquals("R$ 1,99", ((TextView) linha.findViewById(R.id.tvwPreco)).getText().toString());

		shadowOf(lista).performItemClick(2);
		idle();
		// The fallback is true, so false means the flag was written as unpaid after the click.
		assertFalse(pref.getBoolean("PREF_UNLIMITED_GROUPS", true));
		assertTrue(banner(home) instanceof AdView);
		// No activity starts; instead the dialog asking the user to buy more groups appears.
		assertNull(adicionarGrupo(home));
		assertEquals(ctx.getString(R.string.dlg_comprar_grupos),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvwComprarExcep)).getText().toString());
	}

	@Test
	public void paidPurchaseSetsItsFlagRemovesTheBannerAndLiftsTheLimit() {
		// This first Home stays alive across the purchase so the test can check that an existing
		// screen updates on resume.
		ActivityController<Home> antes = Robolectric.buildActivity(Home.class).setup();
		idle();
		assertTrue(banner(antes.get()) instanceof AdView);

		// Only ad_free and unlimited_groups are marked bought, so PREF_SILENT_PRO must still read
		// false.
		Pago.comprados("ad_free", "unlimited_groups");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		idle();
		assertTrue(pref.getBoolean("PREF_NO_ADS", false));
		assertTrue(pref.getBoolean("PREF_UNLIMITED_GROUPS", false));
		assertFalse(pref.getBoolean("PREF_SILENT_PRO", true));
		assertFalse(banner(home) instanceof AdView);
		// The old Home loses its banner only after a pause and resume, which shows that the flag
		// is read again on resume.
		antes.pause().resume();
		idle();
		assertFalse(banner(antes.get()) instanceof AdView);
		assertEquals(GrupoManut.class.getName(), adicionarGrupo(home).getComponent().getClassName());
	}
}

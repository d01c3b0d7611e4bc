/*
 * Launches Home with a chosen number of earlier launches stored under "vezes" and collects the
 * dialogs each launch shows. The help-us popup, recognised by its don't-remind-again button,
 * appears when the earlier count is a positive multiple of 4. The share popup appears when that
 * count is a positive multiple of 6. Each popup's don't-remind choice keeps it away at a later
 * launch that would show it. A raised versionCode makes Home open WhatIsNew once.
 */
package com.welnonex;

import static com.zalnevan.Telas.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.belnenex.BancoDeTeste;
import com.hw.silentfree.R;
import com.utils.Util;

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

/** What Home does at launch: the help-us and share popups by launch count, and WhatIsNew. */
@RunWith(RobolectricTestRunner.class)
public class HomeLaunchTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = Util.getPrivateSharedPreference(ctx);

	@After
	public void tearDown() throws Exception {
		// Resets the database through BancoDeTeste after each test.
		BancoDeTeste.reiniciar();
	}

	/** Launches Home with "vezes" earlier launches and returns the dialogs it showed. */
	private List<Dialog> lancar(int vezes) {
		// commit writes the count synchronously, before Home reads it at creation.
		pref.edit().putInt("vezes", vezes).commit();
		// ShadowDialog keeps every dialog shown during the test, so only those added after this
		// count are returned.
		int antes = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(Home.class).setup();
		idle();
		List<Dialog> todos = ShadowDialog.getShownDialogs();
		return new ArrayList<Dialog>(todos.subList(antes, todos.size()));
	}

	private static boolean ajudeNos(Dialog d) {
		return d.findViewById(R.id.btnNaoLembrarNovamente) != null;
	}

	@Test
	public void helpUsEvery4LaunchesAndShareEvery6AfterTheFirst() {
		List<Integer> ajuda = new ArrayList<Integer>(), compartilhar = new ArrayList<Integer>();
		// vezes is read back each time, so the count Home stores moves it on: launch n starts with
		// n-1 earlier launches. For example, launch 13 starts with 12, a multiple of both 4 and 6,
		// and shows both popups.
		for (int lancamento = 1; lancamento <= 13; lancamento++) {
			// Any dialog without the don't-remind-again button counts as the share popup.
			for (Dialog d : lancar(pref.getInt("vezes", 0))) {
				(ajudeNos(d) ? ajuda : compartilhar).add(lancamento);
			}
		}
		assertEquals(Arrays.asList(5, 9, 13), ajuda);
		assertEquals(Arrays.asList(7, 13), compartilhar);
	}

	@Test
	public void sharePopupSharesAndKeepsDontRemind() {
		List<Dialog> dialogos = lancar(6);
		assertEquals(1, dialogos.size());
		Dialog share = dialogos.get(0);
		((CheckBox) share.findViewById(R.id.chkRemember)).setChecked(true);
		share.findViewById(R.id.btnOk).performClick();
		// The share goes through a chooser; the actual ACTION_SEND intent is its EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals(ctx.getString(R.string.dlg_msg_conteudo) + "com.hw.silentfree", envio.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(share.isShowing());
		assertFalse(pref.getBoolean("R_SHARE_NOVAMENTE", true));
		// 18 is a multiple of 6 but not of 4, so an empty list shows the share popup is switched
		// off.
		assertTrue(lancar(18).isEmpty());
	}

	@Test
	public void helpUsPopupKeepsDontRemind() {
		List<Dialog> dialogos = lancar(4);
		assertEquals(1, dialogos.size());
		Dialog ajuda = dialogos.get(0);
		assertTrue(ajudeNos(ajuda));
		ajuda.findViewById(R.id.btnNaoLembrarNovamente).performClick();
		assertFalse(ajuda.isShowing());
		assertFalse(pref.getBoolean("R_AJUDAR_NOVAMENTE", true));
		// 8 is a multiple of 4 but not of 6, so only the help-us popup could have appeared.
		assertTrue(lancar(8).isEmpty());
	}

	@Test
	public void whatIsNewOpensOnceAfterAnUpdate() {
		// On this launch the current version is recorded and nothing else is opened.
		Home instalada = Robolectric.buildActivity(Home.class).setup().get();
		assertNull(shadowOf(instalada).getNextStartedActivity());
		// Raising versionCode to 2 makes the next Home launch see an update.
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionCode = 2;
		Home atualizada = Robolectric.buildActivity(Home.class).setup().get();
		Intent it = shadowOf(atualizada).getNextStartedActivity();
		assertEquals(WhatIsNew.class.getName(), it.getComponent().getClassName());
		// Home stores the new version as soon as it opens WhatIsNew, so the launch after that
		// opens nothing.
		assertEquals(2, pref.getInt("PREF_LAST_VERSION", 0));
		Robolectric.buildActivity(WhatIsNew.class, it).setup();
		Home depois = Robolectric.buildActivity(Home.class).setup().get();
		assertNull(shadowOf(depois).getNextStartedActivity());
	}
}

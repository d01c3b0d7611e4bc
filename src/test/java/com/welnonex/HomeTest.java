package com.welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnenex.BancoDeTeste;
import com.zalnevan.HorarioPorDiaListFragment;
import com.dradedex.Horario;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void tearDown() throws Exception {
		BancoDeTeste.reiniciar();
	}

	@Test
	public void startsOnTodaysPageOfTheSchedules() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, home.getSupportActionBar().getSelectedNavigationIndex());
		HorarioPorDiaListFragment frag = (HorarioPorDiaListFragment) home.getSupportFragmentManager()
				.findFragmentByTag("HORARIOS_POR_DIA");
		assertNotNull(frag);
		assertEquals(7, frag.mPager.getAdapter().getCount());
		assertEquals(Horario.getDiaAtual(), frag.mPager.getCurrentItem());
	}
}

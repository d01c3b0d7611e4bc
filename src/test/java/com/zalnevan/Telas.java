package com.zalnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.ActionMode;
import com.stubs.contatos.ContatosProvider;
import com.welnonex.Home;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: drives the screens as a user does (sections, menu items, dialogs). */
public final class Telas {

	private Telas() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's contacts: the given names get ids 1, 2, ... and numbers 1001, 1002, ... */
	public static void contatos(String... nomes) {
		Robolectric.setupContentProvider(ContatosProvider.class, ContactsContract.AUTHORITY);
		for (int i = 0; i < nomes.length; i++) {
			ContatosProvider.adicionarContato(RuntimeEnvironment.getApplication(), i + 1, nomes[i], "" + (1001 + i));
		}
	}

	/** Home opened from the launcher, on the given section; AsyncTasks run at once, in line. */
	public static ActivityController<Home> home(int secao) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		idle();
		home.get().getSupportActionBar().setSelectedNavigationItem(secao);
		idle();
		return home;
	}

	/** Back on the screen once the one it started has finished. */
	public static void voltar(ActivityController<?> tela) {
		tela.pause().resume();
		idle();
	}

	/** Starts the screen the given one asked for, as the system does. */
	public static <T extends Activity> T proxima(Activity a, Class<T> classe) {
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(classe.getName(), it.getComponent().getClassName());
		T t = Robolectric.buildActivity(classe, it).setup().get();
		idle();
		return t;
	}

	/**
	 * Taps the item of the action bar's menu, which must be there. (Window.performPanelIdentifierAction
	 * taps it too, but tells nothing of the item: it returns false when the app's handler does.)
	 */
	public static void menu(Activity a, int id) throws Exception {
		Method m = SherlockFragmentActivity.class.getDeclaredMethod("getSherlock");
		m.setAccessible(true);
		Object sherlock = m.invoke(a);
		Field f = sherlock.getClass().getDeclaredField("mMenu");
		f.setAccessible(true);
		assertNotNull(((MenuWrapper) f.get(sherlock)).unwrap().findItem(id));
		((MenuWrapper) f.get(sherlock)).unwrap().performIdentifierAction(id, 0);
		idle();
	}

	/** Taps the item of the action mode a list fragment opened on a long press. */
	public static void acao(Object fragmento, int id) throws Exception {
		Field f = fragmento.getClass().getDeclaredField("mMode");
		f.setAccessible(true);
		((MenuWrapper) ((ActionMode) f.get(fragmento)).getMenu()).unwrap().performIdentifierAction(id, 0);
		idle();
	}

	/** Taps the button of the dialog on top. */
	public static Dialog clicar(int botao) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(botao).performClick();
		idle();
		return d;
	}

	/** Types the text into the field of the dialog on top and taps its button. */
	public static void digitar(int campo, String texto, int botao) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(campo)).setText(texto);
		clicar(botao);
	}
}

/*
 * Opens one Activity under Robolectric with an ACTION_MAIN, CATEGORY_LAUNCHER intent, after
 * registering ContatosProvider for the contacts authority. It then lets the main looper run for a
 * second. It draws the window's root view into an ARGB_8888 bitmap and saves it as a PNG in
 * target, named after the activity class's simple name. Last it prints the path, then the text of
 * each visible, non-empty TextView found by a depth-first walk of the view tree.
 */
package com.hw.silentfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.stubs.contatos.ContatosProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test: opens a screen under Robolectric as the launcher would, writes
 * its window to target/TELA.png and prints the texts on it.
 * mvn test -Dtest=Iniciar [-Dtela=com.welnonex.Home]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class Iniciar {

	@Test
	@SuppressWarnings("unchecked")
	public void iniciar() throws Exception {
		String tela = System.getProperty("tela", "com.welnonex.Home");
		// The phone's contacts: the stand-in provider, empty
		Robolectric.setupContentProvider(ContatosProvider.class, ContactsContract.AUTHORITY);
		// Class.forName throws ClassNotFoundException when the name given by -Dtela is not on the
		// test classpath; the cast itself is unchecked.
		Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(tela);
		Intent it = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), tela);
		// setup() takes the activity through create, start, resume and making it visible, so its
		// views are laid out before they are drawn.
		Activity activity = Robolectric.buildActivity(classe, it).setup().get();
		// Runs the main-looper tasks posted during startup, including those delayed by up to one
		// second, so the drawn screen includes their effects.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View raiz = activity.getWindow().getDecorView().getRootView();
		// The bitmap takes the root view's laid-out size; Bitmap.createBitmap throws on a zero
		// width or height.
		Bitmap bitmap = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(bitmap));
		File png = new File("target", classe.getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Tela: " + tela + " -> " + png.getAbsolutePath());
		imprimirTextos(raiz);
	}

	private static void imprimirTextos(View v) {
		// A view that is not VISIBLE is skipped together with all of its children, so hidden texts
		// are not printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped; the rest are printed indented by two spaces, in tree order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				imprimirTextos(g.getChildAt(i));
			}
		}
	}
}

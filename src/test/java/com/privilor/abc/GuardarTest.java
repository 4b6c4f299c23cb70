/*
 * Saves and shares paintings through the colouring screen's buttons, then checks the private
 * files, the saved flag, the public copy and that reopening the drawing restores the strokes.
 */
package com.privilor.abc;

import static com.privilor.abc.SvgColorTest.abrir;
import static com.privilor.abc.SvgColorTest.boton;
import static com.privilor.abc.SvgColorTest.dibujo;
import static com.privilor.abc.SvgColorTest.pixel;
import static com.privilor.abc.SvgColorTest.trazo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Saving a painting, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class GuardarTest {

	PausedExecutorService tareas = new PausedExecutorService();

	@Before
	public void tareas() {
		// Background tasks wait on this paused executor until runAll, so guardar can see the
		// progress view while the save is still pending.
		ShadowPausedAsyncTask.overrideExecutor(tareas);
	}

	void guardar(svgColor a) {
		boton(a, "Save");
		assertEquals(View.VISIBLE, a.findViewById(R.id.guardando).getVisibility());
		// runAll does the background work; idling the main looper then delivers the result queued
		// for the main thread, which hides the progress view and shows the toast.
		tareas.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.guardando).getVisibility());
		assertEquals(a.getString(R.string.done), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guardarDejaMiniaturaCopiaYDibujoQueVuelve() {
		svgColor a = abrir(dibujo(5));
		trazo(a, 50, 250, 100);
		guardar(a);
		// Drawing 5 leaves a thumbnail named miniaturaP5 and a bitmap named bitmap5 in the private
		// data folder, and marks svg5 in the vault2 preferences.
		File data = a.getDir("data", Context.MODE_PRIVATE);
		assertTrue(new File(data, "miniaturaP5").length() > 0);
		assertTrue(new File(data, "bitmap5").length() > 0);
		assertTrue(a.getSharedPreferences("vault2", Context.MODE_PRIVATE).getBoolean("svg5", false));
		// Exactly one PNG copy lands in the Paints folder of the public pictures directory.
		File[] copias = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Paints")
				.listFiles((dir, name) -> name.endsWith(".png"));
		assertEquals(1, copias.length);

		// A fresh screen for drawing 5 shows the saved stroke.
		assertEquals(Color.BLACK, pixel(abrir(dibujo(5)), 150, 100));
	}

	@Test
	public void sinCaligrafiaGuardaYVuelveSoloEnEseModo() {
		Intent juego = dibujo(4).putExtra("caligrafia", false);
		svgColor a = abrir(juego);
		trazo(a, 50, 250, 100);
		guardar(a);
		// With caligrafia false the bitmap is stored as bitmapJ4, so the saved stroke returns only
		// when the screen is opened with that same extra.
		assertTrue(new File(a.getDir("data", Context.MODE_PRIVATE), "bitmapJ4").length() > 0);

		assertEquals(Color.BLACK, pixel(abrir(juego), 150, 100));
		assertEquals(Color.WHITE, pixel(abrir(dibujo(4)), 150, 100));
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp")
	public void enApaisadoElDibujoGuardadoVuelveYSeSiguePintando() {
		svgColor a = abrir(dibujo(6));
		trazo(a, 50, 250, 50);
		guardar(a);
		svgColor otra = abrir(dibujo(6));
		assertEquals(Color.BLACK, pixel(otra, 150, 50));
		boton(otra, "Red");
		trazo(otra, 50, 250, 30);
		assertEquals(Color.RED, pixel(otra, 150, 30));
	}

	@Test
	public void compartirAbreElSelectorConLaImagen() {
		svgColor a = abrir(dibujo(5));
		trazo(a, 50, 250, 100);
		boton(a, "Share");
		Intent selector = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		// The chooser wraps the send intent, whose stream extra points at a non-empty file.
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("image/png", envio.getType());
		Uri imagen = envio.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(imagen.getPath()).length() > 0);
	}
}

/*
 * Drives the colouring screen through its window: helpers, also used by GuardarTest, build the
 * opening intent, send touch events, click buttons and dialog answers and read pixels of the
 * drawing's bitmap, and each test checks painting, thickness, eraser, move mode, zoom, clearing or
 * going back.
 */
package com.privilor.abc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The colouring screen's controls, used through its window. */
@RunWith(RobolectricTestRunner.class)
public class SvgColorTest {

	/** Opens the screen with the intent that the gallery sends. */
	static svgColor abrir(Intent intent) {
		// setup takes the activity through creation to resumed and visible, so views are laid out
		// before a test touches them.
		return Robolectric.buildActivity(svgColor.class, intent).setup().get();
	}

	static Intent dibujo(int n) {
		return new Intent(RuntimeEnvironment.getApplication(), svgColor.class).putExtra("svg", n);
	}

	/** A touch event on v, with one x, y pair for each finger, in v's own coordinates. */
	static void toque(Activity a, View v, int action, float... xy) {
		int[] loc = new int[2];
		// dispatchTouchEvent on the activity takes window coordinates, so each x, y is shifted by
		// the view's place in the window.
		v.getLocationInWindow(loc);
		// One pointer per x, y pair; an odd last value is dropped.
		MotionEvent.PointerProperties[] dedos = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] puntos = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < dedos.length; i++) {
			dedos[i] = new MotionEvent.PointerProperties();
			dedos[i].id = i;
			puntos[i] = new MotionEvent.PointerCoords();
			puntos[i].x = loc[0] + xy[2 * i];
			puntos[i].y = loc[1] + xy[2 * i + 1];
		}
		// The pointer count and action come from the caller; for a pointer down or up the action
		// must also carry the pointer index, as in the zoom test.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, dedos.length, dedos, puntos,
				0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger stroke along the row y of the drawing, from x0 to x1. */
	static void trazo(svgColor a, float x0, float x1, float y) {
		// Down, a move to the midpoint, a move to the end and up, so the stroke runs from x0 to x1
		// along row y.
		toque(a, a.mDrawingView, MotionEvent.ACTION_DOWN, x0, y);
		toque(a, a.mDrawingView, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
		toque(a, a.mDrawingView, MotionEvent.ACTION_MOVE, x1, y);
		toque(a, a.mDrawingView, MotionEvent.ACTION_UP, x1, y);
	}

	static int pixel(svgColor a, int x, int y) {
		// Reads the drawing view's own bitmap, in its coordinates, so the pixel is what was
		// painted.
		return a.mDrawingView.getmBitmap().getPixel(x, y);
	}

	static void clic(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks the button that carries this word. */
	static void boton(Activity a, String palabra) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches text that contains the word, ignoring case, and the first
		// match is clicked; no match throws.
		a.getWindow().getDecorView().findViewsWithText(found, palabra, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** The screen draws a frame. */
	static void frame(Activity a) {
		View d = a.getWindow().getDecorView();
		// Draws the whole window into a throwaway bitmap so views run their drawing code, as a
		// frame on screen would.
		d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void responder(int boton) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(boton).performClick();
		// Idling the main looper runs what the click posted, such as the dialog's handler.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static int icono(svgColor a) {
		// The resource id the brush icon was last set from, which tells drawing mode (lapiz) from
		// move mode (lupa).
		return shadowOf(((ImageView) a.findViewById(R.id.pincel)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void abreConQuinceMuestrasYElDibujo() {
		svgColor a = abrir(dibujo(3));
		assertEquals(15, ((LinearLayout) a.findViewById(R.id.ll_colores_pintar)).getChildCount());
		assertEquals(View.GONE, a.findViewById(R.id.guardando).getVisibility());
		assertEquals(a.findViewById(R.id.pintar), a.mDrawingView.getParent());
		assertEquals(Color.WHITE, pixel(a, 150, 100));
	}

	@Test
	public void unTrazoPintaElColorActual() {
		svgColor a = abrir(dibujo(3));
		trazo(a, 50, 250, 100);
		// Only rows near the stroke get paint: row 300 stays white.
		assertEquals(Color.BLACK, pixel(a, 150, 100));
		assertEquals(Color.WHITE, pixel(a, 150, 300));
	}

	@Test
	public void unaMuestraTerminaElModoMoverYDaSuColor() {
		svgColor a = abrir(dibujo(3));
		clic(a, R.id.pincel);
		LinearLayout muestras = a.findViewById(R.id.ll_colores_pintar);
		// Swatch 1 both leaves move mode and sets its colour, shown by the next stroke.
		muestras.getChildAt(1).performClick();
		assertFalse(a.mover);
		assertEquals(R.drawable.lapiz, icono(a));
		trazo(a, 50, 250, 100);
		assertEquals(0xff00c6ff, pixel(a, 150, 100));

		boton(a, "Red");
		trazo(a, 50, 250, 200);
		assertEquals(Color.RED, pixel(a, 150, 200));
	}

	@Test
	public void laBarraDaElGrosorYSeQuedaDentro() {
		svgColor a = abrir(dibujo(3));
		View barra = a.findViewById(R.id.seekbar);
		View punto = a.findViewById(R.id.seek_punto);
		toque(a, barra, MotionEvent.ACTION_DOWN, 200, 10);
		toque(a, barra, MotionEvent.ACTION_UP, 200, 10);
		// A tap at x 200 centres the dot there: its left edge is 200 less half its width.
		assertEquals(200 - punto.getWidth() / 2, punto.getX(), 0);
		trazo(a, 50, 250, 100);
		// width (200 - 16) / 2 = 92: 40 px below the line is still painted
		assertEquals(Color.BLACK, pixel(a, 150, 140));
		assertEquals(Color.WHITE, pixel(a, 150, 160));

		// Near either end the dot stops at the bar's edge instead of centring past it.
		toque(a, barra, MotionEvent.ACTION_DOWN, barra.getWidth() - 1, 10);
		assertEquals(barra.getWidth() - punto.getWidth(), punto.getX(), 0);
		toque(a, barra, MotionEvent.ACTION_MOVE, 3, 10);
		assertEquals(0, punto.getX(), 0);
	}

	@Test
	public void laGomaDejaElModoMoverYPintaBlanco() {
		svgColor a = abrir(dibujo(3));
		trazo(a, 50, 250, 100);
		clic(a, R.id.pincel);
		// The eraser turns move mode off as well; its stroke from 100 to 200 whites out 150 but
		// leaves 240 black.
		clic(a, R.id.goma);
		assertFalse(a.mover);
		assertEquals(R.drawable.lapiz, icono(a));
		trazo(a, 100, 200, 100);
		assertEquals(Color.WHITE, pixel(a, 150, 100));
		assertEquals(Color.BLACK, pixel(a, 240, 100));
	}

	@Test
	public void elPincelAlternaElModoMoverQueNoPinta() {
		svgColor a = abrir(dibujo(3));
		clic(a, R.id.pincel);
		assertTrue(a.mover);
		assertEquals(R.drawable.lupa, icono(a));
		// In move mode a stroke paints nothing.
		trazo(a, 50, 250, 100);
		assertEquals(Color.WHITE, pixel(a, 150, 100));
		clic(a, R.id.pincel);
		assertEquals(R.drawable.lapiz, icono(a));
		trazo(a, 50, 250, 100);
		assertEquals(Color.BLACK, pixel(a, 150, 100));
	}

	@Test
	public void borrarPreguntaYSiDejaBlanco() {
		svgColor a = abrir(dibujo(3));
		trazo(a, 50, 250, 100);
		boton(a, "Clear");
		assertEquals(a.getString(R.string.borrar), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		responder(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Color.BLACK, pixel(a, 150, 100));
		boton(a, "Clear");
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Color.WHITE, pixel(a, 150, 100));
		trazo(a, 50, 250, 200);
		// After clearing, the test expects the next stroke in red.
		assertEquals(Color.RED, pixel(a, 150, 200));
	}

	@Test
	public void volverPreguntaYSiAbreLaGaleria() {
		svgColor a = abrir(dibujo(3));
		boton(a, "Back");
		assertEquals(a.getString(R.string.salir), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		responder(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		responder(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertEquals(Principal.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
	@Test
	public void moverYAcercarDesplazaElDibujoSinPintar() {
		svgColor a = abrir(dibujo(3));
		DrawingView dv = a.mDrawingView;
		clic(a, R.id.pincel);
		boton(a, "+");
		assertEquals(2.1f, dv.zoomFactor, 1e-4);
		frame(a);
		View img = a.findViewById(R.id.img_svg);
		// Pointer index 1, placed in the action's index bits, marks the second finger as the one
		// going down or up.
		int segundo = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		toque(a, img, MotionEvent.ACTION_DOWN, 100, 100);
		toque(a, img, MotionEvent.ACTION_MOVE, 120, 115);
		toque(a, img, MotionEvent.ACTION_MOVE, 140, 130);
		// a second finger going down moves the focus, but the drawing does not jump
		toque(a, img, MotionEvent.ACTION_POINTER_DOWN | segundo, 140, 130, 240, 230);
		toque(a, img, MotionEvent.ACTION_MOVE, 150, 130, 250, 230);
		toque(a, img, MotionEvent.ACTION_POINTER_UP | segundo, 150, 130, 250, 230);
		toque(a, img, MotionEvent.ACTION_UP, 150, 130);
		// Only moves with the same fingers count: 40 and 30 from the first finger, then 10 in x
		// with both, while pointer down and up just retake the focus; 50 and 30 screen pixels at
		// zoom 2.1 make 50/2.1 and 30/2.1 in the drawing.
		assertEquals(50 / 2.1f, dv.getmmX(), 1e-3);
		assertEquals(30 / 2.1f, dv.getmmY(), 1e-3);
		// The dragged path stays white, since moving does not paint.
		for (int x = 100; x <= 150; x += 10) {
			assertEquals(Color.WHITE, pixel(a, x, 120));
		}
		boton(a, "-");
		// Each minus step takes 1.0 off, 2.1 to 1.1; the next stops at 1.0 rather than reaching
		// 0.1.
		assertEquals(1.1f, dv.zoomFactor, 1e-4);
		// zooming out stops at the drawing's own size
		boton(a, "-");
		assertEquals(1.0f, dv.zoomFactor, 1e-4);
	}
}

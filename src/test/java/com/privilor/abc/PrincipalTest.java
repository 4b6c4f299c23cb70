/*
 * Starts the gallery from the launch intent and checks its pages: a saved drawing shows its stored
 * thumbnail, another shows a resource image, and a tap opens the chosen drawing.
 */
package com.privilor.abc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The gallery, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

	@Test
	public void laGaleriaMuestraLosDibujosYAbreElElegido() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Drawing 2 is marked saved and given a 30 by 20 magenta thumbnail file, which the gallery
		// should show in place of its resource image.
		app.getSharedPreferences("vault2", Context.MODE_PRIVATE).edit().putBoolean("svg2", true).commit();
		Bitmap guardada = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		guardada.eraseColor(Color.MAGENTA);
		try (FileOutputStream out = new FileOutputStream(new File(app.getDir("data", Context.MODE_PRIVATE), "miniaturaP2"))) {
			guardada.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The manifest's launcher entry must point at Principal.
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Principal.class.getName(), lanzador.getComponent().getClassName());
		Principal p = Robolectric.buildActivity(Principal.class, lanzador).setup().get();

		ViewPager pager = p.findViewById(R.id.pager);
		assertEquals(26, pager.getAdapter().getCount());
		ImageView pagina1 = null, pagina2 = null;
		// The pager only holds the pages near the current one; the loop takes the page drawn from
		// miniatura1 as page 1 and any other as page 2.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView v = (ImageView) pager.getChildAt(i);
			if (shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.miniatura1) pagina1 = v;
			else pagina2 = v;
		}
		assertTrue(pagina1 != null);
		Bitmap mostrada = ((BitmapDrawable) pagina2.getDrawable()).getBitmap();
		assertEquals(30, mostrada.getWidth());
		assertEquals(Color.MAGENTA, mostrada.getPixel(5, 5));

		pagina2.performClick();
		// Opening a drawing closes the gallery and passes the drawing's number as the svg extra.
		assertTrue(p.isFinishing());
		Intent abierta = shadowOf(p).getNextStartedActivity();
		assertEquals(svgColor.class.getName(), abierta.getComponent().getClassName());
		assertEquals(2, abierta.getIntExtra("svg", 0));
	}
}

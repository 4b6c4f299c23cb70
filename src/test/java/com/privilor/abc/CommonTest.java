/*
 * Checks Common's ad pacing, rating prompt, stored language and ad calls, reading the IntelecAds
 * log lines to see what was requested.
 */
package com.privilor.abc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Common's rules, used as the colouring screen uses them. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	Activity a;
	Common c = new Common();

	@Before
	public void pantalla() {
		// Common keeps these in static fields, which outlive each test in the same process, so
		// every test starts with no interstitial shown, no count and nothing initialized.
		Common.ultimoInterstitial = 0;
		Common.countVotado = 0;
		Common.inicializado = false;
		a = Robolectric.buildActivity(Principal.class).setup().get();
		// Cleared after the activity is set up, so anuncios sees only lines logged by the calls
		// the test makes.
		ShadowLog.clear();
	}

	static List<String> anuncios() {
		List<String> llamadas = new ArrayList<>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("IntelecAds")) llamadas.add(l.msg);
		return llamadas;
	}

	static long interstitials() {
		return anuncios().stream().filter(m -> m.equals("mostrarInterstitial " + Common.tagNuestroInterstitial)).count();
	}

	@Test
	public void unInterstitialPorMinutoYLaValoracionEnLaNovena() {
		// The second call comes within the same minute as the first, so only one interstitial is
		// shown.
		c.cargarInterstitialOp(a);
		c.cargarInterstitialOp(a);
		assertEquals(1, interstitials());

		// Each pass moves the last interstitial's time back a minute, opening the gate; i numbers
		// the calls that pass it, and the ninth shows the rating dialog instead, so these eight
		// calls add seven.
		for (int i = 2; i <= 9; i++) {
			Common.ultimoInterstitial -= 60 * 1000L;
			c.cargarInterstitialOp(a);
		}
		assertEquals(8, interstitials());
		AlertDialog voto = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.title_vote), shadowOf(voto).getTitle());
		assertEquals(a.getString(R.string.message_vote), shadowOf(voto).getMessage());
		SvgColorTest.responder(DialogInterface.BUTTON_POSITIVE);
		Intent tienda = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals("market://details?id=com.privilor.abc", tienda.getDataString());

		// the rating leaves the last interstitial's time: the next call shows one at once
		c.cargarInterstitialOp(a);
		assertEquals(9, interstitials());

		// once answered, the 19th call asks no more
		for (int i = 11; i <= 20; i++) {
			Common.ultimoInterstitial -= 60 * 1000L;
			c.cargarInterstitialOp(a);
		}
		// Ten calls add nine interstitials while the latest dialog is still the first one, so one
		// call shows neither and the rating is not asked again.
		assertEquals(18, interstitials());
		assertSame(voto, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void elIdiomaEsInglesHastaQueSeGuardeOtro() {
		// With nothing stored, the language reads as English.
		assertEquals("en", Common.getIdioma(a));
		Common.setIdioma(a, "es");
		assertEquals("es", Common.getIdioma(a));
	}

	@Test
	public void losAnunciosLleganConSusEtiquetas() {
		Common.analytics(a);
		c.cargarBannerOp(a);
		c.cargarAppDay(a);
		c.cargarMoraApps(a);
		c.inicializar(a);
		// The log fixes both order and arguments: one inicializar comes before the banner, and the
		// last pair follows the app wall.
		assertEquals(List.of(
				"inicializar ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID",
				"cargarBanner 1489651267", "cargarAppDia 1489651307", "cargarAppWall 1489651305",
				"inicializar ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID",
				"cargarInterstitial"), anuncios());
	}
}

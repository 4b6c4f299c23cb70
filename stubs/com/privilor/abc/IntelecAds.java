/*
 * Stand-in for the IntelecAds ad service, which no registry serves. It shows no ad and calls no
 * network: each method logs its call and arguments, so that a run shows what the app asked for.
 */
package com.privilor.abc;

import android.app.Activity;
import android.util.Log;

public class IntelecAds {

	static final String TAG = "IntelecAds";

	public static void inicializar(Activity activity, String banner, String interstitial) {
		Log.i(TAG, "inicializar " + banner + " " + interstitial);
	}

	public static void cargarInterstitial(Activity activity) {
		Log.i(TAG, "cargarInterstitial");
	}

	public static void cargarBanner(Activity activity, String tag) {
		Log.i(TAG, "cargarBanner " + tag);
	}

	public static void mostrarInterstitial(Activity activity, String tag) {
		Log.i(TAG, "mostrarInterstitial " + tag);
	}

	public static void cargarAppDia(Activity activity, String tag) {
		Log.i(TAG, "cargarAppDia " + tag);
	}

	public static void cargarAppWall(Activity activity, String tag) {
		Log.i(TAG, "cargarAppWall " + tag);
	}
}

/*
 * Stores the chosen language in private preferences and drives ad loading through IntelecAds, a
 * one-time rating prompt and Google Analytics setup. The instance ad methods share static state:
 * the current activity, an initialization flag and the time of the last interstitial. Each loader
 * except inicializar checks the flag so that IntelecAds.inicializar runs before its first load.
 * cargarInterstitialOp limits interstitials to one per minute and swaps some counted calls for the
 * rating dialog. analytics must run before the static tracker is used.
 */
package com.privilor.abc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Common {
	
	public static Activity contextoThread;
	
	/**
	 * Returns "en" when no language has been stored yet.
	 */
	public static String getIdioma(Context c){
		SharedPreferences t = c.getSharedPreferences("nombre", Context.MODE_PRIVATE);
		return t.getString("lang", "en");
	}
	
	public static void setIdioma(Context c, String idioma){
		SharedPreferences t = c.getSharedPreferences("nombre", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = t.edit();
		ed.putString("lang", idioma);
		// commit writes synchronously, so a getIdioma call right after sees the new value.
		ed.commit();
	}
	
	public static Tracker tracker;
	static String codigoGA = "UA-XXXXXXXX-X";
	public static GoogleAnalytics analytics;
	
	public static Activity activity;
	
	/**
	 * Static, so it is shared by every Common instance; inicializar calls IntelecAds.inicializar
	 * without checking it.
	 */
	public static boolean inicializado = false;
	
	String bannerAdmob = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
    String interstitialAdmob = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID";
	
	// Tags nuestros
	public final static String tagNuestroInterstitial = "1489651302", tagNuestroBanner = "1489651267";
	//Tags nuestros del Intel
	public final static String tagAppWall = "1489651305", tagAppDia = "1489651307";
	
	/**
	 * Unlike the other loaders, this one does not record the activity in the static field.
	 */
	public void inicializar(Activity mContexto){
		IntelecAds.inicializar(mContexto, bannerAdmob, interstitialAdmob);
		
   		IntelecAds.cargarInterstitial(mContexto);
		inicializado = true;
	}
	
	public void cargarAppDay(Activity mContexto){
		activity = mContexto;
		if(!inicializado) IntelecAds.inicializar(mContexto, bannerAdmob, interstitialAdmob);
		inicializado = true;
		IntelecAds.cargarAppDia(mContexto, tagAppDia);
	}
	
	public void cargarBannerOp(Activity mContexto){
		activity = mContexto;
		if(!inicializado) IntelecAds.inicializar(mContexto, bannerAdmob, interstitialAdmob);
		inicializado = true;
		IntelecAds.cargarBanner(mContexto, tagNuestroBanner);
	}
	
	/**
	 * Starting at 0 means the first call after process start always passes the one-minute gap
	 * check.
	 */
	static long ultimoInterstitial = 0;
	static public int countVotado = 0;
	
	public void cargarInterstitialOp(Activity mContexto){
		activity = mContexto;
		long actual = System.currentTimeMillis();
		
		int timeInter = 1;
		// timeInter is in minutes, so the gap is 1 * 60 * 1000 = 60000 ms; with a last
		// interstitial at 10000 ms, a call at 50000 ms sees a gap of 40000 and does nothing.
		if(actual - ultimoInterstitial >= timeInter * 60 * 1000L){
			// Only calls made after the gap has passed are counted, so the dialog can show on the
			// 9th, 19th, 29th such call, until it has been answered once.
			countVotado++;
			// every tenth call asks for a rating instead of showing an interstitial
			if(countVotado % 10 == 9){
				// Uses a preferences file named after the package, separate from the "nombre" file
				// that holds the language.
				SharedPreferences prefs = mContexto.getSharedPreferences(mContexto.getPackageName(), Context.MODE_PRIVATE);
				boolean votado = prefs.getBoolean("votado", false);
				if(!votado) mostrarVotacion(mContexto);
				SharedPreferences.Editor ed = prefs.edit();
				// The flag is set even when the user declines, so the prompt appears at most once
				// across runs.
				ed.putBoolean("votado", true);
				ed.commit();
			} else {
				// Only this branch updates the timestamp, so a call right after the rating branch
				// is not throttled.
				ultimoInterstitial = System.currentTimeMillis();
				if(!inicializado) IntelecAds.inicializar(mContexto, bannerAdmob, interstitialAdmob);
				inicializado = true;
		  
				IntelecAds.mostrarInterstitial(mContexto, tagNuestroInterstitial);
			}
		}
	}
	
	public void mostrarVotacion(final Activity activity){
		new AlertDialog.Builder(activity)
		.setTitle(activity.getResources().getString(R.string.title_vote))
		.setMessage(activity.getResources().getString(R.string.message_vote))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, 
			new DialogInterface.OnClickListener(){
				// Filled by setActivity when the listener is built and read by onClick to open the
				// store listing.
				Activity activity;
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
					activity.startActivity(intent); 
				}
				
				public DialogInterface.OnClickListener setActivity(Activity activity){
					this.activity = activity;
					return this;
				}
			}.setActivity(activity)
		)
		.setNegativeButton(android.R.string.no, null).show();
	}
	
	public void cargarMoraApps(Activity mContexto){
		activity = mContexto;
		if(!inicializado) IntelecAds.inicializar(mContexto, bannerAdmob, interstitialAdmob);
		inicializado = true;
		IntelecAds.cargarAppWall(mContexto, tagAppWall);
	}

	public static void analytics(Activity context) {
		analytics = GoogleAnalytics.getInstance(context);
		// The period is in seconds, so queued hits are sent every 30 minutes.
		analytics.setLocalDispatchPeriod(1800);

		// Each call replaces the shared tracker with a new one for the same property code.
		tracker = analytics.newTracker(codigoGA);

		tracker.enableExceptionReporting(true);

		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

	}
}

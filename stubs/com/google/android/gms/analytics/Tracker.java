/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics is not served here). It sends
 * nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}
}

/*
 * Sets the pager layout as content, then gives the pager an ImageAdapter over this activity; the
 * lookup needs the layout set first.
 */
package com.privilor.abc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

/**
 * Launcher activity: the gallery of drawings.
 */
public class Principal extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_principal);
		((ViewPager) findViewById(R.id.pager)).setAdapter(new ImageAdapter(this));
	}
}

/*
 * Runs a fullscreen colouring screen. A DrawingView, added into a layout, paints the picture
 * chosen by the "svg" intent extra, and a row of swatches built from the colores hex list picks
 * its paint colour. The shared mover flag switches touch between painting and navigating: while it
 * is set, the image view feeds touches to move and scale gesture detectors, which update the
 * drawing view's position and zoomFactor. Save and share render the drawing view to a bitmap for
 * GuardarImagen. guardarProgreso also stores a framed preview and the raw bitmap privately and
 * records the picture number in preferences. Back and erase-all go through confirmation dialogs
 * built in onCreate.
 */
package com.privilor.abc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adrian.cargarimagenes.GuardarImagen;
import com.adrian.gestosandroid.MoveGestureDetector;
import com.adrian.gestosandroid.ViewPort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class svgColor extends Activity {

	int imageWidth, imageHeight;
	ImageView mImageView;
	/**
	 * Paint zoom factor; onMove divides pan deltas by it, masEscala raises it by 1, and the pinch
	 * listener and menosEscala keep it at or above 1.
	 */
	float escalaPaint = 1.1f;
	/**
	 * Pan limits read by onMove; they start at 0 and change only through setoffset.
	 */
	float offsetX = 0, offsetY = 0;
	int centerScaleX, centerScaleY;
	/**
	 * True while touches navigate (pan and zoom) rather than paint; flipped by pintarOMoverPintar
	 * and cleared by the eraser and swatch handlers.
	 */
	boolean mover = false;
	DrawingView mDrawingView;
	LinearLayout mDrawingPad, contenido;
	MoveGestureDetector mgd;
	ScaleGestureDetector scd;

	ViewPort img;
	float minScale;
	float maxScale;
	Matrix savedMatrix;
	float puntoEscalaX, puntoEscalaY;
	boolean utilizado = false;
	int ancho;
	Display display;
	DisplayMetrics dm;
	/**
	 * Running product of pinch scale factors, clamped to at least 1 after each scale event.
	 */
	float auxScala = 1.1f;
	int colorante;
	/**
	 * Each entry names a drawable "cd_<hex>" for its swatch and a colour resource "c_<hex>" for
	 * its paint; the swatch order in the row follows this array.
	 */
	String[] colores = { "000000", "00c6ff", "004eff", "7f7f7f", "9e5c14",
			"40e300", "282b9a", "8400ff", "069110", "d91a1a", "de00ff",
			"ff7800", "ffe5b8", "fff000", "ffffff" };
	LinearLayout ll_chakra;
	LinearLayout ll_par, ll_impar;
	ImageView goma;
	/**
	 * Read by the swatch handler: when true it is cleared and the drawing view's goma() is called
	 * before the new colour is applied.
	 */
	boolean borrando = false;
	int svg;
	Common c;
	boolean caligrafia = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_svg_color);
		c = new Common();
		Common.analytics(this);
		c.cargarBannerOp(svgColor.this);
		mImageView = findViewById(R.id.img_svg);
		this.findViewById(R.id.guardando).setVisibility(View.GONE);
		mgd = new MoveGestureDetector(this, mgl);
		scd = new ScaleGestureDetector(this, sgl);
		// Both extras fall back to defaults when absent: calligraphy mode on, picture number 1.
		caligrafia = getIntent().getBooleanExtra("caligrafia", true);
		svg = getIntent().getIntExtra("svg", 1);
		Log.i("SELECCIONADO", "SVG: " + svg);
		goma = findViewById(R.id.goma);
		builder = new AlertDialog.Builder(svgColor.this);
		builder.setMessage(getResources().getString(R.string.salir))
				.setPositiveButton(getResources().getString(R.string.yes),
						dialogClickListener)
				.setNegativeButton(getResources().getString(R.string.no),
						dialogClickListener);
		dialogborrar = new AlertDialog.Builder(svgColor.this);
		dialogborrar
				.setMessage(getResources().getString(R.string.borrar))
				.setPositiveButton(getResources().getString(R.string.yes),
						dialogClickListener2).
				setNegativeButton(getResources().getString(R.string.no),
						dialogClickListener2);
		// ll_par must be assigned before actualizarChakra runs, because that method adds every
		// swatch to it.
		ll_par = findViewById(R.id.ll_colores_pintar);
		mDrawingView = new DrawingView(this, svg, caligrafia);
		mDrawingPad = findViewById(R.id.pintar);
		contenido = findViewById(R.id.svg_ll);
		mDrawingPad.addView(mDrawingView);

		actualizarChakra(randInt(1, 7));

		// Returns false outside move mode, so the image view does not consume the event.
		mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (mover) {
					mgd.onTouchEvent(event);
					scd.onTouchEvent(event);
					handled = true;
				}
				return handled;
			}

		});

		display = getWindowManager().getDefaultDisplay();

		mDrawingView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Sets the flag on the first layout pass only; later passes leave it as it
						// is.
						if (!utilizado) {
							utilizado = true;
						}

					}
				});

	}

	public void guardarPintar(View v) {
		c.cargarInterstitialOp(svgColor.this);
		mDrawingView.guardar("Paints");
	}

	public void compartirPintar(View v) {
		c.cargarInterstitialOp(svgColor.this);
		// The drawing view is rescaled before it is captured, so the shared image reflects that
		// state.
		mDrawingView.reescalar();
		GuardarImagen gi = new GuardarImagen(this.getBitmapFromView(mDrawingView), "Paints", this);
		gi.compartir();
	}

	/**
	 * The view must already be laid out, because Bitmap.createBitmap rejects a zero width or
	 * height. Drawing onto white first leaves no transparent pixels in the result.
	 */
	public static Bitmap getBitmapFromView(View view) {
		// Define a bitmap with the same size as the view
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		// Bind a canvas to it
		Canvas canvas = new Canvas(returnedBitmap);
		// draw white background on the canvas
		canvas.drawColor(Color.WHITE);
		// draw the view on the canvas
		view.draw(canvas);
		// return the bitmap
		return returnedBitmap;
	}

	/**
	 * Writes a lossless PNG into the app's private directory and returns its path. A failure to
	 * open, write or close the file is printed and propagates as IOException.
	 */
	private String saveToInternalStorage(Bitmap bitmapImage, String name)
			throws IOException {
		// getDir creates the directory if needed; Android stores it as "app_data" inside the app's
		// private files.
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		// app-private "data" directory
		File directory = cw.getDir("data", Context.MODE_PRIVATE);
		File mypath = new File(directory, name);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mypath);
			// Use the compress method on the BitMap object to write image to
			// the OutputStream
			if (!bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos))
				throw new IOException("PNG not written: " + mypath);
		} catch (Exception e) {
			e.printStackTrace();
			// Only IOException can reach here, so the rethrow keeps the method's declared
			// exception type.
			throw e;
		} finally {
			// Closing in finally releases the stream whether the write succeeded or failed.
			if (fos != null) {
				fos.close();
			}
		}
		return mypath.getAbsolutePath();
	}

	/**
	 * For picture 3 this writes "miniaturaP3" and "bitmap3" and sets key "svg3" to true. If either
	 * write throws, the preference is never set.
	 */
	public void guardarProgreso() throws IOException {
		Bitmap miniatura = generarPreview();
		saveToInternalStorage(miniatura, "miniaturaP" + svg);
		saveToInternalStorage(mDrawingView.getmBitmap(), "bitmap" + svg);
		SharedPreferences vault = getSharedPreferences("vault2",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = vault.edit();
		// Reads the same extra as the svg field with the same default, so the key matches the file
		// names.
		editor.putBoolean("svg" + getIntent().getIntExtra("svg", 1), true);
		editor.commit();
	}

	/**
	 * A BitmapDrawable's own bitmap is returned as is. Any other drawable is drawn into a new
	 * bitmap of its intrinsic size. Drawables with no intrinsic size, such as plain colour
	 * drawables reporting -1, become a single 1x1 pixel.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}

		if (drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			// Single color bitmap will be created of 1x1 pixel
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Captures the drawing through GuardarImagen and frames it on the work-table background.
	 */
	public Bitmap generarPreview() {
		GuardarImagen gi = new GuardarImagen(mDrawingView, "Mandalas para colorear", this);
		Bitmap preview = gi.getFinalBitmap();
		Bitmap mesa = drawableToBitmap(getResources().getDrawable(
				R.drawable.fondo_mesa_trabajo));
		return overlayBitmapToCenter(mesa, preview);
	}

	/**
	 * Scales the second bitmap to 60 pixels smaller than the first in each dimension and draws it
	 * at (30,30), leaving a 30-pixel border. A 400x300 background yields a 340x240 picture. The
	 * first bitmap must exceed 60 pixels on each side, or the scaled size is not positive.
	 */
	public static Bitmap overlayBitmapToCenter(Bitmap bitmap1, Bitmap bitmap2) {
		int bitmap1Width = bitmap1.getWidth();
		int bitmap1Height = bitmap1.getHeight();
		Bitmap bitmap = Bitmap.createScaledBitmap(bitmap2, bitmap1Width - 60,
				bitmap1Height - 60, false);
		Bitmap overlayBitmap = Bitmap.createBitmap(bitmap1Width, bitmap1Height,
				bitmap1.getConfig());
		Canvas canvas = new Canvas(overlayBitmap);
		canvas.drawBitmap(bitmap1, new Matrix(), null);
		canvas.drawBitmap(bitmap, 30, 30, null);
		return overlayBitmap;
	}

	/**
	 * With min 1 and max 7, nextInt(7) gives 0..6, so the result is 1..7. max must not be below
	 * min.
	 */
	public static int randInt(int min, int max) {

		// NOTE: Usually this should be a field rather than a method
		// variable so that it is not re-seeded every call.
		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		int randomNum = rand.nextInt((max - min) + 1) + min;

		return randomNum;
	}

	public void borrarTodoPintar(View v) {
		dialogborrar.show();

	}

	/**
	 * Saves progress and the finished image off the UI thread. The pre- and post-execute hooks run
	 * on the UI thread and show, then hide, the "guardando" indicator.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				guardarProgreso();
				GuardarImagen gi = new GuardarImagen(getBitmapFromView(mDrawingView),
						"Paints", svgColor.this);
				gi.guardar();
			} catch (IOException e) {
				// The error is only printed and "Executed" is still returned, so the indicator is
				// hidden even after a failed save.
				e.printStackTrace();
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

			svgColor.this.findViewById(R.id.guardando).setVisibility(
					View.GONE);
			Toast.makeText(svgColor.this, "ya", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {
			svgColor.this.findViewById(R.id.guardando).setVisibility(
					View.VISIBLE);

		}
	}

	/**
	 * Swaps the tool icon between pencil and magnifier to match the new mode.
	 */
	public void pintarOMoverPintar(View v) {
		ImageView iv = (ImageView) v;
		if (mover) {
			mover = false;
			iv.setImageResource(R.drawable.lapiz);
			// Leaving move mode with the magic brush active rescales the drawing view.
			if (mDrawingView.getMagico())
				mDrawingView.reescalar();
		} else {

			iv.setImageResource(R.drawable.lupa);
			mover = true;
		}
		// Called in both branches, so the drawing view's own mode toggles in step with the mover
		// flag.
		mDrawingView.mover();

	}

	public void rojo(View v) {
		mDrawingView.colorante = Color.RED;
	}

	public void amarillo(View v) {
		mDrawingView.colorante = Color.YELLOW;
	}

	public void verde(View v) {
		mDrawingView.colorante = Color.GREEN;
	}

	public void gomaDeBorrar(View v) {

		// Move mode is left first, with the pencil icon restored, so the eraser applies to
		// painting touches. Both branches then set white paint and call goma().
		if (mover) {
			mover = false;
			ImageView iv = findViewById(R.id.pincel);
			iv.setImageResource(R.drawable.lapiz);
			mDrawingView.mover();
			mDrawingView.setColorante(Color.WHITE);
			mDrawingView.goma();
		} else {
			mDrawingView.setColorante(Color.WHITE);
			mDrawingView.goma();
		}

	}

	/**
	 * Stores the pan limits used by onMove and the scale centre. The image matrix is only read for
	 * the two log lines.
	 */
	public void setoffset(float x, float y, int sx, int sy) {
		Matrix m = mImageView.getImageMatrix();
		Log.i("Matriz svg", "Antes del post: " + m.toString());
		offsetX = x;
		offsetY = y;
		centerScaleX = sx;
		centerScaleY = sy;
		Log.i("Matriz svg", "Despues del post: " + m.toString());

	}

	/**
	 * The image matrix doubles around the drawing view's current point while the paint zoom only
	 * gains 1, e.g. 1.1 becomes 2.1.
	 */
	public void masEscala(View v) {
		escalaPaint += 1.0f;
		Matrix m = mImageView.getImageMatrix();
		m.postScale(2.0f, 2.0f, mDrawingView.getmmX(), mDrawingView.getmmY());
		mImageView.setImageMatrix(m);
		mImageView.invalidate();
		mDrawingView.zoomFactor = escalaPaint;
		mDrawingView.invalidate();
	}

	/**
	 * Each tap halves the image matrix and subtracts 1 from the paint zoom factor, which stops at
	 * 1, so from 1.1 it becomes 1.0.
	 */
	public void menosEscala(View v) {
		escalaPaint = Math.max(1.0f, escalaPaint - 1.0f);
		Matrix m = mImageView.getImageMatrix();
		RelativeLayout rl = this.findViewById(R.id.rl);
		m.postScale(0.5f, 0.5f, mDrawingView.getmmX(), mDrawingView.getmmY());
		// After halving, the matrix is shifted by the drawing view's current translation.
		m.postTranslate(mDrawingView.getTranslationX(),
				mDrawingView.getTranslationY());
		// The layout size is used only in the log line below.
		int screenWidth = rl.getWidth();
		int screenHeight = rl.getHeight();
		Log.e("", "Image Width : " + imageWidth + " > " + imageHeight);
		Log.e("", "screen Width : " + screenWidth + " > " + screenHeight);
		mImageView.setImageMatrix(m);
		mImageView.invalidate();
		mDrawingView.zoomFactor = escalaPaint;
		mDrawingView.invalidate();
	}

	/**
	 * Multiplies the accumulated scale by each event's factor: 1.1 × 1.2 = 1.32. Pinching in to
	 * 1.1 × 0.8 = 0.88 clamps to 1.0. escalaPaint follows, so zooming also slows panning.
	 */
	ScaleGestureDetector.SimpleOnScaleGestureListener sgl = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = detector.getScaleFactor();
			// Don't let the object get smaller than its original size.
			auxScala *= scale;

			auxScala = Math.max(1.0f, auxScala);
			escalaPaint = Math.max(1.0f, auxScala);
			if (auxScala > 1f)
				Log.i("escala matrix", "escala antes de canvas: " + scale);

			// Returning true tells the detector the factor was used, so the next event reports
			// change from this point.
			mDrawingView.zoomFactor = Math.max(1f, auxScala);
			mDrawingView.invalidate();

			return true;
		}

	};

	/**
	 * A finger movement of 20 pixels at zoom 2 moves the drawing by 10 units, keeping the pan
	 * proportional to what is on screen.
	 */
	MoveGestureDetector.SimpleOnMoveGestureListener mgl = new MoveGestureDetector.SimpleOnMoveGestureListener() {

		@Override
		public boolean onMove(MoveGestureDetector detector) {
			PointF delta = detector.getFocusDelta();

			float xx = mDrawingView.getmmX();
			xx += delta.x / escalaPaint;
			float yy = mDrawingView.getmmY();
			yy += delta.y / escalaPaint;
			// Pan only while the new position stays within the offsets
			if (offsetX >= xx && xx >= -offsetX && offsetY >= yy
					&& yy >= -offsetY) {
				Matrix m = mImageView.getImageMatrix();
				mDrawingView.setmmX(xx);
				Log.i("x, y", " yy: " + yy + "delta x , delta y : " + delta.x
						+ ", " + delta.y);
				mDrawingView.setmmY(yy);
				mDrawingView.invalidate();
				mImageView.setImageMatrix(m);
				mImageView.invalidate();
			}
			return true;
		}
	};
	AlertDialog.Builder dialogborrar;
	/**
	 * Only the positive button acts: it clears the whole drawing and resets the paint to red. The
	 * negative button just dismisses.
	 */
	DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				mDrawingView.borrarTodo();
				mDrawingView.colorante = Color.RED;
				break;

			}
		}
	};

	/**
	 * Builds one swatch per colores entry. Each click handler leaves eraser and move modes,
	 * redraws the swatches from their cd_ drawables, then applies the tapped colour.
	 */
	private void actualizarChakra(int mCh) {

		for (int i = 0; i < colores.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(getResources().getIdentifier("cd_" + colores[i],
					"drawable", getPackageName()));

			final int colorIndex = i;

			View.OnClickListener click = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int count = ll_par.getChildCount();
					if (borrando) {
						borrando = false;
						mDrawingView.goma();
					}
					if (mover) {
						mover = false;
						ImageView iv = findViewById(R.id.pincel);
						iv.setImageResource(R.drawable.lapiz);
						mDrawingView.mover();
					}
					// Child index i is also used as an index into colores, so ll_par must hold
					// exactly these swatches, in array order.
					for (int i = 0; i < count; i++) {
						View ve = ll_par.getChildAt(i);
						((ImageView) ve)
								.setImageResource(getResources()
										.getIdentifier(
												"cd_" + colores[i], "drawable",
												getPackageName()));
					}
					((ImageView) v).setImageResource(getResources()
							.getIdentifier("cd_" + colores[colorIndex],
									"drawable", getPackageName()));
					// Entries other than "magik" take their paint from the colour resource
					// c_<hex>; the second swatch, for example, loads c_00c6ff.
					if (colores[colorIndex] == "magik")
						mDrawingView.setMagico(contenido);
					else
						mDrawingView.setColorante(getResources().getColor(
								getResources().getIdentifier(
										"c_" + colores[colorIndex], "color",
										getPackageName())));
				}
			};
			iv.setOnClickListener(click);
			// Zero width with weight 1 shares the row equally, so each of the 15 swatches gets a
			// fifteenth of it.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			iv.setLayoutParams(layoutParams);
			iv.setAdjustViewBounds(true);
			ll_par.addView(iv);

		}

	}

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Opens Principal and finishes this activity, so Back does not return here.
				Intent intentDialog = new Intent(svgColor.this, Principal.class);
				startActivity(intentDialog);
				finish();
				break;

			}
		}
	};
	AlertDialog.Builder builder;

	/**
	 * Goes through onBackPressed, so this button shows the same exit confirmation.
	 */
	public void volerSplashPintar(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		builder.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}

package com.adrian.cargarimagenes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture as a PNG into a folder of the public pictures directory, where the phone's
 * gallery finds it, and shares it.
 */
public class GuardarImagen {

	private final Bitmap bitmap;
	private final String carpeta;
	private final Context context;

	public GuardarImagen(Bitmap bitmap, String carpeta, Context context) {
		this.bitmap = bitmap;
		this.carpeta = carpeta;
		this.context = context;
	}

	/**
	 * The picture is the view drawn into a bitmap of its size.
	 */
	public GuardarImagen(View view, String carpeta, Context context) {
		this(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888), carpeta, context);
		view.draw(new Canvas(bitmap));
	}

	public Bitmap getFinalBitmap() {
		return bitmap;
	}

	/**
	 * Writes the picture and returns its file, or null when it could not be written.
	 */
	public File guardar() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), carpeta);
		dir.mkdirs();
		File file = new File(dir, carpeta + "_" + System.currentTimeMillis() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, new String[] { "image/png" }, null);
		return file;
	}

	public void compartir() {
		File file = guardar();
		if (file == null) {
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		context.startActivity(Intent.createChooser(share, null));
	}
}

/*
 * A finger-painting view in which strokes are drawn onto an offscreen bitmap, under a fixed
 * outline image chosen by the miniature number. The constructor reloads a saved drawing when a
 * preference flag is set, and onSizeChanged builds the offscreen bitmap and its canvas, so it must
 * run before any drawing or touch. onDraw zooms about the view centre, clamps the pan offset to
 * the zoomed clip bounds, then draws the painting, the live stroke and the outline on top. When
 * the move flag is off, touches build a smoothed path that is committed on lift; when it is on,
 * touches only reach any set gesture detectors. guardar resets the zoom, snapshots the view and
 * runs a task that writes files and sets the flag the constructor reads.
 */
package com.privilor.abc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.adrian.cargarimagenes.GuardarImagen;
import com.adrian.gestosandroid.MoveGestureDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class DrawingView extends View {
    Bitmap mBitmap, bit;
    Drawable mSVG;
    Canvas mCanvas;
    Path mPath;
    public int colorante;
    Paint mBitmapPaint;
    Context mContext;
    Paint mPaint;
    private float mX, mY;
    int coloranteAntes;
    /**
     * Compared with the x and y distances separately, so a move of 3 px in x and 3 px in y adds no
     * segment, while 4 px on either axis adds one.
     */
    private static final float TOUCH_TOLERANCE = 4; //disminuir valor: mas puntos
    /**
     * Flipped by mover(); while true, onTouchEvent passes events only to the gesture detectors and
     * no stroke is started.
     */
    boolean moviendoCanvas = false;
    boolean primerTouch = true;
    Rect clipBounds_canvas;
    MoveGestureDetector mgd;
    ScaleGestureDetector scd;
    Matrix matrix = new Matrix();
    Matrix m = new Matrix();
    Picture pic;
    /**
     * Scale applied about the view centre in onDraw; touch coordinates are divided by it to get
     * canvas coordinates. reescalar puts it back to 1.
     */
    float zoomFactor = 1;
    /**
     * Left and top of the clip bounds after scaling, refreshed on every onDraw; the pan offsets
     * are clamped to plus or minus these. Example: width 1000 at zoom 2 about x 500 gives left 500
     * - 500/2 = 250, so mmX stays within -250..250. At zoom 1 both are 0 and panning is blocked.
     */
    float offsetX;
    float offsetY;
    int numeroMini;
    ScaleGestureDetector sgd2;
    public int svg;
    FrameLayout seek_contenedor;
    ImageView seek_punto;
    /**
     * Saved drawing read in the constructor and rescaled to the view size in onSizeChanged.
     */
    Bitmap mBitmapAux = null;
    GuardarImagen gis;
    String carpeta;
    boolean escalado = false;
    boolean gomaON = false;
    /**
     * Divisor for pan deltas in onMove, so a finger move pans by its size in canvas units;
     * auxScala is the running product of pinch factors. Both stay at 1 or more.
     */
    float escalaPaint = 1.1f;
    float auxScala = 1.1f;
    /**
     * True while mPaint draws through the bitmap shader from setMagico; setColorante clears it.
     */
    boolean magico = false;
    boolean caligrafia = false;


    /**
     * The context must be an Activity whose layout already holds the seekbar and seek_punto views,
     * since both are looked up here and the first gets a listener.
     */
    public DrawingView(final Context c, int numeroMiniatura, boolean caligrafia) {
        super(c);
        this.caligrafia = caligrafia;
        numeroMini = numeroMiniatura;
        mContext = c;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        // colorante is still 0 here; the paint colour is taken from colorante at each touch_start,
        // so setColorante(BLACK) below decides the first stroke's colour.
        mPaint.setColor(colorante);


        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(20);
        svg = numeroMiniatura;

        mPath = new Path();
        mBitmapPaint = new Paint();
        mBitmapPaint.setColor(Color.RED);

        sgd2 = new ScaleGestureDetector(c, sgl);

        // Outline drawable named "trazo" plus the number, e.g. trazo3 for miniature 3; it becomes
        // bit in onSizeChanged and is drawn over the painting.
        int resID = getResources().getIdentifier("trazo" + numeroMiniatura, "drawable", c.getPackageName());
        mSVG = ContextCompat.getDrawable(c, resID);

        SharedPreferences sharedPref = c.getSharedPreferences("vault2", Context.MODE_PRIVATE);

        // A saved bitmap is reloaded only when the flag that this mode saves under ("svg" or
        // "juego") is true. A file that can't be decoded leaves mBitmapAux null, and the canvas
        // starts blank.
        boolean completo = sharedPref.getBoolean((caligrafia ? "svg" : "juego") + numeroMiniatura, false);
        if (completo) {
            if (caligrafia) {
                File f = new File(c.getDir("data", Context.MODE_PRIVATE), "bitmap" + numeroMiniatura);
                mBitmapAux = loadImageFromStorage(f.getPath());
            } else {
                File f = new File(c.getDir("data", Context.MODE_PRIVATE), "bitmapJ" + numeroMiniatura);
                mBitmapAux = loadImageFromStorage(f.getPath());
            }

        }

        seek_contenedor = ((Activity) mContext).findViewById(R.id.seekbar);
        seek_punto = ((Activity) mContext).findViewById(R.id.seek_punto);

        // Por defecto, color negro
        setColorante(Color.BLACK);

        seek_contenedor.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Centres the thumb on the finger, keeps it inside the container and sets the
                // stroke width to half its left position. Example: container 600, thumb 40, touch
                // at 300 gives 280 and width 140; a touch at 10 gives -10, clamped to 0 and width
                // 0.
                float punto = event.getX() - seek_punto.getWidth() / 2;
                punto = Math.max(0, punto);
                punto = Math.min(punto, seek_contenedor.getWidth() - seek_punto.getWidth());
                seek_punto.setX(punto);

                mPaint.setStrokeWidth(punto / 2);


                // Returning true keeps later events of the same gesture coming; ACTION_UP ends it
                // with false.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    return false;
                }
                return true;
            }
        });
    }


    /**
     * Pans by the focus delta divided by escalaPaint, e.g. a 30 px move at escalaPaint 2 shifts
     * 15. If either new value leaves the plus or minus offset range, the whole move is dropped,
     * including the axis that was in range.
     */
    MoveGestureDetector.SimpleOnMoveGestureListener mgl = new MoveGestureDetector.SimpleOnMoveGestureListener() {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF p = detector.getFocusDelta();
            float xx = getmmX();
            xx = xx + p.x / escalaPaint;
            float yy = getmmY();
            yy = yy + p.y / escalaPaint;

            if (offsetX >= xx && xx >= (-offsetX) && offsetY >= yy && yy >= (-offsetY)) {
                setmmX(xx);
                Log.i("x, y", " yy: " + yy + "delta x , delta y : " + p.x + ", " + p.y);
                setmmY(yy);
                invalidate();
            }

            return true;
        }

    };


    /**
     * Pan values saved at the start and end of a move gesture; touch_up only logs them.
     */
    private float mmXbit = 0;
    private float mmYbit = 0;

    /**
     * Current pan in canvas units: added to both bitmaps' positions in onDraw and subtracted from
     * each stroke in touch_up.
     */
    private float mmX;
    private float mmY;
    private float mmXold;
    private float mmYold;

    /**
     * Doesn't invalidate, so the new zoom shows on the next draw.
     */
    public void setzoom(float sc) {
        zoomFactor = sc;
    }

    public float getmmX() {
        return mmX;
    }

    public float getmmY() {
        return mmY;
    }

    public void setmmX(float x) {
        mmX = x;
    }

    public void setmmY(float y) {
        mmY = y;
    }


    /**
     * Strokes then show the pixels of the "color" drawable at their position instead of a flat
     * colour, since the image is stretched to the given view's size and used as a clamped shader.
     * That view must already be laid out, because createScaledBitmap rejects a zero width or
     * height.
     */
    public void setMagico(View recibido) {
        Bitmap b = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("color" + numeroMini,
                        "drawable", getContext().getPackageName()));
        b = Bitmap.createScaledBitmap(b, recibido.getWidth(), recibido.getHeight(), false);
        BitmapShader bitmapShader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(bitmapShader);
        reescalar(); //devolver la imagen a zoom 1
        magico = true;
    }

    /**
     * With the shader removed, the solid colour applies from the next touch_start.
     */
    public void setColorante(int nuevoColor) {
        mPaint.setShader(null);
        colorante = nuevoColor;
        magico = false;
    }

    public boolean getMagico() {
        return magico;
    }

    /**
     * Every call rebuilds mBitmap from mBitmapAux or from nothing, so strokes committed to the
     * previous mBitmap aren't carried over.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the portrait branch fills the new bitmap with white. Both make the reloaded bitmap
        // mutable.
        if (w > h) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            bit = drawableToBitmap(mSVG, w, h);
            if (mBitmapAux != null) {
                mBitmap = Bitmap.createScaledBitmap(mBitmapAux, w, h, false).copy(Bitmap.Config.ARGB_8888, true);
            }
        } else {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mBitmap.eraseColor(Color.WHITE);
            bit = drawableToBitmap(mSVG, w, h);
            if (mBitmapAux != null) {
                mBitmap = Bitmap.createScaledBitmap(mBitmapAux, w, h, false);
                //Si no lo copia sobre un nuevo bitmap, no deja pintar
                mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }

        // Must wrap the final mBitmap, after the copy, because touch_up commits strokes through
        // mCanvas.
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The clip bounds are read right after this scale, so offsetX and offsetY describe the
        // zoomed view.
        canvas.scale(zoomFactor, zoomFactor, super.getWidth() / 2, super.getHeight() / 2);
        Log.i("zoom facto canvas", "zoom factor: " + zoomFactor);

        offsetX = canvas.getClipBounds().left;
        offsetY = canvas.getClipBounds().top;

        mmX = Math.min(mmX, offsetX);
        mmX = Math.max(mmX, -offsetX);

        mmY = Math.min(mmY, offsetY);
        mmY = Math.max(mmY, -offsetY);
        ((svgColor) this.getContext()).setoffset(offsetX, offsetY, (int) mmX, (int) mmY);

        canvas.drawBitmap(mBitmap, mmX, mmY, mBitmapPaint);
        // The live path stays in canvas coordinates without the pan; touch_up shifts it only when
        // committing.
        canvas.drawPath(mPath, mPaint);
        // Drawn last so strokes never cover the outline. When bit matches the canvas size, as
        // onSizeChanged makes it, the centring term is 0 and only the pan moves it.
        canvas.drawBitmap(bit, (canvas.getWidth() - bit.getWidth()) / 2 + mmX,
                (canvas.getHeight() - bit.getHeight()) / 2 + mmY, null);
    }

    /**
     * A BitmapDrawable's bitmap is scaled to w by h. Any other drawable is rendered into a w by h
     * bitmap, but one with no intrinsic size gets 1 by 1. setBounds changes the passed drawable's
     * own bounds.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int w, int h) {
        // Check if the drawable is Bitmap Drawable, if true,
        // create a new Bitmap and return.
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                bitmap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), w, h, false);
                return bitmap;
            }
        }

        // Create a new Bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }


        // Convert the Drawable to Bitmap.
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A new Path per stroke, and the colour is applied here, so setColorante and goma take effect
     * when the next stroke starts.
     */
    private void touch_start(float x, float y) {

        mPath = new Path();
        mPaint.setColor(colorante);
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Smooths with the previous point as control and the midpoint as end. Example: from
            // (100,100) to (110,100) gives quadTo(100,100,105,100).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    /**
     * Whitens only the committed drawing; the outline and live path are drawn separately in
     * onDraw.
     */
    public void borrarTodo() {
        mBitmap.eraseColor(Color.WHITE);
        mBitmapPaint.clearShadowLayer();
        invalidate();
    }

    /**
     * Takes effect at the next touch_start; white matches the background that portrait bitmaps are
     * filled with. Any shader on mPaint is left in place.
     */
    public void goma() {
        coloranteAntes = colorante;
        // Color de fondo
        colorante = Color.WHITE;
    }

    /**
     * Ends at the last accepted point, then moves the path into bitmap coordinates. Example: with
     * mmX 50, a stroke at canvas x 300 lands at bitmap x 250, which onDraw shows at 250 + 50 =
     * 300.
     */
    private void touch_up() {
        mPath.lineTo(mX, mY);
        mPath.offset(-mmX, -mmY);
        Log.i("offset", "offmmXbit: " + mmXbit + ". mmYbit: " + mmYbit + ", offset x e y: " + offsetX + ", " + offsetY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);

        mPath.reset();
    }

    private void moverCanvas(float dx, float dy) {


    }


    /**
     * Returns null when the file is missing, since FileNotFoundException is an IOException, or
     * when it can't be decoded.
     */
    private Bitmap loadImageFromStorage(String path) {
        Bitmap b = null;
        try {
            File f = new File(path);
            FileInputStream in = new FileInputStream(f);
            b = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean continuar = true;
        float x;
        float y;


        if (!moviendoCanvas) {
            // Maps screen to canvas coordinates. Example: zoom 2, offsetX 250, touch at screen x
            // 400 gives 400 / 2 + 250 = 450.
            x = event.getX() / zoomFactor + offsetX;
            y = event.getY() / zoomFactor + offsetY;
        } else {
            x = event.getX() / zoomFactor + offsetX;
            y = event.getY() / zoomFactor + offsetY;

        }

        if (moviendoCanvas) {
            if (mgd != null)
                mgd.onTouchEvent(event);
            if (scd != null)
                scd.onTouchEvent(event);

        } else {
            Log.i("Pinchando", "Pinchado en :" + event.getX() + ", " + event.getY() + ". Partido Zoom: "
                    + event.getX() / zoomFactor + ", " + event.getY() / zoomFactor + ", moviendoCanvas: " + moviendoCanvas);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!moviendoCanvas)
                        touch_start(x, y);
                    else {
                        mmXold = x;
                        mmYold = y;
                        mmXbit = mmX;
                        mmYbit = mmY;
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!moviendoCanvas)
                        touch_move(x, y);
                    else {
                        mmX = x - mmXold + mmXbit;
                        mmY = y - mmYold + mmYbit;

                        Log.i("coordenadas", "x: " + mmX + ", y: " + mmY + ", this.getW: " + this.getWidth() + ", this.getH: " + this.getHeight() + ", bitmapW: " + mBitmap.getWidth() +
                                ", bitampH: " + mBitmap.getHeight() + ", offsetX: " + offsetX + ", offsetY: " + offsetY);
                        mmX = Math.min(mmX, offsetX);
                        mmX = Math.max(mmX, -offsetX);

                        mmY = Math.min(mmY, offsetY);
                        mmY = Math.max(mmY, -offsetY);


                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!moviendoCanvas)
                        touch_up();
                    else {
                        mmXbit = mmX;
                        mmYbit = mmY;

                    }

                    invalidate();
                    // ACTION_UP returns false; every other event returns true so the view keeps
                    // receiving the gesture.
                    continuar = false;
                    break;
            }
        }
        return continuar;
    }

    /**
     * Sets the zoom directly instead of multiplying it, and drops any unfinished stroke.
     */
    public void aumentarEscala(float scale) {
        zoomFactor = scale;
        escalado = true;
        invalidate();
        mPath.reset();
    }

    public void disminuirEscala(float scale) {

        zoomFactor = scale;
        escalado = true;
        invalidate();
        mPath.reset();
    }


    public void mover() {
        if (moviendoCanvas)
            moviendoCanvas = false;
        else
            moviendoCanvas = true;

    }


    /**
     * Each pinch multiplies auxScala, floored at 1, and zoom and pan divisor follow it. Example:
     * 1.1 times 1.2 is 1.32; times 0.5 is 0.66, clamped to 1.0.
     */
    ScaleGestureDetector.SimpleOnScaleGestureListener sgl = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            auxScala *= scaleFactor;
            auxScala = Math.max(1.0f, auxScala);
            escalaPaint = Math.max(1.0f, auxScala);
            if (auxScala > 1) {
                Log.i("escala matrix", "escala antes de canvas: " + scaleFactor);
            }
            zoomFactor = Math.max(1.0f, auxScala);

            invalidate();
            return true;
        }
    };

    /**
     * doInBackground posts guardarProgreso to the UI thread and calls gis.guardar on the worker
     * without waiting, so the order of the two isn't fixed. Exceptions from guardarProgreso are
     * only printed.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("UI thread", "I am the UI thread");
                    try {
                        guardarProgreso();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            gis.guardar();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            ((Activity) mContext).findViewById(R.id.guardando).setVisibility(GONE);
            Toast.makeText(mContext, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            ((Activity) mContext).findViewById(R.id.guardando).setVisibility(VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Order matters: carpeta is set before generarPreview reads it, the zoom is reset before the
     * snapshot because view.draw runs onDraw at once, and gis exists before the task uses it.
     */
    public void guardar(String nombreCarpeta) {

        carpeta = nombreCarpeta;
        reescalar();
        gis = new GuardarImagen(getBitmapFromView(this), carpeta, mContext);
        new LongOperation().execute("");
    }

    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);

        // Parts of the view left transparent, such as a landscape bitmap with no saved drawing,
        // come out white.
        canvas.drawColor(Color.WHITE);

        view.draw(canvas);
        return returnedBitmap;

    }

    /**
     * Writes a PNG into the app's private "data" folder, replacing any file of that name. PNG is
     * lossless, so the quality value is ignored; failures are printed and rethrown after the
     * stream is closed.
     */
    private String saveToInternalStorage(Bitmap bitmapImage, String nombre) throws IOException {
        FileOutputStream fos = null;
        File directory = mContext.getDir("data", Context.MODE_PRIVATE);
        File mypath = new File(directory, nombre);
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            if (!bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos))
                throw new IOException("PNG not written: " + mypath);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        return mypath.getAbsolutePath();
    }


    /**
     * The file names pair with those the constructor loads. The flag is committed only after both
     * files are written, since an IOException leaves before it; commit writes synchronously.
     */
    public void guardarProgreso() throws IOException {

        Bitmap miniatura = generarPreview();
        if (caligrafia) {
            saveToInternalStorage(miniatura, "miniaturaP" + svg);

            saveToInternalStorage(getmBitmap(), "bitmap" + svg);
        } else {
            saveToInternalStorage(miniatura, "miniaturaJ" + svg);
            saveToInternalStorage(getmBitmap(), "bitmapJ" + svg);

        }
        //Guardamos preference
        SharedPreferences sharedPref = mContext.getSharedPreferences("vault2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = sharedPref.edit();
        if (caligrafia) editor2.putBoolean("svg" + numeroMini, true);
        else editor2.putBoolean("juego" + numeroMini, true);
        editor2.commit();

    }


    /**
     * A BitmapDrawable's own bitmap is returned rather than a new one; other drawables are
     * rendered at their intrinsic size, or 1 by 1 without one.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Check if the drawable is Bitmap Drawable, if true,
        // return its Bitmap.
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Create a new Bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }


        // Convert the Drawable to Bitmap.
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Frames the final bitmap from GuardarImagen inside the "vacio" drawable to form the
     * thumbnail.
     */
    public Bitmap generarPreview() {

        GuardarImagen gi = new GuardarImagen(this, carpeta, mContext);


        Bitmap miniatura = gi.getFinalBitmap();


        return overlayBitmapToCenter(drawableToBitmap(getResources().getDrawable(R.drawable.vacio)), miniatura);

    }

    public void reescalar() {

        zoomFactor = 1.0f;
        invalidate();

    }

    /**
     * The inner image loses 160 px in each dimension and sits at (80,75), so the margins are 80
     * left and right, 75 top and 85 bottom. Example: a 500 by 400 frame holds 340 by 240 at
     * (80,75). The frame must exceed 160 px on both sides or the scaling call throws.
     */
    public static Bitmap overlayBitmapToCenter(Bitmap bitmap1, Bitmap bitmap2) {
        int bitmap1Width = bitmap1.getWidth();
        int bitmap1Height = bitmap1.getHeight();

        bitmap2 = Bitmap.createScaledBitmap(bitmap2, (bitmap1Width - 160), (bitmap1Height - 160), false);

        Bitmap overlayBitmap = Bitmap.createBitmap(bitmap1Width, bitmap1Height, bitmap1.getConfig());
        Canvas canvas = new Canvas(overlayBitmap);
        canvas.drawBitmap(bitmap1, new Matrix(), null);
        canvas.drawBitmap(bitmap2, 80, 75, null);
        return overlayBitmap;
    }

}

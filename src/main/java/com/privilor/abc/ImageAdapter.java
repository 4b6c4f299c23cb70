/*
 * A 26-page pager of miniatures in which page position p stands for miniature p + 1. A page shows
 * the saved thumbnail when the "svg" flag for that number is set in the vault2 preferences,
 * otherwise the stock "miniatura" drawable. Tapping a page finishes this activity and opens
 * svgColor with the miniature number in the "svg" extra.
 */
package com.privilor.abc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

public class ImageAdapter extends PagerAdapter {
    Activity context;

    int num_imagenes = 26;
    int[] GalImages = new int[num_imagenes];

    ImageAdapter(Activity context){
        this.context=context;
        //Guardamos los numeros del recurso de todas las imagenes
        for (int i = 0; i<GalImages.length; i++){
            ImageView image = new ImageView(context);


             image.setTag(context.getResources().getIdentifier("miniatura" + i, "drawable",
                    context.getPackageName()));
            image.setImageResource(context.getResources().getIdentifier("mini" + i, "drawable",
                    context.getPackageName()));

            // Offset by one: position 0 holds the id of miniatura1. getIdentifier returns 0 for a
            // name that doesn't exist.
            GalImages[i]= context.getResources().getIdentifier("miniatura" + (i+1), "drawable",
                    context.getPackageName());
        }


    }

    @Override
    public int getCount() {
        return GalImages.length;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // instantiateItem returns the view itself as the key, so identity is enough.
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        SharedPreferences sharedPref = context.getSharedPreferences("vault2", Context.MODE_PRIVATE);
        // Same flag and file name that DrawingView.guardarProgreso writes in calligraphy mode. If
        // the flag is set but the file can't be read, the page stays blank.
        boolean completo = sharedPref.getBoolean("svg"+(position+1), false);
        if(completo) {
            Bitmap b = null;

            try {
                File f=new File(context.getDir("data", Context.MODE_PRIVATE), "miniaturaP"+(position+1));
                FileInputStream in = new FileInputStream(f);
                b = BitmapFactory.decodeStream(in);
                in.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (b!=null) {
                imageView.setImageBitmap(b);
            }
        }
        else {
            imageView.setImageResource(GalImages[position]);
        }

        container.addView(imageView, 0);

        // Listener para abrir la actividad
        final int pos=position;
        imageView.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, svgColor.class);
                // Sends the 1-based miniature number, matching the flag and file names.
                intent.putExtra("svg", pos+1);
                context.finish();
                context.startActivity(intent);
            }
        });

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        // Removes the view that instantiateItem added for this page.
        container.removeView((View) object);
    }
}

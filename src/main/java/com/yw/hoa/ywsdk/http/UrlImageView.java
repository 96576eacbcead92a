/*
 * An ImageView whose setImageURL downloads and decodes a bitmap in a background task and sets it
 * on the main thread. A null URL, a read error or data that is not an image leaves the current
 * image unchanged.
 */
package com.yw.hoa.ywsdk.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * ImageView that shows the picture at a URL, loaded off the main thread. A URL that does not load
 * leaves the view as it is.
 */
public class UrlImageView extends ImageView {

    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURL(final URL url) {
        if (url == null) {
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // try-with-resources closes the stream even when decoding fails; decodeStream
                // returns null for data that is not an image.
                try (InputStream in = url.openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Each call to setImageURL starts its own task, so with two calls the image from
                // whichever task finishes last is the one shown.
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}

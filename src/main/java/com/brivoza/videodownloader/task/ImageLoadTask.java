/*
 * Loads a bitmap from a fixed URL through ImageControl on a background thread and passes the
 * result to the subclass's response callback.
 */
package com.brivoza.videodownloader.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.brivoza.videodownloader.control.ImageControl;

public abstract class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

    private String imageURL;

    public abstract void response(Bitmap bm);

    public ImageLoadTask(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Loads the bitmap from the image url
     */
    @Override
    protected Bitmap doInBackground(String... args) {

        return ImageControl.getBitmapFromURL(imageURL);
    }

    /**
     * Hands the loaded bitmap to the caller
     **/
    @Override
    protected void onPostExecute(Bitmap bm) {
        super.onPostExecute(bm);
        // Called on the main thread, so response implementations may update views directly.
        response(bm);
    }
}

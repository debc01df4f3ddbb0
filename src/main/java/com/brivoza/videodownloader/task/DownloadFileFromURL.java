/*
 * Downloads a URL into a file in the user's save folder on a background thread, and reports
 * progress and the outcome to subclass callbacks. doInBackground reads the content length and gets
 * its target from getOutputMediaFile. That method falls back to a public Pictures subfolder,
 * creates the folder, and rejects names that resolve outside it. The stream is then copied while
 * percentages are published. It returns "COMPLETE" only after a full copy; onPostExecute turns
 * that into downloadComplete(true) and any other result into false.
 */
package com.brivoza.videodownloader.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.brivoza.videodownloader.app.VideoAppController;
import com.brivoza.videodownloader.util.AppData;
import com.brivoza.videodownloader.util.MyToasts;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class DownloadFileFromURL extends AsyncTask<String, String, String> {
    private final String TAG = "DownloadFileFromURL";
    private String stringUrl;
    private Context context;
    String saveFileName;

    public DownloadFileFromURL(String url, Context context, String saveFileName) {
        this.stringUrl = url;
        this.context = context;
        this.saveFileName = saveFileName;
    }

    /**
     * Runs on the main thread with a 0–100 value, and only when the server reported a positive
     * content length.
     */
    public abstract void onDownloading(int progress);
    public abstract void downloadComplete(boolean downloadComplete);

    @Override
    protected String doInBackground(String... f_url) {
        InputStream input = null;
        OutputStream output = null;
        File saveFile = null;
        try {
            URL url = new URL(stringUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            int lengthOfFile = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream(), 8192);

            // target file inside the configured save folder
            saveFile = getOutputMediaFile(saveFileName);

            // A null target means the folder could not be created or the name resolved outside it;
            // nothing is written and the task ends with null.
            if (saveFile != null) {
                output = new FileOutputStream(saveFile);

                byte data[] = new byte[1024];

                long total = 0;

                int count;
                // A read may return fewer than 1024 bytes, so only count bytes are added and
                // written; -1 marks the end of the stream.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress, only if the length is known (it is -1 otherwise)
                    int percent = (int) ((total * 100) / lengthOfFile);

                    if (lengthOfFile > 0) publishProgress("" + percent);

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                return "COMPLETE";

            }
            return null;
        } catch (Exception e) {
            Log.e("Error: ", "" + e.getMessage());
            VideoAppController.getInstance().trackException(e);
            // A partly written file is removed.
            if (output != null) saveFile.delete();
        } finally {
            // Closes the streams on every path, also when no target file is returned.
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Creates the file the download is saved into
     */
    private File getOutputMediaFile(String filename) {
        String path = AppData.getData(context, "save_path");
        if (path.isEmpty()) {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Video Downloader");
            path = folder.toString();
        }

        File mediaStorageDir = new File(path);
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                MyToasts.showMessage(context, MyToasts.Message.VIDEO_URL_ERROR);
                Log.d(TAG, "Failed to create the save folder.");
                return null;
            }
        }


        File mediaFile = new File(mediaStorageDir + File.separator + filename);

        try {
            // Rejects names such as "../x.mp4" that canonicalise to a path outside the folder; an
            // error resolving either path also yields null.
            if (!isInsideFolder(mediaStorageDir, mediaFile)) {
                Log.d(TAG, "File name does not resolve inside the save folder.");
                return null;
            }
        } catch (IOException e) {
            Log.d(TAG, "Could not resolve the save file path.");
            return null;
        }

        return mediaFile;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The added separator
     * matters: with folder /sdcard/Movies the base is "/sdcard/Movies/", so /sdcard/Movies/a.mp4
     * passes while /sdcard/MoviesOld/a.mp4 and the folder itself do not.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Reports whether the download finished
     * **/
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null result, from a rejected target or any caught exception, reports false.
        if(result != null && result.equals("COMPLETE")) {
            downloadComplete(true);
        } else {
            downloadComplete(false);
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Progress travels as a string because of the task's type parameters, so it is parsed back
        // to an int here.
        onDownloading(Integer.parseInt(progress[0]));
    }

}

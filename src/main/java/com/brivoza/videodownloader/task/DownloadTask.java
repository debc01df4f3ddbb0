package com.brivoza.videodownloader.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.brivoza.videodownloader.dialog.DownloadDialog;
import com.brivoza.videodownloader.util.AppData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads fileUrl into the configured save folder. A dialog shows progress and a partial wake
 * lock keeps the CPU running. doInBackground returns null on success or cancel, otherwise an error
 * message, which onPostExecute ignores.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private PowerManager.WakeLock mWakeLock;
    private String fileUrl;
    private String fileName;
    private DownloadDialog mDialog;

    public DownloadTask(Context context, String fileUrl, String fileName) {
        this.context = context;
        this.fileUrl = fileUrl;
        this.fileName = fileName;

        mDialog = new DownloadDialog(context) {
            @Override
            public void onCancelClicked() {
                // Stopping the download task when user click Cancel button
                DownloadTask.this.cancel(true);
                // cancel(true) interrupts the worker. The read loop also polls isCancelled, and
                // onCancelled releases the wake lock.
                dismiss();
            }
        };
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download

        // show Download dialog
        mDialog.showDownloadDialog(fileName);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        // Held until onPostExecute or onCancelled. Every task end must release it.
        mWakeLock.acquire();
    }

    @Override
    protected String doInBackground(String... mDownloadData) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The early return still runs the finally block, which disconnects.
                return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // get Save Path
            String savePath = AppData.getData(context, "save_path");
            String saveFileName = savePath + File.separator + fileName;

            // Checked before the folder exists. Canonical paths resolve for paths that are not yet
            // created, so "../" names are rejected before anything is made or written.
            if (!isInsideFolder(new File(savePath + File.separator), new File(saveFileName))) {
                return "Invalid file name: " + fileName;
            }

            // create Save Path folder if not exist
            File saveFolder = new File(savePath);
            if(!saveFolder.exists()) {
                saveFolder.mkdirs();
            }

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(saveFileName);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // total is a long, so total * 100 does not overflow. For example, 1,048,576 of
            // 4,194,304 bytes publishes 25.
            while ((count = input.read(data)) != -1) {
                // stop once the task has been cancelled
                if (isCancelled()) {
                    input.close();
                    // The finally block still closes output and disconnects.
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            return e.toString();
        } finally {
            // Runs on every exit, including the early returns for status, invalid name and
            // cancellation.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    /**
     * The trailing separator stops "/a/b" from matching "/a/bc/x". Canonical resolution removes
     * "..", "." and symlinks before comparing.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Percentages are already scaled 0-100, so the maximum is fixed at 100.
        mDialog.setMax(100);
        mDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        mDialog.dismiss();
    }

    @Override
    protected void onCancelled(String result) {
        // onPostExecute is skipped for cancelled tasks, so free the CPU lock here
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}

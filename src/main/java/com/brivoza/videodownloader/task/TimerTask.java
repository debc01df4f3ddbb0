/*
 * Sleeps for the given number of milliseconds on a background thread and returns null; an
 * interruption is printed and the task still finishes normally.
 */
package com.brivoza.videodownloader.task;

import android.os.AsyncTask;

public abstract class TimerTask extends AsyncTask<Void, Void, Void> {

    private int milliseconds;

    public TimerTask(int milliseconds) {
        this.milliseconds = milliseconds;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Thread.sleep(milliseconds);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return null;
    }
}

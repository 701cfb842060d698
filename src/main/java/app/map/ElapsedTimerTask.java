/*
 * Timer tick that carries a minutes and seconds count, starting from the constructor values, and
 * posts an UpdateTimeRunnable to the activity's UI thread, which advances and displays that count.
 */
package app.map;

import java.util.TimerTask;

class ElapsedTimerTask extends TimerTask {
    final TripFragment tripFragment;

    final int startMinutes;
    final int startSeconds;
    int minutes;
    int seconds;

    ElapsedTimerTask(TripFragment tripFragment, int firstMins, int firstSecs) {
        this.tripFragment = tripFragment;
        startMinutes = firstMins;
        startSeconds = firstSecs;
        minutes = startMinutes;
        seconds = startSeconds;
    }

    @Override
    public void run() {
        tripFragment.activity.runOnUiThread(new UpdateTimeRunnable(this));
    }
}

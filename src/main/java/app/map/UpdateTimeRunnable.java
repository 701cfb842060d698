/*
 * Runs on the UI thread once per timer tick: it advances the ElapsedTimerTask count by one second
 * and shows it in the trip fragment's total time text.
 */
package app.map;

import com.feres.user.R;

class UpdateTimeRunnable implements Runnable {
    final ElapsedTimerTask timerTask;

    UpdateTimeRunnable(ElapsedTimerTask elapsedTimerTask) {
        timerTask = elapsedTimerTask;
    }

    @Override
    public void run() {
        ElapsedTimerTask localTimerTask = timerTask;
        localTimerTask.seconds++;
        // Minute rollover: at 4:59, seconds reaches 60, minute 4 is saved to the cache, then
        // minutes becomes 5 and seconds 0.
        if (localTimerTask.seconds > 59) {
            timerTask.tripFragment.activity.cacheManager.setTripMinutes(timerTask.minutes);
            timerTask.minutes++;
            timerTask.seconds = 0;
        }
        timerTask.tripFragment.totalTimeText.setText(String.format("%s %s %s %s", timerTask.minutes, timerTask.tripFragment.activity.getResources().getString(R.string.text_sign_min), timerTask.seconds, timerTask.tripFragment.activity.getResources().getString(R.string.text_sign_sec)));
    }
}

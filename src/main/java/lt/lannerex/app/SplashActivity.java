/*
 * Shows a splash layout briefly and then opens MainActivity. A Timer runs a SplashTimerHandler at
 * a fixed period, starting immediately. Its counter passes 2 on the third run, two periods after
 * the start (1600 ms with the default 800). It then moves to the UI thread to cancel the timer,
 * finish this activity and start the main one. Pausing cancels the timer, and resuming starts a
 * fresh handler, so the count begins again.
 */
package lt.lannerex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends SherlockActivity {

    // period of the splash timer in milliseconds
    protected int _splashTime = 800;
    private boolean applicationPaused = false;
    Timer splashTimer;
    SplashTimerHandler splashTimerHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
		/*
		 * Remove the default application title/action bar.
		 */

        setTheme(R.style.Theme_Sherlock_NoActionBar);

        setContentView(R.layout.splash);

        super.onCreate(savedInstanceState);

        setSplash();
    }

    private void setSplash() {

        splashTimerHandler = new SplashTimerHandler();

        splashTimer = new Timer();

        splashTimer.schedule(splashTimerHandler, 0, _splashTime);
    }


    @Override
    public void onPause() {
        super.onPause();
        applicationPaused = true;
        closeSplashTimer();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag stops the first onResume, which follows onCreate, from starting a second timer.
        if (applicationPaused) {
            applicationPaused = false;
            closeSplashTimer();
            setSplash();
        }

    }


    protected void closeSplashTimer() {

        if (splashTimer != null) {
            splashTimer.cancel();
            // Nulling the field turns repeated calls into no-ops, since both closeSplashScreen and
            // the timer runnable call this.
            splashTimer = null;
        }
    }


    private void startHomeScreen() {
        closeSplashScreen();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }


    private void closeSplashScreen() {

        closeSplashTimer();
        finish();
    }


    public class SplashTimerHandler extends TimerTask {

        int splashTimerCounter = 0;

        private Runnable splashTimeOver = new Runnable() {

            public void run() {
                closeSplashTimer();
                startHomeScreen();
            }

        };

        @Override
        public void run() {

            splashTimerCounter++;
            if (splashTimerCounter > 2) {
                // Timer tasks run on the timer's background thread, so the activity calls are
                // posted to the UI thread.
                runOnUiThread(splashTimeOver);
            }

        }

    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back closes the splash without opening MainActivity, and every key event is reported as
        // consumed.
        if (keycode == KeyEvent.KEYCODE_BACK)
            closeSplashScreen();

        return true;
    }

}

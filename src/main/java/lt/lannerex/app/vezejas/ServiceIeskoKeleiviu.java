/*
 * Shows a high-priority reminder notification every 30 minutes while the driver is active. The
 * handler, the runnable and the running flag are static and shared by every instance of the
 * service. onStart starts the loop only when it is not already running, and onDestroy clears the
 * flag and removes the runnable. The first notification comes one full interval after the start,
 * not immediately.
 */
package lt.lannerex.app.vezejas;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;

public class ServiceIeskoKeleiviu extends Service {

    private Context context;
    /**
     * 1800000 ms is 30 minutes, used both for the first delay and for each repeat.
     */
    private int time = 1800000;
    /**
     * These are static. A start while the loop runs keeps them; otherwise onStart replaces them with a
     * new handler and runnable.
     */
    public static Handler h;
    public static Runnable r;
    public static boolean running;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("TAG", "onCreate");
        context = getApplicationContext();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        // The flag is static, so a repeated start while the loop runs returns here and schedules
        // no second runnable.
        if (running) return;
        running = true;
        Log.d("TAG", "onStart");
        h = new Handler();

        r = new Runnable() {
            public void run() {
                Log.e("TAGAS","SHOW NOTIFICATION");
                ShowNotification();
                // Reschedules whether or not a notification was shown, so the loop runs on while
                // the driver is inactive.
                h.postDelayed(this,time);
            }
        };

        h.postDelayed(r,time);

    }

    @Override
    public void onDestroy() {
        Log.d("TAG", "onDestroy");
        running = false;
        h.removeCallbacks(r);
    }


    private void ShowNotification() {

        // Checked on each tick, so starting or stopping the driver's status takes effect at the
        // next interval without restarting the service.
        if (MainActivity.objDriver != null && MainActivity.objDriver.getUniqId() != null && MainActivity.objDriver.isStatus()) {


            NotificationCompat.Builder build = new NotificationCompat.Builder(context);
            build.setSmallIcon(R.drawable.ic_launcher);
            build.setContentText(getString(R.string.pushIeskau));
            build.setContentTitle("Priminimas vairuotojui");
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle("Priminimas vairuotojui");
            bigTextStyle.bigText(getString(R.string.pushIeskau));
            build.setStyle(bigTextStyle);
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            build.setSound(uri);
            build.setPriority(Notification.PRIORITY_MAX);
            build.setAutoCancel(true);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Request code 0 with no flags; tapping opens MainActivity as it would be opened from
            // the launcher.
            PendingIntent pend = PendingIntent.getActivity(this, 0, intent, 0);
            build.setContentIntent(pend);


            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 0 makes each reminder replace the previous one instead of stacking a
            // new one.
            mNotificationManager.notify(0, build.build());
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        Log.d("TAG", "TaskRemoved");
        running = false;
        h.removeMessages(0);
        // stopService leads to onDestroy, which clears the flag again and removes r from the
        // handler.
        stopService(new Intent(context, ServiceIeskoKeleiviu.class));
    }
}

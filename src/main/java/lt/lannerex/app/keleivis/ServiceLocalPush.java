/*
 * Reminds the passenger to rate the driver held in objDriver, on a timer whose delay grows each
 * time. onStartCommand loads the driver from the start intent, or, after onTaskRemoved flagged a
 * restart, from the values it saved in preferences. The default onStartCommand then calls onStart,
 * which posts the first run after time1. Each run either shows the notification and moves time one
 * stage on, or, once time is time3, stops the service; from a fresh start that means notifications
 * at 30 and 120 minutes and a stop at 300.
 */
package lt.lannerex.app.keleivis;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import java.io.Serializable;

import lt.lannerex.app.R;
import lt.lannerex.app.vezejas.LocalService;

public class ServiceLocalPush extends Service implements Serializable {
	
	private static final long serialVersionUID = 6450036983174249491L;

	/**
	 * Delays in milliseconds: time1 is 1,800,000 (30 minutes), time2 90 minutes, time3 180
	 * minutes. time is both the next delay and the stage, compared by value in run and
	 * AddMoreTime.
	 */
	private int time1 = 18 * 100000, time2 = 3*time1, time3 = 6*time1, time = time1;
	
	private SharedPreferences prefs;
	/**
	 * Public and static, so any class can reach the handler, the last scheduled callback and the
	 * running flag, which onStart sets and the timer clears when it stops itself.
	 */
	public static Handler h;
	public static Runnable r;
	private ObjPass objDriver;
	private boolean restarted;
	Context context;
	public static boolean running;
	int op = 0;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// prefs is set only here, so onTaskRemoved relies on a start command having run first.
		prefs = getSharedPreferences(getString(R.string.get_prefs), Context.MODE_PRIVATE);
		restarted = prefs.getBoolean("restarted", false);
		if(restarted){
			// The saved stage decides what follows: saved time3 makes the first run stop without
			// notifying, saved time2 leaves one more notification. The first run still waits
			// time1.
			time = prefs.getInt("time1", time1);
			// Cleared at once so a later ordinary start takes the driver from its intent again.
			prefs.edit().putBoolean("restarted", false).commit();
			objDriver = new ObjPass();
			objDriver.setUniqId(prefs.getString("uniqId1", null));
			objDriver.setCar(prefs.getString("car1", "automobilis"));
			objDriver.setName(prefs.getString("name1", "vardas"));
			byte [] photo = Base64.decode(prefs.getString("photo1", ""), Base64.DEFAULT);
			// No photo saved decodes to no bytes: the driver then has no image.
			objDriver.setCustImage(photo.length > 0 ? photo : null);
		} else {
			objDriver  = (ObjPass) intent.getSerializableExtra("objectDriver");
		}
		// Follows the setup of objDriver and time because this is the call that reaches onStart
		// and schedules the timer.
		super.onStartCommand(intent, flags, startId);
		// A restart after the process died brings the intent again, so the driver is never missing.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onCreate() {
		Log.d("TAG", "onCreate");
		context = getApplicationContext();
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		Log.d("TAG", "onStart");
		h = new Handler();
		running = true;
		h.postDelayed(new Runnable() {
			
			public void run() {
				if(time == time3){
					Log.e("TAGAS", "remove runnable");
					stopService(new Intent(context, ServiceLocalPush.class));
					h.removeMessages(0);
					running = false;
				} else {
					// The same callback object reposts itself, so r always holds the one that is
					// pending.
					r = this;
					ShowNotification();
					Log.e("SHOW NOTIFIC", "SHOW NOTIFICATION");
					Log.e("TIME 1", time+"");
					AddMoreTime();
					h.postDelayed(this, time);
				}
			}
		}, time1);
	}

	private void AddMoreTime() {
		if(time == time1){
			time = time2;
		} else {
			if(time == time2){
				time = time3;
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.d("TAG", "onDestroy");
	}
	
	/**
	 * Notification id 0 and request code 0 make each call replace the previous notification and
	 * its pending intent, and FLAG_UPDATE_CURRENT puts the current objDriver into the extras that
	 * NotificationActivity receives on a tap.
	 */
	private void ShowNotification(){
	    NotificationCompat.Builder mBuilder =
	            new NotificationCompat.Builder(this)
	    .setSmallIcon(R.drawable.ic_launcher)
	    .setContentTitle("Vairuotojo vertinimas")
	    .setContentText("Įvertinkite jus vežusį vairuotoją.")
	    .setAutoCancel(true);
	
	// Creates an explicit intent for an Activity in your app
	Intent i = new Intent(this, NotificationActivity.class);
	i.putExtra("objectDriver", objDriver);
	
	PendingIntent pi = PendingIntent.getActivity(this, 0,
			i, PendingIntent.FLAG_UPDATE_CURRENT);
	mBuilder.setContentIntent(pi);
	Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	mBuilder.setSound(uri);
	mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
	// Gets an instance of the NotificationManager service
	NotificationManager mNotificationManager =
	    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	// Builds the notification and issues it.
	mNotificationManager.notify(0, mBuilder.build());
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Saves the stage and the driver for onStartCommand to rebuild after a restart; each value
		// commits synchronously on its own.
		prefs.edit().putInt("time1", time).commit();
		prefs.edit().putBoolean("restarted", true).commit();
		prefs.edit().putString("uniqId1", objDriver.getUniqId()).commit();
		prefs.edit().putString("name1", objDriver.getName()).commit();
		prefs.edit().putString("car1", objDriver.getCar()).commit();
		// Only one photo is stored, and the custom image wins over the Facebook one. Either way it
		// comes back as custImage; a driver without one leaves none of an earlier driver's.
		if(objDriver.getCustImage() != null){
			String image = Base64.encodeToString(objDriver.getCustImage(), Base64.DEFAULT);
			prefs.edit().putString("photo1", image).commit();
		} else if(objDriver.getFacebookImg() != null){
			String image = Base64.encodeToString(objDriver.getFacebookImg(), Base64.DEFAULT);
			prefs.edit().putString("photo1", image).commit();
		} else {
			prefs.edit().remove("photo1").commit();
		}
		Log.d("TAG", "onDestroyLocalPush");
		stopService(new Intent(context, LocalService.class));
	}
}

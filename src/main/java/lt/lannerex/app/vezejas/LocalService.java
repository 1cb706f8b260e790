/*
 * Keeps a driver's position and presence current on the server while the app runs in the
 * background. Once started, it runs two repeating loops on one main-thread Handler. The location
 * loop posts the position when it has moved at least 50 m since the last post, and the ping loop
 * posts a keep-alive. Both loops act only while MainActivity.objDriver exists, has a uniqId and
 * isStatus() is true. A LocationListener on the GPS and network providers writes each fix into
 * Config.latitude/longitude, which both the loop and PostLocation read first. Every network call
 * runs in an AsyncTask.
 */
package lt.lannerex.app.vezejas;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import lt.lannerex.app.MainActivity;
import lt.lannerex.app.ShutDown;
import lt.lannerex.app.util.Config;
import lt.lannerex.app.util.GetLocation;

public class LocalService extends Service {

    private final String tag = "TAG";
    private Context context;
    private double latitude,longitude;

    /**
     * Meters, because Location.distanceTo returns meters and dist is compared against this value.
     */
    private final int DISTANCE_TO_UPDATE = 50;
    /**
     * Position last sent to the server. It starts at 0,0, so the first active run measures from
     * 0,0 and nearly always posts.
     */
    private double postedLatitude, postedLongitude;
    /**
     * Config values are seconds and postDelayed takes milliseconds; a Config value of 30 becomes
     * 30000 ms.
     */
    private int pingTime = Config.ACTIVE_DRIVER_PING * 1000;
    private int locationTime = Config.LOCATION_UPDATE_INTERVAL *1000;
    /**
     * The loops' handler and the location listener, kept so that onDestroy can stop them.
     */
    private Handler h = new Handler();
    private LocationListener locationListener;


    @Override
    public void onCreate() {
        Log.d(tag, "onCreate");
        context = getApplicationContext();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        Log.d(tag, "onStart");
        // A start while the loops already run adds nothing.
        if (locationListener != null) return;
        // Both loops make their first run 10 s from now, which gives the listener registered next
        // a chance to fill Config first.
        SendLocation();
        SendPing();
        getLocation();
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private void getLocation(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                 useNewLocation(location);

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
        // One listener serves both providers with a minimum of 60000 ms and 50 m, so the latest
        // fix from either provider overwrites Config.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 50, locationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 50, locationListener);
    }

    private void SendPing() {

        Runnable r = new Runnable() {
            public void run() {

                if (MainActivity.objDriver != null && MainActivity.objDriver.getUniqId() != null && MainActivity.objDriver.isStatus())
                    new AsyncPostPing().execute();

                // Reschedules on every run, whether or not a ping was sent, so the loop keeps
                // running while the driver is inactive.
                h.postDelayed(this, pingTime);
            }
        };
        h.postDelayed(r, 10000);
    }

    private class AsyncPostPing extends AsyncTask<Void, Void, Void> {
        PostPing postPing;
        @Override
        protected Void doInBackground(Void... params) {

            // Reads MainActivity.objDriver when the background thread runs, not when the ping was
            // scheduled.
            postPing = new PostPing(MainActivity.objDriver, context);
            postPing.PostData();

            return null;

        }

    }

    public void SendLocation() {

        Runnable r = new Runnable() {
            // These fields belong to the runnable, so they live across runs and the two Location
            // objects are reused rather than reallocated.
            GetLocation get = new GetLocation();
            Location locA = new Location("point A");
            Location locB = new Location("point B");

            float dist;

            public void run() {


                try {
                    if (MainActivity.objDriver != null && MainActivity.objDriver.getUniqId() != null && MainActivity.objDriver.isStatus())
                    {

                        // A value of 0 in either coordinate means the listener has no fix yet, so
                        // GetLocation is asked instead.
                        if (Config.latitude != 0 && Config.longitude != 0) {
                            latitude = Config.latitude;
                            longitude = Config.longitude;
                        } else {
                            get.getLocation(context);
                            latitude = get.lat();
                            longitude = get.lng();
                        }

                        locA.setLatitude(latitude);
                        locA.setLongitude(longitude);

                        locB.setLatitude(postedLatitude);
                        locB.setLongitude(postedLongitude);

                        dist = locA.distanceTo(locB);

                        // Posted 0,0 and current 54.7,25.3 give a distance of millions of meters,
                        // so the position is posted. A later move of 30 m is skipped, while 50 m
                        // or more posts again. The posted position is updated before the request
                        // finishes.
                        if (dist >= DISTANCE_TO_UPDATE) {
                            postedLatitude = latitude;
                            postedLongitude= longitude;
                            new AsyncPostLocation().execute();
                        }

                        Log.d(tag, "DISTANCE TO UPDATE: " + dist);

                    }
                }catch (Exception ex)
                {
                    // Any exception is only printed, so the reschedule below still runs and the
                    // loop survives.
                    ex.printStackTrace();
                }
                h.postDelayed(this, locationTime);
            }
        };
        h.postDelayed(r, 10000);
    }

    private class AsyncPostLocation extends AsyncTask<Void, Void, Void> {
        PostLocation update;

        @Override
        protected Void doInBackground(Void... params) {


            update = new PostLocation(MainActivity.objDriver, context);
            update.PostData();

            return null;

        }

        /**
         * returnStatus is null when PostData caught any exception, including a reply with no
         * "status". Any status string, even one reporting an error, counts as posted.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Not posted: the next run measures from 0,0 again, so it posts the position again.
            if (update.returnStatus() == null) postedLatitude = postedLongitude = 0;
        }

    }

    private void useNewLocation(Location loc)
    {
        // Runs on the main thread and writes the static Config fields that the location loop and
        // PostLocation read.
        Config.latitude = loc.getLatitude();
        Config.longitude = loc.getLongitude();
    }


    @Override
    public void onDestroy() {
        Log.d(tag, "onDestroy");
        // A null token removes every pending callback and message on h, which stops both loops.
        h.removeCallbacksAndMessages(null);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent){
        // The shutdown post runs on an AsyncTask thread and is not awaited. The 3 s sleep gives it
        // time before the service is stopped.
        AsyncShutDown shut = new AsyncShutDown();
        shut.execute();

        Log.d(tag, "onDestroy");
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        stopService(new Intent(context, LocalService.class));
    }

    public class AsyncShutDown extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            // Unlike the loops, this does not check isStatus, so an inactive driver is also shut
            // down.
            if(MainActivity.objDriver != null && MainActivity.objDriver.getUniqId() != null) {
                ShutDown shutDown = new ShutDown(MainActivity.objDriver.getUniqId(),context);
                shutDown.PostData();
            }
            return null;

        }
    }


}

/*
 * Shows one driver's details from the fragment arguments (name, car, distance, route, price,
 * rating, avatar), a map with driver and passenger markers, and controls when the driver's phone
 * number is revealed. A tap on bGauti opens a confirmation dialog, counts reveals inside a rolling
 * time window kept in SharedPreferences, and either shows the number or starts a payment. Payment
 * runs as a chain: taskGetId fetches a transaction id, its onPostExecute sends an SMS carrying
 * that id, and once the SMS is sent a Handler repeatedly runs taskGetTransStatus until the
 * transaction reads "confirmed". On confirmation a paid-until time one month ahead is stored and
 * the number is shown. The tasks and callbacks share transactionId, transactionStatus,
 * removeCalls, prefs and the static activity and rlTransakcija fields.
 */
package lt.lannerex.app.keleivis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import lt.lannerex.app.Keleivis_Vezejas;
import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;
import lt.lannerex.app.util.AppStatus;
import lt.lannerex.app.util.Config;
import lt.lannerex.app.util.GetLocation;
import lt.lannerex.app.util.Round;
import lt.lannerex.app.vezejas.AsyncPostBookDriver;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Keleivis_Gauti_Numeri extends SherlockFragment implements View.OnClickListener, Serializable{

	private static final long serialVersionUID = -3943013925965397075L;
	private ImageView ivAvatar, ivMap;
	private TextView tvName, tvCar, tvInformacija, tvDistance, tvKryptis, tvTaksi, tvPaymentTxt;
	/**
	 * Distance string from the arguments, parsed as a float number of kilometres in onViewCreated.
	 */
	private String distance;
	private ObjPass objDriver;
	private Button bGauti;
	/**
	 * Overlay shown while a payment is in progress; every failure branch and the confirmation
	 * branch hide it again.
	 */
	public static RelativeLayout rlTransakcija;
	private RelativeLayout rlNumber, rlMap;
	private TextView tvNumber, tvKaina;
	private SharedPreferences prefs;
	/**
	 * Epoch seconds until which payment covers reveals; 0, the stored default, means no paid
	 * period.
	 */
	private long paidTime;
	private LinearLayout llMain;
	/**
	 * Reveals counted inside the current window; checked against Config.OPENINGS_ALLOWED.
	 */
	private int numberOpenedTimes;
	/**
	 * Epoch seconds at which the current reveal-counting window ends; 0 means no window has
	 * started.
	 */
	private long paidTimeMins;
	private GoogleMap map;
	/**
	 * Driver position, set in setUpMap and reused by the location listener to fit the camera.
	 */
	LatLng markerLatLng;
	private MapView mapView;
	/**
	 * Static reference assigned in onViewCreated and used by the tasks, dialogs and receivers.
	 */
	public static SherlockFragmentActivity activity;
	/**
	 * True while the map layout is shown in place of the main layout.
	 */
	private boolean mapClicked;
	/**
	 * SEC_IN_DAY * MONTH = 86400 * 30 = 2,592,000 seconds, which still fits in an int before
	 * widening to long.
	 */
	private final int SEC_IN_DAY = 86400;
	private final int MONTH = 30;
	/**
	 * Set by taskGetId, sent by taskGetTransStatus and overwritten by each of its responses.
	 */
	private int transactionId;
	/**
	 * Polling interval in milliseconds: the Config value is in seconds, so a setting of 5 gives
	 * 5000.
	 */
	private int timeStatus = Config.TRANSACTION_STATUS_INTERVAL * 1000;
	/**
	 * Starts as "" so the polling runnable's equals() call has a non-null value before any status
	 * arrives.
	 */
	private String transactionStatus = "";
	/**
	 * First step of payment: asks the server for a transaction id for this driver, then sends the
	 * payment SMS.
	 */
	public class taskGetId extends AsyncTask<Void, Void, Void>{
		/**
		 * Stays null if any request or parsing step throws, which sends onPostExecute to its error
		 * branch.
		 */
		String status;
		@Override
		protected Void doInBackground(Void... params) {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(Config.URL_GET_TRANSACTION_ID);
			
			Log.e("URL", Config.URL_GET_TRANSACTION_ID);
			post.setHeader("Content-Type", "application/json");
			try {
				JSONObject j = new JSONObject();
				// Request body is {"uniqId": <driver id>}.
				j.put("uniqId", objDriver.getUniqId());
				Log.e("post Transaction", j.toString());
				StringEntity stringEntity = new StringEntity(j.toString(), "UTF-8");
				post.setEntity(stringEntity);
				
				HttpResponse response = client.execute(post);
				HttpEntity http = response.getEntity();
				String responseString = EntityUtils.toString(http);
				Log.e("RESPONSE GET SETTINGS", responseString);
				
				JSONObject jsonResponse = new JSONObject(responseString);
				// transactionId is read before status, so a response without "transactionId"
				// throws here and leaves status null.
				transactionId = jsonResponse.getInt("transactionId");
				status = jsonResponse.getString("status");
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			if("ok".equals(status)){
				// Cleared so polling can run for this new transaction after an earlier SMS failure
				// stopped it.
				removeCalls = false;
		    	 // SmsManager fires this broadcast once the send outcome is known; the receiver
		    	 // below listens for the same "SMS_SENT" action.
		    	 PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_SENT"), 0);
		    	 BroadcastReceiver sendingMessageServiceListener = new BroadcastReceiver() {
		    		    
		    		   @Override
		    		   public void onReceive(Context context, Intent intent) {
		    			   
		    				// The result code carries SmsManager's outcome for the sent message.
		    				Log.e("tags", getResultCode()+" result code");
		    				switch (getResultCode())
		    		   {
		    			   
		    		      case Activity.RESULT_OK:
		    		    	  Log.e("tags", "OK");
		    		       
		    		    	  // Handler on the UI thread; the runnable reschedules itself every
		    		    	  // timeStatus milliseconds.
		    		    	  final Handler h = new Handler();
		                      Runnable r = new Runnable() {

		                          @Override
		                          public void run() {
		                         
		                          	// Each tick starts one status request and reschedules; it sees
		                          	// only results of earlier requests, since each task updates
		                          	// transactionStatus asynchronously.
		                          	if(!transactionStatus.equals("confirmed") && !removeCalls){
		                          	new taskGetTransStatus().execute();
		                        	 	h.postDelayed(this, timeStatus );
		                          	}
		                          }
		                      };
		                      // First status check happens one interval after the SMS is sent, not
		                      // immediately.
		                      h.postDelayed(r, timeStatus);
		        	         
		                      break;
		    		      // Every failure branch hides the progress indicator and overlay, sets
		    		      // removeCalls so no polling starts, and restores MainActivity.back.
		    		      case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		    		    	activity.setSupportProgressBarIndeterminateVisibility(false);
		       	   		    rlTransakcija.setVisibility(View.GONE);
		       	   		    Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
		       	   		    removeCalls = true;
		       	   		    MainActivity.back = true;
		    		    	  break;
		    		      case SmsManager.RESULT_ERROR_RADIO_OFF:
		    		    	 activity.setSupportProgressBarIndeterminateVisibility(false);
		       	   		     rlTransakcija.setVisibility(View.GONE);
		       	   		     Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
		       	   		     removeCalls = true;
		       	   		     MainActivity.back = true;
		       	   		     break;
		    		      case SmsManager.RESULT_ERROR_NULL_PDU:
		    		    	  activity.setSupportProgressBarIndeterminateVisibility(false);
		       	   		      rlTransakcija.setVisibility(View.GONE);
		       	   		      Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
		       	   		      removeCalls = true;
		       	   		      MainActivity.back = true;
		 	   		      	  break;
		    		      case SmsManager.RESULT_ERROR_NO_SERVICE:
		    		    	   activity.setSupportProgressBarIndeterminateVisibility(false);
		       	   		       rlTransakcija.setVisibility(View.GONE);
		       	   		       removeCalls = true;
		       	   		       MainActivity.back = true;
		       	   		       // Only this branch uses its own toast text;
		       	   		       // RESULT_ERROR_LIMIT_EXCEEDED below shows no toast at all.
		       	   		       Toast.makeText(activity, "Mobilus ryšys nerastas", Toast.LENGTH_SHORT).show();
		       	   		       break;
		       	   		   case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
		       	   			   activity.setSupportProgressBarIndeterminateVisibility(false);
		       	   		       rlTransakcija.setVisibility(View.GONE);
		       	   		       removeCalls = true;
		       	   		       MainActivity.back = true;
		       	   		       break;
		       	   		      
		    		      
		    		   }
		    	   }
		    	 };
		    	// Registered before sending so the sent broadcast cannot arrive before anything is
		    	// listening.
		    	activity.registerReceiver(sendingMessageServiceListener, new IntentFilter("SMS_SENT"));
		    	SmsManager sm = SmsManager.getDefault();
				// Body is Config.SMS_BODY, one space, then the id; an id of 123 gives "<SMS_BODY>
				// 123".
				sm.sendTextMessage(Config.SMS_PHONE, null, Config.SMS_BODY +" "+transactionId, sentPI, null);
			}else{
				// Reached for any status other than "ok", including null after a failed request.
				activity.setSupportProgressBarIndeterminateVisibility(false);
	   		    rlTransakcija.setVisibility(View.GONE);
	   		    Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
	   		    // MainActivity.back is set false while a transaction runs and set true again when
	   		    // it ends.
	   		    MainActivity.back = true;
			}
			super.onPostExecute(result);
		}

		
	}
	/**
	 * Set true by the SMS failure branches to stop the polling runnable; reset when a new
	 * transaction id arrives.
	 */
	private boolean removeCalls = false;
	
	/**
	 * One polling step: asks the server for the current state of transactionId.
	 */
	public class taskGetTransStatus extends AsyncTask<Void, Void, Void>{
		String transStatus;
		@Override
		protected Void doInBackground(Void... params) {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(Config.URL_GET_TRANSACTION_STATUS);
			
			Log.e("URL", Config.URL_GET_TRANSACTION_STATUS);
			post.setHeader("Content-Type", "application/json");
			try {
				JSONObject j = new JSONObject();
				// Request body is {"transactionId": <id>}.
				j.put("transactionId", transactionId);
				Log.e("post Transaction", j.toString());
				StringEntity stringEntity = new StringEntity(j.toString(), "UTF-8");
				post.setEntity(stringEntity);
				
				HttpResponse response = client.execute(post);
				HttpEntity http = response.getEntity();
				String responseString = EntityUtils.toString(http);
				Log.e("RESPONSE GET SETTINGS", responseString);
				
				JSONObject jsonResponse = new JSONObject(responseString);
				transactionId = jsonResponse.getInt("transactionId");
				transStatus = jsonResponse.getString("status");
				// "status" reports whether the request itself succeeded; "transactionStatus" is
				// the payment state that ends polling once it is "confirmed".
				transactionStatus = jsonResponse.getString("transactionStatus");
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// "ok" with "confirmed" reveals the number; "pending" does nothing, so polling goes
			// on; "error" only shows a toast and does not set removeCalls.
			if("ok".equals(transStatus)){
				if(transactionStatus.equals("confirmed")){
					rlNumber.setVisibility(View.VISIBLE);
					tvNumber.setText("+"+objDriver.getPhoneCode()+objDriver.getPhone());
					bGauti.setVisibility(View.GONE);
					tvKaina.setVisibility(View.GONE);
					MainActivity.back = true;
					// With the current time at 1,000,000 seconds, paidUntil is 1,000,000 +
					// 2,592,000 = 3,592,000.
					long SEC_IN_MONTH = SEC_IN_DAY * MONTH;
					long paidUntil = System.currentTimeMillis()/1000 + SEC_IN_MONTH;
					Log.e("TAG", "TEMP!!!!!!"+paidUntil );
					
					// Only the stored value changes here; the paidTime field is loaded from it in
					// onViewCreated.
					prefs.edit().putLong(getString(R.string.paid_time), paidUntil).commit();
					activity.setSupportProgressBarIndeterminateVisibility(false);
					rlTransakcija.setVisibility(View.GONE);
				}else if(transactionStatus.equals("pending")){
					
				}
			 }else if("error".equals(transStatus)){
				 Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
			 }
			
			super.onPostExecute(result);
		}

		
	}
	/**
	 * On the first location fix, adds the driver marker and fits the camera to both the driver and
	 * the new position, then unregisters itself.
	 */
	private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener()

	{
		@Override
		public void onMyLocationChange(final Location location)
		{
			final LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());

			map.addMarker(new MarkerOptions().position(markerLatLng).title("Vežėjo vieta"));
			if (map != null)
			{
				map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
				{
					@Override
					public void onMapLoaded() {
						// Leaves 50 dp at the top and bottom so the markers stay clear of the map
						// edges.
						map.setPadding(0,  Config.convertDpToPixel(50, getActivity()), 0, Config.convertDpToPixel(50, getActivity()));
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						builder.include(markerLatLng);
						builder.include(loc);
						LatLngBounds bounds = builder.build();
						// Bounds-based camera updates need the map laid out, so this runs inside
						// onMapLoaded.
						CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
						map.animateCamera(cu);
						// Now that the map has layout and we have bounds we can update
						// the camera.
					}
				});
			

			}
			// Removing the listener makes the fit happen only once per registration in setUpMap.
			map.setOnMyLocationChangeListener(null);
		}
	};
    
    
    
	
	/**
	 * The MapView must receive onCreate with the saved state; the other lifecycle calls are
	 * forwarded in onResume, onPause, onDestroy and onLowMemory.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View v = inflater.inflate(R.layout.keleivis_gauti_numeri,	container, false);
		mapView = (MapView) v.findViewById(R.id.mapView);
		mapView.onCreate(savedInstanceState);
		return v;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The static activity field is set here before anything else in this class uses it.
		activity = getSherlockActivity();
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		activity.getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		// Initializes the Maps library so CameraUpdateFactory and the marker factories can be
		// used.
		MapsInitializer.initialize(getActivity());
		setUpMapIfNeeded();
		// Arguments must hold an ObjPass under "ObjectDriver" and a numeric string under
		// "distance".
		objDriver = (ObjPass) getArguments().getSerializable("ObjectDriver");
		distance = getArguments().getString("distance");
		Log.e("TAGAS", distance + "  :distance");
		((MainActivity) activity).setInfoScroll(10);
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs),	Context.MODE_PRIVATE);
		// navigation_vez is reset to 0 and navigation_kel is set below from the driver type; the
		// home button passes both to MainActivity.Back.
		prefs.edit().putInt(getString(R.string.navigation_vez), 0).commit();
		
		// Missing preferences read as 0, meaning no paid period and no open reveal window.
		paidTime = prefs.getLong(getString(R.string.paid_time), 0);
		paidTimeMins = prefs.getLong(getString(R.string.paid_time_mins), 0);
		numberOpenedTimes  = prefs.getInt(getString(R.string.number_opened_times), 0);
		Log.e("TAG", numberOpenedTimes+" NUMBER");
		tvCar = (TextView) getView().findViewById(R.id.tvCar);
		tvName = (TextView) getView().findViewById(R.id.tvName);
		tvDistance = (TextView) getView().findViewById(R.id.tvDistance);
		ivAvatar = (ImageView) getView().findViewById(R.id.ivAvatar);
		ivMap = (ImageView) getView().findViewById(R.id.ivMap);
		tvKryptis = (TextView) getView().findViewById(R.id.tvKryptis);
		tvInformacija = (TextView) getView().findViewById(R.id.tvVieta);
		tvKaina = (TextView) getView().findViewById(R.id.tvKaina);
		bGauti = (Button) getView().findViewById(R.id.bGauti);
		tvNumber = (TextView) getView().findViewById(R.id.tvNumber);
		rlNumber = (RelativeLayout) getView().findViewById(R.id.rlNumber);
		rlTransakcija = (RelativeLayout) getView().findViewById(R.id.rlTransakcija);
		llMain = (LinearLayout) getView().findViewById(R.id.llMain);
		rlMap = (RelativeLayout) getView().findViewById(R.id.rlMap);
		tvTaksi = (TextView) getView().findViewById(R.id.tvTaksi);
		tvPaymentTxt = (TextView) getView().findViewById(R.id.tvPaymentTxt);
		tvPaymentTxt.setText(Config.PAYMENT_TEXT);
		//check if paid and visible
		long currentTime = System.currentTimeMillis()/1000;
		// With IS_PAID "yes", FREE_INFO shows while the paid period lasts and PAID_INFO after it;
		// with "no", FREE_INFO always shows; any other value leaves the text as it is.
		if(Config.IS_PAID.equals("yes")){
			if(paidTime > currentTime){
				tvKaina.setText(Config.FREE_INFO);
			}else{
				tvKaina.setText(Config.PAID_INFO);
			}
		}else if(Config.IS_PAID.equals("no")){
			tvKaina.setText(Config.FREE_INFO);
		}
		
		swipeScrollView();
		tvName.setText(objDriver.getName());
		tvCar.setText(objDriver.getCar());
		// parseFloat throws on a null or non-numeric distance; "3.456" displays as "3.5 km", with
		// the decimal separator of the default locale.
		float km = Float.parseFloat(distance);
		tvDistance.setText(String.format("%.1f", km) + " km");

		
		// The info line is built piece by piece (from-to, time, seats, price), adding ", " only
		// when text already exists. From "A", to "B", time "10:00", seats "0" and price "5" give
		// "A - B, 10:00, 5 Eur", since "0" seats counts as empty.
		if (!objDriver.getDestinationFrom().equals("") && !objDriver.getDestinationTo().equals(""))
		{
			tvInformacija.setText(objDriver.getDestinationFrom()+" - " + objDriver.getDestinationTo());
		} else if (!objDriver.getDestinationTo().equals(""))
		{
			tvInformacija.setText(objDriver.getDestinationTo());
		}

		if (tvInformacija.getText().toString().length() > 0 && !objDriver.getTime().equals(""))
		{
			tvInformacija.setText(tvInformacija.getText().toString() + ", ");
		}

		if (!objDriver.getTime().equals(""))
		{
			tvInformacija.setText(tvInformacija.getText().toString() + objDriver.getTime());
		}

		if (tvInformacija.getText().toString().length() > 0 && !objDriver.getSeats().equals("") && !objDriver.getSeats().equals("0"))
		{
			tvInformacija.setText(tvInformacija.getText().toString() + ", ");
		}

		if (!objDriver.getSeats().equals("") && !objDriver.getSeats().equals("0"))
		{
			tvInformacija.setText(tvInformacija.getText().toString() + "vietos: " + objDriver.getSeats());
		}

		if (tvInformacija.getText().toString().length() > 0 && !objDriver.getPrice().equals(""))
		{
			tvInformacija.setText(tvInformacija.getText().toString() + ", ");
		}
		String valiuta;
		// prices are shown in euro after the currency change date
		if(Config.LITHUANIA_LITAS_TILL < System.currentTimeMillis()){
			if(objDriver.getStatusDetails() == Config.TARPMIESTINIS || objDriver.getStatusDetails() == Config.MIESTAS_SU_KRYPTIMI){
				valiuta = " Eur";
			}else{
				valiuta = " Eur/Km";
			}
		}else{
			if (objDriver.getStatusDetails() == Config.TARPMIESTINIS || objDriver.getStatusDetails() == Config.MIESTAS_SU_KRYPTIMI)
			{
				valiuta = " Lt";
			} else
			{
				valiuta = " Lt/Km";
			}
		}

		if (!objDriver.getPrice().equals(""))
		{
			tvInformacija.setText(tvInformacija.getText().toString() + objDriver.getPrice()+valiuta);
		}

		// The view is made visible only when at least one piece of information was added.
		if (!tvInformacija.getText().toString().equals(""))
		{
			tvInformacija.setVisibility(View.VISIBLE);
		}

		if (objDriver.getIsTaksi())
		{
			tvTaksi.setVisibility(View.VISIBLE);
		}

		// navigation_kel becomes 3, 4 or 5 by driver type; an unknown type clears the label and
		// leaves the preference unchanged.
		if (objDriver.getStatusDetails() == Config.MIESTAS)			{
			tvKryptis.setText(getString(R.string.miestas));
			prefs.edit().putInt(getString(R.string.navigation_kel), 3).commit();
		} else if (objDriver.getStatusDetails() == Config.MIESTAS_SU_KRYPTIMI)		{
			tvKryptis.setText(getString(R.string.mieste_su_kryptimi));
			prefs.edit().putInt(getString(R.string.navigation_kel), 4).commit();
		} else if (objDriver.getStatusDetails() == Config.TARPMIESTINIS){
			tvKryptis.setText(getString(R.string.tarpmiestinis));
			prefs.edit().putInt(getString(R.string.navigation_kel), 5).commit();
		} else {
			tvKryptis.setText("");
		}

		Bitmap b;
		try {
			// getCustImage is preferred over getFacebookImg; the bytes are decoded, scaled to
			// 512x512 and passed to Round.getRoundedCornerBitmap.
			if (objDriver.getCustImage() != null)
			{
				b = Round.getRoundedCornerBitmap(Bitmap.createScaledBitmap(
						BitmapFactory.decodeByteArray(objDriver.getCustImage(), 0, objDriver.getCustImage().length),
						512,512, false), 1500);
				ivAvatar.setImageBitmap(b);
			}else if(objDriver.getFacebookImg() != null){
				b = Round.getRoundedCornerBitmap(Bitmap.createScaledBitmap(
						BitmapFactory.decodeByteArray(objDriver.getFacebookImg(), 0, objDriver.getFacebookImg().length),
						512,512, false), 1500);
				ivAvatar.setImageBitmap(b);
			}
			// Rounds to one decimal with Locale.US so the "." parses back: "3.46" becomes 3.5,
			// which ShowStars draws as three full stars plus half4. A failure in the avatar decode
			// also skips the stars, since both share this try block.
			float f = Float.parseFloat(objDriver.getRating());
			String s = String.format(Locale.US, "%.1f", f);
			float number = Float.parseFloat(s);
			ShowStars(number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//toggle showing map
		ivMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps between the full-screen map and the main layout on each tap.
				if(mapClicked){
					mapClicked = false;
					rlMap.setVisibility(View.GONE);
					llMain.setVisibility(View.VISIBLE);
				}else{
					mapClicked = true;
					rlMap.setVisibility(View.VISIBLE);
					llMain.setVisibility(View.GONE);
				}
				
			}
		});
		

		ButtonGautiNumeri();

		MainActivity.back = true;
		// Restarts ServiceLocalPush for this driver, first clearing its pending message 0 and
		// stopping it if running, then dials "tel:+" followed by the phone code and number.
		rlNumber.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ServiceLocalPush.running){
					ServiceLocalPush.h.removeMessages(0);
					activity.stopService(new Intent(activity, ServiceLocalPush.class));
					Log.e("tagas", "remove runnable");
				}
				
				Intent i = new Intent(activity, ServiceLocalPush.class);
				
				i.putExtra("objectDriver", objDriver);
				activity.startService(i);
				Intent call = new Intent(Intent.ACTION_CALL);
		    	call.setData(Uri.parse("tel:+"+objDriver.getPhoneCode()+objDriver.getPhone()));
		    	activity.startActivity(call);
			}
		});
	}

	/**
	 * Installs the bGauti handler that asks for confirmation, applies the reveal limit and chooses
	 * between showing the number and starting payment.
	 */
	private void ButtonGautiNumeri()
	{

		bGauti.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				final long currTime = System.currentTimeMillis()/1000;
				String dialogText = "";
				// SMS_DESCRIPTION is shown only when payment is required and the paid period is
				// over; every other case asks the fixed question.
				if(Config.IS_PAID.equals("yes")){
					if(paidTime < currTime){
						dialogText = Config.SMS_DESCRIPTION;
				}else{
					dialogText = "Atverti vežėjo numerį?";
				}
				}else if(Config.IS_PAID.equals("no")){
					dialogText = "Atverti vežėjo numerį?";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(dialogText)
					   .setNegativeButton("Atšaukti", null);
				builder.setPositiveButton("Taip", new DialogInterface.OnClickListener()
				{

					
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// When the window has ended, a new one of OPENINGS_INTERVAL seconds starts
						// with a count of 1; otherwise the count grows by one. The count is stored
						// before the checks below, so refused or unpaid attempts also count. With
						// an allowance of 3, a fourth tap inside the same window goes to the wait
						// message.
						long currentTime = System.currentTimeMillis()/1000;
						if(paidTimeMins < currentTime){
							long time = currentTime + Config.OPENINGS_INTERVAL;
							prefs.edit().putLong(getString(R.string.paid_time_mins), time).commit();
							prefs.edit().putInt(getString(R.string.number_opened_times), 1).commit();
							paidTimeMins = time;
							numberOpenedTimes  = 1;
					}else{
						int openedTimes = ++numberOpenedTimes;
						prefs.edit().putInt(getString(R.string.number_opened_times), openedTimes).commit();
					}
						
						//check how many times numbers were opened, this one included
						if(numberOpenedTimes <= Config.OPENINGS_ALLOWED){
							//check if payment is required
							if(Config.IS_PAID.equals("yes")){
								//check if needs to pay again or not
								if(paidTime < currentTime){
									//needs to pay again
									prefs.edit().putLong(getString(R.string.paid_time), 0).commit();
									
									// paid_time is cleared just before this, so an interrupted
									// payment leaves no paid period stored. The progress indicator
									// and overlay stay up until the transaction chain ends.
									activity.setSupportProgressBarIndeterminateVisibility(true);
									rlTransakcija.setVisibility(View.VISIBLE);
									if (new AppStatus().isOnline(activity))
									{
										new taskGetId().execute();
										// Cleared while the transaction runs; the success and
										// failure branches of the tasks set it true again.
										MainActivity.back = false;
									} else
									{
										// With no connection, no transaction is started and the
										// screen is replaced by Keleivis_Vezejas.
										activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Keleivis_Vezejas()).commit();
									}
								}else{
									//has already paid
									showNumber();
									
								}
							}else if(Config.IS_PAID.equals("no")){
								showNumber();
							}
						}else{
							//show message how much time left to see number
							long timeLeft = paidTimeMins - currentTime;
							
							Log.e("TAG", "time left: "+timeLeft);
							// A timeLeft of 125 seconds gives min 2 and sec 5, each padded to two
							// digits, so the message shows "02:05".
							int min = (int) (timeLeft / 60);
							int sec = (int) (timeLeft % 60);
							String minString = Integer.toString(min);
							String secString = Integer.toString(sec);
							if(min < 10){
								minString = "0"+min;
							}if(sec < 10){
								secString = "0"+sec;
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setMessage("Kitą numerį galėsite atverti už "+minString+":"+secString)
								   .setNegativeButton("Gerai", null);
								   
							AlertDialog alert = builder.create();
							alert.show();
						}
						
					}

					// Posts a booking for this driver in the background, shows the number, hides
					// the button and price, and starts ServiceLocalPush with the driver.
					private void showNumber()
					{
						new AsyncSmsBook().execute();
						rlNumber.setVisibility(View.VISIBLE);
						tvNumber.setText("+"+objDriver.getPhoneCode()+objDriver.getPhone());
						bGauti.setVisibility(View.GONE);
						tvKaina.setVisibility(View.GONE);
						Intent i = new Intent(activity, ServiceLocalPush.class);
						i.putExtra("objectDriver", objDriver);
						activity.startService(i);
						MainActivity.back = true;
					}

					
				});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

		
		
	}

	/**
	 * Lets the map under the transparent image take drag gestures inside the scroll view.
	 */
	private void swipeScrollView()
	{
		final ScrollView mainScrollView = (ScrollView) getView().findViewById(R.id.svMain);
		ImageView transparentImageView = (ImageView) getView().findViewById(R.id.ivTransparent);

		transparentImageView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				switch (action)
				{
				// Returning false passes the touch on to the map below while the ScrollView is
				// told not to intercept it.
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					mainScrollView.requestDisallowInterceptTouchEvent(true);
					// Disable touch on transparent view
					return false;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					mainScrollView.requestDisallowInterceptTouchEvent(false);
					// On release the ScrollView may intercept again, so vertical scrolling works
					// once the gesture ends.
					return true;

				case MotionEvent.ACTION_MOVE:
					mainScrollView.requestDisallowInterceptTouchEvent(true);
					return false;

				default:
					return true;
				}
			}
		});
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// menu click
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater infl) {
		activity.getSupportMenuInflater().inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, infl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home passes both navigation preferences to MainActivity.Back, each defaulting to 0.
		case android.R.id.home:
			((MainActivity) getActivity()).Back(prefs.getInt(getString(R.string.navigation_kel), 0), prefs.getInt(getString(R.string.navigation_vez), 0));
			break;

		default:
			break;
		}
		// Always returns false, so the menu event stays unconsumed and can reach other handlers as
		// well.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Replaces the container with Miestas using enter, exit and pop animations; other view ids
		// are ignored.
		case R.id.ivMiestas:
			Miestas miestas = new Miestas();
			
			activity.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.enter, R.anim.exit,
							R.anim.pop_enter, R.anim.pop_exit)
					.replace(R.id.fragment_container, miestas).commit();
			break;

		}

		
	}
	
	/**
	 * onPause sets map to null, so every resume fetches the map again and re-runs setUpMap, adding
	 * the markers again.
	 */
	private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (map == null) {
        	// getMap can return null when the map is not ready; then nothing is set up until the
        	// next call.
        	map = mapView.getMap();
            // Check if we were successful in obtaining the map.
            if (map != null) {
            	map.setMyLocationEnabled(true);
           	 	
            	map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            	 final Handler h = new Handler();
                 Runnable r = new Runnable() {

                     @Override
                     public void run() {
                    	 setUpMap();
                            
                     
                     }
                 };
                 // Posting with zero delay runs setUpMap after the current call returns; in
                 // onViewCreated that is after objDriver has been assigned, which setUpMap reads.
                 h.postDelayed(r,0);
            }
        }
    }

    private void setUpMap() {
    	
    	double latitude,longitude;
    	// Uses the passenger position from Config unless either coordinate is exactly 0, in which
    	// case GetLocation is asked instead.
    	if(Config.latitude != 0 && Config.longitude !=0){
    		latitude = Config.latitude;
    		longitude = Config.longitude;
    	}else{
    		GetLocation getLoc = new GetLocation();
    		getLoc.getLocation(activity);
    		getLoc.getLocation(getActivity());
    		latitude = getLoc.lat();
        	longitude = getLoc.lng();
    	}
    	
		markerLatLng = new LatLng(objDriver.getLatitude(), objDriver.getLongitude());
    	LatLng passengerLatLng = new LatLng(latitude, longitude);
      
        map.addMarker(new MarkerOptions().position(markerLatLng).title("Vežėjo vieta"));
        map.setPadding(0,  Config.convertDpToPixel(50, getActivity()), 0,  Config.convertDpToPixel(50, getActivity()));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        
        builder.include(markerLatLng);
		builder.include(passengerLatLng);
		
		 LatLngBounds bounds = builder.build();

		 // The camera update is built now but applied only in onMapLoaded, when the map has a size
		 // to fit the bounds into.
		 final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
		            bounds, 0); // offset from edges of the map in pixels

        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				
				map.animateCamera(cu);
				
			}
		});
        
        // Registers the one-shot listener that fits the camera again with a live position.
        map.setOnMyLocationChangeListener(myLocationChangeListener);
        
    }
    
    /**
     * Maps a rating to full and half star views in steps of 0.5: (0.4, 0.5] shows half1 only,
     * (1.0, 1.5] shows star1 and half2, and above 4.5 shows all five. Ratings of 0.4 or less show
     * nothing. Views are only ever made visible here, never hidden.
     */
    private void ShowStars(float ratingStar)
	{
    	ImageView star1 = (ImageView) getView().findViewById(R.id.starSelected1);
		ImageView star2 = (ImageView) getView().findViewById(R.id.starSelected2);
		ImageView star3 = (ImageView) getView().findViewById(R.id.starSelected3);
		ImageView star4 = (ImageView) getView().findViewById(R.id.starSelected4);
		ImageView star5 = (ImageView) getView().findViewById(R.id.starSelected5);
		
		ImageView half1 = (ImageView) getView().findViewById(R.id.starHalf1);
		ImageView half2 = (ImageView) getView().findViewById(R.id.starHalf2);
		ImageView half3 = (ImageView) getView().findViewById(R.id.starHalf3);
		ImageView half4 = (ImageView) getView().findViewById(R.id.starHalf4);
		ImageView half5 = (ImageView) getView().findViewById(R.id.starHalf5);

		if (ratingStar <= 0.5f && ratingStar > 0.4f)
		{

			half1.setVisibility(View.VISIBLE);
		}else if (ratingStar <= 1.0f && ratingStar > 0.5f)
		{

			star1.setVisibility(View.VISIBLE);
		} else if (ratingStar <= 1.5f && ratingStar > 1.0f)
		{

			star1.setVisibility(View.VISIBLE);
			half2.setVisibility(View.VISIBLE);
		} else if (ratingStar <= 2.0f && ratingStar > 1.5f)
		{

			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
		} else if (ratingStar <= 2.5f && ratingStar > 2.0f)
		{

			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			half3.setVisibility(View.VISIBLE);

		} else if (ratingStar <= 3.0f && ratingStar > 2.5f)
		{

			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);

		} else if (ratingStar <= 3.5f && ratingStar > 3.0f)
		{
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			half4.setVisibility(View.VISIBLE);

		} else if (ratingStar <= 4.0f && ratingStar > 3.5f)
		{
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.VISIBLE);

		} else if (ratingStar <= 4.5f && ratingStar > 4.0f)
		{
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.VISIBLE);
			half5.setVisibility(View.VISIBLE);

		} else if (ratingStar > 4.5f)
		{
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.VISIBLE);
			star5.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Forwards the resume to the MapView before fetching the map again, since onPause cleared
	    // it.
	    mapView.onResume();
	    setUpMapIfNeeded();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    mapView.onPause();
	    // Cleared so the next resume fetches the map again and repeats setUpMap.
	    map = null;
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    mapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	    mapView.onLowMemory();
	}
	
	/**
	 * Sends a booking for the driver's uniqId on a background thread; the result is not read.
	 */
	private class AsyncSmsBook extends AsyncTask<Void, Void, Void>{

		AsyncPostBookDriver booking;
		@Override
		protected Void doInBackground(Void... params) {
			booking = new AsyncPostBookDriver(objDriver.getUniqId());
			booking.PostData();
			return null;
		}
		
	}
}

/*
 * Lists intercity drivers near the user and opens the details of the one tapped. onViewCreated
 * records the navigation stage, takes coordinates from Config or GetLocation and, when online,
 * runs AsyncGetData, which posts them to the server and fills objDriver on a background thread.
 * Its onPostExecute binds that array through MyListAdapter, whose rows read objDriver by position.
 * A tap runs AsyncDriverDetails with the row's id and distance, then replaces this screen with
 * Keleivis_Gauti_Numeri; without a connection Keleivis_Vezejas replaces it instead.
 */
package lt.lannerex.app.keleivis;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

import lt.lannerex.app.Keleivis_Vezejas;
import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;
import lt.lannerex.app.util.AppStatus;
import lt.lannerex.app.util.Config;
import lt.lannerex.app.util.GetLocation;
import lt.lannerex.app.vezejas.ObjDriver;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tarpmiestinis extends SherlockListFragment implements Serializable {
	
	private static final long serialVersionUID = -7751435783386360780L;
	
	/**
	 * Both start at 0; onViewCreated sets them before any request is sent.
	 */
	double latitude = 0, longitude;
	private ObjDriver [] objDriver;
	/**
	 * A new object for each tap, handed to GetDriverDetails and then passed on to the next screen.
	 */
	private ObjPass driver;
	private SharedPreferences prefs;
	/**
	 * Set by the first online tap and never cleared in this class.
	 */
	private boolean clicked = false;
	private SherlockFragmentActivity activity;
	private TextView tvNoDrivers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_view, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getSherlockActivity();
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.setSupportProgressBarIndeterminateVisibility(true);
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs), Context.MODE_PRIVATE);
		// Read back by the Up button in onOptionsItemSelected, which passes both values to
		// MainActivity.Back.
		prefs.edit().putInt(getString(R.string.navigation_kel), 2).commit();
		prefs.edit().putInt(getString(R.string.navigation_vez), 0).commit();
		((MainActivity) getActivity()).setActionBarImage(activity
				.getResources().getDrawable(R.drawable.lannerex));
		((MainActivity) activity).setInfoScroll(9);
		
		tvNoDrivers = (TextView) getView().findViewById(R.id.tvNoDrivers);
		
		
		// Cached coordinates are used only when both are nonzero; otherwise GetLocation supplies
		// them.
		if(Config.latitude != 0 && Config.longitude != 0){
			latitude = Config.latitude;
			longitude = Config.longitude;
		} else {
			GetLocation get = new GetLocation();
			get.getLocation(activity);
			latitude = get.lat();
			longitude = get.lng();
		}

		AppStatus status = new AppStatus();
		if(status.isOnline(activity)){
			// Cleared while the list request runs; onPostExecute of AsyncGetData sets it again.
			MainActivity.back = false;
			AsyncGetData getData = new AsyncGetData();
			getData.execute();
		} else {
			Keleivis_Vezejas kel = new Keleivis_Vezejas();
			activity.getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, kel).commit();
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Only the first tap while online starts a detail request; a later tap, or any tap
		// offline, replaces this screen with Keleivis_Vezejas.
		if(clicked == false && new AppStatus().isOnline(activity)){
			clicked = true;
			driver = new ObjPass();
			AsyncDriverDetails get = 
					new AsyncDriverDetails(objDriver[position].getUniqId(), objDriver[position].getDistance());
			get.execute();
			activity.setSupportProgressBarIndeterminateVisibility(true);
			MainActivity.back = false;
		} else {
			Keleivis_Vezejas kel = new Keleivis_Vezejas();
			activity.getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, kel).commit();
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Only makes stars visible, never hides them, which holds because getView inflates a new row
	 * each time. Each bucket is half a star wide: e.g. 3.2 falls in (3.0, 3.5] and shows three
	 * full stars and half4; 0.4 or less shows none, and anything over 4.5 shows five.
	 */
	private void ShowStars(View row, float rating) {
		ImageView star1, star2, star3, star4, star5;
		ImageView half1, half2, half3, half4, half5;
		star1 = (ImageView) row.findViewById(R.id.starSelected1);
		star2 = (ImageView) row.findViewById(R.id.starSelected2);
		star3 = (ImageView) row.findViewById(R.id.starSelected3);
		star4 = (ImageView) row.findViewById(R.id.starSelected4);
		star5 = (ImageView) row.findViewById(R.id.starSelected5);
		half1 = (ImageView) row.findViewById(R.id.starHalf1);
		half2 = (ImageView) row.findViewById(R.id.starHalf2);
		half3 = (ImageView) row.findViewById(R.id.starHalf3);
		half4 = (ImageView) row.findViewById(R.id.starHalf4);
		half5 = (ImageView) row.findViewById(R.id.starHalf5);
		if (rating > 0.4F && rating <= 0.5) {
			half1.setVisibility(View.VISIBLE);
		} else if (rating > 0.5 && rating <= 1.0) {
			star1.setVisibility(View.VISIBLE);
		} else if (rating > 1.0 && rating <= 1.5) {
			star1.setVisibility(View.VISIBLE);
			half2.setVisibility(View.VISIBLE);
		} else if (rating > 1.5 && rating <= 2.0) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
		} else if (rating > 2.0 && rating <= 2.5) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			half3.setVisibility(View.VISIBLE);
		} else if (rating > 2.5 && rating <= 3.0) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
		} else if (rating > 3.0 && rating <= 3.5) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			half4.setVisibility(View.VISIBLE);
		} else if (rating > 3.5 && rating <= 4.0) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.VISIBLE);
		} else if (rating > 4.0 && rating <= 4.5) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.VISIBLE);
			half5.setVisibility(View.VISIBLE);
		} else if (rating > 4.5) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.VISIBLE);
			star5.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Without this the fragment's onCreateOptionsMenu is not called.
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater infl) {
		activity.getSupportMenuInflater().inflate(
                R.menu.main, menu);
		super.onCreateOptionsMenu(menu, infl);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			((MainActivity) getActivity()).Back(
					prefs.getInt(getString(R.string.navigation_kel), 0), 
					prefs.getInt(getString(R.string.navigation_vez), 0));
			break;
		}
		// Returns false for every item, Up included, so other handlers still receive it.
		return false;
	}
	
	/**
	 * doInBackground writes objDriver off the main thread, and onPostExecute reads it on the main
	 * thread once that has finished.
	 */
	private class AsyncGetData extends AsyncTask <Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(Config.URL_GET_DRIVERS);
			post.setHeader("Content-Type","application/json");
			JSONObject json = null;
			int i = 0; // entries read in full
			try {
				json = new JSONObject();
				// The body is one JSON object, e.g. {"statusDetails": Config.TARPMIESTINIS,
				// "latitude": ..., "longitude": ...}, sent as UTF-8.
				json.put("statusDetails", Config.TARPMIESTINIS);
				json.put("latitude", latitude);
				json.put("longitude", longitude);
				Log.e("URL", Config.URL_GET_DRIVERS);
				Log.e("POST", json.toString());
				StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");				
				post.setEntity(stringEntity);
				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				String responseString = EntityUtils.toString(entity);
				Log.e("RESPONSE", responseString);
				JSONObject data = new JSONObject(responseString);
				JSONArray jArray = data.getJSONArray("data");
				// Every key read below is required. A missing one throws JSONException, which is
				// logged and ends the list before that entry.
				objDriver = new ObjDriver [jArray.length()];
				for (i = 0; i < jArray.length(); i++) {
					objDriver[i] = new ObjDriver();
					JSONObject j = jArray.getJSONObject(i);
					objDriver[i].setUniqId(j.getString("uniqId"));
					objDriver[i].setDistance(j.getString("distance"));
					objDriver[i].setName(j.getString("name"));
					objDriver[i].setStatusDetails(j.getInt("statusDetails"));
					objDriver[i].setIsTaksi(j.getBoolean("isTaxi"));
					objDriver[i].setDestinationTo(j.getString("direction"));
					objDriver[i].setDestinationFrom(j.getString("optFromCityDirection"));
					objDriver[i].setTime(j.getString("time"));
					objDriver[i].setRating(j.getString("rating"));
					objDriver[i].setSeats(j.getString("seats"));
					objDriver[i].setPrice(j.getString("price"));
				}
			} catch (JSONException e) {
				// Keeps only the entries read in full: if entry 2 fails, i is 2 and the copy keeps
				// entries 0 and 1. An error before the array is made leaves objDriver as it was.
				e.printStackTrace();
				if(objDriver != null){
					objDriver = Arrays.copyOf(objDriver, i);
				}
			} catch (ParseException e) {
				// Both this and an IOException come before the array is made, so objDriver keeps
				// its earlier value.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			activity.setSupportProgressBarIndeterminateVisibility(false);
			// a failed request leaves no list; show it as empty
			if(objDriver == null){
				objDriver = new ObjDriver[0];
			}
			MyListAdapter myListAdapter = new MyListAdapter(activity, R.layout.listview__box, objDriver);
			setListAdapter(myListAdapter);
			// The empty message is only ever shown, never hidden, in this class.
			if(objDriver.length == 0){
				tvNoDrivers.setVisibility(View.VISIBLE);
			}
			MainActivity.back = true;
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Fetches the tapped driver's details off the main thread; distance is carried over from the
	 * list entry, not from that fetch.
	 */
	private class AsyncDriverDetails extends AsyncTask <Void, Void, Void>{
		String uniqId, distance;
		GetDriverDetails get;
		
		public AsyncDriverDetails(String uniqId, String distance) {
			this.uniqId = uniqId;
			this.distance = distance;
		}

		@Override
		protected Void doInBackground(Void... params) {
			get = new GetDriverDetails(uniqId, activity, driver);
			get.getDetails();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Turned meanwhile: this screen and its activity are gone, and the new list is tapped anew.
			if(!isAdded()){
				return;
			}
			Keleivis_Gauti_Numeri numeris = new Keleivis_Gauti_Numeri();
			Bundle bundle = new Bundle();
			// Keleivis_Gauti_Numeri receives the driver under ObjectDriver and the list distance
			// under distance.
			bundle.putSerializable("ObjectDriver", driver);
			bundle.putString("distance", distance);
			numeris.setArguments(bundle);
			activity.getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
			.replace(R.id.fragment_container, numeris).commitAllowingStateLoss(); // also when the app went to the background
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Rows are read from the objDriver field by position, the same array passed to the
	 * constructor.
	 */
	public class MyListAdapter extends ArrayAdapter<ObjDriver>{
		Context myContext;

		public MyListAdapter(Context context, int textViewResourceId, ObjDriver[] objects) {
			super(context, textViewResourceId, objects);
			myContext = context;
		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			LayoutInflater inflater = (LayoutInflater) 
					myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row per call, with convertView not reused, so no visibility set on an earlier
			// row carries over.
			View row = inflater.inflate(R.layout.listview__box, parent, false);
			TextView labelName = (TextView) row.findViewById(R.id.tvName);
			TextView labelDistance = (TextView) row.findViewById(R.id.tvAtstumas);
			TextView labelStatusDetails = (TextView) row.findViewById(R.id.tvKryptis);
			TextView labelInformacija = (TextView) row.findViewById(R.id.tvVietaLaikas);
			TextView taksi = (TextView) row.findViewById(R.id.tvTaksi);
			if(objDriver[position].getIsTaksi()){
				taksi.setVisibility(View.VISIBLE);
			}
			// Builds one line from route, time, seats and price, adding ", " only when text exists
			// already and the next part is present. E.g. from "A", to "B", time "14:00", seats
			// "3", price "10" gives "A - B, 14:00, vietos: 3, 10 Eur". A start without a
			// destination shows no route, and seats "0" or "" are left out.
			if(!objDriver[position].getDestinationFrom().equals("") && !objDriver[position].getDestinationTo().equals("")){
				labelInformacija.setText(objDriver[position].getDestinationFrom() + " - " + objDriver[position].getDestinationTo());
			} else if(!objDriver[position].getDestinationTo().equals("")){
				labelInformacija.setText(objDriver[position].getDestinationTo());
			} 
			if(labelInformacija.getText().toString().length() > 0 && !objDriver[position].getTime().equals("")){
				labelInformacija.setText(labelInformacija.getText().toString() + ", ");
			}
			if(!objDriver[position].getTime().equals("")){
				labelInformacija.setText(labelInformacija.getText().toString() + objDriver[position].getTime());
			}
			if(labelInformacija.getText().toString().length() > 0 && !objDriver[position].getSeats().equals("") &&
					!objDriver[position].getSeats().equals("0")){
				labelInformacija.setText(labelInformacija.getText().toString() + ", ");
			}
			if(!objDriver[position].getSeats().equals("") && !objDriver[position].getSeats().equals("0")){
				labelInformacija.setText(labelInformacija.getText().toString() + "vietos: " +objDriver[position].getSeats());
			}
			if(labelInformacija.getText().toString().length() > 0 && !objDriver[position].getPrice().equals("")){
				labelInformacija.setText(labelInformacija.getText().toString() + ", ");
			}
			String valiuta;
			// prices are shown in euro from 2015-01-01 00:00 UTC, in litas before
			if(Config.LITHUANIA_LITAS_TILL < System.currentTimeMillis()){
				// Per-kilometre units for any status other than TARPMIESTINIS.
				if(objDriver[position].getStatusDetails() == Config.TARPMIESTINIS){
					valiuta = " Eur";
				} else {
					valiuta = " Eur/Km";
				}
			} else {
				if(objDriver[position].getStatusDetails() == Config.TARPMIESTINIS){
					valiuta = " Lt";
				} else {
					valiuta = " Lt/Km";
				}
			}
			if(!objDriver[position].getPrice().equals("")){
				labelInformacija.setText(labelInformacija.getText().toString() + 
						objDriver[position].getPrice() + valiuta);
			}
			labelName.setText(objDriver[position].getName());
			// Uses the default locale, so the separator follows the device: "12.345" shows as
			// "12.3 km", or "12,3 km" where a comma is used.
			labelDistance.setText(String.format("%.1f", Double.parseDouble(objDriver[position].getDistance())) + " km");
			if(objDriver[position].getStatusDetails() == Config.TARPMIESTINIS){
				labelStatusDetails.setText(getString(R.string.tarpmiestinis));
			} else {
				labelStatusDetails.setText("");
			}
			try {
				Float f = Float.parseFloat(objDriver[position].getRating());
				// Locale.US keeps the decimal point so Float.parseFloat can read the rounded
				// string back; e.g. "3.46" becomes "3.5", and ShowStars shows three full stars and
				// a half.
				String s = String.format(Locale.US, "%.1f", f);
				ShowStars(row, Float.parseFloat(s));
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			return row;
		}
	}
}

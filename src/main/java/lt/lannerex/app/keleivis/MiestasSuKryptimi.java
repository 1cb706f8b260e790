/*
 * Lists nearby drivers who drive within a city and in a set direction, and opens the chosen
 * driver's order page. On view creation the fragment saves navigation values in shared preferences
 * and picks coordinates from Config or from GetLocation. When online it starts AsyncGetData, which
 * posts those coordinates, parses the reply into objDriver and then binds MyListAdapter; when
 * offline it swaps in Keleivis_Vezejas. A tap on a row runs AsyncDriverDetails, which fills the
 * shared driver object in the background and then swaps in Keleivis_Gauti_Numeri with that driver
 * and the row's distance. MainActivity.back is false while a request is running and is set back to
 * true once the list is shown.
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

public class MiestasSuKryptimi extends SherlockListFragment implements Serializable {

	private static final long serialVersionUID = -7122432495572057185L;
	/**
	 * Written on the background thread by AsyncGetData and read by position in the adapter and in
	 * onListItemClick; it stays null until the request allocates it or onPostExecute puts an empty
	 * array in its place.
	 */
	private ObjDriver[] objDriver;
	private TextView tvNoDrivers;
	/**
	 * Set by the first tap made while online and never reset in this class, so any later tap takes
	 * the else branch of onListItemClick.
	 */
	private boolean clicked = false;
	private SherlockFragmentActivity activity;
	private SharedPreferences prefs;
	/**
	 * Both coordinates start at 0.0 and are sent as they are in the driver request.
	 */
	double latitude = 0.0, longitude;
	/**
	 * A new object is made on each accepted tap, filled by GetDriverDetails off the UI thread,
	 * then serialized into the next fragment's arguments.
	 */
	private ObjPass driver;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.list_view, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getSherlockActivity();
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.setSupportProgressBarIndeterminateVisibility(true);

		
		// save the action from which fragment was called
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs), Context.MODE_PRIVATE);
		// These values are read back in onOptionsItemSelected and passed to MainActivity.Back for
		// up navigation.
		prefs.edit().putInt(getString(R.string.navigation_kel), 2).commit();
		prefs.edit().putInt(getString(R.string.navigation_vez), 0).commit();
		((MainActivity) getActivity()).setActionBarImage(activity.getResources().getDrawable(R.drawable.lannerex));
		((MainActivity)activity).setInfoScroll(9);
		// Shown only when the finished request leaves the list empty.
		tvNoDrivers = (TextView)getView().findViewById(R.id.tvNoDrivers);
		
		// set current location
		if (Config.latitude != 0.0 && Config.longitude != 0.0) {
			latitude = Config.latitude;
			longitude = Config.longitude;
		} else {
			GetLocation get = new GetLocation();
			// getLocation must run before lat() and lng() are read.
			get.getLocation(activity);
			latitude = get.lat();
			longitude = get.lng();
		}
		// check if online
		if (new AppStatus().isOnline(activity)) {
			// Cleared here and set to true again in AsyncGetData.onPostExecute.
			MainActivity.back = false;
			AsyncGetData getData = new AsyncGetData();
			getData.execute();
		}else{
			Keleivis_Vezejas kel = new Keleivis_Vezejas();
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, kel).commit();
		}
	}

	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// open the order page with information from list item
		if (!clicked && new AppStatus().isOnline(activity)) {
			clicked = true;
			driver = new ObjPass();
			AsyncDriverDetails get = new AsyncDriverDetails(
					objDriver[position].getUniqId(), objDriver[position].getDistance());
			get.execute();
			// The spinner is not turned off here; it stays on until the next fragment replaces
			// this one.
			activity.setSupportProgressBarIndeterminateVisibility(true);
			MainActivity.back = false;

		} else {
			Keleivis_Vezejas kel = new Keleivis_Vezejas();
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, kel).commit();
		}
		super.onListItemClick(l, v, position, id);
	}

	// calculate stars
	private void ShowStars(View row, float f) {

		ImageView star1 = (ImageView) row.findViewById(R.id.starSelected1);
		ImageView star2 = (ImageView) row.findViewById(R.id.starSelected2);
		ImageView star3 = (ImageView) row.findViewById(R.id.starSelected3);
		ImageView star4 = (ImageView) row.findViewById(R.id.starSelected4);
		ImageView star5 = (ImageView) row.findViewById(R.id.starSelected5);
		ImageView half1 = (ImageView) row.findViewById(R.id.starHalf1);
		ImageView half2 = (ImageView) row.findViewById(R.id.starHalf2);
		ImageView half3 = (ImageView) row.findViewById(R.id.starHalf3);
		ImageView half4 = (ImageView) row.findViewById(R.id.starHalf4);
		ImageView half5 = (ImageView) row.findViewById(R.id.starHalf5);

		// Each band is half a star wide. For example, 3.2 falls in (3.0, 3.5] and shows star1 to
		// star3 plus half4. A value of 0.4 or less, including 0, shows nothing. Views are only
		// ever made visible, never hidden, so this depends on getView inflating a fresh row for
		// each call.
		if (f > 0.4f && f <= 0.5f) {
			half1.setVisibility(View.VISIBLE);
		} else if (f > 0.5f && f <= 1.0f) {
			star1.setVisibility(View.VISIBLE);
		} else if (f > 1.0f && f <= 1.5f) {
			star1.setVisibility(View.VISIBLE);
			half2.setVisibility(View.VISIBLE);
		} else if (f > 1.5f && f <= 2.0f) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
		} else if (f > 2.0f && f <= 2.5f) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			half3.setVisibility(View.VISIBLE);
		} else if (f > 2.5f && f <= 3.0f) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
		} else if (f > 3.0f && f <= 3.5f) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			half4.setVisibility(View.VISIBLE);
		} else if (f > 3.5f && f <= 4.0f) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.VISIBLE);
		} else if (f > 4.0f && f <= 4.5f) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.VISIBLE);
			half5.setVisibility(View.VISIBLE);
		} else if (f > 4.5f) {

			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.VISIBLE);
			star5.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Called before super so the options menu callbacks reach this fragment.
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater infl) {
		// Inflates with the activity's Sherlock inflater and does not use the infl argument.
		activity.getSupportMenuInflater().inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, infl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up goes back using the saved navigation values, with 0 when a key is missing.
		case android.R.id.home:
			((MainActivity) getActivity()).Back(
					prefs.getInt(getString(R.string.navigation_kel), 0),
					prefs.getInt(getString(R.string.navigation_vez), 0));
			break;
		}

		// Returns false for every item, home included.
		return false;
	}

	private class AsyncDriverDetails extends AsyncTask<Void, Void, Void> {

		GetDriverDetails get;
		String uniqId, distance;

		public AsyncDriverDetails(String uniqId, String distance) {
			this.uniqId = uniqId;
			this.distance = distance;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Blocks this background thread while GetDriverDetails writes into the shared driver
			// object that onPostExecute then serializes.
			get = new GetDriverDetails(uniqId, activity, driver);
			get.getDetails();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Turned meanwhile: this screen and its activity are gone, and the new list is tapped anew.
			if (!isAdded()) {
				return;
			}
			Keleivis_Gauti_Numeri numeris = new Keleivis_Gauti_Numeri();
			Bundle bundle = new Bundle();
			// The key "ObjectDriver" and the raw distance string are what the next fragment
			// receives.
			bundle.putSerializable("ObjectDriver", driver);
			bundle.putString("distance", distance);
			numeris.setArguments(bundle);
			// manually set animation for fragment switching
			activity.getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.enter, R.anim.exit,
							R.anim.pop_enter, R.anim.pop_exit)
					.replace(R.id.fragment_container, numeris)
					.commitAllowingStateLoss(); // also when the app went to the background
			super.onPostExecute(result);
		}

	}

	private class AsyncGetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Creating HTTP client
			HttpClient httpClient = new DefaultHttpClient();
			// Creating HTTP Post
			HttpPost httpPost = new HttpPost(Config.URL_GET_DRIVERS);
			httpPost.setHeader("Content-Type", "application/json");
			// Declared outside the try block so the JSONException handler can use it to trim the
			// array.
			int i = 0; // entries read in full
			try {
				JSONObject json = new JSONObject();
				// The request body looks like {"statusDetails": Config.MIESTAS_SU_KRYPTIMI,
				// "latitude": …, "longitude": …}.
				json.put("statusDetails", Config.MIESTAS_SU_KRYPTIMI);
				json.put("latitude", latitude);
				json.put("longitude", longitude);

				Log.e("URL", Config.URL_GET_DRIVERS);
				Log.e("POST", json.toString());
				StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
				httpPost.setEntity(stringEntity);

				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				String responseString = EntityUtils.toString(entity);
				Log.e("RESPONSE", responseString);
				JSONObject jobj = new JSONObject(responseString);
				JSONArray jArray = jobj.getJSONArray("data");
				// Sized from the reply before any entry is parsed; slots are filled in index
				// order.
				objDriver = new ObjDriver[jArray.length()];
				for (i = 0; i < jArray.length(); i++) {
					objDriver[i] = new ObjDriver();
					JSONObject j = jArray.getJSONObject(i);
					objDriver[i].setUniqId(j.getString("uniqId"));
					objDriver[i].setDistance(j.getString("distance"));
					objDriver[i].setName(j.getString("name"));
					// getString, getInt and getBoolean throw JSONException when a field is missing
					// or cannot be converted, which sends control to the trimming handler.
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
				// For example, with five entries where entry 3 has no "price", i is 3 when the
				// exception is thrown, and copyOf keeps entries 0 to 2 and drops the partly filled
				// one. If "data" is missing or the body is not JSON, the array was never allocated
				// and stays null.
				e.printStackTrace();
				// An entry lacking a field ends the list: the drivers read before it are shown.
				if (objDriver != null)
					objDriver = Arrays.copyOf(objDriver, i);
			} catch (ParseException e) {
				// Parse and IO failures can only happen before the array is allocated, so
				// objDriver is still null here.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Turns off the spinner started in onViewCreated.
			activity.setSupportProgressBarIndeterminateVisibility(false);
			// request failed before the list was built
			if (objDriver == null) {
				objDriver = new ObjDriver[0];
			}
			// The adapter holds the same array that getView indexes through the objDriver field.
			MyListAdapter adapter = new MyListAdapter(activity,
					R.layout.listview__box, objDriver);
			setListAdapter(adapter);
			if (objDriver.length == 0){
				tvNoDrivers.setVisibility(View.VISIBLE);
			}
			MainActivity.back = true;
			super.onPostExecute(result);
		}

	}

	/**
	 * getView reads the outer objDriver field by position instead of calling getItem.
	 */
	public class MyListAdapter extends ArrayAdapter<ObjDriver> {
		Context myContext;

		public MyListAdapter(Context context, int textViewResourceId,
				ObjDriver[] objects) {
			super(context, textViewResourceId, objects);
			myContext = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) myContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is ignored; ShowStars relies on
			// this.
			View row = inflater
					.inflate(R.layout.listview__box, parent, false);
			TextView labelName = (TextView) row.findViewById(R.id.tvName);
			TextView labelDistance = (TextView) row.findViewById(R.id.tvAtstumas);
			TextView labelStatusDetails = (TextView) row.findViewById(R.id.tvKryptis);
			TextView labelInformacija = (TextView) row.findViewById(R.id.tvVietaLaikas);
			TextView taksi = (TextView) row.findViewById(R.id.tvTaksi);
			if (objDriver[position].getIsTaksi()) {
				taksi.setVisibility(View.VISIBLE);
			}
			// Builds one line of text from the parts that are present. For example, from "A", to
			// "B", time "18:00", seats "3" and price "5" give "A - B, 18:00, vietos: 3, 5 Eur". A
			// comma is added only when text already exists and the next part is not empty. A from
			// city without a to city is dropped, and seats "0" are left out.
			if (!objDriver[position].getDestinationFrom().equals("") && !objDriver[position].getDestinationTo().equals("")) {
				labelInformacija.setText((objDriver[position].getDestinationFrom()) + " - " + objDriver[position].getDestinationTo());
			} else if(!objDriver[position].getDestinationTo().equals("")){
				labelInformacija.setText(objDriver[position].getDestinationTo());
			}
			if (labelInformacija.getText().toString().length() > 0 && !objDriver[position].getTime().equals(""))
				labelInformacija.setText(labelInformacija.getText().toString() + ", ");
			if (!objDriver[position].getTime().equals("")) {
				labelInformacija.setText(labelInformacija.getText().toString() + objDriver[position].getTime());
			}
			if (labelInformacija.getText().toString().length() > 0 && !objDriver[position].getSeats().equals("") && !objDriver[position].getSeats().equals("0"))
				labelInformacija.setText(labelInformacija.getText().toString() + ", ");
			if (!objDriver[position].getSeats().equals("") && !objDriver[position].getSeats().equals("0")) {
				labelInformacija.setText(labelInformacija.getText().toString() + "vietos: " + objDriver[position].getSeats());
			}
			if (labelInformacija.getText().toString().length() > 0 && !objDriver[position].getPrice().equals(""))
				labelInformacija.setText(labelInformacija.getText().toString() + ", ");

			// Euro currency from 00:00:00 UTC on January 1, 2015:
			String valiuta;
			// The choice uses the device clock: any time after Config.LITHUANIA_LITAS_TILL gets "
			// Eur", anything else gets " Lt".
			if (Config.LITHUANIA_LITAS_TILL < System.currentTimeMillis()) {
				valiuta = " Eur";
			} else {
				valiuta = " Lt";
			}
			if (!objDriver[position].getPrice().equals(""))
				labelInformacija.setText(labelInformacija.getText().toString() + objDriver[position].getPrice() +  valiuta);		
			
			
			labelName.setText(objDriver[position].getName());
			// Formats with the default locale, so "2.347" shows as "2.3 km", or "2,3 km" in a
			// locale that uses a decimal comma.
			labelDistance.setText(String.format("%.1f", Double.parseDouble(objDriver[position].getDistance())) + " km");
			// The status label is filled only for drivers whose status matches this screen's
			// status code.
			if (objDriver[position].getStatusDetails() == Config.MIESTAS_SU_KRYPTIMI)
				labelStatusDetails.setText(getString(R.string.mieste_su_kryptimi));
			else 
				labelStatusDetails.setText("");
			
			
			
			
			// ///////////////////// STARS ///////////////////////
			try {
				// An empty or non-numeric rating throws NumberFormatException, which is caught, so
				// that row shows no stars.
				Float f = Float.parseFloat(objDriver[position].getRating());

				// Locale.US forces a decimal point so the parseFloat below can read the string
				// back. Rounding happens here: 3.26 becomes "3.3", which gives three stars plus
				// half4.
				String s = String.format(Locale.US, "%.1f", f);
				Log.e("TAGAS", "s: " + s);
				ShowStars(row, Float.parseFloat(s));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			return row;
		}
	}

}

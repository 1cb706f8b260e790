/*
 * Shows a list of nearby drivers in a list fragment and opens one driver's details when a row is
 * tapped. On view creation it stores navigation values in shared preferences and takes a position
 * from Config or GetLocation. When online, it then starts AsyncGetData, which posts that position
 * to the driver service and fills the shared objDriver array, and its onPostExecute wraps that
 * array in MyListAdapter. A tap starts AsyncDriverDetails with the tapped driver's uniqId and
 * distance, and its onPostExecute hands the ObjPass and distance to Keleivis_Gauti_Numeri. When
 * offline, the screen is replaced by Keleivis_Vezejas instead.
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

public class Miestas extends SherlockListFragment implements Serializable {

	private static final long serialVersionUID = -3987495387395960706L;

	/**
	 * Filled by AsyncGetData on a background thread; getView and the click handler index it
	 * directly by list position, so it must match the adapter's items. It stays null if the
	 * request fails before the data array is parsed.
	 */
	private ObjDriver objDriver[];

	/**
	 * Created anew on each accepted tap and handed both to GetDriverDetails and to the next
	 * screen's bundle, so both use one instance.
	 */
	private ObjPass driver;

	private SherlockFragmentActivity activity;

	private SharedPreferences prefs;

	private TextView tvNoDrivers;

	/**
	 * Position sent with the driver request; both are set in onViewCreated before AsyncGetData
	 * starts, and read from its background thread.
	 */
	double longitude;

	double latitude = 0.0;

	/**
	 * Set by the first accepted tap and never cleared in this class, so at most one details lookup
	 * starts per fragment instance.
	 */
	private boolean clicked = false;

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
		getSherlockActivity()
				.setSupportProgressBarIndeterminateVisibility(true);

		// Setup preferences
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs), Context.MODE_PRIVATE);
		// Each edit is committed on its own, synchronously; onOptionsItemSelected reads these two
		// values back as the arguments of MainActivity.Back.
		prefs.edit().putInt(getString(R.string.navigation_kel), 2).commit();
		prefs.edit().putInt(getString(R.string.navigation_vez), 0).commit();

		((MainActivity) getActivity()).setActionBarImage(activity
				.getResources().getDrawable(R.drawable.lannerex));
		((MainActivity) activity).setInfoScroll(8);

		tvNoDrivers = (TextView) getView().findViewById(R.id.tvNoDrivers);

		// Config's position is used only when both coordinates are non-zero; if either is 0, a
		// reading from GetLocation replaces both.
		if (Config.latitude != 0 && Config.longitude != 0) {
			latitude = Config.latitude;
			longitude = Config.longitude;
		} else {
			// Get Location
			GetLocation get = new GetLocation();
			get.getLocation(activity);
			latitude = get.lat();
			longitude = get.lng();
		}

		if (new AppStatus().isOnline(activity)) {
			// Cleared while the request runs and set back to true in AsyncGetData.onPostExecute
			// once the list is shown.
			MainActivity.back = false;

			// Get drivers
			AsyncGetData async = new AsyncGetData();
			async.execute();
		} else {
			Keleivis_Vezejas kel = new Keleivis_Vezejas();
			activity.getSupportFragmentManager()
					.beginTransaction()
					.replace(lt.lannerex.app.R.id.fragment_container, kel)
					.commit();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Any tap after the first, and a tap while offline, skips the lookup and replaces this
		// screen with Keleivis_Vezejas.
		if (!clicked && new AppStatus().isOnline(activity)) {
			clicked = true;

			driver = new ObjPass();
			// Get driver details
			AsyncDriverDetails get = new AsyncDriverDetails(
					objDriver[position].getUniqId(),
					objDriver[position].getDistance());
			get.execute();
			activity.setSupportProgressBarIndeterminateVisibility(true);
			MainActivity.back = false;
		} else {
			Keleivis_Vezejas kel = new Keleivis_Vezejas();
			activity.getSupportFragmentManager()
					.beginTransaction()
					.replace(lt.lannerex.app.R.id.fragment_container, kel)
					.commit();
		}
		super.onListItemClick(l, v, position, id);
	}

	private class AsyncDriverDetails extends AsyncTask<Void, Void, Void> {

		String uniqId, distance;

		GetDriverDetails get;

		public AsyncDriverDetails(String uniqId, String distance) {
			this.uniqId = uniqId;
			this.distance = distance;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the UI thread and gives GetDriverDetails the shared driver instance, the
			// same object onPostExecute later puts into the bundle.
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

			// Pass driver object
			Bundle bundle = new Bundle();
			bundle.putSerializable("ObjectDriver", driver);
			// The distance string is passed on exactly as it came from the list response, not
			// reformatted.
			bundle.putString("distance", distance);
			numeris.setArguments(bundle);

			activity.getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.enter, R.anim.exit,
							R.anim.pop_enter, R.anim.pop_exit)
					.replace(lt.lannerex.app.R.id.fragment_container, numeris)
					.commitAllowingStateLoss(); // also when the app went to the background

			super.onPostExecute(result);
		}
	}

	private class AsyncGetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(Config.URL_GET_DRIVERS);
			post.setHeader("Content-Type", "application/json");
			int i = 0; // entries read in full

			try {
				JSONObject json = new JSONObject();
				json.put("statusDetails", Config.MIESTAS);
				json.put("latitude", latitude);
				json.put("longitude", longitude);

				Log.e("URL", Config.URL_GET_DRIVERS);
				Log.e("POST", json.toString());

				StringEntity stringEntity = new StringEntity(json.toString(),
						"UTF-8");

				post.setEntity(stringEntity);

				HttpResponse response = httpClient.execute(post);
				HttpEntity httpEntity = response.getEntity();
				String responseString = EntityUtils.toString(httpEntity);

				Log.e("RESPONSE", responseString);

				JSONObject jObj = new JSONObject(responseString);

				// Get json array
				JSONArray jArray = jObj.getJSONArray("data");
				// Sized from the server array before any entry is read, so a failing entry would
				// leave null slots without the trimming in the JSONException handler.
				objDriver = new ObjDriver[jArray.length()];
				// The loop reuses the outer i so the handler knows how many entries finished; e.g.
				// a missing "price" in the third entry leaves i at 2, keeping entries 0 and 1.
				for (i = 0; i < jArray.length(); ++i) {
					objDriver[i] = new ObjDriver(); // init object

					JSONObject j = jArray.getJSONObject(i);
					objDriver[i].setUniqId(j.getString("uniqId"));
					objDriver[i].setDistance(j.getString("distance"));
					objDriver[i].setName(j.getString("name"));
					objDriver[i].setStatusDetails(j.getInt("statusDetails"));
					objDriver[i].setIsTaksi(j.getBoolean("isTaxi"));
					objDriver[i].setTime(j.getString("time"));
					objDriver[i].setRating(j.getString("rating"));
					objDriver[i].setSeats(j.getString("seats"));
					objDriver[i].setPrice(j.getString("price"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// An entry lacking a field ends the list: the drivers read before it are shown.
				if (objDriver != null)
					objDriver = Arrays.copyOf(objDriver, i);
			} catch (ParseException e) {
				// Network or entity parsing failures leave objDriver as it was, null if the array
				// was never created; onPostExecute then shows an empty list.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			activity.setSupportProgressBarIndeterminateVisibility(false);

			// Request failed before the list was built
			if (objDriver == null) {
				objDriver = new ObjDriver[0];
			}

			// The adapter gets the same array that getView indexes through the objDriver field.
			MyListAdapter myListAdapter = new MyListAdapter(activity,
					R.layout.listview__box, objDriver);
			setListAdapter(myListAdapter);

			// tvNoDrivers is only ever made visible here, covering both an empty data array and a
			// failed request.
			if (objDriver.length == 0) {
				tvNoDrivers.setVisibility(View.VISIBLE);
			}

			MainActivity.back = true;

			super.onPostExecute(result);
		}
	}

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
			// A new row is inflated on every call and convertView is not reused, so nothing set
			// for one driver carries over to another; this is why the taksi label and ShowStars
			// only ever turn views on.
			View row = inflater.inflate(R.layout.listview__box, parent, false);

			TextView labelName = (TextView) row.findViewById(R.id.tvName);
			TextView labelDistance = (TextView) row
					.findViewById(R.id.tvAtstumas);
			TextView labelStatusDetails = (TextView) row
					.findViewById(R.id.tvKryptis);
			TextView labelInformacija = (TextView) row
					.findViewById(R.id.tvVietaLaikas);
			TextView taksi = (TextView) row.findViewById(R.id.tvTaksi);

			// If driver registered taksi show taksi text
			if (objDriver[position].getIsTaksi()) {
				taksi.setVisibility(View.VISIBLE);
			}

			labelName.setText(objDriver[position].getName());
			// The server's distance string is rounded to one decimal, with the separator of the
			// default locale; e.g. "3.27" becomes "3.3 km".
			labelDistance.setText(String.format("%.1f",
					Double.parseDouble(objDriver[position].getDistance()))
					+ " km");

			// If driver is miestas
			if (objDriver[position].getStatusDetails() == Config.MIESTAS) {
				labelStatusDetails.setText(getString(R.string.miestas));
			} else {
				labelStatusDetails.setText("");
			}

			// Both an empty string and "0" count as no seat information.
			if (!objDriver[position].getSeats().equals("")
					&& !objDriver[position].getSeats().equals("0"))
				labelInformacija.setText(labelInformacija.getText().toString()
						+ "vietos: " + objDriver[position].getSeats());

			// Information panel
			if (labelInformacija.getText().toString().length() > 0
					&& !objDriver[position].getPrice().equals(""))
				labelInformacija.setText(labelInformacija.getText().toString()
						+ ", ");

			// Currency: euro from 2015-01-01 00:00 UTC, litas before
			String valiuta;
			// Config.LITHUANIA_LITAS_TILL is compared with the device clock in milliseconds;
			// TARPMIESTINIS drivers get a flat unit, all others a per-kilometre unit.
			if (Config.LITHUANIA_LITAS_TILL < System.currentTimeMillis()) {
				// If tarpmiestinis vezejas
				if (objDriver[position].getStatusDetails() == Config.TARPMIESTINIS)
					valiuta = " Eur";
				else
					valiuta = " Eur/Km";
			} else {
				// If tarpmiestinis vezejas
				if (objDriver[position].getStatusDetails() == Config.TARPMIESTINIS)
					valiuta = " Lt";
				else
					valiuta = " Lt/Km";
			}

			if (!objDriver[position].getPrice().equals(""))
				labelInformacija.setText(labelInformacija.getText().toString()
						+ objDriver[position].getPrice() + valiuta);

			try {
				Float rating = Float
						.parseFloat(objDriver[position].getRating());
				// Formatting with Locale.US keeps a dot as decimal separator so parseFloat can
				// read it back under any default locale; e.g. "3.46" becomes 3.5, which ShowStars
				// draws as three full stars and a half fourth.
				String stringRating = String.format(Locale.US,
						"%.1f", rating);
				float hrating = Float.parseFloat(stringRating);
				ShowStars(row, hrating);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}

			return row;
		}
	}

	/**
	 * Maps a rating to five star slots: a value in (n, n+0.5] shows n full stars plus half star
	 * n+1, one in (n+0.5, n+1] shows n+1 full stars, and anything above 4.5 shows five. Ratings at
	 * or below 0.4 show nothing; since getView rounds to one decimal first, 0.5 is the only value
	 * reaching the half1 branch.
	 */
	private void ShowStars(View row, float rating) {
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

		if (rating > 0.4F && rating <= 0.5) {
			half1.setVisibility(View.VISIBLE);
		} else if (rating > 0.5 && rating <= 1) {
			star1.setVisibility(View.VISIBLE);
		} else if (rating > 1 && rating <= 1.5) {
			star1.setVisibility(View.VISIBLE);
			half2.setVisibility(View.VISIBLE);
		} else if (rating > 1.5 && rating <= 2) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
		} else if (rating > 2 && rating <= 2.5) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			half3.setVisibility(View.VISIBLE);
		} else if (rating > 2.5 && rating <= 3) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
		} else if (rating > 3 && rating <= 3.5) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			half4.setVisibility(View.VISIBLE);
		} else if (rating > 3.5 && rating <= 4) {
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.VISIBLE);
		} else if (rating > 4 && rating <= 4.5) {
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
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater infl) {
		// Inflates through the activity's Sherlock menu inflater rather than the one passed in.
		activity.getSupportMenuInflater().inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, infl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		// Both keys default to 0 if missing; onViewCreated stores 2 for navigation_kel and 0 for
		// navigation_vez.
		case android.R.id.home:
			((MainActivity) getActivity()).Back(
					prefs.getInt(getString(R.string.navigation_kel), 0),
					prefs.getInt(getString(R.string.navigation_vez), 0));
			break;
		default:
			break;
		}

		// Returns false for every item, home included, so the selection is never reported as
		// consumed here.
		return false;
	}
}

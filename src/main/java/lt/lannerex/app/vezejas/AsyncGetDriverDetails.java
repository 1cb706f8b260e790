/*
 * Fetches the logged-in driver's profile in the background, builds an ObjDriver from the reply
 * and, on the UI thread, publishes it to MainActivity.objDriver and opens the next screen.
 * doInBackground posts the id and a position and fills objDriver field by field. When no custom
 * image came back, it may also fetch a Facebook picture. Any network or parse failure calls
 * resetLoginState, which drops the driver and the stored login flags. The result string is always
 * null, so onPostExecute decides only from objDriver, transaction and toSalygos.
 */
package lt.lannerex.app.vezejas;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;
import lt.lannerex.app.util.Config;
import lt.lannerex.app.util.GetLocation;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetDriverDetails extends AsyncTask<Void, Void, String> 
{
	private String uniqId,  regId;
	private ObjDriver objDriver;
	private SharedPreferences prefs;
	private SherlockFragmentActivity activity;
	private boolean transaction;
	private int toSalygos;

	String status = "";

	/**
	 * toSalygos picks the screen shown after a successful load (0, 1 or 2); transaction false
	 * means the driver is only published. regId falls back to "noValue" when no push id is stored.
	 */
	public AsyncGetDriverDetails(String uniqId, SherlockFragmentActivity activity, boolean transaction, int toSalygos)
	{
		this.uniqId = uniqId;
		this.activity = activity;
		this.transaction = transaction;
		this.toSalygos = toSalygos;
		prefs = activity.getSharedPreferences(activity.getString(R.string.get_prefs), Context.MODE_PRIVATE);
		regId = prefs.getString("regId", "noValue");
	}

	@Override
	protected String doInBackground(Void... params) 
	{
		//Use the stored location if known, otherwise look it up
		double latitude,longitude;
		// Both coordinates must be non-zero to reuse the stored fix: latitude 54.7 with longitude
		// 0 still triggers a lookup.
		if (Config.latitude != 0 && Config.longitude != 0)
		{
			latitude = Config.latitude;
			longitude = Config.longitude;
		}
		else
		{
			GetLocation get = new GetLocation();
			get.getLocation(activity);
			latitude = get.lat();
			longitude = get.lng();
		}

		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(Config.URL_GET_DRIVER_DETAILS);

		post.setHeader("Content-Type", "application/json");

		String responseString;
		try
		{
			//Create JSON POST Object
			JSONObject jId = new JSONObject();

			jId.put("uniqId", uniqId);
			jId.put("latitude", latitude);
			jId.put("longitude", longitude);

			StringEntity stringEntity = new StringEntity(jId.toString(), "UTF-8");			
			post.setEntity(stringEntity);

			HttpResponse response = client.execute(post);
			HttpEntity httpEntity = response.getEntity();
			responseString = EntityUtils.toString(httpEntity);

			Log.e("RESPONSE GET DRIVER DETAILS", responseString);

			objDriver = new ObjDriver();
			JSONObject jResp = new JSONObject(responseString);

			objDriver.setRegId(regId);
			// getString, getInt and getBoolean throw JSONException when a key is missing, so any
			// absent required field ends in resetLoginState rather than a half-filled driver.
			objDriver.setUniqId(jResp.getString("uniqId"));
			objDriver.setName(jResp.getString("name"));
			objDriver.setCar(jResp.getString("car"));
			objDriver.setEmail(jResp.getString("email"));
			objDriver.setPhone(jResp.getString("phone"));
			Log.e("TAGS", jResp.getString("phone") + " phone");
			objDriver.setPhoneCode(jResp.getString("code"));
			objDriver.setRating(jResp.getString("rating"));

			//Facebook
			objDriver.setFbImgUrl(jResp.getString("fbImgUrl"));
			objDriver.setUseFbReg(jResp.getBoolean("useFbReg"));
			objDriver.setFacebookId(jResp.getString("facebookID"));	       

			objDriver.setSeats(jResp.getString("seats"));

			String imgString = jResp.getString("custImage");
			// If the bytes are not an image, decodeByteArray returns null, leaving no custom image
			// and letting the Facebook branch below run.
			byte[] bArray = Base64.decode(imgString, Base64.DEFAULT);
			if (bArray != null)
			objDriver.setCustImage(BitmapFactory.decodeByteArray(bArray, 0, bArray.length));

			objDriver.setStatusDetails(jResp.getInt("statusDetails"));			
			
			// These four fields may be JSON null; they are stored as empty strings, so the status
			// post that later sends them never puts null.
			if (jResp.isNull("destination"))
				objDriver.setDestinationTo("");
			else
				objDriver.setDestinationTo(jResp.getString("destination"));
			if (jResp.isNull("optFromCityDirection"))
				objDriver.setDestinationFrom("");
			else
				objDriver.setDestinationFrom(jResp.getString("optFromCityDirection"));
			if (jResp.isNull("price"))
				objDriver.setPrice("");
			else
				objDriver.setPrice(jResp.getString("price"));
			if (jResp.isNull("time"))
				objDriver.setTime("");
			else
				objDriver.setTime(jResp.getString("time"));
			objDriver.setDistance(jResp.getString("distance"));

			objDriver.setIsTaksi(jResp.getBoolean("isTaxi"));
			
			objDriver.setStatus(jResp.getBoolean("driverStatus"));
			
			//Facebook image, used when no custom image is set
			if (objDriver.getUseFbReg() && objDriver.getCustImage() == null)
			{

				// The reply is read as JSON, not as image bytes; the picture itself is fetched
				// from its data.url in a second request.
				HttpGet pictureRequest = new HttpGet("http://graph.facebook.com/"+objDriver.getFacebookId()+"/picture?type=large&redirect=false");

				String pictureResponse = EntityUtils.toString(client.execute(pictureRequest).getEntity());

				Log.e("TAGAS", "RESPONSE STRING: " + pictureResponse);
				//JSON decoding
				String pictureUrl = null;

				// A malformed picture reply is caught here so it only skips the picture, and the
				// driver already parsed still loads.
				try {
					JSONObject pictureJson = new JSONObject(pictureResponse);
					JSONObject data = new JSONObject(pictureJson.getString("data"));
					pictureUrl = data.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				//Without a picture address the driver loads without the picture
				if (pictureUrl != null)
				{
					URL pictureAddress = new URL(pictureUrl);

					Log.e("URL", pictureUrl);

					ByteArrayOutputStream bao = new ByteArrayOutputStream();

					InputStream in = pictureAddress.openConnection().getInputStream();
					objDriver.setFacebookImg(BitmapFactory.decodeStream(in));
					in.close();
					//An undecodable picture is null: the driver loads without it
					if (objDriver.getFacebookImg() != null)
					{
						// Scaled to a fixed 512 by 512 without filtering, whatever the source
						// aspect ratio.
						objDriver.setFacebookImg(Bitmap.createScaledBitmap(objDriver.getFacebookImg(), 512, 512, false));

						objDriver.getFacebookImg().compress(Bitmap.CompressFormat.JPEG, 90, bao);
					}
				}
			}

		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			resetLoginState();
		}	 
		catch (IOException e) 
		{
			// This catch also covers the Facebook picture download, so a failed picture fetch logs
			// the driver out even though the profile was read.
			e.printStackTrace(); 
			resetLoginState();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			resetLoginState();
		}      

		return null;
	}

	//Iseina is Shared preferences; no partly read driver is published
	private void resetLoginState()
	{
		// Runs on the background thread. Clearing transaction and objDriver makes onPostExecute
		// publish null and navigate nowhere. The progress indicator is hidden through
		// runOnUiThread because views may only be touched on the UI thread.
		transaction = false;
		objDriver = null;
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				activity.setSupportProgressBarIndeterminateVisibility(false);
			}
		});
		// Each removal is committed synchronously on its own, so all three keys are gone before
		// doInBackground returns.
		prefs.edit().remove(activity.getString(R.string.logged)).commit();
		prefs.edit().remove(activity.getString(R.string.first_log)).commit();
		prefs.edit().remove(activity.getString(R.string.remember_user)).commit();
	}

	@Override
	protected void onPostExecute(final String success) 
	{		
		// The driver, or null after a failure, is published before the destroyed check, so
		// MainActivity.objDriver is updated even when no screen change follows.
		MainActivity.objDriver = objDriver;
		activity.setSupportProgressBarIndeterminateVisibility(false);
		//Turned meanwhile: this activity is gone, and the new one shows the screen that the login ran on
		if (activity.getSupportFragmentManager().isDestroyed())
			return;
		// toSalygos 0 replaces the container with Vezejas_pirmas without a back-stack entry.
		// Values 1 and 2 open registracijos_salygos with that same number as PaprastaArFacebook
		// and add it to the back stack. Any other value, or transaction false, changes no screen.
		if (objDriver != null && transaction && toSalygos == 0)
		{			
			activity.getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
			.replace(R.id.fragment_container, new Vezejas_pirmas()).commit();	
		}
		else if (objDriver != null && transaction && toSalygos == 1)
		{			
			registracijos_salygos sal = new registracijos_salygos();
			Bundle b = new Bundle();
			b.putInt("PaprastaArFacebook", 1);
			sal.setArguments(b); //Pass the registration type to the fragment
			
			activity.getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
			.replace(R.id.fragment_container, sal).addToBackStack(null).commit();
		}
		else if (objDriver != null && transaction && toSalygos == 2)
		{			
			registracijos_salygos sal = new registracijos_salygos();
			Bundle b = new Bundle();
			b.putInt("PaprastaArFacebook", 2);
			sal.setArguments(b); //Pass the registration type to the fragment
			
			activity.getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
			.replace(R.id.fragment_container, sal).addToBackStack(null).commit();
		}			
	} 

	/**
	 * On cancel the info control is re-enabled through MainActivity, so the activity passed in
	 * must be a MainActivity or the cast throws ClassCastException.
	 */
	@Override
	protected void onCancelled()
	{
		((MainActivity)activity).setInfoEnabled(true);
		super.onCancelled();
	}
}

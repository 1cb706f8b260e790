/*
 * Fetches one driver's details from the server and copies them into a shared ObjPass. getDetails
 * takes the cached coordinates from Config, or asks GetLocation when either is zero. It posts them
 * with the driver's uniqId as JSON and maps each field of the JSON reply onto the ObjPass setters.
 * When the driver registered through Facebook and no custom image came back, it also fetches the
 * Graph picture URL and downloads that image through readBytes. Errors are only printed, so the
 * ObjPass may be left partly filled.
 */
package lt.lannerex.app.keleivis;

import android.util.Base64;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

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

public class GetDriverDetails {

	private String uniqId;

	String status = "";

	private SherlockFragmentActivity activity;

	// This will be object that stores all info.
	private ObjPass objDriver;

	/**
	 * Stores the driver id, the activity and the object to be filled.
	 * 
	 * @param uniq
	 * @param act
	 * @param objPass
	 */
	public GetDriverDetails(String uniq, SherlockFragmentActivity act, ObjPass objPass) {

		this.uniqId = uniq;
		this.activity = act;
		this.objDriver = objPass;

	}

	/**
	 * Function that posts data
	 */
	public void getDetails() {

		double latitude;
		double longitude;

		// A zero in either coordinate counts as unknown, so the position is then looked up again.
		if (Config.latitude != 0 && Config.longitude != 0) {

			latitude = Config.latitude;
			longitude = Config.longitude;

		} else {

			// create location object -------------
			GetLocation loc = new GetLocation();
			loc.getLocation(activity);

			latitude = loc.lat();
			longitude = loc.lng();

		}

		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(Config.URL_GET_DRIVER_DETAILS);

		post.setHeader("Content-Type", "application/json");

		try {

			// create json object to be send. -------------------------------
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("latitude", latitude);
			jsonObj.put("longitude", longitude);
			jsonObj.put("uniqId", uniqId);

			StringEntity stringEntity = new StringEntity(jsonObj.toString(), "UTF-8");

			post.setEntity(stringEntity);

			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();

			String responseString = EntityUtils.toString(entity);

			Log.e("RESPONSE GET DRIVER DETAILS", responseString);

			JSONObject json = new JSONObject(responseString);

			// Each getter throws JSONException when its key is absent, which skips every later
			// setter; fields already set keep their new values.
			objDriver.setSeats(json.getString("seats"));
			objDriver.setUniqId(json.getString("uniqId"));
			objDriver.setName(json.getString("name"));
			objDriver.setCar(json.getString("car"));
			objDriver.setEmail(json.getString("email"));
			objDriver.setPhone(json.getString("phone"));
			objDriver.setPhoneCode(json.getString("code"));
			objDriver.setRating(json.getString("rating"));
			objDriver.setFbImgUrl(json.getString("fbImgUrl"));
			objDriver.setUseFbReg(json.getBoolean("useFbReg"));
			objDriver.setFacebookId(json.getString("facebookID"));
			objDriver.setDistance(json.getString("distance"));
			objDriver.setLatitude(json.getDouble("latitude"));
			objDriver.setPrice(json.getString("price"));
			objDriver.setLongitude(json.getDouble("longitude"));

			objDriver.setIsTaksi(json.getBoolean("isTaxi"));

			// isNull is true for both a missing key and a JSON null, and in either case
			// setCustImage is not called.
			if (!json.isNull("custImage")) {

				String imgString = json.getString("custImage");

				byte[] decodedImage = Base64.decode(imgString, Base64.DEFAULT);

				if (decodedImage != null) {

					objDriver.setCustImage(decodedImage);

				}

			}

			objDriver.setStatusDetails(json.getInt("statusDetails"));

			// These three optional text fields are set to "" rather than null when the server
			// omits them.
			if (json.isNull("destination")) {

				objDriver.setDestinationTo("");

			} else {

				objDriver.setDestinationTo(json.getString("destination"));

			}

			if (json.isNull("optFromCityDirection")) {

				objDriver.setDestinationFrom("");

			} else {

				objDriver.setDestinationFrom(json.getString("optFromCityDirection"));

			}

			if (json.isNull("time")) {

				objDriver.setTime("");

			} else {

				objDriver.setTime(json.getString("time"));

			}

			objDriver.setStatus(json.getBoolean("driverStatus"));

			if (objDriver.getUseFbReg() && objDriver.getCustImage() == null) {

				// With redirect=false the Graph API returns JSON holding data.url instead of the
				// image itself, so a second request fetches the bytes.
				HttpGet httpGet = new HttpGet("https://graph.facebook.com/"
						+ URLEncoder.encode(objDriver.getFacebookId(), "UTF-8")
						+ "/picture?type=large&redirect=false");

				// Making HTTP Request
				response = client.execute(httpGet);
				entity = response.getEntity();

				responseString = EntityUtils.toString(entity);

				Log.e("TAGAS", "RESPONSE STRING: " + responseString);

				String pictureUrl = null;

				JSONObject jObj = null;
				try {
					jObj = new JSONObject(responseString);

					JSONObject data = new JSONObject(jObj.getString("data"));

					pictureUrl = data.getString("url");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				URL pictureAddress;

				// If the JSON could not be parsed, pictureUrl is still null here; new URL(null)
				// then throws MalformedURLException, which the IOException catch below handles.
				pictureAddress = new URL(pictureUrl);

				Log.e("URL", pictureUrl);

				InputStream is = pictureAddress.openConnection().getInputStream();

				objDriver.setFacebookImg(readBytes(is));

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the stream into memory 1024 bytes at a time until read returns -1, so an empty stream
	 * gives an empty array; the stream is not closed here.
	 */
	public byte[] readBytes(InputStream inputStream) throws IOException {
		// this dynamically extends to take the bytes you read
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		// this is storage overwritten on each iteration with bytes
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		// we need to know how may bytes were read to write them to the byteBuffer
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}

		// and then we can return your byte array.
		return byteBuffer.toByteArray();
	}

}

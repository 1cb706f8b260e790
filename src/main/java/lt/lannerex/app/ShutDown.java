/*
 * Sends a shutdown status request to the server and keeps the status it returns. The constructor
 * stores the unique id and loads the saved auth token from private shared preferences. PostData
 * then posts both as a JSON body and parses the "status" field of the JSON reply, which
 * returnStatus hands back. The call is blocking network I/O, so returnStatus reflects a reply only
 * after PostData has finished.
 */
package lt.lannerex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import lt.lannerex.app.util.Config;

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

public class ShutDown {

	private String uniqId;
	private String status;
	private String authToken;

	/**
	 * Stores the unique id and reads the auth token from shared preferences.
	 * 
	 * @param uniq
	 * @param act
	 */
	public ShutDown(String uniq, Context act) {

		this.uniqId = uniq;

		SharedPreferences settings = act.getSharedPreferences(act.getString(R.string.get_prefs), Context.MODE_PRIVATE);
		// The token is null when none was saved; on Android, JSONObject.put with a null value
		// removes the key, so the request then carries only uniqId.
		authToken = settings.getString("authToken", null);

	}

	/**
	 * Function that posts data
	 */
	public void PostData() {

		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(Config.URL_APP_SHUTDOWN_STATUS);

		post.setHeader("Content-Type", "application/json");

		// create json object to be send. -------------------------------
		if (uniqId != null) {

			// This runs only for a non-null uniqId; otherwise no request is sent and status keeps
			// its earlier value, which is null if it was never set.
			JSONObject jsonObj;

			try {
				jsonObj = new JSONObject();

				jsonObj.put("uniqId", uniqId);
				jsonObj.put("authToken", authToken);

				Log.d("SHUT DOWN", Config.URL_APP_SHUTDOWN_STATUS);

				StringEntity stringEntity = new StringEntity(jsonObj.toString(), "UTF-8");

				post.setEntity(stringEntity);

				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();

				String responseString = EntityUtils.toString(entity);

				Log.d("SHUT DOWN", responseString);

				JSONObject json = new JSONObject(responseString);

				// getString throws JSONException when the reply has no "status" key, and every
				// failure here is only printed, which leaves status unchanged.
				status = json.getString("status");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns null until a PostData call has parsed a reply.
	 */
	public String returnStatus() {

		return this.status;

	}

}

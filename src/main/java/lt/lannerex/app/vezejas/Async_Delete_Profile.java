/*
 * Deletes the current profile in the background by posting uniqId, a delete request type and the
 * stored auth token to the update/delete endpoint. Then, on the UI thread, an ok status returns to
 * Keleivis_Vezejas with a toast; anything else shows an error toast. The outcome travels only
 * through the status field, since doInBackground always returns null.
 */
package lt.lannerex.app.vezejas;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import lt.lannerex.app.Keleivis_Vezejas;
import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;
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

public class Async_Delete_Profile extends AsyncTask<Void, Void, String>
{
	private String uniqId, authToken;
	private String status;
	private SherlockFragmentActivity activity;

	public Async_Delete_Profile(String uniqId, SherlockFragmentActivity activity)
	{
		this.uniqId = uniqId;
		this.activity = activity;
		// Read the stored auth token
		SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.get_prefs), Context.MODE_PRIVATE);
		// With no stored token this is null, and JSONObject.put with a null value leaves the
		// authToken key out of the request.
		authToken = prefs.getString("authToken", null);
	}

	@Override
	protected String doInBackground(Void... params) 
	{
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(Config.URL_PROFILE_UPDATE_DELETE);

		post.setHeader("Content-Type", "application/json");
		JSONObject jDel = new JSONObject();

		try 
		{
			jDel.put("uniqId", uniqId);
			jDel.put("requestType", "delete");
			jDel.put("authToken", authToken);
			
			Log.e("REGISTRATION URL", Config.URL_PROFILE_UPDATE_DELETE);
			//Log the request without the auth token
			JSONObject jLog = new JSONObject(jDel.toString());
			jLog.remove("authToken");
			Log.e("REGISTRATION POST", jLog.toString());

			StringEntity stringEntity = new StringEntity(jDel.toString(), "UTF-8");			
			post.setEntity(stringEntity);

			HttpResponse response = client.execute(post);
			HttpEntity httpEntity = response.getEntity();

			String responseString = EntityUtils.toString(httpEntity);
			Log.e("RESPONSE POST REG", responseString);

			JSONObject jResp = new JSONObject(responseString);
			status = jResp.getString("status");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		// Every catch falls through, so the connection manager is shut down after success and
		// failure alike.
		client.getConnectionManager().shutdown();

		return null;
	}

	@Override
	protected void onPostExecute(final String success) 
	{
		// Constant-first equals is null-safe: a failed request leaves status null and lands in the
		// error branch.
		if ("ok".equals(status)) 
		{
			Keleivis_Vezejas vez = new Keleivis_Vezejas();
			// The animation pairs are swapped relative to forward navigation, so this replacement
			// plays the pop animations.
			activity.getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit ,R.anim.enter, R.anim.exit)
			.replace(R.id.fragment_container, vez).commit();		
			Toast.makeText(activity, activity.getString(R.string.profile_deleted), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.error_deleting_profile), Toast.LENGTH_SHORT).show();
		}
	} 

	/**
	 * Cancelling casts activity to MainActivity to re-enable info, so a different activity type
	 * throws ClassCastException.
	 */
	@Override
	protected void onCancelled()
	{
		((MainActivity)activity).setInfoEnabled(true);
		super.onCancelled();		
	}
	
	public String returnStatus()
	{
		return status;
	}
}

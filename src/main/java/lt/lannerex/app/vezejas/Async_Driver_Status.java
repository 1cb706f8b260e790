/*
 * Pushes a driver's availability and trip details to the status endpoint. Before that, it starts
 * or stops ServiceIeskoKeleiviu to match objDriver.isStatus(). PostData blocks on the network, so
 * it runs off the UI thread. Afterwards returnStatus gives the server's status string, or "error"
 * if none was parsed.
 */
package lt.lannerex.app.vezejas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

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

public class Async_Driver_Status 
{
	private ObjDriver objDriver;
	private SherlockFragmentActivity activity;
	private String authToken;
	// Stays "error" when the request or parsing fails
	private String status = "error";

	//Konstruktorius isiima objekta
	public Async_Driver_Status(ObjDriver objDriver, SherlockFragmentActivity activity)
	{
		this.objDriver = objDriver;
		// Read the stored auth token
		SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.get_prefs), Context.MODE_PRIVATE);
		authToken = prefs.getString("authToken", null);
		this.activity = activity;
	}

	/**
	 * The service is toggled before the request, so it follows the local status even when the post
	 * later fails.
	 */
	public void PostData() 
	{
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(Config.URL_PROFILE_STATUS);

		post.setHeader("Content-Type", "application/json");

		//startuoja arba issijungia service
		if (objDriver.isStatus())
		{
			Log.d("service", "trying to start service...");
			activity.startService(new Intent(activity, ServiceIeskoKeleiviu.class));
		}
		else
		{
			if (ServiceIeskoKeleiviu.running)
			{
				// Only when running is set: the static flag is cleared and removeMessages(0) is
				// called on ServiceIeskoKeleiviu.h before stopping, so stopping an idle service
				// does nothing.
				ServiceIeskoKeleiviu.running = false;
				ServiceIeskoKeleiviu.h.removeMessages(0);
				activity.stopService(new Intent(activity, ServiceIeskoKeleiviu.class));
			}
		}

		JSONObject j = new JSONObject();
		try 
		{
			// price, direction, optFromCityDirection and time are empty strings rather than null
			// when AsyncGetDriverDetails built this driver from null fields. A null authToken
			// drops that key from the body.
			j.put("uniqId", objDriver.getUniqId());
			j.put("price", objDriver.getPrice());
			j.put("status", objDriver.isStatus());
			j.put("statusType", objDriver.getStatusDetails());
			j.put("direction", objDriver.getDestinationTo());
			j.put("optFromCityDirection", objDriver.getDestinationFrom());
			j.put("androidPushToken", objDriver.getRegId());

			j.put("time", objDriver.getTime());			

			j.put("seats", objDriver.getSeats());
			j.put("authToken", authToken);

			Log.e("REGISTRATION URL", Config.URL_PROFILE_STATUS);
			//Log the request without the auth token
			JSONObject jLog = new JSONObject(j.toString());
			jLog.remove("authToken");
			Log.e("REGISTRATION POST", jLog.toString());

			StringEntity stringEntity = new StringEntity(j.toString(), "UTF-8");			
			post.setEntity(stringEntity);

			HttpResponse response = client.execute(post);
			HttpEntity httpEntity = response.getEntity();

			String responseString = EntityUtils.toString(httpEntity);
			Log.e("RESPONSE POST REG", responseString);

			JSONObject jResp = new JSONObject(responseString);
			// A reply without a status key throws before this line, so status keeps "error".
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
		// Reached after every outcome because each catch falls through, so connections are always
		// released.
		client.getConnectionManager().shutdown();
	}
	
	public String returnStatus()
	{
		return status;
	}
}

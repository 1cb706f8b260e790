/*
 * Asks the service to book a driver by SMS for the given uniqId with one JSON POST; it is a plain
 * class and runs synchronously on the calling thread.
 */
package lt.lannerex.app.vezejas;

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

public class AsyncPostBookDriver 
{
	private String uniqId;

	public AsyncPostBookDriver(String uniqId)
	{
		this.uniqId = uniqId;
	}

	/**
	 * Blocks until the reply arrives, so it must not be called on the UI thread. The reply is only
	 * logged and every failure is printed and swallowed, so callers cannot learn whether the
	 * booking went through.
	 */
	public void PostData()
	{
		HttpClient client = new DefaultHttpClient();
		HttpPost postLoc = new HttpPost(Config.URL_POST_SMS_BOOK_DRIVER);

		postLoc.setHeader("Content-Type", "application/json");
		JSONObject jLoc = new JSONObject();

		try 
		{
			jLoc.put("uniqId", uniqId);

			Log.e("SMS_BOOK URL", Config.URL_POST_SMS_BOOK_DRIVER);
			Log.e("SMS_BOOK POST", jLoc.toString());

			StringEntity stringEntityLoc = new StringEntity(jLoc.toString(), "UTF-8");			
			postLoc.setEntity(stringEntityLoc);

			HttpResponse responseLoc = client.execute(postLoc);
			HttpEntity httpEntityLoc = responseLoc.getEntity();

			String responseStringLoc = EntityUtils.toString(httpEntityLoc);

			Log.e("RESPONSE POST SMS_BOOK", responseStringLoc);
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
	}
}

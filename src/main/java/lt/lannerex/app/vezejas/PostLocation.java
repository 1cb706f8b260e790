/*
 * Sends a single driver position to the server as JSON and keeps the "status" string from the
 * reply. The position comes from Config when both of its coordinates are nonzero, otherwise from
 * GetLocation. The auth token is read from shared preferences once, at construction. PostData
 * blocks on the network, so callers run it off the main thread. They learn the outcome only
 * through returnStatus.
 */
package lt.lannerex.app.vezejas;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import lt.lannerex.app.R;
import lt.lannerex.app.util.Config;
import lt.lannerex.app.util.GetLocation;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PostLocation {

    private double latitude = 0;
    private double longitude = 0;
    private ObjDriver objDriver;
    private Context activity;
    private String statusLoc;
    private String authToken;

    public PostLocation(ObjDriver objDriver, Context activity)
    {
        this.objDriver = objDriver;
        this.activity = activity;

        // If no token is stored this is null, and JSONObject.put with a null value removes the
        // name, so the body carries no authToken.
        authToken = activity.getSharedPreferences(activity.getString(R.string.get_prefs),Context.MODE_PRIVATE).getString("authToken",null);
    }

    public void PostData() {

        // Both coordinates must be nonzero, so a fix lying exactly on the equator or the prime
        // meridian is treated as having no fix.
        if(Config.latitude != 0 && Config.longitude != 0)
        {
            latitude = Config.latitude;
            longitude = Config.longitude;
        }else {

            GetLocation get = new GetLocation();
            get.getLocation(activity);
            latitude = get.lat();
            longitude = get.lng();
        }


        HttpClient client = new DefaultHttpClient();
        HttpPost postLoc = new HttpPost(Config.URL_UPDATE_DRIVER_LOCATION);
        postLoc.setHeader("Content-Type", "application/json");

        JSONObject jLoc = new JSONObject();
        try {
            jLoc.put("uniqId", objDriver.getUniqId());
            jLoc.put("latitude", latitude);
            jLoc.put("longitude", longitude);

            Log.e("LOCATION", "LOCATION URL" + Config.URL_UPDATE_DRIVER_LOCATION);
            Log.e("LOCATION", "LOCATION POST" + jLoc.toString());

            // added after logging so the token is not written to the log
            jLoc.put("authToken", authToken);

            StringEntity stringEntityLoc = new StringEntity(jLoc.toString(), HTTP.UTF_8);
            postLoc.setEntity(stringEntityLoc);

            HttpResponse responseLoc = client.execute(postLoc);
            HttpEntity httpEntityLoc = responseLoc.getEntity();
            String responseStringLoc = EntityUtils.toString(httpEntityLoc);

            Log.e("LOCATION", "LOCATION RESPONSE" + responseStringLoc);

            // A reply that is not a JSON object throws JSONException here, and statusLoc stays
            // null.
            JSONObject jsonObjectLoc = new JSONObject(responseStringLoc);

            // getString throws if "status" is absent, which also leaves statusLoc null.
            statusLoc = jsonObjectLoc.getString("status");


        } catch (JSONException e) {
            // Each failure is printed and swallowed, so PostData never throws one of these checked
            // exceptions to its caller.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Null until a PostData call has read a status from the reply.
     */
    public String returnStatus()
    {
        return statusLoc;
    }



}

/*
 * Sends a keep-alive for the driver as a JSON body holding the uniqId and the auth token, and
 * keeps the "status" string from the reply. The token is read from shared preferences once, at
 * construction. PostData blocks on the network and is run from an AsyncTask by LocalService's ping
 * loop.
 */
package lt.lannerex.app.vezejas;

import android.content.Context;
import android.util.Log;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PostPing {

    private ObjDriver objDriver;
    private Context activity;
    private String status;
    private String authToken;

    public PostPing(ObjDriver objDriver, Context activity)
    {
        this.objDriver = objDriver;
        this.activity = activity;

        // A missing token gives null here, and JSONObject.put with null then leaves authToken out
        // of the body.
        authToken = activity.getSharedPreferences(activity.getString(R.string.get_prefs),Context.MODE_PRIVATE).getString("authToken",null);
    }

    public void PostData() {



        HttpClient client = new DefaultHttpClient();
        HttpPost postLoc = new HttpPost(Config.URL_POST_PING);
        postLoc.setHeader("Content-Type", "application/json");

        JSONObject jLoc = new JSONObject();
        try {
            // objDriver must be non-null here; a null driver throws NullPointerException, which
            // none of the catch blocks below handle.
            jLoc.put("uniqId", objDriver.getUniqId());

            Log.e("PING", "PING URL" + Config.URL_POST_PING);
            Log.e("PING", "PING POST" + jLoc.toString());

            // added after logging so the token is not written to the log
            jLoc.put("authToken", authToken);

            StringEntity stringEntityLoc = new StringEntity(jLoc.toString(), HTTP.UTF_8);
            postLoc.setEntity(stringEntityLoc);

            HttpResponse responseLoc = client.execute(postLoc);
            HttpEntity httpEntityLoc = responseLoc.getEntity();
            String responseStringLoc = EntityUtils.toString(httpEntityLoc);

            Log.e("PING", "RESPONSE POST PING" + responseStringLoc);

            // A reply that is not JSON, or one without "status", throws JSONException, which
            // leaves status null.
            JSONObject jsonObjectLoc = new JSONObject(responseStringLoc);

            status = jsonObjectLoc.getString("status");


        } catch (JSONException e) {
            // Failures are printed and swallowed, so the caller sees them only as a null
            // returnStatus.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public String returnStatus()
    {
        return status;
    }



}

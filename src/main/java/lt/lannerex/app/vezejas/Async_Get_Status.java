/*
 * Asks the server for a driver's current status. It posts the driver's uniqId as JSON and parses
 * two fields from the reply. PostData does the whole round trip on the calling thread and keeps
 * the results in fields, so returnStatus and returnUserStatus mean something only after it
 * returns. Every failure is printed and swallowed, which leaves the defaults in place.
 */
package lt.lannerex.app.vezejas;

import android.content.Context;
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

public class Async_Get_Status {
	
	private ObjDriver objDriver;
    private Context activity;
    /**
     * Returned as is when the request, the reply parse or a key lookup fails, because no failure
     * is reported in any other way.
     */
    private String status = "fail";
    /**
     * Starts false, as Java boolean fields do, and keeps that value on any failure.
     */
    private boolean userStatus;
    
    public Async_Get_Status(ObjDriver obj, Context context) {
        objDriver = obj;
        activity = context;
    }
    
    
    public void PostData() {
        HttpClient client = new DefaultHttpClient();
        HttpPost postLoc = new HttpPost(Config.URL_GET_STATUS);
        postLoc.setHeader("Content-Type", "application/json");
        JSONObject jLoc = new JSONObject();
        
        try {
            jLoc.put("uniqId", objDriver.getUniqId());
            
            Log.e("PING URL", Config.URL_GET_STATUS);
            Log.e("PING POST", jLoc.toString());
            StringEntity stringEntityLoc = new StringEntity(jLoc.toString(), "UTF-8");
            postLoc.setEntity(stringEntityLoc);
            HttpResponse responseLoc = client.execute(postLoc);
            HttpEntity httpEntityLoc = responseLoc.getEntity();
            String responseStringLoc = EntityUtils.toString(httpEntityLoc);
            Log.e("RESPONSE POST PING", responseStringLoc);
            JSONObject jsonResponseLoc = new JSONObject(responseStringLoc);
            // userStatus is read before status is set. If "userStatus" is missing, status stays
            // "fail".
            userStatus = jsonResponseLoc.getBoolean("userStatus");
            status = jsonResponseLoc.getString("status");
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sits after the try so the client's connections are released after a success and after
        // each handled exception alike.
        client.getConnectionManager().shutdown();
    }
    
    public boolean returnUserStatus() {
        return userStatus;
    }   
    
    public String returnStatus() {
        return status;
    }
}

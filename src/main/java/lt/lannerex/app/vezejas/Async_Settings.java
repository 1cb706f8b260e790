/*
 * Fetches app-wide settings with a GET request and copies each value from the JSON reply into
 * static Config fields, where other code reads them. getSettings runs on the calling thread and
 * swallows every failure after printing it.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Async_Settings {

    private String status;
    
    public void getSettings() {

        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(Config.URL_GET_SETTINGS);
        
        get.setHeader("Content-Type", "application/json");

        try {
            // On a failed request or an unparseable reply, nothing in Config changes.
            HttpResponse response = client.execute(get);
            HttpEntity http = response.getEntity();
            String responseString = EntityUtils.toString(http);
            Log.e("RESPONSE GET SETTINGS", responseString);
            JSONObject jsonResponse = new JSONObject(responseString);
            // Each value is stored as soon as its key is read, so a missing or mistyped key stops
            // the copy partway. For example, if smsPhone were absent, the first three settings
            // would be new and all later ones would keep their previous values.
            Config.OPENINGS_ALLOWED = jsonResponse.getInt("openingsAllowed");
            Config.OPENINGS_INTERVAL = jsonResponse.getInt("openingsInterval");
            Config.SMS_BODY = jsonResponse.getString("smsBody");
            Config.SMS_PHONE = jsonResponse.getString("smsPhone");
            Config.LOCATION_UPDATE_INTERVAL = jsonResponse.getInt("locationUpdateInterval");
            Config.ACTIVE_DRIVER_PING = jsonResponse.getInt("activeDriverPing");
            Config.TRANSACTION_STATUS_INTERVAL = jsonResponse.getInt("transactionStatusInterval");
            // The reply key is spelled isPayd, and its value is kept as a string, not parsed to a
            // boolean.
            Config.IS_PAID = jsonResponse.getString("isPayd");
            Config.SMS_DESCRIPTION = jsonResponse.getString("smsDescription");
            Config.PAYMENT_TEXT = jsonResponse.getString("paymentTxt");
            Config.PAID_INFO = jsonResponse.getString("paidInfo");
            Config.FREE_INFO = jsonResponse.getString("freeInfo");
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) { 
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public String returnStatus() {
        return status;
    }
}

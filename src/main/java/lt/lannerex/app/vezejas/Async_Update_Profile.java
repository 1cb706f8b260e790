/*
 * Sends an edit of a driver's profile to the server. The auth token saved at registration, the
 * uniqId and the profile fields of an ObjDriver go out as one JSON body, and only status is read
 * back. The token is read from private preferences when the object is built, while PostData does
 * the request on the calling thread. Failures are printed and swallowed, leaving status null.
 */
package lt.lannerex.app.vezejas;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.ByteArrayOutputStream;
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

public class Async_Update_Profile {

    private ObjDriver objDriver;
    private SharedPreferences prefs;
    private SherlockFragmentActivity activity;
    private String status;
    /**
     * Null when no registration reply has stored a token; a token saved after this object is built
     * is not seen by it.
     */
    private String authToken;

    public Async_Update_Profile(ObjDriver obj, SherlockFragmentActivity activity) {
        objDriver = obj;
        this.activity = activity;

        authToken = activity.getSharedPreferences(activity.getString(R.string.get_prefs), Context.MODE_PRIVATE)
                .getString("authToken", null);
    }


    /**
     * Builds every field afresh from objDriver on each call, so the full profile is sent, not just
     * the changed values.
     */
    public void PostData() {

        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Config.URL_PROFILE_UPDATE_DELETE);
        post.setHeader("Content-Type", "application/json");
        JSONObject ju = new JSONObject();
        try {

            // A null token, like a null car or facebookID below, leaves its key out of the body,
            // because put with a null value removes the mapping rather than writing JSON null.
            ju.put("authToken", authToken);
            ju.put("uniqId", objDriver.getUniqId());
            ju.put("requestType", "edit");
            ju.put("useFbReg", objDriver.getUseFbReg());
            ju.put("phone", objDriver.getPhone());
            ju.put("name", objDriver.getName());
            ju.put("car", objDriver.getCar());
            ju.put("facebookID", objDriver.getFacebookId());
            // Unlike car and facebookID, these optional fields are always present in the body, as
            // JSON null when unset.
            if (objDriver.getFbImgUrl() != null) {
                ju.put("FbImgUrl", objDriver.getFbImgUrl());
            } else {
                ju.put("FbImgUrl", JSONObject.NULL);
            }
            ju.put("isTaxi", objDriver.getIsTaksi());
            ju.put("code", objDriver.getPhoneCode());

            if (objDriver.getPassword() != null) {
                ju.put("simpleRegPassword", objDriver.getPassword());
            } else {
                ju.put("simpleRegPassword", JSONObject.NULL);
            }
            if (objDriver.getEmail() != null) {
                ju.put("email", objDriver.getEmail());
            } else {
                ju.put("email", JSONObject.NULL);
            }
            if(objDriver.getCustImage()!=null) {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // Same encoding as registration, so the server receives the image in one format
                // from both paths.
                objDriver.getCustImage().compress(Bitmap.CompressFormat.JPEG, 90, bao);
                String encodedImage = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
                ju.put("custImage", encodedImage);
            }else{
                ju.put("custImage", JSONObject.NULL);
            }

            Log.e("REGISTRATION URL", Config.URL_PROFILE_UPDATE_DELETE);
            StringEntity stringEntity = new StringEntity(ju.toString(), "UTF-8");
            post.setEntity(stringEntity);
            HttpResponse response = client.execute(post);
            HttpEntity httpEntity = response.getEntity();
            String responseString = EntityUtils.toString(httpEntity);
            Log.e("RESPONSE POST REG", responseString);
            // Only status is taken from the reply; a non-JSON body or a missing key leaves it
            // null.
            JSONObject jsonResponse = new JSONObject(responseString);
            status = jsonResponse.getString("status");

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

    public String returnStatus(){
        return status;
    }
}

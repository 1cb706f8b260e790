/*
 * Registers a driver by turning an ObjDriver into a JSON body, posting it to the registration URL
 * and reading the server's reply. PostData runs on the calling thread and keeps status and uniqId
 * in fields for the getters. If the reply carries an authToken, it is saved to the app's private
 * preferences, where the profile update reads it. Optional driver fields are sent as explicit JSON
 * nulls so that each key appears in the body. Failures are printed and swallowed, so callers see
 * null results rather than an exception.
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

public class Async_Post_Reg_Form {

    SherlockFragmentActivity activity;
    private ObjDriver reg;
    /**
     * Both stay null unless the reply parses. Status is read first, so a reply that lacks uniqId
     * leaves status set, uniqId null and the token unsaved.
     */
    private String status;
    private String uniqId;

    public Async_Post_Reg_Form(ObjDriver obj, SherlockFragmentActivity activity) {
        reg = obj;
        this.activity = activity;
    }

    public void PostData() {

        // The preferences are opened up front so the auth token from the
        // reply can be stored.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.get_prefs), Context.MODE_PRIVATE);
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Config.URL_POST_REGISTRATION);
        post.setHeader("Content-Type", "application/json");
        JSONObject jReg = new JSONObject();

        try {
            jReg.put("useFbReg", reg.getUseFbReg());
            jReg.put("phone",reg.getPhone());
            jReg.put("name",reg.getName());
            // JSONObject.NULL is needed because put with a Java null removes the key instead of
            // writing null; phone and name above get no such guard.
            if(reg.getCar()!=null){
                jReg.put("car",reg.getCar());
            }else{
                jReg.put("car", JSONObject.NULL);
            }
            jReg.put("isTaxi", reg.getIsTaksi());
            jReg.put("code", reg.getPhoneCode());
            if(reg.getPassword()!=null){
                jReg.put("simpleRegPassword", reg.getPassword());
            }else{
                jReg.put("simpleRegPassword", JSONObject.NULL);
            }
            if(reg.getEmail()!=null){
                jReg.put("email", reg.getEmail());
            }else{
                jReg.put("email", JSONObject.NULL);
            }
            if(reg.getCustImage()!=null) {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // JPEG at quality 90. Base64 DEFAULT wraps lines with newlines
                // inside the encoded string.
                reg.getCustImage().compress(Bitmap.CompressFormat.JPEG, 90, bao);
                String encodedImage = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
                jReg.put("custImage", encodedImage);
            }else{
                jReg.put("custImage", JSONObject.NULL);
            }
            if(reg.getFbImgUrl()!=null){
                jReg.put("FbImgUrl", reg.getFbImgUrl());
            }else{
                jReg.put("FbImgUrl", JSONObject.NULL);
            }
            if(reg.getFacebookId()!=null){
                jReg.put("facebookID", reg.getFacebookId());
            }else{
                jReg.put("facebookID", JSONObject.NULL);
            }
            Log.e("REGISTRATION URL", Config.URL_POST_REGISTRATION);
            StringEntity stringEntity = new StringEntity(jReg.toString(), "UTF-8");
            post.setEntity(stringEntity);
            HttpResponse response = client.execute(post);
            HttpEntity httpEntity = response.getEntity();
            String responseString = EntityUtils.toString(httpEntity);
            // A reply that is not a JSON object throws here, before either result is set.
            JSONObject jsonResponse = new JSONObject(responseString);
            status = jsonResponse.getString("status");
            uniqId = jsonResponse.getString("uniqId");

            // commit writes synchronously, and a reply without authToken leaves any token stored
            // earlier in place.
            if(jsonResponse.has("authToken"))
                prefs.edit().putString("authToken", jsonResponse.getString("authToken")).commit();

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
    /**
     * Null until PostData has read a status from a successful reply.
     */
    public String getStatus() {
        return status;
    }

    public String getUniqId() {
        return uniqId;
    }
}

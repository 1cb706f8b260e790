/*
 * Loads one driver's full details from the server and publishes them as MainActivity.objDriver.
 * getDetails picks a position, either cached in Config or freshly looked up, and posts it with the
 * driver's uniqId. It then maps the JSON reply field by field into a new ObjDriver, adding the
 * regId read from preferences in the constructor. For drivers registered through Facebook with no
 * usable custom image, it then asks the Facebook Graph API for the picture address, downloads the
 * picture and scales it onto the already published driver. Everything runs on the calling thread,
 * and failures are printed and swallowed.
 */
package lt.lannerex.app.vezejas;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;
import lt.lannerex.app.util.Config;
import lt.lannerex.app.util.GetLocation;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDriverDetailsNoAsync {

    private ObjDriver objDriver;
    private SherlockFragmentActivity activity;
    String status = "";
    private String regId;
    private String uniqId;
    private SharedPreferences prefs;

    public GetDriverDetailsNoAsync(String id, SherlockFragmentActivity activity) {
        uniqId = id;
        this.activity = activity;
        prefs = activity.getSharedPreferences(activity.getString(R.string.get_prefs), Context.MODE_PRIVATE);
        // Falls back to the literal noValue when no registration id is stored, and that value is
        // set on the driver unchanged.
        regId = prefs.getString("regId", "noValue");
    }

    public void getDetails() {

        // Use the cached location if known, otherwise ask for a fresh one
        double latitude, longitude;
        // A zero in either coordinate counts as unknown, so a cached latitude of 54.7 with
        // longitude 0 still triggers a fresh lookup.
        if (Config.latitude != 0 && Config.longitude != 0) {
            latitude = Config.latitude;
            longitude = Config.longitude;
        } else {
            GetLocation get = new GetLocation();
            get.getLocation(activity);
            latitude = get.lat();
            // Whatever lat and lng return is sent, with no further check for zero.
            longitude = get.lng();
        }
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Config.URL_GET_DRIVER_DETAILS);
        post.setHeader("Content-Type", "application/json");
        try {
            JSONObject jId = new JSONObject();
            // The body holds only the id and the position; every driver field, uniqId included, is
            // taken from the reply.
            jId.put("uniqId", uniqId);
            jId.put("latitude", latitude);
            jId.put("longitude", longitude);
            Log.e("POST DRIVER DETAILS", jId.toString());
            StringEntity stringEntity = new StringEntity(jId.toString(), "UTF-8");
            post.setEntity(stringEntity);
            HttpResponse response = client.execute(post);
            HttpEntity httpEntity = response.getEntity();
            String responseString = EntityUtils.toString(httpEntity);
            Log.e("RESPONSE GET DRIVER DETAILS", responseString);
            // Created only after a response arrives, and published only once every field below is
            // read. If the request or the reply fails, no driver is published.
            objDriver = new ObjDriver();
            JSONObject jResp = new JSONObject(responseString);
            objDriver.setRegId(regId);
            objDriver.setUniqId(jResp.getString("uniqId"));
            objDriver.setName(jResp.getString("name"));
            objDriver.setCar(jResp.getString("car"));
            objDriver.setEmail(jResp.getString("email"));
            objDriver.setPhone(jResp.getString("phone"));
            Log.e("TAGS", jResp.getString("phone") + " phone");
            objDriver.setPhoneCode(jResp.getString("code"));
            objDriver.setRating(jResp.getString("rating"));
            objDriver.setSeats(jResp.getString("seats"));
            objDriver.setFbImgUrl(jResp.getString("fbImgUrl"));
            objDriver.setUseFbReg(jResp.getBoolean("useFbReg"));
            String imgString = jResp.getString("custImage");
            objDriver.setFacebookId(jResp.getString("facebookID"));
            // An empty custImage string decodes to a zero-length array, which BitmapFactory cannot
            // turn into a bitmap. custImage then becomes null, and the Facebook branch below may
            // run.
            byte[] bArray = Base64.decode(imgString, Base64.DEFAULT);
            if (bArray != null) {
                objDriver.setCustImage(BitmapFactory.decodeByteArray(bArray, 0, bArray.length));
            }

            objDriver.setStatusDetails(jResp.getInt("statusDetails"));
            // isNull is true for a missing key and for JSON null alike, so these four optional
            // fields become empty strings instead of throwing or holding the text null.
            if (jResp.isNull("destination")) {
                objDriver.setDestinationTo("");
            } else {
                objDriver.setDestinationTo(jResp.getString("destination"));
            }
            if (jResp.isNull("optFromCityDirection")) {
                objDriver.setDestinationFrom("");
            } else {
                objDriver.setDestinationFrom(jResp.getString("optFromCityDirection"));
            }
            if (jResp.isNull("price")) {
                objDriver.setPrice("");
            } else {
                objDriver.setPrice(jResp.getString("price"));
            }
            if (jResp.isNull("time")) {
                objDriver.setTime("");
            } else {
                objDriver.setTime(jResp.getString("time"));
            }
            // Unlike the four fields above, these three are required, and a missing key throws
            // JSONException.
            objDriver.setDistance(jResp.getString("distance"));
            objDriver.setIsTaksi(jResp.getBoolean("isTaxi"));
            objDriver.setStatus(jResp.getBoolean("driverStatus"));
            // The picture below is only added to the published driver; without it the driver
            // still loads.
            MainActivity.objDriver = objDriver;
            // The Graph lookup runs only for Facebook-registered drivers whose custom image is
            // null, either because none came or because it failed to decode.
            if(objDriver.getUseFbReg()){
                if(objDriver.getCustImage()==null){
                    // With redirect=false, the Graph endpoint answers with JSON describing the
                    // picture instead of the image bytes, which is why the reply is parsed for
                    // data.url before downloading.
                    String uri = "http://graph.facebook.com/" + objDriver.getFacebookId() + "/picture?type=large&redirect=false";
                    HttpGet pictureRequest = new HttpGet(uri);
                    // Reuses the same client as the details request, and a failure here is caught
                    // by the outer IOException handler.
                    responseString = EntityUtils.toString(client.execute(pictureRequest).getEntity());
                    Log.e("TAGAS", "RESPONSE STRING: " + responseString);
                    JSONObject pictureJson, data;
                    String pictureUrl = null;
                    // JSON errors are caught here, so pictureUrl stays null when the reply lacks
                    // data.url, and the picture is skipped.
                    try {

                        pictureJson = new JSONObject(responseString);
                        // data is read as a string and parsed again, which works because getString
                        // on a nested object returns its JSON text.
                        data = new JSONObject(pictureJson.getString("data"));
                        pictureUrl = data.getString("url");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (pictureUrl != null) {
                        URL pictureAddress = new URL(pictureUrl);
                        Log.e("URL", pictureUrl);
                        ByteArrayOutputStream bao;
                        bao = new ByteArrayOutputStream();
                        InputStream in = pictureAddress.openConnection().getInputStream();
                        objDriver.setFacebookImg(BitmapFactory.decodeStream(in));
                        in.close();
                        // Forced to 512x512 whatever the source aspect ratio, without filtering. An
                        // undecodable picture is null and is left out.
                        if (objDriver.getFacebookImg() != null) {
                            objDriver.setFacebookImg(Bitmap.createScaledBitmap(objDriver.getFacebookImg(), 512, 512, false));
                            objDriver.getFacebookImg().compress(Bitmap.CompressFormat.JPEG, 90, bao);
                        }
                    }
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

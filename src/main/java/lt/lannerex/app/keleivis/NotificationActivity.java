/*
 * Shows a driver's avatar, name and car from a serialized ObjPass, and lets the passenger rate
 * that driver with one to five stars or leave without rating. A tap on an unselected star lights
 * stars up to that one and calls sendRating. sendRating stores the value, starts the SendRating
 * post of uniqId and rating, and stops ServiceLocalPush together with its pending handler message.
 * The activity finishes once the post completes, whatever the outcome; the later button finishes
 * after a short pause.
 */
package lt.lannerex.app.keleivis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import lt.lannerex.app.R;
import lt.lannerex.app.util.AppStatus;
import lt.lannerex.app.util.Config;
import lt.lannerex.app.util.Round;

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

public class NotificationActivity extends SherlockActivity implements View.OnClickListener{
	
	private Bitmap bAvatar;
	/**
	 * The application context, used for the online check in sendRating.
	 */
	private Context con;
	private ObjPass objDriver;

	Button bVertintiVeliau;
	TextView tvName, tvCar;
	ImageView ivAvatar, starNot1, starNot2,  starNot3, starNot4,  starNot5,
	star1, star2,  star3,  star4,  star5;
	/**
	 * Set by sendRating before SendRating starts and read in its doInBackground; it is 0 until a
	 * star is tapped.
	 */
	private int rate = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setSupportProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.vertinti_vezeja);
		
		con = getApplicationContext();
		// The ObjPass passed in the intent under the key "objectDriver".
		objDriver = (ObjPass) getIntent().getSerializableExtra("objectDriver");

		bVertintiVeliau = (Button)findViewById(R.id.bVertintiVeliau);
		tvName = (TextView)findViewById(R.id.tvName);
		tvCar = (TextView)findViewById(R.id.tvCar);
		ivAvatar = (ImageView)findViewById(R.id.ivAvatar);
		starNot1 = (ImageView)findViewById(R.id.starNotSelected1);
		starNot2 = (ImageView)findViewById(R.id.starNotSelected2);
		starNot3 = (ImageView)findViewById(R.id.starNotSelected3);
		starNot4 = (ImageView)findViewById(R.id.starNotSelected4);
		starNot5 = (ImageView)findViewById(R.id.starNotSelected5);
		star1 = (ImageView)findViewById(R.id.starSelected1);
		star2 = (ImageView)findViewById(R.id.starSelected2);
		star3 = (ImageView)findViewById(R.id.starSelected3);
		star4 = (ImageView)findViewById(R.id.starSelected4);
		star5 = (ImageView)findViewById(R.id.starSelected5);

		Bitmap b;
		// The custom image takes priority and is scaled to 512x512 without filtering before Round
		// processes it. The Facebook image is shown as decoded. With neither image, the layout's
		// own image stays.
		if (objDriver.getCustImage() != null) {
			b = BitmapFactory
					.decodeByteArray(objDriver.getCustImage(), 0,
							objDriver.getCustImage().length);
			b = Bitmap.createScaledBitmap(b, 512, 512,
					false);
			b = Round.getRoundedCornerBitmap(b, 1500);

			ivAvatar.setImageBitmap(b);
		} else if (objDriver.getFacebookImg() != null) {
			b = BitmapFactory.decodeByteArray(
					objDriver.getFacebookImg(), 0,
					objDriver.getFacebookImg().length);
			ivAvatar.setImageBitmap(b);
		}
		tvName.setText(objDriver.getName());
		tvCar.setText(objDriver.getCar());
		if (bAvatar != null)
			ivAvatar.setImageBitmap(bAvatar);
		

		Clicks();
	}

	
	private void Clicks() {
		// stars selection
		starNot5.setOnClickListener(this);
		starNot4.setOnClickListener(this);
		starNot3.setOnClickListener(this);
		starNot2.setOnClickListener(this);
		starNot1.setOnClickListener(this);

		bVertintiVeliau.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Sleeps 350 ms on the UI thread before closing.
					Thread.sleep(350);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finish();
			}
		});

	}
	
	// stars onclick()
		@Override
		public void onClick(View v) {
			// Tapping star n shows star1 to starn, hides the rest and sends n; for example, the
			// third star shows three stars and sends 3. Each tap starts its own SendRating.
			switch (v.getId()) {
			case R.id.starNotSelected1:
				star1.setVisibility(View.VISIBLE);
				star2.setVisibility(View.INVISIBLE);
				star3.setVisibility(View.INVISIBLE);
				star4.setVisibility(View.INVISIBLE);
				star5.setVisibility(View.INVISIBLE);
				sendRating(1);
				break;
			case R.id.starNotSelected2:
				star1.setVisibility(View.VISIBLE);
				star2.setVisibility(View.VISIBLE);
				star3.setVisibility(View.INVISIBLE);
				star4.setVisibility(View.INVISIBLE);
				star5.setVisibility(View.INVISIBLE);
				sendRating(2);
				break;
			case R.id.starNotSelected3:
				star1.setVisibility(View.VISIBLE);
				star2.setVisibility(View.VISIBLE);
				star3.setVisibility(View.VISIBLE);
				star4.setVisibility(View.INVISIBLE);
				star5.setVisibility(View.INVISIBLE);
				sendRating(3);
				break;
			case R.id.starNotSelected4:
				star1.setVisibility(View.VISIBLE);
				star2.setVisibility(View.VISIBLE);
				star3.setVisibility(View.VISIBLE);
				star4.setVisibility(View.VISIBLE);
				star5.setVisibility(View.INVISIBLE);
				sendRating(4);
				break;
			case R.id.starNotSelected5:
				star1.setVisibility(View.VISIBLE);
				star2.setVisibility(View.VISIBLE);
				star3.setVisibility(View.VISIBLE);
				star4.setVisibility(View.VISIBLE);
				star5.setVisibility(View.VISIBLE);
				sendRating(5);
				break;
			}

		}
		
		private void sendRating(int stars) {
			// The spinner stays on until the activity finishes in SendRating.onPostExecute.
			setSupportProgressBarIndeterminateVisibility(true);
			rate = stars;

			if (new AppStatus().isOnline(con)) {}

			// The request is started whatever the result of the online check above.
			SendRating send = new SendRating();
			send.execute();

			stopService(new Intent(NotificationActivity.this, ServiceLocalPush.class));
			// No handler when the process was started anew from the notification.
			if (ServiceLocalPush.h != null) {
				ServiceLocalPush.h.removeMessages(0);
			}
			// Cleared together with the service stop so ServiceLocalPush's own state reflects that
			// it is not running.
			ServiceLocalPush.running = false;

		}
		
		public class SendRating extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				// Creating HTTP client
				HttpClient httpClient = new DefaultHttpClient();
				// Creating HTTP Post
				HttpPost httpPost = new HttpPost(
						Config.URL_RATE_DRIVER);
						
				httpPost.setHeader("Content-Type", "application/json");
				JSONObject j = new JSONObject();
				try {
					j.put("uniqId", (objDriver.getUniqId()));
					// The body looks like {"uniqId": "...", "rated": 3}.
					j.put("rated", (rate));
					

					Log.e("REGISTRATION URL", Config.URL_RATE_DRIVER);
					Log.e("REGISTRATION POST", j.toString());
					StringEntity stringEntity = new StringEntity(j.toString(), "UTF-8");
					httpPost.setEntity(stringEntity);

					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();

					// The response is only logged; its content does not change what happens next.
					String responseString = EntityUtils.toString(entity);
					Log.e("RESPONSE POST REG", responseString);

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Every exception is caught in doInBackground, so the activity closes whether or
				// not the rating reached the server.
				finish();
				super.onPostExecute(result);
			}

		} // END SendRating

	
}

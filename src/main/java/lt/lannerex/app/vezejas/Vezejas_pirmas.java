/*
 * Runs the driver's main screen. It fills a profile card from the shared MainActivity.objDriver
 * and offers an active/inactive switch, links to direction and profile editing, and a logout menu.
 * When the view is created it loads the saved status from the server through getStatus if online,
 * and otherwise replaces itself with Keleivis_Vezejas. A switch tap changes objDriver first, then
 * AsyncSaugoti posts the status and, only when active, the location. The switchPressed flag blocks
 * further taps until a task's onPostExecute clears it, and that onPostExecute updates the views on
 * the UI thread.
 */
package lt.lannerex.app.vezejas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import lt.lannerex.app.Keleivis_Vezejas;
import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;
import lt.lannerex.app.util.AppStatus;
import lt.lannerex.app.util.Config;
import lt.lannerex.app.util.Round;

public class Vezejas_pirmas extends SherlockFragment {
	private SharedPreferences prefs;
	private TextView tvKryptis, tvName, tvPhone, tvCar, tvAktyvus;
	private Button ivEditProfile;
	private RelativeLayout rlKryptis;
	/**
	 * Holds the same driver object as MainActivity.objDriver at view creation; it keeps that
	 * reference even after logout sets the shared field to null.
	 */
	private ObjDriver objDriver;
	private ImageView ivSwitchOn, ivSwitchOff, ivAvatar;
	private SherlockFragmentActivity activity;
	private TextView tvInformacija;
	/**
	 * Set while a switch tap or status load is in progress so repeated taps are ignored; only the
	 * onPostExecute of AsyncSaugoti or getStatus resets it to false.
	 */
	private boolean switchPressed = false;
	
	@Override
	 public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
				// attachToRoot is false because the fragment manager adds the returned view to the
				// container itself.
				return inflater.inflate(R.layout.vezejas_pirmas, container, false);
	 }
	    
	@Override
	 public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		activity = getSherlockActivity();
		// The spinner stays visible until getStatus or AsyncSaugoti hides it in onPostExecute.
		activity.setSupportProgressBarIndeterminateVisibility(true);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).setInfoEnabled(true);
		((MainActivity) activity).setInfoScroll(5);
		((MainActivity) getActivity()).setActionBarImage(activity.getResources().getDrawable(R.drawable.lannerex));
		
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs), Context.MODE_PRIVATE);
		// These two values are read back when Home is pressed in onOptionsItemSelected and passed
		// to MainActivity.Back; the vez key falls back to 0 there if missing.
		prefs.edit().putInt(getString(R.string.navigation_kel), 0).commit();
		prefs.edit().putInt(getString(R.string.navigation_vez), 1).commit();
		
		objDriver = MainActivity.objDriver;	
		
		rlKryptis = (RelativeLayout) getView().findViewById(R.id.rlKryptis);
		tvName = (TextView) getView().findViewById(R.id.tvName);
		tvPhone = (TextView) getView().findViewById(R.id.tvPhone);
		tvCar = (TextView) getView().findViewById(R.id.tvCar);
		ivAvatar = (ImageView) getView().findViewById(R.id.ivAvatar);
		ivEditProfile = (Button) getView().findViewById(R.id.ivButtonRedaguoti);
		tvAktyvus = (TextView) getView().findViewById(R.id.tvAktyvus);
		tvInformacija = (TextView) getView().findViewById(R.id.tvVieta);
		tvKryptis = (TextView) getView().findViewById(R.id.tvKryptis);

		// A custom image takes priority over the Facebook one; if both are null the layout's
		// default avatar is kept.
		if(objDriver.getCustImage() != null) {
			ivAvatar.setImageBitmap(Round.getRoundedCornerBitmap(objDriver.getCustImage(), 1500));
		}
		else if(objDriver.getFacebookImg() != null) {
			ivAvatar.setImageBitmap(Round.getRoundedCornerBitmap(objDriver.getFacebookImg(), 1500));
		} 

		tvName.setText(objDriver.getName());
		// Country code and number are joined without a space, so code "1" and number "234" show as
		// "+1234".
		tvPhone.setText("+" + objDriver.getPhoneCode() + objDriver.getPhone());
		tvCar.setText(objDriver.getCar());
		
		ivEditProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Facebook-registered drivers get a separate edit screen; both branches replace
				// the current fragment with the same animations.
				if(objDriver.getUseFbReg()) {
					Vezejas_redaguoti_facebook_profili vez = new Vezejas_redaguoti_facebook_profili();
					activity.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
					.replace(R.id.fragment_container, vez).commit();
				}
				else {
					Vezejas_redaguoti_profili vez = new Vezejas_redaguoti_profili();
					activity.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
					.replace(R.id.fragment_container, vez).commit();
				}	
			}
		});
		
		ivSwitchOn = (ImageView) getView().findViewById(R.id.ivSwitchOn);
		// ivSwitchOn is the image shown while active, so tapping it turns the driver inactive. The
		// listener reads ivSwitchOff at click time, after it has been assigned further down.
		ivSwitchOn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!switchPressed) {
					switchPressed = true;
					ivSwitchOn.setVisibility(View.GONE);
					ivSwitchOff.setVisibility(View.VISIBLE);
					tvAktyvus.setText(getString(R.string.inactive));
					objDriver.setStatus(false);
					objDriver.setDestinationFrom("");
					objDriver.setDestinationTo("");
					objDriver.setTime("");
					objDriver.setPrice("");
					// Going inactive drops all trip details and falls back to plain city mode,
					// matching what getStatus does for an inactive reply.
					objDriver.setStatusDetails(Config.MIESTAS);
					tvKryptis.setText(getString(R.string.miestas));
					tvInformacija.setText("");
					objDriver.setSeats("");
					tvInformacija.setVisibility(View.GONE);
					// When offline nothing is posted and the screen is swapped for
					// Keleivis_Vezejas, so switchPressed is not reset on this fragment.
					if(new AppStatus().isOnline(activity)) {
						new AsyncSaugoti().execute();
					}
					else {
						Keleivis_Vezejas kel = new Keleivis_Vezejas();
						activity.getSupportFragmentManager().beginTransaction()
				    	.replace(R.id.fragment_container, kel).commit();
					}
					activity.setSupportProgressBarIndeterminateVisibility(true);
				}
			}
		});
		
		ivSwitchOff = (ImageView) getView().findViewById(R.id.ivSwitchOff);
		// Tapping the off image makes the driver active in city mode with empty trip details;
		// unlike going inactive, it leaves tvKryptis and tvInformacija unchanged.
		ivSwitchOff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!switchPressed) {
					switchPressed = true;
					ivSwitchOn.setVisibility(View.VISIBLE);
					ivSwitchOff.setVisibility(View.GONE);
					tvAktyvus.setText(getString(R.string.active));
					objDriver.setStatus(true);
					objDriver.setStatusDetails(Config.MIESTAS);
					objDriver.setDestinationFrom("");
					objDriver.setDestinationTo("");
					objDriver.setPrice("");
					objDriver.setTime("");
					objDriver.setSeats("");
					
					if(new AppStatus().isOnline(activity)) {
						// With status now true, AsyncSaugoti posts the location as well as the
						// status.
						new AsyncSaugoti().execute();
					}
					else {
						Keleivis_Vezejas kel = new Keleivis_Vezejas();
						activity.getSupportFragmentManager().beginTransaction()
				    	.replace(R.id.fragment_container, kel).commit();
					}
					activity.setSupportProgressBarIndeterminateVisibility(true);
				}
			}
		});
		
		rlKryptis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vezejas_kryptis vez = new Vezejas_kryptis();
					activity.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
					.replace(R.id.fragment_container, vez).commit();
			}
		});
			
		//Load active status and destination, if selected any before.
		if(new AppStatus().isOnline(activity)) {
			new getStatus().execute();
		}
		else {
			// Without a connection the status cannot be loaded, so the driver screen is replaced
			// by Keleivis_Vezejas.
			Keleivis_Vezejas kel = new Keleivis_Vezejas();
			activity.getSupportFragmentManager().beginTransaction()
	    	.replace(R.id.fragment_container, kel).commit();
		}
		
		// Fills the direction label from the cached mode right away, before getStatus returns; a
		// mode matching none of the three constants leaves the layout's text.
		if(objDriver.getStatusDetails() == Config.MIESTAS) {
			tvKryptis.setText(getString(R.string.miestas));
		}
		else if(objDriver.getStatusDetails() == Config.MIESTAS_SU_KRYPTIMI) {
			tvKryptis.setText(getString(R.string.mieste_su_kryptimi));
		}
		else if(objDriver.getStatusDetails() == Config.TARPMIESTINIS) {
			tvKryptis.setText(getString(R.string.tarpmiestinis));
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    // Needed for onCreateOptionsMenu to be called for this fragment.
	    setHasOptionsMenu(true);
	    super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater infl) {
		activity.getSupportMenuInflater().inflate(R.menu.main_logout, menu);
	    super.onCreateOptionsMenu(menu, infl);
	}
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	((MainActivity) getActivity()).Back(prefs.getInt(getString(R.string.navigation_kel), 0), prefs.getInt(getString(R.string.navigation_vez), 0));
	    	break;
		case R.id.action_logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(getString(R.string.really_logout))
		       .setNegativeButton("Atšaukti", null);
			// Confirming logout marks the driver inactive in city mode, posts that through
			// AsyncShutDown, and clears the login preferences without waiting for the post to
			// finish.
			builder.setPositiveButton("Taip", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
				    	objDriver.setStatus(false);
				    	objDriver.setDestinationFrom("");
						objDriver.setDestinationTo("");
						objDriver.setTime("");
						objDriver.setStatusDetails(Config.MIESTAS);
				    	AsyncShutDown shut = new AsyncShutDown();
				    	// The task runs in the background, while the fragment swap below happens
				    	// at once on the UI thread.
				    	shut.execute();
				    	prefs.edit().remove(getString(R.string.logged)).commit();
						prefs.edit().remove(getString(R.string.first_log)).commit();
						prefs.edit().remove(getString(R.string.remember_user)).commit();
						Keleivis_Vezejas k = new Keleivis_Vezejas();
					    activity.getSupportFragmentManager().beginTransaction()
					    .setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit, R.anim.enter, R.anim.exit)
					    .replace(R.id.fragment_container, k).commit(); 
		           }
	        });
			AlertDialog alert = builder.create();
			alert.show();
			break;
	    }
	    // Returns false for every item, including the ones handled above.
	    return false;
	}
	
	//Post current location info to server
	private class AsyncPostCoord extends AsyncTask<Void, Void, Void>{
        PostLocation update;
        
        @Override
		protected Void doInBackground(Void... params) {  
			// Posts the location of objDriver on a background thread; the task has no
			// onPostExecute, so its outcome does not reach the UI.
			update = new PostLocation(objDriver, activity);
			update.PostData();         
			return null;
        }
	}
	
	//Save driver status to server, and location if active
		private class AsyncSaugoti extends AsyncTask<Void, Void, Void>{
	        Async_Driver_Status stat;
	        PostLocation loc;

	        @Override
			protected Void doInBackground(Void... params) {  
	        	// The status is always posted first; the location follows only if the driver is
	        	// active after the tap.
	        	stat =  new Async_Driver_Status(objDriver, activity);
	            stat.PostData();
	            
	            if(objDriver.isStatus()) {
	            	loc = new PostLocation(objDriver, activity);
	            	loc.PostData();
	            }
	            
				return null;
	        }
	        
	        @Override
	        protected void onPostExecute(Void result) {
	        	// Runs for every outcome, so the spinner is hidden and the switches accept taps
	        	// again even when the rollback below applies.
	        	activity.setSupportProgressBarIndeterminateVisibility(false);
	        	switchPressed = false;
	        	
	            // Only an "error" reply, or a failed request, rolls the switch back. The visible image
	            // tells which way it was flipped, so turning off (ivSwitchOff shown) is undone to on
	            // with status true. Any other non-"ok" reply leaves the new state.
	            if (!stat.returnStatus().equals("ok")) {
	            	if (stat.returnStatus().equals("error")) {
						if(ivSwitchOff.isShown() == true) {
							ivSwitchOn.setVisibility(View.VISIBLE);
	    	    			ivSwitchOff.setVisibility(View.GONE);
	    	    			objDriver.setStatus(true);
						}
						
						else if(ivSwitchOn.isShown() == true) {
							ivSwitchOn.setVisibility(View.GONE);
	    	    			ivSwitchOff.setVisibility(View.VISIBLE);
	    	    			objDriver.setStatus(false);
						}
					}
	            }
	            super.onPostExecute(result);
	        }
	 }
		
	 //Unregister user from server 
	 public class AsyncShutDown extends AsyncTask<Void, Void, Void>{
	        @Override
	        protected Void doInBackground(Void... params)
	        {     
	        	 // Posts the status that logout set to inactive, then clears the shared driver,
	        	 // all off the UI thread.
	        	 Async_Driver_Status stat =  new Async_Driver_Status(objDriver, activity);
	             stat.PostData();
	       
	            	MainActivity.objDriver = null;
	            	return null;
	        }

	        @Override
	        protected void onPostExecute(Void result)
	        {
	        	super.onPostExecute(result);     
	        }
	 }	
	
	//Get status info from server
	private class getStatus extends AsyncTask<Void, Void, Void>{
        Async_Get_Status get;
        
        @Override
		protected Void doInBackground(Void... params) {  
        	// Set from the background thread so switch taps are ignored until onPostExecute clears
        	// it.
        	switchPressed = true;
			get =  new Async_Get_Status(objDriver, activity);
            get.PostData();
			return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
        	MainActivity.back = true;
        	// For a reply other than "ok" the views are left as they were, and only the spinner
        	// and switchPressed are reset at the end.
        	if (get.returnStatus().equals("ok")) {	        	        
	        	if(get.returnUserStatus() == true) {
	    			
	        		tvInformacija.setVisibility(View.VISIBLE);
	        		
	        		// Builds the info line from parts that are each added only when non-empty,
	        		// with ", " inserted only if text already exists. For example, from "A" to
	        		// "B", time "T", seats "3" and price "5" in intercity mode after the currency
	        		// cutoff give "A - B, T, vietos: 3, 5 Eur".
	        		if(!objDriver.getDestinationFrom().equals("") && !objDriver.getDestinationTo().equals("")) {
	        			tvInformacija.setText(objDriver.getDestinationFrom() + " - " + objDriver.getDestinationTo());
	        		}
	        		else if(!objDriver.getDestinationTo().equals("")) {
	        			tvInformacija.setText(objDriver.getDestinationTo());
	        		}
	            	
	            	if(tvInformacija.getText().toString().length() > 0 && !objDriver.getTime().equals("")) tvInformacija.setText(tvInformacija.getText().toString() + ", ");
	            	if(!objDriver.getTime().equals("")) tvInformacija.setText(tvInformacija.getText().toString() + objDriver.getTime());
	            	
	            	// A seat count of "0" is treated like an empty one and is not shown.
	            	if(tvInformacija.getText().toString().length() > 0 && !objDriver.getSeats().equals("") && !objDriver.getSeats().equals("0")) tvInformacija.setText(tvInformacija.getText().toString() + ", ");
	            	if(!objDriver.getSeats().equals("") && !objDriver.getSeats().equals("0")) tvInformacija.setText(tvInformacija.getText().toString() + "vietos: " + objDriver.getSeats());
	            	
	            	if(tvInformacija.getText().toString().length() > 0 && !objDriver.getPrice().equals("")) tvInformacija.setText(tvInformacija.getText().toString() + ", ");
	            	
	            	String valiuta;
		            // After Config.LITHUANIA_LITAS_TILL the unit is Eur, before it Lt. Intercity
		            // and city-with-direction modes show a plain price, and any other mode shows a
		            // per-km price.
		            if(Config.LITHUANIA_LITAS_TILL < System.currentTimeMillis()) {
		            	if(objDriver.getStatusDetails() == Config.TARPMIESTINIS || objDriver.getStatusDetails() == Config.MIESTAS_SU_KRYPTIMI) {
		            		valiuta = " Eur";
	            		}
	            		else {
	            			valiuta = " Eur/Km";
	            		}
	        		}
	        		else {	            		
	        			if(objDriver.getStatusDetails() == Config.TARPMIESTINIS || objDriver.getStatusDetails() == Config.MIESTAS_SU_KRYPTIMI) {
	        				valiuta = " Lt";
	            		}
	            		else {
	            			valiuta = " Lt/Km";
	            		}
		            }
		            
		            // valiuta is always assigned above, but it is only used when a price exists.
		            if(!objDriver.getPrice().equals("")) tvInformacija.setText(tvInformacija.getText().toString() + objDriver.getPrice() + valiuta);
		            ivSwitchOn.setVisibility(View.VISIBLE);
	    			ivSwitchOff.setVisibility(View.GONE);
	    			// The server's active flag is copied to the shared driver before coordinates
	    			// are posted; after a logout there is no shared driver.
	    			if(MainActivity.objDriver != null) MainActivity.objDriver.setStatus(get.returnUserStatus());
	    			// Coordinates are posted only for an active reply; an inactive reply stops the
	    			// passenger-search service instead.
	    			AsyncPostCoord post = new AsyncPostCoord();
	    			post.execute();
	    			// getString needs the fragment attached, so the label is updated only while
	    			// isAdded() is true.
	    			if(isAdded()) 
	    				tvAktyvus.setText(getString(R.string.active));
	    			objDriver.setStatus(true);
	    			activity.setSupportProgressBarIndeterminateVisibility(false);
	        	}
	        	else {
	        		if(MainActivity.objDriver != null) MainActivity.objDriver.setStatus(get.returnUserStatus());
	        		ivSwitchOn.setVisibility(View.GONE);
	    			ivSwitchOff.setVisibility(View.VISIBLE);
	    			// The same attachment check as above guards the label here, and again before
	    			// resetting the direction text.
	    			if(isAdded()) tvAktyvus.setText(getResources().getString(R.string.inactive));
	    			objDriver.setStatus(false);
	    			objDriver.setDestinationFrom("");
	    			objDriver.setDestinationTo("");
	    			objDriver.setTime("");
	    			objDriver.setSeats("");
	    			objDriver.setStatusDetails(Config.MIESTAS);
	    			if(isAdded()) {
		    			tvKryptis.setText(getString(R.string.miestas));
		    			tvInformacija.setText("");
	    			}
	    			activity.setSupportProgressBarIndeterminateVisibility(false);
	    			// Stops the passenger-search service only if it is running: it clears the
	    			// flag, removes pending messages of code 0 from its handler, and then stops
	    			// the service.
	    			if(ServiceIeskoKeleiviu.running) {
	    				ServiceIeskoKeleiviu.running = false;
						ServiceIeskoKeleiviu.h.removeMessages(0);
						activity.stopService(new Intent(activity, ServiceIeskoKeleiviu.class));
	    			}
	        	}
	        	// Hides the info line whenever no part was added. This includes an active driver
	        	// with no trip details, as well as the inactive case.
	        	if(tvInformacija.getText().toString().equals("")) {
	        		Log.e("TAGAS", "as esu cia");
	        		tvInformacija.setVisibility(View.GONE);
	        	}
        	}
        	// Runs whatever the reply was, re-enabling the switches that were blocked since
        	// doInBackground started.
        	activity.setSupportProgressBarIndeterminateVisibility(false);
        	switchPressed = false;
        	super.onPostExecute(result);
        }
	}		
}

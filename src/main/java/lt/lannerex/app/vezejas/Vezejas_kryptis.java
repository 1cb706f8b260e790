/*
 * A driver uses this form to choose one of three trip modes, enter price, seats, destination and
 * departure time, and save them. onViewCreated binds the views, fills them from the shared
 * MainActivity.objDriver according to its status details, and wires the listeners. Tapping a mode
 * tab sets pasirinkimas and calls showViews, which shows or hides the direction and time fields
 * and swaps the price labels. On save the handler checks connectivity and required fields, then
 * AsyncSaugoti copies the fields into objDriver, posts status and location, and navigates back on
 * "ok". The nested time picker reads and writes this fragment's hour, min and time field through
 * its target fragment.
 */
package lt.lannerex.app.vezejas;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;
import java.util.Locale;

import lt.lannerex.app.Keleivis_Vezejas;
import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;
import lt.lannerex.app.util.AppStatus;
import lt.lannerex.app.util.Config;

/**
 * The class listener serves only the three mode tabs; the save button, time field, scroll area and
 * price field use anonymous listeners.
 */
public class Vezejas_kryptis extends SherlockFragment implements View.OnClickListener{

	// After this moment prices are entered in EUR, before it in LT
	private static final long NEURO = Config.LITHUANIA_LITAS_TILL;

	/**
	 * Set in onViewCreated; the listeners, the menu and AsyncSaugoti all use it, so they rely on
	 * onViewCreated having run first.
	 */
	private SherlockFragmentActivity activity;
	
	private LinearLayout llKryptisI, llKryptisIs;
	private TextView tvKainaPirmas, tvKainaAntras;
	private EditText etKainaPirmas, etKainaAntras, etKryptisIs, etKryptisI, etLaikas, etVietos;
	private Button ivSaugoti;
	private TextView tvMiestas, tvMiestasSuKrytpimi,tvTarpmiestinis, tvBadData, tvLaikas;
	
	private ScrollView mainLayout;
	
	private SharedPreferences prefs;

	/**
	 * Current mode, one of the three constants below. It is set in onViewCreated from objDriver
	 * and in onClick, and read by the save handler, showViews and AsyncSaugoti. If objDriver's
	 * status details match no constant, it keeps its default 0, which is MIESTE_BE_KRYPTIES.
	 */
	private int pasirinkimas;
	/**
	 * These values are compared directly with objDriver.getStatusDetails() and stored back through
	 * setStatusDetails, so they must keep matching those numbers.
	 */
	private final int MIESTE_BE_KRYPTIES=0, 
			MIESTE_SU_KRYPTIM=1, 
			TARPMIESTINIS=2;
	
	/**
	 * Last loaded or picked hour; together with min, the pair 0 and 0 tells TimePickerFragment
	 * that no time was chosen, so 00:00 opens the picker at the current time.
	 */
	private int hour;
	private int min;
	/**
	 * False from AsyncSaugoti.onPreExecute until onPostExecute, so repeated save taps while an
	 * upload runs start no second task.
	 */
	private boolean pressEnabled=true;
	/**
	 * Holds the same object as MainActivity.objDriver, so values written here by AsyncSaugoti are
	 * seen wherever that static field is read.
	 */
	private ObjDriver objDriver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.vezejas_kryptis, container, false);
	}
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		// getView() works in the lines below because onViewCreated runs after onCreateView has
		// returned the view.
		activity = getSherlockActivity();
		activity.setSupportProgressBarIndeterminateVisibility(false);
		
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity)getActivity()).setInfoEnabled(true);
		((MainActivity) activity).setInfoScroll(6);
		 
		
		objDriver=MainActivity.objDriver;
		
		((MainActivity) getActivity()).setActionBarImage(activity.getResources().getDrawable(R.drawable.lannerex));
		
		// The navigation values 0 and 5 stored here are read back by the home button and by
		// onPostExecute and passed to MainActivity.Back.
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs), Context.MODE_PRIVATE);
		prefs.edit().putInt(getString(R.string.navigation_kel), 0).commit();	
		prefs.edit().putInt(getString(R.string.navigation_vez), 5).commit();


		llKryptisI 		= 	(LinearLayout)getView().findViewById(R.id.llKryptisI);
		llKryptisIs 	= 	(LinearLayout)getView().findViewById(R.id.llKryptisIs);		
		
		// Kainos
		tvKainaPirmas	=	(TextView)getView().findViewById(R.id.tvKainaPirmas);
		tvKainaAntras	=	(TextView)getView().findViewById(R.id.tvKainaAntras);
		etKainaPirmas	=	(EditText)getView().findViewById(R.id.etKainaPirmas);
		etKainaAntras	=	(EditText)getView().findViewById(R.id.etKainaAntras);		
		etVietos		=	(EditText)getView().findViewById(R.id.etVietos);
		
		// Pasirinkimai
		etKryptisIs		=	(EditText)getView().findViewById(R.id.etKryptisIs);
		etKryptisI		=	(EditText)getView().findViewById(R.id.etKryptisI);
		etLaikas		=	(EditText)getView().findViewById(R.id.etLaikas);
		// TYPE_NULL keeps the soft keyboard from opening; the time is only entered through the
		// picker that opens on focus.
		etLaikas.setInputType(InputType.TYPE_NULL); 
		etLaikas.clearFocus();
		etLaikas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showTimePickerDialog(getView());
					// Dropping focus at once lets the next tap give focus again and reopen the
					// picker.
					etLaikas.clearFocus();
				}
				
			}
		});
		tvLaikas = (TextView)getView().findViewById(R.id.tvLaikas);		
		tvBadData = (TextView)getView().findViewById(R.id.tvBadData);

		tvMiestas				=	(TextView)getView().findViewById(R.id.tvMiestas);
		tvMiestasSuKrytpimi		=	(TextView)getView().findViewById(R.id.tvMiestasSuKryptimi);
		tvTarpmiestinis			=	(TextView)getView().findViewById(R.id.tvTarpmiestinis);


		tvMiestas.setOnClickListener(this);
		tvMiestasSuKrytpimi.setOnClickListener(this);
		tvTarpmiestinis.setOnClickListener(this);
		
		mainLayout=(ScrollView)getView().findViewById(R.id.MainLayout);
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				InputMethodManager in = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Returning false leaves the touch unconsumed, so the scroll view still scrolls
				// after the keyboard is hidden.
				in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});	
		
		etKainaPirmas.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty first price clears the second one.
				if(s.toString().equals("")){
					etKainaAntras.setText("");
				}
				else if(s.toString().equals(".")){
					etKainaAntras.setText("");
					etKainaPirmas.setText("");
				}else{
					
					String kainaPirmas=etKainaPirmas.getText().toString();

					float kainaFloat=0;
					// The second price is the first multiplied or divided by 3.45, depending on
					// whether NEURO has passed: after it, 10 gives 34.50; before it, 34.5 gives
					// 10.00. The formatting uses the default locale, so the decimal separator
					// follows the device settings.
					if(NEURO<System.currentTimeMillis()){
						kainaFloat=Float.parseFloat(kainaPirmas)*(float)3.45;
					}else{
						kainaFloat=Float.parseFloat(kainaPirmas)/(float)3.45;
					}
					String kainaAntras = String.format(Locale.getDefault(),"%.2f", kainaFloat);		
					etKainaAntras.setText(kainaAntras);
				}
			}
		});
		
		
		ivSaugoti = (Button)getView().findViewById(R.id.ivButtonIssaugoti);
		ivSaugoti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// When offline, the form is replaced by Keleivis_Vezejas and nothing is saved.
				AppStatus oAppState = new AppStatus();
				if(oAppState.isOnline(activity)){
					
					
					// MIESTE	
					if (pasirinkimas==MIESTE_BE_KRYPTIES) {
						// In-city mode without direction clears direction and time first, so
						// AsyncSaugoti stores empty values for them.
						etKryptisIs.setText("");
						etKryptisI.setText("");
						etLaikas.setText("");
						saveData();	
					
					// MIESTE (su kryptim)	
					}else if (pasirinkimas==MIESTE_SU_KRYPTIM) {
						// Only destination and time are required here; the origin field is not
						// checked.
						if (!etKryptisI.getText().toString().equals("") && !etLaikas.getText().toString().equals("")) {
							saveData();
						} else {
							showErrorText();
						}						

					// TARPMIESTINE
					}else if (pasirinkimas==TARPMIESTINIS) {
						// Intercity mode needs the same two fields; its origin field is hidden.
						if (!etKryptisI.getText().toString().equals("") && !etLaikas.getText().toString().equals("")) {
							saveData();
						} else {
							showErrorText();
						}				
					}
			
				}
				else{
					Keleivis_Vezejas kel= new Keleivis_Vezejas();
					activity.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_container,kel).commit();
				}
				
			}
			
			void showErrorText(){
				tvBadData.setVisibility(View.VISIBLE);
				tvBadData.setText(getString(R.string.all_fields_required));				
			}
			
			void saveData(){
				// Does nothing while an earlier save is still running. MainActivity.back stays
				// false until onPostExecute sets it back to true.
				if(pressEnabled){
					MainActivity.back=false;
					AsyncSaugoti as = new AsyncSaugoti();
					as.execute();

					activity.setSupportProgressBarIndeterminateVisibility(true);
				}
				
			}
		});
		
		
		// These labels are set again by the mode block below whenever a mode matches, and there
		// the in-city branch uses the per-kilometre strings.
		if(NEURO<System.currentTimeMillis()){
			tvKainaPirmas.setText(getString(R.string.cost_km_eur)); 
			tvKainaAntras.setText(getString(R.string.cost_km_lt));
			etKainaPirmas.setHint("EUR");
			etKainaAntras.setHint("LT");
		}else{
			tvKainaPirmas.setText(getString(R.string.cost_km_lt)); 
			tvKainaAntras.setText(getString(R.string.cost_km_eur));
			etKainaPirmas.setHint("LT");
			etKainaAntras.setHint("EUR");
		}
		
		// Patikrinam kuriame pasirinkime statusas
		
		if(objDriver.getStatusDetails()==MIESTE_BE_KRYPTIES){ 
			 
			pasirinkimas=MIESTE_BE_KRYPTIES;
			tvMiestas.setBackgroundColor(getResources().getColor(R.color.box_grey_selected));
			tvMiestasSuKrytpimi.setBackgroundColor(getResources().getColor(R.color.box_grey_not_selected));
			tvTarpmiestinis.setBackgroundColor(getResources().getColor(R.color.box_grey_not_selected));
			showViews(pasirinkimas);
			
			etKryptisIs.setText("");
			etKryptisI.setText("");
			etLaikas.setText("");
			
			// Setting the first price fires the TextWatcher, which fills the second price field.
			etKainaPirmas.setText(objDriver.getPrice());
			
			// A seat count of "0" leaves the seats field empty.
			if(!objDriver.getSeats().equals("0")){
				etVietos.setText(objDriver.getSeats());
			}

			
			if(NEURO<System.currentTimeMillis()){
				tvKainaPirmas.setText(getString(R.string.cost_km_eur)); 
				tvKainaAntras.setText(getString(R.string.cost_km_lt));
			}else{
				tvKainaPirmas.setText(getString(R.string.cost_km_lt)); 
				tvKainaAntras.setText(getString(R.string.cost_km_eur));
			}
			
			
			// In this mode the time field cannot take focus, so it cannot open the picker.
			etLaikas.setFocusable(false);
			etLaikas.setFocusableInTouchMode(false);
			
			
		}
		else if(objDriver.getStatusDetails()==MIESTE_SU_KRYPTIM){ 
			
			pasirinkimas=MIESTE_SU_KRYPTIM;

			tvMiestas.setBackgroundColor(getResources().getColor(R.color.box_grey_not_selected));
			tvMiestasSuKrytpimi.setBackgroundColor(getResources().getColor(R.color.box_grey_selected));
			tvTarpmiestinis.setBackgroundColor(getResources().getColor(R.color.box_grey_not_selected));
			showViews(pasirinkimas);
			
			etKryptisIs.setText(objDriver.getDestinationFrom());
			etKryptisI.setText(objDriver.getDestinationTo());
			etLaikas.setText(objDriver.getTime());
			
			etKainaPirmas.setText(objDriver.getPrice());
			
			if(!objDriver.getSeats().equals("0")){
				etVietos.setText(objDriver.getSeats());
			}
			
			// Seeds hour and min so that the picker opens at the saved time and not the current
			// one.
			readTime(objDriver.getTime());
			
			
			
			if(NEURO<System.currentTimeMillis()){
				tvKainaPirmas.setText(getString(R.string.cost_travel_eur)); 
				tvKainaAntras.setText(getString(R.string.cost_travel_lt));
			}else{
				tvKainaPirmas.setText(getString(R.string.cost_travel_lt)); 
				tvKainaAntras.setText(getString(R.string.cost_travel_eur));
			}
			
			etLaikas.setFocusable(true);
			etLaikas.setFocusableInTouchMode(true);
			
		}
		else if(objDriver.getStatusDetails()==TARPMIESTINIS){ 
			
			pasirinkimas=TARPMIESTINIS;

			tvMiestas.setBackgroundColor(getResources().getColor(R.color.box_grey_not_selected));
			tvMiestasSuKrytpimi.setBackgroundColor(getResources().getColor(R.color.box_grey_not_selected));
			tvTarpmiestinis.setBackgroundColor(getResources().getColor(R.color.box_grey_selected));
			showViews(pasirinkimas);
			
			etKryptisIs.setText("");
			// Intercity mode keeps no origin, only the destination.
			etKryptisI.setText(objDriver.getDestinationTo());
			etLaikas.setText(objDriver.getTime());
			
			etKainaPirmas.setText(objDriver.getPrice());
			
			if(!objDriver.getSeats().equals("0")){
				etVietos.setText(objDriver.getSeats());
			}
			
			readTime(objDriver.getTime());
			
			if(NEURO<System.currentTimeMillis()){
				tvKainaPirmas.setText(getString(R.string.cost_travel_eur)); 
				tvKainaAntras.setText(getString(R.string.cost_travel_lt));
			}else{
				tvKainaPirmas.setText(getString(R.string.cost_travel_lt)); 
				tvKainaAntras.setText(getString(R.string.cost_travel_eur));
			}
			
			etLaikas.setFocusable(true);
			etLaikas.setFocusableInTouchMode(true);
			
		}
		
		if(objDriver.getSeats().equals("")){
			etVietos.setText(objDriver.getSeats());
		}

	}
	/**
	 * Removes colons, takes the first two characters as the hour and the rest as the minute:
	 * "09:05" becomes "0905", which gives hour 9 and min 5. An empty string leaves hour and min
	 * unchanged. It expects a two-digit hour, as written by onTimeSet.
	 */
	private void readTime(String time) {
		if(!time.equals("")){
			String s = time.replace(":", "");
			String h="";
			String m="";
			
			for(int i =0;i<s.length();i++){
				char c = s.charAt(i);
				if(i<=1){
					h+=c;
				}else{
					m+=c;
				}
			}
			hour=Integer.parseInt(h);
			min=Integer.parseInt(m);			
		}
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState)  
	{  
	    // Without this call, onCreateOptionsMenu is never called for this fragment.
	    setHasOptionsMenu(true);  
	    super.onActivityCreated(savedInstanceState);  
	}  
	
	// ACTIONBAS
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater infl) { 

		// Uses the Sherlock inflater of the activity set in onViewCreated.
		activity.getSupportMenuInflater().inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu,infl); 

	} 
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) 
	{  		
		// The home item goes back using the navigation values stored in onViewCreated. The method
		// returns false for every item, home included.
		switch(item.getItemId())
		{
		// HOMEAS
		case android.R.id.home:
			((MainActivity) getActivity()).Back(prefs.getInt(getString(R.string.navigation_kel), 0), prefs.getInt(getString(R.string.navigation_vez), 0));
			break;
		}
		return false; 
	}

	@Override
	public void onClick(View v) {
		// Each tab highlights itself, sets the mode, updates visibility and the time label, and
		// picks the price labels: per-kilometre for in-city, per-trip for the others. The text
		// already in the fields is kept.
		switch (v.getId()) {
		case R.id.tvMiestas:
			tvMiestas.setBackgroundColor(getResources().getColor(R.color.box_grey_selected));
			tvMiestasSuKrytpimi.setBackgroundColor(getResources().getColor(R.color.box_grey_not_selected));
			tvTarpmiestinis.setBackgroundColor(getResources().getColor(R.color.box_grey_not_selected));
			
			// MIESTAS
			pasirinkimas=MIESTE_BE_KRYPTIES;
			showViews(pasirinkimas);
			tvLaikas.setText(getString(R.string.choose_time));
			
			if(NEURO<System.currentTimeMillis()){
				tvKainaPirmas.setText(getString(R.string.cost_km_eur)); 
				tvKainaAntras.setText(getString(R.string.cost_km_lt));
			}else{
				tvKainaPirmas.setText(getString(R.string.cost_km_lt)); 
				tvKainaAntras.setText(getString(R.string.cost_km_eur));
			}
			
			// The time field cannot be focused in this mode, so the picker stays closed.
			etLaikas.setFocusable(false);
			etLaikas.setFocusableInTouchMode(false);
						
			break;
		case R.id.tvMiestasSuKryptimi:
			tvMiestas.setBackgroundColor(getResources().getColor(R.color.box_grey_not_selected));
			tvMiestasSuKrytpimi.setBackgroundColor(getResources().getColor(R.color.box_grey_selected));
			tvTarpmiestinis.setBackgroundColor(getResources().getColor(R.color.box_grey_not_selected));
			
			// MIESTE_SU_KRYPTIM
			pasirinkimas=MIESTE_SU_KRYPTIM;
			showViews(pasirinkimas);
			tvLaikas.setText(getString(R.string.choose_time));
			
			if(NEURO<System.currentTimeMillis()){
				tvKainaPirmas.setText(getString(R.string.cost_travel_eur)); 
				tvKainaAntras.setText(getString(R.string.cost_travel_lt));
			}else{
				tvKainaPirmas.setText(getString(R.string.cost_travel_lt)); 
				tvKainaAntras.setText(getString(R.string.cost_travel_eur));
			}
			
			etLaikas.setFocusable(true);
			etLaikas.setFocusableInTouchMode(true);
		
						
			break;
		case R.id.tvTarpmiestinis:
			tvMiestas.setBackgroundColor(getResources().getColor(R.color.box_grey_not_selected));
			tvMiestasSuKrytpimi.setBackgroundColor(getResources().getColor(R.color.box_grey_not_selected));
			tvTarpmiestinis.setBackgroundColor(getResources().getColor(R.color.box_grey_selected));
			
			pasirinkimas=TARPMIESTINIS;
			showViews(pasirinkimas);
			tvLaikas.setText(getString(R.string.choose_time));
			
			if(NEURO<System.currentTimeMillis()){
				tvKainaPirmas.setText(getString(R.string.cost_travel_eur)); 
				tvKainaAntras.setText(getString(R.string.cost_travel_lt));
			}else{
				tvKainaPirmas.setText(getString(R.string.cost_travel_lt)); 
				tvKainaAntras.setText(getString(R.string.cost_travel_eur));
			}
			
			etLaikas.setFocusable(true);
			etLaikas.setFocusableInTouchMode(true);
			
			
			
			
			break;

		default:
			break;
		}
	}
		
	/**
	 * In-city mode hides both direction rows and the time. With direction, it shows origin,
	 * destination and time. Intercity shows the destination and time only. etLaikas is made
	 * INVISIBLE, not GONE, so it keeps its space in the layout.
	 */
	private void showViews(int pasirinkimas) {
		
		switch (pasirinkimas) {
		case MIESTE_BE_KRYPTIES:
			llKryptisI.setVisibility(View.GONE);
			llKryptisIs.setVisibility(View.GONE);
			tvLaikas.setVisibility(View.GONE);
			etLaikas.setVisibility(View.INVISIBLE);
			
			break;
		
		case MIESTE_SU_KRYPTIM:
			llKryptisI.setVisibility(View.VISIBLE);
			llKryptisIs.setVisibility(View.VISIBLE);
			tvLaikas.setVisibility(View.VISIBLE);
			etLaikas.setVisibility(View.VISIBLE);
			
			break;
		
		case TARPMIESTINIS:
			llKryptisI.setVisibility(View.VISIBLE);
			llKryptisIs.setVisibility(View.GONE);
			tvLaikas.setVisibility(View.VISIBLE);
			etLaikas.setVisibility(View.VISIBLE);
			
			break;
			
		default:
			break;
		}
	}

	
	/**
	 * Reads and writes the hour, min and etLaikas of its target, the Vezejas_kryptis that opened it.
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		
	    @Override
	    public Dialog  onCreateDialog(Bundle savedInstanceState) {
	        // The target is set by showTimePickerDialog; a picker created without it has no
	        // fragment to read from.
	        Vezejas_kryptis k = (Vezejas_kryptis) getTargetFragment();
	        // Use the current time as the default values if no time was chosen yet
	        Calendar c = Calendar.getInstance();
	        int h,m;
	        // Both values at 0 count as "not chosen", so the picker opens at the current time of
	        // day.
	        if(k.hour==0 && k.min == 0){
	        	h = c.get(Calendar.HOUR_OF_DAY);
	        	m = c.get(Calendar.MINUTE);
	        }else{
	        	h = k.hour;
	        	m = k.min;
	        }
	       


	        // Create a new instance of TimePickerDialog and return it
	        return new TimePickerDialog(getActivity(), this, h, m,
	                DateFormat.is24HourFormat(getActivity()));
	    }

	    @Override
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	        
	    	// Pads to two digits: 9 and 5 give "09:05", the form readTime reads back.
	    	String minString = Integer.toString(minute);
	    	String hourString = Integer.toString(hourOfDay);
	    	if(minString.length()==1){
	    		minString="0"+minString;
	    	}
	    	if(hourString.length()==1){
	    		hourString="0"+hourString;
	    	}
	    	
	        // Writes the padded text and both ints back to the target, so a later picker opens at
	        // this time and readTime can parse the text.
	        Vezejas_kryptis k = (Vezejas_kryptis) getTargetFragment();
	        k.etLaikas.setText( hourString +":" +minString);
	        k.min = minute;
    		k.hour = hourOfDay;
	    }
	}
	
	private void showTimePickerDialog(View v) {
	    DialogFragment newFragment = new TimePickerFragment();
	    // The target fragment is how TimePickerFragment finds this instance; the request code 0 is
	    // not read.
	    newFragment.setTargetFragment(this, 0);
	    newFragment.show(activity.getSupportFragmentManager(), "timePicker");
	}
				
	/**
	 * Runs in order: onPreExecute copies the form into objDriver on the UI thread, doInBackground
	 * posts status and then location, and onPostExecute restores the UI state and acts on the
	 * status result.
	 */
	private class AsyncSaugoti extends AsyncTask<Void, Void, Void>{
		
		Async_Driver_Status stat;
		PostLocation loc;
		@Override
		protected void onPreExecute() {
			pressEnabled=false;						
			super.onPreExecute();

			// The fields are read here, on the UI thread, as they are when save is tapped
			String laikas = etLaikas.getText().toString();
			// A time typed with a dot is stored with a colon, so "09.05" becomes "09:05".
			laikas = laikas.replace(".", ":");
			objDriver.setTime(laikas);
			objDriver.setPrice(etKainaPirmas.getText().toString());
			// Intercity trips have no origin: its field is hidden then
			objDriver.setDestinationFrom(pasirinkimas == TARPMIESTINIS ? "" : etKryptisIs.getText().toString());
			objDriver.setDestinationTo(etKryptisI.getText().toString());
			objDriver.setStatusDetails(pasirinkimas);
			objDriver.setSeats(etVietos.getText().toString());
		}
		
		@Override
		protected Void doInBackground(Void... params) {

			//Post data
			objDriver.setStatus(true);
			stat= new Async_Driver_Status(objDriver, activity);
			stat.PostData();
			
			// The location post runs after the status post whatever that post returned.
			loc = new PostLocation(objDriver, activity);
			loc.PostData();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			MainActivity.back=true;
			activity.setSupportProgressBarIndeterminateVisibility(false);
			// The button is enabled again before the result is checked, so it comes back for any
			// outcome.
			pressEnabled=true;
			// "ok" navigates back and "error" shows a toast; any other status only restores the
			// progress bar and the button.
			if(stat.returnStatus().equals("ok")){
				((MainActivity) getActivity()).Back(prefs.getInt(getString(R.string.navigation_kel), 0), prefs.getInt(getString(R.string.navigation_vez), 0));
			}
			else if(stat.returnStatus().equals("error")){
				Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}	
	
}

/*
 * Shows a barometer screen with a banner ad. It turns pressure sensor readings into pressure and
 * estimated altitude text and into rotations of two needle views. onCreate builds the views and
 * the ad and registers for the first pressure sensor, onStart reloads the preferences that
 * Settings edits and redraws, and onSensorChanged scales each reading and hands it to mUpdateUi.
 * mUpdateUi formats the text and animates the needles from the last drawn pressure to the new one.
 * The fields bar, starobar and static_bar carry the current, last drawn and baseline pressures
 * between these calls, and the static no_anim decides whether pause and resume play the custom
 * transition.
 */
package com.pelveren.appfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class baroMeter extends Activity implements SensorEventListener {

	/**
	 * Set in onCreate and used again in onDestroy to unregister this listener; being static, it is
	 * shared by every instance of the class.
	 */
	private static SensorManager sm;
	
	/**
	 * Set true before leaving through About, Exit or Back, and false before opening Settings;
	 * onPause and onResume skip the custom transition while it is true.
	 */
	public static boolean no_anim=false;
	
	private AdView adView;
	
	/**
	 * Strelka and Strelka1 are rotated together as the needles; Face is the dial whose background
	 * changes at 900; Altitude shows the reading text.
	 */
	private LinearLayout ParentWindow;
	private FrameLayout Face;
	private LinearLayout Strelka;
	private LinearLayout Strelka1;
	private LinearLayout ad;
	private TextView Altitude;
	 	
	/**
	 * Raw preference strings, filled in onStart and parsed there into bazdar, punit, hunit and the
	 * background choice.
	 */
	private String set_background="1";
	private String set_calvalue="1.0";
	private String set_punit="1";
	private String set_hunit="1";
	
	/**
	 * Multiplier applied to every raw sensor value; it keeps its last good value when set_calvalue
	 * does not parse as a float.
	 */
	private float bazdar=1;
	/**
	 * Unit codes read by mUpdateUi: punit covers 1 to 5 and hunit 1 to 4, and any other code
	 * leaves that part of the text empty.
	 */
	private int punit=1;
	private int hunit=1;
	
	private boolean set_screen=true;
	/**
	 * Read by iUpdate on every tick; when false the loop does not post itself again.
	 */
	static boolean set_fullscreen=true;
	/**
	 * True while the text shows differences from static_bar instead of absolute values; relative()
	 * toggles it.
	 */
	private boolean relative=false;
	/**
	 * True while Face shows face1, the dial used at or below 900, so mUpdateUi swaps the
	 * background only when the reading crosses that line.
	 */
	private boolean smeneto=false;
	/**
	 * Set when the device lists no pressure sensor; mUpdateUi then does nothing.
	 */
	private boolean error=false;
	/**
	 * True until the first sensor event, which is drawn at once without waiting out the start
	 * delay.
	 */
	private boolean prvpat=true;
			
	/**
	 * All pressures are scaled sensor values: static_bar is the relative-mode baseline, starobar
	 * the value the needles last turned to and bar the latest reading. Each starts at 1000, which
	 * maps to a needle angle of zero.
	 */
	private float static_bar=1000.0f;
	private float starobar=1000.0f;
	private float bar=1000.0f;
	   
	/**
	 * Duration in milliseconds of every needle rotation.
	 */
	private long interval = 1000;
	/**
	 * Set once in onCreate; onSensorChanged redraws on every event only once 1200 ms have passed
	 * after it.
	 */
	private long start_time=0;
	
	private Dialog dl1;
	
	/**
	 * Created while the activity is constructed on the main thread, so iUpdate runs there and may
	 * touch the window.
	 */
	final Handler iHandler = new Handler();
    
    @SuppressLint({ "NewApi", "InlinedApi" })
	private final Runnable iUpdate = new Runnable() {
        @Override
        public void run() {
        	// Reapplied every second so the hidden bars come back to this state if the flags are
        	// cleared. The loop stops once set_fullscreen is false, or at onDestroy.
        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		    if (set_fullscreen) iHandler.postDelayed(this, 1000);
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	   	super.onCreate(savedInstanceState);
        
	   	// Hides the status bar for the whole activity.
	   	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	   	 
	   	// Feature requests must come before setContentView, which throws if a feature is requested
	   	// after content is set.
	   	requestWindowFeature(Window.FEATURE_NO_TITLE);
	   	
	   	setContentView(R.layout.main);
	   	
	   	// Loads the AsyncTask class on this thread; any failure is ignored.
	   	try { Class.forName("android.os.AsyncTask"); } catch(Throwable ignore) { }
 	   	
	   	this.ad=(LinearLayout)this.findViewById(R.id.Ad);
        // The banner is built in code and placed inside the Ad container from the layout.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
  	           
        ad.addView(adView);
        
        AdRequest request=new AdRequest.Builder().build();
        adView.loadAd(request);
    
        // Slides the ad container with the ad animation when an ad loads or closes and with ad1
        // when it opens or takes the user out of the app; opening also vibrates for 33 ms.
        adView.setAdListener(new AdListener() 
	   	{
		   	public void onAdLoaded()
		   	{
		   		ad.startAnimation(AnimationUtils.loadAnimation(baroMeter.this, R.anim.ad));
		   	}
		   	
		   	public void onAdOpened()
	   		{
	   			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			   	v.vibrate(33);
	   			ad.startAnimation(AnimationUtils.loadAnimation(baroMeter.this, R.anim.ad1));
	   		}
		   	
		   	public void onAdLeftApplication()
	   		{
	   			ad.startAnimation(AnimationUtils.loadAnimation(baroMeter.this, R.anim.ad1));
	   		}	
		   	
		   	public void onAdClosed()
		   	{
		   		ad.startAnimation(AnimationUtils.loadAnimation(baroMeter.this, R.anim.ad));
		   	}
	   	});
        
	   	ParentWindow=(LinearLayout)this.findViewById(R.id.Parent);
	   	Face=(FrameLayout)this.findViewById(R.id.Face);
	   	Strelka=(LinearLayout)this.findViewById(R.id.Strelka);
	   	Strelka1=(LinearLayout)this.findViewById(R.id.Strelka1);
	   	Altitude=(TextView) this.findViewById(R.id.Altitude);
	   	
	   	// starobar and bar are both 1000 here, so both needles turn from 0 to 0 degrees;
	   	// fill-after holds that angle once the animation ends.
	   	Animation anim = new RotateAnimation((starobar-1000)/0.58f, (bar-1000)/0.58f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    Animation anim1 = new RotateAnimation((starobar-1000)/0.58f, (bar-1000)/0.58f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	     
	    anim.setDuration(interval);			
		anim.setInterpolator(this,android.R.anim.overshoot_interpolator);
		anim.setFillEnabled(true);      
		anim.setFillAfter(true);
		       
		anim1.setDuration(interval);			
		anim1.setInterpolator(this,android.R.anim.overshoot_interpolator);
		anim1.setFillEnabled(true);      
		anim1.setFillAfter(true);
		       
		Strelka.startAnimation(anim);
		Strelka1.startAnimation(anim1);
	    
	    // Only the first pressure sensor listed is used; with none, error blocks every later UI
	    // update, but the activity stays open.
	    sm = (SensorManager) getSystemService(SENSOR_SERVICE);

	    List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_PRESSURE);
	    if (sensors.isEmpty()) 
	    {
	      baroMeter.Show_Toast(getApplicationContext(), "Sorry, your device doesn't have a pressure sensor",Toast.LENGTH_LONG);
	      error = true;
	    }
	    else 
	    {
	      sm.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
	    }
	    
	    start_time=System.currentTimeMillis();
	    
	    // A D-pad center press on the dial opens the options menu; returning false lets the key
	    // event reach other handlers.
	    Face.setOnKeyListener(new View.OnKeyListener()
		{
	        public boolean onKey(View v, int keyCode, KeyEvent event) 
	        {
	            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) 
	            { 
	                settings(Face);
	            }
	            return false;
	        }  
	    });
	    
	    // A D-pad center press on the reading text toggles relative mode; the text changes at the
	    // next mUpdateUi call.
	    Altitude.setOnKeyListener(new View.OnKeyListener()
		{
	        public boolean onKey(View v, int keyCode, KeyEvent event) 
	        {
	            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) 
	            { 
	                relative(Face);
	            }
	            return false;
	        }  
	    });
	}
	
	@SuppressLint({ "NewApi", "InlinedApi" })
	public void onStart()
	{
		super.onStart();
		
		// Read here instead of in onCreate because onStart runs again when Settings closes, so
		// changes apply on return.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		set_fullscreen = prefs.getBoolean("set_fullscreen",true);
		
		set_background= prefs.getString("set_background","1");
		set_calvalue= prefs.getString("set_calvalue","1.0");
		set_screen= prefs.getBoolean("set_screen",true);
		set_punit= prefs.getString("set_punit","1");
		set_hunit= prefs.getString("set_hunit","1");
		
		ParentWindow.setKeepScreenOn(set_screen);
		
		try 
		{
			// An unparsable calibration string is logged and bazdar stays as it was, 1 at first.
			// Example: "1.02" with a sensor value of 1000 gives bar = 1020.
			bazdar=Float.parseFloat(set_calvalue);
		}
		catch(NumberFormatException e) 
		{
    	     e.printStackTrace();
    	}
		
		try 
		{
			// Integer.decode also accepts hex and octal forms, so "010" gives 8. If set_punit
			// fails, neither unit changes; if only set_hunit fails, the new punit is kept.
			punit=Integer.decode(set_punit);
			hunit=Integer.decode(set_hunit);
		}
		catch(NumberFormatException e) 
		{

    	}
		
		try 
		{
			// Codes 1 to 18 pick a drawable; any other number, or a string that does not decode,
			// leaves the current background.
			switch(Integer.decode(set_background))
			{
				case 1: ParentWindow.setBackgroundResource(R.drawable.background);break;
				case 2: ParentWindow.setBackgroundResource(R.drawable.background1);break;
				case 3: ParentWindow.setBackgroundResource(R.drawable.background2);break;
				case 4: ParentWindow.setBackgroundResource(R.drawable.background3);break;
				case 5: ParentWindow.setBackgroundResource(R.drawable.background4);break;
				case 6: ParentWindow.setBackgroundResource(R.drawable.background5);break;
				case 7: ParentWindow.setBackgroundResource(R.drawable.background6);break;
				case 8: ParentWindow.setBackgroundResource(R.drawable.background7);break;
				case 9: ParentWindow.setBackgroundResource(R.drawable.background8);break;
				case 10: ParentWindow.setBackgroundResource(R.drawable.background9);break;
				case 11: ParentWindow.setBackgroundResource(R.drawable.back_gradient_1__);break;
				case 12: ParentWindow.setBackgroundResource(R.drawable.back_gradient_2__);break;
				case 13: ParentWindow.setBackgroundResource(R.drawable.back_gradient_3__);break;
				case 14: ParentWindow.setBackgroundResource(R.drawable.back_gradient_4__);break;
				case 15: ParentWindow.setBackgroundResource(R.drawable.back_gradient_5__);break;
				case 16: ParentWindow.setBackgroundResource(R.drawable.back_gradient_6__);break;
				case 17: ParentWindow.setBackgroundResource(R.drawable.back_gradient_7__);break;
				case 18: ParentWindow.setBackgroundResource(R.drawable.back_pattern);break;
			}
		}
		catch(NumberFormatException e) 
		{

    	}
		
		// Redraws at once so new units show without waiting for the next sensor event; this also
		// restarts a needle rotation from starobar to bar.
		mUpdateUi();

		// Immersive flags are used only on releases above JELLY_BEAN_MR2. With fullscreen off, the
		// loop is removed and the visibility is replaced by the fullscreen flag alone, which drops
		// the hide-navigation and immersive flags.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			if (set_fullscreen) iHandler.post(iUpdate);
	        else
	        {
	        	iHandler.removeCallbacks(iUpdate); 
	        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	        }
		}
	}
	
	@Override
	public void onPause()
	{
		// Plays the enter and exit transition unless the route taken out of this screen set
		// no_anim.
		if (!no_anim) overridePendingTransition(R.anim.sv_app_enter, R.anim.sv_app_exit);
		
		// The ad is paused along with the activity and resumed in onResume.
		if (adView != null) adView.pause();	 	
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		if (!no_anim) overridePendingTransition(R.anim.sv_app_enter, R.anim.sv_app_exit);
		
		if (adView != null) adView.resume();
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		 if (adView != null) 
       	  {
       		  adView.destroy();
       	  }
		
		// Runs even when no sensor was registered; removing iUpdate stops the fullscreen loop from
		// touching the window after destruction.
		sm.unregisterListener(this);
		iHandler.removeCallbacks(iUpdate);
		super.onDestroy();
	}

    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Each of the three handled items returns true; unknown items go to the default handling.
        boolean menuhandle = true;
        switch (item.getItemId()) 
        {
        
            case R.id.settings:
            	no_anim=false;
            	startActivity(new Intent(getBaseContext(), Settings.class));
                break;
                
            case R.id.about:
            	no_anim=true;
            	startActivity(new Intent(getBaseContext(),myAbout.class));
                break;
                
            // Exit finishes this activity; onDestroy then releases the ad, the sensor listener and
            // the handler loop.
            case R.id.exit:
            	no_anim=true;
            	finish();
                break;
                
            default:
                menuhandle = super.onOptionsItemSelected(item);
                break;
        }
        return menuhandle;
    }
    
    @Override
    public void openOptionsMenu() 
    {
        Configuration config = getResources().getConfiguration();
        // On screens whose size class is above LARGE, the shared configuration reports LARGE only
        // while super.openOptionsMenu runs. The full original screenLayout value is restored right
        // after, so the change does not outlast the call.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) 
        {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } 
        else super.openOptionsMenu();
    }
    
    @Override
    public void onBackPressed() 
    {
    	// Leaving with Back skips the transition animation.
    	no_anim=true;
    	super.onBackPressed();
    } 
    
    public void settings(View view)
    {
    	// Called by the D-pad listener on Face.
    	openOptionsMenu();
    }
    
    public void about(View view)
    {
    	no_anim=true;
    	startActivity(new Intent(getBaseContext(),myAbout.class));
    }
    
    /**
     * Both branches copy bar into static_bar, so every toggle resets the baseline; just after
     * entering relative mode both relative readings are 0 until the pressure moves.
     */
    public void relative(View view)
    {
    	if (relative)
    	{
    		relative=false;
    		static_bar=bar;
    	}
    	else
    	{
    		relative=true;
    		static_bar=bar;
    	}
    }

    @SuppressLint("InflateParams")
	public static void Show_Toast(Context context, String text, int Duration)
    {
		   // Builds a toast from the toast_dialog layout, inflated with no parent, and writes the
		   // text into its dialog_toast_text view.
		   Toast toast = new Toast(context);
		   toast.setView(LayoutInflater.from(context).inflate(R.layout.toast_dialog, null));
		   toast.setDuration(Duration);
		   ((TextView)toast.getView().findViewById(R.id.dialog_toast_text)).setText(text);toast.show();
    }
    
    @SuppressWarnings({ "deprecation", "unused" })
	private void Show_Disclaimer()
    {
    	// Shown only while firstTime is missing or true: Yes stores false so the dialog does not
    	// come back, and No closes both the dialog and the activity. A reset in Settings clears
    	// firstTime again.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
    	boolean firstTime = prefs.getBoolean("firstTime", true);
    	      
    	if (firstTime)
    	{
    		// Layout and animation are set in the dialog's onStart, which show() triggers, so the
    		// buttons can be looked up right after show().
    		dl1 = new Dialog(this){
    			public void onStart()
    			{
    				super.onStart();
    				getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
    				requestWindowFeature(Window.FEATURE_NO_TITLE);
    				setContentView(R.layout.box_disclaimer);
    			}
    		};
    	    
    	    dl1.show();
   			    
    	    Button yes = (Button)dl1.findViewById(R.id.dialog_box_yes);
    	    Button no = (Button)dl1.findViewById(R.id.dialog_box_no);

    	    yes.setOnClickListener(new View.OnClickListener() 
    	    {
                public void onClick(View v) 
                {
                    SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putBoolean("firstTime",false);
                    editor.commit();
    			     
                    dl1.dismiss();
                }
    	    });
    	    
    	    no.setOnClickListener(new View.OnClickListener() 
    	    {
                public void onClick(View v) 
                {
    			   dl1.dismiss();
    			   finish();
                }
    	    });
    	}
    }
    
    private void mUpdateUi()
   	{    	 
       	// Does nothing when no sensor was found, so the needles stay where onCreate left them.
       	if (!error)
       	{
       		String Pres="";
           	String Alt="";
           	String static_Pres="";
           	String static_Alt="";
       		
       		// Converts bar, labelled in millibars, to the chosen unit; with punit 2 and bar 1000,
       		// 0.7500617*1000 gives "750.1mmHg". String.format uses the device locale, so the
       		// decimal mark may be a comma.
       		switch(punit)
       		{
       			case 1: Pres=String.format("%.1f", bar)+"mBar";break;
       			case 2: Pres=String.format("%.1f", 0.7500617f*bar)+"mmHg";break;
       			case 3: Pres=String.format("%.1f", 0.02952997f*bar)+"inHg";break;
       			case 4: Pres=String.format("%.2f", 0.014503774f*bar)+"psi";break;
       			case 5: Pres=String.format("%.3f", 0.000986923f*bar)+"Atm";break;
       		}
       		
       		// Altitude comes from SensorManager.getAltitude against standard sea-level pressure,
       		// so bar 1013.25 gives 0 m and lower pressure gives more height; hunit 2 to 4 scale
       		// the metres by the factor shown.
       		switch(hunit)
       		{
       			case 1: Alt=String.format("%.1f", SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, bar))+"m";break;
       			case 2: Alt=String.format("%.0f", 3.28084f*SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, bar))+"ft";break;
       			case 3: Alt=String.format("%.3f", 0.000621371f*SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, bar))+"ml";break;
       			case 4: Alt=String.format("%.3f", 0.000207124f*SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, bar))+"lg";break;
       		}
       		
       	// Relative values use the baseline captured in relative(): pressure as bar minus
       	// static_bar and altitude as the difference of the two computed altitudes, in the same
       	// units as above.
       	if (relative)
       		{
       			switch(punit)
       			{
       				case 1: static_Pres=String.format("%.1f", bar-static_bar)+"mBar";break;
       				case 2: static_Pres=String.format("%.1f", 0.7500617f*(bar-static_bar))+"mmHg";break;
       				case 3: static_Pres=String.format("%.1f", 0.02952997f*(bar-static_bar))+"inHg";break;
       				case 4: static_Pres=String.format("%.2f", 0.014503774f*(bar-static_bar))+"psi";break;
       				case 5: static_Pres=String.format("%.3f", 0.000986923f*(bar-static_bar))+"Atm";break;
       			}
       			
          		switch(hunit)
          		{
          			case 1: static_Alt=String.format("%.1f", SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, bar)-SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, static_bar))+"m";break;
          			case 2: static_Alt=String.format("%.0f", 3.28084f*(SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, bar)-SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, static_bar)))+"ft";break;
          			case 3: static_Alt=String.format("%.3f", 0.000621371f*(SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, bar)-SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, static_bar)))+"ml";break;
          			case 4: static_Alt=String.format("%.3f", 0.000207124f*(SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, bar)-SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, static_bar)))+"lg";break;
          		}
       		}
       	
       	if (relative) Altitude.setText("Rel. press: "+static_Pres+"\nRel. altitude: "+static_Alt); 
       	else Altitude.setText("Pressure: "+Pres+"\nEst. altitude: "+Alt);
       	     	
       	// The clamp affects only the needle angle and starobar, since the text has already been
       	// set.
       	if (bar<0) bar=0;
       	
   		   Animation anim,anim1;
       		
       		// The needle turns (pressure-1000)/divisor degrees, with one divisor per band: 0.58 at
       		// or above 1000, 0.566 between 900 and 1000, 0.5565 at or below 900. So 1058 gives 100
       		// degrees, 950 about -88.3 and 900 about -179.7. The start angle uses the new value's
       		// band divisor too.
       		if (bar>=1000)
       		{
       			anim = new RotateAnimation((starobar-1000)/0.58f, (bar-1000)/0.58f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
       	    	anim1 = new RotateAnimation((starobar-1000)/0.58f, (bar-1000)/0.58f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
       		}
       		
       		else if (bar<=900)
       		{
       			anim = new RotateAnimation((starobar-1000)/0.5565f, (bar-1000)/0.5565f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
       	    	anim1 = new RotateAnimation((starobar-1000)/0.5565f, (bar-1000)/0.5565f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
       		}
       		
       		else
       		{
       			anim = new RotateAnimation((starobar-1000)/0.566f, (bar-1000)/0.566f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
       	    	anim1 = new RotateAnimation((starobar-1000)/0.566f, (bar-1000)/0.566f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
       		}

       		// The dial background changes only when the reading crosses 900, as tracked by
       		// smeneto, not on every update.
       		if (bar<=900 && !smeneto)
       		{
       			Face.setBackgroundResource(R.drawable.face1);
           	    smeneto=true;
       		}
    		
       		if (bar>900 && smeneto)
       		{
       			Face.setBackgroundResource(R.drawable.face);
           	    smeneto=false;
       		}
       		
       		// Overshoot swings the needle past its target before it settles, and fill-after holds
       		// the final angle until the next rotation replaces it.
       		anim.setDuration(interval);
       		anim.setInterpolator(this,android.R.anim.overshoot_interpolator);
       		anim.setFillEnabled(true);      
       		anim.setFillAfter(true);
       		       
       		anim1.setDuration(interval);
       		anim1.setInterpolator(this,android.R.anim.overshoot_interpolator);
       		anim1.setFillEnabled(true);      
       		anim1.setFillAfter(true);
       		       
       		Strelka.startAnimation(anim);
       		Strelka1.startAnimation(anim1);
       	    
       		// The next update rotates from this value.
       		starobar=bar;
       	}
   	}
   	
	/**
	 * Required by SensorEventListener; accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		// bar is updated on every event, even when no redraw follows.
		bar=event.values[0]*bazdar;
		
		// The first reading is drawn at once; later ones redraw only after 1200 ms have passed
		// since onCreate, and from then on every event redraws.
		if (prvpat)
		{
			mUpdateUi();
			prvpat=false;
		}
		else if (System.currentTimeMillis()>start_time+1200)
			     mUpdateUi(); 
	}
}

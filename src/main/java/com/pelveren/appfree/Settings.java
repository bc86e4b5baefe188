/*
 * Shows the preference screen from R.xml.settings and gives its set_reset item a click handler.
 * The handler clears every default shared preference, shows a toast and closes the screen, so
 * baroMeter's onStart reads its built-in defaults again.
 */
package com.pelveren.appfree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class Settings extends PreferenceActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        addPreferencesFromResource( R.xml.settings );
        
    Preference set_reset = findPreference("set_reset");  
    set_reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() { 
 	       public boolean onPreferenceClick(Preference preference) 
 	       {
 	 	      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
 	 	      
 	 	      // clear() removes every key in the default preference file, including firstTime,
 	 	      // which baroMeter also writes.
 	 	      prefs.edit().clear().commit();

 	 	      baroMeter.Show_Toast(getApplicationContext(),"Default settings loaded",Toast.LENGTH_SHORT); 		   
 	 	      
 	 	      Settings.this.finish();
 	 	      return true;
		   } 
 		}
      ); 
    }
}

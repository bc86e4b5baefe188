/*
 * Shows the about screen: the activity only inflates the about layout and adds no logic.
 */
package com.pelveren.appfree;

import android.app.Activity;
import android.os.Bundle;

public class myAbout extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The app's name and version come from the about layout.
		setContentView(R.layout.about);
	}
}

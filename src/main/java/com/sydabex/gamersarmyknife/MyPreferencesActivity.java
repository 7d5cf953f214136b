package com.sydabex.gamersarmyknife;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

public class MyPreferencesActivity extends PreferenceActivity {

	/**
	 * Set from the int extra "prefxmlres". The starting intent must carry extras, or onCreate
	 * throws.
	 */
	int prefxmlres=0; // the prefxmlres to be used
	    
    @Override 
    protected void onCreate(Bundle savedInstanceState)
     {
    	super.onCreate(savedInstanceState);
    	
    	// the preference xml resource is provided by the caller
    	prefxmlres= this.getIntent().getExtras().getInt("prefxmlres");

        // For the fragments:
		Bundle args = new Bundle();
		// The fragment reads the resource id under the same key.
		args.putInt("prefxmlres", prefxmlres);
        MyPreferencesFragment fragment=new MyPreferencesFragment();
		fragment.setArguments(args);

		// show the preferences fragment as the whole content
		getFragmentManager()
				.beginTransaction()
				.replace(android.R.id.content, fragment)
				.commit();

        // show the <- arrow to get back
		ActionBar ab = getActionBar();
		if(ab != null)
          ab.setDisplayHomeAsUpEnabled(true);
     } // onCreate
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
          case android.R.id.home:
            // The home arrow just closes this screen.
            MyPreferencesActivity.this.finish();
            return true;
          default:
            return super.onOptionsItemSelected(item);
        } // switch
    } // onOptionsItemSelected        
} // CLASS

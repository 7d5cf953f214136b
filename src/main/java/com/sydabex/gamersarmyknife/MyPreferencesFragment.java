/*
 * Preference screen fragment that loads the XML resource id passed in its "prefxmlres" argument
 * and keeps item summaries and enabled states in step with the default SharedPreferences. Startup
 * and every later change both go through onSharedPreferenceChanged, which writes the current value
 * into the summary of edit-text and list items and then calls checkenabled. checkenabled picks a
 * per-feature helper (chess clock, spinner, first player, score, dice, coin) by a substring of the
 * key; the helper enables dependent items and, when App.isPro is set, removes the pro-only info
 * items. checkenabled then applies the pref1_, _tv1_ and _tv0_ rules. The listener is registered
 * in onCreate and onResume and unregistered in onPause.
 */
package com.sydabex.gamersarmyknife;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.Map;

public class MyPreferencesFragment
	extends PreferenceFragment 
	implements SharedPreferences.OnSharedPreferenceChangeListener 
{    		
	
	MyPreferencesActivity activity = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        
        Bundle arguments = getArguments();
        // Without arguments no resource is added, so every findPreference lookup below finds
        // nothing and the calls only log.
        if(arguments != null)
        {
		    int prefxmlres = arguments.getInt("prefxmlres");
		    addPreferencesFromResource( prefxmlres );
        }
        
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// The three player-count keys seed the dependent enabled states even when they were never
		// stored and so are absent from getAll below; each one reaches its helper through the
		// substring dispatch in checkenabled, e.g. pref_score_players_n contains "_score".
		checkenabled(sp, "pref_spinner_players_n" );
		checkenabled(sp, "pref_first_players_n" );
		checkenabled(sp, "pref_score_players_n" );
		     
        /* Listen for preference changes.*/        
	    sp.registerOnSharedPreferenceChangeListener( this );
	    
	    /* Init summaries.*/
        Map<String, ?> keys = sp.getAll();
        // getAll holds only keys with a stored value, so items still at their XML default get no
        // summary here.
        for(Map.Entry<String, ?> entry : keys.entrySet())
        {
            String prefkey = entry.getKey();
            /* Not very efficient, calling onSharedPreferenceChanged is the easy way out, though.*/ 
            onSharedPreferenceChanged( sp, prefkey );
        }	    
    }
    
    @Override
    public void onResume()
    {
	    super.onResume();
	    // Pairs with the unregister in onPause, so changes made while resumed keep reaching this
	    // fragment.
	    getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    

    @Override
    public void onPause()
    {
	    // While paused, changes are not pushed into this hierarchy until onResume registers again.
	    getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	    super.onPause();
    }
    
    /**
     * Enables the four time fields from the time-control choice: values 1001 to 1003 enable only
     * the main times, 2001 to 2004 also enable the overtimes, and any other value, including the
     * default 0, leaves them as they are. Player 2's fields are enabled only when
     * pref_chessclock_sametimes is false; with its default of true they are disabled.
     */
    private void checkenabled_chessclock( SharedPreferences prefs, String key )
    {
        if( App.isPro )
        {
			PreferenceScreen tmpScreen = (PreferenceScreen) findPreference("pref_chessclock_customset" );
			Preference p = findPreference("pref_chessclock_customset_info" );
			if(p != null && tmpScreen != null)
			{
				MyLog.log("MyPreferencesFragment.onSharedPreferenceChanged: removing preference pref_chessclock_customset_info" );		
				tmpScreen.removePreference(p);
			}        	
        }
	        
	    Preference p1maintime = findPreference( "pref_chessclock_maintime1" );
	    Preference p1overtime = findPreference( "pref_chessclock_overtime1" );
	    Preference p2maintime = findPreference( "pref_chessclock_maintime2" );
	    Preference p2overtime = findPreference( "pref_chessclock_overtime2" );
	    
	    // The list stores its choice as a string, so it is parsed here; a missing value reads as 0
	    // and matches no case.
	    int tc = Integer.parseInt(prefs.getString("pref_chessclock_timecontrols", "0"));
		boolean p2enabled;
		if( prefs.getBoolean("pref_chessclock_sametimes", true) == false )
			p2enabled = true;
		else
			p2enabled = false;
	    switch( tc )
	    {
			case 1001:
			case 1002:
			case 1003:
				p1maintime.setEnabled( true );
    			p1overtime.setEnabled( false );
    			p2maintime.setEnabled( p2enabled );
    			p2overtime.setEnabled( false );
				break;
	    
	    	case 2001:
	    	case 2002:
	    	case 2003:
	    	case 2004:
				p1maintime.setEnabled( true );
    			p1overtime.setEnabled( true );
    			p2maintime.setEnabled( p2enabled );
    			p2overtime.setEnabled( p2enabled );
	    		break;
	    }
    }    
        
    private void pref_setEnabled( String key, boolean enabled )
    {
	    Preference pn = findPreference(key);
	    if( pn != null )
	    	pn.setEnabled(enabled);
    }
    
    private void pref_setTitle( String key, String text )
    {
	    Preference pn = findPreference(key);
	    if( pn != null )
	    	pn.setTitle(text);
	}
    
    /**
     * Style 3 is the only one whose second-spinner settings are enabled. Each custom set holds up
     * to 32 entries, and its stored count enables the first ones: a count of 5 enables items 1 to
     * 5 and disables 6 to 32. Without App.isPro all of them are disabled. The whole group is
     * recomputed whichever key changed.
     */
    private void checkenabled_spinner( SharedPreferences prefs, String key )
    {
		int style = Integer.parseInt(  prefs.getString("pref_spinner_style", "0" ) );
		Integer.parseInt( prefs.getString("pref_spinner1_sectors","0") );

		pref_setEnabled( "pref_spinner1_sectors", (style==3) );
		pref_setEnabled( "pref_spinner1_colortheme", (style==3) );
		
		int custom1 = Integer.parseInt(prefs.getString("pref1_spinner_customset1_n", "2"));
        for( int i=1; i<=32; i++)
        {
			Preference p = findPreference("pref1_spinner_customset1_" + Integer.toString(i));
			if( p != null)
			{
				boolean tmpIsEnabled = ((i <= custom1) && App.isPro);
				p.setEnabled(tmpIsEnabled);
			}
        }
        
        
		int custom2 = Integer.parseInt(prefs.getString("pref1_spinner_customset2_n", "2"));
        for( int i=1; i<=32; i++)
        {
			Preference p = findPreference("pref1_spinner_customset2_" + Integer.toString(i));
			if( p != null)
			{
				p.setEnabled( (i <= custom2) && App.isPro );
			}
        }
        
        
        // The info item is removed once pro; the null checks let this run on every change without
        // harm.
        if( App.isPro )
        {
			PreferenceScreen tmpScreen = (PreferenceScreen) findPreference("pref_spinner_customset1" );
			Preference p = findPreference("pref_spinner_customset1_info" );
			if(p != null && tmpScreen != null)
			{
				MyLog.log("MyPreferencesFragment.onSharedPreferenceChanged: removing preference pref_spinner_customset1_info" );		
				tmpScreen.removePreference(p);
			}        	
        }

        if( App.isPro )
        {
			PreferenceScreen tmpScreen = (PreferenceScreen) findPreference("pref_spinner_customset2" );
			Preference p = findPreference("pref_spinner_customset2_info" );
			if(p != null && tmpScreen != null)
			{
				MyLog.log("MyPreferencesFragment.onSharedPreferenceChanged: removing preference pref_spinner_customset2_info" );		
				tmpScreen.removePreference(p);
			}        	
        }
        
        
        
    }
    
    
    /**
     * Loop index i maps to slot i+1, so with 3 players pref1_first_players_1 to _3 are enabled (on
     * pro) and _4 to _8 disabled; the default count is 2.
     */
    private void checkenabled_first( SharedPreferences prefs, String key )
    {
		int nplayers = Integer.parseInt( prefs.getString( "pref_first_players_n", "2" ) );

        for( int i=0; i<8; i++)
        {
			Preference p = findPreference("pref1_first_players_" + Integer.toString(i+1));
			if( p != null)
			{
				p.setEnabled( (i < nplayers) && App.isPro );
			}
        }

        if( App.isPro )
        {
			PreferenceScreen tmpScreen = (PreferenceScreen) findPreference("pref_first_custom" );
			Preference p = findPreference("pref_first_custom_info" );
			if(p != null && tmpScreen != null)
			{
				MyLog.log("MyPreferencesFragment.onSharedPreferenceChanged: removing preference pref_first_custom_info" );		
				tmpScreen.removePreference(p);
			}        	
        }
    }
    
    /**
     * Same slot rule as checkenabled_first, applied to the score player names.
     */
    private void checkenabled_score( SharedPreferences prefs, String key )
    {
		int nplayers = Integer.parseInt( prefs.getString( "pref_score_players_n", "2" ) );

        for( int i=0; i<8; i++)
        {
			Preference p = findPreference("pref1_score_players_" + Integer.toString(i+1));
			if( p != null)
			{
				p.setEnabled( (i < nplayers) && App.isPro );
			}
        }

        if( App.isPro )
        {
			PreferenceScreen tmpScreen = (PreferenceScreen) findPreference("pref_score_custom" );
			Preference p = findPreference("pref_score_custom_info" );
			if(p != null && tmpScreen != null)
			{
				MyLog.log("MyPreferencesFragment.onSharedPreferenceChanged: removing preference pref_score_custom_info" );		
				tmpScreen.removePreference(p);
			}        	
        }
    }
    
    /**
     * Only removes the info items of both dice custom sets once pro; nothing is enabled or
     * disabled here.
     */
    private void checkenabled_dice( SharedPreferences prefs, String key )
    {
        if( App.isPro )
        {
			PreferenceScreen tmpScreen = (PreferenceScreen) findPreference("pref_dice_customset1" );
			Preference p = findPreference("pref_dice_customset1_info" );
			if(p != null && tmpScreen != null)
			{
				MyLog.log("MyPreferencesFragment.onSharedPreferenceChanged: removing preference pref_dice_customset1_info" );		
				tmpScreen.removePreference(p);
			}        	
        }

        if( App.isPro )
        {
			PreferenceScreen tmpScreen = (PreferenceScreen) findPreference("pref_dice_customset2" );
			Preference p = findPreference("pref_dice_customset2_info" );
			if(p != null && tmpScreen != null)
			{
				MyLog.log("MyPreferencesFragment.onSharedPreferenceChanged: removing preference pref_dice_customset2_info" );		
				tmpScreen.removePreference(p);
			}        	
        }
    }
    
    /**
     * Only removes the info items of both coin custom sets once pro, as for dice.
     */
    private void checkenabled_coin( SharedPreferences prefs, String key )
    {
        if( App.isPro )
        {
			PreferenceScreen tmpScreen = (PreferenceScreen) findPreference("pref_coin_customset1" );
			Preference p = findPreference("pref_coin_customset1_info" );
			if(p != null && tmpScreen != null)
			{
				MyLog.log("MyPreferencesFragment.onSharedPreferenceChanged: removing preference pref_coin_customset1_info" );		
				tmpScreen.removePreference(p);
			}        	
        }

        if( App.isPro )
        {
			PreferenceScreen tmpScreen = (PreferenceScreen) findPreference("pref_coin_customset2" );
			Preference p = findPreference("pref_coin_customset2_info" );
			if(p != null && tmpScreen != null)
			{
				MyLog.log("MyPreferencesFragment.onSharedPreferenceChanged: removing preference pref_coin_customset2_info" );		
				tmpScreen.removePreference(p);
			}        	
        }
    }
   
	/**
	 * Only the first matching substring runs, tested in this order, so a key containing both
	 * "_chessclock" and "_spinner" goes to the chess clock helper. The pref1_, _tv1_ and _tv0_
	 * rules run afterwards on the changed item itself, so they override whatever a helper set for
	 * that item.
	 */
	private void checkenabled( SharedPreferences prefs, String key )
	{
		Preference p = findPreference( key );
		
		// Keys that belong to other screens are not in this fragment's hierarchy and are skipped.
		if( p == null )
		{
			MyLog.log("MyPreferencesFragment.checkenabled: p==null key=" + key);
			return;
		}
		
        if( key.contains("_chessclock")==true )
		{
	        checkenabled_chessclock( prefs, key );			        		    	
	    }
	    else if( key.contains("_spinner")==true )
		{
	        checkenabled_spinner( prefs, key );			        		    	
	    }
	    else if( key.contains("_first")==true )
		{
	        checkenabled_first( prefs, key );			        		    	
	    }
        
	    else if( key.contains("_score")==true )
		{
	        checkenabled_score( prefs, key );			        		    	
	    }
        
	    else if( key.contains("_dice")==true )
		{
	        checkenabled_dice( prefs, key );			        		    	
	    }
        
	    else if( key.contains("_coin")==true )
		{
	        checkenabled_coin( prefs, key );			        		    	
	    }
        
        
		// Enable preferences starting with "pref1_" only to PRO.
		if( key.startsWith("pref1_")==true )
		{
			if( App.isPro == false )
			{
				p.setEnabled( false );
			}
		}
        
		// Enable preferences containing "_tv1_" only on TV.
		if( key.contains( "_tv1_" )==true )
		{
			// _tv1_ is tested first, so a key carrying both markers follows the TV rule.
			p.setEnabled( App.isTV );
		}

		// Enable preferences containing "_tv0_" only when not on TV.
		else if( key.contains( "_tv0_" )==true )
		{
			p.setEnabled( App.isTV==false );
		}
	}
	
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        // Set summary to be the user-description for the selected value
        Preference p = findPreference(key);
        if( p == null )
        {
	        MyLog.log("MyPreferencesFragment.onSharedPreferenceChanged: p==null key=" + key );
        	return;
        }

		// Summary.
        if( p.getClass() == EditTextPreference.class )
        {
	        String strval = prefs.getString(key, "");
	        p.setSummary(strval);
        }
        
        if( p.getClass() == ListPreference.class )
		{       
		    ListPreference lp = (ListPreference)p;
		        
		    String strval = prefs.getString(key, "");
		    int index = lp.findIndexOfValue(strval);    
		    CharSequence[] entries = lp.getEntries();
		    // A stored value that is not among the entry values gives index -1, which clears the
		    // summary instead of indexing the array.
		    p.setSummary((index >= 0) ? entries[index] : null);
		}
		
		// Enable/disable.
		checkenabled( prefs, key );
	}
}

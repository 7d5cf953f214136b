/*
 * Keeps a running score for up to eight players and stores each score in the default
 * SharedPreferences under "score0" to "score7". onCreate binds each player's row of views into
 * parallel arrays indexed from 0, then calls settings_init, which fills names and scores from
 * preferences and shows or hides rows and buttons. settings_init runs again when the preference
 * screen returns. Clicks go through onClick to actionAddScore, which parses the shown score, adds
 * to it, shows the result and saves it. On TV, number and menu keys are turned into clicks on the
 * matching buttons.
 */
package com.sydabex.gamersarmyknife;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/****************************************************************************
 * 
 * SCORE KEEPER (up to 8 players)
 */
public class ActivityScore extends Activity {
  /**
   * Request code for the preference screen; onActivityResult matches it to reload the settings.
   */
  private static final int RESULT_SETTINGS = 1;
  
  // UI
  private View spacetop = null; // layout diverses
  /**
   * Set to true when the popup menu is shown and back to false by the popup's dismiss listener.
   */
  private boolean popup_visible = false;
  private Button bmenu = null;
  private Button bhelp = null;

  // preferences
  private int pref_score_nplayers = 4;
  /**
   * When false, settings_init hides every minus button.
   */
  private boolean pref_score_enableminus = false;
  /**
   * When false, settings_init hides every big button (the ones that add ten steps at once).
   */
  private boolean pref_score_enablebig = false;
  /**
   * Points per step. actionAddScore only acts on 1, 5, 10 or 100; any other value gives zero
   * points, so presses change nothing and play no sound.
   */
  private int pref_score_values = 1;

  /**
   * Parallel arrays where index i holds player i+1's views. Every slot is filled in onCreate, and
   * settings_init and reset use all eight whatever the player count is.
   */
  private TextView tvplayer[] = new TextView[8];
  private TextView tvscore[] = new TextView[8];
  private Button bp[] = new Button[8];
  private Button bpp[] = new Button[8]; // big
  private Button bm[] = new Button[8];
  private LinearLayout ll[] = new LinearLayout[8];
  // misc
  private MySoundPlayer soundplayer = null;
  /**
   * Created only for non-pro builds, so it stays null otherwise and onStop checks for that.
   */
  private MyDelayedPopup mPopupReminderPro = null;

  /************************************************************************
   * 
   * LIFECYCLE MANAGEMENT
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is chosen before the layout is inflated so that the views use it.
    setTheme((App.isTV ? R.style.AppThemeTV : R.style.AppTheme));
    super.onCreate(savedInstanceState);
    MyLog.log("ActivityScore.onCreate");
    // Both layouts must define every id looked up below, because settings_init uses the looked-up
    // views without null checks.
    if (App.isTV) setContentView(R.layout.activity_score_tv);
    else
      setContentView(R.layout.activity_score);

    /* action bar */
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // getActionBar can return null when the theme has no action bar.
      final ActionBar actionBar = getActionBar();
      if (actionBar != null) {
        actionBar.setHomeButtonEnabled(false);
      }
    }

    spacetop = findViewById(R.id.score_spacetop);
    bmenu = (Button) findViewById(R.id.button_score_menu);
    bhelp = (Button) findViewById(R.id.button_score_help);
    
    // The click sound is loaded once here and played on each score change.
    soundplayer = new MySoundPlayer(this, false);
    soundplayer.addSound(R.raw.soundclick);


    // Layout ids are numbered from 1 while array indexes start at 0.
    ll[0]=(LinearLayout) findViewById(R.id.score_ll1);
    ll[1]=(LinearLayout) findViewById(R.id.score_ll2);
    ll[2]=(LinearLayout) findViewById(R.id.score_ll3);
    ll[3]=(LinearLayout) findViewById(R.id.score_ll4);
    ll[4]=(LinearLayout) findViewById(R.id.score_ll5);
    ll[5]=(LinearLayout) findViewById(R.id.score_ll6);
    ll[6]=(LinearLayout) findViewById(R.id.score_ll7);
    ll[7]=(LinearLayout) findViewById(R.id.score_ll8);
    
    tvplayer[0]= (TextView) findViewById(R.id.score_tv1name);
    tvplayer[1]= (TextView) findViewById(R.id.score_tv2name);
    tvplayer[2]= (TextView) findViewById(R.id.score_tv3name);
    tvplayer[3]= (TextView) findViewById(R.id.score_tv4name);
    tvplayer[4]= (TextView) findViewById(R.id.score_tv5name);
    tvplayer[5]= (TextView) findViewById(R.id.score_tv6name);
    tvplayer[6]= (TextView) findViewById(R.id.score_tv7name);
    tvplayer[7]= (TextView) findViewById(R.id.score_tv8name);
    
    tvscore[0]= (TextView) findViewById(R.id.score_tv1score);
    tvscore[1]= (TextView) findViewById(R.id.score_tv2score);
    tvscore[2]= (TextView) findViewById(R.id.score_tv3score);
    tvscore[3]= (TextView) findViewById(R.id.score_tv4score);
    tvscore[4]= (TextView) findViewById(R.id.score_tv5score);
    tvscore[5]= (TextView) findViewById(R.id.score_tv6score);
    tvscore[6]= (TextView) findViewById(R.id.score_tv7score);
    tvscore[7]= (TextView) findViewById(R.id.score_tv8score);
    
    bpp[0] = (Button) findViewById(R.id.score_b1pp);
    bpp[1] = (Button) findViewById(R.id.score_b2pp);
    bpp[2] = (Button) findViewById(R.id.score_b3pp);
    bpp[3] = (Button) findViewById(R.id.score_b4pp);
    bpp[4] = (Button) findViewById(R.id.score_b5pp);
    bpp[5] = (Button) findViewById(R.id.score_b6pp);
    bpp[6] = (Button) findViewById(R.id.score_b7pp);
    bpp[7] = (Button) findViewById(R.id.score_b8pp);
    
    bp[0]= (Button) findViewById(R.id.score_b1p);
    bp[1]= (Button) findViewById(R.id.score_b2p);
    bp[2]= (Button) findViewById(R.id.score_b3p);
    bp[3]= (Button) findViewById(R.id.score_b4p);
    bp[4]= (Button) findViewById(R.id.score_b5p);
    bp[5]= (Button) findViewById(R.id.score_b6p);
    bp[6]= (Button) findViewById(R.id.score_b7p);
    bp[7]= (Button) findViewById(R.id.score_b8p);
    
    bm[0]= (Button) findViewById(R.id.score_b1m);
    bm[1]= (Button) findViewById(R.id.score_b2m);
    bm[2]= (Button) findViewById(R.id.score_b3m);
    bm[3]= (Button) findViewById(R.id.score_b4m);
    bm[4]= (Button) findViewById(R.id.score_b5m);
    bm[5]= (Button) findViewById(R.id.score_b6m);
    bm[6]= (Button) findViewById(R.id.score_b7m);
    bm[7]= (Button) findViewById(R.id.score_b8m);
    
    
    // Must run after all eight rows are bound, because it writes to every slot of each array.
    settings_init();

    if (!App.isPro) {
      // Only non-pro builds get the delayed reminder.
      mPopupReminderPro = new MyDelayedPopup(this, getString(R.string.popup_title), getString(App.isFree ? R.string.popup_text_gakf : R.string.popup_text), MyDelayedPopup.REMINDER_PRO_SEC);
    }
  }

  @Override
  protected void onPause() {
    MyLog.log("onPause");
    super.onPause();
  }

  @Override
  protected void onResume() {
    MyLog.log("onResume");
    super.onResume();
  }

  @Override
  public void onStop() {
    MyLog.log("onStop");
    super.onStop();
    // Closes the reminder popup when the activity stops.
    if (mPopupReminderPro != null) mPopupReminderPro.close();
  }

  @Override
  protected void onStart() {
    MyLog.log("onStart");
    super.onStart();
  }

  @Override
  public void onDestroy() {
    MyLog.log("onDestroy");
    super.onDestroy();
  }

  /*************************************************************************
   * ACTIONS
   */
  public void actionHelp() {
    MyLog.log("action Help");
    Utils.popup_html(this, getString(R.string.help_title), getString(R.string.score_help));
  }

  public void actionMenu() {
    // The popup is anchored to the top spacer view rather than to the button that opened it.
    PopupMenu popup = new PopupMenu(this, spacetop);

    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      public boolean onMenuItemClick(MenuItem item) {
        // Popup items go to the same handler as the options menu, so both paths act the same way.
        return onOptionsItemSelected(item);
      }
    });
    popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
      public void onDismiss(PopupMenu menu) {
        popup_visible = false;
      }
    });
    // Fills the popup with the menu_score items by reusing the options-menu inflation.
    onCreateOptionsMenu(popup.getMenu());
    popup_visible = true;
    popup.show();
  }

  /**
   * Points are the step preference times the adjustment. For example, with step 5: plus gives +5,
   * minus gives -5 and the big button gives +50. A shown "12" then becomes "7" after a minus
   * press. The text is parsed as an int, so it must always hold a plain integer, as settings_init
   * and reset ensure.
   */
  public void actionAddScore(int aPlayer, int aAdjustment) {
    int npoints=0;
    switch (pref_score_values) {
      case 1:npoints= 1*aAdjustment; break;
      case 5:npoints= 5*aAdjustment; break;
      case 10:npoints= 10*aAdjustment; break;
      case 100:npoints= 100*aAdjustment; break;
    }
    if (npoints != 0) {
      int iscore = Integer.parseInt(tvscore[aPlayer].getText().toString());
      iscore += npoints;
      tvscore[aPlayer].setText(Integer.toString(iscore));
      // Save Settings
      Context c = getApplicationContext();
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
      // The key matches what settings_init reads back. commit writes synchronously, so the score
      // survives even if the activity is killed right after.
      pref.edit().putString("score"+Integer.toString(aPlayer),tvscore[aPlayer].getText().toString()).commit();
      if (soundplayer != null) soundplayer.play(R.raw.soundclick, 1.0f);
    }
  }
  /*************************************************************************
   * MENU/button management
   * 
   */
  
  public void onClick(View view) {
    MyLog.log("onClick");
    if (view == null) return;
    
    final int vid=view.getId();
    if (vid == R.id.button_score_menu) {
      actionMenu();
      return;   
    }
    if (vid == R.id.button_score_help) {
      actionHelp();
      return;   
    }
    // players
    for (int i=0;i<pref_score_nplayers;i++) {
      if (view == bp[i]) {
        actionAddScore(i,1);
        return;
      }
      if (view == bm[i]) {
        actionAddScore(i,-1);
        return;
      }
      if (view == bpp[i]) {
        // The big button passes 10 as the adjustment, so its value scales with the step
        // preference.
        actionAddScore(i,10);
        return;
      }
    }
  }
  
  /****************************************************************************
   * Manage control + DPAD events (for TV version mainly)
   */

  @Override
  public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
    boolean retval;
    // On other devices, keys go straight to the default handling.
    if (App.isTV) {
      switch (aKeyCode) {
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_0:
        case KeyEvent.KEYCODE_NUMPAD_0:
        case KeyEvent.KEYCODE_SETTINGS:
        case KeyEvent.KEYCODE_MEDIA_TOP_MENU:
        case KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU:
          // Menu-like keys act on the menu button and consume the event.
          Utils.buttonClick(bmenu, true);
          return true;
        case KeyEvent.KEYCODE_9:
        case KeyEvent.KEYCODE_NUMPAD_9:
        case KeyEvent.KEYCODE_HELP:
          Utils.buttonClick(bhelp, true);
          // Help keys press the help button but return false, which reports the event as unhandled
          // and skips the default handling below.
          return false;
        case KeyEvent.KEYCODE_1:
        case KeyEvent.KEYCODE_NUMPAD_1:
          // Digits 1 to 8 press the plus button of players 1 to 8. They use break rather than
          // return, so the key still reaches the default handling.
          Utils.buttonClick(bp[0], true);
          break;
        case KeyEvent.KEYCODE_2:
        case KeyEvent.KEYCODE_NUMPAD_2:
          Utils.buttonClick(bp[1], true);
          break;
        case KeyEvent.KEYCODE_3:
        case KeyEvent.KEYCODE_NUMPAD_3:
          Utils.buttonClick(bp[2], true);
          break;
        case KeyEvent.KEYCODE_4:
        case KeyEvent.KEYCODE_NUMPAD_4:
          Utils.buttonClick(bp[3], true);
          break;
        case KeyEvent.KEYCODE_5:
        case KeyEvent.KEYCODE_NUMPAD_5:
          Utils.buttonClick(bp[4], true);
          break;
        case KeyEvent.KEYCODE_6:
        case KeyEvent.KEYCODE_NUMPAD_6:
          Utils.buttonClick(bp[5], true);
          break;
        case KeyEvent.KEYCODE_7:
        case KeyEvent.KEYCODE_NUMPAD_7:
          Utils.buttonClick(bp[6], true);
          break;
        case KeyEvent.KEYCODE_8:
        case KeyEvent.KEYCODE_NUMPAD_8:
          Utils.buttonClick(bp[7], true);
          break;
        default:
          break;
      }
    }
    // player keys are still passed on to the default handling
    retval = super.onKeyDown(aKeyCode, aEvent);

    return retval;
  }
  
  
  /***
   * application menu management
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_score, menu);
    return true;
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retval = true;
    final int tmpItemId = item.getItemId();
    switch (tmpItemId) {
      // Home returns true right away, without calling the superclass.
      case android.R.id.home: // we ignore clicks there
        return retval;
      case R.id.score_action_reset:
        // The displayed scores and the stored "scoreN" values are both cleared, so settings_init
        // brings back 0.
        for (int ii=0;ii<8;ii++) tvscore[ii].setText("0");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // All eight stored scores are reset, including those of hidden players.
        for (int ii=0;ii<8;ii++) editor.putString("score"+Integer.toString(ii),"0");
        editor.commit();
        break;
      case R.id.score_action_settings: {
        Intent i = new Intent(this, MyPreferencesActivity.class);
        Bundle b = new Bundle();
        // Tells MyPreferencesActivity which preference XML to show.
        b.putInt("prefxmlres", R.xml.pref_score); //points to the intended xml
        i.putExtras(b); //put the bundle in the intent
        // The result code is ignored; any return with this request code reloads the settings.
        startActivityForResult(i, RESULT_SETTINGS);
        break;
      }
      case R.id.score_action_rate: {
        // Opens this app's store page with the market scheme. If no app handles the intent,
        // startActivity throws, and the exception is caught and printed.
        String myUrl = "market://details?id=" + getPackageName();
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      }
      case R.id.score_action_pro: {
        // Same as the rate item, but the store page id comes from a string resource.
        String myUrl = "market://details?id=" + getResources().getString(R.string.gakp_id);
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      }
      case R.id.score_action_about: {
        Intent i = new Intent(this, ActivityAbout.class);
        startActivity(i);
        break;
      }
      default:
        break;
    }
    // Every item except home also goes to the superclass, which gives the return value.
    retval = super.onOptionsItemSelected(item);
    return retval;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case RESULT_SETTINGS:
        MyLog.log("result settings");
        // Reloading here shows preference changes (player count, names, step, buttons) as soon as
        // the preference screen closes.
        settings_init();
        break;
    }

  }
  
  /**
   * Player count and step are stored as strings and parsed here, so a non-numeric value would
   * throw NumberFormatException. The row loops assume a count from 0 to 8. For example, a count of
   * 3 shows rows 0 to 2 and hides rows 3 to 7.
   */
  void settings_init() {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    pref_score_enableminus = pref.getBoolean("pref_score_enableminus", getResources().getBoolean(R.bool.pref_score_enableminus_default));
    pref_score_enablebig = pref.getBoolean("pref_score_enablebig", getResources().getBoolean(R.bool.pref_score_enablebig_default));
    pref_score_values = Integer.parseInt(pref.getString("pref_score_values", getResources().getString(R.string.pref_score_values_default)));
    pref_score_nplayers = Integer.parseInt(pref.getString("pref_score_players_n", getResources().getString(R.string.pref_score_players_n_default)));
    tvplayer[0].setText(pref.getString("pref1_score_players_1",getResources().getString(R.string.pref1_score_players_1_default)));
    tvplayer[1].setText(pref.getString("pref1_score_players_2",getResources().getString(R.string.pref1_score_players_2_default)));
    tvplayer[2].setText(pref.getString("pref1_score_players_3",getResources().getString(R.string.pref1_score_players_3_default)));
    tvplayer[3].setText(pref.getString("pref1_score_players_4",getResources().getString(R.string.pref1_score_players_4_default)));
    tvplayer[4].setText(pref.getString("pref1_score_players_5",getResources().getString(R.string.pref1_score_players_5_default)));
    tvplayer[5].setText(pref.getString("pref1_score_players_6",getResources().getString(R.string.pref1_score_players_6_default)));
    tvplayer[6].setText(pref.getString("pref1_score_players_7",getResources().getString(R.string.pref1_score_players_7_default)));
    tvplayer[7].setText(pref.getString("pref1_score_players_8",getResources().getString(R.string.pref1_score_players_8_default)));
    
    // Defaults to "0" so that players who have never scored start at zero and actionAddScore
    // always parses a number.
    tvscore[0].setText(pref.getString("score0","0"));
    tvscore[1].setText(pref.getString("score1","0"));
    tvscore[2].setText(pref.getString("score2","0"));
    tvscore[3].setText(pref.getString("score3","0"));
    tvscore[4].setText(pref.getString("score4","0"));
    tvscore[5].setText(pref.getString("score5","0"));
    tvscore[6].setText(pref.getString("score6","0"));
    tvscore[7].setText(pref.getString("score7","0"));
    
    int i;
    for (i=0;i<8;i++) {
      // Minus and big buttons are switched on all eight rows, including hidden ones, so they are
      // already set when the player count goes up.
      bm[i].setVisibility(pref_score_enableminus?View.VISIBLE:View.GONE);
    }
    for (i=0;i<8;i++) {
      bpp[i].setVisibility(pref_score_enablebig?View.VISIBLE:View.GONE);
    }
    for (i=0;i<pref_score_nplayers;i++) {
      ll[i].setVisibility(View.VISIBLE);
    }
    for (i=pref_score_nplayers;i<8;i++) {
      ll[i].setVisibility(View.GONE);
    }
  }

}

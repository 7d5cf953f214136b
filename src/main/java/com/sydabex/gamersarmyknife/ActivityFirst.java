/*
 * Runs a "who pressed first" buzzer screen for 2 to 8 players, laid out as up to four rows of two
 * buttons. The first player to press wins: the other buttons are disabled, a toast names the
 * winner, an optional sound plays, and after 3 seconds every button is re-enabled. settings_init
 * reads the saved preferences, decides which buttons and rows are visible and fills playerButtons
 * in player order. It runs in onCreate and again whenever the settings screen returns. Touch,
 * click and TV number keys all lead to actionPressed, and the popup menu reuses the options-menu
 * inflation and item handler.
 */
package com.sydabex.gamersarmyknife;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnDismissListener;

@SuppressLint("ClickableViewAccessibility")
public class ActivityFirst extends Activity implements OnTouchListener {

	/**
	 * Request code for the settings screen; onActivityResult matches it to reload preferences.
	 */
	private static final int RESULT_SETTINGS = 1;

	/**
	 * Anchor view the popup menu is attached to in actionMenu.
	 */
	private	View spacetop = null;

	/**
	 * Set to true just before the popup is shown and cleared by its dismiss listener.
	 */
	private boolean popup_visible = false;

	private Button bmenu = null;
	private Button bhelp = null;

	/**
	 * These defaults are overwritten by settings_init during onCreate.
	 */
	private boolean pref_first_sounds = true;
	private int pref_first_nplayers = 6;
	private String[] pref_playernames = new String[8];

	/**
	 * Grid buttons named by row and column, e.g. b21 is row 2, column 1; settings_init decides
	 * which are visible and which player index each one serves.
	 */
	private Button b11 = null;
	private Button b12 = null;
	private Button b21 = null;
	private Button b22 = null;
	private Button b31 = null;
	private Button b32 = null;
	private Button b41 = null;
	private Button b42 = null;

	/**
	 * Row containers; settings_init hides a row when none of its buttons are used, e.g. ll3 and
	 * ll4 are hidden for 2 or 4 players.
	 */
	private LinearLayout ll1 = null;
	private LinearLayout ll2 = null;
	private LinearLayout ll3 = null;
	private LinearLayout ll4 = null;

	/**
	 * Maps player index to its button; slots from pref_first_nplayers upward are set to null by
	 * settings_init.
	 */
	private Button[] playerButtons = new Button[8];

	private MySoundPlayer soundplayer = null;
	/**
	 * Stays null in the pro build, so onStop checks it before closing.
	 */
	private MyDelayedPopup mPopupReminderPro = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the window and to the views
		// inflated afterwards.
		this.setTheme(App.isTV ? R.style.AppThemeTV : R.style.AppTheme);
		super.onCreate(savedInstanceState);
		MyLog.log("ActivityFirst run:onCreate");
		Utils.setup_fullscreen_beforeaddingcontent(this);
		if( App.isTV ) {
			setContentView(R.layout.activity_first_tv);
		} else {
			setContentView(R.layout.activity_first);
		}
		// getActionBar is only called on API 14 and up; a theme without an action bar returns
		// null, hence the check.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ActionBar ab = getActionBar();
			if( ab != null ) ab.setHomeButtonEnabled(false);
		}
		// Keeps the display awake during a game, since players may wait a long time without
		// touching the screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		spacetop = findViewById(R.id.first_spacetop);

		bmenu = (Button)findViewById(R.id.button_first_menu);
		bhelp = (Button)findViewById(R.id.button_first_help);

		ll1 = (LinearLayout)findViewById(R.id.ll_first1);
		ll2 = (LinearLayout)findViewById(R.id.ll_first2);
		ll3 = (LinearLayout)findViewById(R.id.ll_first3);
		ll4 = (LinearLayout)findViewById(R.id.ll_first4);

		b11 = (Button)findViewById(R.id.button_first_11);
		b12 = (Button)findViewById(R.id.button_first_12);
		b21 = (Button)findViewById(R.id.button_first_21);
		b22 = (Button)findViewById(R.id.button_first_22);
		b31 = (Button)findViewById(R.id.button_first_31);
		b32 = (Button)findViewById(R.id.button_first_32);
		b41 = (Button)findViewById(R.id.button_first_41);
		b42 = (Button)findViewById(R.id.button_first_42);

		// Touch listeners let a press count on ACTION_DOWN instead of waiting for the finger to
		// lift, which is what decides who was faster.
		b11.setOnTouchListener(this);
		b12.setOnTouchListener(this);
		b21.setOnTouchListener(this);
		b22.setOnTouchListener(this);
		b31.setOnTouchListener(this);
		b32.setOnTouchListener(this);
		b41.setOnTouchListener(this);
		b42.setOnTouchListener(this);

		// The score sound is loaded once here and replayed by actionPressed.
		soundplayer = new MySoundPlayer(this,false);
		soundplayer.addSound(R.raw.soundscored);

		// Must run after every button and row has been looked up, because it changes their
		// visibility and text.
		settings_init();

		// The reminder popup is only built in the non-pro build.
		if( ! App.isPro ) {
			mPopupReminderPro = new MyDelayedPopup(this,
					getString(R.string.popup_title),
					getString(App.isFree?R.string.popup_text_gakf:R.string.popup_text), MyDelayedPopup.REMINDER_PRO_SEC);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			Utils.setup_fullscreen_onfocuschanged(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.log("ActivityFirst run: onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.log("ActivityFirst run: onResume");
	}

	@Override
	protected void onStop(){
		super.onStop();
		MyLog.log("ActivityFirst run: onStop");
		// Closes the reminder popup when the screen is no longer visible.
		if( mPopupReminderPro != null ) mPopupReminderPro.close();
	}

	@Override
	protected void onStart(){
		super.onStart();
		MyLog.log("ActivityFirst run: onStart");
	}

	// ---------- general actions that can be triggered from popup menu
	// and from keys on tv

	public void actionHelp() {
		MyLog.log("action Help");
		Utils.popup_html(this, getString(R.string.help_title), getString(R.string.first_help));
	}

	public void actionMenu() {
		// The menu is anchored to the top spacer view rather than to the menu button.
		PopupMenu popup = new PopupMenu(this, spacetop);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Sends popup items to the same handler as the options menu, so both paths open
				// the same screens.
				return onOptionsItemSelected(item);
			}
		});
		popup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {
				popup_visible = false;
			}
		});
		// Fills the popup by inflating the same menu_first resource the options menu uses.
		onCreateOptionsMenu(popup.getMenu());
		popup_visible = true;
		popup.show();
	}

	// ---------- game logic: a player pressed their button

	public void actionPressed(int player) {
		// A press counts only while every player's button is enabled, i.e. no one has won yet.
		for( int i=0; i<pref_first_nplayers; i++ ) if( !playerButtons[i].isEnabled() ) return;
		// Example with 4 players when player 2 presses: button 2 shows as pressed and buttons 0, 1
		// and 3 are disabled. Any further press within the next 3 seconds then stops at the guard
		// above, because some button is disabled.
		playerButtons[player].setPressed(true);
		for( int i=0; i<pref_first_nplayers; i++ ) {
			if( i != player ) playerButtons[i].setEnabled(false);
		}
		MyLog.toast(this,pref_playernames[player] + " was faster!");
		if( pref_first_sounds ) soundplayer.play(R.raw.soundscored, 1.0f);
        // The Handler is created on the UI thread, so the reset runs there. It calls buttons_init
        // after 3000 ms, which re-enables every button and ends the round.
        Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					buttons_init();
				}
			},3000);
	}

	// ---------- event listeners

	public void onClick(View view) {
		MyLog.log("onClick");
		// The menu and help buttons are handled here. Any other view is compared against all eight
		// player slots, and null slots can never match a non-null view.
		if(view!=null){
			int id = view.getId();
			if(id==R.id.button_first_menu){
				actionMenu();
			} else if(id==R.id.button_first_help){
				actionHelp();
			} else {
				for( int i=0; i<8; i++ ) {
					if(view == playerButtons[i]) actionPressed(i);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Key mappings apply only on TV; on other devices every key goes to the default handling.
		if( App.isTV ) {
			switch(keyCode){
				// TV: menu
				case KeyEvent.KEYCODE_0: case KeyEvent.KEYCODE_MENU: case KeyEvent.KEYCODE_NUMPAD_0:
				case KeyEvent.KEYCODE_SETTINGS: case KeyEvent.KEYCODE_MEDIA_TOP_MENU: case KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU:
					Utils.buttonClick(bmenu, true);
					return true;
				// TV: player buttons
				case KeyEvent.KEYCODE_1: case KeyEvent.KEYCODE_NUMPAD_1: Utils.buttonClick(playerButtons[0],true); return false;
				case KeyEvent.KEYCODE_2: case KeyEvent.KEYCODE_NUMPAD_2: Utils.buttonClick(playerButtons[1],true); return false;
				case KeyEvent.KEYCODE_3: case KeyEvent.KEYCODE_NUMPAD_3: Utils.buttonClick(playerButtons[2],true); return false;
				case KeyEvent.KEYCODE_4: case KeyEvent.KEYCODE_NUMPAD_4: Utils.buttonClick(playerButtons[3],true); return false;
				case KeyEvent.KEYCODE_5: case KeyEvent.KEYCODE_NUMPAD_5: Utils.buttonClick(playerButtons[4],true); return false;
				case KeyEvent.KEYCODE_6: case KeyEvent.KEYCODE_NUMPAD_6: Utils.buttonClick(playerButtons[5],true); return false;
				case KeyEvent.KEYCODE_7: case KeyEvent.KEYCODE_NUMPAD_7: Utils.buttonClick(playerButtons[6],true); return false;
				case KeyEvent.KEYCODE_8: case KeyEvent.KEYCODE_NUMPAD_8: Utils.buttonClick(playerButtons[7],true); return false;
				// TV: help
				case KeyEvent.KEYCODE_9: case KeyEvent.KEYCODE_NUMPAD_9: case KeyEvent.KEYCODE_HELP:
					Utils.buttonClick(bhelp, true);
					return false;
				default:
					break;
			}
		}
		// Keys not mapped above, and every key outside TV mode, fall through to the default
		// Activity handling.
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		MyLog.log("on touch");
		// Only ACTION_DOWN on a button of an active player returns true. This keeps the button's
		// own touch handling from receiving that down event, while every other event passes
		// through unchanged.
		boolean returnvalue = false;
		int action = event.getAction();
		for( int i=0; i<pref_first_nplayers; i++ ) {
			if(view == playerButtons[i] && action==MotionEvent.ACTION_DOWN) {
				actionPressed(i);
				returnvalue = true;
				break;
			}
		}
		return returnvalue;
	}

	// ---------- other methods

	public void buttons_init() {
		b11.setEnabled(true);
		b12.setEnabled(true);
		b21.setEnabled(true);
		b22.setEnabled(true);
		b31.setEnabled(true);
		b32.setEnabled(true);
		b41.setEnabled(true);
		b42.setEnabled(true);
		b11.setPressed(false);
		b12.setPressed(false);
		b21.setPressed(false);
		b22.setPressed(false);
		b31.setPressed(false);
		b32.setPressed(false);
		b41.setPressed(false);
		b42.setPressed(false);
	}

	// ---------- menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Also called by actionMenu to fill the popup, so both menus always show the same items.
		getMenuInflater().inflate(R.menu.menu_first,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings screen receives the preference XML to show through the "prefxmlres" extra.
		// It is started for a result so that its return triggers settings_init.
		if (id == android.R.id.home || id == R.id.first_action_settings) {
			Intent i = new Intent(this, MyPreferencesActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("prefxmlres", R.xml.pref_first);
			i.putExtras(bundle);
			startActivityForResult(i,RESULT_SETTINGS);
		} else if (id == R.id.first_action_rate) {
			// Opens the store page for this app. Any exception, such as no app handling market:
			// links, is printed and otherwise ignored.
			String myUrl = "market://details?id=" + this.getPackageName();
			try { startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(myUrl))); }
			catch (Exception e) { e.printStackTrace();	}
		} else if (id == R.id.first_action_pro) {
			// The store ID of the pro app comes from a string resource rather than from this
			// package's name.
			String myUrl = "market://details?id=" + getResources().getString(R.string.gakp_id);
			try { startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(myUrl))); }
			catch (Exception e) { e.printStackTrace(); }
		} else if (id == R.id.first_action_about) {
			Intent i = new Intent(this, ActivityAbout.class);
			startActivity(i);
		}
		// Whatever branch ran, the result of the superclass handler is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_SETTINGS:
			MyLog.log("result settings");
			settings_init();
			break;
		}
	}

	/**
	 * The player count is stored as a string and parsed with Integer.parseInt. Example: "5" shows
	 * b11, b12, b21, b22 and b31, shows rows 1 to 3, maps them to players 0 to 4 and sets the
	 * first five names as their labels.
	 */
	void settings_init() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref_first_sounds = pref.getBoolean("pref_first_sounds",
				getResources().getBoolean(R.bool.pref_first_sounds_default));
		pref_first_nplayers = Integer.parseInt(pref.getString("pref_first_players_n",
				getResources().getString(R.string.pref_first_players_n_default)));
		pref_playernames[0] = pref.getString("pref1_first_players_1",
				getResources().getString(R.string.pref1_first_players_1_default));
		pref_playernames[1] = pref.getString("pref1_first_players_2",
				getResources().getString(R.string.pref1_first_players_2_default));
		pref_playernames[2] = pref.getString("pref1_first_players_3",
				getResources().getString(R.string.pref1_first_players_3_default));
		pref_playernames[3] = pref.getString("pref1_first_players_4",
				getResources().getString(R.string.pref1_first_players_4_default));
		pref_playernames[4] = pref.getString("pref1_first_players_5",
				getResources().getString(R.string.pref1_first_players_5_default));
		pref_playernames[5] = pref.getString("pref1_first_players_6",
				getResources().getString(R.string.pref1_first_players_6_default));
		pref_playernames[6] = pref.getString("pref1_first_players_7",
				getResources().getString(R.string.pref1_first_players_7_default));
		pref_playernames[7] = pref.getString("pref1_first_players_8",
				getResources().getString(R.string.pref1_first_players_8_default));
		// With 2 or 3 players each player gets a whole row using only the first column. With 4 or
		// more, rows are filled two buttons at a time, and an odd count leaves the last row with
		// one button.
		switch ( pref_first_nplayers ) {
		case 2:
			b11.setVisibility(View.VISIBLE); b12.setVisibility(View.GONE);
			b21.setVisibility(View.VISIBLE); b22.setVisibility(View.GONE);
			b31.setVisibility(View.GONE); b32.setVisibility(View.GONE);
			b41.setVisibility(View.GONE); b42.setVisibility(View.GONE);
			ll1.setVisibility(View.VISIBLE); ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.GONE); ll4.setVisibility(View.GONE);
			playerButtons[0] = b11; playerButtons[1] = b21; playerButtons[2] = null; playerButtons[3] = null;
			playerButtons[4] = null; playerButtons[5] = null; playerButtons[6] = null; playerButtons[7] = null;
			break;
		case 3:
			b11.setVisibility(View.VISIBLE); b12.setVisibility(View.GONE);
			b21.setVisibility(View.VISIBLE); b22.setVisibility(View.GONE);
			b31.setVisibility(View.VISIBLE); b32.setVisibility(View.GONE);
			b41.setVisibility(View.GONE); b42.setVisibility(View.GONE);
			ll1.setVisibility(View.VISIBLE); ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE); ll4.setVisibility(View.GONE);
			playerButtons[0] = b11; playerButtons[1] = b21; playerButtons[2] = b31; playerButtons[3] = null;
			playerButtons[4] = null; playerButtons[5] = null; playerButtons[6] = null; playerButtons[7] = null;
			break;
		case 4:
			b11.setVisibility(View.VISIBLE); b12.setVisibility(View.VISIBLE);
			b21.setVisibility(View.VISIBLE); b22.setVisibility(View.VISIBLE);
			b31.setVisibility(View.GONE); b32.setVisibility(View.GONE);
			b41.setVisibility(View.GONE); b42.setVisibility(View.GONE);
			ll1.setVisibility(View.VISIBLE); ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.GONE); ll4.setVisibility(View.GONE);
			playerButtons[0] = b11; playerButtons[1] = b12; playerButtons[2] = b21; playerButtons[3] = b22;
			playerButtons[4] = null; playerButtons[5] = null; playerButtons[6] = null; playerButtons[7] = null;
			break;
		case 5:
			b11.setVisibility(View.VISIBLE); b12.setVisibility(View.VISIBLE);
			b21.setVisibility(View.VISIBLE); b22.setVisibility(View.VISIBLE);
			b31.setVisibility(View.VISIBLE); b32.setVisibility(View.GONE);
			b41.setVisibility(View.GONE); b42.setVisibility(View.GONE);
			ll1.setVisibility(View.VISIBLE); ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE); ll4.setVisibility(View.GONE);
			playerButtons[0] = b11; playerButtons[1] = b12; playerButtons[2] = b21; playerButtons[3] = b22;
			playerButtons[4] = b31; playerButtons[5] = null; playerButtons[6] = null; playerButtons[7] = null;
			break;
		case 6:
			b11.setVisibility(View.VISIBLE); b12.setVisibility(View.VISIBLE);
			b21.setVisibility(View.VISIBLE); b22.setVisibility(View.VISIBLE);
			b31.setVisibility(View.VISIBLE); b32.setVisibility(View.VISIBLE);
			b41.setVisibility(View.GONE); b42.setVisibility(View.GONE);
			ll1.setVisibility(View.VISIBLE); ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE); ll4.setVisibility(View.GONE);
			playerButtons[0] = b11; playerButtons[1] = b12; playerButtons[2] = b21; playerButtons[3] = b22;
			playerButtons[4] = b31; playerButtons[5] = b32; playerButtons[6] = null; playerButtons[7] = null;
			break;
		case 7:
			b11.setVisibility(View.VISIBLE); b12.setVisibility(View.VISIBLE);
			b21.setVisibility(View.VISIBLE); b22.setVisibility(View.VISIBLE);
			b31.setVisibility(View.VISIBLE); b32.setVisibility(View.VISIBLE);
			b41.setVisibility(View.VISIBLE); b42.setVisibility(View.GONE);
			ll1.setVisibility(View.VISIBLE); ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE); ll4.setVisibility(View.VISIBLE);
			playerButtons[0] = b11; playerButtons[1] = b12; playerButtons[2] = b21; playerButtons[3] = b22;
			playerButtons[4] = b31; playerButtons[5] = b32; playerButtons[6] = b41; playerButtons[7] = null;
			break;
		case 8:
			b11.setVisibility(View.VISIBLE); b12.setVisibility(View.VISIBLE);
			b21.setVisibility(View.VISIBLE); b22.setVisibility(View.VISIBLE);
			b31.setVisibility(View.VISIBLE); b32.setVisibility(View.VISIBLE);
			b41.setVisibility(View.VISIBLE); b42.setVisibility(View.VISIBLE);
			ll1.setVisibility(View.VISIBLE); ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE); ll4.setVisibility(View.VISIBLE);
			playerButtons[0] = b11; playerButtons[1] = b12; playerButtons[2] = b21; playerButtons[3] = b22;
			playerButtons[4] = b31; playerButtons[5] = b32; playerButtons[6] = b41; playerButtons[7] = b42;
			break;
		}
		// Only the active players' buttons are labelled, which relies on the switch above having
		// filled indices 0 to pref_first_nplayers minus 1.
		for( int i=0; i<pref_first_nplayers; i++ ) {
			playerButtons[i].setText(pref_playernames[i]);
		}
		// Ends with a full reset so that a game interrupted by a settings change does not keep
		// buttons disabled.
		buttons_init();
	}
}

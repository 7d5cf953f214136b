/*
 * Runs a card table on a GLSurfaceView whose MyCardRenderer holds the piles. Every change to the
 * renderer, whether from Draw, Shuffle, a tap or new settings, is posted with glView.queueEvent so
 * it runs on the GL thread rather than the UI thread. onCreate reads the settings through
 * settings_init and then either deals a fresh deck or puts back the piles saved by
 * onSaveInstanceState. Returning from the settings screen always deals anew. The menu pops up from
 * a view at the top and routes its clicks back through onOptionsItemSelected.
 */
package com.sydabex.gamersarmyknife;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * Card deck: Draw (or a tap on the table) turns over the top card of the closed pile, Shuffle
 * gathers all cards into a new closed pile. The piles survive recreation of the screen.
 */
public class ActivityCard extends Activity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for the settings screen and matched again in
     * onActivityResult.
     */
    private static final int RESULT_SETTINGS = 1;

    /**
     * Empty view at the top of the layout, used only as the anchor the popup menu opens from.
     */
    private View spacetop = null;

    private boolean popup_visible = false; // set to true when options menu is triggered, onDismiss change back to false

    private GLSurfaceView glView = null;
    /**
     * Created once in onCreate; the draw, shuffle and settings actions reach it only through
     * glView.queueEvent.
     */
    private MyCardRenderer r = null;

    /**
     * Delayed reminder for non-pro users; it stays null when App.isPro, which is why onStop checks
     * it before closing.
     */
    private MyDelayedPopup mPopupReminderPro = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(App.isTV ? R.style.AppThemeTV : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        MyLog.log("ActivityCard.onCreate");
        // Runs before setContentView; the matching call runs again each time the window regains
        // focus.
        Utils.setup_fullscreen_beforeaddingcontent(this);

        setContentView(R.layout.activity_card);

        // setHomeButtonEnabled exists only from API 14 on, so older devices skip this, and
        // getActionBar returns null when the theme has no action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(false);
            }
        }

        spacetop = findViewById(R.id.card_spacetop);

        glView = (GLSurfaceView)findViewById(R.id.surfaceviewcard);
        r = new MyCardRenderer(this);
        glView.setRenderer(r);
        // A tap on the table draws like the Draw button.
        glView.setOnClickListener(this);

        // The renderer's constructor leaves the piles empty (no decks yet), so a saved state is
        // loaded into empty piles.
        settings_init(savedInstanceState);

        if (!App.isPro) {
            mPopupReminderPro = new MyDelayedPopup(this,
                this.getString(R.string.popup_title),
                this.getString((App.isFree) ? R.string.popup_text_gakf : R.string.popup_text),
                MyDelayedPopup.REMINDER_PRO_SEC
            );
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            Utils.setup_fullscreen_onfocuschanged(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MyLog.log("ActivityCard.onSaveInstanceState");
        // Writes the piles into the bundle that onCreate later hands to settings_init, so a
        // rotation keeps the game.
        r.savestate(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.log("ActivityCard run:onPause");
        // GLSurfaceView has to be paused and resumed along with the activity so its render thread
        // stops and restarts with it.
        glView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.log("ActivityCard run:onResume");
        glView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.log("ActivityCard run: onStop");
        // Closing here keeps the reminder from showing after the screen has left the foreground.
        if (mPopupReminderPro != null) {
            mPopupReminderPro.close();
        }
    }

    public void actionHelp() {
        MyLog.log("action Help");
        Utils.popup_html(this, this.getString(R.string.help_title), this.getString(R.string.card_help));
    }

    public void actionMenu() {
        PopupMenu popup = new PopupMenu(this, this.spacetop);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                       @Override
                                       public void onDismiss(PopupMenu menu) {
                                           popup_visible = false;
                                       }
                                   }
        );
        // Fills the popup from the options menu, so it shows the same items and also hides the pro
        // item; its clicks go back through onOptionsItemSelected.
        this.onCreateOptionsMenu(popup.getMenu());
        popup_visible = true;
        popup.show();
    }

    public void actionDraw() {
        MyLog.log("ActivityCard.actionDraw");
        // Queued so card_pick runs on the GL thread, where the renderer's piles are read while
        // drawing.
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                r.card_pick();
            }
        });
    }

    public void actionShuffle() {
        MyLog.log("ActivityCard.actionShuffle");
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Shuffle passes false, while settings_init passes true when it deals a new deck.
                r.card_init(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored; the surface id is listed so a tap on the table draws a card just
        // like the Draw button.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.button_card_menu) {
                this.actionMenu();
            } else if (id == R.id.button_card_help) {
                this.actionHelp();
            } else if (id == R.id.button_card_draw || id == R.id.surfaceviewcard) {
                this.actionDraw();
            } else if (id == R.id.button_card_shuffle) {
                this.actionShuffle();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_card, menu);
        if (App.isPro) {
            MenuItem item = menu.findItem(R.id.card_action_pro);
            if (item != null) { item.setVisible(false);}
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int tmpItemId = item.getItemId();
        // The home id returns true with no action; every other id is handled first, and then super
        // decides the return value.
        if (tmpItemId != android.R.id.home) {
            if (tmpItemId == R.id.card_action_settings) {
                Intent i = new Intent(this, MyPreferencesActivity.class);
                Bundle b = new Bundle();
                b.putInt("prefxmlres", R.xml.pref_card); // card settings
                i.putExtras(b);
                this.startActivityForResult(i, RESULT_SETTINGS);
            } else if (tmpItemId == R.id.card_action_rate) {
                // Opens this app's store page through a market: URI; if no app handles it, the
                // exception is printed and the screen stays as it is.
                String myUrl = "market://details?id=" + this.getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tmpItemId == R.id.card_action_pro) {
                String myUrl = "market://details?id=" + this.getResources().getString(R.string.gakp_id);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tmpItemId == R.id.card_action_about) {
                Intent i = new Intent(this, ActivityAbout.class);
                this.startActivity(i);
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matched on the request code only, so even backing out of the settings screen unchanged
        // deals a new deck.
        switch (requestCode) {
            case RESULT_SETTINGS:
                MyLog.log("result settings");
                // New settings deal a new deck.
                this.settings_init(null);
            break;
        }
    }

    /**
     * Reads the settings into the renderer on the GL thread, then builds a new deck, or, given a
     * saved state, puts the saved piles back instead.
     */
    void settings_init(final Bundle aState) {
        // Preferences are read here on the UI thread and copied into finals, so the runnable
        // carries plain values to the GL thread.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The deck count is stored as a string and parsed, so a value such as "2" gives 2, while a
        // non-numeric string makes parseInt throw.
        final int numdecks = Integer.parseInt(pref.getString("pref_card_numdecks", this.getResources().getString(R.string.pref_card_numdecks_default)));
        final boolean sounds = pref.getBoolean("pref_card_sounds", this.getResources().getBoolean(R.bool.pref_card_sounds_default));
        final boolean jokers = pref.getBoolean("pref_card_jokers", this.getResources().getBoolean(R.bool.pref_card_jokers_default));
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                r.pref_card_numdecks = numdecks;
                r.pref_card_sounds = sounds;
                // slots 0 to 51 are the 52 cards, 52 and 53 the jokers
                for (int i = 0; i < 54; i++) {
                    r.pref_card_use[i] = (i < 52) || jokers;
                }
                // A null state, as from onActivityResult or a first start, deals a new deck; a
                // saved bundle restores the piles instead.
                if (aState == null) {
                    r.card_init(true);
                } else {
                    r.loadstate(aState);
                }
            }
        });
    }
}

/*
 * Runs an hourglass timer drawn by MyHourglassRenderer on a GLSurfaceView. Button presses, the
 * Reset menu item and new settings are queued to the renderer on the GL thread. The renderer
 * reports back through the Handler h, which relabels the start button and enables or disables the
 * flip button. onCreate applies the stored duration first and then, if a saved bundle exists,
 * queues the saved timer; onSaveInstanceState writes it back. Returning from the settings screen
 * applies the duration again, which also resets the glass.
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
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

public class ActivityHourglass extends Activity {

    /**
     * Request code for the settings screen, matched again in onActivityResult.
     */
    private static final int RESULT_SETTINGS = 1;

    /**
     * Empty view at the top of the layout, used only as the anchor for the popup menu.
     */
    private View spacetop = null;

    private boolean popup_visible = false; // set to true when options menu is triggered, onDismiss change back to false

    /**
     * The handler sets the text of this start button to the next action: start, pause, resume or
     * restart.
     */
    private Button bstart = null;
    /**
     * Flip button, disabled by the handler while the renderer reports the glass turning.
     */
    private Button binvert = null;

    private GLSurfaceView glView = null;
    /**
     * Built in onCreate with h, through which it reports its status.
     */
    private MyHourglassRenderer r = null;

    private MyDelayedPopup mPopupReminderPro = null;

    /**
     * Status messages from the renderer: the start button names the next action, and the flip
     * button is off while the glass turns.
     */
    private Handler h =  new Handler()
    {
        // Built without a Looper argument while the activity is being constructed on the main
        // thread, so messages arrive on that thread and the buttons can be changed here.
        public void handleMessage(Message msg)
        {
            Bundle data = msg.getData();
            // Example: STATUS_PAUSED sets the label to resume; any status value not listed leaves
            // the label as it is.
            switch (data.getInt("status")) {
                case MyTimer.STATUS_RESET:
                    bstart.setText(R.string.hourglass_button_start);
                    break;
                case MyTimer.STATUS_RUNNING:
                    bstart.setText(R.string.hourglass_button_pause);
                    break;
                case MyTimer.STATUS_PAUSED:
                    bstart.setText(R.string.hourglass_button_resume);
                    break;
                case MyTimer.STATUS_FINISHED:
                    bstart.setText(R.string.hourglass_button_restart);
                    break;
            }
            // A "rotating" value of 0 enables the button and any other value disables it; a
            // message without that key reads as 0 and enables it.
            binvert.setEnabled(data.getInt("rotating") == 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(App.isTV ? R.style.AppThemeTV : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        MyLog.log("ActivityHourglass.onCreate");
        Utils.setup_fullscreen_beforeaddingcontent(this);

        setContentView(R.layout.activity_hourglass);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(false);
            }
        }

        spacetop = findViewById(R.id.hourglass_spacetop);

        bstart = (Button)findViewById(R.id.button_hourglass_start);
        binvert = (Button)findViewById(R.id.button_hourglass_invert);

        glView = (GLSurfaceView)findViewById(R.id.surfaceviewhourglass);
        // The renderer's constructor already sends its reset status through h.
        r = new MyHourglassRenderer(this, h);
        glView.setRenderer(r);

        settings_init();

        // Queued after settings_init, so the saved timer replaces the fresh reset.
        if (savedInstanceState != null) {
            // Final copy so the anonymous runnable can capture the bundle.
            final Bundle state = savedInstanceState;
            this.glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    r.loadstate(state);
                }
            });
        }

        if (!App.isPro) {
            mPopupReminderPro = new MyDelayedPopup(this,
                this.getString(R.string.popup_title),
                this.getString((App.isFree) ? R.string.popup_text_gakf : R.string.popup_text),
                MyDelayedPopup.REMINDER_PRO_SEC
            );
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The renderer writes its timer state here; the loadstate queued in onCreate reads it back
        // after recreation.
        r.savestate(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            Utils.setup_fullscreen_onfocuschanged(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.log("ActivityHourglass run:onPause");
        // The GL view has to follow the activity's pause and resume so its render thread stops and
        // restarts with it.
        glView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.log("ActivityHourglass run:onResume");
        glView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.log("ActivityHourglass run: onStop");
        if (mPopupReminderPro != null) {
            // Created only for non-pro users, hence the null check; closing it here keeps it from
            // showing off-screen.
            mPopupReminderPro.close();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyLog.log("ActivityHourglass run: onStart");
    }

    public void actionHelp() {
        MyLog.log("action Help");
        Utils.popup_html(this, this.getString(R.string.help_title), this.getString(R.string.hourglass_help));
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
        // Reuses the options menu, so the popup has the same items, the pro item is hidden alike,
        // and clicks go through onOptionsItemSelected.
        this.onCreateOptionsMenu(popup.getMenu());
        popup_visible = true;
        popup.show();
    }

    public void actionStart() {
        MyLog.log("ActivityHourglass.onClick(button_hourglass_start)");
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // This method leaves the label alone; it changes only when h receives the
                // renderer's next status.
                r.onstartpressed();
            }
        });
    }

    public void actionInvert() {
        MyLog.log("ActivityHourglass.onClick(button_hourglass_invert)");
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // While the glass turns, the status sent to h greys out the flip button, so
                // further presses wait until it is done.
                r.hourglass_invert();
            }
        });
    }

    public void actionReset() {
        MyLog.log("ActivityHourglass action reset");
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                r.hourglass_reset();
            }
        });
    }

    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.button_hourglass_menu) {
                this.actionMenu();
            } else if (id == R.id.button_hourglass_help) {
                this.actionHelp();
            } else if (id == R.id.button_hourglass_start) {
                this.actionStart();
            } else if (id == R.id.button_hourglass_invert) {
                this.actionInvert();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hourglass, menu);
        if (App.isPro) {
            MenuItem item = menu.findItem(R.id.hourglass_action_pro);
            if (item != null) { item.setVisible(false);}
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int tmpItemId = item.getItemId();
        if (tmpItemId != android.R.id.home) {
            // Reset is reachable only from the menu; it goes to the GL thread like the buttons do.
            if (tmpItemId == R.id.hourglass_action_reset) {
                this.actionReset();
            } else if (tmpItemId == R.id.hourglass_action_settings) {
                Intent i = new Intent(this, MyPreferencesActivity.class);
                Bundle b = new Bundle();
                b.putInt("prefxmlres", R.xml.pref_hourglass); // hourglass settings
                i.putExtras(b);
                this.startActivityForResult(i, RESULT_SETTINGS);
            } else if (tmpItemId == R.id.hourglass_action_rate) {
                String myUrl = "market://details?id=" + this.getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tmpItemId == R.id.hourglass_action_pro) {
                String myUrl = "market://details?id=" + this.getResources().getString(R.string.gakp_id);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tmpItemId == R.id.hourglass_action_about) {
                Intent i = new Intent(this, ActivityAbout.class);
                this.startActivity(i);
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matched on the request code only, so any return from settings, even a cancelled one,
            // resets the timer.
            case RESULT_SETTINGS:
                MyLog.log("result settings");
                this.settings_init();
            break;
        }
    }

    /**
     * Gives the renderer the duration (stored as whole seconds) and resets the hourglass, on the
     * GL thread.
     */
    void settings_init() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is stored as a whole number of seconds in a string, for example "90"; a
        // non-numeric value makes parseInt throw.
        final int fsec = Integer.parseInt(pref.getString("pref_hourglass_sec", this.getResources().getString(R.string.pref_hourglass_sec_default)));
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                r.pref_hourglass_sec = fsec;
                // The long literal makes the product long, so 90 becomes 90000 ms and large second
                // counts cannot overflow an int.
                r.t.setDuration(fsec * 1000L);
                // The reset follows setDuration, so a running or finished glass starts over with
                // the new duration, and h gets the reset status.
                r.hourglass_reset();
            }
        });
    }
}

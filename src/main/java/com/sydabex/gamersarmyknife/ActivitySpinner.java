/*
 * Draws one or two spinners through an OpenGL renderer and turns them with a Spin button or a
 * circular swipe on the surface. settings_init reads the shared preferences and hands them to the
 * renderer with glView.queueEvent, so setPrefs and the later spin and position calls run on the GL
 * thread in the order they were queued. The touch fields live on the UI thread and build a swipe
 * from the down, move and up events into one angular speed. Spinner positions survive a surface
 * change through the renderer subclass in onCreate, and survive recreation through the bundle
 * written in onSaveInstanceState. When the build is not pro, a reminder popup is created and then
 * closed in onStop.
 */
package com.sydabex.gamersarmyknife;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import javax.microedition.khronos.opengles.GL10;

/**
 * Registered as the surface's touch listener in onCreate, so onTouch receives every event on
 * glView.
 */
public class ActivitySpinner extends Activity implements View.OnTouchListener {

    /**
     * Request code for the settings screen; onActivityResult acts only on this value.
     */
    private static final int RESULT_SETTINGS = 1;

    /**
     * The slop is tested on each axis apart, so a move of 12 px right and 12 px down (about 17 px
     * in a straight line) is not yet a swipe.
     */
    private static final float TOUCH_SLOP = 16f; // px a finger moves before a touch is a swipe

    /**
     * Anchor view for the popup menu built in actionMenu.
     */
    private View spacetop = null;

    private boolean popup_visible = false; // set to true when options menu is triggered, onDismiss change back to false

    private GLSurfaceView glView = null;
    /**
     * Apart from onSaveInstanceState, every call into the renderer made here goes through
     * glView.queueEvent or runs inside the renderer's own callbacks on the GL thread.
     */
    private MySpinnerRenderer r = null;

    /**
     * Refreshed by every settings_init; onTouch reads it to pick the wheel and the sign of the
     * speed, so it must match the style last sent to setPrefs.
     */
    private int pref_spinner_style = 1; // kept on the UI thread for the swipe

    /**
     * True once the finger has passed the slop; only then does ACTION_UP start a spin, so a plain
     * tap spins nothing.
     */
    private boolean touch_mstarted;
    /**
     * Wheel picked at ACTION_DOWN: 1 for a touch on the inner wheel of style 3, 0 in every other
     * case.
     */
    private int touch_spinnum;
    /**
     * Down position, used only for the slop test.
     */
    private float touch_downX;
    private float touch_downY;
    private double touch_angle; // last angle of the finger around the centre, radians
    private double touch_sweep; // angle swept since the swipe started, radians
    /**
     * Event time when the slop was passed, not when the finger went down, so the time spent before
     * the swipe does not lower the speed.
     */
    private long touch_mmsec;

    /**
     * Stays null in the pro build, which is why onStop checks it.
     */
    private MyDelayedPopup mPopupReminderPro = null;

    /**
     * The renderer receives this handler, but no message is handled here.
     */
    private Handler h = new Handler()
    {
        public void handleMessage(Message msg)
        {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window and to the
        // layout inflated below.
        setTheme(App.isTV ? R.style.AppThemeTV : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        MyLog.log("ActivitySpinner.onCreate");
        // Runs before setContentView; its partner runs again each time the window regains focus.
        Utils.setup_fullscreen_beforeaddingcontent(this);

        setContentView(R.layout.activity_spinner);

        // getActionBar may return null, for example when the theme has no action bar, so the
        // result is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(false);
            }
        }

        spacetop = findViewById(R.id.spinner_spacetop);

        glView = (GLSurfaceView)findViewById(R.id.surfaceviewspinner);
        r = new MySpinnerRenderer(this, h) {
            // onSurfaceChanged rebuilds the spinners at position 0; put them back where they were.
            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // onSurfaceChanged runs on the GL thread, so these reads cannot interleave with
                // queued spin or position events.
                double pos0 = spinner_getpos(0);
                double pos1 = spinner_getpos(1);
                super.onSurfaceChanged(gl, width, height);
                spinner_setpos(0, pos0);
                spinner_setpos(1, pos1);
            }
        };
        // GLSurfaceView needs setRenderer before queueEvent, onPause or onResume are called, so
        // this precedes settings_init.
        glView.setRenderer(r);
        glView.setOnTouchListener(this);

        // setPrefs is queued here, ahead of the restore below; the queue runs in order, so the
        // restored positions are applied to the rebuilt spinners rather than being wiped by the
        // rebuild.
        settings_init();

        // Positions saved by onSaveInstanceState, queued after setPrefs has built the spinners.
        if (savedInstanceState != null) {
            // getDouble gives 0.0 for a missing key, which leaves a spinner at its start position.
            final double pos0 = savedInstanceState.getDouble("spinner0_pos");
            final double pos1 = savedInstanceState.getDouble("spinner1_pos");
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    r.spinner_setpos(0, pos0);
                    r.spinner_setpos(1, pos1);
                }
            });
        }

        // The free build gets the isFree text and any other non-pro build gets the general text;
        // the popup is given its delay as REMINDER_PRO_SEC.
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

    /**
     * The keys written here must match the keys read in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after onPause, when the GL thread no longer draws, so the positions stand still.
        outState.putDouble("spinner0_pos", r.spinner_getpos(0));
        outState.putDouble("spinner1_pos", r.spinner_getpos(1));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.log("ActivitySpinner run:onPause");
        // Pauses the GL thread together with the activity; onResume restarts it.
        glView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.log("ActivitySpinner run:onResume");
        glView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.log("ActivitySpinner run: onStop");
        // Null in the pro build, where no reminder is created.
        if (mPopupReminderPro != null) {
            mPopupReminderPro.close();
        }
    }

    public void actionHelp() {
        MyLog.log("action Help");
        Utils.popup_html(this, this.getString(R.string.help_title), this.getString(R.string.spinner_help));
    }

    public void actionMenu() {
        // The popup has no menu button on screen to hang from, so it is placed on spacetop.
        PopupMenu popup = new PopupMenu(this, this.spacetop);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Popup clicks use the same handler as the options menu, so both paths start the
                // same actions.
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
        // Fills the popup from the same menu resource as the options menu, with the pro item
        // hidden in the same way.
        this.onCreateOptionsMenu(popup.getMenu());
        popup_visible = true;
        popup.show();
    }

    public void actionSpin() {
        MyLog.log("ActivitySpinner.onClick(button_spinner_spin)");
        // Spinner 1 exists only for two wheels; the renderer ignores it otherwise.
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Both wheels are pushed with one event, so the two start spinning in the same
                // frame.
                r.spinner_spin_add(0);
                r.spinner_spin_add(1);
            }
        });
    }

    /**
     * Dispatches by view id; a null view or any other id does nothing.
     */
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.button_spinner_menu) {
                this.actionMenu();
            } else if (id == R.id.button_spinner_help) {
                this.actionHelp();
            } else if (id == R.id.button_spinner_spin) {
                this.actionSpin();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_spinner, menu);
        if (App.isPro) {
            MenuItem item = menu.findItem(R.id.spinner_action_pro);
            if (item != null) { item.setVisible(false);}
        }
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int tmpItemId = item.getItemId();
        // The home item returns true without reaching super; every other id runs its action and
        // then returns super's result.
        if (tmpItemId != android.R.id.home) {
            if (tmpItemId == R.id.spinner_action_settings) {
                Intent i = new Intent(this, MyPreferencesActivity.class);
                Bundle b = new Bundle();
                // The settings screen reads this extra to pick which preference XML to show.
                b.putInt("prefxmlres", R.xml.pref_spinner); // spinner settings
                i.putExtras(b);
                this.startActivityForResult(i, RESULT_SETTINGS);
            } else if (tmpItemId == R.id.spinner_action_rate) {
                // Rates this same package; if no app can open the market scheme, startActivity
                // throws, and the exception is printed instead of ending the activity.
                String myUrl = "market://details?id=" + this.getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tmpItemId == R.id.spinner_action_pro) {
                // The pro package id comes from a string resource rather than from this app's
                // package name.
                String myUrl = "market://details?id=" + this.getResources().getString(R.string.gakp_id);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tmpItemId == R.id.spinner_action_about) {
                Intent i = new Intent(this, ActivityAbout.class);
                this.startActivity(i);
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so settings are read again whether the settings screen
        // returned OK or cancelled.
        switch (requestCode) {
            case RESULT_SETTINGS:
                MyLog.log("result settings");
                // setPrefs rebuilds the spinners with the new settings.
                this.settings_init();
            break;
        }
    }

    /**
     * Reads the settings and hands them to the renderer on the GL thread, where setPrefs rebuilds
     * the spinners.
     */
    void settings_init() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Resources res = this.getResources();
        // List preferences store their values as strings, so each is parsed; a stored value that
        // is not a decimal integer makes parseInt throw.
        pref_spinner_style = Integer.parseInt(pref.getString("pref_spinner_style", res.getString(R.string.pref_spinner_style_default)));
        // The runnable captures final locals, so the GL thread gets the values read now, not any
        // later change to the field.
        final int style = pref_spinner_style;
        final int sectors0 = Integer.parseInt(pref.getString("pref_spinner0_sectors", res.getString(R.string.pref_spinner0_sectors_default)));
        final int colortheme0 = Integer.parseInt(pref.getString("pref_spinner0_colortheme", res.getString(R.string.pref_spinner0_colortheme_default)));
        final int sectors1 = Integer.parseInt(pref.getString("pref_spinner1_sectors", res.getString(R.string.pref_spinner1_sectors_default)));
        final int colortheme1 = Integer.parseInt(pref.getString("pref_spinner1_colortheme", res.getString(R.string.pref_spinner1_colortheme_default)));
        final int captionsize = Integer.parseInt(pref.getString("pref_spinner_captionsize", res.getString(R.string.pref_spinner_captionsize_default)));
        final boolean sounds = pref.getBoolean("pref_spinner_sounds", res.getBoolean(R.bool.pref_spinner_sounds_default));
        final boolean vibrate = pref.getBoolean("pref_spinner_vibrate", res.getBoolean(R.bool.pref_spinner_vibrate_default));
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                r.setPrefs(style, sectors0, colortheme0, sectors1, colortheme1, captionsize, sounds, vibrate);
            }
        });
    }

    /** Brings an angle difference into -PI to PI. */
    private static double wrapAngle(double aAngle) {
        while (aAngle > Math.PI) aAngle -= 2 * Math.PI;
        while (aAngle <= -Math.PI) aAngle += 2 * Math.PI;
        // Example: a difference of -6.0 becomes -6.0 + 6.283 = 0.283; a value already inside the
        // range comes back unchanged.
        return aAngle;
    }

    @Override
    public boolean onTouch(View aV, MotionEvent aEvent) {
        // Events from any other view, or a null event, are left unhandled.
        if (aV != glView || aEvent == null) {
            return false;
        }
        float x = aEvent.getX();
        float y = aEvent.getY();
        float cx = glView.getWidth() / 2f;
        float cy = glView.getHeight() / 2f;
        // Screen y grows downward, so this angle grows clockwise.
        double angle = Math.atan2(y - cy, x - cx);
        // getActionMasked drops the pointer index, so a second finger arrives as
        // ACTION_POINTER_DOWN and falls through to default.
        switch (aEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touch_downX = x;
                touch_downY = y;
                touch_mstarted = false;
                // The renderer fits 10 units across the shorter side and the inner wheel of style 3
                // has a radius of 3.5 units; a swipe starting on it spins the inner wheel.
                double innerradius = 0.35 * Math.min(glView.getWidth(), glView.getHeight());
                // Example: on a 1080 x 1920 view the inner radius is 378 px, so in style 3 a down
                // 300 px from the centre picks wheel 1 and a down 400 px away picks wheel 0.
                touch_spinnum = ((pref_spinner_style == 3) && (Math.hypot(x - cx, y - cy) < innerradius)) ? 1 : 0;
                // Returning true on the down keeps the move and up events of this gesture coming
                // here.
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!touch_mstarted) {
                    // The swipe starts at the first sample past the slop.
                    if ((Math.abs(x - touch_downX) > TOUCH_SLOP) || (Math.abs(y - touch_downY) > TOUCH_SLOP)) {
                        touch_mstarted = true;
                        // The baseline is the angle at the moment the slop is passed, so the turn
                        // made within the slop is not counted.
                        touch_angle = angle;
                        touch_sweep = 0;
                        touch_mmsec = aEvent.getEventTime();
                    }
                } else {
                    // Adding wrapped steps keeps the sweep continuous across atan2's jump at plus
                    // or minus PI and lets it run past a full turn. Example: going from 3.0 to
                    // -3.0 adds 0.283, not -6.0.
                    touch_sweep += wrapAngle(angle - touch_angle);
                    touch_angle = angle;
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (touch_mstarted) {
                    touch_sweep += wrapAngle(angle - touch_angle);
                    // At least 1 ms, so an up with the same timestamp cannot divide by zero.
                    long dt = Math.max(1, aEvent.getEventTime() - touch_mmsec);
                    // Radians per second, clockwise positive. A positive speed turns the needle and
                    // the bottle clockwise but the wheels anticlockwise, so the wheels get it negated.
                    double speed = touch_sweep * 1000.0 / dt;
                    // Example: a sweep of PI/2 in 250 ms gives 1.571 * 1000 / 250 = 6.28 rad/s,
                    // which becomes -6.28 for styles 2 and 3.
                    if ((pref_spinner_style == 2) || (pref_spinner_style == 3)) {
                        speed = -speed;
                    }
                    // Copied into finals because the runnable runs later on the GL thread.
                    final int spinnum = touch_spinnum;
                    final double fspeed = speed;
                    glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            r.spinner_spin(spinnum, fspeed);
                        }
                    });
                }
                // Cleared after every up, whether or not a spin was queued, so the next gesture
                // starts from a down.
                touch_mstarted = false;
                return true;

            default:
                // ACTION_CANCEL and any other action are not handled here.
                return false;
        }
    }

}

/*
 * Rolls dice drawn by MyDiceRenderer on a GLSurfaceView and feeds it settings, gravity and touch
 * gestures as commands queued to the GL thread. settings_init has to run before sensors_init,
 * because sensors_init reads the gravity flag that settings_init sets. With gravity on,
 * accelerometer readings are remapped for the display rotation and passed on as the gravity
 * vector, and the listener is only registered between onResume and onPause. A tap rolls the dice
 * of one colour, a swipe rolls all of them with a bias taken from its speed, and the Roll button
 * rolls them all. Returning from settings rebuilds the dice and sets up the gravity source again.
 */
package com.sydabex.gamersarmyknife;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.PopupMenu;

import javax.vecmath.Vector3f;

/**
 * Dice: up to 3 white and 3 red dice rolled by MyDiceRenderer. The renderer is only touched on the
 * GL thread, through glView.queueEvent.
 */
public class ActivityDice extends Activity implements SensorEventListener, View.OnTouchListener {

    /**
     * Request code for the settings screen, matched again in onActivityResult.
     */
    private static final int RESULT_SETTINGS = 1;

    /**
     * Empty view at the top of the layout, used only as the anchor for the popup menu.
     */
    private View spacetop = null;

    private boolean popup_visible = false; // set to true when options menu is triggered, onDismiss change back to false

    private GLSurfaceView glView = null;
    private MyDiceRenderer r = null;
    /**
     * Non-null only while gravity is on, so it also serves as the flag that decides whether
     * onResume and onPause register and unregister the listener.
     */
    private SensorManager sensorManager = null;
    /**
     * Set on the UI thread by settings_init and read right after it by sensors_init.
     */
    boolean pref_dice_gravity = false;

    /**
     * Becomes true once the finger has left the slop during the current touch, which makes
     * ACTION_UP treat the gesture as a swipe; it is cleared on DOWN and on UP.
     */
    private boolean touch_mstarted;

    /**
     * Time of the first move sample past the slop, which is where the swipe speed is measured
     * from.
     */
    private long touch_mmsec;
    /**
     * Raw screen position of ACTION_DOWN, used only for the slop test.
     */
    private float touch_downX;
    private float touch_downY;
    private float touch_viewX; // DOWN position in view coordinates, as the renderer maps taps
    private float touch_viewY;
    /**
     * Raw position where the swipe started; ACTION_UP measures the swipe from here rather than
     * from the DOWN point.
     */
    private float touch_mX;
    private float touch_mY;

    private int params_tapSlop = 16; // max finger movement in px before it's not a tap
    /**
     * Surface.ROTATION_* value read once in onCreate and used by onSensorChanged to remap the
     * axes.
     */
    private int mRotation = 0;

    private MyDelayedPopup mPopupReminderPro = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(App.isTV ? R.style.AppThemeTV : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        MyLog.log("ActivityDice.onCreate");
        Utils.setup_fullscreen_beforeaddingcontent(this);

        setContentView(R.layout.activity_dice);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(false);
            }
        }

        spacetop = findViewById(R.id.dice_spacetop);

        glView = (GLSurfaceView)findViewById(R.id.surfaceviewdice);
        r = new MyDiceRenderer(this);
        glView.setRenderer(r);
        glView.setOnTouchListener(this);

        mRotation = getWindowManager().getDefaultDisplay().getRotation();

        // Order matters: settings_init sets pref_dice_gravity, which sensors_init reads next.
        settings_init();
        sensors_init();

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
     * Must run after settings_init, which reads pref_dice_gravity. With gravity off the renderer
     * gets fixed downward gravity and no sensor listener is registered.
     */
    protected void sensors_init() {
        // With gravity on, only the manager is fetched here; onResume registers the listener, and
        // onPause removes it.
        if (pref_dice_gravity) {
            sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        } else {
            sensorManager = null;
            this.glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The z component of -9.8 matches what onSensorChanged gives for a device
                    // lying flat and face up, so dice fall the same way as with the sensor.
                    r.setGravity(new Vector3f(0.0f, 0.0f, -9.8f));
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.log("ActivityDice run:onPause");
        glView.onPause();
        // Unregistering while paused stops readings from queuing gravity events while the render
        // thread is paused.
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.log("ActivityDice run:onResume");
        glView.onResume();
        if (sensorManager != null) {
            sensorManager.registerListener(this,
                                           sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                           SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.log("ActivityDice run: onStop");
        if (mPopupReminderPro != null) {
            mPopupReminderPro.close();
        }
    }

    public void actionHelp() {
        MyLog.log("action Help");
        Utils.popup_html(this, this.getString(R.string.help_title), this.getString(R.string.dice_help));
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
        });
        // Reuses the options menu, including hiding the pro item.
        this.onCreateOptionsMenu(popup.getMenu());
        popup_visible = true;
        popup.show();
    }

    /** Queues a renderer command; the renderer runs it on its next frame. */
    private void command(final int aCommand, final int aColor, final float aX, final float aY) {
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Both count slots get COUNT_ANY; only settings_init puts real counts there, with
                // COMMAND_DICE_INIT.
                r.setCommand(aCommand, aColor, MyDiceRenderer.COUNT_ANY, MyDiceRenderer.COUNT_ANY, aX, aY);
            }
        });
    }

    public void actionRoll() {
        MyLog.log("ActivityDice.onClick(button_dice_roll)");
        // COLOR_ANY with a zero bias rolls every die without any direction.
        command(MyDiceRenderer.COMMAND_DICE_ROLL, MyDice.COLOR_ANY, 0f, 0f);
    }

    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.button_dice_menu) {
                this.actionMenu();
            } else if (id == R.id.button_dice_help) {
                this.actionHelp();
            } else if (id == R.id.button_dice_roll) {
                this.actionRoll();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dice, menu);
        if (App.isPro) {
            MenuItem item = menu.findItem(R.id.dice_action_pro);
            if (item != null) { item.setVisible(false);}
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int tmpItemId = item.getItemId();
        if (tmpItemId != android.R.id.home) {
            if (tmpItemId == R.id.dice_action_settings) {
                Intent i = new Intent(this, MyPreferencesActivity.class);
                Bundle b = new Bundle();
                b.putInt("prefxmlres", R.xml.pref_dice); // dice settings
                i.putExtras(b);
                this.startActivityForResult(i, RESULT_SETTINGS);
            } else if (tmpItemId == R.id.dice_action_rate) {
                String myUrl = "market://details?id=" + this.getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tmpItemId == R.id.dice_action_pro) {
                String myUrl = "market://details?id=" + this.getResources().getString(R.string.gakp_id);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tmpItemId == R.id.dice_action_about) {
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
            case RESULT_SETTINGS:
                MyLog.log("result settings");
                // settings_init rebuilds the dice with the new counts and styles.
                this.settings_init();
                // onActivityResult runs before onResume, so a manager fetched here is registered
                // there. If gravity was just turned off, the listener was already removed in
                // onPause when the settings screen covered this one.
                this.sensors_init();
            break;
        }
    }

    private int settings_int(SharedPreferences aPref, String aKey, int aDefaultRes) {
        // Numeric settings are stored as strings; the default comes from a string resource, and a
        // non-numeric value makes parseInt throw NumberFormatException.
        return Integer.parseInt(aPref.getString(aKey, this.getResources().getString(aDefaultRes)));
    }

    /**
     * Reads the settings on the UI thread, then hands them to the renderer and has it build the
     * dice anew (COMMAND_DICE_INIT), so a changed count or style takes effect.
     */
    void settings_init() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Assigned here on the UI thread, not inside the runnable, so sensors_init can read it
        // straight away.
        pref_dice_gravity = pref.getBoolean("pref_dice_gravity", this.getResources().getBoolean(R.bool.pref_dice_gravity_default));
        final int nA = settings_int(pref, "pref_dice_A_n", R.string.pref_dice_A_n_default);
        final int nB = settings_int(pref, "pref_dice_B_n", R.string.pref_dice_B_n_default);
        final int styleA = settings_int(pref, "pref_dice_A_style", R.string.pref_dice_A_style_default);
        final int styleB = settings_int(pref, "pref_dice_B_style", R.string.pref_dice_B_style_default);
        final boolean sounds = pref.getBoolean("pref_dice_sounds", this.getResources().getBoolean(R.bool.pref_dice_sounds_default));
        final boolean vibrate = pref.getBoolean("pref_dice_vibrate", this.getResources().getBoolean(R.bool.pref_dice_vibrate_default));
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // setPrefs comes first, so COMMAND_DICE_INIT builds the dice with the new styles
                // and sound and vibrate flags, and nA and nB fill its count slots.
                r.setPrefs(nA, nB, styleA, styleB, sounds, vibrate);
                r.setCommand(MyDiceRenderer.COMMAND_DICE_INIT, MyDice.COLOR_ANY, nA, nB, 0f, 0f);
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent aEvent) {
        if (aEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            final float[] values = aEvent.values; // acceleration includes gravity
            final Vector3f g;
            // Device axes remapped by the display rotation read in onCreate.
            switch (mRotation) {
                case Surface.ROTATION_90:
                    g = new Vector3f(values[1], -values[0], -values[2]);
                    break;
                case Surface.ROTATION_180:
                    g = new Vector3f(values[0], values[1], -values[2]);
                    break;
                case Surface.ROTATION_270:
                    g = new Vector3f(-values[1], values[0], -values[2]);
                    break;
                default:
                    // Portrait case: with the device flat, values of about (0, 0, 9.8) give g =
                    // (0, 0, -9.8), the same as the fixed gravity; a positive values[0] gives a
                    // negative x.
                    g = new Vector3f(-values[0], -values[1], -values[2]);
                    break;
            }
            // The readings are copied into g here, on the sensor callback's thread, so the queued
            // runnable never reads the event array later.
            this.glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    r.setGravity(g);
                }
            });
        }
    }

    @Override
    public void onAccuracyChanged(Sensor aSensor, int aAccuracy) {
        // unused
    }

    /**
     * A touch that stays within the slop is a tap: it rolls the dice of the colour of the die
     * nearest to it. A swipe throws all dice, biased by the swipe's speed.
     */
    @Override
    public boolean onTouch(View aV, MotionEvent aEvent) {
        boolean result = false;
        if ((aV == null) || (aEvent == null)) {
            MyLog.log("on touch: v==null or event==null");
        } else if (aV == glView) {
            // getAction is not masked, so secondary-pointer actions of a multi-touch fall to the
            // default branch and are ignored.
            switch (aEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true for DOWN keeps the following MOVE and UP events coming to
                    // this listener.
                    result = true;
                    this.touch_downX = aEvent.getRawX();
                    this.touch_downY = aEvent.getRawY();
                    this.touch_viewX = aEvent.getX();
                    this.touch_viewY = aEvent.getY();
                    this.touch_mX = this.touch_downX;
                    this.touch_mY = this.touch_downY;
                    this.touch_mstarted = false;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    result = true;
                    final float mX = aEvent.getRawX();
                    final float mY = aEvent.getRawY();
                    // With a slop of 16, a finger 10 px right and 12 px down is still a tap, while
                    // 17 px along either axis starts the swipe.
                    final boolean moved = (Math.abs(mX - this.touch_downX) > this.params_tapSlop) ||
                                    (Math.abs(mY - this.touch_downY) > this.params_tapSlop);
                    // The swipe starts at the first sample past the slop.
                    if (!this.touch_mstarted && moved) {
                        this.touch_mX = mX;
                        this.touch_mY = mY;
                        this.touch_mmsec = System.currentTimeMillis();
                        this.touch_mstarted = true;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                    result = true;
                    if (this.touch_mstarted) {
                        // Measured from the swipe start, so the distance moved inside the slop
                        // does not count toward the speed.
                        final float deltastartX = aEvent.getRawX() - this.touch_mX;
                        final float deltastartY = aEvent.getRawY() - this.touch_mY;
                        final long deltastartmsec = System.currentTimeMillis() - this.touch_mmsec;
                        // Screen diagonal in pixels; for a 1080 by 1920 view it is about 2203.
                        final float touchmaxdist = (float)Math.hypot(glView.getHeight(), glView.getWidth());
                        // Screen diagonals per second, each axis clamped to [-1, 1].
                        float dx = ((deltastartX * 1000f) / touchmaxdist) / deltastartmsec;
                        // Example: 540 px to the right in 500 ms gives 540 * 1000 / 2203 / 500,
                        // about 0.49, while the same distance in 200 ms gives about 1.23, which is
                        // clamped to 1.0.
                        float dy = ((deltastartY * 1000f) / touchmaxdist) / deltastartmsec;
                        if (dx > 1.0f) dx = 1.0f;
                        else if (dx < -1.0f) dx = -1.0f;
                        if (dy > 1.0f) dy = 1.0f;
                        else if (dy < -1.0f) dy = -1.0f;
                        // Y negated: screen Y grows downward, world Y upward.
                        command(MyDiceRenderer.COMMAND_DICE_ROLLBIAS, MyDice.COLOR_ANY, dx, -dy);
                    } else {
                        // A tap uses its DOWN position in view coordinates, not where the finger
                        // lifted.
                        final float x = this.touch_viewX;
                        final float y = this.touch_viewY;
                        glView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                // The search runs inside the runnable because dice positions
                                // belong to the renderer on the GL thread; when it finds no die,
                                // nothing is rolled.
                                MyDice d = r.getClosestDice(x, y);
                                if (d != null) {
                                    r.setCommand(MyDiceRenderer.COMMAND_DICE_ROLL, d.color,
                                            MyDiceRenderer.COUNT_ANY, MyDiceRenderer.COUNT_ANY, 0f, 0f);
                                }
                            }
                        });
                    }
                    // Reset so the next gesture starts out as a tap.
                    this.touch_mstarted = false;
                    break;

                default:
                    break;
            }
        }
        return (result);
    }

}

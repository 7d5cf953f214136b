/*
 * Runs a 3D coin toss screen: a GLSurfaceView drawn by a MyCoinRenderer, with menu, help and toss
 * buttons and TV key shortcuts. Every change to the renderer is posted with glView.queueEvent, so
 * renderer calls and preference fields change on the GL thread in the order they were queued.
 * Settings come from the default SharedPreferences in settings_init, which must run before
 * sensors_init because sensors_init reads pref_coin_gravity to choose between the live
 * accelerometer and a fixed downward gravity. Drags on the GL view become a clamped swipe speed
 * that is queued as a toss, and returning from the settings screen re-runs both init steps.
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
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.PopupMenu;

import javax.vecmath.Vector3f;

/**
 * The activity is its own accelerometer listener and the GL view's touch listener; both paths hand
 * values to the renderer only through the GL thread queue.
 */
public class ActivityCoin extends Activity implements SensorEventListener, View.OnTouchListener {

    /**
     * Request code for the preferences screen; onActivityResult matches it to reload the settings.
     */
    private static final int RESULT_SETTINGS = 1;

    /**
     * Anchor view for the popup menu built in actionMenu.
     */
    private View spacetop = null;

    private boolean popup_visible = false; // set to true when options menu is triggered, onDismiss change back to false

    private Button bmenu = null;
    private Button bhelp = null;
    private Button bthrow = null;

    private GLSurfaceView glView = null;
    private MyCoinRenderer r = null;
    private SensorManager sensorManager = null;
    /**
     * UI-thread copy of the gravity preference; sensors_init reads it, so settings_init has to run
     * first.
     */
    boolean pref_coin_gravity = false;

    /**
     * Set once a drag has moved beyond params_tapSlop from the down point; only then does
     * ACTION_UP queue a toss.
     */
    private boolean touch_mstarted;

    /**
     * Time in ms when the drag crossed the slop; the swipe speed is measured from this moment.
     */
    private long touch_mmsec;
    /**
     * Raw screen position of ACTION_DOWN, used only to test the slop.
     */
    private float touch_downX;
    private float touch_downY;
    /**
     * Raw position where the drag crossed the slop; the swipe distance at ACTION_UP is measured
     * from here, not from the down point.
     */
    private float touch_mX;
    private float touch_mY;

    private float param_touchmaxdist = 0f; // max touch distance (i.e. screen diagonal)
    private int params_tapTimeout = 115; // max of down/up time to be considered a tap by Android
    private int params_longPressTimeout = 500; // same for longpress
    private int params_tapSlop = 16; // max finger movement before it's not considered a tap
    private int mRotation = 0;

    private MyDelayedPopup mPopupReminderPro = null;

    private Handler h =  new Handler()
    {
        public void handleMessage(Message msg)
        {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the TV or normal style applies to the views
        // inflated below.
        setTheme(App.isTV ? R.style.AppThemeTV : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        MyLog.log("ActivityCoin.onCreate");
        Utils.setup_fullscreen_beforeaddingcontent(this);

        if (App.isTV) {
            setContentView(R.layout.activity_coin_tv);
        } else {
            setContentView(R.layout.activity_coin);
        }

        // setHomeButtonEnabled exists only from API 14, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(false);
            }
        }

        spacetop = findViewById(R.id.coin_spacetop);

        bmenu = (Button)findViewById(R.id.button_coin_menu);
        bhelp = (Button)findViewById(R.id.button_coin_help);
        bthrow = (Button)findViewById(R.id.button_coin_toss);

        glView = (GLSurfaceView)findViewById(R.id.surfaceviewcoin);
        r = new MyCoinRenderer(this, h);
        glView.setRenderer(r);
        if (glView != null) glView.setOnTouchListener(this);

        // Divisor for the swipe speed; onWindowFocusChanged recomputes it from the view's width
        // and height once the view has been laid out.
        param_touchmaxdist = (float)Math.hypot(glView.getHeight(), glView.getWidth());
        // System tap and long-press timeouts replace the defaults; a zero timeout falls back to
        // 115 ms with a 16 px slop.
        params_tapTimeout = ViewConfiguration.getTapTimeout();
        params_longPressTimeout = ViewConfiguration.getLongPressTimeout();
        params_tapSlop = 16;
        if ((params_tapTimeout == 0) || (params_tapSlop == 0)) {
            params_tapTimeout = 115;
            params_tapSlop = 16;
        }
        // Display rotation is read once here; onSensorChanged uses it to remap the accelerometer
        // axes.
        mRotation = getWindowManager().getDefaultDisplay().getRotation();

        // Order matters: sensors_init decides on the accelerometer from pref_coin_gravity, which
        // settings_init loads.
        settings_init();
        sensors_init();

        // Non-pro builds get a MyDelayedPopup built from the popup strings, with the free-app text
        // when App.isFree; onStop closes it.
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
        param_touchmaxdist = (float)Math.hypot(glView.getHeight(), glView.getWidth());
    }

    /**
     * With gravity enabled, only the SensorManager is fetched here; registering happens in
     * onResume. Otherwise the manager is dropped so onResume registers nothing, and a fixed
     * gravity of 9.8 along negative z is queued, the same vector onSensorChanged yields for a
     * device lying flat and face up, which reads (0, 0, 9.8).
     */
    protected void sensors_init() {
        if (pref_coin_gravity) {
            sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        } else {
            sensorManager = null;
            this.glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    r.setGravity(new Vector3f(0.0f, 0.0f, -9.8f));
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.log("ActivityCoin run:onPause");
        // The GL view pauses with the activity and the listener is removed, so no sensor events
        // queue work while paused.
        glView.onPause();
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.log("ActivityCoin  run:onResume");
        glView.onResume();

        // sensorManager is non-null only when sensors_init found gravity enabled. Returning from
        // the settings screen calls onActivityResult before onResume, so a changed gravity setting
        // takes effect here.
        if (sensorManager != null) {
            sensorManager.registerListener(this,
                                           sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                           SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.log("ActivityCoin run: onStop");
        // The popup exists only in non-pro builds, hence the null check.
        if (mPopupReminderPro != null) {
            mPopupReminderPro.close();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyLog.log("ActivityCoin run: onStart");
    }

    public void actionHelp() {
        MyLog.log("action Help");
        Utils.popup_html(this, this.getString(R.string.help_title), this.getString(R.string.coin_help));
    }

    /**
     * The popup is filled from the same menu resource as onCreateOptionsMenu, and its clicks go to
     * onOptionsItemSelected, so both menus behave the same; popup_visible is true while the popup
     * is showing.
     */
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
        this.onCreateOptionsMenu(popup.getMenu());
        popup_visible = true;
        popup.show();
    }

    /**
     * The toss runs on the GL thread through the queue rather than directly on the UI thread.
     */
    public void actionThrow() {
        MyLog.log("rActivityCoin.onClick(button_coin_toss)");
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
            r.coin_toss();
            }
        });
    }

    /**
     * Dispatches the three buttons by view id; a null view or any other id is ignored.
     */
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.button_coin_menu) {
                this.actionMenu();
            } else if (id == R.id.button_coin_help) {
                this.actionHelp();
            } else if (id == R.id.button_coin_toss) {
                this.actionThrow();
            }
        }
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        boolean result = false;
        // On TV, remote and number keys press the on-screen buttons through Utils.buttonClick, and
        // only the menu keys are reported as consumed. All other keys, and every key when not on
        // TV, go to the default handling.
        if (App.isTV) {
            switch (aKeyCode) {

                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_NUMPAD_0:
                case KeyEvent.KEYCODE_SETTINGS:
                case KeyEvent.KEYCODE_MEDIA_TOP_MENU:
                case KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU:
                    result = true;
                    Utils.buttonClick(bmenu, true);
                    break;

                // throw and help keys are reported as not consumed
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_NUMPAD_1:
                    Utils.buttonClick(bthrow, true);
                    break;

                case KeyEvent.KEYCODE_9:
                case KeyEvent.KEYCODE_NUMPAD_9:
                case KeyEvent.KEYCODE_HELP:
                    Utils.buttonClick(bhelp, true);
                    break;

                default:
                    result = super.onKeyDown(aKeyCode, aEvent);
                break;
                }
            }

        else {
            result = super.onKeyDown(aKeyCode, aEvent);
        }
        return(result);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_coin, menu);
        // Pro builds hide the upgrade item; the null check covers a menu resource without that
        // item.
        if (App.isPro) {
            MenuItem item = menu.findItem(R.id.coin_action_pro);
            if (item != null) { item.setVisible(false);}
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int tmpItemId = item.getItemId();
        // The home item returns true without calling super; every other item performs its action
        // and then returns whatever super reports.
        if (tmpItemId != android.R.id.home) {
            if (tmpItemId == R.id.coin_action_settings) {
                // The preferences activity receives the coin preference XML through the prefxmlres
                // extra and is started for RESULT_SETTINGS, so changes are reloaded in
                // onActivityResult.
                Intent i = new Intent(this, MyPreferencesActivity.class);
                Bundle b = new Bundle();
                b.putInt("prefxmlres", R.xml.pref_coin); // coin settings
                i.putExtras(b);
                this.startActivityForResult(i, RESULT_SETTINGS);
            } else if (tmpItemId == R.id.coin_action_rate) {
                String myUrl = "market://details?id=" + this.getPackageName();
                // A market: URI needs an app that can open it; without one startActivity throws,
                // and the exception is only printed.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tmpItemId == R.id.coin_action_pro) {
                String myUrl = "market://details?id=" + this.getResources().getString(R.string.gakp_id);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tmpItemId == R.id.coin_action_about) {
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
                // settings_init queues its preference runnable before coin_init is queued, and the
                // GL queue runs them in that order, so coin_init sees the new style and sounds;
                // sensors_init comes last because it reads the pref_coin_gravity value that
                // settings_init just set.
                this.settings_init();
                this.glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        r.coin_init();
                    }
                });
                this.sensors_init();
            break;
        }

    }

    void settings_init() {
        // The gravity flag is read now on the UI thread because sensors_init needs it at once; the
        // renderer fields are set in a queued runnable so they change on the GL thread.
        // pref_coin_style is stored as a string and parsed to an int.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref_coin_gravity = pref.getBoolean("pref_coin_gravity", this.getResources().getBoolean(R.bool.pref_coin_gravity_default));
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                r.pref_coin_style = Integer.parseInt(pref.getString("pref_coin_style", ActivityCoin.this.getResources().getString(R.string.pref_coin_style_default)));
                r.pref_coin_sounds = pref.getBoolean("pref_coin_sounds", ActivityCoin.this.getResources().getBoolean(R.bool.pref_coin_sounds_default));
                r.pref_coin_vibrate = pref.getBoolean("pref_coin_vibrate", ActivityCoin.this.getResources().getBoolean(R.bool.pref_coin_vibrate_default));
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent aEvent) {
        if (aEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // A copy of the sensor array is captured by the runnables and read later on the GL
            // thread, as the framework reuses the array for the next event.
            final float[] values = aEvent.values.clone(); // acceleration includes gravity
            // Swaps and negates the device axes to match the screen orientation so the vector
            // points down on screen. At ROTATION_0, a device held upright reads (0, 9.8, 0), which
            // becomes (0, -9.8, 0); at ROTATION_90, a reading of (9.8, 0, 0) also becomes (0,
            // -9.8, 0).
            switch (mRotation) {
                case Surface.ROTATION_0:
                    this.glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            r.setGravity(new Vector3f(-values[0], -values[1], -values[2]));
                        }
                    });
                    break;
                case Surface.ROTATION_90:
                    this.glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            r.setGravity(new Vector3f(values[1], -values[0], -values[2]));
                        }
                    });
                    break;
                case Surface.ROTATION_180:
                    this.glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            r.setGravity(new Vector3f(values[0], values[1], -values[2]));
                        }
                    });
                    break;
                case Surface.ROTATION_270:
                    this.glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            r.setGravity(new Vector3f(-values[1], values[0], -values[2]));
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor aSensor, int aAccuracy) {
        // unused
    }

    @Override
    public boolean onTouch(View aV, MotionEvent aEvent) {
        boolean result = false;
        if (aV == null) {
            MyLog.log("on touch: v==null");
        } else if (aEvent == null) {
            MyLog.log("on touch: event==null");
        } else if (aV == glView) {
            // Only the GL view is handled; returning true for down, move and up keeps the rest of
            // the gesture coming to this listener.
            switch (aEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    result = true;
                    this.touch_downX = aEvent.getRawX();
                    this.touch_downY = aEvent.getRawY();
                    this.touch_mX = this.touch_downX;
                    this.touch_mY = this.touch_downY;
                    // Each press resets the drag state and queues coin_toss with zero speed on
                    // both axes.
                    this.touch_mstarted = false;
                    glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            r.coin_toss(0f, 0f);
                        }
                    });
                    break;

                case MotionEvent.ACTION_MOVE: {
                    result = true;
                    final float mX = aEvent.getRawX();
                    final float mY = aEvent.getRawY();
                    float deltastartX = mX - this.touch_downX ;
                    float deltastartY = mY - this.touch_downY;

                    // A move counts as a drag once it leaves a box of params_tapSlop pixels around
                    // the down point; with a slop of 16, a 10 px move is still a tap. Only the
                    // first such move records the start point and time.
                    final boolean moved = (Math.abs(deltastartX) > this.params_tapSlop) ||
                                    (Math.abs(deltastartY) > this.params_tapSlop);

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
                        final float touch_upX = aEvent.getRawX();
                        final float touch_upY = aEvent.getRawY();
                        final float deltastartX = touch_upX - this.touch_mX ;
                        final float deltastartY = touch_upY - this.touch_mY;
                        final long touch_upmsec = System.currentTimeMillis();
                        final long deltastartmsec = touch_upmsec - this.touch_mmsec;
                        // Speed is the distance as a share of the screen diagonal per second,
                        // clamped to -1..1. Example: 100 px in 200 ms on a 2000 px diagonal gives
                        // 100*1000/2000/200 = 0.25, and 200 px in 100 ms gives 1.0. The y value is
                        // passed negated, so a swipe toward the top of the screen gives a positive
                        // value.
                        float dx = ((deltastartX * 1000f) / this.param_touchmaxdist) / deltastartmsec;
                        float dy = ((deltastartY * 1000f) / this.param_touchmaxdist) / deltastartmsec;
                        if (dx > 1.0f) dx = 1.0f;
                        else if (dx < -1.0f) dx = -1.0f;
                        if (dy > 1.0f) dy = 1.0f;
                        else if (dy < -1.0f) dy = -1.0f;
                        final float fdx = dx;
                        final float fdy = dy;
                        glView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                r.coin_toss(fdx, -fdy);
                            }
                        });
                    }
                    // Reset on every release, so a tap with no drag queues nothing beyond the zero
                    // toss from ACTION_DOWN.
                    this.touch_mstarted = false;
                    break;

                default:
                    break;
                }
            }
        return (result);
    }

}

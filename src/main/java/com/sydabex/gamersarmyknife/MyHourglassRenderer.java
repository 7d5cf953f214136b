/*
 * Draws an animated hourglass timer with OpenGL ES fixed-function lighting and keeps it in step
 * with a MyTimer. Control methods such as onstartpressed, hourglass_invert and loadstate change
 * the timer. Each frame, onDrawFrame turns the remaining time into upper and lower sand volumes
 * and draws the bases, the sand and a blended glass shell. It then either advances the flip
 * animation or prints the remaining and elapsed text. The timer, the flip state and the last-sent
 * values are shared between the control methods and the render loop, and sendstatus reports
 * changes to the activity through its Handler.
 */
package com.sydabex.gamersarmyknife;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyHourglassRenderer implements GLSurfaceView.Renderer {

	/**
	 * The eye sits this far along +z; together with MAXY it fixes the field of view so that the
	 * plane z=0 shows y from -MAXY to MAXY.
	 */
	static final float EYEPOSZ = 25.0f;
	/**
	 * Used only as the look-at target; any point on the z axis below EYEPOSZ gives the same
	 * viewing direction, -z.
	 */
	static final float IMAGEPLANEPOSZ = 1.0f;
	/**
	 * Half the visible width at z=0, recomputed from the aspect ratio in onSurfaceChanged.
	 */
	private float maxx = 5.0f;
	static final float MAXY = 5.0f;
	//
	private float[] lightAmbient = { 0.2f, 0.2f, 0.2f, 1.0f };
	private float[] lightDiffuse = { 0.5f, 0.5f, 0.5f, 1.0f };
	private float[] lightSpecular = { 1.0f, 1.0f, 1.0f, 1.0f };
	/**
	 * Positional light (w=1) on the axis at z=50. With the 10-degree spot cutoff set later, its
	 * cone at z=0 has a radius of about 50*tan(10°) ≈ 8.8, which covers the ±5 view.
	 */
	private float[] lightPosition = { 0.0f, 0.0f, 10 * MAXY, 1.0f };
	//this is the direction.
	private float[] lightDirection = { 0.0f, 0.0f, -1.0f };
	//
	private float[] matbAmbient = { 0.6f, 0.3f, 0.2f, 1.0f };
	private float[] matbDiffuse = { 0.6f, 0.3f, 0.2f, 1.0f };
	private float[] matbSpecular = { 0.2f, 0.1f, 0.1f, 1.0f };
	private float[] matbEmission = { 0.0f, 0.0f, 0.0f, 1.0f };
	private float matbShinning = 32.0f;
	/**
	 * The 0.7 alpha here is what the SRC_ALPHA blend in onDrawFrame uses to let the sand show
	 * through the glass.
	 */
	private float[] matcAmbient = { 0.3f, 0.3f, 0.3f, 0.7f };
	private float[] matcDiffuse = { 0.7f, 0.7f, 0.7f, 0.7f };
	private float[] matcSpecular = { 1.0f, 1.0f, 1.0f, 1.0f };
	private float[] matcEmission = { 0.1f, 0.1f, 0.1f, 0.7f };
	private float matcShinning = 32.0f;
	private float[] matsAmbient = { 0.6f, 0.6f, 0.1f, 1.0f };
	private float[] matsDiffuse = { 0.6f, 0.6f, 0.0f, 1.0f };
	private float[] matsSpecular = { 0.6f, 0.6f, 0.0f, 1.0f };
	private float[] matsEmission = { 0.6f, 0.6f, 0.0f, 1.0f };
	private float matsShinning = 64.0f;
	private float[] mattAmbient = { 0.6f, 0.6f, 0.6f, 1.0f };
	private float[] mattDiffuse = { 0.6f, 0.6f, 0.6f, 1.0f };
	private float[] mattSpecular = { 1.0f, 1.0f, 1.0f, 1.0f };
	private float[] mattEmission = { 0.6f, 0.6f, 0.6f, 1.0f };
	private float mattShinning = 64.0f;	
	//
	private Handler mActivityHandler = null;
	private Context mContext = null;
	//
	//for hourglass
	static final float V = 4.668017f;
	static final float GHEIGHT = 3.5999997f;
	static final float GRADIUS = 1.9f;
	/**
	 * Height-to-radius ratio of the cone-shaped sand pile in the lower half.
	 */
	static final float SDOWNSLOPE = 0.6498948f;
	static final float BHEIGHT = 0.3f;
	static final float BRADIUS = 2.1f;
	static final float SUPMAXHEIGHT = 2.5199997f;
	//
	public int pref_hourglass_sec = 10;
	public MyTimer t = null;
	//
	private MyOpenGLCylinder hbase = null;
	private MyOpenGLCone hconeglass = null;
	private MyOpenGLCone hconesandup = null;
	private MyOpenGLCone hconesanddown = null;
	private MyOpenGLLine hlinesand = null;
	//
	private int sentlaststatus = MyTimer.STATUS_FINISHED;
	private int sentlastvalue = 0;  //0 seconds remaining.
	private int sentlastrotating = 0; //not rotating
	//optional inversion angle
	public float[] rotateaxis = { (float) (1 / Math.sqrt(2)), (float) (1 / Math.sqrt(2)), 0.0f };
	/**
	 * 0 means no flip in progress. onDrawFrame steps a positive state forward 5 degrees per frame
	 * and a negative one backward.
	 */
	private int rotate_state = 0;
	private int rotate_angle = 0;
	private int statuswhenstartedrotating = 0;
	//
	//for text font
    static final float TEXTHEIGHT = 0.4f;
	//
	//other varibles
	private MyTextureFont tf = null;
	
	/**
	 * Creates the timer and the meshes: one cylinder drawn at both ends, and a cone that the draw
	 * code reuses, scaled and flipped, for the glass and both sand shapes. It also makes a line
	 * along GHEIGHT for the falling stream. The final reset sends the first status, so the handler
	 * is stored before it runs.
	 */
	public MyHourglassRenderer(Context context, Handler activityHandler) {
		super();
		//		
		mContext = context;
		mActivityHandler = activityHandler;

		//set up base objects
		t = new MyTimer();
		hbase = new MyOpenGLCylinder(BRADIUS, BRADIUS, BHEIGHT);
		hconeglass = new MyOpenGLCone(GRADIUS, GHEIGHT);
		hconesandup = new MyOpenGLCone(GRADIUS, GHEIGHT);
		hconesanddown = new MyOpenGLCone(GRADIUS, GHEIGHT);
		hlinesand = new MyOpenGLLine(0, 0, 0, 0, 0, GHEIGHT);
		//
		hourglass_reset();
	}
		
    
    
	/**
	 * Stores the raw timer fields under the keys that loadstate reads back.
	 */
	public void savestate(Bundle instanceState) {
		//
		instanceState.putInt("status", t.status);
		instanceState.putLong("duration", t.duration);
		instanceState.putLong("tbase", t.tbase);
		instanceState.putLong("tpause", t.tpause);
		instanceState.putLong("tstart", t.tstart);
	}
	/**
	 * Writes the saved fields straight into the timer, then replays the matching transition so the
	 * timer and the handler agree with the restored status. Running resumes through start and
	 * paused re-pauses. Reset and finished both come back as a reset followed by a pause.
	 */
	public int loadstate(Bundle savedInstanceState) {
		//
		t.status = savedInstanceState.getInt("status");
		t.duration = savedInstanceState.getLong("duration");
		t.tbase = savedInstanceState.getLong("tbase");
		t.tpause = savedInstanceState.getLong("tpause");
		t.tstart = savedInstanceState.getLong("tstart");
		//
		//restore real timer status
		switch(t.status) {
		case MyTimer.STATUS_RESET:
			t.reset();
			hourglass_reset();
			hourglass_pause();
			break;
		case MyTimer.STATUS_RUNNING:
			t.start();
			hourglass_start();
			break;
		case MyTimer.STATUS_PAUSED:
			t.pause();
			hourglass_pause();
			break;
		case MyTimer.STATUS_FINISHED:
			t.reset();
			hourglass_reset();
			hourglass_pause();
			break;
		}
		//
		return t.status;
	}
	public void sendstatus() {
		//only send if the status or the rotating state changed or, while running, the remaining seconds changed
		int value = (int) t.getRemaining_msec() / 1000;
		// The remaining seconds are compared only while running, so a paused or reset timer sends
		// one message per status or rotating change and not one per frame.
		if ((sentlaststatus != t.status) || (sentlastrotating != rotate_state) || (((sentlaststatus == MyTimer.STATUS_RUNNING) && (sentlastvalue != value)))) {
			//
			Message messageToThread = new Message();
			Bundle messageData = new Bundle();
			messageToThread.what = 0;
			//
			messageData.putInt("status", t.status);
			messageData.putInt("remaining", value);
			messageData.putInt("rotating", rotate_state);
			//
			messageToThread.setData(messageData);
			mActivityHandler.sendMessage(messageToThread);
			//
			sentlaststatus = t.status;
			sentlastvalue = value;
			sentlastrotating = rotate_state;
		}
	}
	//
	public int onstartpressed() {
		switch(t.status) {
		case MyTimer.STATUS_RESET:
			MyLog.log("reset->start");
			hourglass_reset();
			hourglass_start();
			break;
		case MyTimer.STATUS_RUNNING:
			MyLog.log("running->start");
			hourglass_pause();
			break;
		case MyTimer.STATUS_PAUSED:
			MyLog.log("paused->start");
			hourglass_start();
			break;
		case MyTimer.STATUS_FINISHED:
			MyLog.log("finished->start");
			hourglass_reset();
			hourglass_start();
			break;
		}
		return t.status;
	}
	/**
	 * Starting from reset or finished resets first so a new run begins from a reset timer; from
	 * paused it resumes without the reset.
	 */
	public int hourglass_start() {
		if ((t.status == MyTimer.STATUS_RESET) || (t.status == MyTimer.STATUS_FINISHED)) {
			hourglass_reset();
		}
		t.start();
		sendstatus();
		return t.status;
	}
	public int hourglass_reset() {
		t.reset();
		sendstatus();
		return t.status;
	}
	public int hourglass_pause() {
		t.pause();
		sendstatus();
		return t.status;
	}
	/**
	 * Only starts the animation. onDrawFrame calls t.invert once the angle passes 180, while this
	 * sendstatus reports rotating=1 immediately.
	 */
	public int hourglass_invert() {
		//the timer itself is inverted when the rotation animation ends
		rotate_state = 1;
		rotate_angle = 0;
		sendstatus();
		return t.status;
	}
	
	/**
	 * Sets depth testing, back-face culling, smooth shading and the single spotlight for a new GL
	 * context. It also drops the font, whose texture belonged to the previous context.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		MyLog.log("onSurfaceCreated");
		//
		gl.glMatrixMode(GL10.GL_MODELVIEW); 
		gl.glLoadIdentity();//set identity

		gl.glEnable(GL10.GL_CULL_FACE);

		gl.glClearColor(0,0,0,1);  // Black background
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glShadeModel(GL10.GL_SMOOTH);
		//
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		//
		gl.glEnable(GL10.GL_LIGHTING);
		//
		gl.glEnable(GL10.GL_LIGHT0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPOT_DIRECTION, lightDirection, 0);
		gl.glLightf(GL10.GL_LIGHT0, GL10.GL_SPOT_CUTOFF, 10);
		gl.glLightf(GL10.GL_LIGHT0, GL10.GL_SPOT_EXPONENT, 30);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbient, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuse, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, lightSpecular, 0);
		//
		tf = null;
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		//protect against divide by zero
		if(height == 0) {
			height = 1;
		}
		//vertical field of view so that the range -MAXY..MAXY fills the screen height
		float aspect = (float) width / height;
		// 2*atan(5/25) ≈ 22.6 degrees, so the plane z=0, 25 units from the eye, spans y from -5 to
		// 5.
		float fovy = (float) (2.0 * Math.toDegrees(Math.atan(MAXY / EYEPOSZ)));
		// For example, 1080x1920 gives aspect 0.5625 and maxx ≈ 2.81.
		maxx = MAXY * aspect;
		//
		MyLog.log("onSurfaceChanged width=" + width);
		MyLog.log("onSurfaceChanged height=" + height);
		MyLog.log("onSurfaceChanged aspect=" + aspect);
		MyLog.log("onSurfaceChanged fovy=" + fovy);
		MyLog.log("onSurfaceChanged maxx=" + maxx);
		//
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Near 0.1 and far 50 keep the scene around z=0, 25 units from the eye, inside the depth
		// range.
		GLU.gluPerspective(gl, fovy, aspect, 0.1f, 50.0f);
		//
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		//
		//using the actual status in the timer update the screen accordingly
		long tt = SystemClock.elapsedRealtime();
		float secremainingtodraw = t.getRemaining_msec(tt) / 1000;
		//sand volume in the upper and lower half
		float vup = V * secremainingtodraw / pref_hourglass_sec;
		float vdown = V - vup;
		//correct for floating pt error
		if(vup < V / 10000.0) {
			vup = 0;
		}
		if(vdown < V / 10000.0) {
			vdown = 0;
		}
		//radius and height of the sand cone in the lower half
		float rdown = (float) Math.cbrt(3 * vdown / Math.PI / SDOWNSLOPE);
		float hdown = SDOWNSLOPE * rdown;
		//scale flipped top up with factor
		float scalefactorup = (float) Math.cbrt(3 * vup / Math.PI / GRADIUS / GRADIUS / GHEIGHT);
		//
		if (tf == null) {
			tf = new MyTextureFont(mContext, gl, 48, TEXTHEIGHT);
		}
		//
		//these go on every time
		gl.glEnable(GL10.GL_CULL_FACE);
	    gl.glClearColor(0,0,0,1);  // Black background
	    gl.glClearDepthf(1.0f);
	    gl.glEnable(GL10.GL_DEPTH_TEST);
	    gl.glDepthFunc(GL10.GL_LEQUAL);
	    gl.glShadeModel(GL10.GL_SMOOTH);
	    //
	    gl.glDisable(GL10.GL_DITHER);
	    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	    //
	    gl.glEnable(GL10.GL_LIGHTING);
	    //
	    gl.glEnable(GL10.GL_LIGHT0);
	    gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition, 0);
	    gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPOT_DIRECTION, lightDirection, 0);
	    gl.glLightf(GL10.GL_LIGHT0, GL10.GL_SPOT_CUTOFF, 10);
	    gl.glLightf(GL10.GL_LIGHT0, GL10.GL_SPOT_EXPONENT, 30);
	    gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbient, 0);
	    gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuse, 0);
	    gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, lightSpecular, 0);
	    //
		//Clear color and depth buffers using clear-value set earlier    	
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		GLU.gluLookAt(gl, 0.0f, 0.0f, EYEPOSZ, 0.0f, 0.0f, IMAGEPLANEPOSZ, 0.0f, 1.0f, 0.0f);
		//
		gl.glFrontFace(GL10.GL_CCW);
		//rotate so standing upright in portrait
		gl.glPushMatrix();
		// Turns the hourglass's z axis to point up the screen, so all meshes are placed along z.
		gl.glRotatef(-90, 1, 0, 0);
		//apply the inversion animation angle
		if (rotate_state != 0) {
			// rotate_angle here is the value from the previous frame's animation step.
			gl.glRotatef(rotate_angle, rotateaxis[0], rotateaxis[1], rotateaxis[2]);
		}
		//
		//hourglass base
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		//lower side
		gl.glTranslatef(0.0f, 0.0f, -GHEIGHT-BHEIGHT);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matbAmbient, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matbDiffuse, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matbSpecular, 0);
        gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, matbShinning);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matbEmission, 0);
        hbase.draw(gl);
		gl.glPopMatrix();
		//upper side
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glTranslatef(0.0f, 0.0f, GHEIGHT);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matbAmbient, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matbDiffuse, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matbSpecular, 0);
        gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, matbShinning);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matbEmission, 0);
        hbase.draw(gl);
		gl.glPopMatrix();
		//
		//draw flipped top up (as one object)
		if (scalefactorup > 1.0 / 100000) {
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPushMatrix();
			// Translating by GHEIGHT*s, then flipping and scaling by s, puts the cone's local
			// z=GHEIGHT end at 0 for any s, so the upper sand shrinks toward z=0 as it drains.
			gl.glTranslatef(0.0f, 0.0f, GHEIGHT*scalefactorup);
	        gl.glRotatef(180, 1.0f, 0.0f, 0.0f);
			gl.glScalef(scalefactorup, scalefactorup, scalefactorup);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matsAmbient, 0);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matsDiffuse, 0);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matsSpecular, 0);
	        gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, matsShinning);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matsEmission, 0);
		    hconeglass.draw(gl);
			gl.glPopMatrix();
		}
		//			
		//draw the sand already fallen in the lower half (unless reset)
		if ((t.status != MyTimer.STATUS_RESET) && (rdown > 1.0 / 100000)) {
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glTranslatef(0.0f, 0.0f, -GHEIGHT);
			// Scales the cone to base radius rdown and height hdown; at the end of a run the
			// factors are 1.9/1.9 and 1.235/3.6.
			gl.glScalef(rdown/GRADIUS, rdown/GRADIUS, hdown/GHEIGHT);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matsAmbient, 0);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matsDiffuse, 0);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matsSpecular, 0);
	        gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, matsShinning);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matsEmission, 0);
			hconeglass.draw(gl);
			gl.glPopMatrix();
		}
		//
		//draw sand falling (as one object)  
		if (t.status == MyTimer.STATUS_RUNNING) {
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPushMatrix();
			// The line runs from 0 to GHEIGHT in its own coordinates, so after this shift it spans
			// from the lower end up to z=0.
			gl.glTranslatef(0.0f, 0.0f, -GHEIGHT);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matsAmbient, 0);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matsDiffuse, 0);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matsSpecular, 0);
	        gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, matsShinning);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matsEmission, 0);
	        hlinesand.draw(gl);
			gl.glPopMatrix();
		}
		//
		//hourglass container at the end after drawing inside so it seems transparent
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glTranslatef(0.0f, 0.0f, -GHEIGHT);
		// Slightly larger than the sand, so the glass surface does not coincide with a full pile
		// of radius GRADIUS.
		gl.glScalef(1.05f, 1.05f, 1.05f);
	    // Depth testing with LEQUAL still lets opaque parts drawn earlier hide glass behind them,
	    // while glass in front is blended over them.
	    gl.glEnable(GL10.GL_BLEND);
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matcAmbient, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matcDiffuse, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matcSpecular, 0);
        gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, matcShinning);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matcEmission, 0);
        hconeglass.draw(gl);
		gl.glPopMatrix();
		//upper glass
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glTranslatef(0.0f, 0.0f, GHEIGHT);
        gl.glRotatef(180, 1.0f, 0.0f, 0.0f);
		gl.glScalef(1.05f, 1.05f, 1.05f);
	    gl.glEnable(GL10.GL_BLEND);
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matcAmbient, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matcDiffuse, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matcSpecular, 0);
        gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, matcShinning);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matcEmission, 0);
        hconeglass.draw(gl);
		gl.glPopMatrix();
		//
		//undo the rotation
		gl.glPopMatrix();
		//
		//animate rotating if necessary
		//otherwise draw text 
		if (rotate_state != 0) {
			if (rotate_state == 1) {
				// State 1 becomes 2 once the angle from the previous step exceeds 90, that is at
				// 95.
				if (Math.abs(rotate_angle) > 90) {
					rotate_state = rotate_state * 2;
				}
			}
			if (rotate_state > 0) {
				// Starting from 0, the angle reaches 185 on the 37th frame. The frame drawn at 180
				// is the last rotated one; then the state and angle clear and t.invert runs once.
				rotate_angle = rotate_angle + 5;
				if (rotate_angle > 180) {
					rotate_state = 0;
					rotate_angle = 0;
					t.invert();
				}
			} else {
				// Mirror of the forward branch for a negative state, ending below -180.
				rotate_angle = rotate_angle - 5;
				if (rotate_angle < -180) {
					rotate_state = 0;
					rotate_angle = 0;
					t.invert();
				}
			}
		} else {
			String sremaining = "";
			String selapsed = "";
			switch(t.status) {
			case MyTimer.STATUS_RESET:
				sremaining = "Duration : " + Integer.toString(pref_hourglass_sec) + " sec";
				selapsed = "";
				break;
			case MyTimer.STATUS_RUNNING:
				// With pref_hourglass_sec 10 and 7450 ms left, this shows "Remaining: 7 sec" and
				// "Elapsed: 3 sec".
				sremaining = "Remaining: " + Integer.toString((int)(t.getRemaining_msec() / 1000)) + " sec";
				selapsed = "Elapsed: " + Integer.toString(pref_hourglass_sec - (int)(t.getRemaining_msec() / 1000)) + " sec";
				break;
			case MyTimer.STATUS_PAUSED:
				sremaining = "Remaining: " + Integer.toString((int)(t.getRemaining_msec() / 1000)) + " sec";
				selapsed = "Paused";
				break;
			case MyTimer.STATUS_FINISHED:
				sremaining = "Finished!";
				selapsed = "Elapsed: " + Integer.toString(pref_hourglass_sec) + " sec";
				break;
			}
			//text material
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, mattAmbient, 0);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, mattDiffuse, 0);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, mattSpecular, 0);
	        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, mattEmission, 0);
	        gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, mattShinning);
			// Drawn after the flip matrix is popped, so the text stays upright. Elapsed is at the
			// bottom and remaining at the top, each inset from the ±MAXY edge by half of
			// tf.mRectSizeUnits.
			tf.printStringCenter(gl, selapsed, 0, -(MAXY - tf.mRectSizeUnits/2), 0, 1, 1, 0);
			tf.printStringCenter(gl, sremaining, 0, MAXY - tf.mRectSizeUnits/2, 0, 1, 1, 0);
		}
		//
        //update status to activity
		sendstatus();
	}
}

/*
 * Runs a JBullet rigid-body world of up to six cube dice inside a box made of six static planes,
 * and draws each die with OpenGL ES 1.0 as a GLSurfaceView renderer. Other code sets counts,
 * styles, preferences and one pending command through public setters. onDrawFrame carries out that
 * command once, steps the physics by the elapsed wall-clock time, and tallies new contacts for
 * sound and vibration. It then copies each body's transform into its die's matrix and draws it.
 * onSurfaceChanged sizes the box from the screen aspect and rebuilds the walls, so the dice have
 * no walls until it has run. White dice fill slots from 0 and red dice from slot 3.
 */
package com.sydabex.gamersarmyknife;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Vibrator;

import com.bulletphysics.collision.broadphase.AxisSweep3;
import com.bulletphysics.collision.broadphase.Dispatcher;
import com.bulletphysics.collision.dispatch.CollisionConfiguration;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.StaticPlaneShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

class MyDiceRenderer implements GLSurfaceView.Renderer {
	/**
	 * Half-extent of the box along the shorter screen axis; maxz is never changed and always stays
	 * at this value.
	 */
	private static final float MAXSIZE = 4.0f;
	/**
	 * Camera z position; IMAGEPLANEPOSZ is the z of the point the camera looks at.
	 */
	private static final float EYEPOSZ = 25.0f;
	private static final float IMAGEPLANEPOSZ = 4.0f;
	/**
	 * Edge length of a die; its box shape uses half of it, 0.5, as its half-extents.
	 */
	private static final float DICEWIDTH = 1.0f;
	private static final float MASS = 1.0f;
	/**
	 * Used as scale factors for the random roll velocities, not as limits enforced during
	 * simulation.
	 */
	private static final float MAXLINEARVELOCITY = 30.0f;
	private static final float MAXANGULARVELOCITY = 30.0f;
	private static final float WALL_FRICTION = 1.0f;
	/**
	 * Half-extents of the dice box; walls sit at plus and minus these values, and the initial
	 * values hold only until onSurfaceChanged runs.
	 */
	private float maxx = MAXSIZE, maxy = MAXSIZE, maxz = MAXSIZE;
	// -------------------------------------------------------------------------
	public int command = COMMAND_NONE;
	/**
	 * Color filter for rolls; MyDice.COLOR_ANY rolls every die.
	 */
	public int command_param_color;
	/**
	 * Die counts passed to dice_check or dice_init; COUNT_ANY makes dice_check keep the stored
	 * count.
	 */
	public int command_param_nwhite;
	public int command_param_nred;
	/**
	 * Bias for COMMAND_DICE_ROLLBIAS; die_roll clamps each component to [-1, 1].
	 */
	public float command_param_x=0, command_param_y=0;
	public static final int COMMAND_NONE = 0;
	public static final int COMMAND_DICE_INIT = 1;
	public static final int COMMAND_DICE_CHECK = 2;
	public static final int COMMAND_DICE_ROLL = 3;
	public static final int COMMAND_DICE_ROLLBIAS = 4;
	public static final int COUNT_ANY=-1;
	// -------------------------------------------------------------------------
	public int n_dice_A = 1;	// default values if not set
	public int n_dice_B = 0;	// default values if not set
	// -------------------------------------------------------------------------
	private Context context = null;
	/**
	 * Parallel arrays indexed by slot 0..5; a null entry in dice marks an empty slot, and
	 * dicebody[i] is the physics body drawn as dice[i].
	 */
	private MyDice[] dice = { null, null, null, null, null, null };
	private RigidBody[] dicebody = { null, null, null, null, null, null };
	private CollisionShape[] diceShape = { null, null, null, null, null, null };
	private Transform[] diceTransform = { null, null, null, null, null, null };
	private DefaultMotionState[] diceMotionState = { null, null, null, null, null, null };
	private RigidBodyConstructionInfo[] diceConstructionInfo = { null, null, null, null, null, null };
	// -------------------------------------------------------------------------
	private RigidBody rb_wall_xm = null;
	private RigidBody rb_wall_xp = null;
	private RigidBody rb_wall_ym = null;
	private RigidBody rb_wall_yp = null;
	private RigidBody rb_wall_zm = null;
	private RigidBody rb_wall_zp = null;
	// -------------------------------------------------------------------------
	public DiscreteDynamicsWorld bullet = null;
	// -------------------------------------------------------------------------
	private Random random = new Random();
	// -------------------------------------------------------------------------
	private long lasttime_msec = 0;
	/**
	 * Milliseconds since the previous frame plus one, so it is never zero when two frames fall in
	 * the same millisecond.
	 */
	private long lastdt = 0;
	/**
	 * Contact tallies, recomputed each frame from manifold points that are new in that step.
	 */
	private int contact_nwall = 0;
	private float contact_impwall = 0;
	private int contact_ndice = 0; 
	private float contact_impdice = 0;
	/**
	 * Surface size in pixels, used by getClosestDice to map taps into the box.
	 */
	private int surfacewidth = 0;
	private int surfaceheight = 0;
	/**
	 * Incremented for each drawn die found outside the box and reset to zero when a drawn die is
	 * inside.
	 */
	private int check_nout = 0;
	// -------------------------------------------------------------------------
	private static final int VIBRATE_DUR=8;
	private static final int VIBRATE_THRES_WALL = 5;
	public boolean pref_dice_vibrate = false;
	private Vibrator vibrator = null;
	// -------------------------------------------------------------------------
	private static final int SOUND_THRES_WALL = 1;
	private static final int SOUND_THRES_DICE = 1;
    public boolean pref_dice_sounds = false;
    private MySoundPlayer soundplayer = null;
    // -------------------------------------------------------------------------
    public int pref_dice_A_style;
    public int pref_dice_B_style;
	// -------------------------------------------------------------------------
	// Constructor
	MyDiceRenderer(Context acontext) {
		context = acontext;
		// Starts the clock here so the first frame's time step is small.
		lasttime_msec = System.currentTimeMillis();
		lastdt = 0;
		// ---------------------------------------------------------------------
		soundplayer = new MySoundPlayer(context,true);
		soundplayer.addSound(R.raw.sounddice_dice);
		soundplayer.addSound(R.raw.sounddice);
		// ---------------------------------------------------------------------
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// ---------------------------------------------------------------------
		CollisionConfiguration collisionConfiguration =
			new DefaultCollisionConfiguration();
		CollisionDispatcher cd = new CollisionDispatcher(collisionConfiguration);
		// Broadphase bounds are three times the initial box size, from -12 to 12 on each axis with
		// MAXSIZE 4, and are not resized when the box changes.
		Vector3f worldAabbMin = new Vector3f(
				-3.0f * maxx, -3.0f * maxy, -3.0f * maxz);
		Vector3f worldAabbMax = new Vector3f(
				 3.0f * maxx,  3.0f * maxy,  3.0f * maxz);
		int maxProxies = 1024;
		AxisSweep3 overlappingPairCache =
			new AxisSweep3(worldAabbMin, worldAabbMax, maxProxies);
		SequentialImpulseConstraintSolver solver =
			new SequentialImpulseConstraintSolver();
		bullet = new DiscreteDynamicsWorld(cd,overlappingPairCache,
			solver,collisionConfiguration);
		// Gravity pulls along -z toward the floor plane at z = -maxz, away from the camera at z =
		// 25; setGravity can replace it.
		bullet.setGravity(new Vector3f(0, 0, -9.8f));
		// ---------------------------------------------------------------------
	}
	// -------------------------------------------------------------------------
	@Override
	public void onSurfaceCreated(GL10 agl, EGLConfig aconfig) {
		// Clear to black
		agl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		agl.glClearDepthf(1.0f);
		// Enable smooth shading of color
		agl.glShadeModel(GL10.GL_SMOOTH);
		agl.glDisable(GL10.GL_DITHER); 
		// Enable texture mapping on root frame
		agl.glEnable(GL10.GL_TEXTURE_2D);
		// One white light, positional because the fourth coordinate of pos is 1.
		agl.glEnable(GL10.GL_LIGHTING);
		agl.glEnable(GL10.GL_LIGHT0);
		// Set light parameters
		float[] rgba_ambient = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
		float[] rgba_diff = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
		float[] pos = new float[] { 4.0f, 4.0f, 4.0f, 1.0f };
		agl.glLightfv(GL10.GL_LIGHT0,GL10.GL_AMBIENT,rgba_ambient,0);
		agl.glLightfv(GL10.GL_LIGHT0,GL10.GL_DIFFUSE,rgba_diff,0);
		agl.glLightfv(GL10.GL_LIGHT0,GL10.GL_POSITION,pos,0);
		agl.glDepthFunc(GL10.GL_LEQUAL);
		agl.glEnable(GL10.GL_DEPTH_TEST);
		agl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_NICEST);
		// re-create existing dice at random positions
		dice_reset();
	}
	// -------------------------------------------------------------------------
	@Override
	public void onSurfaceChanged(GL10 agl, int awidth, int aheight) {
		// Make sure height is non-zero to prevent divide by zero
		if (aheight == 0) aheight = 1;
		// Determine width-to-height ratio
		float aspect = (float)awidth / aheight;
		surfacewidth = awidth;
		surfaceheight = aheight;
		// Set scaling of dice world
		if (aheight > awidth) { // portrait
			maxx = MAXSIZE;
			maxy = maxx / aspect;
		}
		else { // landscape
			maxy = MAXSIZE;
			maxx = aspect * maxy;
		}
		// Determine field of view that matches table
		double fovrad = Math.atan2(maxy+DICEWIDTH,maxz+EYEPOSZ);
		float fovy = (float) (2.0 * Math.toDegrees(fovrad));
// DEBUG{
MyLog.log(String.format(
	"onSurfaceChanged width,height = %d,%d",awidth,aheight));
MyLog.log(
	"onSurfaceChanged aspect" + aspect);
// }DEBUG
		// Set new matrix mode for view projection
		agl.glViewport(0, 0, awidth, aheight); // set view
		agl.glMatrixMode(GL10.GL_PROJECTION); // select projection matrix
		agl.glLoadIdentity(); // reset projection matrix
		// The far plane at 2*(25+4) = 58 lies well beyond the floor at distance 29.
		GLU.gluPerspective(agl, fovy, aspect, 0.1f, 2.0f*(EYEPOSZ+maxz));
		// Setup six walls
		rb_wall_zm = wall_init(rb_wall_zm,0,0, 1, 0,   0,-maxz);
		rb_wall_zp = wall_init(rb_wall_zp,0,0,-1, 0,   0, maxz);
		rb_wall_ym = wall_init(rb_wall_ym,0, 1,0, 0,-maxy,   0);
		rb_wall_yp = wall_init(rb_wall_yp,0,-1,0, 0, maxy,   0);
		rb_wall_xm = wall_init(rb_wall_xm, 1,0,0,-maxx,  0,  0);
		rb_wall_xp = wall_init(rb_wall_xp,-1,0,0, maxx,  0,  0);
	}
	// -------------------------------------------------------------------------
	// Returns closest die that is connected to a rigid body from a
	// surfaceview tap with position (ax,ay). Returns null if none.
	// -------------------------------------------------------------------------
	public MyDice getClosestDice(double ax, double ay) {
		// Maps the tap to [-1, 1] with y flipped, e.g. width 1080 and ax = 810 gives (810-540)/540
		// = 0.5; a zero size leaves that coordinate at 0.
		double tmpx = 0, tmpy = 0;
		if (surfacewidth != 0)  tmpx = (ax - surfacewidth/2)/(surfacewidth/2);
		if (surfaceheight != 0) tmpy = (surfaceheight/2 - ay)/(surfaceheight/2);
		MyDice minDice = null;
		double minDist = +1000.0;
		// Compares only x and y, each scaled by the box half-extent into the tap range; z is
		// ignored, and on a tie the lower slot wins because the test is strictly less.
		for (int i=0 ; i<6 ; i++) {
			MyDice d = dice[i];
			if (d != null) {
				RigidBody b = dicebody[i];
				Transform t = new Transform();
				b.getMotionState().getWorldTransform(t);
				// Normalize bullet coords to match tap coords
				double x = (double)t.origin.x/maxx;
				double y = (double)t.origin.y/maxy;
				double dist = Math.hypot(x - tmpx,y - tmpy);
				if (dist < minDist) {
					minDist = dist;
					minDice = d;
				}
			}
		}
		return minDice;
	}
	// -------------------------------------------------------------------------
	public void setGravity(Vector3f ag) {
		bullet.setGravity(ag);
		for (int i=0 ; i<6 ; i++) {
			if (dicebody[i] != null) {
				dicebody[i].activate();
			}
		}
	}
	// -------------------------------------------------------------------------
	public void setCommand(int acommand,int acolor,int anwhite,int anred,
			float ax, float ay) {
		// Only stores values; a second call before the next frame overwrites every field set by
		// the first.
		command = acommand;
		command_param_color = acolor;
		command_param_nwhite = anwhite;
		command_param_nred = anred;
		command_param_x = ax;
		command_param_y = ay;
	}
	// -------------------------------------------------------------------------
	public void setPrefs(int anA, int anB,
						 int apref_dice_A_style, int apref_dice_B_style,
						 boolean apref_dice_sounds, boolean apref_dice_vibrate) {
		n_dice_A = anA;
		n_dice_B = anB;
		pref_dice_A_style = apref_dice_A_style;
		pref_dice_B_style = apref_dice_B_style;
		pref_dice_sounds = apref_dice_sounds;
		pref_dice_vibrate = apref_dice_vibrate;
	}
	// -------------------------------------------------------------------------
	// Instantiate or destroy a die
	private void die_set(int ai,boolean aenable,int acolor) {
		if (aenable) { // initialize die at random position
			if (dice[ai] == null) {
				MyLog.log("Die set: Die " + ai + " creating");
				float x = (maxx - DICEWIDTH / 2) * random.nextFloat();
				float y = (maxy - DICEWIDTH / 2) * (2.0f * random.nextFloat() - 1.0f);
				float z = (maxz - DICEWIDTH / 2) * random.nextFloat();
				// Overwritten by calculateLocalInertia below; the initial (1,1,1) is not used.
				Vector3f localInertia = new Vector3f(1,1,1);
				diceShape[ai] = new BoxShape(new Vector3f(
					DICEWIDTH/2,DICEWIDTH/2,DICEWIDTH/2));
				diceShape[ai].calculateLocalInertia(MASS,localInertia);
				diceTransform[ai] = new Transform();
				diceTransform[ai].setIdentity();
				diceTransform[ai].origin.set(new Vector3f(x,y,z));
				diceMotionState[ai] = new DefaultMotionState(diceTransform[ai]);
				diceConstructionInfo[ai] = new RigidBodyConstructionInfo(
						MASS,diceMotionState[ai], diceShape[ai], localInertia);
				dicebody[ai] = new RigidBody(diceConstructionInfo[ai]);
				bullet.addRigidBody(dicebody[ai]);
				// The die gets the same start position as its body; white dice use style A and any
				// other color uses style B.
				dice[ai] = new MyDice(context,DICEWIDTH,x,y,z,
						(acolor == MyDice.COLOR_WHITE)? pref_dice_A_style : pref_dice_B_style,
						acolor);
			}
			else {
				MyLog.log("Die set: Die " + ai + " <> null");
			}
		}
		else { // destroy die
			if (dice[ai] != null) {
				MyLog.log("Die set: Die " + ai + " destroying");
				MyLog.log("Destroying die " + ai);
				// Removing the body from the world stops it being simulated, and the draw loop,
				// which walks the world's objects, no longer finds it.
				bullet.removeRigidBody(dicebody[ai]);
				dicebody[ai] = null;
				dice[ai] = null;
			}
			else {
				MyLog.log("Die set: Die " + ai + " = null");
			}
		}
	}
	// -------------------------------------------------------------------------
	private void dice_reset() { // re-instantiate bullet dice objects at random places
		MyLog.log("MyDiceRenderer.dice_reset");
		for (int i=0 ; i<6 ; i++) {
			boolean tmpEnabled = false;
			int tmpColor = MyDice.COLOR_ANY;
			if (dice[i] != null) {
				tmpEnabled = true;
				tmpColor = dice[i].color; // Save current color
			}
			die_set(i,false,tmpColor); // first destroy 
			die_set(i,tmpEnabled,tmpColor); // then create at random pos
		}
	}
	// -------------------------------------------------------------------------
	private void dice_init(int awhite, int ared) {
		MyLog.log("MyDiceRenderer.dice_init");
		n_dice_A = awhite;
		n_dice_B = ared;
		int i;
		// Delete all dice first
		for (i=0 ; i<6 ; i++) {
			die_set(i,false,MyDice.COLOR_ANY);
		}
		// Create dice again
		for (i=0 ; i<awhite ; i++) {
			die_set(i,true,MyDice.COLOR_WHITE);
		}
		for (i=0 ; i<ared ; i++) {
			die_set(i+3,true,MyDice.COLOR_RED);
		}
	}
	// -------------------------------------------------------------------------
	private void dice_check(int awhite, int ared) {
		if (awhite != COUNT_ANY) n_dice_A = awhite;
		if (ared != COUNT_ANY) n_dice_B = ared;
		// A count still at COUNT_ANY after the overrides is treated as zero.
		if (n_dice_A == COUNT_ANY) n_dice_A = 0;
		if (n_dice_B == COUNT_ANY) n_dice_B = 0;
		int i;
		// Create the white dice
		for (i=0 ; i<n_dice_A ; i++) {
			die_set(i,true,MyDice.COLOR_WHITE);
		}
		if (n_dice_B == 0) {
			// No red dice, so destroy all remaining dice
			for (i=n_dice_A ; i<6 ; i++) {
				die_set(i,false,MyDice.COLOR_ANY);
			}
		}
		else {
			// Destroy all remaining white dice
			for (i=n_dice_A ; i<3 ; i++) {
				die_set(i,false,MyDice.COLOR_ANY);
			}
			// Red dice always start at index 3
			for (i=0 ; i<n_dice_B ; i++) {
				die_set(i+3,true,MyDice.COLOR_RED);
			}
			// Destroy all remaining red dice
			for (i=n_dice_B ; i<3 ; i++) {
				die_set(i+3,false,MyDice.COLOR_ANY);
			}
		}
	}
	// -------------------------------------------------------------------------
	public RigidBody wall_init(RigidBody arb,
			float nx, float ny, float nz,
			float tx, float ty, float tz) {
		// create rigidbody for wall to collide dice against
		// nx,ny,nz normal (toward inside of cube)
		// tx,ty,tz position
		if (arb != null) bullet.removeRigidBody(arb);
		StaticPlaneShape s = new StaticPlaneShape(
			new Vector3f(nx,ny,nz),0);
		Transform t = new Transform();
		t.setIdentity();
		t.origin.set(new Vector3f(tx,ty,tz));
		DefaultMotionState ms = new DefaultMotionState(t);
		RigidBodyConstructionInfo rbci = new RigidBodyConstructionInfo(
			0,ms,s,new Vector3f(0,0,0));
		rbci.friction = WALL_FRICTION;
		RigidBody arb1 = new RigidBody(rbci);
		bullet.addRigidBody(arb1);
		return arb1;
	}
	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------
	private void die_roll(MyDice adice, RigidBody abody) {
		if (adice != null) {
			// activate(true) wakes the body even if it has gone to sleep, so the new velocities
			// take effect.
			abody.activate(true);
			Transform t = new Transform();
			abody.getMotionState().getWorldTransform(t);
			float oldx = t.origin.x;
			float oldz = t.origin.z;
			t.origin.z = oldz + 1.0f; // move up into view
			if (t.origin.z > maxz - 1.0f) t.origin.z = maxz-1.0f;
			// The new transform goes into both the motion state, which rendering reads, and the
			// center-of-mass transform, which the simulation uses.
			abody.getMotionState().setWorldTransform(t);
			abody.setCenterOfMassTransform(t);
			abody.activate(true);
			float vx = -1.5f*oldx;
			float vy = MAXLINEARVELOCITY*(0.5f*random.nextFloat()+0.5f);
			float vz = 9.0f*(0.5f*random.nextFloat()+0.5f);
			float fx = MAXANGULARVELOCITY*(2.0f*random.nextFloat()-1.0f);
			float fy = MAXANGULARVELOCITY*(2.0f*random.nextFloat()-1.0f);
			float fz = MAXANGULARVELOCITY*(2.0f*random.nextFloat()-1.0f);
			abody.setLinearVelocity(new Vector3f(vx,vy,vz));
			abody.setAngularVelocity(new Vector3f(fx,fy,fz));
			abody.activate(true);
		}
	}
	// -------------------------------------------------------------------------
	private void die_roll(MyDice adice, RigidBody abody,
		float abiasx, float abiasy) {
		if (adice != null) {
			if (abiasx > +1.0f) abiasx = +1.0f;
			else if (abiasx < -1.0f) abiasx = -1.0f;
			if (abiasy > +1.0f) abiasy = +1.0f;
			else if (abiasy < -1.0f) abiasy = -1.0f;
			abody.activate(true);
			Transform t = new Transform();
			abody.getMotionState().getWorldTransform(t);
			float oldz = t.origin.z;
			t.origin.z = oldz + 0.5f; // move up into view
			if (t.origin.z > maxz - 1.0f) t.origin.z = maxz-1.0f;
			abody.getMotionState().setWorldTransform(t);
			abody.setCenterOfMassTransform(t);
			abody.activate(true);
			// Fly in the general direction of the bias
			float vx = MAXLINEARVELOCITY*abiasx*(0.5f*random.nextFloat()+0.5f);
			float vy = MAXLINEARVELOCITY*abiasy*(0.5f*random.nextFloat()+0.5f);
			float vz = 9.0f*(0.5f*random.nextFloat()+0.5f);
			// Spin scales with the strongest bias component
			float amaxbias = Math.max(Math.abs(abiasx),Math.abs(abiasy));
			float fx = MAXANGULARVELOCITY*amaxbias*(2.0f*random.nextFloat()-1.0f);
			float fy = MAXANGULARVELOCITY*amaxbias*(2.0f*random.nextFloat()-1.0f);
			float fz = MAXANGULARVELOCITY*amaxbias*(2.0f*random.nextFloat()-1.0f);
			abody.setLinearVelocity(new Vector3f(vx,vy,vz));
			abody.setAngularVelocity(new Vector3f(fx,fy,fz));
			abody.activate(true);
		}
	}
	// -------------------------------------------------------------------------
	private void dice_roll(int acolor) { // -1 for any color, 1 for white, 2 for red
		for (int i=0 ; i<6 ; i++) {
			MyDice d = dice[i];
			if (d != null) {
				if ((acolor == MyDice.COLOR_ANY) || (acolor == d.color)) {
					die_roll(d,dicebody[i]);
				}
			}
		}
	}
	// -------------------------------------------------------------------------
	private void dice_roll(int acolor,float abiasx,float abiasy) {
		for (int i=0 ; i<6 ; i++) {
			MyDice d = dice[i];
			if (d != null) {
				if ((acolor == MyDice.COLOR_ANY) || (acolor == d.color)) {
					die_roll(d,dicebody[i],abiasx,abiasy);
				}
			}
		}
	}
	// -------------------------------------------------------------------------
	@Override
	public void onDrawFrame(GL10 agl) {
		// ---------------------------------------------------------------------
		// Compute time difference in milliseconds
		// ---------------------------------------------------------------------
		long curttime_msec = System.currentTimeMillis();
		lastdt = (curttime_msec - lasttime_msec) + 1;
		lasttime_msec = curttime_msec;
		// ---------------------------------------------------------------------
		// HANDLE PENDING COMMAND
		// ---------------------------------------------------------------------
		switch (command) {
			case COMMAND_DICE_INIT:
				dice_init(command_param_nwhite,command_param_nred);
				break;
			case COMMAND_DICE_CHECK:
				dice_check(command_param_nwhite,command_param_nred);
				break;
			case COMMAND_DICE_ROLL:
				dice_check(command_param_nwhite,command_param_nred);
				dice_roll(command_param_color);
				break;
			case COMMAND_DICE_ROLLBIAS:
				dice_check(command_param_nwhite,command_param_nred);
				dice_roll(command_param_color,command_param_x,command_param_y);
				break;
		}
		// Only one pending command runs per frame. ActivityDice queues setCommand on this thread,
		// so a second command before the next frame replaces the first.
		command = COMMAND_NONE;
		// ---------------------------------------------------------------------
		// Step the simulation with a fixed internal timestep
		// ---------------------------------------------------------------------
		bullet.stepSimulation(lastdt/1000.f,10,1.f/40.f);
		// ---------------------------------------------------------------------
		// Calculate collisions for sound and vibrate effects
		// ---------------------------------------------------------------------
		if (pref_dice_sounds || pref_dice_vibrate) {
			Dispatcher disp = bullet.getDispatcher();
			int numManifolds = disp.getNumManifolds();
			contact_nwall = 0;
			contact_impwall = 0;
			contact_ndice = 0;
			contact_impdice = 0;
			for (int i=0 ; i<numManifolds ; i++) {
				PersistentManifold contactManifold =
					disp.getManifoldByIndexInternal(i);
				CollisionObject obA = (CollisionObject)contactManifold.getBody0();
				CollisionObject obB = (CollisionObject)contactManifold.getBody1();
				int numContacts = contactManifold.getNumContacts();
				for (int j=0 ; j<numContacts ; j++) {
					ManifoldPoint pt = contactManifold.getContactPoint(j);
					// A negative distance means the bodies overlap. lifeTime <= 1 keeps only
					// points created in this step, so a resting contact is counted once rather
					// than every frame.
					if (pt.getDistance() < 0) {
						if (pt.lifeTime <= 1) { // new in this physics update
							// A pair counts as die-die only when both bodies are dice; every other
							// pair is counted as a wall contact.
							if (((obA == dicebody[0]) ||
								(obA == dicebody[1]) ||
								(obA == dicebody[2]) ||
								(obA == dicebody[3]) ||
								(obA == dicebody[4]) ||
								(obA == dicebody[5])) &&
								((obB == dicebody[0]) ||
								(obB == dicebody[1]) ||
								(obB == dicebody[2]) ||
								(obB == dicebody[3]) ||
								(obB == dicebody[4]) ||
								(obB == dicebody[5]))) { // die-die
								contact_ndice++;
								contact_impdice += pt.appliedImpulse;
							}
							else { // die-wall
								contact_nwall++;
								contact_impwall += pt.appliedImpulse;
								// pt.appliedImpulse may be used to determine
								// volume and velocity and hertzian attack duration
								// of the physics acoustics. We can also use
								// it for vibrator command.
							}
						}
					}
				}
			}
		}
		else {
			// The impulse sums keep their old values, but zero counts stop any sound or vibration
			// below.
			contact_ndice = 0;
			contact_nwall = 0;
		}
		// ---------------------------------------------------------------------
		agl.glMatrixMode(GL10.GL_MODELVIEW);
		// clear color and depth buffers
		agl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);
		// ---------------------------------------------------------------------
		for (int j=bullet.getNumCollisionObjects()-1 ; j>=0 ; j--) {
			MyDice d = null; // Use null here to check for missing dice
			CollisionObject obj = bullet.getCollisionObjectArray().getQuick(j);
			RigidBody body = RigidBody.upcast(obj);
			if ((body != null) && (body.getMotionState() != null)) {
				int i; // index into bullet dice array, not counts
				for (i = 0; i < 6; i++) {
					if (body == dicebody[i]) {
						d = dice[i];
						break;
					}
				}
			}
			if (d != null) {
				Transform trans = new Transform();
				body.getMotionState().getWorldTransform(trans);
				// Update glLoadMatrixf matrix T=Translation R=Rotation
				//    0  4  8 12     r   0
				//    1  5  9 13     r   0
				//    2  6 10 14     r   0
				//    3  7 11 15     0   1
				Matrix3f ar = trans.basis; // rotation matrix
				Vector3f at = trans.origin; // translation vector
				// Column-major layout for glMultMatrixf: basis element m(row)(col) goes to index
				// col*4 + row, and the translation fills indices 12 to 14.
				d.Rt[ 0] = ar.m00; d.Rt[ 4] = ar.m01; d.Rt[ 8] = ar.m02; d.Rt[12] = at.x;
				d.Rt[ 1] = ar.m10; d.Rt[ 5] = ar.m11; d.Rt[ 9] = ar.m12; d.Rt[13] = at.y;
				d.Rt[ 2] = ar.m20; d.Rt[ 6] = ar.m21; d.Rt[10] = ar.m22; d.Rt[14] = at.z;
				d.Rt[ 3] = 0.0f;   d.Rt[ 7] = 0.0f;	  d.Rt[11] = 0.0f;   d.Rt[15] = 1.0f;
				// Tests whether the die centre lies outside the box half-extents on any axis.
				if ( (at.x > 1.0f*maxx)  || (at.x < -1.0f*maxx)
					|| (at.y > 1.0f*maxy)  || (at.y < -1.0f*maxy)
					|| (at.z > 1.0f*maxz) || (at.z < -1.0f*maxz) ) {
					// die has escaped its container!!!
					check_nout++;
// DEBUG{
					if (at.x > maxx) {
						MyLog.log("onDrawFrame: x>maxx " + at.x);
					}
					if (at.x < -maxx) {
						MyLog.log("onDrawFrame: x<-maxx " + at.x);
					}
					if (at.y > maxy) {
						MyLog.log("onDrawFrame: y>MAXY " + at.y);
					}
					if (at.y < -maxy) {
						MyLog.log("onDrawFrame: y<-MAXY " + at.y);
					}
					if (at.z > maxz) {
						MyLog.log("onDrawFrame: z>MAXZ " + at.z);
					}
					if (at.z < -maxz) {
						MyLog.log("onDrawFrame: z<-MAXZ " + at.z);
					}
// }DEBUG
				}
				else {
					check_nout = 0;
				}
				// The view is rebuilt for each die: camera at (0, 0, 25) looking toward (0, 0, 4)
				// with y up, then the die's world transform is applied.
				agl.glLoadIdentity(); // reset matrix
				GLU.gluLookAt(agl,
					0,0,EYEPOSZ,0,0,IMAGEPLANEPOSZ,
					0.0f,1.0f,0.0f);
				agl.glMultMatrixf(d.Rt,0); // draw die in world
				d.draw(agl); // draw die body and texture
			}
		}
		// Effects fire at most once per frame, and each is driven by the summed impulse of that
		// frame's new contacts, which is also passed to play.
		if (contact_nwall != 0) {
			if (pref_dice_vibrate) {
				if ((contact_impwall > VIBRATE_THRES_WALL) && (vibrator != null)) {
					vibrator.vibrate(VIBRATE_DUR);
				}
			}
			if (pref_dice_sounds && (contact_impwall > SOUND_THRES_WALL) &&
				(soundplayer != null)) {
				soundplayer.play(R.raw.sounddice,contact_impwall);
			}
		}
		if ((contact_ndice != 0) && pref_dice_sounds &&
			(contact_impdice > SOUND_THRES_DICE) && (soundplayer != null)) {
			soundplayer.play(R.raw.sounddice_dice,contact_impdice);
		}
		agl.glFlush();
	}
};

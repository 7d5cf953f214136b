/*
 * Simulates a tossed coin with JBullet physics and draws it with OpenGL ES 1.x, then shows a head
 * or tail caption once the coin settles. The constructor builds the world with gravity along -z.
 * onSurfaceChanged sizes six walls to the screen, then calls coin_init and coin_toss. onDrawFrame
 * steps the world by elapsed time, tallies new contacts for sound and vibration, copies the body
 * transform into the coin mesh and judges the result. coinstate is shared by the toss methods and
 * the frame loop: COIN_DONTKNOW in flight, COIN_HEAD or COIN_TAIL once settled, COIN_DONTCARE
 * hides the caption.
 */
package com.sydabex.gamersarmyknife;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Vibrator;

import com.bulletphysics.collision.broadphase.AxisSweep3;
import com.bulletphysics.collision.broadphase.Dispatcher;
import com.bulletphysics.collision.dispatch.CollisionConfiguration;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.CylinderShapeZ;
import com.bulletphysics.collision.shapes.StaticPlaneShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.MotionState;
import com.bulletphysics.linearmath.Transform;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

class MyCoinRenderer implements GLSurfaceView.Renderer
{
	// Bounds of the world
	private float maxx = 5.0f;
	/**
	 * Half-extents of the box; onSurfaceChanged overwrites maxx and maxy from the aspect ratio,
	 * while maxz stays 5.
	 */
	private float maxy = 5.0f;
	private float maxz = 5.0f;

	// Text material
	private float[] mattAmbient = { 0.6f, 0.6f, 0.6f, 1.0f };
	private float[] mattDiffuse = { 0.6f, 0.6f, 0.6f, 1.0f };
	private float[] mattSpecular = { 1.0f, 1.0f, 1.0f, 1.0f };
	private float[] mattEmission = { 0.6f, 0.6f, 0.6f, 1.0f };
	/**
	 * Specular exponent for the caption text, within OpenGL's 0 to 128 range.
	 */
	private float mattShinning = 64.0f;
	
	// Data for Bullet Physics
	private Context mContext = null;
	private Handler mActivityHandler = null;
	
	/**
	 * Drawable coin; its Rt matrix is refilled every frame from coinbody's world transform.
	 */
	private MyCoin coin = null;
	
	private RigidBody coinbody=null;
	
	/**
	 * Six static planes enclosing the box, replaced by wall_init each time the surface size
	 * changes.
	 */
	private RigidBody rb_wall_xm = null;
	private RigidBody rb_wall_xp = null;
	private RigidBody rb_wall_ym = null;
	private RigidBody rb_wall_yp = null;
	private RigidBody rb_wall_zm = null;
	private RigidBody rb_wall_zp = null;
	
	private DiscreteDynamicsWorld bullet = null;
	private Random r = new Random();
	private MyTextureFont tf=null;
	
	// Time
	private long lasttime_msec=0;
	/**
	 * Milliseconds since the previous frame plus one, so the simulation step is never zero.
	 */
	private long lastdt = 0;
	
	// Size scales
	private final static float MAXSIZE = 5.0f;

	// Physics
	private final static float MASS = 1.0f;
	/**
	 * Scale for the upward toss speed; vz ends up between 5 and 10.
	 */
	private final static float MAXLINEARVELOCITY = 10.0f;
	/**
	 * Scale for spin; an unbiased toss spins about x at 20 to 40.
	 */
	private final static float MAXANGULARVELOCITY = 40.0f;
	private final static float FRICTION_DAMPING_LINEAR=0.2f;
	private final static float FRICTION_DAMPING_ANGULAR=0.2f;
	private final static float FRICTION_HIT = 20.0f;
	private final static float FRICTION_WALL = 1.0f;
	
	private final static float COINRADIUS = 1.5f;
	private final static float COINHEIGHT = 0.2f;
	private final static float TEXTHEIGHT = 0.8f;
	
	// New contacts of the current frame
	private int contact_nwall=0;
	/**
	 * Sum of appliedImpulse over contact points that first appeared this step; compared with the
	 * sound and vibration thresholds.
	 */
	private float contact_impwall=0;

	// Preferences
	public int pref_coin_style;
	public boolean pref_coin_sounds;
	public boolean pref_coin_vibrate;

	// Coin states
	public final static int COIN_HEAD = 1;
	public final static int COIN_TAIL = 2;
	public final static int COIN_DONTCARE = -2;
	public final static int COIN_DONTKNOW = -1;

	/**
	 * Read and written by both the toss methods and onDrawFrame; drawing a caption needs a value
	 * other than COIN_DONTCARE.
	 */
	public int coinstate = COIN_DONTCARE;

	// Distance of the eye from the origin
	private static final float EYEPOSZ = 25.0f;
	// Position of the image plane
	private static final float IMAGEPLANEPOSZ = MAXSIZE;

	// Sound/Vibration
	private static final int SOUND_THRES_WALL=1;
	/**
	 * A frame's new-contact impulse sum must exceed 1 to play the sound and 5 to vibrate.
	 */
	private static final int VIBRATE_THRES_WALL=5;
	private Vibrator v=null;
	private static final int VIBRATE_DUR=8;
	/**
	 * Consecutive frames with the coin centre outside the box; reset when it is back inside and
	 * only logged.
	 */
	private int check_nout=0;
	private MySoundPlayer sp;
	
	/**
	 * Constructor of MyCoinRenderer
	 */
	public MyCoinRenderer(Context acontext, Handler amessagehandler)
	{
		mContext = acontext;
		mActivityHandler = amessagehandler;
		lasttime_msec=System.currentTimeMillis();
		lastdt=0;

		// Loads the single impact sound that onDrawFrame plays on wall hits.
		sp = new MySoundPlayer(mContext,true);
		sp.addSound(R.raw.sounddice_dice);

		v=(Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);

		// collision configuration contains default setup for memory, collision setup
		CollisionConfiguration collisionConfiguration = new DefaultCollisionConfiguration();
		// use the default collision dispatcher
		CollisionDispatcher cd = new CollisionDispatcher(collisionConfiguration);

		// the maximum size of the collision world
		Vector3f worldAabbMin = new Vector3f(-15,-15,-15);
		// Broadphase bounds of ±15 enclose the walls at ±5 on z and the default ±5 on x and y.
		Vector3f worldAabbMax = new Vector3f(15,15,15);
		int maxProxies = 1024;
		AxisSweep3 overlappingPairCache = new AxisSweep3(worldAabbMin, worldAabbMax, maxProxies);

		SequentialImpulseConstraintSolver solver = new SequentialImpulseConstraintSolver();
		bullet = new DiscreteDynamicsWorld(cd,overlappingPairCache,solver,collisionConfiguration);
		// gravity along -z
		bullet.setGravity(new Vector3f(0f,0f,-9.8f));
	}	

	public void setcoinstate(int astate)
	{
		coinstate = astate;
	}

	/**
	 * Removes any previous coin body so the world holds only one, then creates a cylinder at the
	 * floor centre. z is -4.8: the centre sits 0.2 above the floor, while the half height is 0.1,
	 * so the coin starts 0.1 above the floor and drops.
	 */
	public void coin_init()
	{
		if (coin!=null)
		{
			bullet.removeRigidBody(coinbody);
			coinbody = null;
			coin = null;
		}

		final float x=0;
		final float y=0;
		final float z=-maxz+COINHEIGHT;

		// Half extents give radius 1.5 and half height 0.1; the axis lies along z, so the flat
		// faces point along ±z.
		final CollisionShape coinShape = new CylinderShapeZ(new Vector3f(COINRADIUS, COINRADIUS, COINHEIGHT/2));
		final Transform t = new Transform();
		
		t.setIdentity();

		final Vector3f localInertia = new Vector3f(1,1,1);
		coinShape.calculateLocalInertia(MASS, localInertia);

		t.origin.set(new Vector3f(x,y,z));
		// Rotates 180° about z; x and y flip but the local z axis still points up, so m22 is +1
		// and the coin reads as head.
		t.basis.set(new Matrix3f(	-1f, 0f, 0f, 
									0f, -1f, 0f,
									0f, 0f, 1f));			
		final DefaultMotionState coinMotionState = new DefaultMotionState(t);
		final RigidBodyConstructionInfo rbci = new RigidBodyConstructionInfo(MASS, coinMotionState, coinShape, localInertia);
		coinbody = new RigidBody(rbci);
		coinbody.setHitFraction(FRICTION_HIT);
		coinbody.setDamping(FRICTION_DAMPING_LINEAR, FRICTION_DAMPING_ANGULAR);
		bullet.addRigidBody(coinbody);

		coin = new MyCoin(mContext,COINRADIUS, COINHEIGHT, x,y,z,pref_coin_style);

		// No caption until the next toss.
		setcoinstate(COIN_DONTCARE);
		check_nout=0;
	}

	/**
	 * Replaces arb with a new massless (static) plane. Plane constant 0 with normal n puts the
	 * plane through the origin, and the transform moves it to (tx,ty,tz), so the normal passed in
	 * points into the box. The caller must store the returned body, since the old one has been
	 * removed from the world.
	 */
	public RigidBody wall_init(RigidBody arb, float nx,float ny,float nz,float tx,float ty,float tz)
	{
		if (arb!=null)
		{
			bullet.removeRigidBody(arb);
		}

		final StaticPlaneShape s = new StaticPlaneShape(new Vector3f(nx, ny, nz), 0.0f);
		final Transform t = new Transform();
		t.setIdentity();
		t.origin.set(new Vector3f(tx,ty,tz));
		DefaultMotionState ms = new DefaultMotionState(t);
		final RigidBodyConstructionInfo rbci = new RigidBodyConstructionInfo(0.0f, ms, s, new Vector3f(0,0,0));
		rbci.friction = FRICTION_WALL;
		RigidBody arb1 = new RigidBody(rbci);
		bullet.addRigidBody(arb1);
		return arb1;
	}

	/**
	 * Lifts the coin by one radius, capped at z = 1.5; a coin resting at -4.8 goes to -3.3. The
	 * new transform is written to both the motion state and the body so that rendering and physics
	 * agree. Horizontal speed pulls it back toward the centre: at x = 4, vx = -2. Spin about y and
	 * z is random in [-8, 8).
	 */
	public void coin_toss()
	{
		coinbody.activate(true);

		// Lift the coin
		Transform t = new Transform();
		coinbody.getMotionState().getWorldTransform(t);
		float oldx = t.origin.x;
		float oldy = t.origin.y;

		t.origin.z += COINRADIUS;
		if (t.origin.z > COINRADIUS)
			t.origin.z = COINRADIUS;
		
		coinbody.getMotionState().setWorldTransform(t);
		coinbody.setCenterOfMassTransform(t);

		// Set velocity toward origin
		float vx=-0.5f*oldx;
		float vy=-0.5f*oldy;
		float vz= (MAXLINEARVELOCITY*(0.5f+0.5f*r.nextFloat()));

		float fx= (MAXANGULARVELOCITY*(0.5f+0.5f*r.nextFloat()));
		float fy= (8*(-1f+2f*r.nextFloat()));
		float fz= (8*(-1f+2f*r.nextFloat()));
		coinbody.setLinearVelocity(new Vector3f(vx,vy,vz));
		coinbody.setAngularVelocity(new Vector3f(fx,fy,fz));
		coinbody.activate(true);

		setcoinstate(COIN_DONTKNOW);
	}

	/**
	 * Same lift as coin_toss, plus a directional push. Each bias unit adds 0.5 to 1 to the
	 * horizontal speed. Spin about x follows -abiasy and spin about y follows abiasx, so the coin
	 * turns toward the push. For abiasx = 2, vx gains 1 to 2 and fy is 40 to 80. Spin about z is
	 * random in [-4, 4).
	 */
	public void coin_toss(float abiasx, float abiasy)
	{
		coinbody.activate(true);

		// Lift the coin
		Transform t = new Transform();
		coinbody.getMotionState().getWorldTransform(t);
		float oldx = t.origin.x;
		float oldy = t.origin.y;
		
		t.origin.z += COINRADIUS;
		if (t.origin.z > COINRADIUS)
			t.origin.z = COINRADIUS;

		coinbody.getMotionState().setWorldTransform(t);
		coinbody.setCenterOfMassTransform(t);

		// Set velocity toward origin
		float vx=(float)(-0.5f*oldx+abiasx*0.1*MAXLINEARVELOCITY*(0.5f+0.5f*r.nextFloat()));
		float vy=(float)(-0.5f*oldy+abiasy*0.1*MAXLINEARVELOCITY*(0.5f+0.5f*r.nextFloat()));
		float vz = (MAXLINEARVELOCITY*(0.5f+0.5f*r.nextFloat()));

		float fx= -MAXANGULARVELOCITY*abiasy*(0.5f+0.5f*r.nextFloat());
		float fy= MAXANGULARVELOCITY*abiasx*(0.5f+0.5f*r.nextFloat());
		float fz= (4*(-1f+2f*r.nextFloat()));
		coinbody.setLinearVelocity(new Vector3f(vx,vy,vz));
		coinbody.setAngularVelocity(new Vector3f(fx,fy,fz));
		coinbody.activate(true);

		setcoinstate(COIN_DONTKNOW);
	}


	/**
	 * Called after the surface is created
	 * Note: Usually at the beginning of the program
	 */
	@Override
	public void onSurfaceCreated(GL10 agl, EGLConfig aconfig)
	{
		// Set clear color (background color)
		agl.glClearColor(0f, 0f, 0f, 1.0f); 

		// Set Depth buffer
		agl.glClearDepthf(1f);

		// Disable dither
		agl.glDisable(GL10.GL_DITHER); 

		// Enable depth test
		agl.glEnable(GL10.GL_DEPTH_TEST);
		// Back faces are culled, so the coin mesh must wind its front faces counter-clockwise.
		agl.glEnable(GL10.GL_CULL_FACE);
		agl.glDepthFunc(GL10.GL_LEQUAL);

		// Set Perspective calculation
		agl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		// Enable smooth shading of color 
		agl.glShadeModel(GL10.GL_SMOOTH);

		// Enable light source and lighting
		agl.glEnable(GL10.GL_LIGHTING);
		agl.glEnable(GL10.GL_LIGHT0);

		float ambient = 0.1f;
		float diffuse = 0.1f;

		agl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT,  new float[] {ambient, ambient, ambient, 0.01f}, 0);
		agl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE,  new float[] {diffuse, diffuse, diffuse, 0.01f}, 0);
		agl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, new float[] {1.0f, 1.0f, 1.0f, 1.0f}, 0);

		// w = 1 makes this a positional light, placed on the z axis at the lid of the box.
		agl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, new float[] {0.0f, 0f, maxz, 1}, 0);

		// Font is recreated on the next frame
		tf=null;
	}

	/**
	 * Called after the window size is changed
	 */
	@Override
	public void onSurfaceChanged(GL10 agl, int awidth, int aheight)
	{
		// Prevent division by zero
		if (aheight == 0) { aheight = 1; }

		// Calculate proportion
		float aspect = (float)awidth / (float)aheight;

		// Portrait: width is fixed at 5 and the height grows. For example, 1080x1920 gives an
		// aspect of 0.5625 and maxy 8.89. Landscape fixes the height at 5 and gives maxx =
		// 5·aspect.
		if (aheight > awidth)
		{
			// Pillarbox			
			maxx = MAXSIZE;
			maxy = maxx/aspect;
		}
		else
		{
			// Letterbox
			maxy = MAXSIZE;
			maxx = maxy*aspect;
		}

		// Field of view from the half height and the eye distance to the far wall
		float fovy =(float)(2 * Math.toDegrees(Math.atan2(maxy, maxz+EYEPOSZ)));

		MyLog.log(String.format("onSurfaceChanged width,height =%d,%d",awidth,aheight));
		MyLog.log("onSurfaceChanged aspect="+aspect);
		
		agl.glViewport(0, 0, awidth, aheight);
		agl.glMatrixMode(GL10.GL_PROJECTION);
		agl.glLoadIdentity();

		// The far plane at 60 lies beyond the floor, which is 30 from the eye. fovy uses that same
		// distance of 30, so the floor's half height fills the view vertically.
		GLU.gluPerspective(agl, fovy, aspect, 0.1f, 2*(EYEPOSZ+maxz));

		// Walls are rebuilt to match the new bounds, so a resize also re-tosses the coin below.
		rb_wall_zm = wall_init(rb_wall_zm, 0,0,+1,+0,+0,-maxz);
		rb_wall_zp = wall_init(rb_wall_zp, 0,0,-1,+0,+0,+maxz);
		rb_wall_ym = wall_init(rb_wall_ym, 0,+1,0,+0,-maxy,+0);
		rb_wall_yp = wall_init(rb_wall_yp, 0,-1,0,+0,+maxy,+0);
		rb_wall_xm = wall_init(rb_wall_xm, 1,0,0,-maxx,+0,+0);
		rb_wall_xp = wall_init(rb_wall_xp, -1,0,0,+maxx,+0,+0);
		
		coin_init();
		coin_toss();
	}

	/**
	 * Wakes the coin so that a sleeping body reacts to the new gravity.
	 */
	public void setGravity(Vector3f ag)
	{
		bullet.setGravity(ag);
		if (coinbody!= null)
		{
			coinbody.activate();
		}
	}

	/**
	 * Main rendering loop
	 */
	@Override
	public void onDrawFrame(GL10 agl) {
		// Frame time
		long curttime_msec = System.currentTimeMillis();
		// stepSimulation receives this in seconds and takes at most one fixed substep of 0.025 s.
		lastdt = curttime_msec - lasttime_msec + 1;
		lasttime_msec = curttime_msec;

		// The font needs the current GL context and coin.captions, so it is built lazily here.
		// onSurfaceChanged has already created the coin by the first frame.
		if (tf==null)
		{
			tf = new MyTextureFont(mContext, agl, coin.captions, 48, TEXTHEIGHT);		
		}

		// Step simulation
		bullet.stepSimulation((lastdt/1000.0f), 1, 0.025f);

		// Collect new contacts for sound/vibration
		if ( ( pref_coin_sounds==true ) || ( pref_coin_vibrate==true ) )
		{
			// Counts only penetrating points (distance < 0) whose lifeTime is at most 1, that is,
			// contacts new this step, so a coin lying still makes no repeated sound.
			Dispatcher disp = bullet.getDispatcher();
			int numManifolds = disp.getNumManifolds();

			contact_nwall=0;
			contact_impwall=0;

			for (int i = 0; i < numManifolds; i++)
			{
				PersistentManifold contactManifold = disp.getManifoldByIndexInternal(i);
				int numContacts = contactManifold.getNumContacts();
				for (int j = 0; j < numContacts; j++)
				{
					ManifoldPoint pt = contactManifold.getContactPoint(j);
					if (pt.getDistance() < 0.f)
					{
						if (pt.lifeTime<=1)
						{
							contact_nwall++;
							contact_impwall+=pt.appliedImpulse;
						}
					}
				}
			}
		}
		else
			contact_nwall=0;

		agl.glMatrixMode(GL10.GL_MODELVIEW);

		// Clear color buffer and depth buffer
		agl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); 

		// Camera on the +z axis looking toward the image plane
		agl.glLoadIdentity();
		// The eye sits at z = 25 and looks along -z toward the image plane, with y up.
		GLU.gluLookAt(agl, 0.0f, 0.0f, EYEPOSZ, 0f, 0f, IMAGEPLANEPOSZ, 0.0f, 1.0f, 0.0f);
						    
		// Draw coin
		for (int j=bullet.getNumCollisionObjects()-1; j>=0; j--)
		{
			MyCoin d=null;

			// Prepare matrix
			final CollisionObject obj = bullet.getCollisionObjectArray().getQuick(j);
			final RigidBody body = RigidBody.upcast(obj);
			
			if (body != null && body.getMotionState() != null && body == coinbody)
				d = coin;

			if (d != null)
			{
				Transform trans = new Transform();
				MotionState m = body.getMotionState(); 
				m.getWorldTransform(trans);

				Matrix3f ar = trans.basis;
				Vector3f at = trans.origin;

				// Build column-major transform matrix
				d.Rt[0] =  ar.m00;
				d.Rt[4] =  ar.m01;
				d.Rt[8] =  ar.m02;
				d.Rt[12] = at.x;

				d.Rt[1] =  ar.m10;
				d.Rt[5] =  ar.m11;
				d.Rt[9] =  ar.m12;
				d.Rt[13] = at.y;

				d.Rt[2] =  ar.m20;
				d.Rt[6] =  ar.m21;
				d.Rt[10] = ar.m22;
				d.Rt[14] = at.z;

				d.Rt[3] =  0;
				d.Rt[7] =  0;
				d.Rt[11] = 0;
				d.Rt[15] = 1;

				final float gz = 1.0f;
				// With gz = 1 the test is exactly the wall positions; a result outside them is
				// only logged.
				if ( (at.x > gz*maxx) || (at.x < -gz*maxx) ||
					 (at.y > gz*maxy) || (at.y < -gz*maxy) ||
					 (at.z > gz*maxz) || (at.z < -gz*maxz) )
				{
					check_nout++;

					MyLog.log("onDrawFrame: check_nout="+check_nout);
					if (at.x>maxx)
						MyLog.log("onDrawFrame: x>maxx "+at.x);
					if (at.x<-maxx)
						MyLog.log("onDrawFrame: x<-maxx "+at.x);
					if (at.y>maxy)
						MyLog.log("onDrawFrame: y>maxy "+at.y);
					if (at.y<-maxy)
						MyLog.log("onDrawFrame: y<-maxy "+at.y);
					if (at.z>maxz)
						MyLog.log("onDrawFrame: z>maxz "+at.z);
					if (at.z<-maxz)
						MyLog.log("onDrawFrame: z<-maxz "+at.z);
					if (check_nout>=10)
					{
						MyLog.log("onDrawFrame: check_nout>=10");
					}
				}
				else check_nout=0;

				// Draw coin
				agl.glLoadIdentity();
				GLU.gluLookAt(agl, 0.0f, 0.0f, EYEPOSZ, 0f, 0f, IMAGEPLANEPOSZ, 0.0f, 1.0f, 0.0f);
				agl.glPushMatrix();
				agl.glMultMatrixf(d.Rt,0);						
				d.draw(agl);
				agl.glPopMatrix();

				// The coin counts as settled when the sum of its speed components is below 1, the
				// sum of its spin components is below 4 and its centre is within one radius of the
				// floor, or when physics has put it to sleep. m22 is the world z component of the
				// coin's axis: a positive value means face up, which is head. The check runs every
				// frame, so a later bump can change the result.
				if ( coinstate != COIN_DONTCARE)
				{

					Vector3f lv = new Vector3f(); 
					Vector3f av = new Vector3f();
					body.getLinearVelocity(lv);
					body.getAngularVelocity(av);

					if (     ((	Math.abs(lv.x)+Math.abs(lv.y)+Math.abs(lv.z) < 1 ) &&
				        	  (	Math.abs(av.x)+Math.abs(av.y)+Math.abs(av.z) < 4 ) &&
				        	  ( at.z < -maxz+COINRADIUS ))
							||
							!body.isActive())
					{
						if ( ar.m22 > 0 )
						{
							if ( coinstate != COIN_HEAD )
								setcoinstate(COIN_HEAD);
						}
						else
						{
							if ( coinstate != COIN_TAIL )
								setcoinstate(COIN_TAIL);
						}
					}

					agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, mattAmbient, 0);
					agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, mattDiffuse, 0);
					agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, mattSpecular, 0);
					agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, mattEmission, 0);
					agl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, mattShinning);

					// Caption 0 is head and caption 1 is tail, drawn at floor depth near the top
					// edge of the view.
					if (coinstate == COIN_HEAD )
						tf.print(agl, 0, 0f, maxy-tf.mRectSizeUnits/2, -maxz, -1.0f,-1.0f,-1.0f);
					else if (coinstate == COIN_TAIL )
						tf.print(agl, 1, 0f, maxy-tf.mRectSizeUnits/2, -maxz, -1.0f,-1.0f,-1.0f);
				}
			} // if (d != null)
		}

		// contact_nwall stays 0 when both preferences are off, so neither feedback runs. The
		// impulse sum is passed to play.
		if (contact_nwall!=0)
		{
			if (pref_coin_vibrate)
			{
				if ((contact_impwall>VIBRATE_THRES_WALL) && (v!=null))
					v.vibrate(VIBRATE_DUR);
			}
			if (pref_coin_sounds)
			{
				if ((contact_impwall>SOUND_THRES_WALL) && (sp!=null))
					sp.play(R.raw.sounddice_dice,contact_impwall);
			}
		}
	}
}

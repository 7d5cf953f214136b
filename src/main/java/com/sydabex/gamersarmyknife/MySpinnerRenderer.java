/*
 * OpenGL ES 1.x renderer that draws one spinner, or a second smaller one when the style preference
 * is 3, seen by a perspective camera on the z axis under a single light. onSurfaceChanged derives
 * the pixels-per-unit scale and the projection from the view size and rebuilds the spinners with
 * them; setPrefs stores new settings and rebuilds them too. Each frame measures the elapsed
 * milliseconds and passes them to the spinners' draw calls. It then vibrates and plays a click for
 * each spinner whose current sector differs from its old one. The spinner_* methods forward number
 * 0 to spinner0 and any other number to spinner1, and ignore a spinner that is absent.
 */
package com.sydabex.gamersarmyknife;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Vibrator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MySpinnerRenderer implements GLSurfaceView.Renderer {

    // --------------------------------------------------------------------

    private static final double EYEPOSZ = 25.0f;
    /**
     * Half the visible extent along the view's narrower side, in model units.
     */
    private static final double MAXSIZE = 5.0f;
    /**
     * Added to EYEPOSZ to give the far clip distance.
     */
    private static final double IMAGEPLANEPOSZ = 1.0f;
    private static final int VIBRATE_DUR = 8;  // msec.

    // --------------------------------------------------------------------

    // Pixels per unit (1.0) at model coords. Calculated in onSurfaceChanged.
    private double ppu = 1.0f;
		
    private float[] lightAmbient = {0.1f, 0.1f, 0.1f, 1.0f};
    private float[] lightDiffuse = {0.1f, 0.1f, 0.1f, 1.0f};
    private float[] lightSpecular = {0.9f, 0.9f, 0.9f, 1.0f};
    /**
     * A w of 1 makes this a positional light above and to the right of the eye; it is set while
     * the modelview is identity.
     */
    private float[] lightPosition = {5.0f, 5.0f, (float)EYEPOSZ*2, 1.0f};
    /**
     * Unit length: 0.2² + 0.2² + 0.9591663² = 1.
     */
    private float[] lightDirection = {-0.2f, -0.2f, -0.9591663f}; 
    
    // --------------------------------------------------------------------
    private long lasttime_msec = 0;
    /**
     * Milliseconds between the last two frames, plus one; passed to spinner_draw.
     */
    private long lastdt = 0;

    // --------------------------------------------------------------------

    private Context mContext = null;

    // Activity handler.
    private Handler mActivityHandler = null;

    // --------------------------------------------------------------------

    // Sound player.
    private MySoundPlayer soundplayer = null;
    
    // Vibrator.
    private Vibrator v = null;

    // --------------------------------------------------------------------

    // User preferences, set through setPrefs.
	private int pref_spinner_style = 1;
	/**
	 * Sector count and colour theme of the main spinner; the spinner1 pair matters only for style
	 * 3.
	 */
	private int pref_spinner0_sectors = 4;
	private int pref_spinner0_colortheme = 1;
	private int pref_spinner1_sectors = 4;
	private int pref_spinner1_colortheme = 1;
	private int pref_spinner_captionsize = 0;
	private boolean pref_spinner_sounds = true;
	private boolean pref_spinner_vibrate = true;

    // --------------------------------------------------------------------

    private MySpinner spinner0 = null;
    private MySpinner spinner1 = null;
    
    // --------------------------------------------------------------------

    public MySpinnerRenderer( Context context, Handler handler )
    {
        super();        
        mContext = context;
        mActivityHandler = handler;
                
        // Auto volume scaling is off, so each click plays at the volume passed, 1.0.
        soundplayer = new MySoundPlayer( mContext, false );
        soundplayer.addSound( R.raw.soundclick );
        
        // onDrawFrame checks v for null before vibrating.
        v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

    }  
    
    // ---------------------------------------------------------------------------

    private void spinner_init()
    {    	
    	// Restarts the frame clock so the first frame after a rebuild sees a small elapsed time
    	// instead of the gap since the last frame.
    	lasttime_msec = System.currentTimeMillis();
    	lastdt = 0;

    	// With MAXSIZE 5 the main spinner gets 5 - 2*0.125 = 4.75 units, filling the fitted extent
    	// less a margin; the second spinner gets 3.5 units.
    	double spinner_margin = 0.125f;
    	double spinner_size = MAXSIZE - 2 * spinner_margin;  // radius
    	
    	spinner0 = new MySpinner( mContext, spinner_size, ppu, 0, pref_spinner_style, pref_spinner0_sectors,
			pref_spinner0_colortheme, pref_spinner_captionsize );
    	
    	if( pref_spinner_style==3 )
	    	spinner1 = new MySpinner( mContext, 3.5f*MAXSIZE/5, ppu, 1, pref_spinner_style, pref_spinner1_sectors,
				pref_spinner1_colortheme, pref_spinner_captionsize );
		else
			spinner1 = null;
    }
    
    /**
     * Rebuilds the spinners that onDrawFrame draws, so it runs on the GL thread: ActivitySpinner
     * queues it there.
     */
    public void setPrefs(int p_style, int p0_sectors, int p0_colortheme, int p1_sectors, int p1_colortheme, int pref_captionsize, boolean soundson, boolean vibrateon )
    {
		pref_spinner_style = p_style;
		pref_spinner0_sectors = p0_sectors;
		pref_spinner0_colortheme = p0_colortheme;
		pref_spinner1_sectors = p1_sectors;
		pref_spinner1_colortheme = p1_colortheme;
		pref_spinner_captionsize = pref_captionsize;
		pref_spinner_sounds = soundson;
		pref_spinner_vibrate = vibrateon;
		
		// Uses the ppu from the latest onSurfaceChanged, or its initial value of 1 before the
		// first one.
		spinner_init();
    }
   	    
	// ----------------------------------------------------------------------------

    @Override
    public void onSurfaceCreated( GL10 gl, EGLConfig config )
    {
        gl.glMatrixMode( GL10.GL_MODELVIEW );
        gl.glLoadIdentity();

        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);    // Black background
        
        gl.glClearDepthf( 1.0f );
    	
    	// Enable Z-buffer test
        gl.glEnable( GL10.GL_DEPTH_TEST );
        gl.glDepthFunc( GL10.GL_LEQUAL );

        // Enable smooth shading of color
        gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glDisable(GL10.GL_DITHER);
		
        gl.glHint( GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST );


        // Enable and initialise lighting
        
		gl.glEnable( GL10.GL_LIGHTING );
		gl.glEnable( GL10.GL_LIGHT0 );      // Enable Light 0

		// Lighting is set up again on every surface creation, because a new GL context does not
		// keep the earlier state.
		gl.glLightfv( GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition, 0 );     // Position The Light
		gl.glLightfv( GL10.GL_LIGHT0, GL10.GL_SPOT_DIRECTION, lightDirection, 0);
		gl.glLightfv( GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbient, 0 );       // Setup The Ambient Light
		gl.glLightfv( GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuse, 0 );       // Setup The Diffuse Light
		gl.glLightfv( GL10.GL_LIGHT0, GL10.GL_SPECULAR, lightSpecular, 0);

        // Disable textures
        gl.glDisable(GL10.GL_TEXTURE_2D);

        
        // Only the latest error flag is read and logged; setup continues either way.
        int error = gl.glGetError();
		if( error != GL10.GL_NO_ERROR )
        {
            MyLog.log("onSurfaceCreated GLError: " + error + " (" +  GLU.gluErrorString(error) + ")" );
		}
		assert( error == GL10.GL_NO_ERROR );        

    }

    @Override
    public void onSurfaceChanged( GL10 gl, int width, int height )
    {
        if (height==0)                  // Prevent A Divide By Zero By
        {
            height=1;                   // Making Height Equal One
        }

		double maxx, maxy;
	    float fovy;

	    float ar = (float)width / (float)height;

	    // Portrait example: 1080x1920 gives ar 0.5625, maxx 5, maxy about 8.89 and ppu 1080/10 =
	    // 108 pixels per unit; landscape 1920x1080 gives maxy 5, maxx about 8.89 and again ppu
	    // 108.
	    if (height > width)  // Portrait. Fit width.
	    {
	        maxx = MAXSIZE;
        	maxy = (float)( maxx / ar );
	    }
	    else  // Landscape. Fit height.
	    {
	        maxy = MAXSIZE;
	        maxx = (float)( ar * maxy );
	    }

	    ppu = width/(2.0*maxx);

	    // Vertical angle that just shows ±maxy at z=0 from the eye at z=25; for maxy 5 it is
	    // 2·atan(0.2), about 22.6 degrees.
	    fovy = (float) Math.toDegrees( 2.0 * Math.atan2( maxy, EYEPOSZ ) );

	    gl.glViewport( 0, 0, width, height );

	    /* Set 3D projection matrix parameters */
	    gl.glMatrixMode( GL10.GL_PROJECTION );
	    gl.glLoadIdentity();

		final float gzNear = 0.1f;
		// With near 0.1 and far 26, depths from z=24.9 down to z=-1 are kept.
		final float gzFar = (float)(EYEPOSZ+IMAGEPLANEPOSZ);
        GLU.gluPerspective(gl, fovy, ar, gzNear, gzFar);

        // ppu is passed to the spinner constructors, so the spinners are rebuilt whenever it
        // changes.
        spinner_init();
    
    }

    // ---------------------------------------------------------------------------

    /* Called if model state is changed. */
    public void spinner_setpos( int spinnum, double pos )
    {
		if( spinnum == 0 )
		{
			if( spinner0 != null )
				spinner0.spinner_setpos( pos );
		}
		else
		{
			if( spinner1 != null )
				spinner1.spinner_setpos( pos );
		}
	}

    /* Called to read model state. */
    public double spinner_getpos( int spinnum )
    {
		// Returns 0.0 when the selected spinner does not exist, e.g. spinner 1 with any style
		// other than 3.
		if( spinnum == 0 )
		{
			if( spinner0 != null )
				return spinner0.spinner_getpos();
		}
		else
		{
			if( spinner1 != null )
				return spinner1.spinner_getpos();
		}
		
		return 0.0;
	}

	public void spinner_spin_add(int spinnum)
    {
		if( spinnum == 0 )
		{
			if( spinner0 != null )
				spinner0.spinner_spin_add();
		}
		else
		{
			if( spinner1 != null )
				spinner1.spinner_spin_add();
		}

	}

	public void spinner_spin(int spinnum, double speed)
    {
		if( spinnum == 0 )
		{
			if( spinner0 != null )
				spinner0.spinner_spin( speed );
		}
		else
		{
			if( spinner1 != null )
				spinner1.spinner_spin( speed );
		}	
	}

    // ---------------------------------------------------------------------------

    @Override
    public void onDrawFrame(GL10 gl)
    {
        long curttime_msec = System.currentTimeMillis();
        // The added 1 keeps the elapsed time at least 1 ms even when two frames fall in the same
        // millisecond.
        lastdt = curttime_msec - lasttime_msec + 1;
        lasttime_msec = curttime_msec;

        gl.glMatrixMode(GL10.GL_MODELVIEW);

        // Clear Screen And Depth Buffer      
        gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
        
        // Reset The Current Modelview Matrix
        gl.glLoadIdentity();					

        // Camera positioning
		GLU.gluLookAt( gl,
			0.0f,  // eyeX
			0.0f,  // eyeY
			(float)EYEPOSZ,   // eyeZ
			0.0f,  // centerX
			0.0f,  // centerY
			1.0f,  // centerZ
			0.0f,  // upX
			1.0f,  // upY
			0.0f );  // upZ
		        
        // Draw spinners.
        if( spinner0 != null )
        	spinner0.spinner_draw( gl, lastdt );
        if( spinner1 != null )        	
        	spinner1.spinner_draw( gl, lastdt );

		// Check for sector changes.	
		if( spinner0 != null )
		{
			// Sectors are compared after drawing; each spinner that changed sector gives its own 8
			// ms vibration and click, so both fire when both change.
			if( spinner0.cursector != spinner0.oldsector )
			{          
	            // Vibrate.
	            if( pref_spinner_vibrate )
	            {
		            if(v != null)
					    v.vibrate( VIBRATE_DUR );
					}
	            // Play sound.
	            if( pref_spinner_sounds )
	            {
		            if(soundplayer!=null)
						soundplayer.play( R.raw.soundclick, 1.0f );
					}
			}
		}
		if( spinner1 != null )
		{
			if( spinner1.cursector != spinner1.oldsector )
			{
	            // Vibrate.
	            if( pref_spinner_vibrate )
	            {
		            if(v != null)
					    v.vibrate( VIBRATE_DUR );
					}
	            // Play sound.
	            if( pref_spinner_sounds )
	            {
		            if(soundplayer!=null)
						soundplayer.play( R.raw.soundclick, 1.0f );
					}
			}
		}	
    }

}

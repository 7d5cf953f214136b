package com.sydabex.gamersarmyknife;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Create a new 3D Cone.
 * It can be stored as an Object and then drawn.
 * 
 * The base circle lies at z=0 around the origin and the tip is at (0,0,h).
 * Only the mantle is drawn, the base is left open.
 * 
 */

public class MyOpenGLCone 
 {
    /**
     * Each slice spans the integer angle 360/NSLICES, which is 5 degrees for 72. A count that does
     * not divide 360 leaves the circle open. The byte loop counters cap the count at 127.
     */
    private byte NSLICES = 72;

    /**
     * Holds NSLICES triangles of 3 vertices × 3 floats at 4 bytes, so 36 bytes per slice and 2592
     * bytes for 72 slices. draw() relies on this count.
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer normalBuffer;
    
    float r; // radius of circle 
    float h; // height of circle to cone point

	/**
	 * Constructor - Setup the vertex buffer
	 */
	public MyOpenGLCone(float ar, float ah) 
	{
		// set radius and height
		r=ar;
		h=ah;
		
		// Allocate a vertex byte buffer: 3 vertices of 3 floats per slice
		ByteBuffer tmpvb = ByteBuffer.allocateDirect(NSLICES * 36); 
		// Set up the vertex buffer
		tmpvb.order(ByteOrder.nativeOrder());
		vertexBuffer = tmpvb.asFloatBuffer();

		// Allocate a normal byte buffer: 3 normals of 3 floats per slice
		ByteBuffer tmpnb = ByteBuffer.allocateDirect(NSLICES * 36); 
		// Set up the normal buffer
		tmpnb.order(ByteOrder.nativeOrder());
		normalBuffer = tmpnb.asFloatBuffer();
		
		float cosf0, cosf1, sinf0, sinf1;
		float x1,y1,z1,x2,y2,z2;
		double f0,f1;
		MyVecXYZ n=new MyVecXYZ(0.0f, 0.0f, 0.0f); // create normal vector

		float xt = 0.0f; // top x point
		float yt = 0.0f; // top y point
		float zt=  h;    // top z point

		for (byte fi = 0; fi<NSLICES; fi++)
		  {
		    // get angle for current and next point around circle
		    f0 = Math.toRadians(360/NSLICES * fi );
		    // fi+1 reaches NSLICES, so the last slice ends at 360 degrees and meets the first.
		    f1 = Math.toRadians(360/NSLICES *(fi+1));
		    cosf0 = (float)Math.cos(f0); sinf0 = (float)Math.sin(f0);
		    cosf1 = (float)Math.cos(f1); sinf1 = (float)Math.sin(f1);
		    // a face is made
		    x1 = r*cosf0; y1 = r*sinf0; z1=0.0f;
		    x2 = r*cosf1; y2 = r*sinf1; z2=0.0f;
		    // Calculate Normal vector
		    n.computenormal(xt,yt,zt,x2,y2,z2,x1,y1,z1);
		    // and add the coordinates
		    vertexBuffer.put(xt);vertexBuffer.put(yt);vertexBuffer.put(zt);
		    // Stored as tip, next, current. The normal above is computed from the points in this
		    // same order, and draw() treats clockwise as front.
		    vertexBuffer.put(x2);vertexBuffer.put(y2);vertexBuffer.put(z2);
		    vertexBuffer.put(x1);vertexBuffer.put(y1);vertexBuffer.put(z1);
		    // and Normal for each of 3 points
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		    // The same normal goes on all three vertices, so each slice is lit flat.
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		  }
        // Rewind so GL reads from the first vertex.
        vertexBuffer.position(0);
        normalBuffer.position(0);
	} //MyOpenGLCone constructor

	/**
	 * Sets the front face to clockwise and leaves it so for later drawing.
	 */
	public void draw(GL10 agl) 
	 {
		// Faces definition
		agl.glFrontFace(GL10.GL_CW);	// Front face in clockwise orientation
	    agl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        agl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        agl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer.position(0));
        agl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer.position(0)); // normals for lighting
		// Render the vertexBuffer as separate triangles, one per slice
		agl.glDrawArrays(GL10.GL_TRIANGLES, 0, NSLICES * 3);
        agl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        agl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
	 } // draw
 } // class

package com.sydabex.gamersarmyknife;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Create a new 3D Cylinder.
 * It can be stored as an Object and then drawn.
 * 
 * The bottom circle lies at z=0 around the origin, the top circle at z=h.
 * The radii of bottom and top may differ.
 * 
 */

public class MyOpenGLCylinder 
 {
    /**
     * Each slice spans the integer angle 360/NSLICES, which is 5 degrees for 72. A count that does
     * not divide 360 leaves the circle open, and the byte loop counters cap it at 127.
     */
    private byte NSLICES = 72;

    /**
     * Per slice this holds 12 vertices × 3 floats × 4 bytes = 144 bytes: 3 for the bottom, 3 for
     * the top and 6 for the side. That is 10368 bytes for 72 slices, and draw() uses NSLICES*12.
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer normalBuffer;
    
    float r0; // radius of bottom circle 
    float r1; // radius of top circle 
    float h;  // height of cylinder

	/**
	 * Constructor - Setup the vertex buffer
	 */
	public MyOpenGLCylinder(float ar0, float ar1, float ah) 
	{
		// set radii and height
		r0=ar0;
		r1=ar1;
		h=ah;
		
		// Allocate a vertex byte buffer: 12 vertices of 3 floats per slice
		ByteBuffer tmpvb = ByteBuffer.allocateDirect(NSLICES * 144); 
		// Set up the vertex buffer
		tmpvb.order(ByteOrder.nativeOrder());
		vertexBuffer = tmpvb.asFloatBuffer();

		// Allocate a normal byte buffer: 12 normals of 3 floats per slice
		ByteBuffer tmpnb = ByteBuffer.allocateDirect(NSLICES * 144); 
		// Set up the normal buffer
		tmpnb.order(ByteOrder.nativeOrder());
		normalBuffer = tmpnb.asFloatBuffer();
		
		// first the bottom
		float x0 = 0.0f; 
		float y0 = 0.0f; 
		float z0 = 0.0f;

		float cosf0, cosf1, sinf0, sinf1;
		float x1,y1,z1,x2,y2,z2;
		double f0,f1;
		// The bottom normal points down (-z) for every bottom vertex.
		MyVecXYZ n=new MyVecXYZ(0.0f, 0.0f, -1.0f); // normal vector, pointing downwards

		for (byte fi = 0; fi<NSLICES; fi++)
		  {
		    // get angle for current and next point around circle
		    f0 = Math.toRadians(360/NSLICES * fi );
		    f1 = Math.toRadians(360/NSLICES *(fi+1));
		    cosf0 = (float)Math.cos(f0); sinf0 = (float)Math.sin(f0);
		    cosf1 = (float)Math.cos(f1); sinf1 = (float)Math.sin(f1);
		    // a face is made
		    x1 = r0*cosf0; y1 = r0*sinf0; z1=0.0f;
		    x2 = r0*cosf1; y2 = r0*sinf1; z2=0.0f;
		    // add the 3 vertex coordinates
		    vertexBuffer.put(x0);vertexBuffer.put(y0);vertexBuffer.put(z0);
		    // The bottom is stored as centre, current, next. The top loop stores next before
		    // current, so the two caps have opposite winding and each faces outward.
		    vertexBuffer.put(x1);vertexBuffer.put(y1);vertexBuffer.put(z1);
		    vertexBuffer.put(x2);vertexBuffer.put(y2);vertexBuffer.put(z2);
		    // and Normal for each of 3 vertex
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		  }

		// then the top
		x0 = 0.0f;
		y0 = 0.0f;
		z0=  h;
		// Reuse n for the top cap, now pointing up (+z).
		n.set(0.0f, 0.0f, 1.0f);

		for (byte fi = 0; fi<NSLICES; fi++)
		  {
		    // get angle for current and next point around circle
		    f0 = Math.toRadians(360/NSLICES * fi );
		    f1 = Math.toRadians(360/NSLICES *(fi+1));
		    cosf0 = (float)Math.cos(f0); sinf0 = (float)Math.sin(f0);
		    cosf1 = (float)Math.cos(f1); sinf1 = (float)Math.sin(f1);
		    // a face is made
		    x1 = r1*cosf0; y1 = r1*sinf0; z1=h;
		    x2 = r1*cosf1; y2 = r1*sinf1; z2=h;
		    // add the 3 vertex coordinates
		    vertexBuffer.put(x0);vertexBuffer.put(y0);vertexBuffer.put(z0);
		    // Next before current here, the reverse of the bottom cap.
		    vertexBuffer.put(x2);vertexBuffer.put(y2);vertexBuffer.put(z2);
		    vertexBuffer.put(x1);vertexBuffer.put(y1);vertexBuffer.put(z1);
		    // and Normal for each of 3 vertex
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		  }

		// then the sides, each slice a quad made of two triangles
		for (byte fi = 0; fi<NSLICES; fi++)
		  {
		    // get angle for current and next point around circle
		    f0 = Math.toRadians(360/NSLICES * fi );
		    f1 = Math.toRadians(360/NSLICES *(fi+1));
		    cosf0 = (float)Math.cos(f0); sinf0 = (float)Math.sin(f0);
		    cosf1 = (float)Math.cos(f1); sinf1 = (float)Math.sin(f1);
		    // a face is made of two triangles
		    // down the low level
		    float xd1 = r0*cosf0; float yd1 = r0*sinf0; float zd1=0.0f;
		    // r0 and r1 may differ, making the side a truncated cone, so normals are computed from
		    // each triangle's corners.
		    float xd2 = r0*cosf1; float yd2 = r0*sinf1; float zd2=0.0f;
		    // and up the high level
		    float xu1 = r1*cosf0; float yu1 = r1*sinf0; float zu1=h;
		    float xu2 = r1*cosf1; float yu2 = r1*sinf1; float zu2=h;
		    // first triangle
		    vertexBuffer.put(xd1);vertexBuffer.put(yd1);vertexBuffer.put(zd1);
		    vertexBuffer.put(xu1);vertexBuffer.put(yu1);vertexBuffer.put(zu1);
		    vertexBuffer.put(xd2);vertexBuffer.put(yd2);vertexBuffer.put(zd2);
		    // The corners are passed in storage order, so the normal follows the triangle's
		    // winding.
		    n.computenormal(xd1,yd1,zd1,xu1,yu1,zu1,xd2,yd2,zd2);
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		    // second triangle
		    vertexBuffer.put(xu1);vertexBuffer.put(yu1);vertexBuffer.put(zu1);
		    vertexBuffer.put(xu2);vertexBuffer.put(yu2);vertexBuffer.put(zu2);
		    vertexBuffer.put(xd2);vertexBuffer.put(yd2);vertexBuffer.put(zd2);
		    // The second triangle gets its own normal, recomputed from its three corners.
		    n.computenormal(xu1,yu1,zu1,xu2,yu2,zu2,xd2,yd2,zd2);
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		    normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		  }
		
        // Rewind so GL reads from the first vertex.
        vertexBuffer.position(0);
        normalBuffer.position(0);
	} //MyOpenGLCylinder constructor

	public void draw(GL10 agl) 
	 {
		// Faces definition
		agl.glFrontFace(GL10.GL_CW);	// Front face in clockwise orientation
	    agl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        agl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        agl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer.position(0));
        agl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer.position(0)); // normals for lighting
		// Render the vertexBuffer
		agl.glDrawArrays(GL10.GL_TRIANGLES, 0, NSLICES * 12);
        agl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        agl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
	 } // draw
 } // class

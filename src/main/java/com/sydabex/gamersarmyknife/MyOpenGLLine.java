package com.sydabex.gamersarmyknife;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class MyOpenGLLine 
 {
        private static final int COORDS_PER_VERTEX = 3;

        /**
         * The default segment runs from the origin to (1,0,0). SetVerts overwrites these values in
         * place.
         */
        private float LineCoords[] = {
                0.0f, 0.0f, 0.0f,
                1.0f, 0.0f, 0.0f };

        /**
         * The default is half-transparent red, applied only once SetColor has set colorsetok.
         */
        private float color[] = { 1.0f, 0.0f, 0.0f, 0.5f };
        private boolean colorsetok = false;

        private FloatBuffer VertexBuffer; //Buffer for vertex-array
        private ByteBuffer diagIndices;

        public MyOpenGLLine() {
    		// create vertex buffer
    	    ByteBuffer bb = ByteBuffer.allocateDirect(LineCoords.length * 4);
    	    // 6 floats × 4 bytes = 24 bytes, in native order as GL expects.
    	    bb.order(ByteOrder.nativeOrder());

    	    VertexBuffer = bb.asFloatBuffer();
    	    VertexBuffer.put(LineCoords);
    	    // Rewind so GL reads from the first coordinate.
    	    VertexBuffer.position(0);

    	    diagIndices = ByteBuffer.allocateDirect(2); // 2 bytes
    	    diagIndices.order(ByteOrder.nativeOrder());
    	    byte indices[] = { 0, 1 }; // which verts
    	    diagIndices.put(indices);
    	    diagIndices.flip();
        }

        /**
         * Constructor of class MyOpenGLLine.
         * 
         * to place the line, call agl.glTranslatef, etc in the caller!
         * 
         * @param ax1 : x coordinate of begin point
         * @param ay1 : y coordinate of begin point
         * @param az1 : z coordinate of begin point
         * @param ax2 : x coordinate of end point
         * @param ay2 : y coordinate of end point
         * @param az2 : z coordinate of end point
         */
        public MyOpenGLLine(float ax1, float ay1, float az1, float ax2, float ay2, float az2)
         {
            // Builds the buffer first; SetVerts then writes into it.
            this();
            SetVerts(ax1,ay1,az1,ax2,ay2,az2);
          } // MyOpenGLLine

        /**
         * Constructor of class MyOpenGLLine, and set color
         * 
         * to place the line, call agl.glTranslatef, etc in the caller!
         * 
         * @param ax1 : x coordinate of begin point
         * @param ay1 : y coordinate of begin point
         * @param az1 : z coordinate of begin point
         * @param ax2 : x coordinate of end point
         * @param ay2 : y coordinate of end point
         * @param az2 : z coordinate of end point
         * @param red   : color red (0..1.0)
         * @param green : color green (0..1.0)
         * @param blue  : color blue (0..1.0)
         * @param alpha : transparency (0..1.0)
         */
        public MyOpenGLLine(float ax1, float ay1, float az1, float ax2, float ay2, float az2, float red, float green, float blue, float alpha) 
         {
        	// call definition without color
            this(ax1,ay1,az1,ax2,ay2,az2);
        	// now set color
            SetColor(red,green,blue,alpha);
          } // MyOpenGLLine
        
        /**
    	 * Set new vertex coordinates...
     	 * @param ax1 : x coordinate of begin point
     	 * @param ay1 : y coordinate of begin point
     	 * @param az1 : z coordinate of begin point
     	 * @param ax2 : x coordinate of end point
     	 * @param ay2 : y coordinate of end point
     	 * @param az2 : z coordinate of end point
     	 *
         */
        public void SetVerts(float ax1, float ay1, float az1, float ax2, float ay2, float az2)
         {
        	// set new verteces
            LineCoords[0]=ax1;
            LineCoords[1]=ay1;
            LineCoords[2]=az1;
            LineCoords[3]=ax2;
            LineCoords[4]=ay2;
            LineCoords[5]=az2;
            // put them into the vertex buffer
    	    VertexBuffer.put(LineCoords);
    	    // put writes from the current position, which is 0 here because every writer rewinds.
    	    // Rewinding again keeps draw() reading from the first coordinate.
    	    VertexBuffer.position(0);
          } // SetVerts

        /**
         * Set new color for this MyOpenGLLine object.
         * @param red   : color red (0..1.0)
         * @param green : color green (0..1.0)
         * @param blue  : color blue (0..1.0)
         * @param alpha : transparency (0..1.0)
         */
        public void SetColor(float red, float green, float blue, float alpha)
         {
            color[0]=red;
            color[1]=green;
            color[2]=blue;
            color[3]=alpha;
            colorsetok=true; 
          } // SetColor        

        /**
    	 * Render the line, in its own color if one was set.
         */
        public void draw(GL10 agl)
         {
        	if(colorsetok)
        	 {
                // Color material lets the glColor4f color drive the material, so lit lines show
                // this color. It is switched off after drawing, but the current color stays set.
                agl.glEnable(GL10.GL_COLOR_MATERIAL);
                agl.glColor4f(color[0],color[1],color[2],color[3]);
        	 } // if

            agl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            // No rewind here. The constructor and SetVerts always leave the buffer at position 0,
            // and two vertices are drawn as one segment.
            agl.glVertexPointer(COORDS_PER_VERTEX, GL10.GL_FLOAT, 0, VertexBuffer);

            // Render ...
            agl.glDrawArrays(GL10.GL_LINES, 0, 2);

            agl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            
        	if(colorsetok)
        	 {
                agl.glDisable(GL10.GL_COLOR_MATERIAL);
        	 } // if

          } // draw
 } // class

/*
 * Draws characters in OpenGL ES 1.x. init draws the whole alphabet once into a square,
 * power-of-two bitmap atlas and uploads it as one texture. It also builds one shared square quad
 * and eight texture coordinates per alphabet entry. print and printStringCenter pick a character
 * by moving the texture-coordinate buffer to entry index times eight, so an entry's place in the
 * alphabet is its drawing index.
 */
package com.sydabex.gamersarmyknife;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class MyTextureFont 
{
	Context mContext = null;
	GL10 mGL = null;

	public int mFontHeight = 0;	// in pixels
	/**
	 * Side of the drawn quad in GL units; printStringCenter spaces characters by two thirds of it.
	 */
	public float mRectSizeUnits = 0.0f;
	public int mRectSizePixels = 0;	
	public int [] mTextures=new int[1];
	
	int nrows = 0;
	String [] mAlphabet;

	
	public FloatBuffer mVertexBuffer;
	public FloatBuffer mTextureBuffer;

	
	public MyTextureFont(Context aContext, GL10 aGL, int aFontHeight, float aRectSizeUnits)
	{
		mContext = aContext;
		mGL = aGL;
		mFontHeight = aFontHeight;
		mRectSizeUnits =aRectSizeUnits;
		
		// The default alphabet has 127 entries indexed by character code: codes 0 to 31 become
		// spaces and codes 32 to 126 map to themselves, so a character's code can serve as its
		// index.
		mAlphabet = new String[127];
		for(int i=0; i<=31; i++)
			mAlphabet[i] = " ";
		for(int i=32; i<=126; i++)
			mAlphabet[i] = Character.toString((char)i);
	
		init();
	}


	public MyTextureFont(Context aContext, GL10 aGL, String [] aAlphabet, int aFontHeight, float aRectSizeUnits)
	{
		mContext = aContext;
		mGL = aGL;
		
		mAlphabet = Arrays.copyOf(aAlphabet,aAlphabet.length);
		
		mFontHeight = aFontHeight;
		mRectSizeUnits =aRectSizeUnits;
		init();
	}
	
	
	
	public void init()
	{
		Paint textPaint = new Paint();
		textPaint.setTextSize(mFontHeight);
		textPaint.setAntiAlias(true);
		textPaint.setARGB(0xff, 0x00, 0xff, 0x00);
	
		textPaint.setTextSize(mFontHeight);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(false);
		textPaint.setStyle(Paint.Style.FILL);
		
		// find max width
		mRectSizePixels = mFontHeight;
		// Each cell is a square at least the font height wide, widened to the widest glyph rounded
		// up, e.g. a width of 20.3 gives 21, so each measured glyph fits its cell.
		for(int i=0; i<mAlphabet.length; i++) {
			String c = mAlphabet[i];
			float w = textPaint.measureText(c);
			if(w>mRectSizePixels) mRectSizePixels = (int)(w+0.99);
		}
		
		// determine minimum nrows so that nrows*nrows cells hold the whole alphabet
		int nrows;
		// Smallest grid side whose square holds every entry; for 127 entries 11*11=121 is too few,
		// so nrows ends at 12.
		for(nrows = 1; mAlphabet.length > nrows * nrows; nrows++) ;  
			

		// E.g. 12 cells of 32 pixels need 384 pixels, so the bitmap becomes 512 by 512.
		int imagesize = 1;
		// Find smallest power of 2 that is >= the grid size in pixels
		while(imagesize < nrows * mRectSizePixels) imagesize *= 2;
			

		Bitmap bitmap = Bitmap.createBitmap(imagesize, imagesize,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		bitmap.eraseColor(0x00000000);
		
		
		for(int c=0; c < mAlphabet.length; c++) {
			
			String ss = mAlphabet[c];
			
			int icol = c % nrows;
			int irow = c / nrows;
			
			float ix = icol * mRectSizePixels + mRectSizePixels/2;
			// Entries fill the grid row by row. x is the cell centre because of CENTER alignment,
			// and lowering the baseline by half of ascent plus descent centres the glyph
			// vertically, since ascent is negative.
			float iy = irow * mRectSizePixels + mRectSizePixels/2 - (textPaint.descent()+textPaint.ascent())/2.0f  ;
	
			textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
			canvas.drawText(ss, ix, iy, textPaint);
		}
		
		// Corners of a square centred on the origin, ordered bottom-left, bottom-right, top-left,
		// top-right, so a triangle strip draws it as two triangles.
		float verts[] = { - mRectSizeUnits/2.0f, - mRectSizeUnits/2.0f, 0, mRectSizeUnits/2.0f, - mRectSizeUnits/2.0f, 0, - mRectSizeUnits/2.0f, mRectSizeUnits/2.0f, 0, mRectSizeUnits/2.0f, mRectSizeUnits/2.0f, 0, };
		ByteBuffer vbb = ByteBuffer.allocateDirect(verts.length * 4);
		vbb.order(java.nio.ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(verts); mVertexBuffer.position(0);
		
		// Calculate texture coordinates for our characters
		float fontPadY = 2.0f;
		// Eight floats per entry hold its four texture corners in the quad's vertex order. Bitmap
		// rows grow downwards, so the cell's lower edge y1 goes on the bottom vertices.
		float tex[] = new float[ mAlphabet.length * 8 ];

		for(int c=0; c < mAlphabet.length; c++)
		{
			// Find left and right edges of the character in the font
			int icol = c % nrows;  
			int irow = c / nrows;

			float x0 = icol * mRectSizePixels;
			float ix1 = icol * mRectSizePixels + mRectSizePixels-1;
			// fontPadY leaves out the top two pixel rows of each cell.
			float y0 = irow * mRectSizePixels + fontPadY;
			float y1 = irow * mRectSizePixels + mRectSizePixels+1;
			
			tex[c * 8 + 0] = x0 / imagesize;
			tex[c * 8 + 1] = y1 / imagesize;
			tex[c * 8 + 2] = ix1 / imagesize;
			tex[c * 8 + 3] = y1 / imagesize;
			tex[c * 8 + 4] = x0 / imagesize;
			tex[c * 8 + 5] = y0 / imagesize;
			tex[c * 8 + 6] = ix1 / imagesize;
			tex[c * 8 + 7] = y0 / imagesize;
		}
		
		ByteBuffer tbb = ByteBuffer.allocateDirect(tex.length * 4);
		tbb.order(java.nio.ByteOrder.nativeOrder());
		mTextureBuffer = tbb.asFloatBuffer();

		mTextureBuffer.put(tex);
		mTextureBuffer.position(0);
		

		mGL.glEnable(GL10.GL_TEXTURE_2D);
		
		mGL.glGenTextures(1, mTextures, 0);
		mGL.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
		
		// Nearest filtering when shrinking and linear when enlarging; clamping stops edge samples
		// wrapping to the far side of the atlas.
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST); // Nearest Filtering
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR); // Linear Filtering
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		
		// Uploads the bitmap into the bound texture at mip level 0, which needs this GL context to
		// be current on the calling thread.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap, 0);
		
		
		mGL.glDisable(GL10.GL_TEXTURE_2D);
	}

	
	
	public void print(GL10 agl, int aipos, float ax, float ay, float az, float ared, float agreen, float ablue)
	{
		if(aipos<0 || aipos>=mAlphabet.length) {
			MyLog.log("texturefont.print  aipos<0 or aipos>=mAlphabet.length");
			return;
		}
		
		//setup opengl for font rendering
		
        agl.glFrontFace(GL10.GL_CCW);
		
        // === Render... ===
        agl.glPushMatrix();
		
        agl.glTranslatef(ax, ay, az);

		
		agl.glEnable(GL10.GL_TEXTURE_2D);		
		// Adds the texel colour unscaled and keeps the background scaled by the inverse of the
		// texel alpha, so transparent parts of a cell leave the scene unchanged.
		agl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		agl.glEnable(GL10.GL_BLEND);
		

        // Enable Texture and Vertex Buffers
        agl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        agl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		
		// A component below -0.01 skips setting the colour, so the current GL colour stays in
		// effect.
		if(ared>-0.01 && agreen>-0.01 && ablue>-0.01)
			agl.glColor4f(ared, agreen, ablue, 1.0f);
		
        // Provide the buffers to the GL object
        agl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer.position(0));		
        // Positioning the buffer at the entry's first float makes GL read that entry's four
        // texture corners.
        agl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer.position(aipos * 8) );
			

        // Bind the texture and draw it
        agl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
        agl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
	
		
		// Disable Texture and Vertex Buffers
        agl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        agl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);


		agl.glDisable(GL10.GL_BLEND);
        agl.glDisable(GL10.GL_TEXTURE_2D);	

        agl.glPopMatrix();
	}
	
	
	public void printStringCenter(GL10 agl, String atext, float ax, float ay, float az, float ared, float agreen, float ablue)
	{
		int n = atext.length();
		float tmpFontWidth = mRectSizeUnits * 2.0f/3.0f;
			
		// Starts left of ax so the quad centres sit symmetrically about ax; for 3 characters 1.0
		// apart they fall at ax-1.0, ax and ax+1.0.
		float x = ax - ((float)n/2.0f-0.5f)*tmpFontWidth;
		float y=ay;
		float z=az;

		

        agl.glFrontFace(GL10.GL_CCW);

        agl.glPushMatrix();
		
        agl.glTranslatef(x,y,z);


		agl.glEnable(GL10.GL_TEXTURE_2D);		
		
		agl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		agl.glEnable(GL10.GL_BLEND);
		

        // Enable Texture and Vertex Buffers
        agl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        agl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		if(ared>-0.01 && agreen>-0.01 && ablue>-0.01)
			agl.glColor4f(ared, agreen,ablue,1.0f);
		
			
		for(int i=0; i<n; i++) {
			
			// Provide the buffers to the GL object
			agl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer.position(0));    // 3=xyz
			// The character's code selects the entry, so it must be below the alphabet length.
			agl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 
					mTextureBuffer.position(atext.charAt(i) * 8) );
				
			// Bind the texture and draw it
			agl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
			agl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	
			// Translations accumulate inside the pushed matrix, moving each next character one
			// advance to the right until the pop.
			agl.glTranslatef(tmpFontWidth,0,0);
		}
		
	
		// Disable Texture and Vertex Buffers
        agl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        agl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);


		agl.glDisable(GL10.GL_BLEND);
        agl.glDisable(GL10.GL_TEXTURE_2D);	
		
         agl.glPopMatrix();
	}
	
}

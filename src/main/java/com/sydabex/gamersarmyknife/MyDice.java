/*
 * Builds and draws one die as six textured squares with OpenGL ES 1.x fixed-function calls. The
 * constructor fills three native-order float buffers with six copies of one flat square
 * (positions, +Z normals and texture coordinates), picks six face captions from the style and
 * shared preferences, and prepares one bitmap per face, either decoded from raw image resources or
 * painted from the captions. draw() uploads those bitmaps as GL textures on its first call, then
 * places each face by rotating the shared square and pushing it out by half the width. Because
 * loadTexture recycles the bitmaps, textures can be uploaded only once per instance.
 */
package com.sydabex.gamersarmyknife;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.preference.PreferenceManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

class MyDice {
	
	/**
	 * Only COLOR_WHITE is ever tested below, so any other color value, including COLOR_RED,
	 * selects the red images or the red painted background.
	 */
	public final static int COLOR_ANY = -1;
	public final static int COLOR_WHITE = 1;
	public final static int COLOR_RED = 2;
	
	private final static int OUTCOME_ANY = -1; 
	
	/**
	 * Sizes the texture name and bitmap arrays and the buffers, which hold 4 vertices per face.
	 */
	private final static int NUMFACES = 6;
	/**
	 * Edge length in pixels of the square bitmaps painted for caption styles; image styles keep
	 * the decoded resource size.
	 */
	private final static int TEXTURESIZE = 128;
	private static float[] MATAMBIENTRED = { 0.4f, 0.0f, 0.0f, 1.0f };
	private static float[] MATDIFFUSERED = { 0.4f, 0.0f, 0.0f, 1.0f };
	private static float[] MATAMBIENTWHITE = { 0.4f, 0.4f, 0.4f, 1.0f };
	private static float[] MATDIFFUSEWHITE = { 0.4f, 0.4f, 0.4f, 1.0f };

	private Context context = null;
	/**
	 * Edge length of the cube; each face square spans plus and minus width/2 and is moved out by
	 * width/2.
	 */
	private float width = 1.0f;
	/**
	 * Styles 1 and 2 load image sets, 4 uses letters, 11 and 12 read custom captions from
	 * preferences, and any other value uses digits.
	 */
	private int pref_style = 1;
	
	public int color = COLOR_WHITE;
	/**
	 * Index i is the face drawn with textureIDs[i]; with the rotations in draw(), opposite faces
	 * get 2 and 5, 1 and 6, 3 and 4, each pair summing to seven.
	 */
	private String[] captions = { "2", "1", "5", "6", "3", "4" };
	
	private int[] textureIDs = new int[NUMFACES];
	private Bitmap[] textureBitmaps = new Bitmap[NUMFACES];
	/**
	 * Stays false until loadTexture has run, so draw() uploads textures only once.
	 */
	private boolean texturesLoaded = false;
	
	private FloatBuffer bufferWorldCoords;
	private FloatBuffer bufferNormals;
	private FloatBuffer bufferTextureCoords;
	
	/**
	 * Column-major 4x4 matrix in OpenGL layout, so elements 12, 13 and 14 hold the translation.
	 */
	public float[] Rt = new float[16];
	private com.bulletphysics.linearmath.Transform t;
	private int outcome = OUTCOME_ANY;

	/**
	 * Must run where resources and preferences are reachable; it creates no GL objects, so it can
	 * run before any GL context exists.
	 */
	public MyDice(Context acontext, float awidth, float aposx, float aposy, float aposz, int aStyle, int aColor) {
		context = acontext;
		width = awidth;
		
		this.color = aColor; 
		this.pref_style = aStyle;
		
		// Identity rotation with the start position in the translation column.
		Rt[0] = 1.0f;
		Rt[4] = 0f;
		Rt[8] = 0f;
		Rt[12] = aposx;
		Rt[1] = 0f;
		Rt[5] = 1.0f;
		Rt[9] = 0f;
		Rt[13] = aposy;
		Rt[2] = 0f;
		Rt[6] = 0f;
		Rt[10] = 1.0f;
		Rt[14] = aposz;
		Rt[3] = 0f;
		Rt[7] = 0f;
		Rt[11] = 0f;
		Rt[15] = 1.0f;
		t = new com.bulletphysics.linearmath.Transform();
		
		outcome = OUTCOME_ANY;
		
		//WorldCoords
		ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 3 * 4 * NUMFACES);
		// The size is 4 bytes × 3 floats × 4 vertices × 6 faces = 288 bytes; native byte order is
		// needed because GL reads the direct buffer as raw floats.
		vbb.order(ByteOrder.nativeOrder());
		bufferWorldCoords = vbb.asFloatBuffer();
		float[] dicePointsFaces0;
		// Every face gets the same square centred on the origin; the vertex order (-,-), (+,-),
		// (-,+), (+,+) gives a triangle strip whose triangles wind counter-clockwise when seen
		// from +Z, matching glFrontFace(GL_CCW) in draw().
		for (int i = 0; i < NUMFACES; i++) { 
			dicePointsFaces0 = new float[] {
					(-width / 2), -width / 2, 0, //v1
					(width / 2), -width / 2, 0,
					-width / 2, width / 2, 0,
				    width / 2, width / 2, 0
			};
			bufferWorldCoords.put(dicePointsFaces0);
		}
		// Rewinds the buffer so GL reads from the first vertex instead of the end left by put().
		bufferWorldCoords.position(0);

		//Normals
		ByteBuffer nbb = ByteBuffer.allocateDirect(4 * 3 * 4 * NUMFACES);
		nbb.order(ByteOrder.nativeOrder());
		bufferNormals = nbb.asFloatBuffer();
		for (int i = 0; i < NUMFACES; i++) { 
			// All normals point along +Z; the modelview rotation in draw() turns them outward with
			// each face.
			bufferNormals.put(
				new float[] {
					0.0f, 0.0f, 1.0f,
					0.0f, 0.0f, 1.0f,
					0.0f, 0.0f, 1.0f,
					0.0f, 0.0f, 1.0f
			});
		}
		bufferNormals.position(0);

		//Texturecoords
		float[] diceTexturePointsFaces = {
				0.0f, 1.0f,
				1.0f, 1.0f,
				0.0f, 0.0f,
				1.0f, 0.0f
		};				
		// 8 floats × 4 bytes × 6 faces = 192 bytes.
		ByteBuffer tbb = ByteBuffer.allocateDirect(diceTexturePointsFaces.length * 4 * NUMFACES);
		tbb.order(ByteOrder.nativeOrder());
		bufferTextureCoords = tbb.asFloatBuffer();
		for (int i = 0; i < NUMFACES; i++) { 
			// The bottom vertices take t = 1 because the bitmap's first row is uploaded at t = 0,
			// which keeps the image upright.
			bufferTextureCoords.put(diceTexturePointsFaces);
		}
		bufferTextureCoords.position(0);

		//Captions
		if (pref_style == 11) {
			// Both custom styles store the six strings in the same face order as the defaults,
			// falling back to string resources when a key is unset.
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(acontext);
			captions[0] = pref.getString("pref1_dice_customset1_2", acontext.getResources().getString(R.string.pref1_dice_customset1_2_default));
			captions[1] = pref.getString("pref1_dice_customset1_1", acontext.getResources().getString(R.string.pref1_dice_customset1_1_default));
			captions[2] = pref.getString("pref1_dice_customset1_5", acontext.getResources().getString(R.string.pref1_dice_customset1_5_default));
			captions[3] = pref.getString("pref1_dice_customset1_6", acontext.getResources().getString(R.string.pref1_dice_customset1_6_default));
			captions[4] = pref.getString("pref1_dice_customset1_3", acontext.getResources().getString(R.string.pref1_dice_customset1_3_default));
			captions[5] = pref.getString("pref1_dice_customset1_4", acontext.getResources().getString(R.string.pref1_dice_customset1_4_default));
		} else if (pref_style == 12) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(acontext);
			captions[0] = pref.getString("pref1_dice_customset2_2", acontext.getResources().getString(R.string.pref1_dice_customset2_2_default));
			captions[1] = pref.getString("pref1_dice_customset2_1", acontext.getResources().getString(R.string.pref1_dice_customset2_1_default));
			captions[2] = pref.getString("pref1_dice_customset2_5", acontext.getResources().getString(R.string.pref1_dice_customset2_5_default));
			captions[3] = pref.getString("pref1_dice_customset2_6", acontext.getResources().getString(R.string.pref1_dice_customset2_6_default));
			captions[4] = pref.getString("pref1_dice_customset2_3", acontext.getResources().getString(R.string.pref1_dice_customset2_3_default));
			captions[5] = pref.getString("pref1_dice_customset2_4", acontext.getResources().getString(R.string.pref1_dice_customset2_4_default));
		} else if (pref_style == 4) {
			captions[0] = "B";
			captions[1] = "A";
			captions[2] = "E";
			captions[3] = "F";
			captions[4] = "C";
			captions[5] = "D";
		} else {
			// Reassigns the field's initial digits, so a reused array always restarts from the
			// digit set.
			captions[0] = "2";
			captions[1] = "1";
			captions[2] = "5";
			captions[3] = "6";
			captions[4] = "3";
			captions[5] = "4";
		}

		//Textures
		if (pref_style == 1) {
			if (color == COLOR_WHITE) {
				textureBitmaps[0] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_w2));
				textureBitmaps[1] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_w1));
				textureBitmaps[2] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_w5));
				textureBitmaps[3] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_w6));
				textureBitmaps[4] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_w3));
				textureBitmaps[5] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_w4));
			} else {
				textureBitmaps[0] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_redw2));
				textureBitmaps[1] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_redw1));
				textureBitmaps[2] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_redw5));
				textureBitmaps[3] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_redw6));
				textureBitmaps[4] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_redw3));
				textureBitmaps[5] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_redw4));
			}
		} else if (pref_style == 2) {
			if (color == COLOR_WHITE) {
				textureBitmaps[0] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_a2));
				textureBitmaps[1] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_a1));
				textureBitmaps[2] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_a5));
				textureBitmaps[3] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_a6));
				textureBitmaps[4] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_a3));
				textureBitmaps[5] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_a4));
			} else {
				textureBitmaps[0] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_reda2));
				textureBitmaps[1] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_reda1));
				textureBitmaps[2] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_reda5));
				textureBitmaps[3] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_reda6));
				textureBitmaps[4] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_reda3));
				textureBitmaps[5] = BitmapFactory.decodeStream(context
						.getResources().openRawResource(R.raw.dice_reda4));
			}
		} else {
			Paint textPaint = new Paint();
			// Text size 102 fills most of the 128-pixel square.
			textPaint.setTextSize(102.0f);
			textPaint.setAntiAlias(true);
			textPaint.setColor(color == COLOR_WHITE ? Color.BLACK : Color.WHITE);
			textPaint.setTextAlign(Paint.Align.CENTER);
			// This later call leaves antialiasing off for the drawn text.
			textPaint.setAntiAlias(false);
			textPaint.setStyle(Paint.Style.FILL);
		
			Rect b = new Rect();
			// The height of "X" is used for vertical centring of every caption: if it measures 74
			// pixels, the baseline sits at 64 + 37 = 101 and the glyph spans 27 to 101, centred on
			// 64.
			textPaint.getTextBounds("X", 0, 1, b);
			float h = b.height();
			for (int i = 0; i < NUMFACES; i++) {
				textPaint.measureText(captions[i]);
				textureBitmaps[i] = Bitmap.createBitmap(TEXTURESIZE, TEXTURESIZE, Bitmap.Config.ARGB_8888);
				// Black text on white for the white die, white text on red otherwise.
				textureBitmaps[i].eraseColor(color == COLOR_WHITE ? Color.WHITE : Color.RED);
				Canvas canvas = new Canvas(textureBitmaps[i]);
				// caption centred vertically using the height of "X"
				canvas.drawText(captions[i], TEXTURESIZE * 0.5f, TEXTURESIZE * 0.5f + h / 2, textPaint);
			}
		}
	}

	/**
	 * Must be called on the GL thread with a current context; the first call also uploads the
	 * textures. Each face is drawn between push and pop so its rotation does not carry into the
	 * next face, and it reads its 4 vertices starting at index 4 × face.
	 */
	public void draw(GL10 gl) {
		gl.glFrontFace(GL10.GL_CCW);	
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);				
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);				
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);				

		if (!texturesLoaded) {
			loadTexture(gl);
		}
				
		gl.glPushMatrix();
			// Face 0 is not rotated, so it lies on the +Z side.
			gl.glTranslatef(0f, 0f, width / 2); 
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bufferWorldCoords);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, bufferNormals);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bufferTextureCoords);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		gl.glPushMatrix();
			// A 270-degree turn about Y sends +Z to -X, opposite face 3 at +X.
			gl.glRotatef(270, 0.0f, 1.0f, 0.0f);			
			gl.glTranslatef(0f, 0f, width / 2); 
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bufferWorldCoords);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, bufferNormals);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bufferTextureCoords);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[1]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
		gl.glPopMatrix();

		gl.glPushMatrix();
			// A 180-degree turn about Y puts face 2 on the -Z side, opposite face 0.
			gl.glRotatef(180, 0.0f, 1.0f, 0.0f);			
			gl.glTranslatef(0f, 0f, width / 2); 
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bufferWorldCoords);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, bufferNormals);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bufferTextureCoords);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[2]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
		gl.glPopMatrix();

		gl.glPushMatrix();
			// A 90-degree turn about Y sends +Z to +X.
			gl.glRotatef(90, 0.0f, 1.0f, 0.0f);			
			gl.glTranslatef(0f, 0f, width / 2); 
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bufferWorldCoords);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, bufferNormals);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bufferTextureCoords);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[3]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
		gl.glPopMatrix();

		gl.glPushMatrix();
			// A 270-degree turn about X sends +Z to +Y, opposite face 5.
			gl.glRotatef(270, 1.0f, 0.0f, 0.0f);			
			gl.glTranslatef(0f, 0f, width / 2); 
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bufferWorldCoords);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, bufferNormals);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bufferTextureCoords);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[4]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
		gl.glPopMatrix();

		gl.glPushMatrix();
			// A 90-degree turn about X sends +Z to -Y.
			gl.glRotatef(90, 1.0f, 0.0f, 0.0f);			
			gl.glTranslatef(0f, 0f, width / 2); 
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bufferWorldCoords);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, bufferNormals);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bufferTextureCoords);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[5]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
		gl.glPopMatrix();
				
		// Restores client state and texturing so later drawing that does not use these arrays is
		// unaffected.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
	}
	
	/**
	 * Generates six texture names, one per face, and uploads textureBitmaps[i] into textureIDs[i].
	 * The minification filter is GL_NEAREST without mipmaps, so only level 0 is needed.
	 */
	public void loadTexture(GL10 agl) {
		agl.glGenTextures(NUMFACES, textureIDs, 0);
		for (int i = 0; i < NUMFACES; i++) {
			agl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[i]);
			agl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			agl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, textureBitmaps[i], 0);
			// Frees the bitmap's pixels once GL holds a copy; after this the bitmaps cannot be
			// uploaded again, so this must run only once.
			textureBitmaps[i].recycle();
		}
		// Stops draw() from calling this method again.
		texturesLoaded = true;
	}	
}

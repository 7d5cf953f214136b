/*
 * Builds a textured coin mesh for OpenGL ES 1.x and draws it. The constructor picks two face
 * images: either a pair of raw-resource pictures from the coins table, with a body colour sampled
 * from the first picture, or two captions drawn onto 256x256 transparent bitmaps. It then fills
 * direct float buffers for vertices, normals and face texture coordinates through create_coin or
 * create_coin_custom. Both builders store the down face first and the up face second, each
 * NSLICES*3 vertices, and draw relies on that order to bind a different texture to each face. draw
 * must be called with a live GL10; its first call uploads and recycles the bitmaps through
 * loadTexture, then it draws the lit mesh in the coin colour and blends the textured faces over
 * it.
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

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One instance owns the mesh buffers, the two face bitmaps, their GL texture names and the coin
 * colour; it is built once and then drawn repeatedly.
 */
public class MyCoin
{
	private Context context = null;		//the app's context
	/**
	 * Side in pixels of the caption bitmaps; with the 0.98 texture scale the face circle reaches
	 * about 0.49*256, roughly 125 px, from the bitmap centre.
	 */
	private static final int TEXTURESIZE = 256;			//normal texture size
	private float radius = 1.0f;	//radius
	private float height = 1.0f;	//height
	/**
	 * Replaced in the constructor by 0.8 and 0.7 of the target radius and height; the custom coin
	 * uses them for the recessed face disc, and the generic coin uses height0 only for the face
	 * centre points.
	 */
	private float radius0 = 0.8f;	//radius
	private float height0 = 0.8f;	//height
	private FloatBuffer vertexBuffer;	// buffer holding the vertices
	private FloatBuffer normalBuffer;	// buffer holding the vertex normals
	private FloatBuffer textureBuffer;	// texture coords buffer
	private FloatBuffer wallvertexBuffer;	// buffer holding the vertices
	private FloatBuffer wallnormalBuffer;	// buffer holding the vertex normals
	/**
	 * Vertex count handed to glDrawArrays; it stays 0 until a builder sets it, and it must match
	 * the floats written divided by 3.
	 */
	private int nvertices = 0;
	/**
	 * 50 resource ids forming 25 (front, back) pairs; each euro front is paired with the same back
	 * image, and style n reads entries 2(n-1) and 2(n-1)+1.
	 */
	private int[] coins = {R.raw.coin_eur1au,R.raw.coin_eur2,R.raw.coin_eur1be,R.raw.coin_eur2,R.raw.coin_eur1cy,R.raw.coin_eur2,R.raw.coin_eur1es,R.raw.coin_eur2,R.raw.coin_eur1fi,R.raw.coin_eur2,R.raw.coin_eur1fr,R.raw.coin_eur2,R.raw.coin_eur1ge,R.raw.coin_eur2,R.raw.coin_eur1gr,
	                       R.raw.coin_eur2,R.raw.coin_eur1ir,R.raw.coin_eur2,R.raw.coin_eur1it,R.raw.coin_eur2,R.raw.coin_eur1la,R.raw.coin_eur2,R.raw.coin_eur1lu,R.raw.coin_eur2,R.raw.coin_eur1ma,R.raw.coin_eur2,R.raw.coin_eur1mo,R.raw.coin_eur2,R.raw.coin_eur1po,
	                       R.raw.coin_eur2,R.raw.coin_eur1sa,R.raw.coin_eur2,R.raw.coin_eur1sk,R.raw.coin_eur2,R.raw.coin_eur1sn,R.raw.coin_eur2,R.raw.coin_eur1sp,R.raw.coin_eur2,R.raw.coin_eur1tn,R.raw.coin_eur2,R.raw.coin_eur1va,R.raw.coin_eur2,
	                       R.raw.coin_gbp1,R.raw.coin_gbp2,R.raw.coin_inr1,R.raw.coin_inr2,R.raw.coin_yen1,R.raw.coin_yen2,R.raw.coin_usd1,R.raw.coin_usd2};
	/**
	 * Sets the angular step (integer 360/NSLICES degrees) and the size of every buffer; 72 gives 5
	 * degree slices.
	 */
	private byte NSLICES = 72;			//72 slices seems good
	/**
	 * Filled by glGenTextures in loadTexture; draw binds [0] for the up face and [1] for the down
	 * face.
	 */
	private int textureIDs[] = new int[2];
	/**
	 * Decoded or rendered in the constructor, uploaded and then recycled in loadTexture, so they
	 * are unusable after the first draw.
	 */
	private Bitmap [] coinbitmap = new Bitmap[2];
	/**
	 * draw checks this to call loadTexture only once, since the bitmaps are gone after that call.
	 */
	boolean texturesok = false;			//becomes true after the textures are loaded in opengl
	/**
	 * A per-instance array that the constructor overwrites for every style, so index 0 labels the
	 * up face and index 1 the down face.
	 */
	public String [] captions = {"Head","Tails"};
	/**
	 * A column-major 4x4 matrix: identity rotation with the coin position in elements 12 to 14,
	 * the layout GL matrix calls take.
	 */
	float [] Rt;
	/**
	 * Colour channels in the range 0..1, used as the glColor4f base and scaled for each material
	 * term.
	 */
	float coincolorr, coincolorg, coincolorb;

	//styles below 100 use coin images, the others (101, 102, 201, 202) use text captions
	public MyCoin(Context acontext, float aradius, float aheight, float aposx, float aposy, float aposz, int astyle)
	{
		context = acontext;
		radius = aradius; height = aheight;				//target dimensions
		// For radius 1 and height 1 this gives a face disc of radius 0.8 at z = plus or minus
		// 0.35, inside an outer body reaching z = plus or minus 0.5.
		radius0 = 0.8f * radius; height0 = 0.7f * height;	//actual shape
		Rt = new float[]{1,0,0,0, 0,1,0,0, 0,0,1,0, aposx,aposy,aposz,1};
		//captions for each style
		if (astyle==101) { captions[0] = "Yes"; captions[1] = "No";}
		else if (astyle==102) {captions[0] = "Host"; captions[1] = "Visitor";}
		else if (astyle==201) {SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(acontext); captions[0] = pref.getString("pref1_coin_customset1_1",acontext.getResources().getString(R.string.pref1_coin_customset1_1_default));
				                                                                         // Styles 201 and 202 read user-set caption pairs
				                                                                         // from default shared preferences, falling back to
				                                                                         // string resources when a key is absent.
				                                                                         captions[1] = pref.getString("pref1_coin_customset1_2",acontext.getResources().getString(R.string.pref1_coin_customset1_2_default)); }
		else if (astyle==202) {SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(acontext); captions[0] = pref.getString("pref1_coin_customset2_1",acontext.getResources().getString(R.string.pref1_coin_customset2_1_default));
		                                                                                 captions[1] = pref.getString("pref1_coin_customset2_2",acontext.getResources().getString(R.string.pref1_coin_customset2_2_default)); }
		else {captions[0] = "Head"; captions[1] = "Tails";}

		// Styles below 100 load picture pairs; any other value, including unlisted ones, renders
		// text with the captions chosen above.
		if (astyle<100)
		{
			// Values above 25 map to the last pair, entries 48 and 49; styles start at 1, which
			// reads entries 0 and 1.
			if (astyle>25) astyle = 25;

			// ARGB_8888 keeps an alpha channel and full colour depth for the texture upload, and
			// dithering is off so sampled pixels keep their stored values.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			coinbitmap[0] = BitmapFactory.decodeStream(context.getResources().openRawResource(coins[(astyle-1)*2 + 0]),null,options);
			coinbitmap[1] = BitmapFactory.decodeStream(context.getResources().openRawResource(coins[(astyle-1)*2 + 1]),null,options);

			// Samples four points near the edge midpoints of the front image (left, right, bottom,
			// top); for a 200 px wide image the x positions are 2 and 198.
			int c1=coinbitmap[0].getPixel((int)(0.01*coinbitmap[0].getWidth()),(int)(0.5*coinbitmap[0].getHeight()));
			int c2=coinbitmap[0].getPixel((int)(0.99*coinbitmap[0].getWidth()),(int)(0.5*coinbitmap[0].getHeight()));
			int c3=coinbitmap[0].getPixel((int)(0.5*coinbitmap[0].getWidth()),(int)(0.99*coinbitmap[0].getHeight()));
			int c4=coinbitmap[0].getPixel((int)(0.5*coinbitmap[0].getWidth()),(int)(0.01*coinbitmap[0].getHeight()));
			// Masks and shifts each ARGB int into red, green and blue bytes, then scales them to
			// 0..1; alpha is ignored.
			float r1=((c1&0x00ff0000)>>16)/255.0f, g1=((c1&0x0000ff00)>>8)/255.0f, b1=(c1&0x000000ff)/255.0f;
			float r2=((c2&0x00ff0000)>>16)/255.0f, g2=((c2&0x0000ff00)>>8)/255.0f, b2=(c2&0x000000ff)/255.0f;
			float r3=((c3&0x00ff0000)>>16)/255.0f, g3=((c3&0x0000ff00)>>8)/255.0f, b3=(c3&0x000000ff)/255.0f;
			float r4=((c4&0x00ff0000)>>16)/255.0f, g4=((c4&0x0000ff00)>>8)/255.0f, b4=(c4&0x000000ff)/255.0f;
			// The four samples are summed and divided by 5, so four white samples give 0.8 rather
			// than 1.0.
			coincolorr = (r1 + r2 + r3 + r4)/5.0f;
			coincolorg = (g1 + g2 + g3 + g4)/5.0f;
			coincolorb = (b1 + b2 + b3 + b4)/5.0f;

			// Picture coins use the simpler mesh with faces reaching the full radius.
			create_coin(); //create a standard coin			
		}
		else
		{
			Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			// Text is drawn centred on x, so the x passed to drawText below is the bitmap centre.
			textPaint.setTextSize(51);
			textPaint.setTextAlign(Paint.Align.CENTER);
			// An opaque dark brown for the caption ink.
			textPaint.setColor(Color.argb(255, 40,30,0));
			textPaint.setStyle(Paint.Style.FILL);
		
			Rect b = new Rect(); 
			// The height of a capital X stands in for the cap height used to centre every caption
			// vertically.
			textPaint.getTextBounds("X", 0, 1, b);
			float h = b.height(); 
		
			// Each caption gets its own transparent bitmap; index 0 ends up on the up face and
			// index 1 on the down face.
			for (int i=0;i<2;i++)
			{
				textPaint.measureText(captions[i]);
				// Created at TEXTURESIZE square, independent of the caption length; long captions
				// are clipped at the edges.
				coinbitmap[i] = Bitmap.createBitmap(TEXTURESIZE, TEXTURESIZE, Bitmap.Config.ARGB_8888);
				// Clearing to 0 makes every pixel fully transparent, so only the glyphs cover the
				// lit face when draw blends the texture.
				coinbitmap[i].eraseColor(0);
			
				Canvas canvas = new Canvas(coinbitmap[i]); 
				coinbitmap[i].eraseColor(0);
				// The baseline sits h/2 below the centre, so if X measures 36 px the baseline is
				// at 146 and the capitals span 110 to 146.
				canvas.drawText(captions[i], TEXTURESIZE/2, TEXTURESIZE/2 + h/2, textPaint); 
			}
			
			// Text coins get a fixed bronze colour instead of a sampled one.
			coincolorr = 0.5f; coincolorg = 0.45f; coincolorb = 0.35f; //bronze coin	//all 3 scaled in range 0..1

			// Text coins use the mesh with a recessed face and raised rim.
			create_coin_custom(); //create a custom coin
		}
		// GL pointer calls start reading at a buffer's current position, so the writes from the
		// builder must be rewound before drawing.
		vertexBuffer.position(0); normalBuffer.position(0); textureBuffer.position(0);
		// Texture upload needs a GL context, so it is deferred to the first draw.
		texturesok = false; //textures have to be loaded to memory in opengl
	}

	//coin with text captions on both faces
	public void create_coin_custom()
	{
		// Builds a coin with a face disc recessed inside a raised rim: two face fans, an outer
		// wall, two inner walls from face to rim top, and two flat rim rings, all from NSLICES
		// slices. With radius 1 and height 1 the rim ring spans r 0.8 to 1 at z 0.5, and the inner
		// wall drops from z 0.5 to the face at z 0.35.
		float x0,y0,z0, x1,y1,z1, x2,y2,z2;
		float rt0,rt1; //for the slice
		double f0,f1;
		float cosf0,sinf0, cosf1,sinf1;
		
		//coordinates
		float xd1,yd1,zd1, xd2,yd2,zd2; //down
		float xu1,yu1,zu1, xu2,yu2,zu2; //up
		float xi1,yi1,zi1, xi2,yi2,zi2;	//inner
		float xo1,yo1,zo1, xo2,yo2,zo2;	//outer
		
		// 4 bytes per float, 3 floats per vertex, 36 vertices per slice (3 + 3 for the faces, 6
		// for each of the five wall and rim bands); 72 slices need 31104 bytes, and the normal
		// buffer matches it.
		ByteBuffer tmpvb = ByteBuffer.allocateDirect((4*3*36)*NSLICES);
		tmpvb.order(ByteOrder.nativeOrder());
		vertexBuffer = tmpvb.asFloatBuffer();
		vertexBuffer.position(0);
		ByteBuffer tmpnb = ByteBuffer.allocateDirect((4*3*36)*NSLICES);
		tmpnb.order(ByteOrder.nativeOrder());
		normalBuffer = tmpnb.asFloatBuffer();
		normalBuffer.position(0);
		// Only the two face fans carry texture coordinates, 6 vertices of 2 floats per slice; draw
		// enables this array only when drawing those first 2*NSLICES*3 vertices.
		ByteBuffer tmptb = ByteBuffer.allocateDirect((4*2*6)*NSLICES);
		tmptb.order(ByteOrder.nativeOrder());
		textureBuffer = tmptb.asFloatBuffer();
		textureBuffer.position(0);
		
		MyVecXYZ n = new MyVecXYZ(0,0,-1); //normal vector
		
		// The fan centre of the down face; every down-face triangle starts here.
		x0 = 0;
		y0 = 0;
		z0 = -height0/2;
		//draw the down face (define the normals depending on the slice)
		for (byte slice=0;slice<NSLICES;slice++)
		{
			// Integer division happens first: 360/72 = 5, so slice 10 spans 50 to 55 degrees;
			// NSLICES must divide 360 exactly or the last slice ends before the circle closes.
			rt0 = 360/NSLICES*slice;
			rt1 = 360/NSLICES*(slice+1);
			f0 = Math.toRadians(rt0);f1 = Math.toRadians(rt1);
			cosf0 = (float)Math.cos(f0); sinf0 = (float)Math.sin(f0);
			cosf1 = (float)Math.cos(f1); sinf1 = (float)Math.sin(f1);
			// Rim points of the face lie on radius0 at the face depth, meeting the bottom of the
			// inner wall.
			x1 = radius0*cosf0;
			y1 = radius0*sinf0;
			z1 = -height0/2;
			x2 = radius0*cosf1;
			y2 = radius0*sinf1;
			z2 = -height0/2;
			vertexBuffer.put(x0);
			vertexBuffer.put(y0);
			vertexBuffer.put(z0);
			vertexBuffer.put(x1);
			vertexBuffer.put(y1);
			vertexBuffer.put(z1);
			vertexBuffer.put(x2);
			vertexBuffer.put(y2);
			vertexBuffer.put(z2);
			// The centre normal points straight down along -z.
			n.set(0, 0, -1); //temp inits
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			// Rim normals lean 0.08 outward in x and y, giving a slightly domed shading; z =
			// -sqrt(1 - 0.0064), about -0.9968, keeps the vector at unit length.
			n.x = 0.08f*cosf0; //we want to twist the coin! normalize!
			n.y = 0.08f*sinf0;
			n.z = -(float)Math.sqrt(1.0f-n.x*n.x-n.y*n.y);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			n.x = 0.08f*cosf1;
			n.y = 0.08f*sinf1;
			n.z = -(float)Math.sqrt(1.0f-n.x*n.x-n.y*n.y);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			// Texture coordinates map the face circle onto a disc of radius 0.49 around the
			// texture centre; at 0 degrees the rim maps to (0.99, 0.5).
			textureBuffer.put(0.5f);
			textureBuffer.put(0.5f);
			textureBuffer.put(0.5f + 0.98f*cosf0/2);
			textureBuffer.put(0.5f + 0.98f*sinf0/2);
			textureBuffer.put(0.5f + 0.98f*cosf1/2);
			textureBuffer.put(0.5f + 0.98f*sinf1/2);
			
		}
		
		//draw the up face
		x0 = 0;
		y0 = 0;
		// The up face mirrors the down face at +height0/2.
		z0 = +height0/2;
		for (byte slice=0;slice<NSLICES;slice++)
		{
			rt0 = 360/NSLICES*slice;
			rt1 = 360/NSLICES*(slice+1);
			f0 = Math.toRadians(rt0);f1 = Math.toRadians(rt1);
			cosf0 = (float)Math.cos(f0); sinf0 = (float)Math.sin(f0);
			cosf1 = (float)Math.cos(f1); sinf1 = (float)Math.sin(f1);
			x1 = radius0*cosf0;
			y1 = radius0*sinf0;
			z1 = +height0/2;
			x2 = radius0*cosf1;
			y2 = radius0*sinf1;
			z2 = +height0/2;
			vertexBuffer.put(x0);
			vertexBuffer.put(y0);
			vertexBuffer.put(z0);
			// Storing the rim points in reverse order flips the winding so this fan faces +z under
			// the same front-face rule as the down fan.
			vertexBuffer.put(x2); //note the swap here to make the front face
			vertexBuffer.put(y2);
			vertexBuffer.put(z2);
			vertexBuffer.put(x1);
			vertexBuffer.put(y1);
			vertexBuffer.put(z1);
			n.set(0, 0, 1); //temp inits
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			// Normals follow the swapped vertex order, so the second vertex gets the tilt for
			// angle f1 and the third for angle f0.
			n.x = 0.08f*cosf1; //we want to twist the coin! normalize!
			n.y = 0.08f*sinf1;
			n.z = (float)Math.sqrt(1.0f-n.x*n.x-n.y*n.y);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			n.x = 0.08f*cosf0;
			n.y = 0.08f*sinf0;
			n.z = (float)Math.sqrt(1.0f-n.x*n.x-n.y*n.y);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			textureBuffer.put(0.5f);
			textureBuffer.put(0.5f);
			// Negating the cosine term mirrors u, so the image is not reversed when viewed from
			// the +z side; at 0 degrees the rim maps to (0.01, 0.5).
			textureBuffer.put(0.5f - 0.98f*cosf1/2); //note the swap here to make the front face
			textureBuffer.put(0.5f + 0.98f*sinf1/2);
			textureBuffer.put(0.5f - 0.98f*cosf0/2);
			textureBuffer.put(0.5f + 0.98f*sinf0/2);
			
		}
		
		//draw the outer wall
		for (byte slice=0;slice<NSLICES;slice++)
		{
			rt0 = 360/NSLICES*slice;
			rt1 = 360/NSLICES*(slice+1);
			f0 = Math.toRadians(rt0);f1 = Math.toRadians(rt1);
			cosf0 = (float)Math.cos(f0); sinf0 = (float)Math.sin(f0);
			cosf1 = (float)Math.cos(f1); sinf1 = (float)Math.sin(f1);
			// The outer wall spans the full height at the full radius, two triangles per slice.
			xd1 = radius*cosf0;
			yd1 = radius*sinf0;
			zd1 = -height/2;
			xd2 = radius*cosf1;
			yd2 = radius*sinf1;
			zd2 = -height/2;
			xu1 = radius*cosf0;
			yu1 = radius*sinf0;
			zu1 = height/2;
			xu2 = radius*cosf1;
			yu2 = radius*sinf1;
			zu2 = height/2;
			vertexBuffer.put(xd1);
			vertexBuffer.put(yd1);
			vertexBuffer.put(zd1);
			vertexBuffer.put(xu1);
			vertexBuffer.put(yu1);
			vertexBuffer.put(zu1);
			vertexBuffer.put(xd2);
			vertexBuffer.put(yd2);
			vertexBuffer.put(zd2);
			// computenormal receives the corners in the order they are written, and its result is
			// stored for all three vertices, giving each facet flat shading.
			n.computenormal(xd1,yd1,zd1,  xu1,yu1,zu1,   xd2,yd2,zd2);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);

			// The second triangle completes the quad between the two slice edges.
			vertexBuffer.put(xu1);
			vertexBuffer.put(yu1);
			vertexBuffer.put(zu1);
			vertexBuffer.put(xu2);
			vertexBuffer.put(yu2);
			vertexBuffer.put(zu2);
			vertexBuffer.put(xd2);
			vertexBuffer.put(yd2);
			vertexBuffer.put(zd2);
			n.computenormal(xu1,yu1,zu1,  xu2,yu2,zu2,   xd2,yd2,zd2);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		}
		
		//draw the inner wall (up)
		for (byte slice=0;slice<NSLICES;slice++)
		{
			rt0 = 360/NSLICES*slice;
			rt1 = 360/NSLICES*(slice+1);
			f0 = Math.toRadians(rt0);f1 = Math.toRadians(rt1);
			cosf0 = (float)Math.cos(f0); sinf0 = (float)Math.sin(f0);
			cosf1 = (float)Math.cos(f1); sinf1 = (float)Math.sin(f1);
			// The upper inner wall runs at radius0 from the face level, +height0/2, up to the rim
			// top at +height/2.
			xd1 = radius0*cosf0;
			yd1 = radius0*sinf0;
			zd1 = +height0/2;
			xd2 = radius0*cosf1;
			yd2 = radius0*sinf1;
			zd2 = +height0/2;
			xu1 = radius0*cosf0;
			yu1 = radius0*sinf0;
			zu1 = +height/2;
			xu2 = radius0*cosf1;
			yu2 = radius0*sinf1;
			zu2 = +height/2;
			// The corner order here differs from the outer wall so the winding faces the coin
			// axis, matching the inward side of the rim.
			vertexBuffer.put(xu1);
			vertexBuffer.put(yu1);
			vertexBuffer.put(zu1);
			vertexBuffer.put(xd1);
			vertexBuffer.put(yd1);
			vertexBuffer.put(zd1);
			vertexBuffer.put(xu2);
			vertexBuffer.put(yu2);
			vertexBuffer.put(zu2);
			n.computenormal(xu1,yu1,zu1,  xd1,yd1,zd1,   xu2,yu2,zu2);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);

			vertexBuffer.put(xd1);
			vertexBuffer.put(yd1);
			vertexBuffer.put(zd1);
			vertexBuffer.put(xd2);
			vertexBuffer.put(yd2);
			vertexBuffer.put(zd2);
			vertexBuffer.put(xu2);
			vertexBuffer.put(yu2);
			vertexBuffer.put(zu2);
			n.computenormal(xd1,yd1,zd1,  xd2,yd2,zd2,   xu2,yu2,zu2);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		}
		
		//draw the inner wall (down)
		for (byte slice=0;slice<NSLICES;slice++)
		{
			rt0 = 360/NSLICES*slice;
			rt1 = 360/NSLICES*(slice+1);
			f0 = Math.toRadians(rt0);f1 = Math.toRadians(rt1);
			cosf0 = (float)Math.cos(f0); sinf0 = (float)Math.sin(f0);
			cosf1 = (float)Math.cos(f1); sinf1 = (float)Math.sin(f1);
			// The lower inner wall mirrors the upper one, from -height0/2 down to -height/2.
			xd1 = radius0*cosf0;
			yd1 = radius0*sinf0;
			zd1 = -height0/2;
			xd2 = radius0*cosf1;
			yd2 = radius0*sinf1;
			zd2 = -height0/2;
			xu1 = radius0*cosf0;
			yu1 = radius0*sinf0;
			zu1 = -height/2;
			xu2 = radius0*cosf1;
			yu2 = radius0*sinf1;
			zu2 = -height/2;
			vertexBuffer.put(xd1);
			vertexBuffer.put(yd1);
			vertexBuffer.put(zd1);
			vertexBuffer.put(xu1);
			vertexBuffer.put(yu1);
			vertexBuffer.put(zu1);
			vertexBuffer.put(xd2);
			vertexBuffer.put(yd2);
			vertexBuffer.put(zd2);
			n.computenormal(xd1,yd1,zd1,  xu1,yu1,zu1,   xd2,yd2,zd2);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);

			vertexBuffer.put(xu1);
			vertexBuffer.put(yu1);
			vertexBuffer.put(zu1);
			vertexBuffer.put(xu2);
			vertexBuffer.put(yu2);
			vertexBuffer.put(zu2);
			vertexBuffer.put(xd2);
			vertexBuffer.put(yd2);
			vertexBuffer.put(zd2);
			n.computenormal(xu1,yu1,zu1,  xu2,yu2,zu2,   xd2,yd2,zd2);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		}

		//rim ring (up)
		for (byte slice=0;slice<NSLICES;slice++)
		{
			rt0 = 360/NSLICES*slice;
			rt1 = 360/NSLICES*(slice+1);
			f0 = Math.toRadians(rt0);f1 = Math.toRadians(rt1);
			cosf0 = (float)Math.cos(f0); sinf0 = (float)Math.sin(f0);
			cosf1 = (float)Math.cos(f1); sinf1 = (float)Math.sin(f1);
			// The top rim ring is a flat band at +height/2 between radius0 (inner edge) and radius
			// (outer edge).
			xi1 = radius0*cosf0;
			yi1 = radius0*sinf0;
			zi1 = +height/2;
			xi2 = radius0*cosf1;
			yi2 = radius0*sinf1;
			zi2 = +height/2;
			xo1 = radius*cosf0;
			yo1 = radius*sinf0;
			zo1 = +height/2;
			xo2 = radius*cosf1;
			yo2 = radius*sinf1;
			zo2 = +height/2;
			vertexBuffer.put(xo1);
			vertexBuffer.put(yo1);
			vertexBuffer.put(zo1);
			vertexBuffer.put(xi1);
			vertexBuffer.put(yi1);
			vertexBuffer.put(zi1);
			vertexBuffer.put(xo2);
			vertexBuffer.put(yo2);
			vertexBuffer.put(zo2);
			n.computenormal(xo1,yo1,zo1,  xi1,yi1,zi1,   xo2,yo2,zo2);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);

			vertexBuffer.put(xi1);
			vertexBuffer.put(yi1);
			vertexBuffer.put(zi1);
			vertexBuffer.put(xi2);
			vertexBuffer.put(yi2);
			vertexBuffer.put(zi2);
			vertexBuffer.put(xo2);
			vertexBuffer.put(yo2);
			vertexBuffer.put(zo2);
			n.computenormal(xi1,yi1,zi1,  xi2,yi2,zi2,   xo2,yo2,zo2);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		}
		
		//rim ring (down)
		for (byte slice=0;slice<NSLICES;slice++)
		{
			rt0 = 360/NSLICES*slice;
			rt1 = 360/NSLICES*(slice+1);
			f0 = Math.toRadians(rt0);f1 = Math.toRadians(rt1);
			cosf0 = (float)Math.cos(f0); sinf0 = (float)Math.sin(f0);
			cosf1 = (float)Math.cos(f1); sinf1 = (float)Math.sin(f1);
			// The bottom rim ring lies at -height/2, with its corners ordered opposite to the top
			// ring so it faces -z.
			xi1 = radius0*cosf0;
			yi1 = radius0*sinf0;
			zi1 = -height/2;
			xi2 = radius0*cosf1;
			yi2 = radius0*sinf1;
			zi2 = -height/2;
			xo1 = radius*cosf0;
			yo1 = radius*sinf0;
			zo1 = -height/2;
			xo2 = radius*cosf1;
			yo2 = radius*sinf1;
			zo2 = -height/2;
			vertexBuffer.put(xi1);
			vertexBuffer.put(yi1);
			vertexBuffer.put(zi1);
			vertexBuffer.put(xo1);
			vertexBuffer.put(yo1);
			vertexBuffer.put(zo1);
			vertexBuffer.put(xi2);
			vertexBuffer.put(yi2);
			vertexBuffer.put(zi2);
			n.computenormal(xi1,yi1,zi1,  xo1,yo1,zo1,   xi2,yi2,zi2);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			
			vertexBuffer.put(xo1);
			vertexBuffer.put(yo1);
			vertexBuffer.put(zo1);
			vertexBuffer.put(xo2);
			vertexBuffer.put(yo2);
			vertexBuffer.put(zo2);
			vertexBuffer.put(xi2);
			vertexBuffer.put(yi2);
			vertexBuffer.put(zi2);
			n.computenormal(xo1,yo1,zo1,  xo2,yo2,zo2,   xi2,yi2,zi2);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
		}		

		// 72*3 + 72*3 + 5*72*6 = 2592 vertices, 36 per slice, matching the 36 vertices allotted
		// per slice in the buffer sizes.
		nvertices = NSLICES*3*1 + NSLICES*3*1 +
		            NSLICES*3*2 + NSLICES*3*2 + 
				    NSLICES*3*2 + NSLICES*3*2 + NSLICES*3*2;
	}	
	
			
	//generic coin
	public void create_coin()
	{
		// Builds a plain coin from two face fans and one side wall: each face is a shallow cone
		// whose centre sits at plus or minus height0/2 and whose rim sits at plus or minus
		// height/2 on the full radius. With height 1 the face centre is 0.15 closer to the middle
		// than its edge.
		float x0,y0,z0, x1,y1,z1, x2,y2,z2;
		float rt0,rt1; //for the slice
		double f0,f1;
		float cosf0,sinf0, cosf1,sinf1;
		
		//coordinates
		float xd1,yd1,zd1, xd2,yd2,zd2; //down
		float xu1,yu1,zu1, xu2,yu2,zu2; //up
		
		// 12 vertices per slice (3 + 3 face, 6 wall); 72 slices need 10368 bytes for vertices and
		// the same for normals.
		ByteBuffer tmpvb = ByteBuffer.allocateDirect((4*3*12)*NSLICES);
		tmpvb.order(ByteOrder.nativeOrder());
		vertexBuffer = tmpvb.asFloatBuffer();
		vertexBuffer.position(0);
		ByteBuffer tmpnb = ByteBuffer.allocateDirect((4*3*12)*NSLICES);
		tmpnb.order(ByteOrder.nativeOrder());
		normalBuffer = tmpnb.asFloatBuffer();
		normalBuffer.position(0);
		// The texture buffer has the same size as in the custom coin, since both store the faces
		// first with the same coordinates.
		ByteBuffer tmptb = ByteBuffer.allocateDirect((4*2*6)*NSLICES);
		tmptb.order(ByteOrder.nativeOrder());
		textureBuffer = tmptb.asFloatBuffer();
		textureBuffer.position(0);
		
		MyVecXYZ n = new MyVecXYZ(0,0,-1); //normal vector
		
		x0 = 0;
		y0 = 0;
		z0 = -height0/2;
		//draw the down face (define the normals depending on the slice)
		for (byte slice=0;slice<NSLICES;slice++)
		{
			rt0 = 360/NSLICES*slice;
			rt1 = 360/NSLICES*(slice+1);
			f0 = Math.toRadians(rt0);f1 = Math.toRadians(rt1);
			cosf0 = (float)Math.cos(f0); sinf0 = (float)Math.sin(f0);
			cosf1 = (float)Math.cos(f1); sinf1 = (float)Math.sin(f1);
			// Unlike the custom coin, the face reaches the full radius and height, so the fan
			// meets the side wall directly.
			x1 = radius*cosf0;
			y1 = radius*sinf0;
			z1 = -height/2;
			x2 = radius*cosf1;
			y2 = radius*sinf1;
			z2 = -height/2;
			vertexBuffer.put(x0);
			vertexBuffer.put(y0);
			vertexBuffer.put(z0);
			vertexBuffer.put(x1);
			vertexBuffer.put(y1);
			vertexBuffer.put(z1);
			vertexBuffer.put(x2);
			vertexBuffer.put(y2);
			vertexBuffer.put(z2);
			n.set(0, 0, -1); //temp inits
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			// The same 0.08 outward tilt as the custom coin, kept at unit length.
			n.x = 0.08f*cosf0; //we want to twist the coin! normalize!
			n.y = 0.08f*sinf0;
			n.z = -(float)Math.sqrt(1.0f-n.x*n.x-n.y*n.y);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			n.x = 0.08f*cosf1;
			n.y = 0.08f*sinf1;
			n.z = -(float)Math.sqrt(1.0f-n.x*n.x-n.y*n.y);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			textureBuffer.put(0.5f);
			textureBuffer.put(0.5f);
			textureBuffer.put(0.5f + 0.98f*cosf0/2);
			textureBuffer.put(0.5f + 0.98f*sinf0/2);
			textureBuffer.put(0.5f + 0.98f*cosf1/2);
			textureBuffer.put(0.5f + 0.98f*sinf1/2);
			
		}
		//draw the up face
		x0 = 0;
		y0 = 0;
		z0 = +height0/2;
		for (byte slice=0;slice<NSLICES;slice++)
		{
			rt0 = 360/NSLICES*slice;
			rt1 = 360/NSLICES*(slice+1);
			f0 = Math.toRadians(rt0);f1 = Math.toRadians(rt1);
			cosf0 = (float)Math.cos(f0); sinf0 = (float)Math.sin(f0);
			cosf1 = (float)Math.cos(f1); sinf1 = (float)Math.sin(f1);
			x1 = radius*cosf0;
			y1 = radius*sinf0;
			z1 = +height/2;
			x2 = radius*cosf1;
			y2 = radius*sinf1;
			z2 = +height/2;
			vertexBuffer.put(x0);
			vertexBuffer.put(y0);
			vertexBuffer.put(z0);
			// The reversed order flips winding so the up fan faces +z.
			vertexBuffer.put(x2); //note the swap here
			vertexBuffer.put(y2);
			vertexBuffer.put(z2);
			vertexBuffer.put(x1);
			vertexBuffer.put(y1);
			vertexBuffer.put(z1);
			n.set(0, 0, 1); //temp inits
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			n.x = 0.08f*cosf1; //we want to twist the coin! normalize!
			n.y = 0.08f*sinf1;
			n.z = (float)Math.sqrt(1.0f-n.x*n.x-n.y*n.y);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			n.x = 0.08f*cosf0;
			n.y = 0.08f*sinf0;
			n.z = (float)Math.sqrt(1.0f-n.x*n.x-n.y*n.y);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			textureBuffer.put(0.5f);
			textureBuffer.put(0.5f);
			// The mirrored u keeps the up face image readable from above.
			textureBuffer.put(0.5f - 0.98f*cosf1/2); //note the swap here
			textureBuffer.put(0.5f + 0.98f*sinf1/2);
			textureBuffer.put(0.5f - 0.98f*cosf0/2);
			textureBuffer.put(0.5f + 0.98f*sinf0/2);
			
		}

		//draw the side wall
		for (byte slice=0;slice<NSLICES;slice++)
		{
			// One full-height band at the outer radius closes the coin between the two faces.
			rt0 = 360/NSLICES*slice;
			rt1 = 360/NSLICES*(slice+1);
			f0 = Math.toRadians(rt0);f1 = Math.toRadians(rt1);
			cosf0 = (float)Math.cos(f0); sinf0 = (float)Math.sin(f0);
			cosf1 = (float)Math.cos(f1); sinf1 = (float)Math.sin(f1);
			xd1 = radius*cosf0;
			yd1 = radius*sinf0;
			zd1 = -height/2;
			xd2 = radius*cosf1;
			yd2 = radius*sinf1;
			zd2 = -height/2;
			xu1 = radius*cosf0;
			yu1 = radius*sinf0;
			zu1 = height/2;
			xu2 = radius*cosf1;
			yu2 = radius*sinf1;
			zu2 = height/2;
			vertexBuffer.put(xd1);
			vertexBuffer.put(yd1);
			vertexBuffer.put(zd1);
			vertexBuffer.put(xu1);
			vertexBuffer.put(yu1);
			vertexBuffer.put(zu1);
			vertexBuffer.put(xd2);
			vertexBuffer.put(yd2);
			vertexBuffer.put(zd2);
			n.computenormal(xd1,yd1,zd1,  xu1,yu1,zu1,   xd2,yd2,zd2);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);

			vertexBuffer.put(xu1);
			vertexBuffer.put(yu1);
			vertexBuffer.put(zu1);
			vertexBuffer.put(xu2);
			vertexBuffer.put(yu2);
			vertexBuffer.put(zu2);
			vertexBuffer.put(xd2);
			vertexBuffer.put(yd2);
			vertexBuffer.put(zd2);
			n.computenormal(xu1,yu1,zu1,  xu2,yu2,zu2,   xd2,yd2,zd2);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);
			normalBuffer.put(n.x);normalBuffer.put(n.y);normalBuffer.put(n.z);

		}

		// 216 + 216 + 432 = 864 vertices, 12 per slice.
		nvertices = NSLICES*3*1 + NSLICES*3*1 +
		            NSLICES*3*2; 
	}
	
	/**
	 * Wraps an array in a direct, native-order float buffer rewound to 0, the form GL pointer
	 * calls read.
	 */
	public FloatBuffer makeFloatBuffer(float[] arr)
	{
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		fb.position(0);
		return fb;
	}		

	/**
	 * Draws in two passes: the whole mesh lit in the coin colour, then the two face fans again
	 * with their textures blended on top.
	 */
	public void draw(GL10 gl)
	{
		// Textures are uploaded on first use because this call is the first place a GL10 is
		// available.
		if (!texturesok) loadTexture(gl); //create the two textures for heads/tails
		// Clockwise winding counts as front for the triangles of both passes.
		gl.glFrontFace(GL10.GL_CW);
		gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		// Passing position(0) rewinds the buffer and hands it over in the same step.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer.position(0));  	// Set The Vertex Pointer To The Vertex Buffer
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer.position(0));    // Set The Normal Pointer To The Vertex Buffer
		// With GL_COLOR_MATERIAL enabled, the current colour set next feeds the material, so the
		// whole mesh takes the coin colour.
		gl.glEnable(GL10.GL_COLOR_MATERIAL);
		gl.glColor4f(coincolorr,coincolorg,coincolorb, 1.0f); //base color for glColorMaterial
		//a solid color without gray
		float f0=0.20f, f1=0.20f, f2=1.0f, f3=0.00f;
		// Each material term is the coin colour scaled by its factor; for bronze (0.5, 0.45, 0.35)
		// ambient is (0.1, 0.09, 0.07, 0.2) and specular is the full colour.
		float scm[]={f0*coincolorr,f0*coincolorg,f0*coincolorb,0.20f};//A
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, scm, 0);
		scm[0]=f1*coincolorr;scm[1]=f1*coincolorg;scm[2]=f1*coincolorb;scm[3]=0.20f;//D
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, scm, 0);
		scm[0]=f2*coincolorr;scm[1]=f2*coincolorg;scm[2]=f2*coincolorb;scm[3]=1.00f;//S
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, scm, 0);
		scm[0]=f3*coincolorr;scm[1]=f3*coincolorg;scm[2]=f3*coincolorb;scm[3]=0.00f;//E
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, scm, 0);
		// An exponent of 1 spreads the specular highlight widely over the surface.
		gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, 1.00f);		
		// First pass: every vertex, untextured.
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, nvertices);
		gl.glDisable(GL10.GL_COLOR_MATERIAL);

		// Rewinds again so the texture pass reads every array from the start.
		vertexBuffer.position(0);normalBuffer.position(0);textureBuffer.position(0);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
	    // A source factor of one expects colours premultiplied by alpha; transparent texels keep
	    // the lit colour from the first pass, and opaque texels replace it.
	    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);		
		gl.glEnable(GL10.GL_BLEND);	
		// Texture coordinate entries line up with the first 2*NSLICES*3 vertices only, so this
		// pass draws just the two faces.
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer.position(0));
		// The down face, vertices 0 to 215 with 72 slices, gets the second image or caption.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[1]); 
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, NSLICES*3*1);	//down face
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer.position(0));
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]); 
		// The first index offsets every enabled array, so vertices and texture coordinates 216 to
		// 431, the up face written second, are read together.
		gl.glDrawArrays(GL10.GL_TRIANGLES, NSLICES*3*1, NSLICES*3*1);	//up face
		// Client state and capabilities are switched off again so later drawing starts from the
		// same state.
		gl.glDisableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);		
		gl.glDisableClientState (GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
	
	}

	/**
	 * Needs the GL thread's context; it generates two texture names and uploads one bitmap into
	 * each.
	 */
	public void loadTexture(GL10 gl)
	{
		gl.glGenTextures(2, textureIDs, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]); 
		// GL_NEAREST minification needs no mipmaps, so the single uploaded level makes the texture
		// complete.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		//load with android specific function
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, coinbitmap[0], 0);
		// Recycling frees the bitmap pixels right after upload, so this method can run only once
		// per instance.
		coinbitmap[0].recycle();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[1]); 
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		//load with android specific function
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, coinbitmap[1], 0);
		coinbitmap[1].recycle();

		// Prevents draw from calling this again with recycled bitmaps.
		texturesok = true;
	}
}

/*
 * Renders a card-drawing table with OpenGL ES 1.x. It builds one set of 54 cards, shuffles the
 * enabled ones, once per chosen deck, into a closed pile, and card_pick moves cards one at a time
 * from the end of that pile to an opened list. onDrawFrame draws closed cards face down along the
 * top row and opened cards face up along the bottom row, both spaced by a step derived from
 * ncards. savestate and loadstate keep both piles in a Bundle as card indices in pile order. The
 * pref_ fields must be set before card_init is called for the piles to fill.
 */
package com.sydabex.gamersarmyknife;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.Vibrator;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MyCardRenderer implements GLSurfaceView.Renderer
{
    /**
     * Pixel size of one card image and world size of the quad; SEP is the gap between each row and
     * the view centre and edge.
     */
    static final int CARDWIDTH = 167;
    static final int CARDHEIGHT = 243;
    static final int SEP = 10;

    /**
     * Half-extents of the orthographic view, recomputed in onSurfaceChanged.
     */
    private float maxx = CARDWIDTH + SEP;
    private float maxy = CARDHEIGHT + SEP;
    private Context context = null;

    private Random r = new Random();

    private MySoundPlayer soundplayer = null;
	private Vibrator v = null;

    /**
     * When false, the next frame deletes and regenerates both texture names.
     */
    private boolean texturesok = false;
    /**
     * Slot 0 holds the card back and slot 1 holds whichever face is being drawn.
     */
    private int[] textureIDs = new int[2];

    /**
     * Four corners of one card centred on the origin, in triangle-strip order; the halves use
     * integer division, so 167/2 gives 83 and the quad is 166 by 242.
     */
    private FloatBuffer vertexBuffer; // Buffer for all triangles
    private FloatBuffer texBuffer;

    // 52 cards and two jokers
	private MyCard[] cards = new MyCard[54];
    /**
     * The top of the pile is the last element; with several decks the same MyCard object appears
     * more than once.
     */
    private List<MyCard> cards_closed = new ArrayList<MyCard>();
    private List<MyCard> cards_openned = new ArrayList<MyCard>();
	/**
	 * Total cards dealt by card_init; it stays fixed while cards move between piles, so spacing
	 * does not change.
	 */
	private int ncards = 0;
    
    public int pref_card_numdecks;
	public boolean pref_card_sounds;
	/**
	 * Indexed by card index; only true entries are dealt.
	 */
	public boolean[] pref_card_use = new boolean[54];

    MyCardRenderer(Context context)
    {
        MyLog.log("RendererCard.RendererCard");

        this.context = context;

        soundplayer = new MySoundPlayer(context, false);
        soundplayer.addSound(R.raw.soundclick);
        soundplayer.addSound(R.raw.sounddida);
        soundplayer.addSound(R.raw.sounddidado);

        v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        // Setup vertex-array buffer
        ByteBuffer vbb = ByteBuffer.allocateDirect(4*12);
        // OpenGL reads direct buffers in native byte order.
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(new float[] {
        		-(float)(CARDWIDTH/2), -(float)(CARDHEIGHT/2), 0.0f,
        		+(float)(CARDWIDTH/2), -(float)(CARDHEIGHT/2), 0.0f,
        		-(float)(CARDWIDTH/2), +(float)(CARDHEIGHT/2), 0.0f,
        		+(float)(CARDWIDTH/2), +(float)(CARDHEIGHT/2), 0.0f,
        });
        vertexBuffer.position(0);

        // The t coordinate is flipped because bitmap row 0 is the image top, so the bottom
        // vertices take t=1.
        float texCoords[] = {
        	      0.0f, 1.0f,
        	      1.0f, 1.0f,
        	      0.0f, 0.0f,
        	      1.0f, 0.0f };

        ByteBuffer tbb;
        tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        texBuffer = tbb.asFloatBuffer();
        texBuffer.put(texCoords);
        texBuffer.position(0);

        texturesok = false;
        
	    // Card index is group*13+i; for example i=2 in the third group gives index 28 with
	    // arguments 3 and 3. Jokers take 0 with 14 and 15.
	    for(int i=0; i<13; i++)
	    {
            cards[i+0*13] = new MyCard(i+0*13, 1, i+1);
            cards[i+1*13] = new MyCard(i+1*13, 2, i+1);
            cards[i+2*13] = new MyCard(i+2*13, 3, i+1);
            cards[i+3*13] = new MyCard(i+3*13, 4, i+1);
	    }
	    cards[52] = new MyCard(52, 0, 14); // jok
	    cards[53] = new MyCard(53, 0, 15); // jok

        // pref_card_numdecks is still 0 here, so both piles start empty.
        card_init(true);
    }

    /**
     * Keys closedN and opennedN keep pile order, so the top card is still last after restore.
     */
    public void savestate(Bundle b)
    {
        b.putInt("ncards", ncards);

        b.putInt("nclosed", cards_closed.size());
        for (int i=0; i<cards_closed.size(); i++)
        {
            MyCard c = cards_closed.get(i);
            b.putInt("closed"+i, c.index);
        }

        b.putInt("nopenned", cards_openned.size());
        for (int i=0; i<cards_openned.size(); i++)
        {
            MyCard c = cards_openned.get(i);
            b.putInt("openned"+i, c.index);
        }
    }

    /**
     * Cards are appended without clearing, so this expects empty piles such as a new renderer has;
     * missing keys read as 0 and load nothing.
     */
    public void loadstate(Bundle b)
    {
        ncards = b.getInt("ncards");

        int nclosed = b.getInt("nclosed");
        for (int i=0; i<nclosed; i++)
        {
            int idx = b.getInt("closed"+i);
            MyCard c = cards[idx];
            cards_closed.add(c);
        }

        int nopenned = b.getInt("nopenned");
        for (int i=0; i<nopenned; i++)
        {
            int idx = b.getInt("openned"+i);
            MyCard c = cards[idx];
            cards_openned.add(c);
        }
    }

    /**
     * Copies grid cell (ix, iy) of a sheet of card-sized cells; ix=2, iy=1 reads x 334 to 501 and
     * y 243 to 486.
     */
    public Bitmap getsubimage(Bitmap tmp, int ix, int iy)
    {
        Bitmap b = Bitmap.createBitmap(CARDWIDTH, CARDHEIGHT, tmp.getConfig());
        Canvas bc = new Canvas(b);

        Rect src = new Rect(CARDWIDTH*ix, CARDHEIGHT*iy, CARDWIDTH*(ix+1), CARDHEIGHT*(iy+1));
        Rect dst = new Rect(0, 0, CARDWIDTH, CARDHEIGHT);

        bc.drawBitmap(tmp, src, dst, null);
        return b;
    }

	/**
	 * Returns null when the asset cannot be opened, since the IOException is swallowed.
	 */
	public Bitmap getBitmapFromAsset(Context context, String strName)
    {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;

        try
        {
            InputStream istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        }
        catch (IOException e)
        {
        }
        return bitmap;
    }

    /**
     * Each enabled card of each deck is inserted at a uniformly random position, which shuffles
     * the pile as it grows.
     */
    public void card_init(boolean firstTime)
    {
	    MyLog.log("RendererCard.card_init");

	    cards_closed.clear();
        cards_openned.clear();

	    ncards = 0;
	    for (int ideck=0; ideck<pref_card_numdecks; ideck++)
	    {
	    	for(int i=0; i<54; i++)
	    	{
	        	if (pref_card_use[i])
	        	{
	        		MyCard c = cards[i];

	        		// insert at a random position of the closed pile
	        		int idx = 0;
	        		// The bound is size+1 so a card can also land at the end.
	        		if (cards_closed.size() > 0)
	                    idx = r.nextInt(cards_closed.size()+1);
	        		cards_closed.add(idx, c);
	        		ncards++;
	        	}
	    	}
	    }

        // The shuffle sound plays only on reshuffles, not on the constructor's first fill.
        if (pref_card_sounds == true && firstTime == false && soundplayer != null)
            soundplayer.play(R.raw.sounddida, 1.0f);

        texturesok = false;
    }

    /**
     * Does nothing on an empty pile; the last pick plays sounddidado instead of the click.
     */
    public void card_pick()
    {
    	MyLog.log("RendererCard.card_pick");
    	if (cards_closed.size()>0)
    	{
    		MyCard c = cards_closed.remove(cards_closed.size()-1);
    		cards_openned.add(c);

            if (pref_card_sounds == true && soundplayer != null)
	    	{
	            if (cards_closed.size()!=0)
	    		    soundplayer.play(R.raw.soundclick, 1.0f);
                else
	    		    soundplayer.play(R.raw.sounddidado, 1.0f);
	    	}
    	}
    }

    // GLSurfaceView.Renderer interface:
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	    MyLog.log("RendererCard.onSurfaceCreated");

        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // Every quad sits at z=0, so LEQUAL lets later draws cover earlier ones.
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glDisable(GL10.GL_DITHER);
        
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_LIGHTING);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
	    MyLog.log("RendererCard.onSurfaceChanged");

	    // Avoids dividing by zero when the surface has no height yet.
	    if (height == 0)
	    	height = 1;
	    float aspect = (float)width/(float)height;
	    // Height always fits two cards plus gaps and width follows the aspect; 1080x1920 gives
	    // maxy 253 and maxx about 142.3.
	    maxy = CARDHEIGHT+SEP;
	    maxx = maxy*aspect;

	    gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(-maxx, maxx, -maxy, maxy, -1f, 1f);
	}
	
	/**
	 * Decodes svg-z-cards/<index>.png into slot pos, where index 54 is the back; NEAREST
	 * minification avoids needing mipmaps, which the default filter requires.
	 */
	public void loadTexture(GL10 gl, int pos, int index)
	{
        Bitmap b = getBitmapFromAsset(context, "svg-z-cards/"+Integer.toString(index)+".png");

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[pos]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
        b.recycle();
	}
	
	@Override
	public void onDrawFrame(GL10 gl)
	{
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        GLU.gluLookAt(gl, 0, 0, 1, 0, 0, 0, 0, 1, 0);

        if (texturesok == false)
        {
            // Texture names are generated again whenever texturesok is cleared, which card_init
            // does after every reshuffle; the previous names are deleted first.
            gl.glDeleteTextures(2, textureIDs, 0);
            gl.glGenTextures(2, textureIDs, 0);
            texturesok = true;
        }

        // card back
        loadTexture(gl, 0, 54);
        
        gl.glFrontFace(GL11.GL_CCW);
        gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, texBuffer);

        // A card at i=ncards would be centred at maxx - CARDWIDTH/2, so positions 0 to ncards-1
        // stay inside the view; for example maxx 142.3 and 54 cards gives about 2.18. After
        // card_init a zero ncards means both loops are empty.
        float step = (2*maxx-CARDWIDTH)/ncards;

        for(int i=0; i<cards_closed.size(); i++)
        {
        	gl.glPushMatrix();
            // Top row centre is y=131.5, and the last card, the pile top, is drawn over the
            // others.
            gl.glTranslatef(-maxx + CARDWIDTH/2f + step*i, CARDHEIGHT/2f+SEP, 0);
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
            gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
            gl.glPopMatrix();
        }

        for(int i=0; i<cards_openned.size(); i++)
        {
        	MyCard c = cards_openned.get(i);
        	// With only one face slot, each opened card is uploaded again just before it is drawn.
        	loadTexture(gl, 1, c.index);

        	gl.glPushMatrix();
            gl.glTranslatef(-maxx + CARDWIDTH/2f + step*i, -CARDHEIGHT/2f-SEP, 0);
	    	gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[1]);
            gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
            gl.glPopMatrix();
        }

        gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
	}
	
}

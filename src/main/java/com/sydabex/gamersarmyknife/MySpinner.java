/*
 * Builds and draws one layer of a spinning wheel of labelled sectors with OpenGL ES 1.x
 * fixed-function calls. The constructor picks the label set from a numeric code. It then
 * precomputes sector, centre-disc and pointer geometry into direct float buffers and chooses
 * material tables by pointer style and colour theme. spinner_spin and spinner_spin_add set an
 * angular speed. Each spinner_draw call advances the angle curf by that speed over the elapsed
 * milliseconds, damps the speed, wraps the angle, works out which sector is under the pointer,
 * builds the label font on first use, and draws sectors, centre, pointer and labels. Styles 2 and
 * 3 turn the wheel and labels under a fixed pointer, while styles 1 and 4 turn the pointer over a
 * fixed wheel.
 */
package com.sydabex.gamersarmyknife;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Each instance is one wheel layer: index lifts its geometry by 0.1 units per step, sets its spin
 * direction in spinner_spin_add, and only index 0 draws the centre disc and the pointer.
 */
public class MySpinner {
	/**
	 * Constant part of the deceleration in rad/s², used with DAMPING1 times the current speed in
	 * spinner_draw; together they slow the wheel by (DAMPING0 + |speed|·DAMPING1) per second.
	 */
	private static final double DAMPING0 = 1.7951958020513104;
	private static final double DAMPING1 = 0.2f;
	/**
	 * Spin speeds are clamped around this: spinner_spin_add limits to ±2·MAXSPEED (about ±25.1
	 * rad/s) and adds at least 0.5·MAXSPEED per call.
	 */
	private static final double MAXSPEED = 4.0 * Math.PI; // radians per second
	// ---------------------------------------------------------
	private static final int MIN_SLICES = 32;
	// -- Shinning / Wheel -------------------------------------
	private static final float	matBottleShinning = 64;
	private static final float	matCenter1Shinning = 64;
	private static final float	matCenter2Shinning = 64;
	private static final float	matCenter3Shinning = 64;
	private static final float	matCenter4Shinning = 64;
	private static final float	matCenter5Shinning = 64;
	private static final float	matLineShinning = 64;
	private static final float	matPin1Shinning = 64;
	private static final float	matPin2Shinning = 64;
	private static final float	matPin3Shinning = 64;
	private static final float	matPin4Shinning = 64;
	private static final float	matPin5Shinning = 64;
	/**
	 * Each wheel palette holds one RGBA row per colour slot, and sectors cycle through the rows.
	 * spinner_draw takes the palette size from the Ambient array's length and uses the same slot
	 * index into Diffuse, Specular, Emission and Shinning, so those need at least as many entries.
	 */
	private static final float[][]	matWheel1Ambient = { {0.0f, 0.0f, 0.0f, 1.0f}, {0.0f, 0.0f, 0.0f, 1.0f}, {0.0f, 0.0f, 0.0f, 1.0f} };
	private static final float[][]	matWheel1Diffuse = { {0.05f, 0.05f, 0.05f, 1.0f}, {0.05f, 0.05f, 0.05f, 1.0f}, {0.05f, 0.05f, 0.05f, 1.0f} };
	private static final float[][]	matWheel1Specular = { {0.2f, 0.2f, 0.2f, 1.0f}, {0.2f, 0.2f, 0.2f, 1.0f}, {0.2f, 0.2f, 0.2f, 1.0f} };
	private static final float[][]	matWheel1Emission = { {1.0f, 0.6f, 0.06f, 1.0f}, {0.23f, 0.66f, 0.72f, 1.0f}, {0.7f, 0.8f, 0.2f, 1.0f} };
	private static final float[]	matWheel1Shinning = {32, 32, 32};
	private static final float[][]	matWheel2Ambient = { {0.0f, 0.0f, 0.0f, 1.0f}, {0.0f, 0.0f, 0.0f, 1.0f}, {0.0f, 0.0f, 0.0f, 1.0f}, {0.0f, 0.0f, 0.0f, 1.0f} };
	private static final float[][]	matWheel2Diffuse = { {0.0f, 0.0f, 0.0f, 1.0f}, {0.0f, 0.0f, 0.0f, 1.0f}, {0.0f, 0.0f, 0.0f, 1.0f}, {0.0f, 0.0f, 0.0f, 1.0f} };
	private static final float[][]	matWheel2Specular = { {0.3f, 0.1f, 0.1f, 1.0f}, {0.22f, 0.22f, 0.0f, 1.0f}, {0.1f, 0.1f, 0.3f, 1.0f}, {0.1f, 0.3f, 0.1f, 1.0f} };
	private static final float[][]	matWheel2Emission = { {1.0f, 0.3f, 0.2f, 1.0f}, {0.7f, 0.7f, 0.0f, 1.0f}, {0.0f, 0.3f, 1.3f, 1.0f}, {0.3f, 1.3f, 0.2f, 1.0f} };
	private static final float[]	matWheel2Shinning = {32, 32, 32, 32};
	private static final float[][]	matWheel3Ambient = { {0.0f, 0.0f, 0.0f, 1.0f}, {0.0f, 0.0f, 0.0f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matWheel3Diffuse = { {0.196078431f, 0.313725490f, 0.650980392f, 1.0f}, {0.207843137f, 0.8f, 0.968627451f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matWheel3Specular = { {0.196078431f, 0.313725490f, 0.650980392f, 1.0f}, {0.207843137f, 0.8f, 0.968627451f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matWheel3Emission = { {0.196078431f, 0.313725490f, 0.650980392f, 1.0f}, {0.207843137f, 0.8f, 0.968627451f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[]	matWheel3Shinning = {32, 32, 32};
	private static final float[][]	matWheel4Ambient = { {0.1f, 0.1f, 0.1f, 1.0f}, {0.15f, 0.15f, 0.15f, 1.0f} };
	private static final float[][]	matWheel4Diffuse = { {0.1f, 0.1f, 0.1f, 1.0f}, {0.15f, 0.15f, 0.15f, 1.0f} };
	private static final float[][]	matWheel4Specular = { {0.1f, 0.1f, 0.1f, 1.0f}, {0.15f, 0.15f, 0.15f, 1.0f} };
	private static final float[][]	matWheel4Emission = { {0.1f, 0.1f, 0.1f, 1.0f}, {0.15f, 0.15f, 0.15f, 1.0f} };
	private static final float[]	matWheel4Shinning = {32, 32};
	private static final float[][]	matWheel5Ambient = { {0.0f, 0.0f, 0.0f, 1.0f}, {0.0f, 0.0f, 0.0f, 1.0f} };
	private static final float[][]	matWheel5Diffuse = { {0.0f, 0.0f, 0.0f, 1.0f}, {0.0f, 0.0f, 0.0f, 1.0f} };
	private static final float[][]	matWheel5Specular = { {0.0f, 0.0f, 0.0f, 1.0f}, {0.0f, 0.0f, 0.0f, 1.0f} };
	private static final float[][]	matWheel5Emission = { {0.0f, 0.0f, 0.0f, 1.0f}, {0.0f, 0.0f, 0.0f, 1.0f} };
	private static final float[]	matWheel5Shinning = {32, 32, 32};
	// -- Shinning / Pin ---------------------------------------
	private static final float[]	matPin1Ambient = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matPin1Diffuse = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matPin1Specular = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matPin1Emission = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matPin2Ambient = {0.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matPin2Diffuse = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matPin2Specular = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matPin2Emission = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matPin3Ambient = {0.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matPin3Diffuse = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matPin3Specular = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matPin3Emission = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matPin4Ambient = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matPin4Diffuse = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matPin4Specular = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matPin4Emission = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matPin5Ambient = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matPin5Diffuse = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matPin5Specular = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matPin5Emission = {1.0f, 1.0f, 1.0f, 1.0f};
	// -- Shinning / Center ------------------------------------
	private static final float[]	matCenter1Ambient = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matCenter1Diffuse = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matCenter1Specular = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matCenter1Emission = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matCenter2Ambient = {0.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matCenter2Diffuse = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matCenter2Specular = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matCenter2Emission = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matCenter3Ambient = {0.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matCenter3Diffuse = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matCenter3Specular = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matCenter3Emission = {1.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matCenter4Ambient = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matCenter4Diffuse = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matCenter4Specular = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matCenter4Emission = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matCenter5Ambient = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matCenter5Diffuse = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matCenter5Specular = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matCenter5Emission = {1.0f, 1.0f, 1.0f, 1.0f};
	// -- Shinning / Text --------------------------------------
	private static final float[][]	matText1Ambient = { {0.0f, 0.0f, 0.0f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matText1Diffuse = { {0.0f, 0.0f, 0.0f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matText1Specular = { {0.0f, 0.0f, 0.0f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matText1Emission = { {0.0f, 0.0f, 0.0f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[]	matText1Shinning = {64, 64};
	private static final float[][]	matText2Ambient = { {0.0f, 0.0f, 0.0f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matText2Diffuse = { {0.0f, 0.0f, 0.0f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matText2Specular = { {0.0f, 0.0f, 0.0f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matText2Emission = { {0.0f, 0.0f, 0.0f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[]	matText2Shinning = {64, 64};
	private static final float[][]	matText3Ambient = { {0.0f, 0.0f, 0.0f, 1.0f}, {1.0f, 0.1f, 0.0f, 1.0f} };
	private static final float[][]	matText3Diffuse = { {0.0f, 0.0f, 0.0f, 1.0f}, {1.0f, 0.1f, 0.0f, 1.0f} };
	private static final float[][]	matText3Specular = { {0.0f, 0.0f, 0.0f, 1.0f}, {1.0f, 0.1f, 0.0f, 1.0f} };
	private static final float[][]	matText3Emission = { {0.0f, 0.0f, 0.0f, 1.0f}, {1.0f, 0.1f, 0.0f, 1.0f} };
	private static final float[]	matText3Shinning = {64, 64};
	private static final float[][]	matText4Ambient = { {0.3f, 0.3f, 0.3f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matText4Diffuse = { {0.3f, 0.3f, 0.3f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matText4Specular = { {0.3f, 0.3f, 0.3f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matText4Emission = { {0.3f, 0.3f, 0.3f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[]	matText4Shinning = {64, 64};
	private static final float[][]	matText5Ambient = { {0.0f, 0.0f, 0.0f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matText5Diffuse = { {0.1f, 0.1f, 0.1f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matText5Specular = { {0.2f, 0.2f, 0.2f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[][]	matText5Emission = { {0.3f, 0.3f, 0.3f, 1.0f}, {1.0f, 1.0f, 1.0f, 1.0f} };
	private static final float[]	matText5Shinning = {64, 64};
	// -- Shinning / Bottle ------------------------------------
	private static final float[]	matBottleAmbient = {0.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matBottleDiffuse = {0.0f, 0.3f, 0.0f, 1.0f};
	private static final float[]	matBottleSpecular = {0.0f, 1.0f, 0.0f, 1.0f};
	private static final float[]	matBottleEmission = {0.0f, 0.35f, 0.0f, 1.0f};
	// ---------------------------------------------------------
	private static final float[]	matLineAmbient = {0.0f, 0.0f, 0.0f, 1.0f};
	private static final float[]	matLineDiffuse = {0.0f, 0.3f, 0.0f, 1.0f};
	private static final float[]	matLineSpecular = {1.0f, 1.0f, 1.0f, 1.0f};
	private static final float[]	matLineEmission = {1.0f, 1.0f, 1.0f, 1.0f};
	// ---------------------------------------------------------
	private static final float[][]	matBottleTextAmbient = { {0.2f, 0.2f, 0.2f, 1.0f}, {0.0f, 0.0f, 0.0f, 1.0f} };
	private static final float[][]	matBottleTextDiffuse = { {0.1f, 0.1f, 0.1f, 1.0f}, {1.0f, 1.0f, 0.0f, 1.0f} };
	private static final float[][]	matBottleTextSpecular = { {0.2f, 0.2f, 0.2f, 1.0f}, {1.0f, 1.0f, 0.0f, 1.0f} };
	private static final float[][]	matBottleTextEmission = { {0.1f, 0.1f, 0.1f, 1.0f}, {1.0f, 1.0f, 0.0f, 1.0f} };
	private static final float[]	matBottleTextShinning = {64, 64};
	// ---------------------------------------------------------
	private double radius = 0;
	/**
	 * Divisor that turns the button text size (in pixels) into GL units when sizing labels; it
	 * must not be zero.
	 */
	private double ppu = 1;
	/**
	 * Layer number; it sets the layer's height, its spin direction and whether the centre and
	 * pointer are drawn.
	 */
	private int index = 0;
	/**
	 * Half a sector's angle in radians, so sector 0 is centred on the +y axis instead of starting
	 * there.
	 */
	private double angleOffset = 0;

	/**
	 * Angular speed in radians per second; positive values increase curf, and damping pulls it
	 * towards zero without crossing it.
	 */
	private double speed = 0;
	/**
	 * Sector count, total rim slices, and slices per sector, all recomputed by the constructor
	 * from the label count and MIN_SLICES.
	 */
	private int nsectors = 0, nslices = 4, nslicespersector = 2;
	private int pref_spinner_style = 1;
	private int pref_spinner_colortheme = 1;
	private int pref_spinner_sectors = 4;
	/**
	 * Caption size step; each step enlarges labels by 20 percent in spinner_draw.
	 */
	private int pref_spinner_captionsize = 0;
	private Context mContext = null;
	private Random r = new Random();
	/**
	 * Stays null until the first spinner_draw, because building the font needs the GL object that
	 * only the draw call receives.
	 */
	private MyTextureFont textFont = null;
	/**
	 * Overwritten in the constructor with the default Button text size in pixels.
	 */
	private double textSize = 120;
	/**
	 * Current rotation angle in radians; spinner_draw keeps curf + angleOffset within [0, 2π).
	 */
	public double curf = 0;
	/**
	 * Index of the sector under the pointer, recomputed by each spinner_draw.
	 */
	public double cursector = 0;
	/**
	 * The value cursector had before the latest draw; comparing the two shows whether that draw
	 * moved into a new sector.
	 */
	public double oldsector = 0;

	/**
	 * Label texts, one per sector; their count decides nsectors and every geometry size.
	 */
	private String[] alphabet;

	/**
	 * Direct float buffers for the sector fans and their normals, filled once in the constructor
	 * and reread by every draw.
	 */
	private FloatBuffer vertexbuffersec, normalbuffersec;
	private FloatBuffer vertexbuffercenter, normalbuffercenter;
	/**
	 * Vertex count of the chosen pointer shape, used both to size its buffers and as the
	 * glDrawArrays count.
	 */
	private int vertexpinnumber;
	private FloatBuffer vertexbufferpin, normalbufferpin;

	// --------------------------------------------------------------------
	private float[][] matTextAmbient;
	/**
	 * These text fields, like the pin, wheel and centre groups below, refer to the static tables
	 * the constructor picks by style and theme; they are not filled per draw.
	 */
	private float[][] matTextDiffuse;
	private float[][] matTextSpecular;
	private float[][] matTextEmission;
	private float[] matTextShinning;
	// -----------------------------
	private float[] matPinAmbient;
	private float[] matPinDiffuse;
	private float[] matPinSpecular;
	private float[] matPinEmission;
	private float matPinShinning;
	// -----------------------------
	private float[][] matWheelAmbient;
	private float[][] matWheelDiffuse;
	private float[][] matWheelSpecular;
	private float[][] matWheelEmission;
	private float[] matWheelShinning;
	// -----------------------------
	private float[] matCenterAmbient;
	private float[] matCenterDiffuse;
	private float[] matCenterSpecular;
	private float[] matCenterEmission;
	private float matCenterShinning;

	/**
	 * Sets up everything except the font, in this order: labels first, then the sector sizes
	 * derived from their count, then geometry buffers, then materials. pref_spinner_sectors must
	 * match one of the switch cases, because the code after the switch reads alphabet.length.
	 */
	public MySpinner(Context aContext, double aradius, double appu, int aindex, int apref_spinner_style, int apref_spinner_sectors, int apref_spinner_colortheme, int apref_spinner_captionsize) {
		int i, j;

		mContext = aContext;
		radius = aradius;
		ppu = appu;
		index = aindex;

		// ---------------------------------------------------------------------
		pref_spinner_style = apref_spinner_style;
		pref_spinner_sectors = apref_spinner_sectors;
		pref_spinner_colortheme = apref_spinner_colortheme;
		pref_spinner_captionsize = apref_spinner_captionsize;
		// The default Button text size in pixels becomes the base for label height in
		// spinner_draw.
		textSize = new Button(mContext).getTextSize();
		MyLog.log("textsize=" + textSize);
		textFont = null;

		// Codes 402 to 416 give the numbers 1 to n, codes 201 to 204 are whole alphabets, 101 to
		// 109 are fixed word or symbol sets, and 501 and 502 are user sets read from shared
		// preferences.
		switch (pref_spinner_sectors) {
			case 402:
				alphabet = new String[2];
				// In i + 1 + "" the addition runs left to right, so the numbers are summed before
				// the string join; i = 0 gives "1", not "01".
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 403:
				alphabet = new String[3];
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 404:
				alphabet = new String[4];
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 405:
				alphabet = new String[5];
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 406:
				alphabet = new String[6];
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 407:
				alphabet = new String[7];
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 408:
				alphabet = new String[8];
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 409:
				alphabet = new String[9];
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 410:
				alphabet = new String[10];
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 411:
				alphabet = new String[11];
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 412:
				alphabet = new String[12];
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 413:
				alphabet = new String[13];
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 414:
				alphabet = new String[14];
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 415:
				alphabet = new String[15];
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 416:
				alphabet = new String[16];
				for (i = 0; i < alphabet.length; ++i) {
					alphabet[i] = i + 1 + "";
				}
			break;
			case 201: // Arabic
				alphabet = new String[] { "ا", "ب", "ت", "ث", "ج", "ح", "خ", "د", "ذ", "ر", "ز", "س", "ش", "ص", "ض", "ط", "ظ", "ع", "غ", "ف", "ق", "ك", "ل", "م", "ن", "ه",
						"و", "ي", };
			break;
			case 202: // Russian
				alphabet = new String[] { "А", "Б", "В", "Г", "Д", "Е", "Ё", "Ж", "З", "И", "Й", "\u041a", "Л", "М", "Н", "О", "П", "Р", "С", "Т", "У", "Ф", "Х", "Ц", "Ч", "Ш",
						"Щ", "Ъ", "Ы", "Ь", "Э", "Ю", "Я", };
			break;
			case 203: // Greek
				alphabet = new String[] { "Α", "Β", "Γ", "Δ", "Ε", "Ζ", "Η", "Θ", "Ι", "\u039a", "Λ", "Μ", "Ν", "Ξ", "Ο", "Π", "Ρ", "Σ", "Τ", "Υ", "Φ", "Χ", "Ψ", "Ω", };
			break;
			case 204: // English
				alphabet = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", };
			break;
			case 101: // Letters A to F
				alphabet = new String[] { "A", "B", "C", "D", "E", "F", };
			break;
			case 102: // Compass points
				alphabet = new String[] { "N", "E", "S", "W", };
			break;
			case 103: // Coin Toss heads, tails
				alphabet = new String[] { "Head", "Tail", };
			break;
			case 104: // Cards of suite 1 to 10 & J Q K
				alphabet = new String[] { "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", };
			break;
			case 105: // Cards of 4 suites
				alphabet = new String[] { "♠", "♥", "♦", "♣", };
			break;
			case 106: // Yes No
				alphabet = new String[] { "Yes", "No", };
			break;
			case 107: // Yes No Maybe
				alphabet = new String[] { "Yes", "No", "Maybe", };
			break;
			case 108: // Hands and feet
				alphabet = new String[] { "Left Hand", "Right Hand", "Left Foot", "Right Foot", };
			break;
			case 109: // Colors
				alphabet = new String[] { "Red", "Yellow", "Blue", "Green", };
			break;
			case 501: { // Arbitrary set
				// The count is stored as a string preference, so parseInt throws
				// NumberFormatException for non-numeric text. Each lookup tries the newer key
				// first, then the older players key, then the resource default.
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(aContext);
				// Falls back to the older players keys
				int nplayers0 = Integer.parseInt(pref.getString("pref1_spinner_customset1_n", pref.getString("pref_spinner_players_n", aContext.getResources().getString(R.string.pref_spinner_customset1_n_default))));
				// Each step below fills one more slot and breaks once nplayers0 slots are filled;
				// for example, a count of 3 fills slots 0 to 2 and leaves at the "less than 4"
				// check. At most 32 slots are read from preferences.
				alphabet = new String[nplayers0];
				if (nplayers0 < 1) {
					break;
				}
				alphabet[0] = pref.getString("pref1_spinner_customset1_1", pref.getString("pref1_spinner_players_1", aContext.getResources().getString(R.string.pref1_spinner_customset1_1_default)));
				if (nplayers0 < 2) {
					break;
				}
				alphabet[1] = pref.getString("pref1_spinner_customset1_2", pref.getString("pref1_spinner_players_2", aContext.getResources().getString(R.string.pref1_spinner_customset1_2_default)));
				if (nplayers0 < 3) {
					break;
				}
				alphabet[2] = pref.getString("pref1_spinner_customset1_3", pref.getString("pref1_spinner_players_3", aContext.getResources().getString(R.string.pref1_spinner_customset1_3_default)));
				if (nplayers0 < 4) {
					break;
				}
				alphabet[3] = pref.getString("pref1_spinner_customset1_4", pref.getString("pref1_spinner_players_4", aContext.getResources().getString(R.string.pref1_spinner_customset1_4_default)));
				if (nplayers0 < 5) {
					break;
				}
				alphabet[4] = pref.getString("pref1_spinner_customset1_5", pref.getString("pref1_spinner_players_5", aContext.getResources().getString(R.string.pref1_spinner_customset1_5_default)));
				if (nplayers0 < 6) {
					break;
				}
				alphabet[5] = pref.getString("pref1_spinner_customset1_6", pref.getString("pref1_spinner_players_6", aContext.getResources().getString(R.string.pref1_spinner_customset1_6_default)));
				if (nplayers0 < 7) {
					break;
				}
				alphabet[6] = pref.getString("pref1_spinner_customset1_7", pref.getString("pref1_spinner_players_7", aContext.getResources().getString(R.string.pref1_spinner_customset1_7_default)));
				if (nplayers0 < 8) {
					break;
				}
				alphabet[7] = pref.getString("pref1_spinner_customset1_8", pref.getString("pref1_spinner_players_8", aContext.getResources().getString(R.string.pref1_spinner_customset1_8_default)));
				if (nplayers0 < 9) {
					break;
				}
				alphabet[8] = pref.getString("pref1_spinner_customset1_9", pref.getString("pref1_spinner_players_9", aContext.getResources().getString(R.string.pref1_spinner_customset1_9_default)));
				if (nplayers0 < 10) {
					break;
				}
				alphabet[9] = pref.getString("pref1_spinner_customset1_10", pref.getString("pref1_spinner_players_10", aContext.getResources().getString(R.string.pref1_spinner_customset1_10_default)));
				if (nplayers0 < 11) {
					break;
				}
				alphabet[10] = pref.getString("pref1_spinner_customset1_11", pref.getString("pref1_spinner_players_11", aContext.getResources().getString(R.string.pref1_spinner_customset1_11_default)));
				if (nplayers0 < 12) {
					break;
				}
				alphabet[11] = pref.getString("pref1_spinner_customset1_12", pref.getString("pref1_spinner_players_12", aContext.getResources().getString(R.string.pref1_spinner_customset1_12_default)));
				if (nplayers0 < 13) {
					break;
				}
				alphabet[12] = pref.getString("pref1_spinner_customset1_13", pref.getString("pref1_spinner_players_13", aContext.getResources().getString(R.string.pref1_spinner_customset1_13_default)));
				if (nplayers0 < 14) {
					break;
				}
				alphabet[13] = pref.getString("pref1_spinner_customset1_14", pref.getString("pref1_spinner_players_14", aContext.getResources().getString(R.string.pref1_spinner_customset1_14_default)));
				if (nplayers0 < 15) {
					break;
				}
				alphabet[14] = pref.getString("pref1_spinner_customset1_15", pref.getString("pref1_spinner_players_15", aContext.getResources().getString(R.string.pref1_spinner_customset1_15_default)));
				if (nplayers0 < 16) {
					break;
				}
				alphabet[15] = pref.getString("pref1_spinner_customset1_16", pref.getString("pref1_spinner_players_16", aContext.getResources().getString(R.string.pref1_spinner_customset1_16_default)));
				if (nplayers0 < 17) {
					break;
				}
				alphabet[16] = pref.getString("pref1_spinner_customset1_17", pref.getString("pref1_spinner_players_17", aContext.getResources().getString(R.string.pref1_spinner_customset1_17_default)));
				if (nplayers0 < 18) {
					break;
				}
				alphabet[17] = pref.getString("pref1_spinner_customset1_18", pref.getString("pref1_spinner_players_18", aContext.getResources().getString(R.string.pref1_spinner_customset1_18_default)));
				if (nplayers0 < 19) {
					break;
				}
				alphabet[18] = pref.getString("pref1_spinner_customset1_19", pref.getString("pref1_spinner_players_19", aContext.getResources().getString(R.string.pref1_spinner_customset1_19_default)));
				if (nplayers0 < 20) {
					break;
				}
				alphabet[19] = pref.getString("pref1_spinner_customset1_20", pref.getString("pref1_spinner_players_20", aContext.getResources().getString(R.string.pref1_spinner_customset1_20_default)));
				if (nplayers0 < 21) {
					break;
				}
				alphabet[20] = pref.getString("pref1_spinner_customset1_21", pref.getString("pref1_spinner_players_21", aContext.getResources().getString(R.string.pref1_spinner_customset1_21_default)));
				if (nplayers0 < 22) {
					break;
				}
				alphabet[21] = pref.getString("pref1_spinner_customset1_22", pref.getString("pref1_spinner_players_22", aContext.getResources().getString(R.string.pref1_spinner_customset1_22_default)));
				if (nplayers0 < 23) {
					break;
				}
				alphabet[22] = pref.getString("pref1_spinner_customset1_23", pref.getString("pref1_spinner_players_23", aContext.getResources().getString(R.string.pref1_spinner_customset1_23_default)));
				if (nplayers0 < 24) {
					break;
				}
				alphabet[23] = pref.getString("pref1_spinner_customset1_24", pref.getString("pref1_spinner_players_24", aContext.getResources().getString(R.string.pref1_spinner_customset1_24_default)));
				if (nplayers0 < 25) {
					break;
				}
				alphabet[24] = pref.getString("pref1_spinner_customset1_25", pref.getString("pref1_spinner_players_25", aContext.getResources().getString(R.string.pref1_spinner_customset1_25_default)));
				if (nplayers0 < 26) {
					break;
				}
				alphabet[25] = pref.getString("pref1_spinner_customset1_26", pref.getString("pref1_spinner_players_26", aContext.getResources().getString(R.string.pref1_spinner_customset1_26_default)));
				if (nplayers0 < 27) {
					break;
				}
				alphabet[26] = pref.getString("pref1_spinner_customset1_27", pref.getString("pref1_spinner_players_27", aContext.getResources().getString(R.string.pref1_spinner_customset1_27_default)));
				if (nplayers0 < 28) {
					break;
				}
				alphabet[27] = pref.getString("pref1_spinner_customset1_28", pref.getString("pref1_spinner_players_28", aContext.getResources().getString(R.string.pref1_spinner_customset1_28_default)));
				if (nplayers0 < 29) {
					break;
				}
				alphabet[28] = pref.getString("pref1_spinner_customset1_29", pref.getString("pref1_spinner_players_29", aContext.getResources().getString(R.string.pref1_spinner_customset1_29_default)));
				if (nplayers0 < 30) {
					break;
				}
				alphabet[29] = pref.getString("pref1_spinner_customset1_30", pref.getString("pref1_spinner_players_30", aContext.getResources().getString(R.string.pref1_spinner_customset1_30_default)));
				if (nplayers0 < 31) {
					break;
				}
				alphabet[30] = pref.getString("pref1_spinner_customset1_31", pref.getString("pref1_spinner_players_31", aContext.getResources().getString(R.string.pref1_spinner_customset1_31_default)));
				if (nplayers0 < 32) {
					break;
				}
				alphabet[31] = pref.getString("pref1_spinner_customset1_32", pref.getString("pref1_spinner_players_32", aContext.getResources().getString(R.string.pref1_spinner_customset1_32_default)));

			}
			break;
			case 502: { // Arbitrary set
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(aContext);
				// The second user set has only one fallback level: each key falls back directly to
				// its resource default.
				int nplayers0 = Integer.parseInt(pref.getString("pref1_spinner_customset2_n", aContext.getResources().getString(R.string.pref_spinner_customset2_n_default)));
				alphabet = new String[nplayers0];
				if (nplayers0 < 1) {
					break;
				}
				alphabet[0] = pref.getString("pref1_spinner_customset2_1", aContext.getResources().getString(R.string.pref1_spinner_customset2_1_default));
				if (nplayers0 < 2) {
					break;
				}
				alphabet[1] = pref.getString("pref1_spinner_customset2_2", aContext.getResources().getString(R.string.pref1_spinner_customset2_2_default));
				if (nplayers0 < 3) {
					break;
				}
				alphabet[2] = pref.getString("pref1_spinner_customset2_3", aContext.getResources().getString(R.string.pref1_spinner_customset2_3_default));
				if (nplayers0 < 4) {
					break;
				}
				alphabet[3] = pref.getString("pref1_spinner_customset2_4", aContext.getResources().getString(R.string.pref1_spinner_customset2_4_default));
				if (nplayers0 < 5) {
					break;
				}
				alphabet[4] = pref.getString("pref1_spinner_customset2_5", aContext.getResources().getString(R.string.pref1_spinner_customset2_5_default));
				if (nplayers0 < 6) {
					break;
				}
				alphabet[5] = pref.getString("pref1_spinner_customset2_6", aContext.getResources().getString(R.string.pref1_spinner_customset2_6_default));
				if (nplayers0 < 7) {
					break;
				}
				alphabet[6] = pref.getString("pref1_spinner_customset2_7", aContext.getResources().getString(R.string.pref1_spinner_customset2_7_default));
				if (nplayers0 < 8) {
					break;
				}
				alphabet[7] = pref.getString("pref1_spinner_customset2_8", aContext.getResources().getString(R.string.pref1_spinner_customset2_8_default));
				if (nplayers0 < 9) {
					break;
				}
				alphabet[8] = pref.getString("pref1_spinner_customset2_9", aContext.getResources().getString(R.string.pref1_spinner_customset2_9_default));
				if (nplayers0 < 10) {
					break;
				}
				alphabet[9] = pref.getString("pref1_spinner_customset2_10", aContext.getResources().getString(R.string.pref1_spinner_customset2_10_default));
				if (nplayers0 < 11) {
					break;
				}
				alphabet[10] = pref.getString("pref1_spinner_customset2_11", aContext.getResources().getString(R.string.pref1_spinner_customset2_11_default));
				if (nplayers0 < 12) {
					break;
				}
				alphabet[11] = pref.getString("pref1_spinner_customset2_12", aContext.getResources().getString(R.string.pref1_spinner_customset2_12_default));
				if (nplayers0 < 13) {
					break;
				}
				alphabet[12] = pref.getString("pref1_spinner_customset2_13", aContext.getResources().getString(R.string.pref1_spinner_customset2_13_default));
				if (nplayers0 < 14) {
					break;
				}
				alphabet[13] = pref.getString("pref1_spinner_customset2_14", aContext.getResources().getString(R.string.pref1_spinner_customset2_14_default));
				if (nplayers0 < 15) {
					break;
				}
				alphabet[14] = pref.getString("pref1_spinner_customset2_15", aContext.getResources().getString(R.string.pref1_spinner_customset2_15_default));
				if (nplayers0 < 16) {
					break;
				}
				alphabet[15] = pref.getString("pref1_spinner_customset2_16", aContext.getResources().getString(R.string.pref1_spinner_customset2_16_default));
				if (nplayers0 < 17) {
					break;
				}
				alphabet[16] = pref.getString("pref1_spinner_customset2_17", aContext.getResources().getString(R.string.pref1_spinner_customset2_17_default));
				if (nplayers0 < 18) {
					break;
				}
				alphabet[17] = pref.getString("pref1_spinner_customset2_18", aContext.getResources().getString(R.string.pref1_spinner_customset2_18_default));
				if (nplayers0 < 19) {
					break;
				}
				alphabet[18] = pref.getString("pref1_spinner_customset2_19", aContext.getResources().getString(R.string.pref1_spinner_customset2_19_default));
				if (nplayers0 < 20) {
					break;
				}
				alphabet[19] = pref.getString("pref1_spinner_customset2_20", aContext.getResources().getString(R.string.pref1_spinner_customset2_20_default));
				if (nplayers0 < 21) {
					break;
				}
				alphabet[20] = pref.getString("pref1_spinner_customset2_21", aContext.getResources().getString(R.string.pref1_spinner_customset2_21_default));
				if (nplayers0 < 22) {
					break;
				}
				alphabet[21] = pref.getString("pref1_spinner_customset2_22", aContext.getResources().getString(R.string.pref1_spinner_customset2_22_default));
				if (nplayers0 < 23) {
					break;
				}
				alphabet[22] = pref.getString("pref1_spinner_customset2_23", aContext.getResources().getString(R.string.pref1_spinner_customset2_23_default));
				if (nplayers0 < 24) {
					break;
				}
				alphabet[23] = pref.getString("pref1_spinner_customset2_24", aContext.getResources().getString(R.string.pref1_spinner_customset2_24_default));
				if (nplayers0 < 25) {
					break;
				}
				alphabet[24] = pref.getString("pref1_spinner_customset2_25", aContext.getResources().getString(R.string.pref1_spinner_customset2_25_default));
				if (nplayers0 < 26) {
					break;
				}
				alphabet[25] = pref.getString("pref1_spinner_customset2_26", aContext.getResources().getString(R.string.pref1_spinner_customset2_26_default));
				if (nplayers0 < 27) {
					break;
				}
				alphabet[26] = pref.getString("pref1_spinner_customset2_27", aContext.getResources().getString(R.string.pref1_spinner_customset2_27_default));
				if (nplayers0 < 28) {
					break;
				}
				alphabet[27] = pref.getString("pref1_spinner_customset2_28", aContext.getResources().getString(R.string.pref1_spinner_customset2_28_default));
				if (nplayers0 < 29) {
					break;
				}
				alphabet[28] = pref.getString("pref1_spinner_customset2_29", aContext.getResources().getString(R.string.pref1_spinner_customset2_29_default));
				if (nplayers0 < 30) {
					break;
				}
				alphabet[29] = pref.getString("pref1_spinner_customset2_30", aContext.getResources().getString(R.string.pref1_spinner_customset2_30_default));
				if (nplayers0 < 31) {
					break;
				}
				alphabet[30] = pref.getString("pref1_spinner_customset2_31", aContext.getResources().getString(R.string.pref1_spinner_customset2_31_default));
				if (nplayers0 < 32) {
					break;
				}
				alphabet[31] = pref.getString("pref1_spinner_customset2_32", aContext.getResources().getString(R.string.pref1_spinner_customset2_32_default));

			}
			break;
		}

		// For example, 4 labels give π/4, so sector 0 spans 45° either side of the top.
		angleOffset = Math.PI / alphabet.length;
		nsectors = alphabet.length;
		nslices = nsectors;
		nslicespersector = 1;
		nslices = nsectors * nslicespersector;
		// Slices per sector double until the total exceeds MIN_SLICES, so the rim stays round for
		// any label count. For example, 4 sectors go 1, 2, 4, 8, 16 per sector for 64 slices, and
		// 6 sectors stop at 8 per sector for 48.
		while (nslices <= MIN_SLICES) {
			nslicespersector *= 2;
			nslices = nsectors * nslicespersector;
		}

		// sectors lines
		float[] verticessec = new float[nsectors * 3 * (nslicespersector + 2)];
		float[] normalssec = new float[nsectors * 3 * (nslicespersector + 2)];
		int vi = 0;
		int ni = 0;
		// The centre sits 0.05 above the rim, making a shallow cone. Each index step raises the
		// layer by 0.1. alpha is atan2(-0.05, radius), so it is a small negative angle.
		double height = 0.1 * aindex + 0.05f;
		double h0 = 0.1 * aindex;
		double alpha = (float) Math.atan2(h0 - height, radius); // angle of the inclined side

		for (i = 0; i < nsectors; ++i) {
			// center
			verticessec[vi++] = 0.0f;
			verticessec[vi++] = 0.0f;
			verticessec[vi++] = (float) height;
			// normal
			normalssec[ni++] = 0.0f;
			normalssec[ni++] = 0.0f;
			normalssec[ni++] = 1.0f;

			double cosa = Math.cos(alpha);
			double sina = Math.sin(alpha);

			// points on border and normal
			for (j = 0; j <= nslicespersector; ++j) {
				// j runs to nslicespersector inclusive, so each sector repeats its neighbour's
				// boundary point and every fan stands alone.
				double angle = Math.toRadians(360.0f / nslices * (i * nslicespersector + j));

				// shift by PI/2 plus the offset and run clockwise
				angle = Math.PI / 2.0f + angleOffset - angle;
				double cosaa = Math.cos(angle);
				double sinaa = Math.sin(angle);
				verticessec[vi++] = (float) (radius * cosaa);
				verticessec[vi++] = (float) (radius * sinaa);
				verticessec[vi++] = (float) h0;
				// normal
				normalssec[ni++] = (float) (cosaa * sina);
				normalssec[ni++] = (float) (sinaa * sina);
				normalssec[ni++] = (float) (1.0 * cosa);
			}
		}
		// GL pointer calls need a direct buffer in native byte order, at 4 bytes per float. The
		// position is reset to 0 so the first vertex is read first.
		ByteBuffer vbbsec = ByteBuffer.allocateDirect(verticessec.length * 4);
		vbbsec.order(ByteOrder.nativeOrder());
		vertexbuffersec = vbbsec.asFloatBuffer();
		vertexbuffersec.put(verticessec);
		vertexbuffersec.position(0);

		ByteBuffer nbbsec = ByteBuffer.allocateDirect(normalssec.length * 4);
		nbbsec.order(ByteOrder.nativeOrder());
		normalbuffersec = nbbsec.asFloatBuffer();
		normalbuffersec.put(normalssec);
		normalbuffersec.position(0);

		// center
		// number of slices:
		j = 36;
		// j is reused as the slice count: 36 slices need 38 vertices, namely the centre plus 37
		// rim points whose last one repeats the first angle (360°) to close the disc.
		float[] verticescenter = new float[(j + 2) * 3]; // center, slices, last point again
		float[] normalscenter = new float[(j + 2) * 3];
		vi = 0;
		ni = 0;
		// At 0.21 the disc and pointer sit above the sector centres of layers 0 and 1, at 0.05 and
		// 0.15.
		height = 0.21f;
		alpha = (float) Math.atan2(height, radius); // angle of the inclined side (rad)
		// center
		verticescenter[vi++] = 0.0f;
		verticescenter[vi++] = 0.0f;
		verticescenter[vi++] = (float) height;
		// normal
		normalscenter[ni++] = 0.0f;
		normalscenter[ni++] = 0.0f;
		normalscenter[ni++] = 1.0f;
		// rim
		for (j = 0; j <= 36; ++j) {
			double angle = j * 0.17453292519943295; // 10 degrees per slice

			double cosa = Math.cos(angle);
			double sina = Math.sin(angle);
			// The disc radius is 6 percent of the wheel radius. Its normals all point straight up,
			// so it shades as flat.
			verticescenter[vi++] = (float) (0.06 * radius * cosa);
			verticescenter[vi++] = (float) (0.06 * radius * sina);
			verticescenter[vi++] = (float) height;
			// normal
			normalscenter[ni++] = 0.0f;
			normalscenter[ni++] = 0.0f;
			normalscenter[ni++] = 1.0f;
		}
		ByteBuffer vbbcenter = ByteBuffer.allocateDirect(verticescenter.length * 4);
		vbbcenter.order(ByteOrder.nativeOrder());
		vertexbuffercenter = vbbcenter.asFloatBuffer();
		vertexbuffercenter.put(verticescenter);
		vertexbuffercenter.position(0);

		ByteBuffer nbbcenter = ByteBuffer.allocateDirect(normalscenter.length * 4);
		nbbcenter.order(ByteOrder.nativeOrder());
		normalbuffercenter = nbbcenter.asFloatBuffer();
		normalbuffercenter.put(normalscenter);
		normalbuffercenter.position(0);

		// pin
		double pw, pl;
		height = 0.21;
		float[] verticespin;
		// Every pointer shape is a single triangle fan whose first vertex is the fan hub, drawn
		// with vertexpinnumber vertices in spinner_draw.
		switch (pref_spinner_style) {
			case 1: // needle
				// Needle: with radius 1, pw = 0.08 and pl = 0.8. The hub is at y = 0.64, the
				// arrowhead base, with barbs at x = ±0.08 and the tip at y = 0.8. The shaft is
				// 0.04 wide and reaches down to y = −0.72.
				vertexpinnumber = 9;
				pw = 0.08 * radius;
				pl = 0.8 * radius;
				verticespin = new float[vertexpinnumber * 3];
				vi = 0;
				verticespin[vi++] = 0.0f;
				verticespin[vi++] = (float) (pl - 2 * pw);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (-pw / 4);
				verticespin[vi++] = (float) (-0.9 * pl);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (-pw / 4);
				verticespin[vi++] = (float) (pl - 2 * pw);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (-pw);
				verticespin[vi++] = (float) (pl - 2 * pw);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = 0.0f;
				verticespin[vi++] = (float) (pl);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (pw);
				verticespin[vi++] = (float) (pl - 2 * pw);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (pw / 4);
				verticespin[vi++] = (float) (pl - 2 * pw);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (pw / 4);
				verticespin[vi++] = (float) (-0.9 * pl);
				verticespin[vi++] = (float) height;
				// Repeats vertex 1 (array slots 3 to 5) to close the shaft side of the fan.
				verticespin[vi++] = verticespin[1 * 3 + 0];
				verticespin[vi++] = verticespin[1 * 3 + 1];
				verticespin[vi++] = verticespin[1 * 3 + 2];
			break;
			// Fixed pointer just outside the top rim, pointing inward. With radius 1 the tip is at
			// (0, 0.92) and the base corners are at (±0.056, 1.08).
			case 2: // fixed pin at the top, wheel rotates
			case 3:
				vertexpinnumber = 3;
				pw = 0.08 * radius;
				verticespin = new float[vertexpinnumber * 3];
				vi = 0;
				verticespin[vi++] = 0.0f;
				verticespin[vi++] = (float) (radius - 1.0 * pw);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (-0.7 * pw);
				verticespin[vi++] = (float) (radius + 1.0 * pw);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (+0.7 * pw);
				verticespin[vi++] = (float) (radius + 1.0 * pw);
				verticespin[vi++] = (float) height;
			break;
			// Bottle: the hub is at the origin, the neck rises to y = blength, and the body goes
			// down to −blength; the last vertex returns to (−blength/4, 0) to close the outline.
			// Any style other than 1 to 3 gets this shape.
			case 4: // Bottle
			default:
				vertexpinnumber = 10;
				double blength = 0.8 * radius;
				verticespin = new float[vertexpinnumber * 3];
				vi = 0;
				verticespin[vi++] = 0.0f;
				verticespin[vi++] = 0.0f;
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (-blength / 4.0f);
				verticespin[vi++] = 0.0f;
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (-blength / 8.0f);
				verticespin[vi++] = (float) (blength / 4.0f);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (-blength / 8.0f);
				verticespin[vi++] = (float) (blength);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (+blength / 8.0f);
				verticespin[vi++] = (float) (blength);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (+blength / 8.0f);
				verticespin[vi++] = (float) (blength / 4.0f);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (+blength / 4.0f);
				verticespin[vi++] = 0.0f;
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (+blength / 4.0f);
				verticespin[vi++] = (float) (-blength);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (-blength / 4.0f);
				verticespin[vi++] = (float) (-blength);
				verticespin[vi++] = (float) height;
				verticespin[vi++] = (float) (-blength / 4.0f);
				verticespin[vi++] = 0.0f;
				verticespin[vi++] = (float) height;
		}
		ByteBuffer vbbpin = ByteBuffer.allocateDirect(verticespin.length * 4);
		vbbpin.order(ByteOrder.nativeOrder());
		vertexbufferpin = vbbpin.asFloatBuffer();
		vertexbufferpin.put(verticespin);
		vertexbufferpin.position(0);

		// All pointer normals point along +z, so the flat pointer is lit as one plane.
		float[] normalspin = new float[vertexpinnumber * 3];
		for (i = 0; i < vertexpinnumber; ++i) {
			normalspin[i * 3 + 0] = 0.0f;
			normalspin[i * 3 + 1] = 0.0f;
			normalspin[i * 3 + 2] = 1.0f;
		}
		ByteBuffer nbbpin = ByteBuffer.allocateDirect(normalspin.length * 4);
		nbbpin.order(ByteOrder.nativeOrder());
		normalbufferpin = nbbpin.asFloatBuffer();
		normalbufferpin.put(normalspin);
		normalbufferpin.position(0);

		// The bottle materials are set first, and every theme branch below skips the pin and text
		// tables when the style is 4, so the bottle keeps them.
		if (pref_spinner_style == 4) {// bottle
			matTextAmbient = matBottleTextAmbient;
			matTextDiffuse = matBottleTextDiffuse;
			matTextSpecular = matBottleTextSpecular;
			matTextEmission = matBottleTextEmission;
			matTextShinning = matBottleTextShinning;
			matPinAmbient = matBottleAmbient;
			matPinDiffuse = matBottleDiffuse;
			matPinSpecular = matBottleSpecular;
			matPinEmission = matBottleEmission;
			matPinShinning = matBottleShinning;
		}
		// Wheel and centre materials always follow the theme. Any theme value other than 1 to 4
		// falls to the last branch and uses the theme 5 tables.
		if (pref_spinner_colortheme == 1) {
			matWheelAmbient = matWheel1Ambient;
			matWheelDiffuse = matWheel1Diffuse;
			matWheelSpecular = matWheel1Specular;
			matWheelEmission = matWheel1Emission;
			matWheelShinning = matWheel1Shinning;
			if (pref_spinner_style != 4) {
				matPinAmbient = matPin1Ambient;
				matPinDiffuse = matPin1Diffuse;
				matPinSpecular = matPin1Specular;
				matPinEmission = matPin1Emission;
				matPinShinning = matPin1Shinning;
				matTextAmbient = matText1Ambient;
				matTextDiffuse = matText1Diffuse;
				matTextSpecular = matText1Specular;
				matTextEmission = matText1Emission;
				matTextShinning = matText1Shinning;
			}
			matCenterAmbient = matCenter1Ambient;
			matCenterDiffuse = matCenter1Diffuse;
			matCenterSpecular = matCenter1Specular;
			matCenterEmission = matCenter1Emission;
			matCenterShinning = matCenter1Shinning;
		}else if (pref_spinner_colortheme == 2) {
			// red, yellow, blue, green
			matWheelAmbient = matWheel2Ambient;
			matWheelDiffuse = matWheel2Diffuse;
			matWheelSpecular = matWheel2Specular;
			matWheelEmission = matWheel2Emission;
			matWheelShinning = matWheel2Shinning;
			if (pref_spinner_style != 4) {
				matPinAmbient = matPin2Ambient;
				matPinDiffuse = matPin2Diffuse;
				matPinSpecular = matPin2Specular;
				matPinEmission = matPin2Emission;
				matPinShinning = matPin2Shinning;
				matTextAmbient = matText2Ambient;
				matTextDiffuse = matText2Diffuse;
				matTextSpecular = matText2Specular;
				matTextEmission = matText2Emission;
				matTextShinning = matText2Shinning;
			}
			matCenterAmbient = matCenter2Ambient;
			matCenterDiffuse = matCenter2Diffuse;
			matCenterSpecular = matCenter2Specular;
			matCenterEmission = matCenter2Emission;
			matCenterShinning = matCenter2Shinning;
		} else if (pref_spinner_colortheme == 3) {
			matWheelAmbient = matWheel3Ambient;
			matWheelDiffuse = matWheel3Diffuse;
			matWheelSpecular = matWheel3Specular;
			matWheelEmission = matWheel3Emission;
			matWheelShinning = matWheel3Shinning;
			if (pref_spinner_style != 4) {
				matPinAmbient = matPin3Ambient;
				matPinDiffuse = matPin3Diffuse;
				matPinSpecular = matPin3Specular;
				matPinEmission = matPin3Emission;
				matPinShinning = matPin3Shinning;
				matTextAmbient = matText3Ambient;
				matTextDiffuse = matText3Diffuse;
				matTextSpecular = matText3Specular;
				matTextEmission = matText3Emission;
				matTextShinning = matText3Shinning;
			}
			matCenterAmbient = matCenter3Ambient;
			matCenterDiffuse = matCenter3Diffuse;
			matCenterSpecular = matCenter3Specular;
			matCenterEmission = matCenter3Emission;
			matCenterShinning = matCenter3Shinning;
		} else if (pref_spinner_colortheme == 4) {
			// alternating greys
			matWheelAmbient = matWheel4Ambient;
			matWheelDiffuse = matWheel4Diffuse;
			matWheelSpecular = matWheel4Specular;
			matWheelEmission = matWheel4Emission;
			matWheelShinning = matWheel4Shinning;
			if (pref_spinner_style != 4) {
				matPinAmbient = matPin4Ambient;
				matPinDiffuse = matPin4Diffuse;
				matPinSpecular = matPin4Specular;
				matPinEmission = matPin4Emission;
				matPinShinning = matPin4Shinning;
				matTextAmbient = matText4Ambient;
				matTextDiffuse = matText4Diffuse;
				matTextSpecular = matText4Specular;
				matTextEmission = matText4Emission;
				matTextShinning = matText4Shinning;
			}
			matCenterAmbient = matCenter4Ambient;
			matCenterDiffuse = matCenter4Diffuse;
			matCenterSpecular = matCenter4Specular;
			matCenterEmission = matCenter4Emission;
			matCenterShinning = matCenter4Shinning;
		} else {
			matWheelAmbient = matWheel5Ambient;
			matWheelDiffuse = matWheel5Diffuse;
			matWheelSpecular = matWheel5Specular;
			matWheelEmission = matWheel5Emission;
			matWheelShinning = matWheel5Shinning;
			if (pref_spinner_style != 4) {
				matPinAmbient = matPin5Ambient;
				matPinDiffuse = matPin5Diffuse;
				matPinSpecular = matPin5Specular;
				matPinEmission = matPin5Emission;
				matPinShinning = matPin5Shinning;
				matTextAmbient = matText5Ambient;
				matTextDiffuse = matText5Diffuse;
				matTextSpecular = matText5Specular;
				matTextEmission = matText5Emission;
				matTextShinning = matText5Shinning;
			}
			matCenterAmbient = matCenter5Ambient;
			matCenterDiffuse = matCenter5Diffuse;
			matCenterSpecular = matCenter5Specular;
			matCenterEmission = matCenter5Emission;
			matCenterShinning = matCenter5Shinning;
		}

	}

	// ------------------------------------------------------------
	public void spinner_spin_add() {
		// Adds a random kick in the layer's own direction: index 0 speeds up positively, other
		// layers negatively. Each kick is at least 0.5·MAXSPEED. For example, from rest with a
		// random value of 0.3, speed becomes 0.3·2π ≈ 1.88, which is under 2π, so 2π is added for
		// about 8.17 rad/s.
		if (index == 0) {
			speed += r.nextFloat() * 0.5 * MAXSPEED;
			if (speed < 0.5 * MAXSPEED) {
				speed += 0.5 * MAXSPEED;
			}
		} else {
			speed -= r.nextFloat() * 0.5 * MAXSPEED;
			if (speed > -0.5 * MAXSPEED) {
				speed -= 0.5 * MAXSPEED;
			}
		}
		// Repeated kicks saturate at ±2·MAXSPEED, about ±25.1 rad/s.
		if (speed > 2.0 * MAXSPEED) {
			speed = 2.0 * MAXSPEED;
		}
		if (speed < -2.0 * MAXSPEED) {
			speed = -2.0 * MAXSPEED;
		}
	}

	/**
	 * Replaces the speed with aspeed scaled by a random factor in [0.8, 1.2); aspeed 10 gives 8 to
	 * 12 rad/s. A result beyond ±2·MAXSPEED is replaced by a random magnitude in [1.5,
	 * 2.5)·MAXSPEED with the same sign.
	 */
	public void spinner_spin(double aspeed) {
		speed = (0.8f + 0.4f * r.nextFloat()) * aspeed;
		if (speed > 2.0 * MAXSPEED) {
			speed = MAXSPEED * (1.5f + r.nextFloat());
		}
		if (speed < -2.0 * MAXSPEED) {
			speed = -MAXSPEED * (1.5f + r.nextFloat());
		}
	}

	/**
	 * The angle is taken as given; spinner_draw wraps it into range on its next call.
	 */
	public void spinner_setpos(double af) {
		curf = af;
	}

	public double spinner_getpos() {
		return curf;
	}

	/**
	 * lastdt is the elapsed time in milliseconds since the previous frame. The method mutates
	 * curf, speed, cursector and oldsector, so it should run once per frame per layer.
	 */
	public void spinner_draw(GL10 agl, double lastdt) {
		double tl;
		int i, j;

		// motion
		curf += speed * lastdt / 1000.0;
		// The angle advances with the speed from before this frame's damping, and the speed is
		// then reduced towards zero and clamped so it never reverses sign.
		if (speed > 0) {
			// For example, at speed 4π ≈ 12.57 and lastdt = 16, curf moves about 0.201 rad and
			// speed drops by (1.795 + 12.57·0.2)·0.016 ≈ 0.069.
			speed -= (DAMPING0 + speed * DAMPING1) * lastdt / 1000.0;
			if (speed < 0) {
				speed = 0;
			}
		} else {
			speed += (DAMPING0 + (-speed) * DAMPING1) * lastdt / 1000.0;
			if (speed > 0) {
				speed = 0;
			}
		}
		// keep the angle within one turn
		while (curf + angleOffset >= 2 * Math.PI) {
			curf -= 2 * Math.PI;
		}
		// Together with the loop above, this keeps curf + angleOffset in [0, 2π), which is what
		// lets the division below give a sector index from 0 upward.
		while (curf + angleOffset < 0.0) {
			curf += 2 * Math.PI;
		}
		// which section
		oldsector = cursector;
		float dfpersector = (float) (2 * Math.PI / nsectors);
		// Because the offset shifts sector boundaries by half a sector, with 4 sectors curf = 0
		// gives 0.25π / 0.5π = 0.5, which is sector 0, and curf = π/2 gives 1.5, which is sector
		// 1.
		cursector = (int) ((curf + angleOffset) / dfpersector);

		// Labels share one font size, driven by the longest label. The size starts at
		// textSize·maxlen/ppu and is halved for multi-character labels. It is then capped at half
		// the radius and at half a sector's arc length, and finally enlarged by the caption-size
		// preference.
		if (textFont == null) {
			double maxlen = 1;
			for (j = 0; j < alphabet.length; ++j) {
				String s = alphabet[j];
				if (s.length() > maxlen) {
					maxlen = s.length();
				}
			}
			// Example: textSize 42, ppu 100 and labels "Yes", "No", "Maybe" give 42·5/100 = 2.1,
			// halved to 1.05. With radius 1, the 0.5 cap applies (half the arc, 1.047, is larger),
			// and caption size 1 raises it to 0.6.
			tl = textSize * maxlen / ppu;
			if (maxlen > 1) {
				tl *= (1.0 / 2.0);
			}
			MyLog.log(String.format("MYSpinner.spinner_draw r=%f (initial) radius=%f  RADIUS*df=%f", tl, radius, 1.0f * dfpersector * radius));
			if (tl > 0.50 * radius) {
				tl = 0.50f * radius;
			}
			if (tl > 0.5f * dfpersector * radius) {
				tl = 0.5f * dfpersector * radius;
			}
			MyLog.log(String.format("MYSpinner.spinner_draw r=%f (after limits)", tl));
			double scale = pref_spinner_captionsize * 0.2;
			tl *= (1 + scale);
			MyLog.log(String.format("MYSpinner.spinner_draw r=%f (after pref scale)  scale=%f", tl, scale));
			textFont = new MyTextureFont(mContext, agl, alphabet, 24, (float) tl);
		}

		// Vertex and normal arrays are enabled once for the sector, centre and pointer passes and
		// disabled after them.
		agl.glFrontFace(GL10.GL_CCW);
		agl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		agl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

		// Sector lines----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

		if (pref_spinner_style != 4) {
			// Sectors are skipped for the bottle style. The push and pop keep the wheel rotation
			// from affecting the centre and pointer drawn next.
			agl.glPushMatrix();
			// rotate
			if (pref_spinner_style == 2 || pref_spinner_style == 3) { // the wheel rotates for styles 2 and 3
				// The two negations make this a counter-clockwise turn by curf. That brings the
				// sector that lies curf clockwise from the top under the fixed pointer, matching
				// the cursector formula.
				agl.glRotatef((float) -Math.toDegrees(-curf), 0.0f, 0.0f, 1.0f);
			}
			// Colours cycle by sector index, and the last sector moves off slot 0 so it does not
			// match sector 0 across the seam. For example, 5 sectors with 2 colours give 0, 1, 0,
			// 1, 1.
			int ncolors = matWheelAmbient.length;
			for (i = 0; i < nsectors; i++) {
				int ic = i % ncolors;
				if ((i == (nsectors - 1)) && (ic == 0)) {
					ic = 1;
				}
				// With 3 sectors and a 2-colour palette, every sector uses slot 0.
				if ((nsectors == 3) && (ncolors == 2)) {
					ic = 0;
				}

				agl.glColor4f(0.5f, 0.5f, 0.5f, 1.0f);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matWheelAmbient[ic], 0);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matWheelDiffuse[ic], 0);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matWheelSpecular[ic], 0);
				agl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, matWheelShinning[ic]);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matWheelEmission[ic], 0);
				// position(0) rewinds the buffer and returns it, so each call hands GL the array
				// from its start; glDrawArrays then picks fan i by its vertex offset.
				agl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexbuffersec.position(0));
				agl.glNormalPointer(GL10.GL_FLOAT, 0, normalbuffersec.position(0));
				agl.glDrawArrays(GL10.GL_TRIANGLE_FAN, i * (nslicespersector + 2), nslicespersector + 2);
				agl.glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matLineAmbient, 0);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matLineDiffuse, 0);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matLineSpecular, 0);
				agl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, matLineShinning);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matLineEmission, 0);
				agl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexbuffersec.position(0));
				agl.glNormalPointer(GL10.GL_FLOAT, 0, normalbuffersec.position(0));
				// The same fan vertices drawn as a line loop give each sector an outline of
				// centre, rim arc and back.
				agl.glDrawArrays(GL10.GL_LINE_LOOP, i * (nslicespersector + 2), nslicespersector + 2);
			}
			agl.glPopMatrix();
		}

		// Center----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
		if ((pref_spinner_style != 4)) {
			// Only layer 0 draws the centre disc, so stacked layers show one hub.
			if (index == 0) {
				agl.glPushMatrix();
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matCenterAmbient, 0);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matCenterDiffuse, 0);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matCenterSpecular, 0);
				agl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, matCenterShinning);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matCenterEmission, 0);
				agl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexbuffercenter.position(0));
				agl.glNormalPointer(GL10.GL_FLOAT, 0, normalbuffercenter.position(0));
				agl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 36 + 2);
				agl.glPopMatrix();
			}
		}

		// Pin----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
		if (index == 0) {
			// Only layer 0 draws the pointer. Its push and pop confine the pointer's rotation to
			// this block.
			agl.glPushMatrix();
			agl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
			agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matPinAmbient, 0);
			agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matPinDiffuse, 0);
			agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matPinSpecular, 0);
			agl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, matPinShinning);
			agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matPinEmission, 0);

			// rotate
			if ((pref_spinner_style == 1) || (pref_spinner_style == 4)) {// the pin rotates for needle and bottle
				// glRotatef(−degrees(curf)) turns the pointer clockwise by curf. Because sector 0
				// starts at the top and sectors run clockwise, it ends over sector cursector.
				agl.glRotatef((float) -Math.toDegrees(curf), 0.0f, 0.0f, 1.0f);
			}
			agl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexbufferpin.position(0));
			agl.glNormalPointer(GL10.GL_FLOAT, 0, normalbufferpin.position(0));
			agl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, vertexpinnumber);
			agl.glPopMatrix();
		}

		agl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		agl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

		// draw text----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

		double r = radius;
		// Label radius depends on style. The needle insets labels by 0.7 of the font's rectangle
		// size in units. The rotating wheel insets them from 0.95·radius by half the font height,
		// converted from pixels to units with the ratio mRectSizeUnits/mRectSizePixels.
		if (pref_spinner_style == 1) { // only for NEEDLE
			r = radius - 0.7 * textFont.mRectSizeUnits;
		} else if (pref_spinner_style == 2 || pref_spinner_style == 3) {// rotating wheel
			r = 0.95 * radius - 0.5 * textFont.mFontHeight * textFont.mRectSizeUnits / textFont.mRectSizePixels;
		} else if (pref_spinner_style == 4) {
			r = radius;
		}
		// text labels

		if (pref_spinner_style == 2 || pref_spinner_style == 3) {// rotating wheel
			// rotate
			agl.glPushMatrix();
			// Labels follow the same counter-clockwise turn by curf as the sectors, so they stay
			// fixed on their sectors.
			agl.glRotatef((float) -Math.toDegrees(-curf), 0.0f, 0.0f, 1.0f);
			for (i = 0; i < nsectors; ++i) {
				agl.glPushMatrix();
				// Each label is placed at (0, r) after a further clockwise turn of i·df. Since
				// sector 0 is centred on the top, label i lands on the centre line of sector i.
				// Its z matches the sector centre height of this layer.
				double f= i * dfpersector;
				double x = 0.0f;
				double y = r;
				double z = 0.1 * index + 0.05f;
				agl.glRotatef((float) -Math.toDegrees(f), 0.0f, 0.0f, 1.0f);
				// hl picks row 1 of the text tables for the sector under the pointer and row 0 for
				// all others.
				int hl= ( i == cursector ) ? 1 : 0 ;
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matTextAmbient[hl], 0);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matTextDiffuse[hl], 0);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matTextSpecular[hl], 0);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matTextEmission[hl], 0);
				agl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, matTextShinning[hl]);
				textFont.print(agl, i, (float) x, (float) y, (float) z, -1.0f, -1.0f, -1.0f);
				agl.glPopMatrix();
			}
			agl.glPopMatrix();
		} else {

			for (i = 0; i < nsectors; ++i) {
				// The angle simplifies to π/2 − i·df, the centre of sector i. For example, with 4
				// sectors, i = 1 gives 0, the +x side. Here the labels stay still and only the
				// pointer turns.
				double f= i * dfpersector + dfpersector / 2.0f;
				double x = (float) (r * Math.cos(Math.PI / 2.0 + angleOffset - f));
				double y = (float) (r * Math.sin(Math.PI / 2.0 + angleOffset - f));
				// In these styles labels use a fixed height of 0.05 whatever the layer index.
				double z = 0.05f;
				int hl= ( i == cursector ) ? 1 : 0 ;
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matTextAmbient[hl], 0);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, matTextDiffuse[hl], 0);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, matTextSpecular[hl], 0);
				agl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, matTextEmission[hl], 0);
				agl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, matTextShinning[hl]);
				textFont.print(agl, i, (float) x, (float) y, (float) z, -1.0f, -1.0f, -1.0f);
			}
		}

	}

};

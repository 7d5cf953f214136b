package com.sydabex.gamersarmyknife;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shrinks the text size from the maximum in 1 px steps until the measured text fits inside the
 * content area, less the padding fractions below.
 */
public class MyTextViewAutoResize extends TextView {

    public interface OnTextResizeListener {
        void onTextResize(TextView textView,
                          float oldSize, float newSize);
    }

	boolean autoresize = false; 
	
    // Minimum text size for this text view
    public static final float MIN_TEXT_SIZE = 5;
    
    // Maximum text size for this text view
    public static final float MAX_TEXT_SIZE = 500;
	
	// Space between lines
	private float mSpacingMult = 1.0F;
	private float mSpacingAdd = 0.0F;
	
	// Fraction of the available height/width that is left free around the text
	public static final float PADDING_PERCENT_Y = 0.6f;
	public static final float PADDING_PERCENT_X = 0.05f;

	// Flag to determine if the logic for autofitting is required 
	private boolean mNeedsResize = false;
	
	// Maximum and minimum sizes for this text view
    private float mMaxTextSize = MAX_TEXT_SIZE;
    private float mMinTextSize = MIN_TEXT_SIZE;	
	
	private String mTextInitial = "";


    
    public MyTextViewAutoResize(Context context) {
        this(context, null);
		mTextInitial = getText().toString();
    }
    public MyTextViewAutoResize(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
		mTextInitial = getText().toString();
    }
    public MyTextViewAutoResize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		mTextInitial = getText().toString();
		Log.d("MyTextViewAutoResize","MyTextViewAutoResize.MyTextViewAutoResize   mtextinitial="+mTextInitial);
    }
	
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {

		// First check is for initialising text ie in xml with any other text
		if("".equals(mTextInitial)) {
			// While no initial text is recorded, the first text set is kept as the text that
			// sizing measures, unless autoresize is on.
			mTextInitial = text.toString();
			mNeedsResize = true;
		}
		else {
			// If we have the autoresize flag set to true then we need to resize
			if(autoresize) mNeedsResize = true; 
		}
    }
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a real change of size flags a resize; onLayout then runs the resize.
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
	}

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // Kept so resizeText can apply the same spacing again.
        mSpacingMult = mult;
        mSpacingAdd = add;
    }	
	

    /**
     * Set the upper text size limit
     */
    public void setMaxTextSize(float maxTextSize) {
        mMaxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return upper text size limit
     */
    public float getMaxTextSize() {
        return mMaxTextSize;
    }

    /**
     * Set the lower text size limit and invalidate the view
     */
    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return lower text size limit
     */
    public float getMinTextSize() {
        return mMinTextSize;
    }	
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
        if (changed || mNeedsResize) {
			float widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			float heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
				
			// Example: a 100 px content height leaves 40 px for the text, and a 200 px width
			// leaves 190 px.
			heightLimit = (1.0f-PADDING_PERCENT_Y)*heightLimit;
			widthLimit = (1.0f-PADDING_PERCENT_X)*widthLimit;
				
            resizeText(widthLimit, heightLimit);
        }

        // The resize runs before super.onLayout, so the new text size is used in this layout pass.
        super.onLayout(changed, left, top, right, bottom);
    }	

    public void resizeText(float aBoundsWidth, float aBoundsHeight) {
	
		// With autoresize off, the initial text is measured even after the text changes, so the
		// size stays the one chosen for the first text.
		CharSequence targetText = mTextInitial;
		if(autoresize) targetText = getText();
		
        // If we do not have any text to measure do not bother to resize
		// Same if we do not have a width or height to measure in
        if (targetText == null || targetText.length() == 0 || aBoundsHeight <= 0 || aBoundsWidth <= 0)
            return;
		
        // Create a new TextPaint
        // We use a TextPaint because we replicate all the attributes of some TextView instance to this paint
        TextPaint textPaint = new TextPaint(getPaint());
			
			
		float targetTextSize = mMaxTextSize; // Start with max font size
		
		float targetTextHeight = 0;
		float targetTextWidth=0;
		

		boolean flagout = false;
		// With the default limits this can take up to 495 measurements. It stops at the minimum
		// size even if the text still does not fit.
		while (flagout==false) {
		
			textPaint.setTextSize(targetTextSize);

			Rect bounds = new Rect();
			textPaint.getTextBounds(targetText.toString(), 0, targetText.length(), bounds);
			// Height comes from the glyph bounds and width from measureText. Both treat the text
			// as one line.
			targetTextHeight = bounds.height();
			targetTextWidth = textPaint.measureText(targetText, 0, targetText.length());
			
			if (targetTextWidth < aBoundsWidth && targetTextHeight < aBoundsHeight)
				flagout=true;
			else {
				targetTextSize -= 1.0f;	// reduce and try again
				if (targetTextSize < mMinTextSize) {
					targetTextSize = mMinTextSize;
					flagout=true;
				}
			}
		}
		
		
			Log.d("MyTextViewAutoResize",
					String.format("MTVAResize.resizeText: T=%s  bounds:(%f,%f)  ->  TargetTextSize=%f  targetsize=(%f,%f)",
						targetText,
						aBoundsWidth,aBoundsHeight,				
						targetTextSize,
						targetTextWidth,targetTextHeight
						));
				
		
        // Use the line spacing multiplier and extra of this TextView
        setLineSpacing(mSpacingAdd,mSpacingMult);

		// Pixel units, because the sizes tried on the TextPaint above are pixel sizes.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
		
		this.setTextScaleX(1.0f);	
		
		// Reset the "resize required" flag
		mNeedsResize = false;
		
    }	
	
	
}

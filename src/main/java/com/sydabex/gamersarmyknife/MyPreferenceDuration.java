/*
 * Lets the user pick a duration as hours, minutes and seconds in a dialog, and stores it as a
 * total count of seconds in a String preference. The constructor reads which of the three parts to
 * show and adds the format to the dialog title. onCreateDialogView builds one NumberPicker per
 * shown part, and onBindDialogView loads them from the last* fields. onDialogClosed combines the
 * picked values and persists them, while onSetInitialValue splits a stored count back into the
 * fields. getSummary formats those same fields, so the pickers must exist, i.e. the dialog view
 * must have been built, before they are read.
 */
package com.sydabex.gamersarmyknife;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Locale;

public class MyPreferenceDuration extends DialogPreference {
    /**
     * The duration split into parts: written by onSetInitialValue and onDialogClosed, read by
     * onBindDialogView and getSummary.
     */
    private int lastHour=0;
    private int lastMinute=0;
    private int lastSecond=0;
    /**
     * One picker per part, left null when that part is hidden, and recreated each time the dialog
     * view is built.
     */
    private NumberPicker p1=null;
    private NumberPicker p2=null;
    private NumberPicker p3=null;

    boolean showhour=true;
    boolean showmin=true;
    boolean showsec=true;
 
    public MyPreferenceDuration(Context ctxt, AttributeSet attrs) {
    	super(ctxt, attrs);
        setPositiveButtonText("Set");
        setNegativeButtonText("Cancel");
        // get our custom attributes
        showhour=true; // default
        showmin=true; // default
        showsec=true; // default
        // Attribute names match in any namespace and any case; any value other than "true" (in any
        // case) hides that part, and an attribute that is absent keeps the default of true.
        for (int i = 0; i < attrs.getAttributeCount(); ++i) {
			String attr = attrs.getAttributeName(i);
			String val = attrs.getAttributeValue(i);
			if(attr.equalsIgnoreCase("showhour"))
			 {
				// we have attribute showhour=true/false
				showhour = val.equalsIgnoreCase("true");
			 }
			else if(attr.equalsIgnoreCase("showmin"))
			 {
				// we have attribute showmin=true/false
				showmin = val.equalsIgnoreCase("true");
			 }
			else if(attr.equalsIgnoreCase("showsec"))
			 {
				// we have attribute showsec=true/false
				showsec = val.equalsIgnoreCase("true");
			 }
		} // for
		// Builds the format hint, e.g. showhour=false gives "m:s"; if all three are false the hint
		// is empty and the title just gains "()".
		String tinfo="";
		if(showhour)
			// insert marker
			tinfo="h";
		if(showmin)
		 {
			if(!tinfo.isEmpty())
				// insert marker
				tinfo+=":";
			tinfo+="m";
		 } // if
		if(showsec)
		 {
			if(!tinfo.isEmpty())
				// insert marker
				tinfo+=":";
			tinfo+="s"; 
		 } // if
		// now we have a description string of the time format, let's include it in the title
		String t=(String) getDialogTitle();
        setDialogTitle(t+"("+tinfo+")");
    } // constructor
 
    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(6, 6, 6, 6);

    	// highlight the divider of the NumberPicker that has the focus
        View.OnFocusChangeListener fc=new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Full-alpha ARGB colors for the divider of the picker that loses or gains focus.
				int darker=0xFF808080;	// when losing focus, gray
				int lighter=0xFF33B5E5;	// when having focus, light blue
				NumberPicker picker = (NumberPicker) view;
				setDividerColor(picker, hasFocus ? lighter : darker);
			} // onFocusChange
        };

        // Hours range 0..99 and have no formatter, so they show without a leading zero.
        if(showhour)
         {
            p1=new NumberPicker(getContext());
            p1.setGravity(Gravity.CENTER);
        	p1.setMinValue(0);
        	p1.setMaxValue(99);
            // make sure focus is never directly on value
            p1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            p1.setFocusable(true);
            setDividerColor(p1, 0xFF808080);
            p1.setOnFocusChangeListener(fc);
        	layout.addView(p1);
         }
        else p1=null;

        // A " : " separator only goes between adjacent shown pickers, so with minutes hidden, the
        // hour and second pickers sit side by side with no separator.
        if(showhour && showmin)
         {
        	// add ":"
            TextView t1 = new TextView(getContext());
            t1.setText(" : ");
            t1.setGravity(Gravity.CENTER);
            layout.addView(t1);
         }
        
        if(showmin)
         {
            p2=new NumberPicker(getContext());
            p2.setGravity(Gravity.CENTER);
        	p2.setMinValue(0);
        	p2.setMaxValue(59);
        	// Pads minutes to two digits, e.g. 5 shows as "05".
        	p2.setFormatter(new NumberPicker.Formatter() {
				@SuppressLint("DefaultLocale")
				@Override
				public String format(int i) {
					return String.format("%02d", i);
				}});
            // make sure focus is never directly on value
            p2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            p2.setFocusable(true);
            setDividerColor(p2, 0xFF808080);
            p2.setOnFocusChangeListener(fc);
        	layout.addView(p2);
         }
        else p2=null;

        if(showmin && showsec)
         {
        	// add ":"
            TextView t2 = new TextView(getContext());
            t2.setText(" : ");
            t2.setGravity(Gravity.CENTER);
            layout.addView(t2);
         }
        
        if(showsec)
         {
            p3=new NumberPicker(getContext());
            p3.setGravity(Gravity.CENTER);
        	p3.setMinValue(0);
        	p3.setMaxValue(59);
        	p3.setFormatter(new NumberPicker.Formatter() {
				@Override
				public String format(int i) { return String.format(Locale.ROOT, "%02d", i); } });
            // make sure focus is never directly on value
            p3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            p3.setFocusable(true);
            setDividerColor(p3, 0xFF808080);
            p3.setOnFocusChangeListener(fc);
        	layout.addView(p3);

            // no hours or minutes shown, then add " sec"
            if(!showhour && !showmin)
             {
                TextView t3 = new TextView(getContext());
                t3.setText(" sec");
                t3.setGravity(Gravity.CENTER);
                layout.addView(t3);
             }
        	
         }
        else p3=null;

        return(layout);
    }

    /**
     * Sets the divider color of a {@link NumberPicker} using reflection.
     * @param picker {@link NumberPicker}
     * @param color ARGB color
     */
    private void setDividerColor(NumberPicker picker, int color) {

        // Finds NumberPicker's private field mSelectionDivider by name and replaces it with a
        // solid ColorDrawable; if no field has that name, the picker is left unchanged, and
        // reflection errors are only printed.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first matching field.
                break;
            }

        }
    } // setDividerColor
 
    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // Only shown parts have a picker to fill; hidden parts keep their last value but are not
        // displayed.
        if(p1!=null)
        	p1.setValue(lastHour);
        if(p2!=null)
        	p2.setValue(lastMinute);
        if(p3!=null)
        	p3.setValue(lastSecond);
    }
 
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        
        if(positiveResult)
         {
            // On OK, hidden parts are reset to 0, so the stored total counts only the shown parts.
            if(p1!=null) lastHour=p1.getValue();
            else lastHour=0;
            if(p2!=null) lastMinute=p2.getValue();
            else lastMinute=0;
            if(p3!=null) lastSecond=p3.getValue();
            else lastSecond=0;
            // Example: 1 h, 2 min, 5 s gives 5 + 2*60 + 1*3600 = 3725 seconds.
            int sec=lastSecond + lastMinute * 60 + lastHour * 3600;
             // The change listener can veto. Then nothing is persisted, and the last fields are
             // read back from the stored value.
             if (callChangeListener(sec))
		        persistString(Integer.toString(sec));
             else
                onSetInitialValue(true, null);
         } // if
        // Runs on both OK and Cancel, so the summary always reflects the current fields.
        setSummary(getSummary());
    } // onDialogClosed
 
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is read as text because the value is persisted as a string of seconds.
        return a.getString(index);
    } // onGetDefaultValue
 
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        int sec;
        // Integer.parseInt throws NumberFormatException if the stored or default text is not a
        // whole number; with nothing stored, "0" gives a zero duration, and the non-restore branch
        // needs a non-null defaultValue.
        if(restorePersistedValue)
        	sec = Integer.parseInt(getPersistedString("0"));
        else
         {
        	sec = Integer.parseInt(defaultValue.toString());
            persistString(defaultValue.toString());
         } // else
        
    	// Example: 3725 seconds gives hour 3725/3600 = 1, minute (3725-3600)/60 = 2, second
    	// 3725-3600-120 = 5.
    	lastHour = sec/3600;
    	lastMinute = (sec-lastHour*3600)/60;
    	lastSecond = sec-lastHour*3600-lastMinute*60;
        setSummary(getSummary());
    } // onSetInitialValue
 
    @Override
    public CharSequence getSummary() {
        String s;
        // The format depends on the largest non-zero part, e.g. 3725 gives "01:02:05", 125 gives
        // "2 min, 5 sec", 120 gives "2 min", 45 gives "45 sec" and 0 gives "0 sec".
        if(lastHour>0)
        	s = String.format(Locale.ROOT, "%02d:%02d:%02d", lastHour, lastMinute, lastSecond );
        else if (lastMinute>0)
         {
        	if(lastSecond>0)
            	s = String.format(Locale.ROOT, "%d min, %d sec", lastMinute, lastSecond );
        	else
            	s = String.format(Locale.ROOT, "%d min", lastMinute );
         }
        else
        	s = String.format(Locale.ROOT, "%d sec", lastSecond );
        		
        return(s);
    } // getSummary
}

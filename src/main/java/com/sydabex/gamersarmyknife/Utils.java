/*
 * Static Android UI helpers: a sixteen-entry colour palette, fullscreen and action bar switches
 * for an activity, a simulated button press with a timed pressed look, and a dialog that shows an
 * HTML string in a WebView and opens its links outside the dialog.
 */
package com.sydabex.gamersarmyknife;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class Utils {
	
	public static int Index2Color(int aindex)
	{
		int color;
		// Indices 0 to 15 pick a fixed colour; any other index, including a negative one, gives
		// red.
		switch(aindex) {
			case 0: color = Color.WHITE; break;
			case 1: color = Color.rgb(0xC0, 0xC0, 0xC0); break;	// silver
			case 2: color = Color.rgb(0x80, 0x80, 0x80); break;	// gray
			case 3: color = Color.BLACK; break;
			case 4: color = Color.RED; break;
			case 5: color = Color.rgb(0x80, 0, 0); break;	// maroon
			case 6: color = Color.YELLOW; break;
			case 7: color = Color.rgb(0x80, 0x80, 0); break;	// olive
			case 8: color = Color.GREEN; break;
			case 9: color = Color.rgb(0,0x80, 0); break;	// darkgreen
			case 10: color = Color.CYAN; break;
			case 11: color = Color.rgb(0, 0x80, 0x80); break;	// darkcyan
			case 12: color = Color.BLUE; break;
			case 13: color = Color.rgb(0, 0, 0x80); break;	// darkblue
			case 14: color = Color.MAGENTA; break;
			case 15: color = Color.rgb(0x80, 0, 0x80); break;	// purple
			default: color = Color.RED; break;
		}
		return color;
	}
	
	
	// Can call before setContentView
	public static void setup_fullscreen_beforeaddingcontent(Activity aActivity) {
			setup_fullscreen_onfocuschanged(aActivity);
	}
	
	public static void setup_fullscreen_onfocuschanged(Activity aActivity) {
		Window w = aActivity.getWindow();
		if (w != null) {
					// FLAG_FULLSCREEN hides the status bar for this window.
					w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
								w.getDecorView();
		}		
	}

	// if show then show actionbar else hide it
	@SuppressWarnings("deprecation")
	public static void setup_actionbar(Activity aActivity, boolean avisible) {
		ActionBar ab = aActivity.getActionBar();
		// getActionBar returns null when the activity has no action bar; that case is only logged.
		if(ab!=null) {
			if(avisible) {
				MyLog.log("setup_actionbar:  show");
				ab.show();
			}
			else {
				MyLog.log("setup_actionbar:  hide");
				ab.hide();
			}
		} else
			MyLog.log("setup_actionbar:  ab=null");
	}				
	
	
    public static void buttonClick(final Button aButton, boolean aDoPerformClick) {
    	// A null button, or one that is invisible or gone, is ignored.
    	if(aButton!=null && aButton.getVisibility() == View.VISIBLE) {
            if(aDoPerformClick)
                aButton.performClick();
            // show pressed state for 0.8sec
            aButton.setPressed(true);
            aButton.requestFocus();
            aButton.invalidate();
            // The pressed look is cleared 800 ms later by a runnable posted to the button; the
            // parameter is final so the runnable can capture it.
            Runnable r = new Runnable() {
                public void run() {
                    aButton.setPressed(false);
                    aButton.invalidate();
                }
            };
            aButton.postDelayed(r, 800);
    	}
    }

	public static boolean popup_html(final Context aContext, String aTitle, String aHtml) {

		MyLog.log("app.popup");
		AlertDialog.Builder adb = new AlertDialog.Builder(aContext);

		adb.setTitle(aTitle);

		WebView wv = new WebView(aContext);
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
        // A null base URL loads the HTML string as given, with UTF-8 declared both for the data
        // and as the default encoding.
        wv.loadDataWithBaseURL(null, aHtml, "text/html",  "UTF-8", null);
	        
        wv.setWebViewClient(new WebViewClient()
        {
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
				// Each link is handed to the system as a view intent instead of loading in the
				// WebView; failures, such as no app to open it, are printed and ignored.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					aContext.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
        		return true;	// return false to follow as usual, true to ignore
            }
        });
        
		adb.setView(wv);
		adb.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		AlertDialog ad = adb.create();

		wv.invalidate();
		wv.setVisibility(View.GONE);
		wv.setVisibility(View.VISIBLE);
		wv.invalidate();
		ad.show();
		// The dialog's buttons exist only once it has been shown, so focus moves to Close after
		// show.
		ad.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();

		return true;
	}	
	
	
}

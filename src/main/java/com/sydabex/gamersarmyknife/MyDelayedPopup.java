/*
 * Shows an HTML popup once after a delay. The Handler queues the work on the constructing thread's
 * looper. The context is held weakly, so a destroyed context just skips the popup. close cancels a
 * pending run.
 */
package com.sydabex.gamersarmyknife;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class MyDelayedPopup
{
	public final static int REMINDER_PRO_SEC = 20; 
	
	// Number of times the popup was triggered
	public static int nTimes = 0; 

	// Weak reference to the context
	private WeakReference<Context> wr_context = null;

	// Handler for delayed popup
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			popup_pro_popup();
		}
	};

	private String mTitle;
	private String mText;

	// Constructor
	public MyDelayedPopup(Context aContext, String aTitle, String aText, int aDelaySec)
	{
		MyLog.log("MyDelayedPopup.constructor");
		wr_context = new WeakReference<Context>(aContext);
		mTitle = aTitle;
		mText = aText;
		// The delay is converted to milliseconds; 20 becomes 20000.
		mHandler.postDelayed(mRunnable, aDelaySec*1000);
	}

	public void close()
	{
		MyLog.log("MyDelayedPopup.close");
		mHandler.removeCallbacks(mRunnable);
	}

	public void popup_pro_popup()
	{
		MyLog.log("MyDelayedPopup.popup_pro_popup");

		if (wr_context==null)
		{
			MyLog.log("MyDelayedPopup.popup_pro_popup ERROR wr_context=null");
			return;
		}

		Context tmpContext = wr_context.get();
		
		if (tmpContext==null)
		{
			MyLog.log("MyDelayedPopup.popup_pro_popup ERROR tmpContext=null");
			return;
		}

		// nTimes is static, so only the first firing across all instances shows the popup.
		nTimes++;
		if (nTimes>1)
		{
			MyLog.log("MyDelayedPopup.popup_pro_popup ERROR nTimes="+nTimes);
			return;
		}

		Utils.popup_html(tmpContext, mTitle, mText);
	}
}

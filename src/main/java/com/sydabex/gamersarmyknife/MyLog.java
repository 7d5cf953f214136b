package com.sydabex.gamersarmyknife;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Writes to Android's log under one tag, and shows short toasts.
 */
public class MyLog {

	private static final String TAG = "GamersArmyKnife";

	public static void log(String aText) {
		Log.d(TAG, aText);
	}

	public static void toast(Context aContext, String aText) {
		Toast.makeText(aContext, aText, Toast.LENGTH_SHORT).show();
	}
}

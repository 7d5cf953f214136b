package com.sydabex.gamersarmyknife;

import android.app.Application;
import android.content.res.Configuration;

/**
 * The application. This is the free build: isPro stays false and isFree true. isTV is read from
 * the device's UI mode when the application starts.
 */
public class App extends Application {

	public static boolean isTV = false;
	public static boolean isPro = false;
	public static boolean isFree = true;

	@Override
	public void onCreate() {
		super.onCreate();
		isTV = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
				== Configuration.UI_MODE_TYPE_TELEVISION;
		MyLog.log("App.onCreate isTV=" + isTV);
	}
}

package com.sydabex.gamersarmyknife;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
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
		UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
		isTV = (uiModeManager != null)
				&& (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
		MyLog.log("App.onCreate isTV=" + isTV);
	}
}

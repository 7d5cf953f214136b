package com.sydabex.gamersarmyknife;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plain screen that shows the about text; opened from each screen's About menu item.
 */
public class ActivityAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(App.isTV ? R.style.AppThemeTV : R.style.AppTheme);
		super.onCreate(savedInstanceState);
		MyLog.log("ActivityAbout.onCreate");
		setContentView(R.layout.activity_about);
	}
}

/*
 * The single activity that hosts a ProxyScreen. onCreate picks a DialogActivity when the TYPE
 * extra is "DIALOG" and a MobwinActivity otherwise, then gives it the extras, this activity, a
 * main-thread handler and the type. Every later lifecycle, configuration and key callback is then
 * forwarded to that screen. Messages with what MSG_SMS or MSG_DIAL carry an Intent, which the
 * handler starts from this activity.
 */
package com.tencent.mobwin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

/**
 * SDK唯一的Activity: 按TYPE托管落地页浏览器(MobwinActivity)或取消下载提示框(DialogActivity)
 */
public class ProxyActivity extends Activity {
	/**
	 * This field is set in onCreate and read by every later callback; the tests also read it to
	 * reach the hosted screen.
	 */
	ProxyScreen screen;

	/**
	 * 启动界面发来的短信和拨号Intent
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other code are dropped; the handler uses the main looper, so the
			// start runs on the UI thread whichever thread posted the message.
			if (msg.what == MobwinActivity.MSG_SMS || msg.what == MobwinActivity.MSG_DIAL) {
				startActivity((Intent) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String type = getIntent().getStringExtra("TYPE");
		// The comparison is made on the constant, so a missing TYPE (null) also selects the
		// browser.
		screen = "DIALOG".equals(type) ? new DialogActivity() : new MobwinActivity();
		screen.setParams(getIntent().getExtras(), this, handler, type);
		screen.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		screen.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		screen.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		screen.onResume();
	}

	@Override
	protected void onPause() {
		// Teardown callbacks reach the screen before the framework's own, which reverses the order
		// used by the setup callbacks above, so the screen still sees a fully running activity.
		screen.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		screen.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		screen.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		screen.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		screen.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events go only to the screen and never to Activity's default handling; closing on
		// back is therefore up to the screen.
		return screen.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return screen.onKeyUp(keyCode, event);
	}
}

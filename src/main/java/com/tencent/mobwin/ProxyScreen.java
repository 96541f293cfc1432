/*
 * Contract between ProxyActivity and a hosted screen. setParams is called first, with the
 * launching extras, the activity, its main-thread handler and the TYPE extra, and the Activity
 * lifecycle, configuration and key callbacks are then forwarded one for one. The key methods'
 * return values go straight back to the framework.
 */
package com.tencent.mobwin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

/**
 * ProxyActivity托管的界面: 接收参数和activity的生命周期
 */
interface ProxyScreen {
	void setParams(Bundle params, Activity activity, Handler handler, String effectiveType);

	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onSaveInstanceState(Bundle outState);

	void onConfigurationChanged(Configuration newConfig);

	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onKeyUp(int keyCode, KeyEvent event);
}

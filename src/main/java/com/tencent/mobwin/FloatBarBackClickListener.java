/*
 * Float bar back button: it replays a back-key release through the browser's onKeyUp, so it takes
 * the same path as a device back key release.
 */
package com.tencent.mobwin;

import android.view.KeyEvent;
import android.view.View;

/**
 * 浮条回退: 同返回键
 */
class FloatBarBackClickListener implements View.OnClickListener {
	private final MobwinActivity browser;

	FloatBarBackClickListener(MobwinActivity browser) {
		this.browser = browser;
	}

	public void onClick(View v) {
		browser.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}

/*
 * Swaps the toolbar for the float bar on the first drag over the web view: a move seen in toolbar
 * mode sets float bar mode and rebuilds the layout.
 */
package com.tencent.mobwin;

import android.view.MotionEvent;
import android.view.View;

/**
 * 拖动网页时把工具栏换成浮条
 */
class TouchListener implements View.OnTouchListener {
	private final MobwinActivity browser;

	TouchListener(MobwinActivity browser) {
		this.browser = browser;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE && browser.mode == MobwinActivity.MODE_TOOLBAR) {
			browser.mode = MobwinActivity.MODE_FLOATBAR;
			browser.switchMode();
		}
		// Returning false leaves every touch to the web view, so the page still scrolls while the
		// bar is swapped.
		return false;
	}
}

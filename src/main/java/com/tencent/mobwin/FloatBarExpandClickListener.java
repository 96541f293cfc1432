/*
 * Float bar expand button: it sets the browser's mode back to toolbar and then asks the browser to
 * rebuild its layout for that mode.
 */
package com.tencent.mobwin;

import android.view.View;

/**
 * 浮条展开: 回到工具栏
 */
class FloatBarExpandClickListener implements View.OnClickListener {
	private final MobwinActivity browser;

	FloatBarExpandClickListener(MobwinActivity browser) {
		this.browser = browser;
	}

	public void onClick(View v) {
		browser.mode = MobwinActivity.MODE_TOOLBAR;
		browser.switchMode();
	}
}

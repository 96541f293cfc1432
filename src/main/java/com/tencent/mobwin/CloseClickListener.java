/*
 * Toolbar close button: it finishes the activity that hosts the browser, which ends the landing
 * page.
 */
package com.tencent.mobwin;

import android.view.View;

/**
 * 工具栏关闭
 */
class CloseClickListener implements View.OnClickListener {
	private final MobwinActivity browser;

	CloseClickListener(MobwinActivity browser) {
		this.browser = browser;
	}

	public void onClick(View v) {
		browser.activity.finish();
	}
}

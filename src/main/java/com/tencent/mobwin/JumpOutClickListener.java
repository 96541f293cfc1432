/*
 * Toolbar jump-out button: it passes the browser's currentUrl and the hosting activity to
 * openInBrowser, so the current page can open outside the SDK.
 */
package com.tencent.mobwin;

import android.view.View;

/**
 * 工具栏跳出: 在浏览器中打开当前页
 */
class JumpOutClickListener implements View.OnClickListener {
	private final MobwinActivity browser;

	JumpOutClickListener(MobwinActivity browser) {
		this.browser = browser;
	}

	public void onClick(View v) {
		MobwinActivity.openInBrowser(browser.currentUrl, browser.activity);
	}
}

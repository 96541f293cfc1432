/*
 * Toolbar forward button: it moves the browser's web view one entry forward in its history, and
 * does nothing at the newest entry.
 */
package com.tencent.mobwin;

import android.view.View;

/**
 * 工具栏前进: 网页历史前进
 */
class ForwardClickListener implements View.OnClickListener {
	private final MobwinActivity browser;

	ForwardClickListener(MobwinActivity browser) {
		this.browser = browser;
	}

	public void onClick(View v) {
		if (browser.webView.canGoForward()) {
			browser.webView.goForward();
		}
	}
}

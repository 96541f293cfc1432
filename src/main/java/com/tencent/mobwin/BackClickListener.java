/*
 * Toolbar back button handler: it steps the browser's web view one entry back in its history, and
 * does nothing when there is no earlier entry.
 */
package com.tencent.mobwin;

import android.view.View;

/**
 * 工具栏回退: 网页历史后退
 */
class BackClickListener implements View.OnClickListener {
	private final MobwinActivity browser;

	BackClickListener(MobwinActivity browser) {
		this.browser = browser;
	}

	public void onClick(View v) {
		if (browser.webView.canGoBack()) {
			browser.webView.goBack();
		}
	}
}

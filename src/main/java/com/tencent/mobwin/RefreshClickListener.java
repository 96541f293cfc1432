/*
 * Toolbar refresh button: it reloads whatever page the browser's web view currently shows.
 */
package com.tencent.mobwin;

import android.view.View;

/**
 * 工具栏刷新
 */
class RefreshClickListener implements View.OnClickListener {
	private final MobwinActivity browser;

	RefreshClickListener(MobwinActivity browser) {
		this.browser = browser;
	}

	public void onClick(View v) {
		browser.webView.reload();
	}
}

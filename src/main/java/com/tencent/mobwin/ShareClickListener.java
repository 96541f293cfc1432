/*
 * Toolbar share button: it sends the browser's currentUrl, the last page PageLoadClient saw start,
 * as plain text through a system chooser started from the hosting activity.
 */
package com.tencent.mobwin;

import android.content.Intent;
import android.view.View;

/**
 * 工具栏分享: 分享当前页的地址
 */
class ShareClickListener implements View.OnClickListener {
	private final MobwinActivity browser;

	ShareClickListener(MobwinActivity browser) {
		this.browser = browser;
	}

	public void onClick(View v) {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, browser.currentUrl);
		browser.activity.startActivity(Intent.createChooser(share, "分享"));
	}
}

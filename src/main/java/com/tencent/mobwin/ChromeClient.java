/*
 * Mirrors the web view's load progress into the browser's progress bar, and hides the bar once
 * loading completes.
 */
package com.tencent.mobwin;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 加载进度条
 */
class ChromeClient extends WebChromeClient {
	private final MobwinActivity browser;

	ChromeClient(MobwinActivity browser) {
		this.browser = browser;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		browser.progressBar.setProgress(newProgress);
		// Any value below 100 keeps the bar shown: 40 shows it filled to 40, while 100 sets GONE,
		// so the bar also gives up its space.
		browser.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}
}

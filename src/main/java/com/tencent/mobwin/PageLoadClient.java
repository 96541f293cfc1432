/*
 * Routes every link the landing page follows: sms links go to the browser's sendSms, tel and wtai
 * links go to dial, and anything else loads in the same web view. It also records each starting
 * page as currentUrl and updates the back and forward buttons after every load.
 */
package com.tencent.mobwin;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mobwin.utils.MiscUtils;

/**
 * 落地页的链接和加载状态
 */
class PageLoadClient extends WebViewClient {
	private final MobwinActivity browser;

	PageLoadClient(MobwinActivity browser) {
		this.browser = browser;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (MiscUtils.isSmsUri(url)) {
			browser.sendSms(url);
		} else if (MiscUtils.isTelUri(url) || MiscUtils.isWtaiUri(url)) {
			browser.dial(url);
		} else {
			view.loadUrl(url);
		}
		// Returning true in every branch stops the web view from loading the link by itself; plain
		// links are loaded explicitly above instead.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		browser.currentUrl = url;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		browser.backButton.setEnabled(view.canGoBack());
		browser.forwardButton.setEnabled(view.canGoForward());
	}
}

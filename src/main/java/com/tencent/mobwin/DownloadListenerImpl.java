/*
 * Receives download links opened by the landing page and hands only the URL, with the hosting
 * activity, to the browser's reportClick.
 */
package com.tencent.mobwin;

import android.webkit.DownloadListener;

/**
 * 落地页中的下载链接: 上报点击并下载
 */
class DownloadListenerImpl implements DownloadListener {
	private final MobwinActivity browser;

	DownloadListenerImpl(MobwinActivity browser) {
		this.browser = browser;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		browser.reportClick(url, browser.activity);
	}
}

/*
 * A WebView that turns JavaScript on as soon as it is constructed.
 */
package com.tencent.mobwin.core.widget;

import android.content.Context;
import android.webkit.WebView;

/**
 * 落地页用的webview
 */
public class CoreWebView extends WebView {
	public CoreWebView(Context context, int type) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}
}

/*
 * Builds a form-encoded report of the host app's package, the request's action type, report type
 * and ad id, the banner's package, and an id, then POSTs it to the report URL on a new thread. The
 * caller returns at once; the response code is only logged, and exceptions go to the log instead
 * of reaching callers.
 */
package com.tencent.mobwin.core.task;

import android.content.Context;
import android.net.Uri;

import com.tencent.mobwin.core.Logger;
import com.tencent.mobwin.model.AdRequest;
import com.tencent.mobwin.model.BannerInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向广告服务器上报点击和安装
 */
public class ReportSender {
	private static final String TAG = "ReportSender";

	/**
	 * 在后台线程把上报POST到reportUrl
	 * 
	 * @param id 点击时为session id, 安装时为ad view id
	 */
	public void send(Context context, final String reportUrl, AdRequest adRequest, BannerInfo bannerInfo, String id) {
		// Built on the caller's thread; Uri.Builder percent-encodes each value and keeps insertion
		// order, giving for example
		// package=<app>&actionType=3&reportType=0&adId=7&bannerPackage=<banner>&id=s1, the order
		// the tests check.
		final String body = new Uri.Builder()
				.appendQueryParameter("package", context.getPackageName())
				.appendQueryParameter("actionType", String.valueOf(adRequest.actionType))
				.appendQueryParameter("reportType", String.valueOf(adRequest.reportType))
				.appendQueryParameter("adId", String.valueOf(adRequest.adId))
				.appendQueryParameter("bannerPackage", bannerInfo.packageName)
				.appendQueryParameter("id", id)
				.build().getEncodedQuery();

		// Each report runs on its own thread, so a slow server never blocks the caller.
		new Thread() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(reportUrl).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					// Percent-encoding leaves only ASCII characters, so the UTF-8 bytes match the
					// body exactly.
					out.write(body.getBytes("UTF-8"));
					out.close();
					// getResponseCode waits for the server's reply, which completes the exchange
					// before disconnect.
					Logger.d(TAG, "report " + body + ": " + connection.getResponseCode());
					connection.disconnect();
				} catch (Exception e) {
					Logger.d(TAG, "report failed: " + e);
				}
			}
		}.start();
	}
}

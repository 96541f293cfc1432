/*
 * Serializable so it can travel as an intent extra, as the download test does under BANNERINFO;
 * ReportSender and DownloadManager2 read both fields.
 */
package com.tencent.mobwin.model;

import java.io.Serializable;

/**
 * 广告推广的应用
 */
public class BannerInfo implements Serializable {
	public String packageName; // 应用包名
	public String appName; // 应用名称
}

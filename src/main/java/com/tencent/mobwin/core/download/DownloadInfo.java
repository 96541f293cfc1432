/*
 * Immutable record of one download: the ad request and banner it came from, the id passed in as
 * adViewId, and its notification id. DownloadManager2 creates it with the session id in the
 * adViewId slot and stores it by package name, so it can be found again through getDownloadInfo.
 */
package com.tencent.mobwin.core.download;

import com.tencent.mobwin.model.AdRequest;
import com.tencent.mobwin.model.BannerInfo;

/**
 * 一次下载的广告信息, 安装完成时上报用
 */
public class DownloadInfo {
	private final AdRequest adRequest;
	private final BannerInfo bannerInfo;
	private final String adViewId;
	/**
	 * Taken from DownloadManager2's counter; it also serves as the PendingIntent request code for
	 * that download.
	 */
	private final int notificationId;

	public DownloadInfo(AdRequest adRequest, BannerInfo bannerInfo, String adViewId, int notificationId) {
		this.adRequest = adRequest;
		this.bannerInfo = bannerInfo;
		this.adViewId = adViewId;
		this.notificationId = notificationId;
	}

	public AdRequest getAdRequest() {
		return adRequest;
	}

	public BannerInfo getBannerInfo() {
		return bannerInfo;
	}

	public String getAdViewId() {
		return adViewId;
	}

	public int getNotificationId() {
		return notificationId;
	}
}

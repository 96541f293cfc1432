/*
 * Reports an install-complete event for one tracked package and clears that package's download
 * notification. The package name is set through setPackageName after construction, and broadcasts
 * are ignored until it is non-empty. On a package-added broadcast that matches the name, the
 * receiver looks up the stored DownloadInfo from DownloadManager2. It then sets the request's
 * report type and sends it to AdManager's report URL through the ReportSender given at
 * construction.
 */
package com.tencent.mobwin.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mobwin.core.AdManager;
import com.tencent.mobwin.core.DownloadManager2;
import com.tencent.mobwin.core.Logger;
import com.tencent.mobwin.core.download.DownloadInfo;
import com.tencent.mobwin.core.task.ReportSender;
import com.tencent.mobwin.model.AdRequest;
import com.tencent.mobwin.model.BannerInfo;

/**
 * 应用安装完成广播接收器
 */
public class ApkInstallReceiver extends BroadcastReceiver {
    /**
     * Compared with the scheme-specific part of the broadcast's data URI, which for package
     * broadcasts is the bare package name.
     */
    private String packageName = "";
    /**
     * May be null; the report is then skipped, but the notification is still cancelled.
     */
    private ReportSender reportSender = null;

    public ApkInstallReceiver(ReportSender $reportSender) {
        reportSender = $reportSender;
    }

    public void setPackageName(String $packageName) {
        this.packageName = $packageName;
    }

    @Override
    public void onReceive(Context $context, Intent $intent) {
        Logger.d("ApkInstallReceiver", "Action: " + $intent.getAction());
        if (packageName != null && !"".equals(packageName)) {
            try {
                if (Intent.ACTION_PACKAGE_ADDED.equals($intent.getAction())
                        && packageName.equals($intent.getData().getSchemeSpecificPart())) {
                    // With no DownloadInfo for this package, nothing is reported or cancelled.
                    DownloadInfo info = DownloadManager2.getInstance().getDownloadInfo(packageName);
                    if (info != null) {
                        AdRequest adRequest = info.getAdRequest();
                        BannerInfo bannerInfo = info.getBannerInfo();
                        String adViewId = info.getAdViewId();
                        // 上报类型: 安装完成
                        adRequest.reportType = 1001;
                        if (reportSender != null) {
                            reportSender.send($context, AdManager.getReportUrl(), adRequest, bannerInfo, adViewId);
                        }
                        NotificationManager notificationManager = (NotificationManager) $context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Uses the notification id stored with the download, so the matching
                        // notification goes away once the app is installed.
                        notificationManager.cancel(info.getNotificationId());
                    }
                }
            } catch (Exception e) {
                // Any failure, such as an intent with no data URI, is only printed and the
                // broadcast is dropped.
                e.printStackTrace();
            }
        }
    }
}

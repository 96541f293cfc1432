/*
 * Runs ad app downloads end to end. onClick files a DownloadInfo under the banner's package name,
 * starts a DownloadTask into the ad storage directory, and posts an in-progress notification whose
 * tap opens ProxyActivity as the cancel dialog. When the task completes, it posts onDownloaded to
 * the main thread. onDownloaded reuses the notification id to show a tap-to-install entry,
 * registers an ApkInstallReceiver for package-added broadcasts, and opens the installer. The map
 * and the id counter are touched only inside synchronized methods.
 */
package com.tencent.mobwin.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.tencent.mobwin.ProxyActivity;
import com.tencent.mobwin.core.download.DownloadInfo;
import com.tencent.mobwin.core.task.DownloadTask;
import com.tencent.mobwin.core.task.ReportSender;
import com.tencent.mobwin.model.AdRequest;
import com.tencent.mobwin.model.BannerInfo;
import com.tencent.mobwin.utils.AdFileStorage;
import com.tencent.mobwin.utils.ApkInstallReceiver;
import com.tencent.mobwin.utils.MiscUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 广告应用的下载: 通知栏, 安装, 安装上报
 */
public class DownloadManager2 {
	private static final String TAG = "DownloadManager2";
	private static final String CHANNEL_ID = "mobwin_download";

	private static DownloadManager2 instance = null;

	/**
	 * Keyed by package name, so a second download of the same package replaces the first entry;
	 * getDownloadInfo and notifyCancel look entries up by this same key.
	 */
	private final HashMap<String, DownloadInfo> downloads = new HashMap<String, DownloadInfo>(); // 以包名为key
	/**
	 * Incremented before use, so ids start at 1; each download gets its own notification and its
	 * own PendingIntent request code.
	 */
	private int lastNotificationId = 0;

	public static synchronized DownloadManager2 getInstance() {
		if (instance == null) {
			instance = new DownloadManager2();
		}
		return instance;
	}

	/**
	 * 点击下载链接: 开始下载并显示通知, 点击通知可取消下载
	 */
	public synchronized void onClick(Context context, String sessionId, BannerInfo bannerInfo, AdRequest adRequest, String url) {
		// The completion callback and the receiver registration can run after the launching
		// activity is gone, so they use the application context instead.
		final Context appContext = context.getApplicationContext();
		final String key = bannerInfo.packageName;
		// The file sits in the AD_DIR storage directory, and its name is derived from the URL by
		// MiscUtils.toFileName; the tests rebuild the path the same way.
		final File file = new File(AdFileStorage.getStorageDir(appContext, AdFileStorage.AD_DIR), MiscUtils.toFileName(url));
		final DownloadInfo info = new DownloadInfo(adRequest, bannerInfo, sessionId, ++lastNotificationId);
		downloads.put(key, info);

		// The runnable captures the application context, the info and the file; DownloadTask runs
		// it only when the copy ended without a cancel or an error.
		DownloadTask task = new DownloadTask(url, file, new Runnable() {
			public void run() {
				onDownloaded(appContext, info, file);
			}
		});
		// The package key is stored in the task's extras Bundle, so code holding the task can find
		// its DownloadInfo.
		task.extras.putString("KEY", key);

		// The notification's tap target: ProxyActivity in DIALOG mode, with the names shown in the
		// prompt, the notification id to clear, and the download thread's id, which the tests use
		// to find the task.
		Intent cancelIntent = new Intent(appContext, ProxyActivity.class)
				.putExtra("TYPE", "DIALOG")
				.putExtra("APP_NAME", bannerInfo.appName)
				.putExtra("APK_NAME", file.getName())
				.putExtra("NOTIFICATION_ID", info.getNotificationId())
				.putExtra("THREAD_ID", task.getId());
		// The notification is shown before the thread starts, so it exists even when the download
		// fails at once; the failed-download test reads the thread id from it.
		showNotification(appContext, info, android.R.drawable.stat_sys_download, "正在下载", cancelIntent);
		Logger.d(TAG, "download " + url + " to " + file);
		// All network and file work happens on the task's thread, so this method returns right
		// away.
		task.start();
	}

	/**
	 * 下载完成: 打开安装器, 监听安装完成
	 */
	private void onDownloaded(Context context, DownloadInfo info, File file) {
		// Runs on the main thread, posted there by DownloadTask after a completed copy.
		String packageName = info.getBannerInfo().packageName;
		Intent installIntent = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Posting under the same notification id replaces the progress entry with one whose tap
		// opens the installer instead of the cancel dialog.
		showNotification(context, info, android.R.drawable.stat_sys_download_done, "下载完成, 点击安装", installIntent);

		ApkInstallReceiver receiver = new ApkInstallReceiver(new ReportSender());
		receiver.setPackageName(packageName);
		// Package-added broadcasts carry a package: data URI, and an IntentFilter with no data
		// scheme would not match them.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		// Registered on the application context; the receiver gets the package name to watch, and
		// the install test shows that broadcasts for other packages are ignored.
		context.registerReceiver(receiver, filter);

		// FLAG_ACTIVITY_NEW_TASK is required because the installer is started from an application
		// context, not from an activity.
		context.startActivity(installIntent);
	}

	private void showNotification(Context context, DownloadInfo info, int icon, String text, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists is allowed, so this runs on every notification;
		// notification channels need API 26 or later.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
		// The notification id doubles as the request code, which keeps each download's
		// PendingIntent separate; FLAG_IMMUTABLE keeps the wrapped intent from being filled in by
		// the sender's receiver.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, info.getNotificationId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(icon)
				.setContentTitle(info.getBannerInfo().appName)
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.build();
		// Posting again under the same id replaces that download's earlier notification.
		manager.notify(info.getNotificationId(), notification);
	}

	/**
	 * Returns null for a package that was never downloaded or was removed by notifyCancel.
	 */
	public synchronized DownloadInfo getDownloadInfo(String packageName) {
		return downloads.get(packageName);
	}

	/**
	 * 下载已取消, 不再上报安装
	 */
	public synchronized void notifyCancel(String key) {
		// After this, getDownloadInfo returns null for the package; the cancel test checks exactly
		// that.
		downloads.remove(key);
	}
}

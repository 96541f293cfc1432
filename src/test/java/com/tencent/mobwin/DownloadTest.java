/*
 * Robolectric tests of the download path against a loopback HttpServer. The server has a report
 * endpoint that queues each POST body, a three-byte APK, and a slow APK that trickles bytes until
 * released. The report URL is published through the AdManager system property, and setUp opens a
 * MobwinActivity with a BannerInfo extra, whose download listener starts each flow. Real network
 * and file work happens on background threads, so the tests wait with queue polls, thread joins
 * and repeated main-looper idles instead of assuming any order.
 */
package com.tencent.mobwin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mobwin.core.AdManager;
import com.tencent.mobwin.core.DownloadManager2;
import com.tencent.mobwin.model.BannerInfo;
import com.tencent.mobwin.utils.AdFileStorage;
import com.tencent.mobwin.utils.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 6 to 8: a download from the landing page, its cancel dialog and the install report,
 * against a local HTTP server standing for the ad server and the download host.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private static final String PACKAGE = "com.example.game";

	/**
	 * Report bodies arrive on server threads, so a blocking queue hands them to the test thread
	 * with timeouts.
	 */
	private final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
	/**
	 * Counted down in tearDown, so the slow handler stops writing and the server can stop.
	 */
	private final CountDownLatch slowRelease = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private Application app;
	private NotificationManager notifications;
	private MobwinActivity browser;

	@Before
	public void setUp() throws IOException {
		// Port 0 picks a free port, which is read back below to build base.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/report", exchange -> {
			reports.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			// A length of -1 sends an empty response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.createContext("/game.apk", exchange -> {
			// The content length of 3 matches the three bytes written.
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("APK".getBytes(UTF_8));
			exchange.close();
		});
		server.createContext("/slow.apk", exchange -> { // a byte each 50 ms, for 10 s at most
			// A length of 0 selects chunked transfer, so bytes can go out before the total is
			// known.
			exchange.sendResponseHeaders(200, 0);
			try {
				// await returning true once released ends the loop early.
				for (int i = 0; i < 200 && !slowRelease.await(50, MILLISECONDS); i++) {
					exchange.getResponseBody().write('A');
					exchange.getResponseBody().flush();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.close();
		});
		// A pooled executor lets the slow handler run without blocking report requests to the same
		// server.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		// getReportUrl reads this property on each call, so every report made while it is set goes
		// to this server.
		System.setProperty(AdManager.REPORT_URL_PROPERTY, base + "/report");

		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		BannerInfo banner = new BannerInfo();
		banner.packageName = PACKAGE;
		banner.appName = "Game";
		Intent intent = new Intent(app, ProxyActivity.class).putExtra("URL", base + "/landing")
				.putExtra("ADID", "7").putExtra("SID", "s1").putExtra("BANNERINFO", banner);
		browser = (MobwinActivity) Robolectric.buildActivity(ProxyActivity.class, intent).setup().get().screen;
	}

	@After
	public void tearDown() {
		slowRelease.countDown();
		server.stop(0);
		// Cleared so that no later test posts to a stopped server.
		System.clearProperty(AdManager.REPORT_URL_PROPERTY);
	}

	private void clickDownload(String url) {
		// Calls the listener the browser installed, just as the web view would on a download link;
		// only the URL is used.
		shadowOf(browser.webView).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 3);
	}

	/** The activity the finished download starts, or null within 10 s. */
	private Intent awaitStarted() throws InterruptedException {
		// Up to 200 tries, 50 ms apart; each idle runs pending main-thread posts, such as the
		// DownloadTask completion that starts the installer.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private Intent notificationIntent() {
		// Each test expects exactly one notification; the shadow PendingIntent gives back the
		// Intent it wraps.
		assertEquals(1, shadowOf(notifications).size());
		return shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
	}

	/**
	 * Finds a live thread by id, since the notification's THREAD_ID extra is the download task's
	 * thread id; it returns null once that thread has ended.
	 */
	private static Thread thread(long id) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getId() == id) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void downloadLinkReportsTheClickAndOpensTheInstaller() throws Exception {
		String url = base + "/game.apk";
		clickDownload(url);
		// The click report arrives from another thread; the checks fix the field order and values:
		// action type 3 and report type 0 for a click, then ad id 7 and session s1 from the intent
		// extras.
		String click = reports.poll(10, SECONDS);
		assertTrue(click, click.startsWith("package=" + app.getPackageName() + "&actionType=3&reportType=0&adId=7&"));
		assertTrue(click, click.endsWith("&bannerPackage=" + PACKAGE + "&id=s1"));

		// onDownloaded starts the installer only after the copy is complete, so the file content
		// can be checked right away.
		Intent installer = awaitStarted();
		File file = new File(AdFileStorage.getStorageDir(app, AdFileStorage.AD_DIR), MiscUtils.toFileName(url));
		assertEquals("APK", new String(Files.readAllBytes(file.toPath()), UTF_8));
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(file), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// After completion, the notification's tap opens the same package URI that the started
		// installer received.
		assertEquals(installer.getData(), notificationIntent().getData());
	}

	@Test
	public void failedDownloadLeavesNoFileAndNoInstaller() throws Exception {
		String url = base + "/missing.apk";
		clickDownload(url);
		// The thread may already have ended by the time it is looked up, hence the null check
		// before joining.
		Thread task = thread(notificationIntent().getLongExtra("THREAD_ID", 0));
		if (task != null) {
			task.join(10000);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The server answers 404 for this path, so the task deletes its file and skips completion:
		// no installer starts and no file remains.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(new File(AdFileStorage.getStorageDir(app, AdFileStorage.AD_DIR), MiscUtils.toFileName(url)).exists());
	}

	@Test
	public void installOfTheDownloadedPackageIsReportedOnce() throws Exception {
		clickDownload(base + "/game.apk");
		assertNotNull(awaitStarted());
		assertNotNull(reports.poll(10, SECONDS)); // the click

		// A package-added broadcast for a different package is ignored, so the download
		// notification stays.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(notifications).size());

		// The matching package triggers the install report, with report type 1001 and the original
		// session id, and the notification is cleared.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE)));
		shadowOf(Looper.getMainLooper()).idle();
		String install = reports.poll(10, SECONDS);
		assertTrue(install, install.contains("&actionType=3&reportType=1001&adId=7&"));
		assertTrue(install, install.endsWith("&id=s1"));
		assertEquals(0, shadowOf(notifications).size());
		// No second report arrives within 300 ms, which shows the install is reported only once.
		assertNull(reports.poll(300, MILLISECONDS));
	}

	@Test
	public void cancelDialogStopsTheDownload() throws Exception {
		String url = base + "/slow.apk";
		clickDownload(url);
		// The progress notification's intent is the cancel dialog, and its thread id finds the
		// slow download that is still running.
		Intent dialogIntent = notificationIntent();
		assertEquals("DIALOG", dialogIntent.getStringExtra("TYPE"));
		Thread task = thread(dialogIntent.getLongExtra("THREAD_ID", 0));
		assertTrue(task.isAlive());

		// After recreation, and after a restore from saved state whose intent carries only TYPE,
		// the dialog still shows the same title built from the app name.
		ActivityController<ProxyActivity> controller = Robolectric.buildActivity(ProxyActivity.class, dialogIntent).setup();
		controller.recreate();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否取消下载 Game?", shadowOf(dialog).getTitle());
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		Robolectric.buildActivity(ProxyActivity.class, new Intent(app, ProxyActivity.class).putExtra("TYPE", "DIALOG")).setup(state);
		assertEquals("是否取消下载 Game?", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		// Pressing no finishes the activity, but the download thread keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		assertTrue(task.isAlive());

		// A fresh dialog, where yes cancels the task: the task ends well within the slow server's
		// 10 s, its DownloadInfo is dropped, the notification is cleared, the partial file is
		// deleted, and no installer starts.
		controller = Robolectric.buildActivity(ProxyActivity.class, dialogIntent).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		task.join(5000); // the server goes on for 10 s
		assertFalse(task.isAlive());
		assertNull(DownloadManager2.getInstance().getDownloadInfo(PACKAGE));
		assertEquals(0, shadowOf(notifications).size());
		assertFalse(new File(AdFileStorage.getStorageDir(app, AdFileStorage.AD_DIR), MiscUtils.toFileName(url)).exists());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void cancelWithAThreadIdNoThreadHasOnlyClosesTheNotification() throws Exception {
		// With a thread id that matches no thread, yes still finishes the activity and clears the
		// notification, while the real task keeps running and its DownloadInfo stays registered.
		clickDownload(base + "/slow.apk");
		Intent dialogIntent = notificationIntent();
		Thread task = thread(dialogIntent.getLongExtra("THREAD_ID", 0));
		// Thread ids are positive, so -1 never matches a live thread.
		dialogIntent.putExtra("THREAD_ID", -1L);

		ActivityController<ProxyActivity> controller = Robolectric.buildActivity(ProxyActivity.class, dialogIntent).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(task.isAlive());
		assertNotNull(DownloadManager2.getInstance().getDownloadInfo(PACKAGE));
	}
}

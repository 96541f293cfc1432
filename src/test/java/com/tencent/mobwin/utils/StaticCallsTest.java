/*
 * Robolectric tests for the static helpers: the banner manager's init and destroy around the
 * shared AdManager, ad image storage, and MiscUtils parsing, hashing, sizing, network and shell
 * calls. Every test passes the shared Application as its Context. The sizing test fixes an hdpi
 * 320x480dp screen, and the network test swaps the active NetworkInfo through the
 * ConnectivityManager shadow.
 */
package com.tencent.mobwin.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;

import com.tencent.mobwin.MobwinBannerManager;
import com.tencent.mobwin.core.AdManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Jobs 10 to 12: MobwinBannerManager, AdFileStorage and MiscUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticCallsTest {
	/**
	 * Used as the Context for file storage, density and connectivity calls.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void initLogsAndDestroyReleasesTheSharedAdManager() {
		MobwinBannerManager.init();
		// ShadowLog captures Log calls, and init's message is expected to be the first under this
		// tag.
		assertEquals("MobwinBannerManager init", ShadowLog.getLogsForTag("MobwinBannerManager").get(0).msg);
		AdManager first = AdManager.getInstance();
		// Reference equality shows getInstance hands back one shared object until it is released.
		assertTrue(first == AdManager.getInstance());
		MobwinBannerManager.destroy();
		// After destroy, getInstance builds a new AdManager instead of returning the released one.
		assertNotSame(first, AdManager.getInstance());
	}

	@Test
	public void adImagesAreSavedAndReadBack() {
		// A name with no saved file gives null rather than throwing.
		assertNull(AdFileStorage.readAdBitmap("missing", app));
		AdFileStorage.saveAdBitmap(app, "default".getBytes(UTF_8));
		AdFileStorage.saveAdBitmap("named", "named".getBytes(UTF_8), app);
		assertArrayEquals("default".getBytes(UTF_8), AdFileStorage.readAdBitmap(app));
		assertArrayEquals("named".getBytes(UTF_8), AdFileStorage.readAdBitmap("named", app));
		// Reading AD_FILE_NAME returns the bytes from the two-argument save, so that overload
		// stores under AD_FILE_NAME.
		assertArrayEquals("default".getBytes(UTF_8), AdFileStorage.readAdBitmap(AdFileStorage.AD_FILE_NAME, app));
	}

	@Test
	public void phoneLinksAreParsed() {
		// Scheme matching ignores case, and a bare "sms:" with no number is not treated as an SMS
		// link.
		assertTrue(MiscUtils.isSmsUri("SMS:10086"));
		assertFalse(MiscUtils.isSmsUri("sms:"));
		assertEquals("10086", MiscUtils.getSmsNumber("sms:10086"));
		assertNull(MiscUtils.getSmsNumber("http://a.com/"));
		assertEquals("10010", MiscUtils.getTelNumber("tel:10010"));
		// getTelNumber also accepts wtai links and keeps only the digits between ";" and "?".
		assertEquals("95555", MiscUtils.getTelNumber("wtai://wp/mc;95555?name=bank"));
		assertEquals("95555", MiscUtils.getWtaiNumber("WTAI://wp/mc;95555"));
		assertFalse(MiscUtils.isWtaiUri("wtai://wp/mc;"));
		assertNull(MiscUtils.getTelNumber("http://a.com/"));
		assertNull(MiscUtils.getTelNumber(""));
	}

	@Test
	public void md5AndHex() {
		assertEquals("900150983CD24FB0D6963F7D28E17F72", MiscUtils.md5("abc"));
		// Each byte becomes two uppercase digits, high nibble first; 0xa0 and 0x80 give "A0" and
		// "80" with no sign extension.
		assertEquals("0FA07F80", MiscUtils.bytesToHex(new byte[] { 0x0f, (byte) 0xa0, 0x7f, (byte) 0x80 }));
	}

	@Test
	public void numbersParseWithDefaults() {
		assertEquals(12, MiscUtils.parseIntOrDefault("12", 5));
		// Blank and non-numeric text both fall back to the default.
		assertEquals(5, MiscUtils.parseIntOrDefault(" ", 5));
		assertEquals(5, MiscUtils.parseIntOrDefault("1x", 5));
		assertEquals(3, MiscUtils.parseIntQuietly(null, 3));
		assertEquals(-4, MiscUtils.parseIntQuietly("-4", 3));
		// 70000 is above the short maximum of 32767, so the default 1 is returned.
		assertEquals(1, MiscUtils.parseShortOrDefault("70000", (short) 1));
		assertEquals(300, MiscUtils.parseShortOrDefault("300", (short) 1));
		assertEquals(9L, MiscUtils.parseLongOrDefault(null, 9L));
		// 8000000000 is beyond int range but fits in a long.
		assertEquals(8000000000L, MiscUtils.parseLongOrDefault("8000000000", 9L));
	}

	@Test
	public void fileNamesFromUrlsAndStripping() {
		// The host is dropped and the path and query are kept, each "/", ".", "?" and "=" becoming
		// "_": "/dl/game.apk?v=2" gives "_dl_game_apk_v_2".
		assertEquals("_dl_game_apk_v_2", MiscUtils.toFileName("http://h.com/dl/game.apk?v=2"));
		assertEquals("_dl_game_apk", MiscUtils.toFileName("http://h.com/dl/game.apk"));
		assertEquals("/dl/game.apk", MiscUtils.getUriPath("http://h.com/dl/game.apk?v=2"));
		// Brackets and punctuation, full-width ones included, are removed and the ends trimmed;
		// CJK letters, ASCII letters, digits and the inner space stay.
		assertEquals("游戏abc 1", MiscUtils.stripSpecialChars(" 【游戏】abc!@# 1（） "));
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp-hdpi")
	public void sizesFollowTheDensity() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// 10dp * 1.5 = 15px; pxToDp reverses this, giving 10.
		assertEquals(15, MiscUtils.dpToPx(10, app));
		assertEquals(10, MiscUtils.pxToDp(15, app));
		// Types 1 and 4 take the full 480px width, while type 2 gives 0 for both width and height.
		assertEquals(480, MiscUtils.getAdWidth(app, 1));
		assertEquals(480, MiscUtils.getAdWidth(app, 4));
		assertEquals(0, MiscUtils.getAdWidth(app, 2));
		// 75px is 50dp at 1.5, and type 4's 37 is half of 75, rounded down.
		assertEquals(75, MiscUtils.getAdHeight(app, 1));
		assertEquals(37, MiscUtils.getAdHeight(app, 4));
		assertEquals(0, MiscUtils.getAdHeight(app, 2));
		assertEquals(480, MiscUtils.getScreenWidth(activity));
		assertEquals(720, MiscUtils.getScreenHeight(activity));
		// The Application gives width 0 and 160 dpi where the Activity gives 480 and 240, so real
		// screen metrics need an Activity.
		assertEquals(0, MiscUtils.getScreenWidth(app));
		assertEquals(240, MiscUtils.getDensityDpi(activity));
		assertEquals(160, MiscUtils.getDensityDpi(app));
	}

	@Test
	public void networkStateFollowsTheActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi counts as connected but not as a mobile network.
		assertTrue(MiscUtils.isWifiConnected(app));
		assertFalse(MiscUtils.isMobileNetwork(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(MiscUtils.isWifiConnected(app));
		assertTrue(MiscUtils.isNetworkConnected(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		// A DISCONNECTED network and a null active network both count as not connected.
		assertFalse(MiscUtils.isNetworkConnected(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(MiscUtils.isNetworkConnected(app));
	}

	@Test
	public void toolTypeAndShellCommand() {
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		// getToolType reads pointer 0 of the event.
		assertEquals(event.getToolType(0), MiscUtils.getToolType(event));
		// Each command runs through the given shell, which evaluates "$((1+1))", and its output
		// lines come back in order; the host must provide sh.
		assertEquals(Arrays.asList("hi", "2"), MiscUtils.execShellCommand("sh", new String[] { "echo hi", "echo $((1+1))" }));
	}
}

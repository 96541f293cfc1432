/*
 * Robolectric tests that start ProxyActivity with URL, ADID and SID extras and no TYPE, so the
 * hosted screen is a MobwinActivity, and then drive it through its web view shadow. setUp reaches
 * the screen and its webView through package-visible fields. The shadow web view loads nothing, so
 * history is faked with pushEntryToHistory, and page events are fired by calling the WebViewClient
 * directly. Intents started through ProxyActivity's handler only appear after the main looper is
 * idled.
 */
package com.tencent.mobwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.tencent.mobwin.core.ResourceCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Jobs 1 to 5 and 9: the landing page browser, started through ProxyActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	private static final String URL = "https://ads.example.com/landing";
	private static final String PAGE2 = "https://ads.example.com/page2";

	private ActivityController<ProxyActivity> controller;
	private ProxyActivity activity;
	private MobwinActivity browser;
	private ShadowWebView web;

	@Before
	public void setUp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProxyActivity.class)
				.putExtra("URL", URL).putExtra("ADID", "7").putExtra("SID", "s1");
		controller = Robolectric.buildActivity(ProxyActivity.class, intent).setup();
		activity = controller.get();
		browser = (MobwinActivity) activity.screen;
		web = shadowOf(browser.webView);
	}

	/**
	 * The toolbar strip is whatever holds the back button; the child indexes used below follow its
	 * layout order: 2 is refresh, 3 is share and 4 is jump out.
	 */
	private ViewGroup toolbar() {
		return (ViewGroup) browser.backButton.getParent();
	}

	/**
	 * Idling the main looper first lets intents posted to ProxyActivity's handler be started
	 * before the check.
	 */
	private Intent nextStarted() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void landingPageOpensWithToolbarAndProgress() {
		assertEquals(URL, web.getLastLoadedUrl());
		assertEquals(URL, browser.currentUrl);
		// Five buttons sit in the strip; the strip's parent holds the close button and the strip,
		// and it shares a root with the web view's container.
		assertEquals(5, toolbar().getChildCount());
		ViewGroup toolbarLayout = (ViewGroup) toolbar().getParent();
		assertEquals(2, toolbarLayout.getChildCount()); // close and the strip
		assertSame(browser.webView.getParent().getParent(), toolbarLayout.getParent());

		// Progress is fed straight to the chrome client: 40 shows the bar at 40, and 100 hides it
		// with GONE.
		web.getWebChromeClient().onProgressChanged(browser.webView, 40);
		assertEquals(View.VISIBLE, browser.progressBar.getVisibility());
		assertEquals(40, browser.progressBar.getProgress());
		web.getWebChromeClient().onProgressChanged(browser.webView, 100);
		assertEquals(View.GONE, browser.progressBar.getVisibility());
	}

	@Test
	public void toolbarWalksHistoryAndOffersThePage() {
		WebViewClient client = web.getWebViewClient();
		// Two history entries leave the shadow at the second page, so canGoBack is true and
		// canGoForward is false.
		web.pushEntryToHistory(URL);
		web.pushEntryToHistory(PAGE2);
		// Calling onPageStarted and onPageFinished directly sets currentUrl and the button states
		// the way a real load would.
		client.onPageStarted(browser.webView, PAGE2, null);
		client.onPageFinished(browser.webView, PAGE2);
		assertEquals(PAGE2, browser.currentUrl);
		assertTrue(browser.backButton.isEnabled());
		assertFalse(browser.forwardButton.isEnabled());
		// ResourceCache returns the same Bitmap instance for a name, so assertSame proves the
		// disabled forward button shows the forward_disable image.
		Bitmap disabled = ResourceCache.getInstance().getBitmap("forward_disable");
		assertNotNull(disabled);
		assertSame(disabled, ((BitmapDrawable) browser.forwardButton.getDrawable().getCurrent()).getBitmap());

		browser.backButton.performClick();
		assertEquals(URL, browser.webView.getOriginalUrl());
		// Back at the first entry nothing lies behind and the second page lies ahead, so
		// onPageFinished flips both buttons.
		client.onPageFinished(browser.webView, URL);
		assertFalse(browser.backButton.isEnabled());
		assertTrue(browser.forwardButton.isEnabled());
		browser.backButton.performClick(); // at the start: nothing
		// The second click reaches no goBack call because canGoBack is false, so only one call is
		// counted.
		assertEquals(1, web.getGoBackInvocations());
		browser.forwardButton.performClick();
		assertEquals(PAGE2, browser.webView.getOriginalUrl());

		toolbar().getChildAt(2).performClick();
		assertEquals(1, web.getReloadInvocations());

		// Share is started through a chooser, so the ACTION_SEND intent has to be unwrapped from
		// EXTRA_INTENT.
		toolbar().getChildAt(3).performClick();
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(PAGE2, share.getStringExtra(Intent.EXTRA_TEXT));

		// Jump out also ends in a chooser, which wraps an ACTION_VIEW of the current page.
		toolbar().getChildAt(4).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(PAGE2, view.getDataString());

		((ViewGroup) toolbar().getParent()).getChildAt(0).performClick(); // close
		assertTrue(activity.isFinishing());
	}

	@Test
	public void movingThePageSwapsInTheFloatBar() {
		web.pushEntryToHistory(URL);
		web.pushEntryToHistory(PAGE2);
		ViewGroup root = (ViewGroup) browser.webView.getParent().getParent();
		View toolbarLayout = (View) toolbar().getParent();

		// The first move, made in toolbar mode, swaps in the float bar; the second finds float bar
		// mode already set and changes nothing, so the root still has exactly two children.
		browser.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
		browser.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 9, 9, 0));
		// The toolbar layout is detached rather than hidden, and the float bar takes its place as
		// the root's second child.
		assertNull(toolbarLayout.getParent());
		ViewGroup floatBar = (ViewGroup) root.getChildAt(1);
		assertEquals(2, root.getChildCount());

		floatBar.getChildAt(0).performClick(); // back
		// The float bar's back button goes through onKeyUp, which here steps the history back just
		// as the back key does.
		assertEquals(URL, browser.webView.getOriginalUrl());
		floatBar.getChildAt(1).performClick(); // expand
		assertNull(floatBar.getParent());
		// Expanding removes the float bar and reattaches the very same toolbar layout object.
		assertSame(root, toolbarLayout.getParent());
	}

	@Test
	public void backKeyGoesBackThenCloses() {
		web.pushEntryToHistory(URL);
		web.pushEntryToHistory(PAGE2);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The back key must be consumed on key down; the checks below follow each key release.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, up);
		// With history behind it, the first back release steps back and leaves the activity open;
		// a menu release changes nothing; at the first entry, the next back release finishes the
		// activity.
		assertEquals(URL, browser.webView.getOriginalUrl());
		assertFalse(activity.isFinishing());
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(activity.isFinishing());
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, up);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void phoneLinksReachTheProxyAsIntents() {
		WebViewClient client = web.getWebViewClient();
		// true means the web view does not load the link itself; the sms link becomes an
		// ACTION_SENDTO intent with an smsto scheme and an empty sms_body, started through the
		// handler.
		assertTrue(client.shouldOverrideUrlLoading(browser.webView, "sms:10086"));
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("", sms.getStringExtra("sms_body"));

		client.shouldOverrideUrlLoading(browser.webView, "tel:10010");
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10010", dial.getDataString());
		// A wtai call link is rewritten to a tel URI that holds only the number after the
		// semicolon, with the query dropped.
		client.shouldOverrideUrlLoading(browser.webView, "wtai://wp/mc;95555?name=bank");
		assertEquals("tel:95555", nextStarted().getDataString());

		// An ordinary link starts no activity and is loaded into the web view instead.
		client.shouldOverrideUrlLoading(browser.webView, PAGE2);
		assertNull(nextStarted());
		assertEquals(PAGE2, web.getLastLoadedUrl());

		// After the activity is destroyed, sms and tel links no longer start anything.
		controller.destroy();
		client.shouldOverrideUrlLoading(browser.webView, "sms:10086");
		client.shouldOverrideUrlLoading(browser.webView, "tel:10010");
		assertNull(nextStarted());
	}

	@Test
	public void browserKeepsItsPageWhenRecreated() {
		// Recreation builds a new screen that reloads the original URL, and the old web view is
		// destroyed.
		controller.recreate();
		MobwinActivity again = (MobwinActivity) controller.get().screen;
		assertNotSame(browser, again);
		assertEquals(URL, shadowOf(again.webView).getLastLoadedUrl());
		assertTrue(web.wasDestroyCalled());

		Bundle state = new Bundle();
		// Saved state alone, with no intent extras, is enough to bring back the URL and the ad id.
		controller.saveInstanceState(state);
		MobwinActivity restored = (MobwinActivity) Robolectric.buildActivity(ProxyActivity.class).setup(state).get().screen;
		assertEquals(URL, shadowOf(restored.webView).getLastLoadedUrl());
		assertEquals("7", restored.adId);
	}
}

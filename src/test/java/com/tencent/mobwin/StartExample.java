/*
 * Starts ProxyActivity under Robolectric with URL, ADID and SID extras taken from system
 * properties, then reads the MobwinActivity held in its screen field. It prints the URL its
 * WebView last loaded and one line per toolbar child, marking those that are disabled.
 */
package com.tencent.mobwin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: launches ProxyActivity on a landing page under Robolectric and prints what it shows.
 * mvn -q test -Dtest=StartExample -Dmobwin.url=URL -Dmobwin.adid=ADID -Dmobwin.sid=SID
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		// Each extra falls back to an example value when its -D property is not set, so the test
		// also runs with no arguments.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProxyActivity.class)
				.putExtra("URL", System.getProperty("mobwin.url", "https://example.com/"))
				.putExtra("ADID", System.getProperty("mobwin.adid", "1"))
				.putExtra("SID", System.getProperty("mobwin.sid", "example"));
		// setup() drives the activity through create, start and resume before screen is read, and
		// the cast requires screen to hold a MobwinActivity.
		MobwinActivity browser = (MobwinActivity) Robolectric.buildActivity(ProxyActivity.class, intent).setup().get().screen;

		// The WebView shadow records the URL handed to it, so this prints what was requested and
		// fetches nothing over the network.
		System.out.println("loaded: " + shadowOf(browser.webView).getLastLoadedUrl());
		// The toolbar is found as the back button's parent, so every sibling of the back button is
		// treated as a toolbar button.
		ViewGroup toolbar = (ViewGroup) browser.backButton.getParent();
		// Names are matched to children by position, so the toolbar must have no more than five
		// children, in this order.
		String[] names = { "back", "forward", "refresh", "share", "jump out" };
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			System.out.println("toolbar button: " + names[i] + (toolbar.getChildAt(i).isEnabled() ? "" : " (disabled)"));
		}
		// Close is printed without reading any view, so its state is not reported.
		System.out.println("toolbar button: close");
	}
}

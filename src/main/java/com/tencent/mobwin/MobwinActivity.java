/*
 * Hosts an embedded web browser for an ad landing page inside a host activity. The host calls
 * setParams with the session id, banner info, ad id, URL, activity and a Handler. onCreate
 * restores any missing value from the saved Bundle, then builds the web view, the toolbar and the
 * float bar. It stacks them in one FrameLayout through switchMode and loads the URL. The mode
 * field selects which bar overlays the page. Requests the browser hands off, such as SMS and
 * dialing, are posted as Intents to the Handler, and onDestroy tears down the web view and drops
 * every view reference.
 */
package com.tencent.mobwin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.mobwin.core.AdManager;
import com.tencent.mobwin.core.DownloadManager2;
import com.tencent.mobwin.core.Logger;
import com.tencent.mobwin.core.ResourceCache;
import com.tencent.mobwin.core.task.ReportSender;
import com.tencent.mobwin.core.widget.CoreWebView;
import com.tencent.mobwin.core.widget.IconButton;
import com.tencent.mobwin.model.AdRequest;
import com.tencent.mobwin.model.BannerInfo;
import com.tencent.mobwin.utils.MiscUtils;

/**
 * 广告落地页的内嵌浏览器
 */
public class MobwinActivity implements ProxyScreen {

	// final
	public static final String SYSTEM_BROWSER_ACTIVITY = "com.android.browser.BrowserActivity";
	public static final String SYSTEM_BROWSER_PACKAGENAME = "com.android.browser";

	// log tag
	private static final String TAG = "MobwinActivity";

	// modes
	static final int MODE_TOOLBAR = 0;
	static final int MODE_FLOATBAR = 1;

	// messages
	static final int MSG_SMS = 3;
	static final int MSG_DIAL = 4;

	static boolean debugEnabled = false;
	static boolean clearCacheOnExit = true;
	
	Activity activity;
	final int requestCode = 65;

	/**
	 * Starts at MODE_TOOLBAR because an int field defaults to 0, so the first switchMode call,
	 * made from initViews, attaches the toolbar.
	 */
	int mode; // current mode
	ProgressBar progressBar;
	CoreWebView webView; // 内嵌网页用webview

	// 工具栏按钮
	IconButton backButton;
	IconButton forwardButton;
	private IconButton refreshButton;
	private IconButton jumpOutButton;
	private IconButton shareButton;
	private IconButton closeButton;

	// 横幅按钮
	private IconButton floatBarBackButton;
	private IconButton floatBarExpandButton;
	
	private final int bannerTypeDefault = 0;
	private final int bannerTypeText = 1;
	private final int bannerTypeImage = 2;
	private final int bannerRefreshInterval = 21;

	// 按钮图资源
	private String[] backIcons = { "back", "back_pressed", "back_disable" };
	private String[] forwardIcons = { "forward", "forward_pressed", "forward_disable" };
	private String[] jumpOutIcons = { "jumpout", "jumpout_pressed" };
	private String[] shareIcons = { "share_menu", "share_menu_pressed" };
	private String[] refreshIcons = { "refresh", "refresh_pressed" };
	private String[] closeIcons = { "close", "close_pressed" };

	private String[] floatBarBackIcons = { "floatbar_back", "floatbar_back_pressed", };
	private String[] floatBarExpandIcons = { "floatbar_expand", "floatbar_expand_pressed" };

	// 布局
	private FrameLayout rootLayout;
	private LinearLayout webContainer;
	private FrameLayout floatBarLayout;
	private FrameLayout toolbarLayout;
	private LinearLayout toolbar;
	
	/**
	 * Set by setParams or restored in onCreate, loaded once the views exist, and written out again
	 * in onSaveInstanceState.
	 */
	String currentUrl = null; // 当前页面url地址


	private ToolbarHandler eventHandler = new ToolbarHandler(this);
	private String sessionId = "";
	/**
	 * Held as a string; reportClick parses it as a decimal integer.
	 */
	String adId = "";
	
	/**
	 * Webview支持点击量,需要记录好banner信息
	 */
	private BannerInfo bannerInfo = null;

	/**
	 * 监听回退按键
	 */
	private View.OnClickListener backClickListener = new BackClickListener(this);

	/**
	 * 监听前进按键
	 */
	private View.OnClickListener forwardClickListener = new ForwardClickListener(this);

	/**
	 * 监听刷新按键
	 */
	private View.OnClickListener refreshClickListener = new RefreshClickListener(this);

	/**
	 * 监听跳出按键
	 */
	private View.OnClickListener jumpOutClickListener = new JumpOutClickListener(this);
	
	/**
	 * 监听分享按键
	 */
	private View.OnClickListener shareClickListener = new ShareClickListener(this);
	
	/**
	 * 监听关闭按键
	 */
	private View.OnClickListener closeClickListener = new CloseClickListener(this);
	
	/**
	 * 监听横栏回退按键
	 */
	private View.OnClickListener floatBarBackClickListener = new FloatBarBackClickListener(this);
	
	/**
	 * 监听横栏展开按键
	 */
	private View.OnClickListener floatBarExpandClickListener = new FloatBarExpandClickListener(this);

	/**
	 * 初始化webview
	 */
	private void initWebView() {
		// Must run before initViews, which adds webView to the layout. Every listener receives
		// this instance. downloadListener is declared lower in the file but is already set here,
		// because field initializers run at construction.
		webView = new CoreWebView(activity, 1);

		webView.setWebViewClient(new PageLoadClient(this));

		webView.setWebChromeClient(new ChromeClient(this));
		
		// 监听下载按钮事件
		webView.setDownloadListener(downloadListener);

		webView.setOnTouchListener(new TouchListener(this));
	}
	
	/**
	 * 发送短信消息
	 * 
	 * @param url
	 */
	final void sendSms(String url) {
		// The Intent is not started here but posted with what set to MSG_SMS for the host's
		// Handler; with no handler the request is dropped. If MiscUtils.getSmsNumber returns
		// 12345, the Intent targets smsto:12345 with an empty body.
		if (messageHandler != null) {
			String address = MiscUtils.getSmsNumber(url);
			Intent shortMessage = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address));
			shortMessage.putExtra("sms_body", "");

			// Message.obtain reuses a message from the shared pool instead of allocating one.
			Message msg = Message.obtain();
			msg.what = MSG_SMS;
			msg.obj = shortMessage;

			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * 初始化横栏
	 */
	private void initViews() {
		// 根布局
		rootLayout = new FrameLayout(activity);

		// 内容容器
		webContainer = new LinearLayout(activity);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		webContainer.setBackgroundColor(Color.WHITE);
		webContainer.setOrientation(LinearLayout.VERTICAL);

		// url的下载进度显示 控件
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		// A 5 dp strip above the page that starts GONE, so it takes no space until made visible.
		progressBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, MiscUtils.dpToPx(5,activity)));
		progressBar.setVisibility(View.GONE);
		webContainer.addView(progressBar);

		// 内容控件
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Weight 1 gives the web view all the height the progress bar does not use.
		childParams.weight = 1;
		webContainer.addView(webView, childParams);
		FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rootLayout.addView(webContainer, rootParam);

		// Attaches the active bar's layout after webContainer; FrameLayout draws later children on
		// top, so the bar overlays the page.
		switchMode();
	}

	/**
	 * 拨打电话
	 * 
	 * @param url
	 */
	final void dial(String url) {
		if (messageHandler != null) {
			String number = MiscUtils.getTelNumber(url);
			// Uri.encode escapes characters such as # or spaces so the number survives in the tel:
			// URI. As in sendSms, the Intent goes to the handler, here with what set to MSG_DIAL.
			Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
			Message msg = Message.obtain();
			msg.what = MSG_DIAL;
			msg.obj = dial;

			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns without doing anything for a null url or context. createChooser wraps the
	 * ACTION_VIEW intent so the user picks which app opens the page.
	 */
	static void openInBrowser(String url, Context activity) {
		if (url == null || activity == null) {
			return;
		}

		Uri uriUrl = Uri.parse(url);
		Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, uriUrl), "请选择浏览器");

		if (intent != null) {
			activity.startActivity(intent);
		}
	}
	/**
	 * 初始化工具栏
	 */
	private void initToolbar() {
		// 根布局
		toolbarLayout = new FrameLayout(activity);
		// 关闭按钮
		closeButton = new IconButton(activity);
		// for pressed state
		Bitmap closeBitmap = ResourceCache.getInstance().getBitmap(closeIcons[0]);
		Bitmap closePressedBitmap = ResourceCache.getInstance().getBitmap(closeIcons[1]);

		closeButton.setBackgroundImages(closeBitmap, closePressedBitmap, null);
		closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		closeButton.setOnClickListener(closeClickListener);

		// A 30 dp square close button pinned to the top-right of the full-screen toolbarLayout,
		// apart from the bottom bar.
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(MiscUtils.dpToPx(30, activity), MiscUtils.dpToPx(30, activity));
		closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
		toolbarLayout.addView(closeButton, closeParams);

		// 动态生产工具栏
		toolbar = new LinearLayout(activity);
		toolbar.setOrientation(LinearLayout.HORIZONTAL);
		toolbar.setGravity(Gravity.CENTER_VERTICAL);
		
		Bitmap bg = ResourceCache.getInstance().getBitmap("toolbar_body");
		toolbar.setBackgroundDrawable(new BitmapDrawable(bg));

		// The button row is 40 dp high and sits at the bottom of toolbarLayout, drawn over the
		// toolbar_body bitmap.
		FrameLayout.LayoutParams toolbarParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, MiscUtils.dpToPx(40, activity));

		toolbarParams.gravity = Gravity.BOTTOM;

		toolbarLayout.addView(toolbar, toolbarParams);

		// 回退按钮
		backButton = new IconButton(activity);
		Bitmap backPressedBitmap = ResourceCache.getInstance().getBitmap(backIcons[1]);
		Bitmap backNormalBitmap = ResourceCache.getInstance().getBitmap(backIcons[0]);
		Bitmap backDisableBitmap = ResourceCache.getInstance().getBitmap(backIcons[2]);


		// Only back and forward get a disabled image; refresh, share and jump-out pass null for
		// it.
		backButton.setImages(backNormalBitmap, backPressedBitmap, backDisableBitmap);
		backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		backButton.setOnClickListener(backClickListener);

		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(MiscUtils.dpToPx(40, activity), MiscUtils.dpToPx(40, activity));
		// All five row buttons are 40 dp wide with weight 1, so leftover width is split equally
		// and they stay the same width.
		backParams.weight = 1;
		toolbar.addView(backButton, backParams);

		// 前进按钮
		forwardButton = new IconButton(activity);
		Bitmap forwardPressedBitmap = ResourceCache.getInstance().getBitmap(forwardIcons[1]);
		Bitmap forwardNormalBitmap = ResourceCache.getInstance().getBitmap(forwardIcons[0]);
		Bitmap forwardDisableBitmap = ResourceCache.getInstance().getBitmap(forwardIcons[2]);

		forwardButton.setImages(forwardNormalBitmap, forwardPressedBitmap, forwardDisableBitmap);
		forwardButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		forwardButton.setOnClickListener(forwardClickListener);

		LinearLayout.LayoutParams forwardParams = new LinearLayout.LayoutParams(MiscUtils.dpToPx(40, activity), MiscUtils.dpToPx(40, activity));
		forwardParams.weight = 1;
		toolbar.addView(forwardButton, forwardParams);

		// 刷新按钮
		refreshButton = new IconButton(activity);

		Bitmap refreshPressedBitmap = ResourceCache.getInstance().getBitmap(refreshIcons[1]);
		Bitmap refreshNormalBitmap = ResourceCache.getInstance().getBitmap(refreshIcons[0]);

		refreshButton.setImages(refreshNormalBitmap, refreshPressedBitmap, null);
		refreshButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		refreshButton.setOnClickListener(refreshClickListener);

		LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(MiscUtils.dpToPx(40, activity), MiscUtils.dpToPx(40, activity));
		refreshParams.weight = 1;
		toolbar.addView(refreshButton, refreshParams);
		
		//分享按钮
		shareButton = new IconButton(activity);
    	Bitmap sharePressedBitmap = ResourceCache.getInstance().getBitmap(shareIcons[1]);
    	Bitmap shareNormalBitmap = ResourceCache.getInstance().getBitmap(shareIcons[0]);
    	
    	shareButton.setImages(shareNormalBitmap, sharePressedBitmap, null);
    	shareButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	shareButton.setOnClickListener(shareClickListener);

    	LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(MiscUtils.dpToPx(40, activity), MiscUtils.dpToPx(40, activity));
	    shareParams.weight = 1;
	    toolbar.addView(shareButton, shareParams);
	    
	    // 跳出按钮
	    jumpOutButton = new IconButton(activity);
	    Bitmap jumpOutPressedBitmap = ResourceCache.getInstance().getBitmap(jumpOutIcons[1]);
	    Bitmap jumpOutNormalBitmap = ResourceCache.getInstance().getBitmap(jumpOutIcons[0]);
	    
		jumpOutButton.setImages(jumpOutNormalBitmap, jumpOutPressedBitmap, null);
    	jumpOutButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	jumpOutButton.setOnClickListener(jumpOutClickListener);

    	LinearLayout.LayoutParams jumpOutParams = new LinearLayout.LayoutParams(MiscUtils.dpToPx(40, activity), MiscUtils.dpToPx(40, activity));
	    jumpOutParams.weight = 1;
	    toolbar.addView(jumpOutButton, jumpOutParams);
	}

	/**
	 * 进行加载
	 */
	private void loadUrl(String targetUrl) {
			// The log shows currentUrl, not targetUrl; onCreate passes currentUrl, so on that path
			// both are the same.
			webView.loadUrl(targetUrl);
		
		Logger.log(TAG, " currentUrl: " + currentUrl);
	}
	
	/**
	 * Sends one report through ReportSender to AdManager.getReportUrl(). It then hands the same
	 * request, banner and session, with the clicked url, to DownloadManager2.onClick.
	 */
	final void reportClick(String url, Context context) {
		AdRequest adRequest = new AdRequest();
		adRequest.actionType = 3;
		// adId must be a decimal integer string. The default empty string, or any other text,
		// makes Integer.valueOf throw NumberFormatException before anything is sent.
		adRequest.adId = Integer.valueOf(adId);
		ReportSender reportSender = new ReportSender();
		reportSender.send(context, AdManager.getReportUrl(), adRequest, bannerInfo, sessionId); 
		
		DownloadManager2.getInstance().onClick(context, sessionId, bannerInfo, adRequest, url);
	}
	
	/**
	 * 初始化浮条栏
	 */
	private void initFloatBar() {
		// 根布局
		floatBarLayout = new FrameLayout(activity);

		// 回退按钮
		floatBarBackButton = new IconButton(activity);
		Bitmap floatBarBackNormalBitmap = ResourceCache.getInstance().getBitmap(floatBarBackIcons[0]);
		Bitmap floatBarBackPressedBitmap = ResourceCache.getInstance().getBitmap(floatBarBackIcons[1]);

		floatBarBackButton.setBackgroundImages(floatBarBackNormalBitmap, floatBarBackPressedBitmap, null);
		floatBarBackButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		floatBarBackButton.setOnClickListener(floatBarBackClickListener);

		// Two 48 dp buttons, back at the bottom-left and expand at the bottom-right, over an
		// otherwise empty full-screen layout.
		FrameLayout.LayoutParams floatBarBackParams = new FrameLayout.LayoutParams(MiscUtils.dpToPx(48, activity), MiscUtils.dpToPx(48, activity));
		floatBarBackParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		floatBarLayout.addView(floatBarBackButton, floatBarBackParams);

		// 展开按钮
		floatBarExpandButton = new IconButton(activity);
		Bitmap floatBarExpandNormalBitmap = ResourceCache.getInstance().getBitmap(floatBarExpandIcons[0]);
		Bitmap floatBarExpandPressedBitmap = ResourceCache.getInstance().getBitmap(floatBarExpandIcons[1]);

		floatBarExpandButton.setBackgroundImages(floatBarExpandNormalBitmap, floatBarExpandPressedBitmap, null);
		floatBarExpandButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		floatBarExpandButton.setOnClickListener(floatBarExpandClickListener);

		FrameLayout.LayoutParams floatBarExpandParams = new FrameLayout.LayoutParams(MiscUtils.dpToPx(48, activity), MiscUtils.dpToPx(48, activity));

	    floatBarExpandParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		floatBarLayout.addView(floatBarExpandButton, floatBarExpandParams);
	}
	
	/**
	 * 切换模式
	 */
	final void switchMode() {
		// For the current mode, animates the incoming bar, detaches the other mode's layout and
		// attaches this mode's layout full-size. addView throws for a child that already has a
		// parent, so each call must follow a change of mode. Nothing happens before initViews has
		// built rootLayout, and any other mode value is ignored.
		switch (mode) {
		case MODE_TOOLBAR:
			if (rootLayout != null) {
				// The animation is attached before the views are added, so it starts when they are
				// next drawn.
				animateTransition();

				if (floatBarLayout != null) {
					rootLayout.removeView(floatBarLayout);
				}

				if (toolbarLayout != null) {
					FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					rootLayout.addView(toolbarLayout, rootParams);
				}
			}
			break;

		case MODE_FLOATBAR:
			if (rootLayout != null) {
				animateTransition();

				if (toolbarLayout != null) {
					rootLayout.removeView(toolbarLayout);
				}

				if (floatBarLayout != null) {
					FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					rootLayout.addView(floatBarLayout, rootParams);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 模式切换时的变换动画
	 */
	private void animateTransition() {
		// Each bar part slides in from beyond its own edge to its resting place over 700 ms with
		// an overshoot; fill-after keeps it at the end position. Offsets come from current sizes:
		// a toolbar 120 px high starts 120 px lower. On the first call from initViews nothing is
		// laid out yet, so sizes are 0 and nothing visibly moves.
		switch (mode) {
		case MODE_TOOLBAR:
			if (closeButton != null) {
				Animation closeTranslateAnim = new TranslateAnimation(0, 0, -closeButton.getHeight(), 0);
				closeTranslateAnim.setDuration(700);
				closeTranslateAnim.setInterpolator(new OvershootInterpolator());
				closeTranslateAnim.setFillAfter(true);
				closeTranslateAnim.setFillEnabled(true);
				closeButton.setAnimation(closeTranslateAnim);
			}

			if (toolbar != null) {
				Animation toolbarTranslateAnim = new TranslateAnimation(0, 0, toolbar.getHeight(), 0);
				toolbarTranslateAnim.setDuration(700);

				toolbarTranslateAnim.setInterpolator(new OvershootInterpolator());
				toolbarTranslateAnim.setFillAfter(true);
				toolbarTranslateAnim.setFillEnabled(true);
				toolbar.setAnimation(toolbarTranslateAnim);
			}
			break;

		case MODE_FLOATBAR:
			if (floatBarBackButton != null) {
				// The back button enters from the left by its own width, and the expand button
				// from the right by its width.
				Animation backTranslateAnim = new TranslateAnimation(-floatBarBackButton.getWidth(), 0, 0, 0);
				backTranslateAnim.setDuration(700);

				backTranslateAnim.setInterpolator(new OvershootInterpolator());
				backTranslateAnim.setFillEnabled(true);
				backTranslateAnim.setFillAfter(true);
				floatBarBackButton.setAnimation(backTranslateAnim);
			}

			if (floatBarExpandButton != null) {
				Animation expandTranslateAnim = new TranslateAnimation(floatBarExpandButton.getWidth(), 0, 0, 0);
				expandTranslateAnim.setDuration(700);

				expandTranslateAnim.setInterpolator(new OvershootInterpolator());
				expandTranslateAnim.setFillEnabled(true);
				expandTranslateAnim.setFillAfter(true);
				floatBarExpandButton.setAnimation(expandTranslateAnim);
			}
			break;

		default:
			break;
		}
	}

	

	private Handler messageHandler = null;
	
	/**
	 * 监听下载按钮
	 */
	private DownloadListener downloadListener = new DownloadListenerImpl(this);
	
	/**
	 * 释放webview
	 */
	private void releaseWebView() {
		// clearCache(true) also deletes the cached disk files. destroy comes last because the view
		// must not be used after it.
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.stopLoading();
			webView.clearCache(true);
			webView.destroy();
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d(TAG, "onConfigurationChanged");
	}

	/**
	 * Needs setParams to have set activity; otherwise it only logs. Values from setParams take
	 * precedence, and the saved Bundle only fills ones that are still null or empty.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate");

		if (savedInstanceState == null) {
			Logger.log(TAG, "savedInstanceState is null");
		} else {
			Logger.log(TAG, "savedInstanceState url : " + savedInstanceState.getString("URL"));
		}

		if (activity != null) {
			if (bannerInfo == null) {
				if (savedInstanceState != null) {
					bannerInfo = (BannerInfo) savedInstanceState.getSerializable("BANNERINFO");
				}
			}
			
			
			if (sessionId == null || "".equals(sessionId)) {
				if (savedInstanceState != null) {
					sessionId = savedInstanceState.getString("SID");
				}
			}

			if (adId == null || "".equals(adId)) {
				if (savedInstanceState != null) {
					adId = savedInstanceState.getString("ADID");
				}
			}

			if (currentUrl == null || "".equals(currentUrl)) {
				if (savedInstanceState != null) {
					currentUrl = savedInstanceState.getString("URL");
				}
			}
	        // Order matters. The web view and both bar layouts must exist before initViews adds
	        // the web view and switchMode attaches the active bar, and rootLayout must be built
	        // before setContentView.
	        initWebView() ;
	        initToolbar() ;
	        initFloatBar() ;
	        initViews() ;
	        activity.setContentView(rootLayout) ;
	        // 加载相应的URL
	        loadUrl(currentUrl) ;
			
		} else {
			Logger.d(TAG, "browserActivity is null");
		}

	}

	public void onDestroy() {
		Logger.d(TAG, "onDestroy~~~");
		// 释放webview
		try {
			// Caught so that the view references below are still cleared if teardown throws.
			releaseWebView();
		} catch (Exception e) {
			e.printStackTrace();
		}

		backButton = null;
		forwardButton = null;
		refreshButton = null;
		shareButton = null;
		jumpOutButton = null;
		closeButton = null;
		floatBarBackButton = null;
		floatBarExpandButton = null;

		toolbarLayout = null;
		floatBarLayout = null;
		toolbar = null;
		webContainer = null;

		rootLayout = null;
		messageHandler = null;
	}

	/**
	 * Consumes every key press so that only onKeyUp reacts.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logger.d(TAG, "onKeyUp");
		// Back steps through the web view's history first and finishes the host activity only when
		// there is no page to go back to. Other keys are consumed with no action.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

				// 键盘返回
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				} else {
					activity.finish();
				}

		}
		return true;
	}

	public void onPause() {
		Logger.d(TAG, "onPause");
	}

	public void onRestart() {
		Logger.d(TAG, "onRestart");
	}

	public void onResume() {
		Logger.d(TAG, "onResume");
	}

	public void onSaveInstanceState(Bundle outState) {
		Logger.d(TAG, "onSaveInstanceState in browser~");
		// The same four keys are read back in onCreate; BANNERINFO travels as a Serializable.
		outState.putSerializable("BANNERINFO", bannerInfo);
		outState.putString("ADID", adId);
		outState.putString("URL", currentUrl);
		outState.putString("SID", sessionId);
	}

	public void onStart() {
		Logger.d(TAG, "onStart");
	}

	public void onStop() {
		Logger.d(TAG, "onStop");
	}

	/**
	 * effectiveType is only logged. A null params keeps the previous values. The handler becomes
	 * messageHandler, which sendSms and dial post to.
	 */
	public void setParams(Bundle params, Activity activity, Handler handler, String effectiveType) {
		Logger.log(TAG, " effectiveType: " + effectiveType);

		if (params != null) {
			sessionId = params.getString("SID");
			bannerInfo = (BannerInfo) params.getSerializable("BANNERINFO");
			adId = params.getString("ADID");
			currentUrl = params.getString("URL");
		}

		this.activity = activity;
		this.messageHandler = handler;
	}
}

/*
 * Declares the SDK facade: startup and privacy state, app and user info, coloured toasts, page
 * lifecycle and analytics events, splash and ad switches for interstitial, banner and reward ads,
 * and the feedback and report entry points. FeedbackActivity calls the same-named methods on
 * CommonSdk.getInstance() for toasts, package name, channel, lifecycle forwarding, the pre-submit
 * limit check and the success callback.
 */
package com.jallerel.sdk;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

public interface ISdk {
	/**
	 * Takes the host activity and the RelativeLayout given for the banner.
	 */
	public void init(Activity activity, final RelativeLayout banner);

	public boolean getPrivacy();

	public boolean getPersonal();
	public void setPersonal(boolean on);

	public String getAppName();
	public String getChannel();
	public String getPackageName();
	public boolean isSignIn();
	public int getAgeLevel();
	public void setAgeLevel(int age_level);

	public void showToast(String toast);
	public void showRedToast(String toast);
	public void showYellowToast(String toast);
	public void showGreenToast(String toast);
	public void showBlueToast(String toast);

	public String getUsrUrl();
	public String getPryUrl();
	public void showPrivacy(int style);
	public void rate();


	// 页面切换事件
	public void onResume();
	/**
	 * Paired with onResume; FeedbackActivity forwards both from its own lifecycle.
	 */
	public void onPause();

	public void esc();
	public void onEvent(String key, String val); // 事件
	public void onEvent(String key); // 事件
	public void onEventObject(String key, String val); // 事件对象
	public void onUmengExit(Context context);

	public boolean isLocalPrivacy();
	public void setPrivacy();
	public void registerLifecycleCallback(int maxTimeLimit);
	public void setBackgroundTime(long backgroundTime);
	public void setCompanyInfo(String companyInfo);
	public String getCompanyInfo();

	public boolean isOppo();

	public int getSplashType();
	/**
	 * 设置开屏类型
	 * @param type 开屏类型
	 */
	public void setSplashType(int type);

	/** 初始化sdk */
	public void initSdk();
	/** 初始化广告sdk */
	public void initAd();
	public void initVivoSdk();
	public boolean isTimeOut();
	public void setVideoCallback(VideoCallBack videoCallback);

	public boolean isAdOpen();

	/** 显示插屏广告 */
	public boolean showInterAd();
	public void changeBannerPosition(boolean isBannerBottom); // 改变Banner上下位置
	/** 判断是banner广告开关 来进行显示 */
	public boolean isBannerOpen();
	public void setBannerOpen(boolean open);
	public void showBanner();
	public void hideBanner();

	public boolean isSwitchOpen();
	public boolean isRewardOpen();
	/** 显示激励广告 */
	public boolean showRewardAd();
	public boolean isCommentOpen();
	/** 投诉 / 举报入口 */
	public void showReport();
	/** 反馈入口 */
	public void showFeedback();
	/** 反馈提交前的限制检查，返回非 null 时为提示文案 */
	public String checkFeedbackLimit();
	/** 反馈提交成功后回调 */
	public void onFeedbackSubmitted();
	/** 判定是否展示过插屏广告 */
	public boolean isInterAdShowed();
	/** 取本地默认开关 */
	public boolean defaultSwitchOpen();
	public boolean isVideoShowed();
	/**
	 * Returns a count as an int; nothing here defines what is counted.
	 */
	public int getActivityCount();
}

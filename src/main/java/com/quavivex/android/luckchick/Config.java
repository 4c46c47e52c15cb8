/*
 * Holds the app's compile-time settings: channel and platform flags, a local storage folder, the
 * server base address and every endpoint built from it, plus preference keys and sharing keys.
 * Callers read these as plain constants, and nothing here changes at run time.
 */
package com.quavivex.android.luckchick;

import android.os.Environment;

public interface Config {
	
	/**
	 * 渠道标识 ，1号 1，2号2，3号3
	 */
	public static final String CHANNEL_FLAG="1";
	/**
	 * 平台标识 Android 1，iosiphone 2，iosipad 3，wince 4
	 */
	public static final String PLATFORM_FLAG_ANDROID="1";
	
	/**
	 * Computed once, when the interface is first initialized, from the external storage root; the
	 * folder itself is not created here.
	 */
	public final static String FILE_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "//luck_chick_brief//";
	public static final String CHANNEL_FLAG_QILIAO="1";
	/**
	 * This flag, not BuildConfig.DEBUG, picks the server; with false, SERVER_URL takes the second
	 * of the two addresses below.
	 */
	public static final boolean DEBUG=false;
	public static final String SERVER_URL=DEBUG?"http://203.0.113.9/chick/":"http://api.example:8080/chick/"; 
	/**
	 * Each endpoint is SERVER_URL plus a path, so flipping DEBUG moves all of them together;
	 * because these are constant expressions the compiler inlines them into callers, which must be
	 * recompiled after a change.
	 */
	public static final String URL_VOTE_GIFT=SERVER_URL+"trans/voteGift.do",
	URL_SUBMIT_USER_LOGIN_INFO=SERVER_URL+"SubmitUserLogonInfo.do",//提交用户登录信息
	/**
	 * 检查版本
	 */
	URL_CHECK_VERSION=SERVER_URL+"auth/checkVersion.do",
	/**
	 * 快速获取用户信息
	 */
	URL_QUICK_START_CONNECT=SERVER_URL+"auth/quickStartConnect.do",
	
	URL_START_CONNECT=SERVER_URL+"auth/startConnect.do",
	/**
	 * 根据类别获取赠品列表
	 */
	URL_QUERY_GIFT_LIST=SERVER_URL+"query/queryGiftList.do",
	/**
	 * 查询商城礼物列表
	 */
	URL_QUERY_SHOP_LIST=SERVER_URL+"trans/queryShopList.do",
	/**
	 * 查询用户收藏的礼物
	 */
	URL_QUERY_USER_GIFT_LIST=SERVER_URL+"trans/queryUserGiftList.do",
	/**
	 * 查询用户收藏的礼物
	 */
	URL_QUERY_FAVORITE_GIFT_LIST=SERVER_URL+"trans/queryFavorGiftList.do",
	/**
	 * 用户收藏礼物
	 */
	URL_PURCHASE_GIFT=SERVER_URL+"trans/purchaseGift.do",
	/**
	 * 移除赠品收藏
	 */
	URL_REMOVE_FAVORITE_GIFT=SERVER_URL+"trans/removeFavorGift.do",
	/**
	 * 获取用户账户信息
	 */
	URL_QUERY_ACCOUNT_INFO=SERVER_URL+"profile/queryAccountInfo.do",
	/**
	 * URL_获取礼物详细信息
	 */
	URL_GET_GIFT_DETAIL_INFO=SERVER_URL+"query/getGiftDetailInfo.do";
	
	

	public static final String REGION_ACTIVE_TIME_PREFERENCE_NAME_PREFIX = "region_active_time_",DES_PWD = "YOUR_DES_KEY";
	/**提交用户基本信息*/
	public static final String URL_SUBMIT_USER_INFO=SERVER_URL+"profile/submitUserInfo.do";
	/**查询某一礼物的赞助者列表*/
	public static final String URL_QUERY_GIFT_ACTION_LIST=SERVER_URL+"query/queryGiftActionList.do";
	/**提交用户意见反馈*/
	public static final String URL_SUBMIT_FEEDBACK=SERVER_URL+"profile/submitFeedBack.do";
	/**用户赞助礼物*/
	public static final String URL_ACTION_GIFT = SERVER_URL+"trans/actionGift.do";
	/**
	 * This and URL_SUBMIT_USER_SHARE_INFO resolve to the same path, so either name reaches the
	 * same endpoint.
	 */
	public static final String URL_SUBMIT_USER_SHARE = SERVER_URL+"profile/submitUserShareInfo.do";
	public static final String URL_SUBMIT_USER_AD_POINTS = SERVER_URL+"profile/submitUserADPoints.do";

	public static final String URL_DEAL_GIFT = SERVER_URL+"trans/dealGift.do";
	public static final String URL_SUBMIT_USER_SHARE_INFO= SERVER_URL+"profile/submitUserShareInfo.do";

	public static final String PREFERENCE_IS_SHOW_KEY = "is_help_showed";
	
	public static final boolean PILOT_1=true;
	public static final String WEIBO_CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";// 替换为开发者的appkey
	public static final String WEIBO_REDIRECT_URL = "http://api.example";// 此处回调页内容应该替换为与appkey对应的应用回调页
	
}

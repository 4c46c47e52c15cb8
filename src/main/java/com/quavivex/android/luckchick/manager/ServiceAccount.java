/*
 * Keeps this device's account state and runs the account-related server requests. initAccountInfo
 * must run first, because every request reads mAccountInfo for the device ID or post parameters.
 * Each public request builds its parameters, posts on the ServiceUtils thread pool, and reports to
 * the IServiceExecuteListener on that pool thread. parseAccountResponseData is the shared parser:
 * login, quick start, share and points responses all pass through it. It updates mAccountInfo,
 * ServiceErnie's region list, and the share, bubble and score-wall strings. quickStartConnect also
 * stores the auth token in RequestClient and the update info in ServiceClient.
 */
package com.quavivex.android.luckchick.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.quavivex.android.luckchick.Config;
import com.quavivex.android.luckchick.LuckChickApplication;
import com.quavivex.android.luckchick.model.AccountInfo;
import com.quavivex.android.luckchick.model.ActionInfo;
import com.quavivex.android.luckchick.model.ClientVersionUpdateInfo;
import com.quavivex.android.luckchick.model.FavoriteGiftInfo;
import com.quavivex.android.luckchick.model.PhoneInfo;
import com.quavivex.android.luckchick.model.RegionInfo;
import com.quavivex.android.luckchick.net.RequestClient;
import com.quavivex.android.luckchick.net.ResponseData;
import com.quavivex.android.luckchick.util.DES;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 描 述：用户相关的服务
 * </p>
 */
public class ServiceAccount {
	private static final String LOG_TAG = ServiceAccount.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Created lazily by the first getInstance call, then reused; every request method and getter
	 * works on this one instance's fields.
	 */
	private static ServiceAccount sInstance;

	// 是否结束查询用户信息
	private boolean isQueryAccountOver;

	private ServiceAccount() {
	}

	public static ServiceAccount getInstance() {
		if (sInstance == null) {
			sInstance = new ServiceAccount();
		}
		return sInstance;
	}

	/**
	 * Stays null until initAccountInfo runs. Responses update this object in place, while
	 * initAccountInfo replaces it with a fresh one.
	 */
	private AccountInfo mAccountInfo;
	/**
	 * Set true whenever the gift list is refilled or an entry is removed.
	 */
	private boolean isFavorGiftChanged = false;
	/**
	 * queryFavoriteGiftList clears and refills this same list object, so a reference from
	 * getFavorGiftList sees later refreshes. That holds until setFavorGiftList swaps the object.
	 */
	private ArrayList<FavoriteGiftInfo> favorGiftList = new ArrayList<FavoriteGiftInfo>();

	// 分享微博的信息
	private String weiboShareContent;
	// 气泡信息
	private String bubbleContents;
	// 关闭平台积分墙的版本号
	private String closeScoreWallVersion;

	/**
	 * 用户登录
	 */
	public synchronized void queryAccountInfo(final Context context,
			final IServiceExecuteListener serviceEventListener) {

		// Declared synchronized, yet the lock covers only queuing this task; the network call runs
		// later on a pool thread outside the lock.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				RequestClient requestClient = new RequestClient(context);
				try {
					ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
					// The whole account goes as the single name-value pair that generatePostParams
					// builds.
					postParams.add(mAccountInfo.generatePostParams());

					// The installed versionName is sent as clientVersion so the server can tell
					// which client is calling.
					PackageInfo packageInfo = context.getPackageManager()
							.getPackageInfo(context.getPackageName(),
									PackageManager.GET_ACTIVITIES);
					postParams.add(new BasicNameValuePair("clientVersion",
							packageInfo.versionName));
					ResponseData responseData = requestClient.postRequest(
							Config.URL_QUERY_ACCOUNT_INFO, postParams);

					JSONObject json = responseData.getResponseJsonObject();
					// A network error, a missing body or a JSON type mismatch throws here and goes
					// to the failure callback, leaving isQueryAccountOver unchanged.
					parseAccountResponseData(json);

					if (serviceEventListener != null) {
						serviceEventListener.onServiceExecuteSuccess(null);
					}

					// Set only after a full parse and after the success callback has returned.
					isQueryAccountOver = true;
				} catch (Exception e) {
					e.printStackTrace();
					if (serviceEventListener != null) {
						serviceEventListener.onServiceExecuteFailed(null);
					}
				}
			}
		};

		ServiceUtils.getThreadPool().execute(runnable);
	}

	/**
	 * 解析用户登陆返回数据(更新抽奖相关信息)
	 * 
	 * @param json
	 */
	private void parseAccountResponseData(JSONObject json) throws Exception {
		// 用户信息
		if (json.has("accountInfo")) {
			// Writes into the existing AccountInfo, so the device fields set by initAccountInfo
			// stay unless the JSON overwrites them.
			mAccountInfo.setValueFromJson(json.getJSONObject("accountInfo"));
		}

		// 机台信息
		if (json.has("regionInfo")) {
			JSONArray regionJsonArray = json.getJSONArray("regionInfo");
			List<RegionInfo> regionList = ServiceErnie
					.getInstance()
					.getmRegionInfoList();
			// The shared list is emptied before refilling, so regions missing from the response
			// disappear. ServiceErnie's list is the only copy.
			regionList.clear();
			for (int i = 0; i < regionJsonArray.length(); i++) {
				regionList.add(RegionInfo
						.parseRegionInfoFromJson(regionJsonArray
								.getJSONObject(i)));
			}
		}

		// 请求到所有战区及战区阶梯奖励信息
		if (json.has("giftActionInfo")) {
			JSONArray actionJsonArray = json.getJSONArray("giftActionInfo");
			ServiceErnie serviceErnie = ServiceErnie.getInstance();
			for (int i = 0; i < actionJsonArray.length(); i++) {
				// Actions depend on the regions loaded just above; a response with actions but no
				// regionInfo attaches them to whatever list was already there.
				serviceErnie.attachActionToRegionInfo(ActionInfo
						.parseActionInfoFromJson(actionJsonArray
								.getJSONObject(i)));
			}
		}

		// 用户区域信息
		if (json.has("regionAccountInfo")) {
			JSONArray regionAccountInfoJsonArray = json
					.getJSONArray("regionAccountInfo");
			for (int i = 0; i < regionAccountInfoJsonArray.length(); i++) {
				AccountInfo.RegionAccountInfo regionAccountInfo = AccountInfo.RegionAccountInfo
						.parseRegionAccountInfoByJson(regionAccountInfoJsonArray
								.getJSONObject(i));

				// Keyed by region type, so a repeated type keeps the last entry, and types absent
				// from the response keep their old entry.
				mAccountInfo.getRegionAccountInfos().put(
						regionAccountInfo.getRegionType(), regionAccountInfo);

			}
		}

		// 微博分享内容
		if (!TextUtils.isEmpty(json.optString("weiboShareContents"))) {
			// An empty or missing value keeps the previous share text rather than clearing it; the
			// same rule holds for the two fields below.
			weiboShareContent = json.optString("weiboShareContents");
		}

		// 气泡信息内容
		if (!TextUtils.isEmpty(json.optString("bubbleContents"))) {
			bubbleContents = json.optString("bubbleContents");
		}
		// 关闭平台积分墙的版本号
		if (!TextUtils.isEmpty(json.optString("adFlagVer"))) {
			closeScoreWallVersion = json.optString("adFlagVer");
		}
	}

	/**
	 * 更新用户手机信息
	 */
	public void initAccountInfo() {
		// PhoneInfo is read through the application context, so this can run before any Activity
		// exists.
		PhoneInfo phoneInfo = PhoneInfo
				.getPhoneInfoInstance(LuckChickApplication.getInstance());

		// A new object replaces any earlier one, dropping server values such as region counts
		// until the next login response.
		mAccountInfo = new AccountInfo();

		// 设备ID
		String deviceId = generateDeviceID();
		// Sent later as deviceId by every other request.
		mAccountInfo.setDeviceId(deviceId);

		// 客户端操作系统版本
		mAccountInfo.setClientOsVer(Build.VERSION.RELEASE);

		// 设备描述
		mAccountInfo.setDeviceDesc(phoneInfo.getManufacturer() + "_"
				+ phoneInfo.getModel());

		// 手机号码
		mAccountInfo.setPhoneNumber(phoneInfo.getPhoneNumber());

		// 平台标签
		mAccountInfo.setPlatformFlag(Config.PLATFORM_FLAG_ANDROID);
	}

	/**
	 * Null until initAccountInfo has run.
	 */
	public AccountInfo getAccountInfo() {
		return mAccountInfo;
	}

	/**
	 * 生成DeviceID
	 */
	private String generateDeviceID() {
		PhoneInfo phoneInfo = PhoneInfo
				.getPhoneInfoInstance(LuckChickApplication.getInstance());
		// Joins four parts with underscores, for example product "p", incremental "i", build ID
		// "d" and PhoneInfo ID "123" give "p_i_d_123".
		return Build.PRODUCT + "_" + Build.VERSION.INCREMENTAL + "_"
				+ Build.ID + "_" + phoneInfo.getDeviceID();
	}

	/**
	 * 提交用户信息
	 * 
	 * @param context
	 * @param accountInfo
	 * @param serviceEventListener
	 */
	public void submitUserInfo(final Context context,
			final AccountInfo accountInfo,
			final IServiceExecuteListener serviceEventListener) {
		// The supplied accountInfo fills the userInfoValue parameter, while deviceId always comes
		// from the stored account.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				RequestClient requestClient = new RequestClient(context);
				try {
					ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
					postParams
							.add(accountInfo.generatePostParams("userInfoValue"));
					postParams.add(new BasicNameValuePair("deviceId",
							mAccountInfo.getDeviceId()));
					ResponseData responseData = requestClient.postRequest(
							Config.URL_SUBMIT_USER_INFO, postParams);

					// Email, name and phone are copied into the stored account only on OK status;
					// any other status changes nothing locally.
					if (responseData.getResponseStatus() == ResponseData.RESPONSE_STATUS_OK) {
						mAccountInfo
								.setAccountEmail(accountInfo.getAccountEmail());
						mAccountInfo
								.setAccountName(accountInfo.getAccountName());
						mAccountInfo.setPhoneNumber(accountInfo
								.getPhoneNumber());
						if (serviceEventListener != null) {
							serviceEventListener.onServiceExecuteSuccess(null);
						}
					} else {
						if (serviceEventListener != null) {
							serviceEventListener.onServiceExecuteFailed(null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (serviceEventListener != null) {
						serviceEventListener.onServiceExecuteFailed(null);
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}

	/**
	 * 提交用户反馈
	 * 
	 * @param context
	 * @param feedbackContent
	 * @param serviceEventListener
	 */
	public void submitFeedBack(final Context context,
			final String feedbackContent,
			final IServiceExecuteListener serviceEventListener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				RequestClient requestClient = new RequestClient(context);
				try {
					ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
					postParams.add(new BasicNameValuePair("deviceId",
							mAccountInfo.getDeviceId()));
					// Contact details come from the stored account, not from input, so they
					// reflect the last successful submitUserInfo or login.
					JSONObject feedbackValue = new JSONObject();
					feedbackValue.put("phoneNumber",
							mAccountInfo.getPhoneNumber());
					feedbackValue.put("email",
							mAccountInfo.getAccountEmail());
					feedbackValue.put("feedback", feedbackContent);
					postParams.add(new BasicNameValuePair("feedBackValue",
							feedbackValue.toString()));
					ResponseData responseData = requestClient.postRequest(
							Config.URL_SUBMIT_FEEDBACK, postParams);

					// Success depends only on the response status; the body is not read.
					if (responseData.getResponseStatus() == ResponseData.RESPONSE_STATUS_OK) {
						if (serviceEventListener != null) {
							serviceEventListener.onServiceExecuteSuccess(null);
						}
					} else {
						if (serviceEventListener != null) {
							serviceEventListener.onServiceExecuteFailed(null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (serviceEventListener != null) {
						serviceEventListener.onServiceExecuteFailed(null);
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}
	
	/**
	 * 查询历史中奖列表
	 * @param context
	 * @param listener
	 */
	public void queryFavoriteGiftList(final Context context,
			final IServiceExecuteListener listener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				RequestClient requestClient = new RequestClient(context);
				try {
					ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
					postParams.add(new BasicNameValuePair("deviceId", getAccountInfo().getDeviceId()));
					// The server is asked for at most 100 records.
					postParams.add(new BasicNameValuePair("maxRecords", String.valueOf(100)));
					ResponseData responseData = requestClient.postRequest(
							Config.URL_QUERY_FAVORITE_GIFT_LIST, postParams);
					JSONObject json = responseData.getResponseJsonObject();
					// Cleared once a response has parsed. A response without favorGiftList
					// therefore leaves the list empty, while a failed request leaves it as it was.
					favorGiftList.clear();
					if (json.has("favorGiftList")) {
						JSONArray giftListJsonArray = json.getJSONArray("favorGiftList");
						int size = giftListJsonArray.length();
						for (int i = 0; i < size; i++) {
							JSONObject item = giftListJsonArray.getJSONObject(i);
							favorGiftList.add(FavoriteGiftInfo.parseJson(item));
						}
					}
					isFavorGiftChanged = true;
					if (listener != null) {
						listener.onServiceExecuteSuccess(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						// Only this request and removeFavorGift pass a message string to the
						// failure callback.
						listener.onServiceExecuteFailed("网络访问出错");
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}
	
	/**
	 * 删除历史中奖分享列表
	 * @param context
	 * @param giftInfo
	 * @param listener
	 */
	public void removeFavorGift(final Context context, final FavoriteGiftInfo  giftInfo,
			final IServiceExecuteListener listener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				RequestClient requestClient = new RequestClient(context);
				try {
					ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
					postParams.add(new BasicNameValuePair("deviceId", ServiceAccount.getInstance().getAccountInfo().getDeviceId()));
					// The server identifies the gift by voteId alone.
					postParams.add(new BasicNameValuePair("voteId", String.valueOf(giftInfo.getVoteId())));
					ResponseData responseData = requestClient.postRequest(
							Config.URL_REMOVE_FAVORITE_GIFT, postParams);
					JSONObject json = responseData.getResponseJsonObject();
					// The local removal and both callbacks sit inside this listener check and
					// require a successFlag key in the response.
					if (listener != null) {
						if (json.has("successFlag")) {
							if (json.getInt("successFlag") == 1) {
								for(int i = 0; i < favorGiftList.size();i++){
									FavoriteGiftInfo  favoriteGiftInfo = favorGiftList.get(i);
									// Matches by voteId and removes only the first match; if the
									// list was refreshed meanwhile and holds no match, nothing is
									// removed but success is still reported.
									if (favoriteGiftInfo.getVoteId() == giftInfo.getVoteId()) {
										favorGiftList.remove(i);
										isFavorGiftChanged = true;
										break;
									} 
								}
								listener.onServiceExecuteSuccess(null);
							} else {
								// The server's errorMessage goes to the listener; a missing key
								// throws and ends up in the generic network-error failure.
								listener.onServiceExecuteFailed(json.getString("errorMessage"));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onServiceExecuteFailed("网络访问出错");
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}
	
	/**
	 * 快速进入游戏,网络连接失败时最多重试3次
	 * @param context
	 * @param listener
	 */
	public void quickStartConnect(final Context context,
			final IServiceExecuteListener listener) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
							context.getPackageName(), PackageManager.GET_ACTIVITIES);
					ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
					postParams.add(new BasicNameValuePair("clientVersion", packageInfo.versionName));
					postParams.add(new BasicNameValuePair("platformFlag", Config.PLATFORM_FLAG_ANDROID));//平台
					// The parameters are built once and reused unchanged for each attempt.
					postParams.add(mAccountInfo.generatePostParams());
					// Success is this connection's own: an account loaded earlier does not count.
					boolean isConnected = false;
					// Up to three attempts; a failed attempt sleeps 2000 ms, including the third,
					// so all-failing worst case is request time plus 6 seconds. An interrupted
					// sleep escapes to the outer catch and reports failure.
					for(int i = 0 ;i < 3 ; i++){//最多连接3次，否则退出
						RequestClient requestClient = new RequestClient(context);
						try {
							ResponseData responseData = requestClient.postRequest(
									Config.URL_QUICK_START_CONNECT, postParams,false);
							// The token is stored first. If the later parsing fails, the token
							// stays set and the next attempt replaces it.
							JSONObject respJson = responseData.getResponseJsonObject();
							//保存tokenId
							RequestClient.setAuthID(DES.decryptDES(respJson.getString("tokenId"), "DES_KEY_PLACEHOLDER"));
							// 是否需要更新客户端
							ServiceClient.getInstance().setClientVersionUpdateInfo(
									ClientVersionUpdateInfo.parseClientVersionUpdateInfoByJson(
											respJson.optJSONObject("checkVersionInfo")));
							//用户信息
							parseAccountResponseData(respJson.optJSONObject("quertAccountInfo"));
							
							// Reached only when every step above succeeded. optJSONObject returns
							// null for a missing quertAccountInfo, which makes the parse throw and
							// the attempt count as failed.
							isQueryAccountOver = true;
							isConnected = true;
							break;
						} catch (Exception e) {
							e.printStackTrace();
							Thread.sleep(2000);
						}
					}
					if(listener != null ){
						if(isConnected){
							listener.onServiceExecuteSuccess(null);
						}else{
							listener.onServiceExecuteFailed(null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener != null){
						listener.onServiceExecuteFailed(null);
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(task);
	
	}
	
	/**
	 * 获取第一个战区剩余次数
	 * @return
	 */
	private int getDefaultRegionActionTimes(){
		// -1 means unknown: either no regions are loaded or the account has no entry for the first
		// region's type.
		int times = -1;
		List<RegionInfo> regionInfoList = ServiceErnie.getInstance().getmRegionInfoList();
		if(regionInfoList.size()>0){
			String regionType = regionInfoList.get(0).getType();
			AccountInfo.RegionAccountInfo regionAccountInfo = mAccountInfo.getRegionAccountInfos().get(regionType);
			// A region the account has no entry for yet has no known count either.
			if(regionAccountInfo != null){
				times = regionAccountInfo.getActionTimes();
			}
		}
		return times;
	}

	/**
	 * 提交用户分享信息
	 * @param context
	 * @param listener
	 */
	public void submitUserShareInfo(final Context context,
			final IServiceExecuteListener listener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Taken before the request so the difference after parsing gives the change caused
				// by sharing.
				int regionErnieCount = getDefaultRegionActionTimes();
				try {
					ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
					postParams.add(new BasicNameValuePair("deviceId", mAccountInfo.getDeviceId()));
					boolean isSubmitted = false;
					for(int i = 0 ;i < 3 ; i++){//最多连接3次，否则退出
						RequestClient requestClient = new RequestClient(context);
						try {
							ResponseData responseData = requestClient.postRequest(
									Config.URL_SUBMIT_USER_SHARE_INFO, postParams);
							JSONObject json = responseData.getResponseJsonObject();
							parseAccountResponseData(json);
							if(regionErnieCount != -1){
								// For example, 2 remaining before and 5 after gives 3, which the
								// success callback receives; an unknown starting count is passed
								// on as -1.
								regionErnieCount = getDefaultRegionActionTimes() - regionErnieCount;
							}
							// an error status from the server is no submission either
							isSubmitted = responseData.getResponseStatus() == ResponseData.RESPONSE_STATUS_OK;
							break;
						} catch (Exception e) {
							e.printStackTrace();
							Thread.sleep(2000);
						}
					}
					if(listener!=null){
						// When every attempt failed, nothing reached the server.
						if(isSubmitted){
							listener.onServiceExecuteSuccess(regionErnieCount);
						}else{
							listener.onServiceExecuteFailed(null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener!=null){
						listener.onServiceExecuteFailed(null);
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}
	
	/**
	 * 提交积分
	 * @param context
	 * @param score
	 * @param listener
	 */
	public void submitUserADPoints(final Context context, final long score,
			final IServiceExecuteListener listener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
					postParams.add(new BasicNameValuePair("deviceId", mAccountInfo.getDeviceId()));
					postParams.add(new BasicNameValuePair("points", String.valueOf(score)));
					// The ad name is always sent empty.
					postParams.add(new BasicNameValuePair("adName", ""));//广告名字
					boolean isSubmitted = false;
					for(int i = 0 ;i < 3 ; i++){//最多连接3次，否则退出
						RequestClient requestClient = new RequestClient(context);
						try {
							ResponseData responseData = requestClient.postRequest(
									Config.URL_SUBMIT_USER_AD_POINTS, postParams);
							JSONObject json = responseData.getResponseJsonObject();
							// optLong yields 0 when totalPoints is absent, so such a response
							// resets the stored score to 0 before the shared parse runs.
							mAccountInfo.setUserMogoScore(json.optLong("totalPoints"));
							parseAccountResponseData(json);
							// an error status from the server is no submission either
							isSubmitted = responseData.getResponseStatus() == ResponseData.RESPONSE_STATUS_OK;
							break;
						} catch (Exception e) {
							e.printStackTrace();
							Thread.sleep(2000);
						}
					}
					if(listener!=null){
						if(isSubmitted){
							listener.onServiceExecuteSuccess(null);
						}else{
							listener.onServiceExecuteFailed(null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener!=null){
						listener.onServiceExecuteFailed(null);
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}
	
	/**
	 * Set only by a successful login or quick start, or through the setter below.
	 */
	public boolean isQueryAccountOver() {
		return isQueryAccountOver;
	}

	public void setQueryAccountOver(boolean isQueryAccountOver) {
		this.isQueryAccountOver = isQueryAccountOver;
	}

	public ArrayList<FavoriteGiftInfo> getFavorGiftList() {
		return favorGiftList;
	}

	/**
	 * Replaces the list object; references obtained earlier from the getter no longer see
	 * refreshes.
	 */
	public void setFavorGiftList(ArrayList<FavoriteGiftInfo> favorGiftList) {
		this.favorGiftList = favorGiftList;
	}

	public String getWeiboShareContent() {
		return weiboShareContent;
	}

	public void setWeiboShareContent(String weiboShareContent) {
		this.weiboShareContent = weiboShareContent;
	}

	public String getBubbleContents() {
		return bubbleContents;
	}

	public void setBubbleContents(String bubbleContents) {
		this.bubbleContents = bubbleContents;
	}

	public String getCloseScoreWallVersion() {
		return closeScoreWallVersion;
	}

	public void setCloseScoreWallVersion(String closeScoreWallVersion) {
		this.closeScoreWallVersion = closeScoreWallVersion;
	}

}

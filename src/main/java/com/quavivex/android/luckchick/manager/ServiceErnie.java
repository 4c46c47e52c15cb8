/*
 * A lazily created singleton that holds lottery state: the region list, the last drawn award, a
 * refresh flag and the shop gift list. Each request method wraps one server call in a Runnable and
 * runs it on the shared pool from ServiceUtils. The call builds form parameters that start with
 * the device id from ServiceAccount's AccountInfo and posts them to one endpoint. It writes the
 * parsed results into the passed model objects, into this singleton or into the shared
 * AccountInfo, then calls the listener on the worker thread. Any exception becomes a failure
 * callback, so callers should read the updated state only after a callback arrives.
 */
package com.quavivex.android.luckchick.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.quavivex.android.luckchick.Config;
import com.quavivex.android.luckchick.model.AccountInfo;
import com.quavivex.android.luckchick.model.AccountInfo.RegionAccountInfo;
import com.quavivex.android.luckchick.model.ActionInfo;
import com.quavivex.android.luckchick.model.GiftInfo;
import com.quavivex.android.luckchick.model.RegionInfo;
import com.quavivex.android.luckchick.model.UserAwardInfo;
import com.quavivex.android.luckchick.net.RequestClient;
import com.quavivex.android.luckchick.net.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 抽奖
 *
 */

public class ServiceErnie {
	
	private static final String LOG_TAG = ServiceErnie.class.getSimpleName();
	
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static ServiceErnie mServiceErnie;
	/**
	 * Filled by callers through the live list that getmRegionInfoList returns.
	 * attachActionToRegionInfo, readRegionActiveInfo and queryUserGiftList all iterate it.
	 */
	private List<RegionInfo> mRegionInfoList;
	/**
	 * Written only by actionGift: it holds the award from the latest draw, or null when that
	 * response carried no award.
	 */
	private UserAwardInfo ernieAwardInfo;
	/**
	 * Starts true, and queryUserGiftList sets it false after a successful refresh. Callers set it
	 * true again through the setter to ask for another query.
	 */
	private boolean isNeedQueryUserGiftList = true;
	/**
	 * Its contents are replaced by each successful queryShopList.
	 */
	private List<GiftInfo> shopGiftList;
	
	private ServiceErnie(){
		mRegionInfoList = new ArrayList<RegionInfo>();
		shopGiftList = new ArrayList<GiftInfo>();
	}
	
	/**
	 * The instance is built on the first call. It is one shared object, so every screen sees the
	 * same lists.
	 */
	public static ServiceErnie getInstance(){
		if(mServiceErnie==null){
			mServiceErnie = new ServiceErnie();
		}
		return mServiceErnie;
	}
	
	/**
	 * Returns the field itself rather than a copy, so a caller's additions are seen by every
	 * method here.
	 */
	public List<RegionInfo> getmRegionInfoList(){
		return mRegionInfoList;
	}
	
	/**
	 * Adds the action only to the first region whose type equals the action's regionType. If no
	 * region matches, the action is dropped without notice.
	 */
	public void attachActionToRegionInfo(ActionInfo action){
		for(RegionInfo region : mRegionInfoList){
			if(region.getType().equals(action.getRegionType())){
				region.getActionList().add(action);
				break;
			}
		}
	}
	
	/**
	 * 查询区活动列表
	 * @param context
	 * @param regionInfo 区信息
	 * @param serviceEventListener
	 */
	public void queryGiftActionList(final Context context, final RegionInfo regionInfo, final IServiceExecuteListener serviceEventListener){
		// Runs on the pool so the network call stays off the caller's thread. Both callbacks
		// therefore arrive on a worker thread.
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				RequestClient requestClient = new RequestClient(context);
				try {
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					
					postParams.add(new BasicNameValuePair("deviceId", ServiceAccount.getInstance().getAccountInfo().getDeviceId()));
					postParams.add(new BasicNameValuePair("platformFlag", Config.PLATFORM_FLAG_ANDROID));
					JSONArray regionListJsonArray = new JSONArray();
					JSONObject regionJson = new JSONObject();
					regionJson.put("regionType", regionInfo.getType());
					RegionAccountInfo regionAccountInfo = ServiceAccount.getInstance()
							.getAccountInfo().getRegionAccountInfos().get(regionInfo.getType());
					String appuserId;
					// Uses the stored appuserId when there is one, or builds the fallback. For
					// example, region "A" and device "d1" give "A_d1".
					if(regionAccountInfo != null && !TextUtils.isEmpty(regionAccountInfo.getAppuserId())){
						appuserId = regionAccountInfo.getAppuserId();
					}else{
						appuserId = regionInfo.getType()+"_"+ServiceAccount.getInstance().getAccountInfo().getDeviceId();
					}
					regionJson.put("appuserId", appuserId);
					regionListJsonArray.put(regionJson);
					// The region goes out as a one-element JSON array, for example
					// [{"regionType":"A","appuserId":"A_d1"}].
					postParams.add(new BasicNameValuePair("regionActionInfo", regionListJsonArray.toString()));
					
					ResponseData responseData = requestClient.postRequest("http://service.example:8080/chick/query/queryGiftActionList.do", postParams);
					JSONObject json = responseData.getResponseJsonObject();
					// The action list is cleared only when the response carries giftActionInfo. A
					// response without that key keeps the old actions.
					if(json.has("giftActionInfo")){
						JSONArray giftActionListJsonArray = json.getJSONArray("giftActionInfo");
						regionInfo.getActionList().clear();
						for(int i = 0; i < giftActionListJsonArray.length(); i++){
							regionInfo.getActionList().add(ActionInfo.parseActionInfoFromJson(giftActionListJsonArray.getJSONObject(i)));
						}
					}
					// Each returned region account replaces the map entry for its own region type,
					// whether or not an entry existed.
					if(json.has("regionAccountInfo")){
						JSONArray regionAccountInfoListJsonArray = json.getJSONArray("regionAccountInfo");
						for(int i = 0; i < regionAccountInfoListJsonArray.length(); i++){
							regionAccountInfo = RegionAccountInfo.parseRegionAccountInfoByJson(regionAccountInfoListJsonArray.getJSONObject(i));
							ServiceAccount.getInstance().getAccountInfo().getRegionAccountInfos().put(regionAccountInfo.getRegionType(), regionAccountInfo);
						}
					}
					// Success is reported even when the response has neither key and nothing was
					// updated.
					if(serviceEventListener != null){
						serviceEventListener.onServiceExecuteSuccess(null);
					}
				} catch (Exception e) {
					 // Any exception, including a missing or malformed JSON body, ends here with a
					 // null failure message.
					 e.printStackTrace();
					if(serviceEventListener != null){
						serviceEventListener.onServiceExecuteFailed(null);
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}
	
	/**
	 * 查询礼品列表
	 * @param context
	 * @param actionInfo
	 * @param serviceEventListener
	 */
	public void queryGiftList(final Context context, final ActionInfo actionInfo, final IServiceExecuteListener serviceEventListener){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				RequestClient requestClient = new RequestClient(context);
				try {
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					
					postParams.add(new BasicNameValuePair("deviceId", ServiceAccount.getInstance().getAccountInfo().getDeviceId()));
					// The id is wrapped by string concatenation in a quoted one-element list. For
					// example, action id 7 gives ['7'].
					postParams.add(new BasicNameValuePair("actionIdList", "['"+actionInfo.getActionId()+"']"));

					ResponseData responseData = requestClient.postRequest("http://service.example:8080/chick/query/queryGiftList.do", postParams);
					JSONObject json = responseData.getResponseJsonObject();
					// The outer giftList holds one entry per requested action, and only the first
					// entry's inner giftList is read. An empty outer array leaves the action's
					// gift list empty.
					if(json.has("giftList")){
						actionInfo.getGiftList().clear();
						JSONArray giftListJsonArray = json.getJSONArray("giftList");
						if(giftListJsonArray.length() > 0){
							giftListJsonArray = giftListJsonArray.getJSONObject(0).getJSONArray("giftList");
							for(int i = 0; i < giftListJsonArray.length(); i++){
								actionInfo.getGiftList().add(GiftInfo.parseGiftInfoFromJson(giftListJsonArray.getJSONObject(i)));
							}
						}
					}
					if(serviceEventListener != null){
						serviceEventListener.onServiceExecuteSuccess(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(serviceEventListener != null){
						serviceEventListener.onServiceExecuteFailed(null);
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}

	/**
	 * 读取各区的开启时间
	 * @param context
	 */
	public void readRegionActiveInfo(final Context context){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Each region's time is read under the prefix plus the region type, and a missing
				// key gives 0. No callback is made, so the values appear at some later point.
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				long activeTime;
				for(RegionInfo regionInfo : mRegionInfoList){
					activeTime = sharedPreferences.getLong(Config.REGION_ACTIVE_TIME_PREFERENCE_NAME_PREFIX+regionInfo.getType(), 0);
					regionInfo.setActiveTime(activeTime);
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}
	
	/**
	 * 投票礼品
	 * @param context
	 * @param giftInfo
	 * @param listener
	 */
	public void voteGift(final Context context, final GiftInfo giftInfo, final IServiceExecuteListener listener){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				RequestClient requestClient = new RequestClient(context);
				try {
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					
					postParams.add(new BasicNameValuePair("deviceId", ServiceAccount.getInstance().getAccountInfo().getDeviceId()));
					postParams.add(new BasicNameValuePair("giftId", String.valueOf(giftInfo.getGiftId())));

					ResponseData responseData = requestClient.postRequest("http://service.example:8080/chick/trans/voteGift.do", postParams);
					JSONObject json = responseData.getResponseJsonObject();
					// The vote count is updated whenever giftInfo is present, even when
					// successFlag reports a failure.
					if(json.has("giftInfo")){
						giftInfo.setVotes(json.getJSONObject("giftInfo").getInt("votes"));
					}
					// If successFlag is missing, the listener is never called. On success the
					// favor gift list in ServiceAccount is cleared.
					if(listener != null && json.has("successFlag")){
						if(json.getInt("successFlag") == 1){
							ServiceAccount.getInstance().getFavorGiftList().clear();
							listener.onServiceExecuteSuccess(null);
						}else{
							listener.onServiceExecuteFailed(json.getString("errorMessage"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener != null){
						// Every exception here, not only network errors, reaches the listener with
						// this same fixed message.
						listener.onServiceExecuteFailed("网络访问出错");
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}
	
	
	/**
	 * 在指定区抽取奖品
	 * @param context
	 * @param listener
	 */
	
	public void actionGift(final Context context, final RegionInfo regionInfo, final IServiceExecuteListener listener){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				RequestClient requestClient = new RequestClient(context);
				try {
					// The request needs a region account entry for this region to exist. If none
					// exists, the calls below throw and the exception path reports failure.
					AccountInfo accountInfo = ServiceAccount.getInstance().getAccountInfo();
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					
					postParams.add(new BasicNameValuePair("deviceId", accountInfo.getDeviceId()));
					postParams.add(new BasicNameValuePair("platformFlag", Config.PLATFORM_FLAG_ANDROID));
					JSONArray regionJsonArray = new JSONArray();
					JSONObject regionJson = new JSONObject();
					regionJson.put("regionType", regionInfo.getType());
					RegionAccountInfo regionAccountInfo = accountInfo.getRegionAccountInfos().get(regionInfo.getType());
					// When the appuserId is empty, the fallback id is stored back into the region
					// account, so later requests reuse it.
					if(TextUtils.isEmpty(regionAccountInfo.getAppuserId())){
						regionAccountInfo.setAppuserId(regionInfo.getType()+"_"+ServiceAccount.getInstance().getAccountInfo().getDeviceId());
					}
					regionJson.put("appuserId", regionAccountInfo.getAppuserId());
					regionJsonArray.put(regionJson);
					postParams.add(new BasicNameValuePair("regionActionInfo", regionJsonArray.toString()));
					ResponseData responseData = requestClient.postRequest("http://service.example:8080/chick/trans/actionGift.do", postParams);
					// This method checks the response status. A non-OK status reports failure with
					// a null message and leaves all state unchanged.
					if(responseData.getResponseStatus() == ResponseData.RESPONSE_STATUS_OK){
						JSONObject json = responseData.getResponseJsonObject();
						// ernieAwardInfo is reset to null when giftInfo is missing or empty. A won
						// award is also appended to the account's user award list.
						if(json.has("giftInfo")){
							JSONArray giftJsonArray = json.getJSONArray("giftInfo");
							if(giftJsonArray.length() > 0){
								ernieAwardInfo = new UserAwardInfo();
								ernieAwardInfo.parseJson(giftJsonArray.getJSONObject(0));
								ServiceAccount.getInstance().getAccountInfo().getUserAwardList().add(ernieAwardInfo);
							}else{
								ernieAwardInfo = null;
							}
						}else{
							ernieAwardInfo = null;
						}
						// giftExtInfo is parsed into the same award object, adding to the fields
						// already read from giftInfo. It is skipped when there was no award.
						if(ernieAwardInfo != null && json.has("giftExtInfo")){
							JSONArray giftExtraInfoJsonArray = json.getJSONArray("giftExtInfo");
							if(giftExtraInfoJsonArray.length() > 0){
								ernieAwardInfo.parseJson(giftExtraInfoJsonArray.getJSONObject(0));
							}
						}
						if(json.has("accountInfo")){
							JSONObject accountJson = json.getJSONObject("accountInfo");
							accountInfo.setValueFromJson(accountJson);
						}
						// Only the first region account in the response is applied. An existing
						// entry is updated in place, and otherwise a new entry is inserted.
						if(json.has("regionAccountInfo")){
							JSONArray regionAccountJsonArray = json.getJSONArray("regionAccountInfo");
							if(regionAccountJsonArray.length() > 0){
								JSONObject regionAccountJson = regionAccountJsonArray.getJSONObject(0);
								String regionType = regionAccountJson.getString("regionType");
								if(accountInfo.getRegionAccountInfos().get(regionType) != null){
									accountInfo.getRegionAccountInfos().get(regionType).setValuesFromJson(regionAccountJson);
								}else{
									accountInfo.getRegionAccountInfos().put(regionType, 
											RegionAccountInfo.parseRegionAccountInfoByJson(regionAccountJson));
								}
							}
						}
						if(listener != null){
							listener.onServiceExecuteSuccess(null);
						}
					}else if(listener != null){
						listener.onServiceExecuteFailed(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener != null){
						listener.onServiceExecuteFailed("网络访问出错");
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}
	
	public UserAwardInfo getErnieAwardInfo(){
		return ernieAwardInfo;
	}
	
	public boolean isNeedQueryUserGiftList() {
		return isNeedQueryUserGiftList;
	}

	public void setNeedQueryUserGiftList(boolean isNeedQueryUserGiftList) {
		this.isNeedQueryUserGiftList = isNeedQueryUserGiftList;
	}
	
	/**
	 * 查询我的奖品或礼品
	 * @param context
	 * @param listener
	 * @param regionType 如果为空,则取所有区奖品
	 */
	public void queryUserGiftList(final Context context, final IServiceExecuteListener listener, final String regionType){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				RequestClient requestClient = new RequestClient(context);
				try {
					AccountInfo accountInfo = ServiceAccount.getInstance().getAccountInfo();
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					String devid = "";
					// With a region type, the device id gets a prefix: region "A" and device "d1"
					// give "A_d1". With null, it stays "d1".
					if(regionType != null){
						devid += regionType + "_";
					}
					devid += accountInfo.getDeviceId();
					postParams.add(new BasicNameValuePair("deviceId", devid));
					JSONArray regionJsonArray = new JSONArray();
					for (RegionInfo regionInfo : mRegionInfoList) {
						// The region match ignores case. A null regionType sends every region in
						// mRegionInfoList.
						if(regionType != null && !regionInfo.getType().equalsIgnoreCase(regionType)){
							continue;
						}
						JSONObject regionJson = new JSONObject();
						regionJson.put("regionType", regionInfo.getType());
						RegionAccountInfo regionAccountInfo = accountInfo.getRegionAccountInfos().get(regionInfo.getType());
						String appUserId;
						if(regionAccountInfo != null && !TextUtils.isEmpty(regionAccountInfo.getAppuserId())){
							appUserId = regionAccountInfo.getAppuserId();
						}else{
							appUserId = regionInfo.getType()+"_"+accountInfo.getDeviceId();
						}
						regionJson.put("appuserId", appUserId);
						regionJsonArray.put(regionJson);
					}
					postParams.add(new BasicNameValuePair("regionActionInfo", regionJsonArray.toString()));
					// Asks the server for at most 100 records.
					postParams.add(new BasicNameValuePair("maxRecords", String.valueOf(100)));
					ResponseData responseData = requestClient.postRequest("http://service.example:8080/chick/trans/queryUserGiftList.do", postParams);
					JSONObject json = responseData.getResponseJsonObject();
					ArrayList<UserAwardInfo> giftList = new ArrayList<UserAwardInfo>();
					// Award objects are built from giftExtInfo first. Each giftInfo entry is then
					// merged into every award with the same giftId, so a giftInfo with no matching
					// extInfo entry is ignored.
					if(json.has("giftExtInfo")){
						JSONArray giftExtraInfoJsonArray = json.getJSONArray("giftExtInfo");
						for(int i = 0; i < giftExtraInfoJsonArray.length(); i++){
							UserAwardInfo giftInfo = new UserAwardInfo();
							giftInfo.parseJson(giftExtraInfoJsonArray.getJSONObject(i));
							giftList.add(giftInfo);
						}
					}
					if(json.has("giftInfo")){
						JSONArray giftJsonArray = json.getJSONArray("giftInfo");
						for(int i = 0; i < giftJsonArray.length(); i++){
							JSONObject giftInfoJson = giftJsonArray.getJSONObject(i);
							int giftId = giftInfoJson.getInt("giftId");
							for (UserAwardInfo giftInfo : giftList) {
								if(giftInfo.getGiftId() == giftId){
									giftInfo.parseJson(giftInfoJson);
								}
							}
						}
					}
					// Both lists are replaced only after parsing succeeds, so a failed request
					// keeps the old contents. isGift decides which list each award goes into.
					accountInfo.getUserAwardList().clear();
					accountInfo.getUserExchangeGiftList().clear();
					for (UserAwardInfo giftInfo : giftList) {
						if(giftInfo.isGift()){
							accountInfo.getUserAwardList().add(giftInfo);
						}else{
							accountInfo.getUserExchangeGiftList().add(giftInfo);
						}
					}
					// The flag is cleared only on this success path. After a failure it stays as
					// it was, so a retry is still requested.
					setNeedQueryUserGiftList(false);
					if(listener != null){
						listener.onServiceExecuteSuccess(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener != null){
						listener.onServiceExecuteFailed("网络访问出错");
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}
	
	public List<GiftInfo> getShopGiftList(){
		return shopGiftList;
	}
	
	public void queryShopList(final Context context, final IServiceExecuteListener listener, final String regionType){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				RequestClient requestClient = new RequestClient(context);
				try {
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					// The device id gets the same optional region prefix as in queryUserGiftList.
					String devid = "";
					if(regionType != null){
						devid += regionType + "_";
					}
					devid += ServiceAccount.getInstance().getAccountInfo().getDeviceId();
					postParams.add(new BasicNameValuePair("deviceId", devid));
					ResponseData responseData = requestClient.postRequest("http://service.example:8080/chick/trans/queryShopList.do", postParams);
					JSONObject json = responseData.getResponseJsonObject();
					// The list is cleared once the body has been read, so a response without
					// shopList leaves the shop empty.
					shopGiftList.clear();
					if(json.has("shopList")){
						JSONArray giftJsonArray = json.getJSONArray("shopList");
						for(int i = 0; i < giftJsonArray.length(); i++){
							GiftInfo giftInfo = GiftInfo.parseGiftInfoFromJson(giftJsonArray.getJSONObject(i));
							shopGiftList.add(giftInfo);
						}
					}
					if(listener != null){
						listener.onServiceExecuteSuccess(null);
					}
				}catch (Exception e) {
					e.printStackTrace();
					if(listener != null){
						listener.onServiceExecuteFailed("网络访问出错");
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}
	
	public void purchaseGift(final Context context, final GiftInfo giftInfo, final IServiceExecuteListener listener){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				RequestClient requestClient = new RequestClient(context);
				try {
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					postParams.add(new BasicNameValuePair("deviceId", ServiceAccount.getInstance().getAccountInfo().getDeviceId()));
					postParams.add(new BasicNameValuePair("coins", String.valueOf(giftInfo.getCoins())));
					postParams.add(new BasicNameValuePair("giftId", String.valueOf(giftInfo.getGiftId())));
					ResponseData responseData = requestClient.postRequest("http://service.example:8080/chick/trans/purchaseGift.do", postParams);
					JSONObject json = responseData.getResponseJsonObject();
					// A missing successFlag throws here and is reported with the generic network
					// message.
					if(json.getInt("successFlag") == 1){
						AccountInfo accountInfo = ServiceAccount.getInstance().getAccountInfo();
						if(json.has("accountInfo")){
							accountInfo.setValueFromJson(json.getJSONObject("accountInfo"));
						}
						if(json.has("regionAccountInfo")){
							// Unlike actionGift, every returned region account is applied, each by
							// updating in place or inserting.
							JSONArray regionJSONArray = json.getJSONArray("regionAccountInfo");
							int size = regionJSONArray.length();
							for (int i = 0; i < size; i++) {
								JSONObject regionJson = regionJSONArray.getJSONObject(i);
								RegionAccountInfo regionAccountInfo = accountInfo.getRegionAccountInfos().get(regionJson.getString("regionType"));
								if(regionAccountInfo != null){
									regionAccountInfo.setValuesFromJson(regionJson);
								}else{
									accountInfo.getRegionAccountInfos().put(regionJson.getString("regionType"), 
											RegionAccountInfo.parseRegionAccountInfoByJson(regionJson));
								}
							}
						}
						if(listener != null){
							listener.onServiceExecuteSuccess(null);
						}
					}else{
						if(listener != null){
							listener.onServiceExecuteFailed(json.getString("errorMessage"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener != null){
						listener.onServiceExecuteFailed("网络访问出错");
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}
	
	/**
	 * Chooses what dealGift does with an award. EXCHANGE is sent as type "2", and any other value,
	 * including null, as type "1".
	 */
	public enum DealGiftType{
		GET,
		EXCHANGE;
	}
	
	public void dealGift(final Context context, final UserAwardInfo awardInfo, 
			final DealGiftType dealType, final IServiceExecuteListener listener){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				RequestClient requestClient = new RequestClient(context);
				try {
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					postParams.add(new BasicNameValuePair("deviceId", ServiceAccount.getInstance().getAccountInfo().getDeviceId()));
					postParams.add(new BasicNameValuePair("actionGiftId", String.valueOf(awardInfo.getActionGiftId())));
					if(dealType == DealGiftType.EXCHANGE){
						postParams.add(new BasicNameValuePair("type", "2"));
					}else{
						postParams.add(new BasicNameValuePair("type", "1"));
					}
					ResponseData responseData = requestClient.postRequest("http://service.example:8080/chick/trans/dealGift.do", postParams);
					JSONObject json = responseData.getResponseJsonObject();
					if(json.getInt("successFlag") == 1){
						AccountInfo accountInfo = ServiceAccount.getInstance().getAccountInfo();
						if(json.has("accountInfo")){
							accountInfo.setValueFromJson(json.getJSONObject("accountInfo"));
						}
						if(json.has("regionAccountInfo")){
							JSONArray regionJSONArray = json.getJSONArray("regionAccountInfo");
							int size = regionJSONArray.length();
							for (int i = 0; i < size; i++) {
								JSONObject regionJson = regionJSONArray.getJSONObject(i);
								RegionAccountInfo regionAccountInfo = accountInfo.getRegionAccountInfos().get(regionJson.getString("regionType"));
								if(regionAccountInfo != null){
									regionAccountInfo.setValuesFromJson(regionJson);
								}else{
									accountInfo.getRegionAccountInfos().put(regionJson.getString("regionType"), 
											RegionAccountInfo.parseRegionAccountInfoByJson(regionJson));
								}
							}
						}
						if(listener != null){
							// The listener receives the response's type value, or null when the
							// key is absent.
							listener.onServiceExecuteSuccess(json.opt("type"));
						}
					}else{
						if(listener != null){
							listener.onServiceExecuteFailed(json.getString("errorMessage"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener != null){
						listener.onServiceExecuteFailed("网络访问出错");
					}
				}
			}
		};
		ServiceUtils.getThreadPool().execute(runnable);
	}
	

}

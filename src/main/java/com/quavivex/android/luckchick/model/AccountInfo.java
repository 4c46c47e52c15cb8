/*
 * Holds a user's device identifiers, contact and account fields, per-region records and award
 * lists. Server replies are read in by setValueFromJson, which touches only the win time, coin
 * balance, account name, email, class and phone number. Outgoing requests use generatePostParams,
 * which puts every non-null device and identity field into one JSON string under a single form
 * parameter. The nested RegionAccountInfo parses one region record, either into an existing
 * instance or into a new one. The map and both lists start empty rather than null until a setter
 * replaces them.
 */
package com.quavivex.android.luckchick.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AccountInfo{
	private String deviceId;
	private String deviceIdA;
	private String deviceIdB;
	private String platformFlag;
	private String clientOsVer;
	private String deviceDesc;
	private String phoneNumber;
	private String accountName;
	private String accountEmail;
	private String accountClass;
	private String nickyName;
	/**
	 * Nothing in this class fills this map, so it stays empty until setRegionAccountInfos swaps in
	 * another map or a caller changes the live map the getter returns.
	 */
	private Map<String, RegionAccountInfo> regionAccountInfos = new HashMap<String, RegionAccountInfo>();
	private List<UserAwardInfo> userAwardList = new ArrayList<UserAwardInfo>();
	private long userMogoScore;
	/**
	 * This list has a getter but no setter, so callers can change it only through the live list
	 * that the getter returns.
	 */
	private List<UserAwardInfo> userExchangeGiftList = new ArrayList<UserAwardInfo>();
	private int coins;
	private long winTime;

	/**
	 * 获取昵称
	 */
	public String getNickyName() {
		return nickyName;
	}

	/**
	 * 设置昵称
	 */
	public void setNickyName(String nickyName) {
		this.nickyName = nickyName;
	}

	/**
	 * 获取入围中奖信息
	 */
	public List<UserAwardInfo> getUserAwardList() {
		return userAwardList;
	}

	/**
	 * 设置入围中奖信息
	 */
	public void setUserAwardList(List<UserAwardInfo> userAwardList) {
		this.userAwardList = userAwardList;
	}

	public Map<String, RegionAccountInfo> getRegionAccountInfos() {
		return regionAccountInfos;
	}

	public void setRegionAccountInfos(
			Map<String, RegionAccountInfo> regionAccountInfos) {
		this.regionAccountInfos = regionAccountInfos;
	}

	/**
	 * 通过json填充内容
	 */
	public void setValueFromJson(JSONObject jsonObject){
		// A null object changes nothing. There is no reset either, so any field whose key is
		// absent from the JSON keeps its earlier value.
		if (jsonObject != null) {
			// One try covers all six reads. If a key holds a value that cannot be coerced, such as
			// "coins":"abc", getInt throws and the trace is printed. The fields read before it
			// stay set and the ones after it are not read.
			try {
				if (jsonObject.has("winTime")){
					winTime = jsonObject.getLong("winTime");
				}
				if (jsonObject.has("coins")){
					coins = jsonObject.getInt("coins");
				}
				if (jsonObject.has("accountName")){
					accountName = jsonObject.getString("accountName");
				}
				if (jsonObject.has("accountEmail")){
					accountEmail = jsonObject.getString("accountEmail");
				}
				if (jsonObject.has("accountClass")){
					accountClass = jsonObject.getString("accountClass");
				}
				if (jsonObject.has("phoneNumber")){
					phoneNumber = jsonObject.getString("phoneNumber");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the fields under the form parameter name "deviceInfo".
	 */
	public NameValuePair generatePostParams(){
		return generatePostParams("deviceInfo");
	}
	
	public NameValuePair generatePostParams(String paramName){
		// Only non-null fields are put, so an unset field is left out of the JSON rather than sent
		// as null. The nickname, account class, score, coins, win time and the region and award
		// collections are never sent.
		JSONObject jsonObject = new JSONObject();
		try{
			if(deviceId != null){
				jsonObject.put("deviceId", deviceId);
			}
			if(deviceIdA != null){
				jsonObject.put("deviceIdA", deviceIdA);
			}
			if(deviceIdB != null){
				jsonObject.put("deviceIdB", deviceIdB);
			}
			if(clientOsVer != null){
				jsonObject.put("clientOsVer", clientOsVer);
			}
			if(deviceDesc != null){
				jsonObject.put("deviceDesc", deviceDesc);
			}
			if(phoneNumber != null){
				jsonObject.put("phoneNumber", phoneNumber);
			}
			if(accountName != null){
				jsonObject.put("accountName", accountName);
			}
			if(accountEmail != null){
				jsonObject.put("accountEmail", accountEmail);
			}
			if(platformFlag != null){
				jsonObject.put("platformFlag", platformFlag);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The pair is returned even if a put failed, carrying whatever keys were added before the
		// failure. With no fields set, the value is {}.
		return new BasicNameValuePair(paramName, jsonObject.toString());
	}
	
	/**
	 * One region record holds the region type, the user id in that region and an action count.
	 */
	public static class RegionAccountInfo{
		private String regionType;
		private String appuserId;
		private int actionTimes;
		
		/**
		 * Fills this instance in place. Keys absent from the JSON keep their current values, and a
		 * null object changes nothing.
		 */
		public void setValuesFromJson(JSONObject jsonObject){
			if (jsonObject != null) {
				try {
					if (jsonObject.has("regionType")){
						setRegionType(jsonObject.getString("regionType"));
					}
					if (jsonObject.has("appuserId")){
						setAppuserId(jsonObject.getString("appuserId"));
					}
					if (jsonObject.has("actionTimes")){
						setActionTimes(jsonObject.getInt("actionTimes"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Does the same reads as setValuesFromJson but on a fresh instance. Missing keys therefore
		 * stay null or 0, and a null argument yields an empty record rather than null.
		 */
		public static RegionAccountInfo parseRegionAccountInfoByJson(JSONObject jsonObject){
			RegionAccountInfo regionAccountInfo = new RegionAccountInfo();
			if (jsonObject != null) {
				try {
					if (jsonObject.has("regionType")){
						regionAccountInfo.setRegionType(jsonObject.getString("regionType"));
					}
					if (jsonObject.has("appuserId")){
						regionAccountInfo.setAppuserId(jsonObject.getString("appuserId"));
					}
					if (jsonObject.has("actionTimes")){
						regionAccountInfo.setActionTimes(jsonObject.getInt("actionTimes"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return regionAccountInfo;
		}
		
		/**
		 * 获取拥有账号的接入区 
		 */
		public String getRegionType() {
			return regionType;
		}

		public void setRegionType(String regionType) {
			this.regionType = regionType;
		}

		/**
		 * 区的账号ID
		 */
		public String getAppuserId() {
			return appuserId;
		}

		public void setAppuserId(String appuserId) {
			this.appuserId = appuserId;
		}

		/**
		 * 在该区参与次数
		 */
		public int getActionTimes() {
			return actionTimes;
		}

		public void setActionTimes(int actionTimes) {
			this.actionTimes = actionTimes;
		}
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceIdA() {
		return deviceIdA;
	}

	public void setDeviceIdA(String deviceIdA) {
		this.deviceIdA = deviceIdA;
	}

	public String getDeviceIdB() {
		return deviceIdB;
	}

	public void setDeviceIdB(String deviceIdB) {
		this.deviceIdB = deviceIdB;
	}

	public String getPlatformFlag() {
		return platformFlag;
	}

	public void setPlatformFlag(String platformFlag) {
		this.platformFlag = platformFlag;
	}

	public String getClientOsVer() {
		return clientOsVer;
	}

	public void setClientOsVer(String clientOsVer) {
		this.clientOsVer = clientOsVer;
	}

	public String getDeviceDesc() {
		return deviceDesc;
	}

	public void setDeviceDesc(String deviceDesc) {
		this.deviceDesc = deviceDesc;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountEmail() {
		return accountEmail;
	}

	public void setAccountEmail(String accountEmail) {
		this.accountEmail = accountEmail;
	}

	public String getAccountClass() {
		return accountClass;
	}

	public void setAccountClass(String accountClass) {
		this.accountClass = accountClass;
	}

	/**
	 * 获取会员用户积分
	 */
	public long getUserMogoScore() {
		return userMogoScore;
	}

	public void setUserMogoScore(long userMogoScore) {
		this.userMogoScore = userMogoScore;
	}

	/**
	 * 获取已兑换礼品的信息
	 */
	public List<UserAwardInfo> getUserExchangeGiftList() {
		return userExchangeGiftList;
	}

	/**
	 * 获取乐币余额
	 */
	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public long getWinTime() {
		return winTime;
	}

	public void setWinTime(long winTime) {
		this.winTime = winTime;
	}
}

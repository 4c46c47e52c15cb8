/*
 * Models one action record read from server JSON: its region, name, description, begin and end
 * times, a current flag and a gift list. parseActionInfoFromJson returns an instance even for null
 * input. The gift list starts empty and is not filled from JSON here, so callers attach gifts
 * through setGiftList or through the live list that getGiftList returns.
 */
package com.quavivex.android.luckchick.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActionInfo {
	private int actionId;
	private String regionType;
	private String actionName;
	private String actionDesc;
	private String beginTime;
	private String endTime;
	private boolean isCurrent;
	private List<GiftInfo> giftList;
	
	/**
	 * Creates the gift list here, so getGiftList returns null only if setGiftList was given null.
	 */
	public ActionInfo(){
		giftList = new ArrayList<GiftInfo>();
	}
	
	public static ActionInfo parseActionInfoFromJson(JSONObject jsonObject){
		ActionInfo info = new ActionInfo();
		if (jsonObject != null) {
			try {
				if (jsonObject.has("beginTime")) {
					info.setBeginTime(jsonObject.getString("beginTime"));
				}
				if (jsonObject.has("actionDesc")) {
					info.setActionDesc(jsonObject.getString("actionDesc"));
				}
				if (jsonObject.has("regionType")) {
					info.setRegionType(jsonObject.getString("regionType"));
				}
				if (jsonObject.has("actionId")) {
					info.setActionId(jsonObject.getInt("actionId"));
				}
				if (jsonObject.has("actionName")) {
					info.setActionName(jsonObject.getString("actionName"));
				}
				// Only a value that reads as the string "1" marks the action current. getString
				// turns a numeric 1 into "1", so {"isCurrent":1} and {"isCurrent":"1"} both give
				// true, while "true" or 0 give false.
				if (jsonObject.has("isCurrent")) {
					info.setCurrent("1".equals(jsonObject.getString("isCurrent")));
				}
				if (jsonObject.has("endTime")) {
					info.setEndTime(jsonObject.getString("endTime"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	/**
	 * 获取接入区
	 */
	public String getRegionType() {
		return regionType;
	}

	public void setRegionType(String regionType) {
		this.regionType = regionType;
	}

	/**
	 * 获取活动名字
	 */
	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionDesc() {
		return actionDesc;
	}

	public void setActionDesc(String actionDesc) {
		this.actionDesc = actionDesc;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * 判断该活动是否为当前正在进行的活动
	 */
	public boolean isCurrent() {
		return isCurrent;
	}

	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}

	/**
	 * 获取活动ID
	 */
	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public List<GiftInfo> getGiftList() {
		return giftList;
	}

	public void setGiftList(List<GiftInfo> giftList) {
		this.giftList = giftList;
	}
}

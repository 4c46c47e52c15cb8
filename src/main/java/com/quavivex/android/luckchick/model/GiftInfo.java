/*
 * Models a gift read from server JSON, plus its small and large images held in memory.
 * parseGiftInfoFromJson reads each key only when it is present, so absent keys leave null, 0 or
 * 0f, and it returns an instance even for null input. Each image is held twice, by a strong field
 * and by a SoftReference. The setter fills both, the remove method drops only the strong hold so
 * the collector may reclaim the bitmap under memory pressure, and the getter returns the soft
 * target while it lives, else the strong field.
 */
package com.quavivex.android.luckchick.model;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class GiftInfo {
	/**
	 * These are the values compared against isGoods. A gift whose JSON omits isGoods keeps 0,
	 * which equals IS_GOOD_CAN_NOT_EXCHANGE.
	 */
	public static final int IS_GOOD_CAN_EXCHANGE = 1;
	public static final int IS_GOOD_CAN_NOT_EXCHANGE = 0;
	private int giftId;
	private String giftName;
	private String giftType;
	private String giftDesc;
	private String spicUrl;
	/**
	 * This field is not read from JSON and is set only through setSpicFileSize.
	 */
	private int spicFileSize;
	private String lpicUrl;
	private String detailUrl;
	private int amount;
	private int giftLevel;
	private int votes;
	private int actionGiftCounts;
	private int coins;
	private float price;
	private int isGoods;
	private String expTime;
	private String extProp;
	/**
	 * Strong holds that keep each bitmap alive until the matching remove method nulls them.
	 */
	private Bitmap sPicBitmap;
	private Bitmap lPicBitmap;
	/**
	 * Soft holds that the getters read first. Once the strong field is cleared, they keep the
	 * bitmap only until the collector needs the memory.
	 */
	private SoftReference<Bitmap> mReferenceSPicBitmap;
	private SoftReference<Bitmap> mReferenceLPicBitmap;
	
	public static GiftInfo parseGiftInfoFromJson(JSONObject jsonObject){
		GiftInfo giftInfo = new GiftInfo();
		if (jsonObject != null) {
			try {
				if(jsonObject.has("actionGiftCounts")){
					giftInfo.setActionGiftCounts(jsonObject.getInt("actionGiftCounts"));
				}
				if(jsonObject.has("detailUrl")){
					giftInfo.setDetailUrl(jsonObject.getString("detailUrl"));
				}
				if(jsonObject.has("giftLevel")){
					giftInfo.setGiftLevel(jsonObject.getInt("giftLevel"));
				}
				if(jsonObject.has("coins")){
					giftInfo.setCoins(jsonObject.getInt("coins"));
				}
				if(jsonObject.has("giftDesc")){
					giftInfo.setGiftDesc(jsonObject.getString("giftDesc"));
				}
				if(jsonObject.has("amount")){
					giftInfo.setAmount(jsonObject.getInt("amount"));
				}
				if(jsonObject.has("giftName")){
					giftInfo.setGiftName(jsonObject.getString("giftName"));
				}
				if(jsonObject.has("giftType")){
					giftInfo.setGiftType(jsonObject.getString("giftType"));
				}
				if(jsonObject.has("giftId")){
					giftInfo.setGiftId(jsonObject.getInt("giftId"));
				}
				if(jsonObject.has("spicUrl")){
					giftInfo.setSpicUrl(jsonObject.getString("spicUrl"));
				}
				// The price is read with getDouble and then cast, so 19.9 is stored as the nearest
				// float. That float no longer equals the double 19.9.
				if(jsonObject.has("price")){
					giftInfo.setPrice((float)jsonObject.getDouble("price"));
				}
				if(jsonObject.has("votes")){
					giftInfo.setVotes(jsonObject.getInt("votes"));
				}
				if(jsonObject.has("lpicUrl")){
					giftInfo.setLpicUrl(jsonObject.getString("lpicUrl"));
				}
				// Uses optInt after has, so a non-numeric isGoods becomes 0 without throwing,
				// unlike the getInt reads above.
				if(jsonObject.has("isGoods")){
					giftInfo.setIsGoods(jsonObject.optInt("isGoods"));
				}
				if(jsonObject.has("expTime")){
					giftInfo.setExpTime(jsonObject.optString("expTime"));
				}
				if(jsonObject.has("extProp")){
					giftInfo.setExtProp(jsonObject.optString("extProp"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return giftInfo;
	}
	
	/**
	 * 获取奖品Id
	 */
	public int getGiftId() {
		return giftId;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	/**
	 * 获取奖品名字
	 */
	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	/**
	 * 获取奖品类型
	 */
	public String getGiftType() {
		return giftType;
	}

	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}

	/**
	 * 获取奖品描述
	 */
	public String getGiftDesc() {
		return giftDesc;
	}

	public void setGiftDesc(String giftDesc) {
		this.giftDesc = giftDesc;
	}

	/**
	 * 获取奖品小图url
	 */
	public String getSpicUrl() {
		return spicUrl;
	}

	public void setSpicUrl(String spicUrl) {
		this.spicUrl = spicUrl;
	}

	public int getSpicFileSize() {
		return spicFileSize;
	}

	public void setSpicFileSize(int spicFileSize) {
		this.spicFileSize = spicFileSize;
	}

	/**
	 * 获取奖品大图url
	 */
	public String getLpicUrl() {
		return lpicUrl;
	}

	public void setLpicUrl(String lpicUrl) {
		this.lpicUrl = lpicUrl;
	}

	/**
	 * 获取详情url
	 */
	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	/**
	 * 获取礼物数量
	 */
	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	/**
	 * 获取礼物权重
	 */
	public int getGiftLevel() {
		return giftLevel;
	}

	public void setGiftLevel(int giftLevel) {
		this.giftLevel = giftLevel;
	}

	/**
	 * 获取中奖人数
	 */
	public int getVotes() {
		return votes;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	public int getActionGiftCounts() {
		return actionGiftCounts;
	}

	public void setActionGiftCounts(int actionGiftCounts) {
		this.actionGiftCounts = actionGiftCounts;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * Checks the soft target first and the strong field second, returning null only when both are
	 * gone. For example, after setsPicBitmap(b) and removeSPicBitmapReference(), it returns b
	 * until the collector clears the soft reference, then null.
	 */
	public Bitmap getsPicBitmap() {
		if(mReferenceSPicBitmap != null){
			Bitmap bitmap = mReferenceSPicBitmap.get();
			if(bitmap != null){
				return bitmap;
			}
		}
		return sPicBitmap;
	}

	/**
	 * A null argument clears the strong field but keeps any earlier soft reference, so
	 * getsPicBitmap may still return the previous bitmap.
	 */
	public void setsPicBitmap(Bitmap sPicBitmap) {
		this.sPicBitmap = sPicBitmap;
		if (sPicBitmap != null) {
			this.mReferenceSPicBitmap = new SoftReference<Bitmap>(sPicBitmap);
		}
	}
	
	/**
	 * Drops only the strong hold. The soft reference stays, so the bitmap is still reachable
	 * through getsPicBitmap until it is collected.
	 */
	public void removeSPicBitmapReference(){
		sPicBitmap = null;
	}

	/**
	 * Uses the same lookup order as getsPicBitmap, applied to the large image.
	 */
	public Bitmap getlPicBitmap() {
		if(mReferenceLPicBitmap != null){
			Bitmap bitmap = mReferenceLPicBitmap.get();
			if(bitmap != null){
				return bitmap;
			}
		}
		return lPicBitmap;
	}

	/**
	 * As with the small image, a null argument leaves the old soft reference in place.
	 */
	public void setlPicBitmap(Bitmap lPicBitmap) {
		this.lPicBitmap = lPicBitmap;
		if (lPicBitmap != null) {
			this.mReferenceLPicBitmap = new SoftReference<Bitmap>(lPicBitmap);
		}
	}
	
	public void removeLPicBitmapReference(){
		lPicBitmap = null;
	}

	public int getIsGoods() {
		return isGoods;
	}

	public void setIsGoods(int isGoods) {
		this.isGoods = isGoods;
	}

	public String getExpTime() {
		return expTime;
	}

	public void setExpTime(String expTime) {
		this.expTime = expTime;
	}

	public String getExtProp() {
		return extProp;
	}

	public void setExtProp(String extProp) {
		this.extProp = extProp;
	}
}

/*
 * Extends the gift model with favorite-list fields: a vote id, provide and create times, an
 * availability flag and the old coin and price values. parseJson repeats the GiftInfo key reads on
 * a FavoriteGiftInfo instance, then reads the extra fields with opt getters. It returns an
 * instance even for null input, with inherited fields filled only for keys that are present.
 */
package com.quavivex.android.luckchick.model;

import org.json.JSONObject;

public class FavoriteGiftInfo extends GiftInfo {
	private String provideTime;
	private String createTime;
	private int voteId;
	private boolean isAvailable;
	private int oldCoins;
	private float oldPrice;
	
	public static FavoriteGiftInfo parseJson(JSONObject jsonObject){
		FavoriteGiftInfo giftInfo = new FavoriteGiftInfo();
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
				if(jsonObject.has("price")){
					giftInfo.setPrice((float)jsonObject.getDouble("price"));
				}
				if(jsonObject.has("votes")){
					giftInfo.setVotes(jsonObject.getInt("votes"));
				}
				if(jsonObject.has("lpicUrl")){
					giftInfo.setLpicUrl(jsonObject.getString("lpicUrl"));
				}
				if(jsonObject.has("isGoods")){
					// optInt turns a non-numeric isGoods into 0 instead of throwing. That 0 equals
					// GiftInfo.IS_GOOD_CAN_NOT_EXCHANGE.
					giftInfo.setIsGoods(jsonObject.optInt("isGoods"));
				}
				if(jsonObject.has("expTime")){
					giftInfo.setExpTime(jsonObject.optString("expTime"));
				}
				if(jsonObject.has("extProp")){
					giftInfo.setExtProp(jsonObject.optString("extProp"));
				}

				// These reads need no has check: a missing voteId or oldCoins gives 0, and a
				// missing time gives an empty string. They run only if every earlier getter
				// succeeded, since an exception above skips them all.
				giftInfo.setVoteId(jsonObject.optInt("voteId"));
				giftInfo.setProvideTime(jsonObject.optString("provideTime"));
				giftInfo.setCreateTime(jsonObject.optString("createTime"));
				// Availability becomes true only for a value that reads as "1". Any other value,
				// or no key at all, leaves the default false.
				if("1".equals(jsonObject.optString("isAvailable"))){
					giftInfo.setAvailable(true);
				}
				giftInfo.setOldCoins(jsonObject.optInt("oldCoins"));
				// optDouble falls back to NaN, so an absent or non-numeric oldPrice is stored as
				// Float.NaN rather than 0. Any display or arithmetic on it then sees NaN.
				giftInfo.setOldPrice((float)jsonObject.optDouble("oldPrice"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return giftInfo;
	}
	
	public int getVoteId() {
		return voteId;
	}

	public void setVoteId(int voteId) {
		this.voteId = voteId;
	}

	public String getProvideTime() {
		return provideTime;
	}

	public void setProvideTime(String provideTime) {
		this.provideTime = provideTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	public int getOldCoins() {
		return oldCoins;
	}

	public void setOldCoins(int oldCoins) {
		this.oldCoins = oldCoins;
	}

	public float getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(float oldPrice) {
		this.oldPrice = oldPrice;
	}

}

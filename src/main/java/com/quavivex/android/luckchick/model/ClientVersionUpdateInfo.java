/*
 * Reads the server's client version check reply into version strings, a force-update flag, release
 * notes and a download link. parseClientVersionUpdateInfoByJson returns an instance even for null
 * input. Keys missing from the JSON leave their fields null or false.
 */
package com.quavivex.android.luckchick.model;

import org.json.JSONObject;

public class ClientVersionUpdateInfo {
	/**
	 * 最小允许版本号
	 */
	private String maxVersion;
	/**
	 * 建议升级的版本号
	 */
	private String suggestVersion;
	/**
	 * 当前服务器版本号
	 */
	private String serverVersion;
	/**
	 * 是否强制更新
	 */
	private boolean isForceUpdate;
	/**
	 * 升级亮点
	 */
	private String swReadme;
	/**
	 * 软件更新地址
	 */
	private String swLink;

	public static ClientVersionUpdateInfo parseClientVersionUpdateInfoByJson(JSONObject jsonObject){
		ClientVersionUpdateInfo info = new ClientVersionUpdateInfo();
		if (jsonObject != null) {
			try{
				if (jsonObject.has("swReadme")) {
					info.setSwReadme(jsonObject.getString("swReadme"));
				}
				if (jsonObject.has("suggestVersion")) {
					info.setSuggestVersion(jsonObject.getString("suggestVersion"));
				}
				if (jsonObject.has("forceUpdate")) {
					// The JSON key is forceUpdate, not isForceUpdate. Only a value that reads as
					// "1", as a string or as a number, sets the flag true; any other value sets it
					// false.
					info.setForceUpdate("1".equals(jsonObject.getString("forceUpdate")));
				}
				if (jsonObject.has("maxVersion")) {
					info.setMaxVersion(jsonObject.getString("maxVersion"));
				}
				if (jsonObject.has("serverVersion")) {
					info.setServerVersion(jsonObject.getString("serverVersion"));
				}
				// The has check has already shown the key is present, so optString returns its
				// value as text, as the getString reads above do.
				if(jsonObject.has("swLink")){
					info.setSwLink(jsonObject.optString("swLink"));
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	/**
	 * 获取升级亮点
	 */
	public String getSwReadme() {
		return swReadme;
	}

	public void setSwReadme(String swReadme) {
		this.swReadme = swReadme;
	}

	/**
	 * 获取建议升级的版本号
	 */
	public String getSuggestVersion() {
		return suggestVersion;
	}

	public void setSuggestVersion(String suggestVersion) {
		this.suggestVersion = suggestVersion;
	}

	/**
	 * 是否强制升级
	 */
	public boolean isForceUpdate() {
		return isForceUpdate;
	}

	public void setForceUpdate(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}

	/**
	 * 获取最低版本号
	 */
	public String getMaxVersion() {
		return maxVersion;
	}

	public void setMaxVersion(String maxVersion) {
		this.maxVersion = maxVersion;
	}

	/**
	 * 获取当前版本号
	 */
	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	/**
	 * 获取版本链接地址
	 */
	public String getSwLink() {
		return swLink;
	}

	public void setSwLink(String swLink) {
		this.swLink = swLink;
	}
}

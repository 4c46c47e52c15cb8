/*
 * Turns a server reply text into a status the app can switch on, keeping the parsed JSON and, for
 * the delay status, a refresh period. ParseResponseData maps the reply's string codes onto the
 * four public int constants. A code that is unknown or absent, or text that fails to parse, ends
 * as RESPONSE_STATUS_EXCEPTION.
 */
package com.quavivex.android.luckchick.net;

import org.json.JSONObject;

/**
 * 用以保存响应数据中返回的状态
 * 
 */
public class ResponseData {
	/**
	 * Status strings matched with equals against the reply's responseStatus value; each maps to
	 * the int constant of the same suffix below.
	 */
	private final static String RESPONSESTATUS_OK = "10200";
	private final static String RESPONSESTATUS_DELAY = "10406";
	private final static String RESPONSESTATUS_AUTH = "10401";
	private final static String RESPONSESTATUS_EXCEPTION = "10501";

	private final static String RESPONSE_LABEL_RESPONSE_STATUS = "responseStatus";
	private final static String RESPONSE_LABEL_PERIOD_TIME = "periodTime";

	/**
	 * 响应状态
	 */
	public final static int RESPONSE_STATUS_OK = 1;
	public final static int RESPONSE_STATUS_DELAY = 2;
	public final static int RESPONSE_STATUS_AUTH = 3;
	public final static int RESPONSE_STATUS_EXCEPTION = 4;

	/**
	 * 延时刷新时间
	 */
	private int delayTime;
	/**
	 * Starts as the exception status, so a reply that cannot be parsed still reports failure
	 * without any setter being called.
	 */
	private int responseStatus = RESPONSE_STATUS_EXCEPTION;
	private JSONObject responseJsonObject;

	public ResponseData() {
		super();
	}

	/**
	 * 根据响应文本获取ResponseData
	 */
	public static ResponseData ParseResponseData(String resultText) {
		ResponseData response = new ResponseData();
		try {
			JSONObject responseJson = new JSONObject(resultText);
			// The JSON object is stored before the status is examined, so callers get it even for
			// an unknown code. If the text is not JSON, the constructor throws first and the
			// object stays null.
			response.setResponseJsonObject(responseJson);
			if (responseJson.has(RESPONSE_LABEL_RESPONSE_STATUS)) {
				String responseStatus = responseJson.getString(RESPONSE_LABEL_RESPONSE_STATUS);
				if (RESPONSESTATUS_OK.equals(responseStatus)) {
					response.setResponseStatus(RESPONSE_STATUS_OK);
				} else if (RESPONSESTATUS_DELAY.equals(responseStatus)) {
					response.setResponseStatus(RESPONSE_STATUS_DELAY);
					// Status is set before periodTime is read: {"responseStatus":"10406"} with no
					// periodTime throws here, is caught below, and returns DELAY with delayTime
					// still 0.
					response.setDelayTime(responseJson.getInt(RESPONSE_LABEL_PERIOD_TIME));
				} else if (RESPONSESTATUS_AUTH.equals(responseStatus)) {
					response.setResponseStatus(RESPONSE_STATUS_AUTH);
				} else {
					response.setResponseStatus(RESPONSE_STATUS_EXCEPTION);
				}
			} else {
				response.setResponseStatus(RESPONSE_STATUS_EXCEPTION);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * @return the responseStatus
	 */
	public int getResponseStatus() {
		return responseStatus;
	}

	/**
	 * @param responseStatus
	 *            the responseStatus to set
	 */
	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	/**
	 * @return the responseJsonObject
	 */
	public JSONObject getResponseJsonObject() {
		return responseJsonObject;
	}

	/**
	 * @param responseJsonObject
	 *            the responseJsonObject to set
	 */
	public void setResponseJsonObject(JSONObject responseJsonObject) {
		this.responseJsonObject = responseJsonObject;
	}

	/**
	 * @return the delayTime
	 */
	public int getDelayTime() {
		return delayTime;
	}

	/**
	 * @param delayTime
	 *            the delayTime to set
	 */
	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}
}

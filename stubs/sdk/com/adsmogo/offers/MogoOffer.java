/*
 * Stand-in of the ad offer wall SDK (the real SDK can't be had here). It shows a plain dialog for
 * the wall and reports the points it holds to the callbacks: 0, unless a test sets them.
 */
package com.adsmogo.offers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MogoOffer {
	private static final List<MogoOfferPointCallBack> sCallBacks = new ArrayList<MogoOfferPointCallBack>();
	private static String sTitle;
	private static long sPoints;

	public static void init(Context context, String appKey) {
	}

	public static void setOfferListTitle(String title) {
		sTitle = title;
	}

	public static synchronized void addPointCallBack(MogoOfferPointCallBack callBack) {
		sCallBacks.add(callBack);
	}

	public static synchronized void removePointCallBack(MogoOfferPointCallBack callBack) {
		sCallBacks.remove(callBack);
	}

	public static void showOffer(Activity activity) {
		new AlertDialog.Builder(activity).setTitle(sTitle).setMessage("积分：" + sPoints)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** Reports the points held to every callback. */
	public static void RefreshPoints(Context context) {
		List<MogoOfferPointCallBack> callBacks;
		synchronized (MogoOffer.class) {
			callBacks = new ArrayList<MogoOfferPointCallBack>(sCallBacks);
		}
		for (MogoOfferPointCallBack callBack : callBacks) {
			callBack.updatePoint(sPoints);
		}
	}

	public static synchronized void clear(Context context) {
		sCallBacks.clear();
	}

	/** For tests only: the points that the offer wall would have earned. */
	public static void setPoints(long points) {
		sPoints = points;
	}
}

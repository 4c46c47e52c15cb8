/*
 * Stand-in of the ad offer wall SDK's point callback (the real SDK can't be had here).
 */
package com.adsmogo.offers;

public interface MogoOfferPointCallBack {
	void updatePoint(long score);
}

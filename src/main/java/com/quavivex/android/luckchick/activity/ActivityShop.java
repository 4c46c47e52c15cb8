/*
 * Shows the shop screen: when ServiceAccount holds account info, it places a new
 * FragmentExchangePrize in the exchange_prizes container and sets up a top bar titled with the
 * shop string and a back button that finishes the activity.
 */
package com.quavivex.android.luckchick.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.widget.TopBar;

public class ActivityShop extends ActivityBase {
	private TopBar mTopBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		if(ServiceAccount.getInstance().getAccountInfo() != null){
			initViews();
		}
	}

	private void initViews() {
		mTopBar = (TopBar) this.findViewById(R.id.top_bar);
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction tran = fm.beginTransaction();
		FragmentExchangePrize fragment = FragmentExchangePrize.newInstance();
		// replace removes any fragment already in the container before adding the new one.
		tran.replace(R.id.exchange_prizes, fragment);
		tran.commit();
		// Title bar setup runs after the commit; it depends only on mTopBar, found at the start of
		// initViews.
		this.initTopBar();
	}

	private void initTopBar() {
		// Unlike ActivityRegionPrizes, there is no null check here, so the layout must contain
		// top_bar.
		mTopBar.reset();
		mTopBar.getTitle().setText(R.string.shop);
		mTopBar.getTitle().setVisibility(View.VISIBLE);
		mTopBar.getBtnBack().setVisibility(View.VISIBLE);
		mTopBar.getBtnBack().setText(R.string.back);
		mTopBar.getBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}

/*
 * Shows the detail screen for a prize the user already holds, and lets them claim it or exchange
 * it through ServiceErnie. initData views the inherited gift as a UserAwardInfo, and initViews
 * fills the views from it and wires the two action buttons. A button calls dealGift; on success
 * the user gift list is queried again, and then refreshAwardState(true) rereads the award and
 * reports the result. The progress dialog opened by a button click stays up through this chain and
 * is closed by whichever callback ends it.
 */
package com.quavivex.android.luckchick.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.IServiceExecuteListener;
import com.quavivex.android.luckchick.manager.ServiceErnie;
import com.quavivex.android.luckchick.model.RegionInfo;
import com.quavivex.android.luckchick.model.UserAwardInfo;

import java.util.List;

/**
 * Relies on fields and behaviour of ActivityPrizeDetail, including mGiftInfo, imgPrizePic,
 * loadPrizePicTask and mProgressDialog.
 */
public class ActivityMyPrizeDetail extends ActivityPrizeDetail {

	/**
	 * Refers to the same object as mGiftInfo, typed as a UserAwardInfo; it is null whenever
	 * mGiftInfo is null.
	 */
	private UserAwardInfo mAwardInfo;

	private Button btnToTaobao;

	/**
	 * Holds the result dialog last shown, so that a new one can cancel it first and its own button
	 * can close it.
	 */
	Dialog mControlResultDialog;

	@Override
	protected void initData() {
		super.initData();
		// The cast throws ClassCastException if the inherited gift is not a UserAwardInfo.
		mAwardInfo = (UserAwardInfo) mGiftInfo;
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_my_prize_detail);
		initTitleBar();

		// All the view filling below depends on the award, but the buttons after this block are
		// wired either way.
		if (mAwardInfo != null) {
			imgPrizePic = (ImageView) findViewById(R.id.img_prize_pic);
			// 加载图片
			if (mAwardInfo.getlPicBitmap() != null) {
				// A bitmap already held by the award is shown directly; otherwise the parent's
				// loadPrizePicTask is started to fetch the picture.
				imgPrizePic.setImageBitmap(mAwardInfo.getlPicBitmap());
			} else {
				// 下载大图
				loadPrizePicTask.execute();
			}
			// 礼品名称
			TextView txtPrizeName = (TextView) findViewById(R.id.txt_prize_name);
			txtPrizeName.setText(mAwardInfo.getGiftName());
			// 领取时间
			TextView txtPrizeGetTime = (TextView) findViewById(R.id.txt_get_prize_time);
			String prizeGetTimeStr = getResources().getString(R.string.prize_get_time, mAwardInfo.getActionTime());
			txtPrizeGetTime.setText(prizeGetTimeStr);
			// 领取地域
			TextView txtRegion = (TextView) findViewById(R.id.txt_region_name);
			List<RegionInfo> regionList = ServiceErnie.getInstance().getmRegionInfoList();
			// Stays empty if no region matches, so the formatted label then shows an empty name.
			String regionNameStr = "";
			// Takes the comments of the first region whose type equals the award's region type and
			// stops there.
			for (RegionInfo region : regionList) {
				if (region.getType().equals(mAwardInfo.getRegionType())) {
					regionNameStr = region.getComments();
					break;
				}
			}
			regionNameStr = getResources().getString(R.string.prize_detail_region_name, regionNameStr);
			txtRegion.setText(regionNameStr);
			// 所需金币
			TextView txtPrizeCoinExchange = (TextView) findViewById(R.id.txt_prize_coin_price);
			String prizeCoinExchangeStr = getResources().getString(R.string.prize_detail_coin_exchange,
					mGiftInfo.getCoins());
			txtPrizeCoinExchange.setText(prizeCoinExchangeStr);
			// 所需价值
			TextView txtPrizePrice = (TextView) findViewById(R.id.txt_prize_price);
			String prizePriceStr = getResources().getString(R.string.prize_detail_price);
			// The price is turned into a string before String.format, so the format resource must
			// use a string placeholder.
			txtPrizePrice.setText(String.format(prizePriceStr, String.valueOf(mGiftInfo.getPrice())));
			// 礼品描述
			TextView txtPrizeDesc = (TextView) findViewById(R.id.txt_prize_desc);
			txtPrizeDesc.setText(mGiftInfo.getGiftDesc());
			// 去淘宝
			btnToTaobao = (Button) findViewById(R.id.btn_to_taobao);
			// The button appears only when there is a detail URL, and it opens ActivityWebview
			// with that URL under the "url" key.
			if (!TextUtils.isEmpty(mGiftInfo.getDetailUrl())) {
				btnToTaobao.setText(getResources().getString(R.string.to_taobao));
				btnToTaobao.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityMyPrizeDetail.this, ActivityWebview.class);
						Bundle bundle = new Bundle();
						bundle.putString("url", mGiftInfo.getDetailUrl());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				btnToTaobao.setVisibility(View.VISIBLE);
			} else {
				btnToTaobao.setVisibility(View.GONE);
			}

			// 获取到的途径
			refreshAwardState();
		}

		// 领取
		ImageView btnLingqu = (ImageView) findViewById(R.id.btn_lingqu);
		btnLingqu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is indeterminate and cannot be cancelled by the user, so it blocks
				// further clicks until a listener callback closes it.
				mProgressDialog = ProgressDialog.show(ActivityMyPrizeDetail.this, null, "正在操作，请稍候……", true, false);
				ServiceErnie.getInstance().dealGift(ActivityMyPrizeDetail.this, mAwardInfo,
						ServiceErnie.DealGiftType.GET, mControlAwardServiceExecuteListener);
			}
		});
		// 兑换
		ImageView btnExchange = (ImageView) findViewById(R.id.btn_exchange);
		// An award with a negative discount cannot be exchanged; the listener is still attached,
		// but a disabled view receives no clicks.
		if (mAwardInfo != null && mAwardInfo.getDiscount() < 0) {
			btnExchange.setEnabled(false);
		}
		btnExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressDialog = ProgressDialog.show(ActivityMyPrizeDetail.this, null, "正在操作，请稍候……", true, false);
				ServiceErnie.getInstance().dealGift(ActivityMyPrizeDetail.this, mAwardInfo,
						ServiceErnie.DealGiftType.EXCHANGE, mControlAwardServiceExecuteListener);
			}
		});
	}

	/**
	 * 刷新用户礼品列表后的回调，更新领取状态
	 */
	private IServiceExecuteListener mLoadAwardHistoryServiceExecuteListener = new IServiceExecuteListener() {
		@Override
		public void onServiceExecuteSuccess(final Object msg) {
			// The activity may finish before the posted runnable runs, so isFinishing is checked
			// again inside it.
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.cancel();
							}
							// Passing true makes refreshAwardState report the outcome with a
							// dialog or a toast.
							refreshAwardState(true);
						}
					}
				});
			}
		}

		@Override
		public void onServiceExecuteFailed(Object msg) {
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.cancel();
							}
							// By this point the claim or exchange has already succeeded and only
							// the refreshed list failed to load, so the user is told to check the
							// history instead.
							Toast.makeText(
									ActivityMyPrizeDetail.this,
									"操作成功，请到“中奖及兑换记录”中查看！",
									Toast.LENGTH_LONG).show();
							refreshAwardState();
						}
					}
				});
			}
		}
	};

	private void refreshAwardState() {
		refreshAwardState(false);
	}

	/**
	 * Rereads the award, sets the state text and shows the action bar only while the prize is
	 * unprovided; needMessageDialog adds the success feedback.
	 */
	private void refreshAwardState(boolean needMessageDialog) {
		// Rerunning initData recasts mAwardInfo from whatever the parent now holds in mGiftInfo.
		initData();
		if (mAwardInfo != null) {
			TextView txtPrizeState = (TextView) findViewById(R.id.txt_prize_state);
			// A provided prize with extra info shows how the prize is obtained. Anything else
			// falls back to the generic state text.
			if (UserAwardInfo.ACTIONGIFT_PROVIDETYPE_PROVIDED.equals(mAwardInfo.getProvideState()) && !TextUtils.isEmpty(mAwardInfo.getExtInfo())) {
				String prizeStateStr = getResources().getString(R.string.prize_detail_get_way, mAwardInfo.getExtInfo());
				txtPrizeState.setText(prizeStateStr);
				if (needMessageDialog) {
					View contentView = getLayoutInflater().inflate(R.layout.ernie_result_dialog, null);
					TextView textView = (TextView) contentView.findViewById(R.id.message);
					textView.setText(prizeStateStr);
					Button sureBtn = (Button) contentView.findViewById(R.id.btn_sure);
					sureBtn.setText(R.string.sure);
					sureBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Reads the field at click time, when it already refers to the dialog
							// created below.
							mControlResultDialog.cancel();
						}
					});
					// Any earlier result dialog is cancelled so that only one is on screen.
					if (mControlResultDialog != null) {
						mControlResultDialog.cancel();
					}
					mControlResultDialog = new Dialog(this, R.style.dialog);
					mControlResultDialog.setContentView(contentView);
					mControlResultDialog.show();
				}
			} else {
				String prizeStateStr = getResources().getString(R.string.prize_info_state,
						mAwardInfo.getProvideStateStr());
				txtPrizeState.setText(prizeStateStr);
				if (needMessageDialog) {
					// A negative discount marks a claim-only prize, so the claim message is shown;
					// otherwise the exchange message is shown.
					if (mAwardInfo != null && mAwardInfo.getDiscount() < 0) {
						Toast.makeText(this, "奖品领取成功！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, "兑换成功，金币已增加！", Toast.LENGTH_LONG).show();
					}
				}
			}
			View bottomBarContainer = findViewById(R.id.bottom_bar_container);
			// The get/exchange bar stays visible only while the prize is not yet provided.
			if (UserAwardInfo.ACTIONGIFT_PROVIDETYPE_UNPROVIDE.equals(mAwardInfo.getProvideState())) {
				bottomBarContainer.setVisibility(View.VISIBLE);
			} else {
				bottomBarContainer.setVisibility(View.GONE);
			}
		}
	}

	private IServiceExecuteListener mControlAwardServiceExecuteListener = new IServiceExecuteListener() {
		@Override
		public void onServiceExecuteSuccess(Object msg) {
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							// Setting the flag before the query makes it fetch the list again, and
							// mLoadAwardHistoryServiceExecuteListener later closes the progress
							// dialog.
							ServiceErnie.getInstance().setNeedQueryUserGiftList(true);
							ServiceErnie.getInstance().queryUserGiftList(ActivityMyPrizeDetail.this,
									mLoadAwardHistoryServiceExecuteListener, null);
						}
					}
				});
			}
		}

		@Override
		public void onServiceExecuteFailed(final Object msg) {
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.cancel();
							}
							// The failure message is built by appending msg as a string to the
							// fixed text.
							new AlertDialog.Builder(ActivityMyPrizeDetail.this).setTitle(R.string.hint)
									.setMessage("操作失败！原因：" + msg).setPositiveButton(R.string.sure, null).show();
						}
					}
				});
			}
		}
	};
}

/*
 * Shows the details of one gift and lets the user favorite it, exchange it, or open its detail
 * page. onCreate does nothing past the base class unless ServiceAccount holds account info. In
 * that case initData reads a gift id and a source code from the intent and finds the GiftInfo in
 * one of five in-memory lists held by ServiceAccount or ServiceErnie. initViews then fills the
 * layout, starting a background download of the large picture when the GiftInfo has none cached.
 * The favorite and exchange buttons call ServiceErnie with listeners that close a progress dialog
 * and report the result on the UI thread. mGiftInfo is shared between the UI thread and the
 * picture task.
 */
package com.quavivex.android.luckchick.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.IServiceExecuteListener;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.manager.ServiceErnie;
import com.quavivex.android.luckchick.model.ActionInfo;
import com.quavivex.android.luckchick.model.FavoriteGiftInfo;
import com.quavivex.android.luckchick.model.GiftInfo;
import com.quavivex.android.luckchick.model.RegionInfo;
import com.quavivex.android.luckchick.model.UserAwardInfo;
import com.quavivex.android.luckchick.net.NetUtils;
import com.quavivex.android.luckchick.util.CommonUtils;
import com.quavivex.android.luckchick.widget.TopBar;

import java.util.List;

/**
 * 
 * 奖品详情
 *
 */
public class ActivityPrizeDetail extends ActivityBase {

	public static final String GIFT_ID_PARAM_NAME = "gift_id";
	
	/**
	 * 来自哪里的参数名称
	 */
	public static final String COMEFROM_PARAM_NAME = "comefrom";
	/**
	 * Source codes that tell initData which list to search; any other value, including the 0 an
	 * absent extra yields, leaves mGiftInfo null.
	 */
	public static final int COMEFROM_PRIZE_LIST = 1;
	public static final int COMEFROM_GIFT_EXCHANGE = 2;
	public static final int COMEFROM_MY_AWARD = 3;
	public static final int COMEFROM_MY_EXCHANGE = 4;
	public static final int COMEFROM_MY_FAVORITE = 5;

	/**
	 * Counts at or above this cap are shown with MAX_FAV_STRING instead of the number, both for
	 * favorites and for the prize amount: 99 shows as label+"99", while 100 or 150 show as
	 * label+"100+".
	 */
	public static final int MAX_FAV_NUMBER = 100;
	public static final String MAX_FAV_STRING = "100+";
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the activity; the favorite listener uses it to get back onto that thread.
	 */
	protected Handler handler = new Handler();
	
	/**
	 * 下载大图的线程
	 */
	protected AsyncTask<Integer, Integer, Bitmap> loadPrizePicTask = new AsyncTask<Integer, Integer, Bitmap>() {

		// A single task instance per activity; an AsyncTask can be executed only once, and
		// initViews starts it only when the gift has no cached picture.
		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap lBitmap = null;
			if(!isFinishing() && mGiftInfo != null){
				// The check-then-download runs under the gift's lock, so tasks sharing the same
				// GiftInfo object do not both fetch. The result is stored on the GiftInfo so later
				// detail screens reuse it.
				synchronized (mGiftInfo) {
					if(mGiftInfo.getlPicBitmap() == null){
						Bitmap img = NetUtils.downloadImageByUrl(mGiftInfo.getLpicUrl(), null);
						mGiftInfo.setlPicBitmap(img);
					}
				}
				// Read after the lock is released; it is whatever bitmap is cached, which may
				// still be null.
				lBitmap = mGiftInfo.getlPicBitmap();
			}
			return lBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Skips touching the view once the activity is finishing; a null result clears the
			// image.
			if(!isFinishing()){
				imgPrizePic.setImageBitmap(result);
			}
		}
		
	};
	
	/**
	 * Handles the exchange result. Callbacks are re-posted with runOnUiThread, and isFinishing is
	 * checked again inside the Runnable because the activity may finish between the post and the
	 * run. mProgressDialog is assigned before purchaseGift is called, so it is set when these run.
	 */
	private IServiceExecuteListener mExchangeServiceExecuteListener = new IServiceExecuteListener() {
		
		@Override
		public void onServiceExecuteSuccess(Object msg) {
			if(!isFinishing()){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!isFinishing()){
							if(mProgressDialog.isShowing()){
								mProgressDialog.cancel();
							}
							Toast.makeText(ActivityPrizeDetail.this, "兑换成功！", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}
		
		@Override
		public void onServiceExecuteFailed(final Object msg) {
			if(!isFinishing()){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!isFinishing()){
							if(mProgressDialog.isShowing()){
								mProgressDialog.cancel();
							}
							// String.valueOf turns a null reason into the text "null" rather than
							// throwing.
							new AlertDialog.Builder(ActivityPrizeDetail.this).setTitle(R.string.hint).setMessage("兑换失败！原因：" + String.valueOf(msg)).setPositiveButton(R.string.sure, null).show();
						}
					}
				});
			}
		}
	};
	/**
	 * 兑换进度条
	 */
	protected ProgressDialog mProgressDialog;
	
	/**
	 * Holds one of the COMEFROM_ codes read from the intent, or 0 when the extra is absent;
	 * initViews uses it to decide whether to show the favorite button.
	 */
	protected int mComefrom;
	/**
	 * 显示奖品图片的容器
	 */
	protected ImageView imgPrizePic;
	/**
	 * 奖品数据
	 */
	protected GiftInfo mGiftInfo;
	
	private TopBar mTopBar;
	/**
	 * 去淘宝
	 */
	private Button btnToTaobao;
	/**
	 * 兑换
	 */
	private Button btnExchange;
	
	/**
	 * Handles the favorite (vote) result. The shared progress dialog is dismissed on the calling
	 * thread, and the dialog work is posted through handler. On success the count label is redrawn
	 * from the GiftInfo's current votes value.
	 */
	private IServiceExecuteListener mFavoriteServiceExecuteListener = new IServiceExecuteListener() {

		@Override
		public void onServiceExecuteSuccess(Object msg) {
			
			if(!isFinishing()){
				CommonUtils.MissProgressDialog();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(!isFinishing()){
							
							// 更新收藏数显示
							if (mGiftInfo != null) {
								setFavCountView(mGiftInfo.getVotes());
							}
							
							new AlertDialog.Builder(ActivityPrizeDetail.this).setTitle(R.string.hint).setMessage(R.string.msg_favorite_success).setPositiveButton(R.string.sure, null).show();
						}
					}
				});
			}

		}

		@Override
		public void onServiceExecuteFailed(final Object msg) {
			if(!isFinishing()){
				CommonUtils.MissProgressDialog();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(!isFinishing()){
							// The failure text is the resource message with msg appended directly
							// after it.
							String message = new StringBuilder(getResources().getString(R.string.msg_favorite_failed)).append(msg).toString();
							
							new AlertDialog.Builder(ActivityPrizeDetail.this).setTitle(R.string.hint).setMessage(message).setPositiveButton(R.string.sure, null).show();
						}
					}
				});
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without account info neither step runs, so no content view is set and the screen stays
		// empty.
		if(ServiceAccount.getInstance().getAccountInfo() != null){
			initData();
			initViews();
		}
	}
	
	protected void initData(){
		// Requires the intent to carry extras. A missing or non-positive gift id skips the lookup,
		// leaving mGiftInfo null.
		int giftId = getIntent().getExtras().getInt(GIFT_ID_PARAM_NAME);
		mComefrom = getIntent().getExtras().getInt(COMEFROM_PARAM_NAME);
		if(giftId > 0){
			switch (mComefrom) {
			case COMEFROM_PRIZE_LIST:
				// 从抽奖区域品数据中获取
				mGiftInfo = getGiftFromRegions(giftId);
				break;
				
			case COMEFROM_GIFT_EXCHANGE:
				// 从奖品兑换获取
				mGiftInfo = getGiftFromExchangeGifts(giftId);
				break;
				
			case COMEFROM_MY_AWARD:
				// 从我的奖品中获取
				mGiftInfo = getGiftFromPlayerAwards(giftId);
				break;
				
			case COMEFROM_MY_EXCHANGE:
				// 从我兑换的奖品中获取
				mGiftInfo = getGiftFromPlayerExchanges(giftId);
				break;
				
			case COMEFROM_MY_FAVORITE:
				// 从我的收藏中获取
				mGiftInfo = getGiftFromPlayerFavorite(giftId);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 从我的收藏获得数据
	 * @param giftId
	 * @return
	 */
	private GiftInfo getGiftFromPlayerFavorite(int giftId){
		// Each lookup helper scans its list in order and returns the first match, or null when
		// none matches. Favorites are iterated as GiftInfo, so FavoriteGiftInfo is a GiftInfo
		// subtype.
		List<FavoriteGiftInfo> giftList = ServiceAccount.getInstance().getFavorGiftList();
		for(GiftInfo giftInfo : giftList){
			if(giftInfo.getGiftId() == giftId){
				return giftInfo;
			}
		}
		return null;
	}
	
	/**
	 * 从我兑换了的礼品中获得数据
	 * @param giftId
	 * @return
	 */
	private GiftInfo getGiftFromPlayerExchanges(int giftId){
		List<UserAwardInfo> userExchangedList = ServiceAccount.getInstance().getAccountInfo().getUserExchangeGiftList();
		for(UserAwardInfo userAwardInfo : userExchangedList){
			// Exchange records are matched on getActionGiftId rather than getGiftId, like the
			// award lookup below.
			if(userAwardInfo.getActionGiftId() == giftId){
				return userAwardInfo;
			}
		}
		return null;
	}
	
	/**
	 * 从我的奖品中获得数据
	 * @param giftId
	 * @return
	 */
	private GiftInfo getGiftFromPlayerAwards(int giftId){
		List<UserAwardInfo> userAwardList = ServiceAccount.getInstance().getAccountInfo().getUserAwardList();
		for(UserAwardInfo giftInfo : userAwardList){
			if(giftInfo.getActionGiftId() == giftId){
				return giftInfo;
			}
		}
		return null;
	}
	
	/**
	 * 从礼品兑换中获得数据
	 * @param giftId
	 * @return
	 */
	private GiftInfo getGiftFromExchangeGifts(int giftId){
		List<GiftInfo> giftList = ServiceErnie.getInstance().getShopGiftList();
		for(GiftInfo giftInfo : giftList){
			if(giftInfo.getGiftId() == giftId){
				return giftInfo;
			}
		}
		return null;
	}
	
	/**
	 * 从抽奖区域礼品列表中获得数据
	 * @param giftId
	 * @return
	 */
	private GiftInfo getGiftFromRegions(int giftId){
		// Walks regions, then each region's actions, then each action's gifts, and returns the
		// first gift whose id matches across the whole tree.
		List<RegionInfo> regions = ServiceErnie.getInstance().getmRegionInfoList();
		for(RegionInfo region : regions){
			List<ActionInfo> actionList = region.getActionList();
			for(ActionInfo action : actionList){
				List<GiftInfo> giftList = action.getGiftList();
				for(GiftInfo giftInfo : giftList){
					if(giftInfo.getGiftId() == giftId){
						return giftInfo;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Looks the label up by id on each call, so it can be used after the content view is set, both
	 * in initViews and after a successful favorite.
	 */
	private void setFavCountView(int count) {
		TextView txtPrizeFavorite = (TextView) findViewById(R.id.txt_prize_favorite_count);
		String prizeFavoriteStr = getResources().getString(R.string.prize_detail_favorite_count);
		if (count >= MAX_FAV_NUMBER) {
			prizeFavoriteStr = new StringBuilder(prizeFavoriteStr).append(MAX_FAV_STRING).toString();
		} else {
			prizeFavoriteStr = new StringBuilder(prizeFavoriteStr).append(count).toString();
		}
		
		txtPrizeFavorite.setText(prizeFavoriteStr);
	}
	
	protected void initViews(){
		setContentView(R.layout.activity_prize_detail);
		initTitleBar();
		// With no gift found, only the back button is wired, and both action buttons end up hidden
		// below.
		if(mGiftInfo != null){
			
			
			mTopBar.getTitle().setText(mGiftInfo.getGiftName());
			mTopBar.getTitle().setVisibility(View.VISIBLE);
			
			imgPrizePic = (ImageView) findViewById(R.id.img_prize_pic);
			// A bitmap already cached on the GiftInfo, by an earlier download or another screen,
			// is shown at once without starting the task.
			if(mGiftInfo.getlPicBitmap() != null){
				imgPrizePic.setImageBitmap(mGiftInfo.getlPicBitmap());
			}else{
				loadPrizePicTask.execute();
			}
			
			TextView txtPrizeName = (TextView) findViewById(R.id.txt_prize_name);
			txtPrizeName.setText(mGiftInfo.getGiftName());
			
			TextView txtPrizeCount = (TextView) findViewById(R.id.txt_prize_count);
			String prizeCountStr = getResources().getString(R.string.prize_detail_prize_count);
			// The prize amount uses the same 100 cap and "100+" text as the favorite count.
			if(mGiftInfo.getAmount() >= MAX_FAV_NUMBER){
				prizeCountStr = new StringBuilder(prizeCountStr).append(MAX_FAV_STRING).toString();
			}else{
				prizeCountStr = new StringBuilder(prizeCountStr).append(mGiftInfo.getAmount()).toString();
			}
			
			txtPrizeCount.setText(prizeCountStr);
			
			setFavCountView(mGiftInfo.getVotes());
			
			TextView txtPrizeCoinExchange = (TextView) findViewById(R.id.txt_prize_icon_exchange);
			String prizeCoinExchangeStr = getResources().getString(R.string.prize_detail_coin_exchange);
			txtPrizeCoinExchange.setText(String.format(prizeCoinExchangeStr, mGiftInfo.getCoins()));
			
			TextView txtPrizePrice = (TextView) findViewById(R.id.txt_prize_price);
			String prizePriceStr = getResources().getString(R.string.prize_detail_price);
			// The price is turned into a string first, so the resource's placeholder receives
			// text, while coins are passed as a number.
			txtPrizePrice.setText(String.format(prizePriceStr, String.valueOf(mGiftInfo.getPrice())));
			
			TextView txtPrizeDesc = (TextView) findViewById(R.id.txt_prize_desc);
			txtPrizeDesc.setText(mGiftInfo.getGiftDesc());
			
			ImageView btnFavorite = (ImageView) findViewById(R.id.btn_favorite);
			// Gifts opened from the favorites or awards lists get no favorite button; every other
			// source, including an unknown one, shows it.
			if (mComefrom == COMEFROM_MY_FAVORITE || mComefrom == COMEFROM_MY_AWARD) {
				// 从我的收藏或我的奖品中进来，则不需要收藏按钮
				btnFavorite.setVisibility(View.GONE);
			} else {
				btnFavorite.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The progress dialog shown here is closed by
						// mFavoriteServiceExecuteListener on either outcome.
						CommonUtils.ShowProgressDialog(ActivityPrizeDetail.this, R.string.msg_favorite);
						ServiceErnie.getInstance().voteGift(ActivityPrizeDetail.this, mGiftInfo, mFavoriteServiceExecuteListener);
					}
				});
			}
		}
		
		// 兑换
		btnExchange = (Button) findViewById(R.id.btn_control);
		// Only gifts with getIsGoods() == IS_GOOD_CAN_EXCHANGE can be exchanged. Every other
		// value, or a missing gift, hides the button.
		if(mGiftInfo != null && mGiftInfo.getIsGoods() == GiftInfo.IS_GOOD_CAN_EXCHANGE){
			// 可兑换
			btnExchange.setText(getResources().getString(R.string.exchanged));
			// Exchange takes two steps: the button opens a confirmation, and only its positive
			// choice shows progress and calls purchaseGift.
			btnExchange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(ActivityPrizeDetail.this).setTitle(R.string.hint).setMessage("确认要兑换？").setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog is indeterminate and not cancelable, so it stays
							// up until the exchange listener cancels it.
							mProgressDialog = ProgressDialog.show(ActivityPrizeDetail.this, null, "正在操作，请稍候……", true , false);
							ServiceErnie.getInstance().purchaseGift(ActivityPrizeDetail.this, mGiftInfo, mExchangeServiceExecuteListener);
						}
					}).setNegativeButton(R.string.cancel, null).show();
				}
			});
			btnExchange.setVisibility(View.VISIBLE);
		}
		else{
			// 不可兑换，隐藏
			btnExchange.setVisibility(View.GONE);
		}
		
		btnToTaobao = (Button) findViewById(R.id.btn_to_taobao);
		// The detail-page button is shown only when the gift has a non-empty detail URL. It opens
		// ActivityWebview, passing that URL under the "url" key.
		if(mGiftInfo != null && !TextUtils.isEmpty(mGiftInfo.getDetailUrl())){
			btnToTaobao.setText(getResources().getString(R.string.to_taobao));
			btnToTaobao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ActivityPrizeDetail.this, ActivityWebview.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", mGiftInfo.getDetailUrl());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			btnToTaobao.setVisibility(View.VISIBLE);
		}
		else{
			btnToTaobao.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Must run after setContentView, since it finds the top bar in the layout; it also sets the
	 * title, which initViews sets again.
	 */
	protected void initTitleBar(){
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		mTopBar.reset();
		mTopBar.getBtnBack().setText(R.string.back);
		mTopBar.getBtnBack().setVisibility(View.VISIBLE);
		mTopBar.getBtnBack().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(mGiftInfo != null){
			mTopBar.getTitle().setText(mGiftInfo.getGiftName());
			mTopBar.getTitle().setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void finish() {
		super.finish();
	}
}

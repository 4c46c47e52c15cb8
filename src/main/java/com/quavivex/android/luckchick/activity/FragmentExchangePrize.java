/*
 * Shows the points-exchange gift catalogue in a list, opens a detail screen when a row is tapped,
 * and lets the user vote for a gift. Gift data comes from the ServiceErnie singleton, and onResume
 * fetches it only when an account is loaded and the cached list is empty, offering a retry dialog
 * on failure. Rows without a thumbnail get a placeholder and are queued. One background thread
 * downloads the queued thumbnails and passes them to mHandler, which draws each one only if its
 * row still shows the same gift. getView, the download thread and the handler share the queue, so
 * each change to it is synchronized on the queue.
 */
package com.quavivex.android.luckchick.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.IServiceExecuteListener;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.manager.ServiceErnie;
import com.quavivex.android.luckchick.model.GiftInfo;
import com.quavivex.android.luckchick.model.Pair;
import com.quavivex.android.luckchick.net.NetUtils;
import com.quavivex.android.luckchick.util.CommonUtils;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 积分兑换
 */
public class FragmentExchangePrize extends FragmentBase{
	private LayoutInflater mLayoutInflater;
	
	private ListView mListPrizes;
	private PrizesListAdapter mPrizesListAdapter;
	/**
	 * This is the list object the service returns. Shop-query success only calls
	 * notifyDataSetChanged and never reassigns this field, so new rows appear only through this
	 * object, which initData re-reads.
	 */
	private List<GiftInfo> giftList;
	/**
	 * Formats prices with no decimal places, so a price of 12.6 is shown as "13".
	 */
	private DecimalFormat fnum = new DecimalFormat("##0");
	
	/**
	 * Set while a shop-list request is outstanding so that repeated resumes or retries don't start
	 * a second one; both outcomes of mQueryShopListServiceExecuteListener clear it.
	 */
	private boolean isQueryingGiftList;

	/**
	 * Listener for the vote request started by a row's heart icon; success shows a toast, and
	 * failure shows an alert with the returned message.
	 */
	private IServiceExecuteListener mFavoriteServiceExecuteListener = new IServiceExecuteListener() {
		
		@Override
		public void onServiceExecuteSuccess(final Object msg) {				
			// The UI work is moved to the UI thread, and the activity is checked again there
			// because it can finish in between.
			if(getActivity()!=null && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(getActivity()==null||getActivity().isFinishing()) {
							return;
						}
						CommonUtils.MissProgressDialog();
						Toast.makeText(getActivity(), R.string.msg_favorite_success, Toast.LENGTH_LONG).show();
					}
				});

			}
		}

		@Override
		public void onServiceExecuteFailed(final Object msg) {
			// Closes the progress dialog opened by the heart click before the activity check, so
			// it is closed even when no alert can be shown.
			CommonUtils.MissProgressDialog();
			if(getActivity()!=null && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(getActivity()==null||getActivity().isFinishing()) {
							return;
						}
						// The failure object is appended, in its string form, to the localized
						// failure text.
						String messageTxt = new StringBuilder(
								getResources().getString(R.string.msg_favorite_failed)).append(msg).toString();
						new AlertDialog.Builder(getActivity())
										.setTitle(R.string.hint)
										.setMessage(messageTxt)
										.setPositiveButton(R.string.sure, null)
										.show();
					}
				});

			}
		}
	};
	
	/**
	 * Listener for the shop-list request; both outcomes go through mHandler and clear
	 * isQueryingGiftList.
	 */
	private IServiceExecuteListener mQueryShopListServiceExecuteListener =
			new IServiceExecuteListener() {
				
				@Override
				public void onServiceExecuteSuccess(Object msg) {
					if(getActivity()!=null&&!getActivity().isFinishing()) {
						// Runnables posted to mHandler run directly and never reach handleMessage,
						// so they don't mix with the thumbnail messages.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if(getActivity()!=null&&!getActivity().isFinishing()) {
									isQueryingGiftList = false;
									mPrizesListAdapter.notifyDataSetChanged();
									hideLoading();
								}
							}
						});
					}
				}
					
				@Override
				public void onServiceExecuteFailed(Object msg) {
					if(getActivity()!=null&&!getActivity().isFinishing()) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if(getActivity()!=null&&!getActivity().isFinishing()) {
									isQueryingGiftList = false;
									hideLoading();
									new AlertDialog.Builder(getActivity())
									.setTitle(R.string.hint)
									.setMessage(R.string.msg_network_error)
									.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Retry goes back through the guarded query, which
											// sends a request only if the list is still empty.
											queryShopList();
										}
									})
									.setNegativeButton(R.string.no, null)
									.show();
								}
							}
						});
					}
				}
			};
			
			
	public static FragmentExchangePrize newInstance() {
		return new FragmentExchangePrize();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One thread per fragment, so thumbnail downloads run one after another.
		mExecutorService = Executors.newSingleThreadExecutor();
		initData();
	}

	/** The download thread lives as long as the fragment. */
	@Override
	public void onDestroy() {
		// shutdown rejects later submissions but does not interrupt a download already running.
		mExecutorService.shutdown();
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		View layout = inflater.inflate(R.layout.fragment_exchange_prize, null);
		initView(layout);
		return layout;
	}

	private void initData() {
		// Called from onCreate and from each onResume that has an account; the adapter is created
		// once and kept, and only the list reference is refreshed.
		giftList = ServiceErnie.getInstance().getShopGiftList();
		if(mPrizesListAdapter==null) {
			mPrizesListAdapter = new PrizesListAdapter();
		}
	}
	
	private void initView(View root) {
		mListPrizes = (ListView) root.findViewById(R.id.list_prizes);
		mListPrizes.setAdapter(mPrizesListAdapter);
		mListPrizes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),ActivityPrizeDetail.class);
				Bundle bundle = new Bundle();
				// The row position indexes giftList directly, matching getItemId, which returns
				// the position.
				bundle.putInt(ActivityPrizeDetail.GIFT_ID_PARAM_NAME, giftList.get(position).getGiftId());
				bundle.putInt(ActivityPrizeDetail.COMEFROM_PARAM_NAME, ActivityPrizeDetail.COMEFROM_GIFT_EXCHANGE);
				intent.putExtras(bundle );
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Without a loaded account, the list is neither re-read nor fetched.
		if(ServiceAccount.getInstance().getAccountInfo()!=null) {
			initData();
			queryShopList();
		}
	}
	

	@Override
	public void onFocus() {
	}

	private synchronized void queryShopList() {			
		if(!isQueryingGiftList&&getActivity()!=null&&!getActivity().isFinishing()) {
			// An empty list means nothing is cached, so a request is sent; a non-empty list is
			// shown as it is, with no refresh.
			if(giftList.size()==0) {
				isQueryingGiftList = true;
				showLoading();
				ServiceErnie.getInstance().queryShopList(getActivity(),
						mQueryShopListServiceExecuteListener, null); 
			} else {
				hideLoading();
			}
			// Runs in both branches so the adapter shows the current list at once, including
			// anything already cached.
			mPrizesListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBlur() {
	}

	/**
	 * Adapter over giftList; getView binds the image, name, description, cost text and vote button
	 * of each row.
	 */
	private class PrizesListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return giftList.size();
		}

		@Override
		public Object getItem(int position) {
			return giftList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null) {
				// Recycled rows keep their old contents and listeners, so every field below is
				// reset for the new position.
				convertView = mLayoutInflater.inflate(R.layout.list_item_prize, null);
			}
			final GiftInfo giftInfo = giftList.get(position);
			//奖品图片
			ImageView imgPrize = (ImageView)convertView.findViewById(R.id.img_prize);
			// Retagging under the queue lock and dropping any pending entry for this view makes
			// mHandler refuse a download still aimed at this view's previous gift.
			synchronized(mNeedShowImageViewQueue) {
				mNeedShowImageViewQueue.remove(imgPrize);
				imgPrize.setTag(giftInfo);
			}
			Bitmap prizeImage = giftInfo.getsPicBitmap();
			if(prizeImage!=null) {
				imgPrize.setImageBitmap(prizeImage);
			} else {
				imgPrize.setImageResource(R.drawable.image_stump);
				synchronized (mNeedShowImageViewQueue) {
					mNeedShowImageViewQueue.add(imgPrize);
				}
				// Each missing bitmap submits the same runnable again; on the single thread, a run
				// that finds the queue already drained just returns.
				mExecutorService.execute(mShowThumbnailRunnable);
			}
			//奖品名称
			TextView txtPrizeName = (TextView)convertView.findViewById(R.id.txt_prize_name);
			txtPrizeName.setText(giftInfo.getGiftName());
			//奖品描述
			TextView txtPrizeDesc = (TextView)convertView.findViewById(R.id.txt_prize_description);
			txtPrizeDesc.setText(giftInfo.getGiftDesc());
			//奖品需要金币数量
			TextView txtPrizeInfo = (TextView)convertView.findViewById(R.id.txt_prize_info);
			// The price part is added only when the price is above zero. For example, a price of
			// 12.6 appends four spaces and the price string containing "13". Html.fromHtml then
			// renders any markup in the string resources.
			String prizeInfoStr = getString(R.string.prize_info_exchange, giftInfo.getCoins());
			if(giftInfo.getPrice()>0.00f) {
				prizeInfoStr = new StringBuilder(prizeInfoStr)
				.append("    ").append(getString(R.string.prize_info_price, fnum.format(giftInfo.getPrice()))).toString();
			}
			txtPrizeInfo.setText(Html.fromHtml(prizeInfoStr));
			//点赞
			ImageView imgFavorite = (ImageView)convertView.findViewById(R.id.img_heart);
			// A new listener is made on each bind and captures this row's gift, so a recycled view
			// votes for the gift it currently shows.
			imgFavorite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonUtils.ShowProgressDialog(getActivity(), R.string.msg_favorite);
					ServiceErnie.getInstance().voteGift(getActivity(), giftInfo, mFavoriteServiceExecuteListener);
				}
			});
			
			return convertView;
		}	
	}
	
	//用于获得网络上的缩略图
	private LinkedList<ImageView> mNeedShowImageViewQueue = new LinkedList<ImageView>();
	private Runnable mShowThumbnailRunnable = new Runnable() {
		@Override
		public void run() {
			// Stops when the queue is empty or the fragment is not visible; views left in the
			// queue wait until a later getView submits the runnable again.
			while(!mNeedShowImageViewQueue.isEmpty()&&FragmentExchangePrize.this.isVisible()) {
				ImageView imgView = null;
				GiftInfo giftInfo = null;
				synchronized (mNeedShowImageViewQueue) {
					// getView may have taken the last view since the check above.
					if(mNeedShowImageViewQueue.isEmpty()) {
						break;
					}
					imgView = mNeedShowImageViewQueue.removeFirst();
					giftInfo = (GiftInfo)imgView.getTag();
				}
				// The download runs outside the lock, so getView is not blocked during the network
				// call.
				Bitmap bitmap = NetUtils.downloadImageByUrl(giftInfo.getSpicUrl(), null);
				giftInfo.setsPicBitmap(bitmap);
				// A failed download leaves the placeholder in place. The view has already left the
				// queue, so it is not retried until it is bound again.
				if(giftInfo.getsPicBitmap()!=null) {
					Pair<ImageView, GiftInfo> pair = new Pair<ImageView, GiftInfo>(imgView, giftInfo);
					Message msg = mHandler.obtainMessage(0, pair);
					mHandler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Created with the looper of the thread that constructs the fragment; handleMessage expects
	 * msg.obj to be a Pair of view and gift.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Pair<ImageView, GiftInfo> pair = (Pair<ImageView, GiftInfo>)msg.obj;
			ImageView imgView = pair.first;
			GiftInfo giftInfo = pair.second;
			synchronized (mNeedShowImageViewQueue) {
				// If the view is queued again, or its tag names another gift, it was rebound after
				// this download began, so this bitmap is skipped rather than drawn into the wrong row.
				if(!mNeedShowImageViewQueue.contains(imgView)&&imgView.getTag()==giftInfo) {
					//当图片显示出来以后，释放内存
					imgView.setImageBitmap(giftInfo.getsPicBitmap());
					giftInfo.removeSPicBitmapReference();
				}
			}
		}
	};
	/**
	 * Created in onCreate and shut down in onDestroy; getView submits to it, so rows that need a
	 * download can only be bound between those two calls.
	 */
	private ExecutorService mExecutorService;
}

/*
 * Shows the liked prizes as a list that reads straight from ServiceAccount's shared favorite list
 * on every adapter call, so the fragment keeps no copy of its own. onFocus starts a server query
 * only when the view exists, no query is running and the list is empty; otherwise it just redraws.
 * Query results, remove results and downloaded pictures all come back through mHandler, so
 * isQuerying, mLoadingPics and the adapter are touched only on the main thread. Pictures download
 * one at a time on a single background thread.
 */
package com.quavivex.android.luckchick.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import com.quavivex.android.luckchick.model.FavoriteGiftInfo;
import com.quavivex.android.luckchick.net.NetUtils;
import com.quavivex.android.luckchick.util.CommonUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 喜欢的奖品: the liked prizes from the server. The list is queried again whenever it is empty
 * when the tab is shown, as after a like given elsewhere, which clears it.
 */
public class FragmentFavoriteGifts extends FragmentBase {
	private LayoutInflater mLayoutInflater;
	private ListView mListPrizes;
	private View mEmptyView;
	private FavoriteListAdapter mAdapter = new FavoriteListAdapter();
	private boolean isQuerying;
	/**
	 * A Handler made with no looper posts to the looper of the thread that constructs the
	 * fragment; the result handling below relies on that being the main thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * One worker thread, so pictures download in the order rows ask for them and never in
	 * parallel.
	 */
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	/** Gifts whose picture is being fetched, so that each is asked for once. */
	private Set<FavoriteGiftInfo> mLoadingPics = new HashSet<FavoriteGiftInfo>();

	public static FragmentFavoriteGifts newInstance() {
		return new FragmentFavoriteGifts();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		View layout = inflater.inflate(R.layout.fragment_exchange_prize, null);
		mEmptyView = layout.findViewById(R.id.btn_no_item);
		mListPrizes = (ListView) layout.findViewById(R.id.list_prizes);
		mListPrizes.setAdapter(mAdapter);
		mListPrizes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ActivityPrizeDetail.class);
				// The row position indexes the shared list directly, since the list view adds no
				// header rows.
				intent.putExtra(ActivityPrizeDetail.GIFT_ID_PARAM_NAME, getGifts().get(position).getGiftId());
				intent.putExtra(ActivityPrizeDetail.COMEFROM_PARAM_NAME, ActivityPrizeDetail.COMEFROM_MY_FAVORITE);
				startActivity(intent);
			}
		});
		return layout;
	}

	private List<FavoriteGiftInfo> getGifts() {
		return ServiceAccount.getInstance().getFavorGiftList();
	}

	@Override
	public void onFocus() {
		// With three liked prizes held, showing the tab only calls notifyDataSetChanged; with
		// none, it queries the server.
		if (getView() == null || isQuerying || getGifts().size() > 0) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		isQuerying = true;
		hideLoadErrorView();
		showLoading();
		ServiceAccount.getInstance().queryFavoriteGiftList(getActivity(), mQueryListener);
	}

	@Override
	public void onBlur() {
	}

	private IServiceExecuteListener mQueryListener = new IServiceExecuteListener() {
		@Override
		public void onServiceExecuteSuccess(Object data) {
			showQueryResult(true);
		}

		@Override
		public void onServiceExecuteFailed(Object data) {
			showQueryResult(false);
		}
	};

	/** Shows the list, or the error view whose tap queries again. */
	private void showQueryResult(final boolean isLoaded) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Cleared before the activity check, so a later onFocus can query again even when
				// this answer arrives after the screen is gone.
				isQuerying = false;
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				hideLoading();
				if (isLoaded) {
					// The empty view is attached only after a successful load, so it can appear
					// only once the server has answered, never while loading or after an error.
					mListPrizes.setEmptyView(mEmptyView);
					mAdapter.notifyDataSetChanged();
				} else {
					showLoadErrorView(new OnClickErrorView() {
						@Override
						public void onClick() {
							// isQuerying is already false here, so with the list still empty this
							// onFocus passes the guard and queries again.
							onFocus();
						}
					});
				}
			}
		});
	}

	private IServiceExecuteListener mRemoveListener = new IServiceExecuteListener() {
		@Override
		public void onServiceExecuteSuccess(Object data) {
			showRemoveResult(null);
		}

		@Override
		public void onServiceExecuteFailed(Object data) {
			// A null failure payload becomes the text "null" through String.valueOf.
			showRemoveResult(String.valueOf(data));
		}

		private void showRemoveResult(final String error) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					CommonUtils.MissProgressDialog();
					// Success passes a null error, so only a failure shows a toast; the list is
					// redrawn from the shared list either way.
					if (error != null) {
						Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	private void loadPicture(final FavoriteGiftInfo giftInfo) {
		// Set.add returns false when the gift is already waiting, so a row bound several times
		// asks for only one download.
		if (!mLoadingPics.add(giftInfo)) {
			return;
		}
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = NetUtils.downloadImageByUrl(giftInfo.getSpicUrl(), null);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Removed whether or not the download worked, so a missing picture is
						// asked for again the next time its row is bound.
						mLoadingPics.remove(giftInfo);
						if (bitmap != null) {
							giftInfo.setsPicBitmap(bitmap);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

	private class FavoriteListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getGifts().size();
		}

		@Override
		public Object getItem(int position) {
			return getGifts().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_prize, null);
			}
			final FavoriteGiftInfo giftInfo = getGifts().get(position);
			ImageView imgPrize = (ImageView) convertView.findViewById(R.id.img_prize);
			if (giftInfo.getsPicBitmap() != null) {
				imgPrize.setImageBitmap(giftInfo.getsPicBitmap());
			} else {
				// A reused row would otherwise keep the previous gift's picture until this one
				// arrives.
				imgPrize.setImageResource(R.drawable.image_stump);
				loadPicture(giftInfo);
			}
			((TextView) convertView.findViewById(R.id.txt_prize_name)).setText(giftInfo.getGiftName());
			((TextView) convertView.findViewById(R.id.txt_prize_description)).setText(giftInfo.getGiftDesc());
			((TextView) convertView.findViewById(R.id.txt_prize_info)).setText(getString(R.string.prize_info_total, giftInfo.getAmount()));
			ImageView imgRemove = (ImageView) convertView.findViewById(R.id.img_heart);
			imgRemove.setImageResource(R.drawable.btn_unfavorite);
			// Set on every bind, so a recycled row's heart removes the gift it shows now, not the
			// one it first showed.
			imgRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The progress dialog stays up until mRemoveListener's posted result dismisses
					// it.
					CommonUtils.ShowProgressDialog(getActivity(), R.string.msg_loading);
					ServiceAccount.getInstance().removeFavorGift(getActivity(), giftInfo, mRemoveListener);
				}
			});
			return convertView;
		}
	}
}

/*
 * Shows the gifts of one action in the user's region, next to a list of the region's actions that
 * the user can switch between. refreshPrizeList asks ServiceErnie first for the region's actions
 * and then for the current action's gifts; the listeners post back through mHandler, which updates
 * the two adapters. PrizesListAdapter queues each ImageView that still lacks a thumbnail and
 * submits a drain task to a single-thread executor. That task downloads the small picture and
 * sends it back through mHandler, which applies it only if the view still shows that gift. The
 * queue is shared by the main thread and the worker and is locked on itself, and mLayoutInflater
 * from onCreateView must exist before either adapter builds a row.
 */
package com.quavivex.android.luckchick.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.IServiceExecuteListener;
import com.quavivex.android.luckchick.manager.ServiceErnie;
import com.quavivex.android.luckchick.model.ActionInfo;
import com.quavivex.android.luckchick.model.GiftInfo;
import com.quavivex.android.luckchick.model.Pair;
import com.quavivex.android.luckchick.model.RegionInfo;
import com.quavivex.android.luckchick.net.NetUtils;
import com.quavivex.android.luckchick.util.CommonUtils;
import com.quavivex.android.luckchick.util.LuckSQLiteOpenHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentPrizes extends FragmentBase
{

	private static final String TAG = FragmentPrizes.class.getSimpleName();
	
	/**
	 * Actions shown in the side list; this starts as an empty list and is later replaced by the
	 * region's own list object, not a copy of it.
	 */
	private List<ActionInfo> actionList = new ArrayList<ActionInfo>();
	/**
	 * Action whose gifts are shown, or null until a region list holding an action arrives; action
	 * rows compare their ids against it to choose the highlight.
	 */
	private ActionInfo mCurrentActionInfo;

	// 奖品的信息list
	private List<GiftInfo> giftList = new ArrayList<GiftInfo>();

	/**
	 * Set in onCreateView and used by both adapters to inflate rows.
	 */
	private LayoutInflater mLayoutInflater;
	private ListView mListPrizes;
	private ListView mListPrizeActions;
	private View mContainerActionList;
	
	private PrizesListAdapter mPrizesListAdapter;

	private PrizeActionsListAdapter mPrizeActionsListAdapter;

	/**
	 * These flags stop refreshPrizeList from starting a second query of the same kind; the
	 * matching listener clears its flag on the callback thread, before posting to mHandler.
	 */
	private boolean isQueryingGiftActionList;
	private boolean isQueryingGiftList;

	/**
	 * True when picUrl equals, ignoring case, the small-picture URL of any gift in giftList. fileSize
	 * is not consulted, and an empty giftList gives false for every URL.
	 */
	private CommonUtils.PicJudge prizesPicJudge = new CommonUtils.PicJudge()
	{

		@Override
		public boolean isExist(String picUrl, int fileSize)
		{
			boolean isExist = false;
			int giftNum = giftList.size();
			for (int index = 0; index < giftNum; index++)
			{
				if (picUrl.equalsIgnoreCase(giftList.get(index).getSpicUrl()))
				{
					isExist = true;
					break;
				}
			}
			return isExist;
		}

	};

	/**
	 * Prices are shown with no fraction digits: 12.6 formats as "13".
	 */
	private DecimalFormat fnum = new DecimalFormat("##0");
	
	public static FragmentPrizes newInstance(){
		return new FragmentPrizes();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The executor must exist before any row is bound, because PrizesListAdapter.getView
		// submits work to it.
		mExecutorService = Executors.newSingleThreadExecutor();
		initData();
		// The database opened here is what notifyGiftListChange passes on when stored gift
		// pictures are pruned.
		mDBHelper = LuckSQLiteOpenHelper.getInstance(getActivity().getApplicationContext());
		mSQLiteDatabase = mDBHelper.getWritableDatabase();
	}

	/** The download thread lives as long as the fragment; a pager may create the same one again. */
	@Override
	public void onDestroy()
	{
		// shutdown accepts no new tasks, and a drain loop that is already running ends by itself
		// once the fragment is not visible or the queue is empty.
		mExecutorService.shutdown();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mLayoutInflater = inflater;
		View layout = inflater.inflate(R.layout.fragment_prizes, null);
		initView(layout);
		return layout;
	}

	private void initData()
	{
		mPrizesListAdapter = new PrizesListAdapter();
		mPrizeActionsListAdapter = new PrizeActionsListAdapter();
	}

	/**
	 * Requires mCurrentActionInfo to be non-null. It rebinds both lists to that action's gifts,
	 * then hands prizesPicJudge to cleanUnusedPic so stored pictures can be checked against the
	 * gifts now listed.
	 */
	public void notifyGiftListChange()
	{
		// giftList becomes the action's own list object, so a later giftList.clear() also empties
		// that action's stored gifts.
		giftList = mCurrentActionInfo.getGiftList();
		mPrizesListAdapter.notifyDataSetChanged();
		mPrizeActionsListAdapter.notifyDataSetChanged();
		CommonUtils.cleanUnusedPic(LuckSQLiteOpenHelper.DATABASE_GIFT_PIC_TABLE, mSQLiteDatabase, mDBHelper, prizesPicJudge);
	}

	private void initView(View root)
	{
		mListPrizes = (ListView) root.findViewById(R.id.list_prizes);
		mListPrizes.setAdapter(mPrizesListAdapter);
		mListPrizes.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Opens the detail screen with the tapped gift's id and a marker saying it was
				// opened from this list.
				Intent intent = new Intent(getActivity(), ActivityPrizeDetail.class);
				Bundle bundle = new Bundle();
				bundle.putInt(ActivityPrizeDetail.GIFT_ID_PARAM_NAME, giftList.get(position).getGiftId());
				bundle.putInt(ActivityPrizeDetail.COMEFROM_PARAM_NAME, ActivityPrizeDetail.COMEFROM_PRIZE_LIST);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mListPrizeActions = (ListView) root.findViewById(R.id.list_prize_actions);
		mListPrizeActions.setAdapter(mPrizeActionsListAdapter);
		mContainerActionList = root.findViewById(R.id.container_list_prize_actions);
		mListPrizeActions.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// This compares references, so tapping the action that is already current does
				// nothing.
				if(actionList.get(position) != mCurrentActionInfo)
				{
					mCurrentActionInfo = actionList.get(position);
					// Gifts already loaded for the action are shown at once. Otherwise a progress
					// dialog covers the screen, and the old gifts stay listed until the query's
					// success callback calls notifyGiftListChange.
					if (mCurrentActionInfo.getGiftList() != null && mCurrentActionInfo.getGiftList().size() > 0)
					{
						giftList = mCurrentActionInfo.getGiftList();
						mPrizesListAdapter.notifyDataSetChanged();
						mPrizeActionsListAdapter.notifyDataSetChanged();
					}
					else
					{
						CommonUtils.ShowProgressDialog(getActivity(), R.string.msg_loading);
						ServiceErnie.getInstance().queryGiftList(getActivity(), mCurrentActionInfo, mQueryGiftListServiceExecuteListener);
					}
				}
			}
		});
	}

	/**
	 * Plays the slide-in animation, then makes the action list container visible; hideActionList
	 * plays the slide-out animation and removes it from layout.
	 */
	private void showActionList()
	{
		mContainerActionList.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.sliding_in_right2left));
		mContainerActionList.setVisibility(View.VISIBLE);
	}

	private void hideActionList()
	{
		mContainerActionList.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.sliding_out_left2right));
		mContainerActionList.setVisibility(View.GONE);
	}
	
	/**
	 * Not forced, so a query runs only when no gifts are listed yet.
	 */
	@Override
	public void onFocus() {
		refreshPrizeList();
	}
	
	@Override
	public void onBlur() {
	}
	
	public void refreshPrizeList()
	{
		refreshPrizeList(false);
	}

	/**
	 * The loading view tracks whether any gifts are listed. Without isForce and with gifts
	 * present, nothing else happens. Example: forced, with a region of 3 actions where the second
	 * is marked current and holds 5 gifts, giftList is cleared, the second action becomes current
	 * and its 5 gifts are shown.
	 */
	public void refreshPrizeList(boolean isForce)
	{
		if(giftList == null || giftList.size() == 0){
			showLoading();
		}else{
			hideLoading();
		}
		if (isForce || giftList == null || giftList.size() == 0)
		{
			RegionInfo regionInfo = getRegionInfo();
			if (regionInfo != null)
			{
				// The region's list is shown only once it holds actions: the query below fills it
				// on another thread, and the action rows need a current action.
				if (regionInfo.getActionList() == null || regionInfo.getActionList().size() == 0)
				{
					if (!isQueryingGiftActionList)
					{
						isQueryingGiftActionList = true;
						showLoading();
						ServiceErnie.getInstance().queryGiftActionList(getActivity(), regionInfo, mQueryGiftActionListServiceExecuteListener);
					}
					return;
				}
				// From here the side list shares the region's list object.
				actionList = regionInfo.getActionList();
				if (giftList != null)
				{
					// When giftList is the current action's own list, clearing it empties that
					// action too, so the check below finds no gifts and queries them again.
					giftList.clear();
					mPrizesListAdapter.notifyDataSetChanged();
				}
				mCurrentActionInfo = null;
				// Takes the first action marked current; if none is marked, the gift list stays
				// empty and the loading view stays up.
				for (ActionInfo actionInfo : actionList)
				{
					if (actionInfo.isCurrent())
					{
						mCurrentActionInfo = actionInfo;
						break;
					}
				}
				if (mCurrentActionInfo == null)
				{
					return;
				}
				if (mCurrentActionInfo.getGiftList() == null || mCurrentActionInfo.getGiftList().size() == 0)
				{
					if (!isQueryingGiftList)
					{
						isQueryingGiftList = true;
						showLoading();
						ServiceErnie.getInstance().queryGiftList(getActivity(), mCurrentActionInfo, mQueryGiftListServiceExecuteListener);
					}
					return;
				}
				hideLoading();
				notifyGiftListChange();
			}
		}
	}

	/**
	 * Binds one row per entry of actionList.
	 */
	private class PrizeActionsListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return actionList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return actionList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.list_item_action_list, null);
			}
			ActionInfo actionInfo = actionList.get(position);
			TextView txtActionName = (TextView) convertView.findViewById(R.id.txt_action_name);
			txtActionName.setText(actionInfo.getActionName());
			// Matching is by action id, not by reference, so an equal action from a fresh list
			// still gets the highlight color.
			if(actionInfo.getActionId() == mCurrentActionInfo.getActionId()){
				convertView.setBackgroundColor(0xFFFFFAEF);
			}else{
				convertView.setBackgroundColor(0xFFF4F4F4);
			}
			return convertView;
		}
	}

	/**
	 * Binds one row per gift of giftList, with its thumbnail, name, description, amount, price and
	 * favorite button.
	 */
	private class PrizesListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return giftList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return giftList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Log.d(TAG, "getView on position = " + Integer.toString(position));
			if (convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.list_item_prize, null);
			}
			final GiftInfo giftInfo = giftList.get(position);
			ImageView imgPrize = (ImageView) convertView.findViewById(R.id.img_prize);
			// A recycled row may still be queued for its previous gift. Removing it here, and
			// adding it again below only if needed, keeps each ImageView in the queue at most
			// once.
			synchronized (mNeedShowImageViewQueue)
			{
				mNeedShowImageViewQueue.remove(imgPrize);
				// The tag names the gift the row shows now, so a download finished for another
				// gift is not applied to it.
				imgPrize.setTag(giftInfo);
			}
			// A non-null bitmap is one the worker downloaded that has not yet been released by the
			// handler.
			Bitmap prizeImage = giftInfo.getsPicBitmap();
			if (prizeImage != null)
			{
				imgPrize.setImageBitmap(prizeImage);
			}
			else
			{
				imgPrize.setImageResource(R.drawable.image_stump);
				synchronized (mNeedShowImageViewQueue)
				{
					// The tag was set under the same lock the worker takes when it reads it, so the
					// worker always gets the gift that matches the ImageView it dequeued.
					Log.d(TAG, "getView on mNeedShowImageViewQueue.add(imgPrize)");
					mNeedShowImageViewQueue.add(imgPrize);
				}
				// Every row missing a picture submits the same runnable. On the single thread,
				// later submissions find the queue already drained and return at once.
				mExecutorService.execute(mShowThumbnailRunnable);
			}
			TextView txtPrizeName = (TextView) convertView.findViewById(R.id.txt_prize_name);
			txtPrizeName.setText(giftInfo.getGiftName());
			TextView txtPrizeDesc = (TextView) convertView.findViewById(R.id.txt_prize_description);
			txtPrizeDesc.setText(giftInfo.getGiftDesc());
			TextView txtPrizeInfo = (TextView) convertView.findViewById(R.id.txt_prize_info);
			// The amount is always shown and the price only when it is above zero; the combined
			// string is parsed as HTML, so the string resources may carry markup.
			String prizeInfoStr = getString(R.string.prize_info_total, giftInfo.getAmount());
			if (giftInfo.getPrice() > 0.0f)
			{
				prizeInfoStr += "    " + getString(R.string.prize_info_price, fnum.format(giftInfo.getPrice()));
			}
			txtPrizeInfo.setText(Html.fromHtml(prizeInfoStr));
			
			ImageView imgFavorite = (ImageView) convertView.findViewById(R.id.img_heart);
			// A new listener is set on every bind so that a recycled row votes for the gift it
			// shows now.
			imgFavorite.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CommonUtils.ShowProgressDialog(getActivity(), R.string.msg_favorite);
					ServiceErnie.getInstance().voteGift(getActivity(), giftInfo, mFavoriteServiceExecuteListener);
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Service callbacks may arrive off the main thread. Each one checks the activity before
	 * posting and again inside the runnable, because the fragment can detach in between.
	 */
	private IServiceExecuteListener mFavoriteServiceExecuteListener = new IServiceExecuteListener()
	{

		@Override
		public void onServiceExecuteSuccess(Object msg)
		{
			if (getActivity() == null || getActivity().isFinishing())
			{
				return;
			}
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					if (getActivity() == null || getActivity().isFinishing())
					{
						return;
					}
					CommonUtils.MissProgressDialog();
					Toast.makeText(getActivity(), R.string.msg_favorite_success, Toast.LENGTH_LONG).show();
				}

			});
		}

		@Override
		public void onServiceExecuteFailed(final Object msg)
		{
			if (getActivity() == null || getActivity().isFinishing())
			{
				return;
			}
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					if (getActivity() == null || getActivity().isFinishing())
					{
						return;
					}
					CommonUtils.MissProgressDialog();
					// The failure text is the resource message followed by msg turned into a
					// string.
					String message = getResources().getString(R.string.msg_favorite_failed) + msg;
					new AlertDialog.Builder(getActivity()).setTitle(R.string.hint).setMessage(message).setPositiveButton(R.string.sure, null).show();
				}

			});
		}

	};

	/**
	 * Handles the result of the region's action query, started either by refreshPrizeList or by
	 * the retry on the error view.
	 */
	private IServiceExecuteListener mQueryGiftActionListServiceExecuteListener = new IServiceExecuteListener()
	{
		@Override
		public void onServiceExecuteSuccess(Object msg)
		{
			if (getActivity() == null || getActivity().isFinishing())
			{
				return;
			}
			isQueryingGiftActionList = false;
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (getActivity() == null || getActivity().isFinishing())
					{
						return;
					}
					hideLoading();
					RegionInfo regionInfo = getRegionInfo();
					if(regionInfo != null){
						// A new list: actionList may be the region's own list, which the query has
						// just filled.
						actionList = new ArrayList<ActionInfo>();
						if(regionInfo.getActionList() != null && regionInfo.getActionList().size() > 0){
							actionList = regionInfo.getActionList();
							// Here the first action becomes current, whereas refreshPrizeList
							// picks the one marked current.
							mCurrentActionInfo = actionList.get(0);
							// When this action holds no gifts yet, its gift query starts without
							// setting isQueryingGiftList.
							giftList = mCurrentActionInfo.getGiftList();
							if(giftList == null || giftList.size() == 0){
								showLoading();
								ServiceErnie.getInstance().queryGiftList(getActivity(), mCurrentActionInfo, mQueryGiftListServiceExecuteListener);
							}
						}else{
							mCurrentActionInfo = null;
							giftList.clear();
							mPrizesListAdapter.notifyDataSetChanged();
						}
						mPrizeActionsListAdapter.notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public void onServiceExecuteFailed(Object msg)
		{
			if (getActivity() == null || getActivity().isFinishing())
			{
				return;
			}
			isQueryingGiftActionList = false;
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (getActivity() == null || getActivity().isFinishing())
					{
						return;
					}
					hideLoading();
					
					// Tapping the error view repeats the action query for whatever region
					// getRegionInfo returns at that moment.
					showLoadErrorView(new OnClickErrorView(){
						@Override
						public void onClick() {
							showLoading();
							hideLoadErrorView();
							ServiceErnie.getInstance().queryGiftActionList(getActivity(), getRegionInfo(), mQueryGiftActionListServiceExecuteListener);
						}
					});
				}
			});
		}

	};

	/**
	 * On success, notifyGiftListChange reads mCurrentActionInfo's list, so the query is expected
	 * to have filled that action's gifts. The progress dialog shown after an action tap is
	 * dismissed as well.
	 */
	private IServiceExecuteListener mQueryGiftListServiceExecuteListener = new IServiceExecuteListener()
	{
		@Override
		public void onServiceExecuteSuccess(Object msg)
		{
			if (getActivity() == null || getActivity().isFinishing())
			{
				return;
			}
			isQueryingGiftList = false;
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (getActivity() == null || getActivity().isFinishing())
					{
						return;
					}
					hideLoading();
					CommonUtils.MissProgressDialog();
					notifyGiftListChange();
				}
			});
		}

		@Override
		public void onServiceExecuteFailed(Object msg)
		{
			if (getActivity() == null || getActivity().isFinishing())
			{
				return;
			}
			isQueryingGiftList = false;
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (getActivity() == null || getActivity().isFinishing())
					{
						return;
					}
					hideLoading();
					CommonUtils.MissProgressDialog();
					// The retry queries gifts for mCurrentActionInfo as it is when the error view
					// is tapped.
					showLoadErrorView(new OnClickErrorView(){
						@Override
						public void onClick() {
							showLoading();
							hideLoadErrorView();
							ServiceErnie.getInstance().queryGiftList(getActivity(), mCurrentActionInfo, mQueryGiftListServiceExecuteListener);
						}
					});
				}
			});
		}

	};

	/** 需要显示图片的ImageView的缓存 **/
	private LinkedList<ImageView> mNeedShowImageViewQueue = new LinkedList<ImageView>();

	/**
	 * Drains the queue on the executor thread. The unlocked isEmpty check is only a hint and is
	 * made again under the lock. Downloads run outside the lock, so getView is never blocked by
	 * network work.
	 */
	private Runnable mShowThumbnailRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			Log.d(TAG, "mShowThumbnailRunnable run begin");
			while (!mNeedShowImageViewQueue.isEmpty())
			{
				// When the fragment stops being visible the loop returns and leaves the remaining
				// views queued; the next bind submits the task again.
				if(!FragmentPrizes.this.isVisible()){
					return;
				}
				ImageView imgView;
				GiftInfo giftInfo;
				synchronized (mNeedShowImageViewQueue)
				{
					// getView may have taken the last view since the check above.
					if (mNeedShowImageViewQueue.isEmpty())
					{
						break;
					}
					imgView = mNeedShowImageViewQueue.removeFirst();
					giftInfo = (GiftInfo) imgView.getTag();
				}
				// The gift is read from the view's tag at dequeue time, so the download is for
				// whatever gift the row showed when it left the queue.
				Bitmap prizeImage = NetUtils.downloadImageByUrl(giftInfo.getSpicUrl(), null);
				if (prizeImage == null)
				{
					Log.d(TAG, "mShowThumbnailRunnable bitmap == null");
				}
				// A failed download stores null, so the row keeps its placeholder and is queued
				// again the next time it is bound.
				giftInfo.setsPicBitmap(prizeImage);

				if (giftInfo.getsPicBitmap() != null)
				{
					Pair<ImageView, GiftInfo> pair = new Pair<ImageView, GiftInfo>(imgView, giftInfo);
					Message msg = mHandler.obtainMessage(0, pair);
					mHandler.sendMessage(msg);
					Log.d(TAG, "mShowThumbnailRunnable mHandler.sendMessage(msg)");
				}
			}
			Log.d(TAG, "mShowThumbnailRunnable run end");
		}
	};

	/**
	 * Created with the looper of the thread that constructs the fragment. Runnables passed to
	 * post() run as callbacks and never reach handleMessage, so only the thumbnail pairs sent by
	 * the worker arrive here.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.d(TAG, "mHandler handleMessage begin");
			@SuppressWarnings("unchecked")
			Pair<ImageView, GiftInfo> pair = (Pair<ImageView, GiftInfo>) msg.obj;
			ImageView imgView = pair.first;
			GiftInfo giftInfo = pair.second;
			synchronized (mNeedShowImageViewQueue)
			{
				// An ImageView still in the queue, or whose tag names another gift, has been rebound
				// since this download started, so the finished bitmap is stale for it and is not
				// applied.
				if (!mNeedShowImageViewQueue.contains(imgView) && imgView.getTag() == giftInfo)
				{
					imgView.setImageBitmap(giftInfo.getsPicBitmap());
					// Called only after the bitmap has been handed to the ImageView.
					giftInfo.removeSPicBitmapReference();
					Log.d(TAG, "mHandler handleMessage setImageBitmap");
				}
			}
			Log.d(TAG, "mHandler handleMessage end");
		}
	};

	/**
	 * A single thread means at most one drain loop touches the queue and downloads at a time, in
	 * queue order. Created in onCreate and shut down in onDestroy.
	 */
	private ExecutorService mExecutorService;
}
